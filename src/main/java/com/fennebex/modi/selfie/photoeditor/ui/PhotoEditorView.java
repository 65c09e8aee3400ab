/*
 * Stacks three layers in a FrameLayout: the filtered photo as child 0, the brush canvas as child
 * 1, then the added text, emoji and sticker views in the order they were added. The frame sizes
 * itself to the shown photo, so strokes and items lie over the image. mAddedViews records undo
 * order, with the brush view entered once per finished stroke. undo pops the last entry and either
 * removes that view or asks the brush view to drop its last stroke. Each change is reported to the
 * OnPhotoEditorListener, which must be set before anything is added or drawn.
 */
package com.fennebex.modi.selfie.photoeditor.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennebex.fxfilter.filters.FilterType;
import com.fennebex.modi.selfie.photoeditor.interfaces.BrushViewChangeListener;
import com.fennebex.modi.selfie.photoeditor.interfaces.OnPhotoEditorListener;
import com.fennebex.modi.selfie.photoeditor.interfaces.OnSaveBitmap;
import com.fennebex.modi.selfie.photoeditor.utils.PhotoLoader;
import com.fennebex.modi.selfie.photoeditor.utils.ViewType;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The photo, its brush strokes and the items added on top, which can be dragged; undo takes back
 * the last item or stroke.
 */
public class PhotoEditorView extends FrameLayout implements BrushViewChangeListener, View.OnTouchListener {

    /**
     * Child 0. It shows the photo with the current filter.
     */
    private final PhotoFilterView mFilterView;
    private final BrushDrawingView mBrushDrawingView;
    /** Added items in order; each brush stroke stands here as mBrushDrawingView. */
    private final List<View> mAddedViews = new ArrayList<>();
    private OnPhotoEditorListener mOnPhotoEditorListener;
    private float mDownX, mDownY, mStartX, mStartY;

