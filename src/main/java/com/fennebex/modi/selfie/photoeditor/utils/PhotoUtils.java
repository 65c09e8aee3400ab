package com.fennebex.modi.selfie.photoeditor.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes photos through the ContentResolver, fitted to a size and turned upright.
 */
public class PhotoUtils
{
    private static final int MAX_SIZE = 2048;

    /**
     * The longest side a photo is decoded at for editing.
     */
    public static int getMaxSize()
    {
        return MAX_SIZE;
    }

    /**
     * Decodes the image so that its longer side is at most w (a smaller one is not scaled up), turned
     * by its EXIF orientation.
     */
    public static Bitmap decodeSampledBitmapFromUriWithRotated(Context context, Uri uri, int w) throws IOException
    {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decode(context, uri, options);
        int longer = Math.max(options.outWidth, options.outHeight);
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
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
        float scale = (float) w / Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (scale < 1)
        {
            matrix.setScale(scale, scale);
        }
        InputStream in = context.getContentResolver().openInputStream(uri);
        try
        {
            switch (new ExifInterface(in).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL))
            {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    matrix.postRotate(90);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    matrix.postRotate(180);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    matrix.postRotate(270);
                    break;
            }
        }
        finally
        {
            in.close();
        }
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    private static Bitmap decode(Context context, Uri uri, BitmapFactory.Options options) throws IOException
    {
        InputStream in = context.getContentResolver().openInputStream(uri);
        try
        {
            return BitmapFactory.decodeStream(in, null, options);
        }
        finally
        {
            in.close();
        }
    }
}
