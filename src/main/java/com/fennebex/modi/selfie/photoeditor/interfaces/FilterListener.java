/*
 * Callback receiving the filter type the user selected.
 */
package com.fennebex.modi.selfie.photoeditor.interfaces;

import com.fennebex.fxfilter.filters.FilterType;

public interface FilterListener {

    void onFilterSelected(FilterType filterType);
}
