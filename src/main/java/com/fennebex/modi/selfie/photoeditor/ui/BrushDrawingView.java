/*
 * Records each touch stroke as a Path paired with a copy of the current Paint, and redraws every
 * recorded stroke on each onDraw. Because each stroke keeps its own copy, later changes to colour,
 * size, opacity or eraser mode affect only new strokes. Touches are handled only while drawing
 * mode is on. The start and end of a stroke, a finished stroke and an undone stroke are reported
 * to the BrushViewChangeListener, which must be set before any touch or undo.
 */
package com.fennebex.modi.selfie.photoeditor.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;

import com.fennebex.modi.selfie.photoeditor.interfaces.BrushViewChangeListener;

import java.util.ArrayList;
import java.util.List;

/** Draws touch strokes over the photo while drawing is on, and keeps them for undo. */
public class BrushDrawingView extends View {

    private final List<Pair<Path, Paint>> mStrokes = new ArrayList<>();
    /**
     * Acts as a template. At ACTION_DOWN its current settings are copied into the new stroke.
     */
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Path mPath;
    private boolean mBrushDrawMode;
    private BrushViewChangeListener mBrushViewChangeListener;

    public BrushDrawingView(Context context) {
        super(context);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(25);
        mPaint.setColor(Color.BLACK);
    }

    public void setBrushViewChangeListener(BrushViewChangeListener brushViewChangeListener) {
        mBrushViewChangeListener = brushViewChangeListener;
    }

    public void setBrushDrawingMode(boolean brushDrawMode, boolean eraser) {
        mBrushDrawMode = brushDrawMode;
        // With the CLEAR mode, a stroke wipes pixels from the strokes' layer. null restores normal
        // painting.
        mPaint.setXfermode(eraser ? new PorterDuffXfermode(PorterDuff.Mode.CLEAR) : null);
    }

    public void setBrushColor(int color) {
        // setColor also replaces the alpha, so the current opacity is saved and put back. For
        // example, opacity 128 followed by choosing red keeps alpha 128.
        int alpha = mPaint.getAlpha();
        mPaint.setColor(color);
        mPaint.setAlpha(alpha);
    }

    public void setOpacity(int opacity) {
        mPaint.setAlpha(opacity);
    }

    public void setBrushSize(float size) {
        mPaint.setStrokeWidth(size);
    }

    public void undo() {
        if (!mStrokes.isEmpty()) {
            mStrokes.remove(mStrokes.size() - 1);
            invalidate();
            // Reports the removal so that the undo count can be updated.
            mBrushViewChangeListener.onViewRemoved(this);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Strokes go to a layer of their own, so the eraser clears strokes and not the photo below.
        int count = canvas.saveLayer(null, null);
        for (Pair<Path, Paint> stroke : mStrokes) {
            canvas.drawPath(stroke.first, stroke.second);
        }
        canvas.restoreToCount(count);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mBrushDrawMode) {
            // Returning false lets the touch fall through to the views below.
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mPath = new Path();
                mPath.moveTo(event.getX(), event.getY());
                // The Paint is copied so that this stroke keeps today's settings. The Path object
                // is shared, so each later lineTo extends the stroke already in the list.
                mStrokes.add(new Pair<>(mPath, new Paint(mPaint)));
                mBrushViewChangeListener.onStartDrawing();
                break;
            case MotionEvent.ACTION_MOVE:
                // Adds one straight segment per move event, starting from the point set at
                // ACTION_DOWN.
                mPath.lineTo(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_UP:
                mBrushViewChangeListener.onStopDrawing();
                // A stroke is counted for undo only once the finger lifts.
                mBrushViewChangeListener.onViewAdd(this);
                break;
        }
        invalidate();
        return true;
    }
}
