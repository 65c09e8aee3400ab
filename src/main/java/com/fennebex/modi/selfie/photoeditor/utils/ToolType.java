/*
 * Plain enum of eight tool constants, carrying no fields or behavior.
 */
package com.fennebex.modi.selfie.photoeditor.utils;

public enum ToolType
{
    NONE,BRUSH,TEXT,ERASER,FILTER,EMOJI,STICKER,LEADER
}
