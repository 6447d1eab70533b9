/*
 * Holds the mutable state of one ripple ring: whether it is active, its radius, progress, alpha,
 * ring width, color, duration and the Shape that draws it. Setting alpha also writes the same
 * value into offset, so the two stay equal unless setOffset is called afterwards. reset returns
 * the per-animation values to an idle state and leaves shape, duration, ring width and color
 * untouched.
 */
package com.altarel.call.blacklist.callblockerfree.callerid.shaperipplelibrary.model;

import com.altarel.call.blacklist.callblockerfree.callerid.shaperipplelibrary.shape.Shape;

public class RippleState {
    private boolean active;
    private float radius;
    private float progress;
    private int duration;
    private int ringWidth;
    private int ringColor;
    private int alpha;
    private int offset;
    private Shape shape;

    public RippleState(Shape shape) {
        this.shape = shape;
    }

    public Shape getShape() {
        return shape;
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }

    public void setAlpha(int alpha) {
        this.alpha = alpha;
        // Offset is overwritten on every alpha change, so a different offset must be set after
        // setAlpha, not before.
        setOffset(alpha);
    }

    public void setShape(Shape shape) {
        this.shape = shape;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public float getRadius() {
        return radius;
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }

    public void setRingWidth(int ringWidth) {
        this.ringWidth = ringWidth;
    }

    public int getAlpha() {
        return alpha;
    }

    public void setRingColor(int ringColor) {
        this.ringColor = ringColor;
    }

    public float getProgress() {
        return progress;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public boolean isActive() {
        return active;
    }

    public int getRingWidth() {
        return ringWidth;
    }

    public int getRingColor() {
        return ringColor;
    }

    public int getOffset() {
        return offset;
    }

    public int getDuration() {
        return duration;
    }

    public void reset() {
        active = false;
        // Progress goes to -1, not 0, while radius, alpha and offset go to 0.
        progress = -1;
        radius = 0;
        alpha = 0;
        offset = 0;
    }
}
