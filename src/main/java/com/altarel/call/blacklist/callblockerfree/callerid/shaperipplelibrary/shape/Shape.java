/*
 * Base type for ripple shapes: a subclass prepares the shared Paint in init and renders one ring
 * in draw around a center point and radius, with margin and padding stored for subclasses.
 */
package com.altarel.call.blacklist.callblockerfree.callerid.shaperipplelibrary.shape;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

public abstract class Shape {

    protected int margin;
    protected int padding;

    public void setMargin(int margin) {
        this.margin = margin;
    }

    public void setPadding(int padding) {
        this.padding = padding;
    }

    public abstract void init(Context context, Paint paint);

    public abstract void draw(Canvas canvas, int centerX, int centerY, float radius,
                              int color, int alpha, Paint paint);
}
