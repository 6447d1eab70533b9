package com.altarel.call.blacklist.callblockerfree.callerid.utils;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextPaint;

import com.altarel.call.blacklist.callblockerfree.callerid.R;

/**
 * All drawing methods share one Canvas, Rect and buffer, so an instance must not draw from two
 * threads at once.
 */
public class LetterTileProvider {

    private final Bitmap defaultBitmap;
    /** The TypedArray used to get tile colors. */
    private final TypedArray colors;
    /** The text paint used to draw the letter onto a tile. */
    private final TextPaint textPaint = new TextPaint();
    /** The Rect used to measure the text drawn onto a tile. */
    private final Rect bounds = new Rect();
    /**
     * Reusable canvas shared by the tile drawing methods.
     */
    private final Canvas canvas = new Canvas();
    /**
     * Reusable buffer holding the upper-cased text drawn onto a tile.
     */
    private final String[] letterBuffer = new String[1];
    private final Context context;
    /** Font size for the tile letters. */
    private final int fontSize;

    public LetterTileProvider(Context context) {
        final Resources res = context.getResources();

        this.context = context;
        // Prepare recycled components for use in drawing the letter tiles.
        textPaint.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
        textPaint.setColor(0xffffffff);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setAntiAlias(true);

        colors = res.obtainTypedArray(R.array.letter_tile_colors);
        fontSize = res.getDimensionPixelSize(R.dimen.tile_letter_font_size);

        defaultBitmap = BitmapFactory.decodeResource(res, R.drawable.user_thumb);
    }

    /**
     * The colors array needs at least 8 entries, because the index is the hash modulo 8.
     */
    private int pickColor(String displayName) {
        // String.hashCode() is stable, so the same name always maps to the same color.
        final int color = Math.abs(displayName.hashCode()) % 8;
        return colors.getColor(color, Color.BLACK);
    }

    /**
     * Centering uses integer halves. For example, a 60px bitmap on a 100px canvas is drawn at
     * offset 20. A bitmap larger than the canvas gets negative offsets and is cropped evenly.
     */
    public Bitmap drawBitmapOnColor (int width, int height, int color, Bitmap drawingBitmap){
        final Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        canvas.setBitmap(bitmap);

        canvas.drawColor(color);
        // Draw the given bitmap centered on the canvas.
        canvas.drawBitmap(drawingBitmap, (canvas.getWidth() - drawingBitmap.getWidth())/2, (canvas.getHeight()-drawingBitmap.getHeight())/2, null);
        return bitmap;
    }

    /**
     * The background color is keyed by displayName, so the same name always gets the same color.
     */
    public Bitmap createDefaultAvatar(String displayName, int width, int height){
        final Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        canvas.setBitmap(bitmap);

        canvas.drawColor(pickColor(displayName));
        // Draw the default avatar centered on the canvas.
        canvas.drawBitmap(defaultBitmap, (canvas.getWidth() - defaultBitmap.getWidth())/2, (canvas.getHeight()-defaultBitmap.getHeight())/2, null);

        return bitmap;
    }

    /**
     * @param displayName - Text drawn on the tile
     * @param identifier - Used to pick the background color
     * @param width - Width of the bitmap
     * @param height - Height of the bitmap
     * @return Bitmap of a tile with a background color and text
     */
    public Bitmap createLetterTile(String displayName, String identifier, int width, int height) {
        // The color comes from identifier, not displayName, so a renamed contact keeps its color.
        final Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        canvas.setBitmap(bitmap);

        canvas.drawColor(pickColor(identifier));

        // Draw the text in the center of the tile.
        final String letter;
        // Both branches draw the whole upper-cased name, not only its first letter.
        if (displayName.length() == 1) {
            letterBuffer[0] = displayName.toUpperCase();
            textPaint.setTextSize(fontSize);
            textPaint.getTextBounds(letterBuffer[0], 0, displayName.length(), bounds);
            letter = letterBuffer[0];
        } else {
            letterBuffer[0] = displayName.toUpperCase();
            textPaint.setTextSize(fontSize);
            textPaint.getTextBounds(letterBuffer[0], 0, displayName.length(), bounds);
            letter = letterBuffer[0];
        }

        // Center the text using its measured bounds
        int topPadding = 0;
        // With Align.CENTER this x is the horizontal middle, width/2.
        int centerX = (width - topPadding - 0) / 2 + 0;
        int centerY = (height - topPadding - 0) / 2 + topPadding;
        // This moves the baseline down by half the measured text height. For example, with height
        // 100 and text bounds 40 tall, the baseline is at 70.
        centerY += (bounds.bottom - bounds.top) / 2;

        canvas.drawText(letter, 0, displayName.length(), centerX, centerY, textPaint);
        return bitmap;
    }
}
