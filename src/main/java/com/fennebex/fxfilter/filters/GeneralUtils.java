/*
 * Maps each FilterType to a Filter built from a 3 x 4 colour matrix, one row per output channel.
 * NORMAL falls to the default branch and gets null.
 */
package com.fennebex.fxfilter.filters;

import android.content.Context;

public class GeneralUtils
{
    /** NORMAL has no filter: null. */
    public static Filter getFilter(Context context, FilterType type)
    {
        switch (type)
        {
            case GRAYSCALE:
                // Three equal rows give equal red, green and blue, so pure red becomes 0.299 *
                // 255, which rounds to 76 on every channel.
                return new Filter(new float[]{
                        0.299f, 0.587f, 0.114f, 0,
                        0.299f, 0.587f, 0.114f, 0,
                        0.299f, 0.587f, 0.114f, 0});
            case SEPIA:
                return new Filter(new float[]{
                        0.393f, 0.769f, 0.189f, 0,
                        0.349f, 0.686f, 0.168f, 0,
                        0.272f, 0.534f, 0.131f, 0});
            case INVERT:
                // Each channel becomes 255 minus itself, so pure red (255, 0, 0) turns cyan (0,
                // 255, 255).
                return new Filter(new float[]{
                        -1, 0, 0, 255,
                        0, -1, 0, 255,
                        0, 0, -1, 255});
            default:
                return null;
        }
    }
}
