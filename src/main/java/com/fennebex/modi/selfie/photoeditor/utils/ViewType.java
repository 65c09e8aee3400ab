/*
 * Plain enum of four view-kind constants with no fields or behavior.
 */
package com.fennebex.modi.selfie.photoeditor.utils;

public enum ViewType
{
  BRUSH_DRAWING,TEXT,IMAGE,EMOJI
}
