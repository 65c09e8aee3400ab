package com.fennebex.fxfilter.filters;

/** The filters a photo can be shown through; NORMAL shows it unfiltered. */
public enum FilterType
{
    NORMAL,GRAYSCALE,SEPIA,INVERT
}
