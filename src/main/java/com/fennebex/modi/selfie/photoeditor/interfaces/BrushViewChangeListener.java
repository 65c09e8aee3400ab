/*
 * Callbacks reporting when brush drawing starts and stops and when a brush drawing view is added
 * or removed.
 */
package com.fennebex.modi.selfie.photoeditor.interfaces;

import com.fennebex.modi.selfie.photoeditor.ui.BrushDrawingView;

public interface BrushViewChangeListener {

    void onStartDrawing();

    void onStopDrawing();

    void onViewAdd(BrushDrawingView brushDrawingView);

    void onViewRemoved(BrushDrawingView brushDrawingView);
}
