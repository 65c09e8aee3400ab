/*
 * Image view that shows a source bitmap with a selected filter applied. The NORMAL filter shows
 * the source bitmap directly. Any other filter, and every save, goes through an asynchronous
 * render by the shared PhotoLoader instance, whose callback displays the result. A save is a flag
 * plus a stored callback, and the next render result consumes them.
 */
package com.fennebex.modi.selfie.photoeditor.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.fennebex.fxfilter.filters.FilterType;
import com.fennebex.modi.selfie.photoeditor.EditImageActivity;
import com.fennebex.modi.selfie.photoeditor.interfaces.OnSaveBitmap;
import com.fennebex.modi.selfie.photoeditor.utils.PhotoLoader;

public class PhotoFilterView extends ImageView {
    /**
     * Read by every render and by the NORMAL case; set through setSourceBitmap.
     */
    private Bitmap mSourceBitmap;
    private FilterType mCurrentEffect;
    private OnSaveBitmap mOnSaveBitmap;
    private boolean isSaveImage = false;

    public PhotoFilterView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public PhotoFilterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public PhotoFilterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PhotoFilterView(Context context) {
        super(context);
    }

    void setSourceBitmap(Bitmap sourceBitmap) {
        mSourceBitmap = sourceBitmap;
    }

    public void setFilterEffect(FilterType filterType) {
        mCurrentEffect = filterType;
        if (mCurrentEffect == FilterType.NORMAL) {
            setImageBitmap(mSourceBitmap);
        } else {
            requestRender();
        }
    }

    /** The bitmap arrives through the render callback; a null result goes to onFailure. */
    void saveBitmap(final OnSaveBitmap onSaveBitmap) {
        // The save renders with whatever filter is current, so it captures the image as last
        // filtered.
        mOnSaveBitmap = onSaveBitmap;
        isSaveImage = true;
        requestRender();
    }

    private void requestRender() {
        // Casts the view's context to EditImageActivity, so inside any other context this throws
        // ClassCastException.
        PhotoLoader.getInstance().startFilterImage((EditImageActivity) getContext(), mSourceBitmap, mCurrentEffect, new PhotoLoader.IOnImageloadListener() {
            @Override
            public void onImageLoaded(Bitmap result) {
                if (result != null) {
                    setImageBitmap(result);
                    if (mOnSaveBitmap != null && isSaveImage) {
                        mOnSaveBitmap.onBitmapReady(result);
                        // Clearing the flag after delivery means later renders only update the
                        // display and do not call the save callback again.
                        isSaveImage = false;
                    }
                } else if (mOnSaveBitmap != null && isSaveImage) {
                    isSaveImage = false;
                    mOnSaveBitmap.onFailure(new IllegalStateException("No filtered bitmap"));
                }
            }
        });
    }


}
