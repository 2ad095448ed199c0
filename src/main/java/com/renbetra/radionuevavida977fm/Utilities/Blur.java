package com.renbetra.radionuevavida977fm.Utilities;

import android.content.Context;
import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

/**
 * Picasso transformation that blurs an image with a box blur, one horizontal and one vertical pass
 * over the pixels in plain Java, so a radius past RenderScript's limit of 25 works too.
 */
public class Blur implements Transformation {
    private final int radius;

    public Blur(Context context, int radius) {
        this.radius = radius;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        int width = source.getWidth(), height = source.getHeight();
        int[] pixels = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);
        // First pass along rows: neighbours 1 apart, rows width apart. Second pass down columns:
        // neighbours width apart, columns 1 apart. Together they give a square box blur.
        pixels = pass(pixels, width, height, 1, width);
        pixels = pass(pixels, height, width, width, 1);
        Bitmap blurred = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        blurred.setPixels(pixels, 0, width, 0, 0, width, height);
        // Picasso requires a transformation that returns a new bitmap to recycle its input.
        source.recycle();
        return blurred;
    }

    /** Averages each pixel with those within radius on its line, a running sum sliding along. */
    private int[] pass(int[] in, int length, int lines, int step, int lineStep) {
        int[] out = new int[in.length];
        for (int line = 0; line < lines; line++) {
            int start = line * lineStep;
            // Per-channel totals of the window; channel c is bits 8c to 8c+7 of the packed pixel.
            int[] sum = new int[4];
            // Primes the window for i = 0 with indices 0 to radius, cut at the line's end.
            for (int j = 0; j <= Math.min(radius, length - 1); j++) {
                add(sum, in[start + j * step], 1);
            }
            for (int i = 0; i < length; i++) {
                // Window size after clipping at both ends. With radius 2 and length 10, i 0 gives
                // 3 and i 5 gives 5.
                int count = Math.min(length - 1, i + radius) - Math.max(0, i - radius) + 1, value = 0;
                for (int c = 0; c < 4; c++) {
                    value |= (sum[c] / count) << (c * 8);
                }
                out[start + i * step] = value;
                // Slides the window to i + 1: the pixel at i - radius leaves and the one at i +
                // radius + 1 enters.
                if (i - radius >= 0) {
                    add(sum, in[start + (i - radius) * step], -1);
                }
                if (i + radius + 1 < length) {
                    add(sum, in[start + (i + radius + 1) * step], 1);
                }
            }
        }
        return out;
    }

    private static void add(int[] sum, int pixel, int sign) {
        for (int c = 0; c < 4; c++) {
            sum[c] += sign * ((pixel >>> (c * 8)) & 0xff);
        }
    }

    @Override
    public String key() {
        // The radius is in the key, so Picasso caches blurs of different radii apart.
        return "blur(" + radius + ")";
    }
}
