/*
 * Draws a view's whole window onto a white bitmap and writes it as a PNG under target/screens,
 * overwriting any earlier file with that name.
 */
package com.altarel.call.blacklist.callblockerfree.callerid;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/** Saves what a window shows as target/screens/NAME.png (tests run with GraphicsMode NATIVE). */
public final class Screens {

    public static void save(View view, String name) throws Exception {
        // Runs pending layout and posted work first, so the picture shows the current state.
        ShadowLooper.idleMainLooper();
        View root = view.getRootView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        root.draw(canvas);
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
