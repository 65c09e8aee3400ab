/*
 * Decodes a photo in two passes through the ContentResolver. A bounds-only pass reads the size,
 * and a second pass decodes with power-of-two subsampling. One createBitmap call then scales down
 * to the target longest side and rotates by the EXIF orientation. Each read opens a fresh stream
 * from the Uri.
 */
package com.fennebex.modi.selfie.photoeditor.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

/** Decodes photos through the ContentResolver, fitted to a size and turned upright. */
public class PhotoUtils
{
    /** The longest side a photo is decoded at for editing. */
    public static int getMaxSize()
    {
        return 2048;
    }

    /** Its longer side at most w (a smaller one is not scaled up), turned upright by EXIF. */
    public static Bitmap decodeSampledBitmapFromUriWithRotated(Context context, Uri uri, int w) throws IOException
    {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only outWidth and outHeight are filled in this pass, and no pixels are decoded.
        options.inJustDecodeBounds = true;
        decode(context, uri, options);
        int longer = Math.max(options.outWidth, options.outHeight);
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        // The sample size doubles while halving again would still leave the longer side at least
        // w. With a longer side of 200 and w 60: 100 ≥ 60 gives 2, then 50 < 60 stops, so the
        // decode is 100 x 50.
        while (longer / (options.inSampleSize * 2) >= w)
        {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = decode(context, uri, options);
        if (bitmap == null)
        {
            throw new IOException("Cannot decode " + uri);
        }
        Matrix matrix = new Matrix();
        // Continuing that example, 60 / 100 gives 0.6, so the result is 60 x 30. With w 1000 the
        // factor would be 5, which is not applied, so the photo is never scaled up.
        float scale = (float) w / Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (scale < 1)
        {
            matrix.setScale(scale, scale);
        }
        int orientation;
        try (InputStream in = context.getContentResolver().openInputStream(uri))
        {
            // Defaults to 0 when the tag is missing. Any orientation other than the three
            // rotations, such as a flip, gets no rotation.
            orientation = new ExifInterface(in).getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
        }
        matrix.postRotate(orientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90
                : orientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180
                : orientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0);
        // filter true smooths the scaling.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    private static Bitmap decode(Context context, Uri uri, BitmapFactory.Options options) throws IOException
    {
        try (InputStream in = context.getContentResolver().openInputStream(uri))
        {
            // Returns null for data that cannot be decoded, which the caller turns into an
            // IOException.
            return BitmapFactory.decodeStream(in, null, options);
        }
    }
}
