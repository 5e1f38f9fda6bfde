/*
 * blur shrinks the image to 40 percent, copies its pixels into an array and runs boxBlur twice:
 * along rows into temp, then down columns back into pixels. Together the two passes average each
 * pixel over up to a 13 by 13 square. The result keeps the reduced size and is not scaled back.
 */
package com.dralevia.project.quppee.utils;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * A blurred copy of a bitmap: a box blur in plain Java over a scaled-down copy.
 */
public class BlurBuilder {
    private static final float BITMAP_SCALE = 0.4f;
    private static final int BLUR_RADIUS = 6;

    public static Bitmap blur(Context context, Bitmap image) {
        // Example: 1000 by 500 becomes 400 by 200; max(1) keeps a 1-pixel side from rounding down
        // to 0.
        int width = Math.max(1, Math.round(image.getWidth() * BITMAP_SCALE));
        int height = Math.max(1, Math.round(image.getHeight() * BITMAP_SCALE));
        Bitmap small = Bitmap.createScaledBitmap(image, width, height, false);

        int[] pixels = new int[width * height];
        int[] temp = new int[width * height];
        small.getPixels(pixels, 0, width, 0, 0, width, height);
        boxBlur(pixels, temp, width, height, true);
        boxBlur(temp, pixels, width, height, false);

        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        output.setPixels(pixels, 0, width, 0, 0, width, height);
        return output;
    }

    /**
     * Averages each pixel with its neighbours within BLUR_RADIUS along one direction.
     */
    private static void boxBlur(int[] src, int[] dst, int width, int height, boolean horizontal) {
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                for (int k = -BLUR_RADIUS; k <= BLUR_RADIUS; k++) {
                    int xx = horizontal ? x + k : x;
                    int yy = horizontal ? y : y + k;
                    if (xx < 0 || yy < 0 || xx >= width || yy >= height) {
                        // Neighbours past the edge are skipped rather than clamped, so edge pixels
                        // average fewer samples; k = 0 is always inside, so n is at least 1.
                        continue;
                    }
                    int c = src[yy * width + xx];
                    // The unsigned shift keeps alpha from sign-extending when its top bit is set.
                    a += c >>> 24;
                    r += (c >> 16) & 0xff;
                    g += (c >> 8) & 0xff;
                    b += c & 0xff;
                    n++;
                }
                dst[y * width + x] = ((a / n) << 24) | ((r / n) << 16) | ((g / n) << 8) | (b / n);
            }
        }
    }
}
