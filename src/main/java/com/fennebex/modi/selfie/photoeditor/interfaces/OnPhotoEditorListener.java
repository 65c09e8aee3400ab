/*
 * Callbacks for text edits, for views of a type being added or removed with the resulting count,
 * and for view changes starting or stopping.
 */
package com.fennebex.modi.selfie.photoeditor.interfaces;

import android.view.View;

import com.fennebex.modi.selfie.photoeditor.utils.ViewType;

/**
 * Interface for getting user touch event on {@link ViewType}
 */
public interface OnPhotoEditorListener {

    void onEditTextChangeListener(View rootView, String text, int colorCode);

    void onAddViewListener(ViewType viewType, int numberOfAddedViews);

    void onRemoveViewListener(ViewType viewType, int numberOfAddedViews);

    /**
     * Overload of the removal callback that carries only the count, with no view type.
     */
    void onRemoveViewListener(int numberOfAddedViews);

    void onStartViewChangeListener(ViewType viewType);

    void onStopViewChangeListener(ViewType viewType);
}
