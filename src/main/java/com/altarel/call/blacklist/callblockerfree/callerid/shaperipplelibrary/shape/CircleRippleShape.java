/*
 * Draws a ripple as a circle of the given radius in the given color; init does nothing, and the
 * alpha argument, margin and padding are not read here.
 */
package com.altarel.call.blacklist.callblockerfree.callerid.shaperipplelibrary.shape;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

public class CircleRippleShape extends Shape {

    @Override
    public void init(Context context, Paint paint) {
    }

    @Override
    public void draw(Canvas canvas, int centerX, int centerY, float radius, int color, int alpha, Paint paint) {
        paint.setColor(color);
        canvas.drawCircle(centerX, centerY, radius, paint);
    }
}
