/*
 * Result callback for a bitmap save: the ready bitmap, or the failure.
 */
package com.fennebex.modi.selfie.photoeditor.interfaces;

import android.graphics.Bitmap;

public interface OnSaveBitmap {

    void onBitmapReady(Bitmap saveBitmap);

    void onFailure(Exception e);
}