    public PhotoEditorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mFilterView = new PhotoFilterView(context);
        mFilterView.setAdjustViewBounds(true);
        // Added first, so the strokes and every item are drawn over it.
        addView(mFilterView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        mBrushDrawingView = new BrushDrawingView(context);
        mBrushDrawingView.setBrushViewChangeListener(this);
        // Fills the whole frame, above the photo and below every item added later.
        addView(mBrushDrawingView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** As large as the shown photo, which the strokes and items cover. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The photo child is measured first, then the frame forces itself to exactly that size, so
        // the MATCH_PARENT brush view and the centred items follow it. For example, a photo
        // measured at 300 x 150 makes the frame 300 x 150.
        measureChild(mFilterView, widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(MeasureSpec.makeMeasureSpec(mFilterView.getMeasuredWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(mFilterView.getMeasuredHeight(), MeasureSpec.EXACTLY));
    }

    public void setOnPhotoEditorListener(OnPhotoEditorListener onPhotoEditorListener) {
        mOnPhotoEditorListener = onPhotoEditorListener;
    }

    public BrushDrawingView getBrushDrawingView() {
        return mBrushDrawingView;
    }

    public void setSourceBitmap(Bitmap bitmap) {
        mFilterView.setSourceBitmap(bitmap);
        // A new photo starts unfiltered.
        mFilterView.setFilterEffect(FilterType.NORMAL);
    }

    public void setFilterEffect(FilterType filterType) {
        mFilterView.setFilterEffect(filterType);
    }

    public void addText(String text, int colorCode, ViewType viewType) {
        TextView textView = new TextView(getContext());
        textView.setText(text);
        textView.setTextColor(colorCode);
        // setTextSize works in sp here: 48 for emoji and 32 for text.
        textView.setTextSize(viewType == ViewType.EMOJI ? 48 : 32);
        addItem(textView, viewType);
    }

    public void addSticker(Bitmap bitmap) {
        ImageView imageView = new ImageView(getContext());
        imageView.setImageBitmap(bitmap);
        addItem(imageView, ViewType.IMAGE);
    }

    private void addItem(View view, ViewType viewType) {
        // The tag is read back in onTouch to tell text from emoji and stickers.
        view.setTag(viewType);
        view.setOnTouchListener(this);
        // Every item starts centred. Dragging moves it by translation, and its layout position
        // stays the same.
        addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        mAddedViews.add(view);
        // The reported count includes strokes as well as items.
        mOnPhotoEditorListener.onAddViewListener(viewType, mAddedViews.size());
    }

    public void undo() {
        // Needs a non-empty history. The activity enables undo only while the reported count is
        // above zero.
        View view = mAddedViews.remove(mAddedViews.size() - 1);
        if (view == mBrushDrawingView) {
            // The brush view itself stays in place, and only its last stroke is dropped. Its
            // onViewRemoved callback reports the count, which is already reduced here.
            mBrushDrawingView.undo();
        } else {
            removeView(view);
            // The count after removal. At 0, the activity disables undo.
            mOnPhotoEditorListener.onRemoveViewListener(mAddedViews.size());
        }
    }

    /** Writes the filtered photo with its strokes and items, at the photo's size, as a JPEG. */
    public void saveAsFile(final File file, final PhotoLoader.SaveTempProcessListener listener) {
        mFilterView.saveBitmap(new OnSaveBitmap() {
            @Override
            public void onBitmapReady(Bitmap saveBitmap) {
                // Sized to the bitmap that saveBitmap hands back, so the output has the photo's
                // size rather than the view's.
                Bitmap bitmap = Bitmap.createBitmap(saveBitmap.getWidth(), saveBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                // Scales view coordinates up to the output. For example, a frame 100 px wide drawn
                // into a 200 px bitmap gives a factor of 2. draw then paints the whole frame:
                // photo, strokes and items.
                canvas.scale((float) bitmap.getWidth() / getWidth(), (float) bitmap.getHeight() / getHeight());
                draw(canvas);
                try (FileOutputStream out = new FileOutputStream(file)) {
                    // JPEG at quality 95. The file is closed by try-with-resources before the
                    // outcome is reported.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
                    listener.onSaveFinished(Uri.fromFile(file));
                } catch (IOException e) {
                    // A write error and a failure from the filter view both end in onSaveError.
                    onFailure(e);
                }
            }

            @Override
            public void onFailure(Exception e) {
                listener.onSaveError();
            }
        });
    }

    /** Drags an added item; a tap on a text asks to edit it. */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        ViewType viewType = (ViewType) view.getTag();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Raw screen coordinates are used, so moving the view during the drag does not
                // shift the reference point.
                mDownX = event.getRawX();
                mDownY = event.getRawY();
                mStartX = view.getTranslationX();
                mStartY = view.getTranslationY();
                mOnPhotoEditorListener.onStartViewChangeListener(viewType);
                break;
            case MotionEvent.ACTION_MOVE:
                // New translation is the start translation plus the finger's offset. For example,
                // start 0, down at x 100 and now at x 150 gives 50.
                view.setTranslationX(mStartX + event.getRawX() - mDownX);
                view.setTranslationY(mStartY + event.getRawY() - mDownY);
                break;
            case MotionEvent.ACTION_UP:
                mOnPhotoEditorListener.onStopViewChangeListener(viewType);
                float moved = Math.abs(event.getRawX() - mDownX) + Math.abs(event.getRawY() - mDownY);
                // A tap is total movement, horizontal plus vertical, below the touch slop. Only
                // TEXT items open the editor; emoji and stickers only move.
                if (viewType == ViewType.TEXT && moved < ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    TextView textView = (TextView) view;
                    mOnPhotoEditorListener.onEditTextChangeListener(textView, textView.getText().toString(), textView.getCurrentTextColor());
                }
                break;
        }
        // Every event is consumed, so the whole gesture stays with this item.
        return true;
    }

    @Override
    public void onStartDrawing() {
        mOnPhotoEditorListener.onStartViewChangeListener(ViewType.BRUSH_DRAWING);
    }

    @Override
    public void onStopDrawing() {
        mOnPhotoEditorListener.onStopViewChangeListener(ViewType.BRUSH_DRAWING);
    }

    @Override
    public void onViewAdd(BrushDrawingView brushDrawingView) {
        // One entry per finished stroke, so the same brush view can appear many times.
        mAddedViews.add(brushDrawingView);
        mOnPhotoEditorListener.onAddViewListener(ViewType.BRUSH_DRAWING, mAddedViews.size());
    }

    @Override
    public void onViewRemoved(BrushDrawingView brushDrawingView) {
        // undo() has already removed the entry, so this size is the count after the removal.
        mOnPhotoEditorListener.onRemoveViewListener(ViewType.BRUSH_DRAWING, mAddedViews.size());
    }
}
