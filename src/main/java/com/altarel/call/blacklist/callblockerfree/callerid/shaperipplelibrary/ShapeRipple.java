package com.altarel.call.blacklist.callblockerfree.callerid.shaperipplelibrary;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.support.v4.graphics.ColorUtils;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;

import com.altarel.call.blacklist.callblockerfree.callerid.shaperipplelibrary.model.RippleState;
import com.altarel.call.blacklist.callblockerfree.callerid.shaperipplelibrary.shape.CircleRippleShape;
import com.altarel.call.blacklist.callblockerfree.callerid.shaperipplelibrary.shape.Shape;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Draws rings that grow from the centre of the view and fade out, each through the ripple shape.
 * startRipple() starts the rings, one every duration / count, and stopRipple() stops and clears them. Each frame
 * schedules the next while running.
 */
public class ShapeRipple extends View {
    private static final int RIPPLE_COUNT = 3;
    private static final int DURATION = 1500;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<RippleState> ripples = new ArrayList<>();
    private final Random random = new Random();
    private Shape rippleShape = new CircleRippleShape();
    private boolean enableRandomColor = false;
    private List<Integer> rippleRandomColors = new ArrayList<>();
    private int rippleColor = Color.WHITE;
    private boolean running = false;
    private long startTime;

    public ShapeRipple(Context context) {
        super(context);
        init();
    }

    public ShapeRipple(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ShapeRipple(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        paint.setStyle(Paint.Style.STROKE);
        rippleShape.init(getContext(), paint);
    }

    public void setRippleShape(Shape shape) {
        this.rippleShape = shape;
        shape.init(getContext(), paint);
        for (RippleState state : ripples) {
            state.setShape(shape);
        }
    }

    public void setEnableRandomColor(boolean enableRandomColor) {
        this.enableRandomColor = enableRandomColor;
    }

    public void setRippleRandomColors(List<Integer> colors) {
        this.rippleRandomColors = colors;
    }

    /**
     * A random colour from the list when random colouring is on and the list has any, else the
     * plain ripple colour.
     */
    private int nextColor() {
        if (enableRandomColor && rippleRandomColors != null && rippleRandomColors.size() > 0) {
            return rippleRandomColors.get(random.nextInt(rippleRandomColors.size()));
        }
        return rippleColor;
    }

    /**
     * Starts (or restarts) the ripple.
     */
    public void startRipple() {
        ripples.clear();
        int ringWidth = (int) (2 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < RIPPLE_COUNT; i++) {
            RippleState state = new RippleState(rippleShape);
            state.reset();
            state.setDuration(DURATION);
            state.setRingWidth(ringWidth);
            state.setRingColor(nextColor());
            ripples.add(state);
        }
        startTime = SystemClock.uptimeMillis();
        running = true;
        invalidate();
    }

    /**
     * Stops the ripple and clears its rings.
     */
    public void stopRipple() {
        running = false;
        ripples.clear();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!running) {
            return;
        }
        long elapsed = SystemClock.uptimeMillis() - startTime;
        float maxRadius = Math.min(getWidth(), getHeight()) / 2f;
        for (int i = 0; i < ripples.size(); i++) {
            RippleState state = ripples.get(i);
            // Ring i starts i / count of a duration after the first.
            long time = elapsed - (long) i * state.getDuration() / ripples.size();
            if (time < 0) {
                continue;
            }
            float progress = (time % state.getDuration()) / (float) state.getDuration();
            // A ring back at the centre takes a new colour.
            if (progress < state.getProgress()) {
                state.setRingColor(nextColor());
            }
            state.setActive(true);
            state.setProgress(progress);
            state.setRadius(maxRadius * progress);
            state.setAlpha((int) (255 * (1f - progress)));
            state.setOffset(ColorUtils.setAlphaComponent(state.getRingColor(), state.getAlpha()));

            paint.setStrokeWidth(state.getRingWidth());
            // The shape gets the centre, the radius and the faded ring colour.
            state.getShape().draw(canvas, getWidth() / 2, getHeight() / 2, state.getRadius(),
                    state.getOffset(), state.getAlpha(), paint);
        }
        ViewCompat.postInvalidateOnAnimation(this);
    }
}
