/*
 * Callback handing over the bitmap of a sticker the user clicked.
 */
package com.fennebex.modi.selfie.photoeditor.interfaces;

import android.graphics.Bitmap;

public interface StickerListener {

    void onStickerClick(Bitmap bitmap);
}
