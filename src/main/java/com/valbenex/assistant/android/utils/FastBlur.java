/*
 * Blurs a bitmap by unpacking its pixels into an int array and running box-blur passes over rows
 * and then columns, alternating between that array and a buffer of the same size. blurfast chooses
 * between the given bitmap and a mutable ARGB_8888 copy, runs PASSES rounds of boxBlur and writes
 * the pixels back. clamp supplies the edge repetition for every window read.
 */
package com.valbenex.assistant.android.utils;

import android.graphics.Bitmap;

/**
 * Blur of a bitmap: two passes of a box blur in each direction, which comes close to a gaussian.
 */
public class FastBlur {

    /**
     * Each pass is one horizontal and one vertical box blur; more passes smooth further, at a cost
     * that grows linearly with them.
     */
    private static final int PASSES = 2;

    /**
     * Blurs sentBitmap with the given radius (pixels). When canReuseInBitmap is true and the bitmap
     * is mutable the pixels are changed in place and sentBitmap is returned; otherwise a new
     * bitmap is returned and sentBitmap is left as it was. A radius below 1 returns the bitmap
     * (or its copy) unblurred; a null bitmap gives null.
     */
    public static Bitmap blurfast(Bitmap sentBitmap, int radius, boolean canReuseInBitmap) {
        if (sentBitmap == null) {
            return null;
        }
        Bitmap bitmap;
        if (canReuseInBitmap && sentBitmap.isMutable()) {
            bitmap = sentBitmap;
        } else {
            // copy can return null when the allocation or conversion fails, which is why bitmap is
            // checked for null below.
            bitmap = sentBitmap.copy(Bitmap.Config.ARGB_8888, true);
        }
        if (radius < 1 || bitmap == null) {
            return bitmap;
        }

        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        // A separate array, so that a pass never reads pixels it has already written.
        int[] buffer = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);

        for (int pass = 0; pass < PASSES; pass++) {
            boxBlur(pixels, buffer, w, h, radius, true);
            // The vertical pass reads buffer and writes back into pixels, so after every round the
            // result sits in pixels, the array copied to the bitmap below.
            boxBlur(buffer, pixels, w, h, radius, false);
        }

        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /**
     * One box-blur pass along rows (horizontal) or columns, from src into dst. The window is
     * 2 * radius + 1 pixels; pixels past the edge repeat the edge pixel. Each channel keeps a
     * running sum, so the cost does not grow with the radius.
     */
    private static void boxBlur(int[] src, int[] dst, int w, int h, int radius, boolean horizontal) {
        int lines = horizontal ? h : w;
        int length = horizontal ? w : h;
        int step = horizontal ? 1 : w;
        // Example: radius 2 gives a window of 5, so each output channel is the integer mean of
        // five samples.
        int window = radius * 2 + 1;

        for (int line = 0; line < lines; line++) {
            int start = horizontal ? line * w : line;
            int last = length - 1;
            long a = 0, r = 0, g = 0, b = 0;
            // Primes the sums with the window centred on index 0. Negative indices clamp to the
            // first pixel, so with radius 2 the edge pixel counts three times.
            for (int i = -radius; i <= radius; i++) {
                int p = src[start + clamp(i, last) * step];
                // The unsigned shift keeps alpha in the range 0 to 255, while the other channels
                // are masked.
                a += (p >>> 24);
                r += (p >> 16) & 0xff;
                g += (p >> 8) & 0xff;
                b += p & 0xff;
            }
            for (int i = 0; i < length; i++) {
                dst[start + i * step] = ((int) (a / window) << 24)
                        | ((int) (r / window) << 16)
                        | ((int) (g / window) << 8)
                        | (int) (b / window);

                // After position i is written, the window slides one step: the sample at i -
                // radius leaves and the one at i + radius + 1 enters. This gives the sums for i +
                // 1 without re-adding the whole window.
                int out = src[start + clamp(i - radius, last) * step];
                int in = src[start + clamp(i + radius + 1, last) * step];
                a += (in >>> 24) - (out >>> 24);
                r += ((in >> 16) & 0xff) - ((out >> 16) & 0xff);
                g += ((in >> 8) & 0xff) - ((out >> 8) & 0xff);
                b += (in & 0xff) - (out & 0xff);
            }
        }
    }

    private static int clamp(int i, int last) {
        return i < 0 ? 0 : (i > last ? last : i);
    }
}
