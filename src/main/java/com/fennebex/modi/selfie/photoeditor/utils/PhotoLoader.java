/*
 * Runs image decoding and filtering on a background executor and hands each resulting Bitmap back
 * on the main thread through a Handler. One eager static instance is shared by all callers. Each
 * start method creates the single-thread executor if none exists, so queued tasks run one at a
 * time in submission order. destroy() shuts that executor down and clears it, so a later start
 * call builds a new one. Listener callbacks always run on the main thread, and a null listener is
 * skipped.
 */
package com.fennebex.modi.selfie.photoeditor.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.fennebex.fxfilter.filters.FilterType;
import com.fennebex.fxfilter.filters.GeneralUtils;
import com.fennebex.modi.selfie.photoeditor.EditImageActivity;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PhotoLoader
{
    /**
     * Created at class load; this is the same object getInstance() returns.
     */
    public static PhotoLoader               _instance = new PhotoLoader();
    /**
     * Null until the first start call and again after destroy().
     */
    private ExecutorService                 mExecutor;
    private Handler                         mHandler;

    private PhotoLoader()
    {
        // Bound to the main looper, so posted callbacks reach the UI thread whichever thread posts
        // them.
        mHandler = new Handler(Looper.getMainLooper());
    }

    public static PhotoLoader getInstance()
    {
        return _instance;
    }

    public void destroy()
    {
        if (mExecutor != null &&
            !mExecutor.isShutdown() &&
            !mExecutor.isTerminated())
        {
            // shutdown() still lets tasks that were already submitted run to completion.
            mExecutor.shutdown();

            // Clearing the field makes the next start call create a fresh executor.
            mExecutor = null;
        }
    }

    public void startLoadImage(final Context context, final Uri uri, final int w, final IOnImageloadListener image)
    {
        // Creates the executor on first use or after destroy().
        if (mExecutor == null) mExecutor = Executors.newSingleThreadExecutor();

        mExecutor.submit(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    // If decoding throws, the error is only logged and the listener is never
                    // called.
                    final Bitmap sampledBitmap = PhotoUtils.decodeSampledBitmapFromUriWithRotated(context, uri, w);
                    mHandler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            if (image != null)
                            {
                                image.onImageLoaded(sampledBitmap);
                            }
                        }
                    });
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });
    }

    public void startLoadImage(final Activity context, final Uri uri, final IOnImageloadListener image)
    {
        if (mExecutor == null) mExecutor = Executors.newSingleThreadExecutor();

        mExecutor.submit(new Runnable()
        {
            @Override
            public void run()
            {
                // The size limit comes from PhotoUtils.getMaxSize() and is read on the worker
                // thread.
                final int w = PhotoUtils.getMaxSize();
                try
                {
                    final Bitmap sampledBitmap = PhotoUtils.decodeSampledBitmapFromUriWithRotated(context, uri, w);
                    mHandler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            if (image != null)
                            {
                                image.onImageLoaded(sampledBitmap);
                            }
                        }
                    });
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    // When loading fails, the activity is finished on the main thread instead of a
                    // callback being delivered.
                    mHandler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            context.finish();
                        }
                    });
                }
            }
        });
    }

    public void startFilterImage(final EditImageActivity context, final Bitmap bitmap, final FilterType filter, final IOnImageloadListener image)
    {
        if (mExecutor == null) mExecutor = Executors.newSingleThreadExecutor();
        // Runs on the calling thread before the task is queued; every outcome of the task posts a
        // matching hideLoading().
        context.showLoading("Applying...");

        mExecutor.submit(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {

                    // Works on a mutable copy, so the caller's bitmap is never recycled here.
                    Bitmap sampledBitmap = bitmap.copy(bitmap.getConfig(), true);
                    // NORMAL skips filtering, and the plain copy is returned.
                    if (filter != FilterType.NORMAL)
                    {
                        try
                        {
                            Bitmap copy = sampledBitmap.copy(sampledBitmap.getConfig(), true);
                            // The first copy is freed, and filtering proceeds on the second copy.
                            sampledBitmap.recycle();
                            sampledBitmap = null;
                            sampledBitmap = GeneralUtils.getFilter(context, filter).processFilter(copy);
                            // The filter may return its input or a new bitmap; the input is
                            // recycled only when it differs, so the result survives.
                            if (sampledBitmap != copy)
                            {
                                copy.recycle();
                            }
                        }
                        catch (IllegalStateException e)
                        {
                            // Because sampledBitmap was already set to null, a filter that throws
                            // IllegalStateException leads to null being delivered to the listener.
                            e.fillInStackTrace();
                        }
                    }
                    // Final reference so the posted Runnable can capture the result.
                    final Bitmap result = sampledBitmap;
                    mHandler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            context.hideLoading();
                            if (image != null)
                            {
                                image.onImageLoaded(result);
                            }
                        }
                    });
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    mHandler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            context.hideLoading();
                            if (image != null)
                            {
                                // For any other exception the listener receives null rather than a
                                // bitmap.
                                image.onImageLoaded(null);
                            }
                        }
                    });
                }
            }
        });
    }
    public interface SaveTempProcessListener
    {
        void onSaveFinished(Uri path);
        void onSaveError();
    }

    public interface IOnImageloadListener
    {
        /**
         * Called on the main thread; the bitmap can be null after a failed filter.
         */
        void onImageLoaded(Bitmap bitmap);
    }
}
