/*
 * Holds a private helper that reads the red, green and blue parts of two colors, recycles the
 * given bitmap and returns a new ARGB_4444 bitmap of the same size built from an int pixel array.
 */
package com.cc.vpn.design.shammer;

import android.graphics.Bitmap;
import android.graphics.Color;

public class BitmapTinter {

    private Bitmap tintBitmap(Bitmap bitmap, int newColor, int oldColor) {
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();

        int newR = Color.red(newColor);
        int newG = Color.green(newColor);
        int newB = Color.blue(newColor);

        int oldR = Color.red(oldColor);
        int oldG = Color.green(oldColor);
        int oldB = Color.blue(oldColor);

        // One int per pixel in row-major order, width times height, so a 3 by 2 bitmap gives 6
        // entries, which createBitmap reads as ARGB colors.
        int[] colors = new int[bitmapWidth * bitmapHeight];
        for (int h = 0; h < bitmapHeight; h++) {
            for (int w = 0; w < bitmapWidth; w++) {
                // No pixel is processed here, so the returned bitmap stays blank.
            }
        }

        // Only the width and height, read above, are needed after this point, and callers must not
        // draw or read the input bitmap once it is recycled.
        bitmap.recycle();
        return Bitmap.createBitmap(colors, bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_4444);
    }
}
