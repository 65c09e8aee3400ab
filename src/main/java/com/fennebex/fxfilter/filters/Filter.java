package com.fennebex.fxfilter.filters;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * Each output channel is a weighted sum of the pixel's red, green and blue plus an offset.
 */
public class Filter
{
    private final float[] mMatrix;

    /** 12 values: per output channel, the red, green and blue weights and an offset. */
    public Filter(float[] matrix)
    {
        mMatrix = matrix;
    }

    /** Works in place on a mutable bitmap. */
    public Bitmap processFilter(Bitmap bitmap)
    {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] out = new int[3];
        for (int i = 0; i < pixels.length; i++)
        {
            int r = Color.red(pixels[i]);
            int g = Color.green(pixels[i]);
            int b = Color.blue(pixels[i]);
            for (int c = 0; c < 3; c++)
            {
                float v = mMatrix[c * 4] * r + mMatrix[c * 4 + 1] * g + mMatrix[c * 4 + 2] * b + mMatrix[c * 4 + 3];
                out[c] = Math.max(0, Math.min(255, Math.round(v)));
            }
            pixels[i] = Color.argb(Color.alpha(pixels[i]), out[0], out[1], out[2]);
        }
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }
}
