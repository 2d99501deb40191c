/*
 * Blurs bitmap pixels with a separable box filter. blur copies the pixels into an array, and
 * boxBlur runs once along rows into a scratch array and once along columns back; the result is
 * written into the same bitmap.
 */
package com.velsavex.corephoto.support;

import android.graphics.Bitmap;

/**
 * Bitmap filters that work on the pixels of a mutable bitmap in place.
 */
public class BitmapEffects {

    /**
     * Blurs the bitmap in place with a box blur of the given radius, run horizontally and then
     * vertically; with repeat set the two passes run three times, which comes close to a Gaussian.
     */
    public static Bitmap blur(Bitmap bitmap, int radius, boolean repeat) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        // A radius below 1 or an immutable bitmap is returned untouched, because setPixels needs a
        // mutable bitmap.
        if (radius < 1 || !bitmap.isMutable()) {
            return bitmap;
        }
        int[] pixels = new int[w * h];
        int[] temp = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int pass = 0; pass < (repeat ? 3 : 1); pass++) {
            boxBlur(pixels, temp, w, h, radius, 1, w);
            // Swapping length with count and the two steps makes the same routine walk columns:
            // lines are 1 apart and pixels w apart.
            boxBlur(temp, pixels, h, w, radius, w, 1);
        }
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /**
     * Blurs each of count lines of length pixels, where step is the distance between two pixels of
     * a line and lineStep the distance between two lines.
     */
    private static void boxBlur(int[] in, int[] out, int length, int count, int radius, int step, int lineStep) {
        for (int line = 0; line < count; line++) {
            int start = line * lineStep;
            int a = 0, r = 0, g = 0, b = 0;
            for (int i = -radius; i <= radius; i++) {
                // Indices past either end are clamped to the edge pixel; e.g. with radius 1 the
                // first window is pixels 0, 0 and 1.
                int p = in[start + Math.min(Math.max(i, 0), length - 1) * step];
                a += p >>> 24; r += (p >> 16) & 0xFF; g += (p >> 8) & 0xFF; b += p & 0xFF;
            }
            int size = radius * 2 + 1;
            for (int i = 0; i < length; i++) {
                // Each step adds the pixel entering the window and drops the one leaving, so a
                // line costs O(length) whatever the radius.
                out[start + i * step] = (a / size) << 24 | (r / size) << 16 | (g / size) << 8 | b / size;
                int add = in[start + Math.min(i + radius + 1, length - 1) * step];
                int drop = in[start + Math.max(i - radius, 0) * step];
                a += (add >>> 24) - (drop >>> 24);
                r += ((add >> 16) & 0xFF) - ((drop >> 16) & 0xFF);
                g += ((add >> 8) & 0xFF) - ((drop >> 8) & 0xFF);
                b += (add & 0xFF) - (drop & 0xFF);
            }
        }
    }
}
