/*
 * Serves as the one listener for every editing tool. Tool buttons, pickers, the brush panel and
 * the text panel all pass their results through here into PhotoEditorView. onCreate wires the
 * views, then either loads the Intent's Uri through PhotoLoader, which answers in onImageLoaded,
 * or opens a picker whose result comes back in onActivityResult. PhotoEditorView reports how many
 * items and strokes can be undone, and the undo button's enabled state follows that count. The
 * tool panels hide while an item is dragged or a stroke is drawn.
 */
package com.fennebex.modi.selfie.photoeditor;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.fennebex.fxfilter.filters.FilterType;
import com.fennebex.modi.selfie.photoeditor.adapter.PickerAdapter;
import com.fennebex.modi.selfie.photoeditor.interfaces.EmojiListener;
import com.fennebex.modi.selfie.photoeditor.interfaces.FilterListener;
import com.fennebex.modi.selfie.photoeditor.interfaces.OnPhotoEditorListener;
import com.fennebex.modi.selfie.photoeditor.interfaces.StickerListener;
import com.fennebex.modi.selfie.photoeditor.ui.BrushDrawingView;
import com.fennebex.modi.selfie.photoeditor.ui.BrushToolView;
import com.fennebex.modi.selfie.photoeditor.ui.PhotoEditorView;
import com.fennebex.modi.selfie.photoeditor.ui.TextEditorView;
import com.fennebex.modi.selfie.photoeditor.utils.PhotoLoader;
import com.fennebex.modi.selfie.photoeditor.utils.ToolType;
import com.fennebex.modi.selfie.photoeditor.utils.ViewType;

import java.io.File;

/** The editor screen: opens the photo of its Intent, or one picked, and offers the tools. */
public class EditImageActivity extends Activity implements OnPhotoEditorListener, FilterListener,
        EmojiListener, StickerListener, BrushToolView.Properties, TextEditorView.TextEditor,
        PhotoLoader.IOnImageloadListener, PhotoLoader.SaveTempProcessListener {

    /**
     * Request code for the picker that is started when the Intent carries no Uri.
     */
    private static final int REQUEST_PICK_IMAGE = 1;

    private PhotoEditorView mPhotoEditorView;
    private BrushDrawingView mBrushDrawingView;
    private BrushToolView mBrushToolView;
    private TextEditorView mTextEditorView;
    private RecyclerView mPicker;
    private ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_image);
        mPhotoEditorView = findViewById(R.id.photoEditorView);
        mPhotoEditorView.setOnPhotoEditorListener(this);
        // The brush view belongs to PhotoEditorView. The activity keeps a handle so that the brush
        // panel's colour, opacity and size, and the drawing mode chosen in onToolClick, go
        // straight to it.
        mBrushDrawingView = mPhotoEditorView.getBrushDrawingView();
        mBrushToolView = findViewById(R.id.brushToolView);
        mBrushToolView.setPropertiesChangeListener(this, this);
        mTextEditorView = findViewById(R.id.textEditorView);
        // Registers the activity as the TextEditor whose onDone adds a new text item. Edits to
        // existing text use a separate one-off editor.
        mTextEditorView.init(this);
        mPicker = findViewById(R.id.rvPicker);
        // One horizontal row is shared by the filter, emoji and sticker pickers. onToolClick swaps
        // in the matching adapter.
        mPicker.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

        Uri uri = getIntent().getData();
        // Without a Uri there is no photo yet, so the user is asked to pick one. Loading then
        // continues in onActivityResult.
        if (uri == null) {
            startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_PICK_IMAGE);
        } else {
            // PhotoLoader delivers the decoded bitmap to onImageLoaded.
            PhotoLoader.getInstance().startLoadImage(this, uri, this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK, including a cancelled pick, ends the screen, because
        // there is no photo to edit.
        if (resultCode == RESULT_OK) {
            PhotoLoader.getInstance().startLoadImage(this, data.getData(), this);
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the shared loader singleton before the activity goes away.
        PhotoLoader.getInstance().destroy();
        super.onDestroy();
    }

    @Override
    public void onImageLoaded(Bitmap bitmap) {
        // setSourceBitmap also resets the filter to NORMAL, so a new photo always starts
        // unfiltered.
        mPhotoEditorView.setSourceBitmap(bitmap);
    }

    public void showLoading(String message) {
        // Dismisses any earlier dialog first, so at most one is showing and none is left without a
        // reference.
        hideLoading();
        // Indeterminate and not cancelable, so the user waits until hideLoading runs.
        mProgressDialog = ProgressDialog.show(this, null, message, true, false);
    }

    public void hideLoading() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    /** A tool button's tag names its ToolType. */
    public void onToolClick(View view) {
        // valueOf needs the tag to match a ToolType constant name exactly, or it throws
        // IllegalArgumentException.
        ToolType toolType = ToolType.valueOf((String) view.getTag());
        // Touch drawing is on only for BRUSH and ERASER, and eraser mode only for ERASER. Every
        // other tool turns drawing off, so touches pass through to the added items.
        mBrushDrawingView.setBrushDrawingMode(toolType == ToolType.BRUSH || toolType == ToolType.ERASER,
                toolType == ToolType.ERASER);
        // Only BRUSH gets the settings panel. The eraser has none.
        mBrushToolView.setVisibility(toolType == ToolType.BRUSH ? View.VISIBLE : View.GONE);
        // Hidden on every tool click. The TEXT case below shows it again.
        mTextEditorView.setVisibility(View.GONE);
        // Stays null for tools that need no picker, which hides the row at the end of this method.
        PickerAdapter adapter = null;
        switch (toolType) {
            case TEXT:
                mTextEditorView.show(this);
                break;
            case FILTER:
                adapter = new PickerAdapter(this);
                break;
            case EMOJI:
                // The cast chooses between the two (Context, listener) constructors, because the
                // activity implements both EmojiListener and StickerListener.
                adapter = new PickerAdapter(this, (EmojiListener) this);
                break;
            case STICKER:
                adapter = new PickerAdapter(this, (StickerListener) this);
                break;
        }
        mPicker.setAdapter(adapter);
        mPicker.setVisibility(adapter == null ? View.GONE : View.VISIBLE);
    }

    public void onUndoClick(View view) {
        mPhotoEditorView.undo();
    }

    public void onSaveClick(View view) {
        // The name is built from the current time in milliseconds. The file goes in the app's own
        // external pictures directory.
        File file = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "IMG_" + System.currentTimeMillis() + ".jpg");
        // The outcome comes back through onSaveFinished or onSaveError.
        mPhotoEditorView.saveAsFile(file, this);
    }

    @Override
    public void onSaveFinished(Uri path) {
        Toast.makeText(this, getString(R.string.saved_to, path.getPath()), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onSaveError() {
        Toast.makeText(this, R.string.save_failed, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onFilterSelected(FilterType filterType) {
        mPhotoEditorView.setFilterEffect(filterType);
    }

    @Override
    public void onEmojiClick(String emojiUnicode) {
        // Emoji are added as black text with the EMOJI type, which PhotoEditorView draws at a
        // larger size than plain text.
        mPhotoEditorView.addText(emojiUnicode, Color.BLACK, ViewType.EMOJI);
    }

    @Override
    public void onStickerClick(Bitmap bitmap) {
        mPhotoEditorView.addSticker(bitmap);
    }

    @Override
    public void onDone(String inputText, int colorCode) {
        // Receives new text from the panel registered through init. Edits to an existing text view
        // go through the one-off editor in onEditTextChangeListener instead.
        mPhotoEditorView.addText(inputText, colorCode, ViewType.TEXT);
    }

    @Override
    public void onColorChanged(int colorCode) {
        mBrushDrawingView.setBrushColor(colorCode);
    }

    @Override
    public void onOpacityChanged(int opacity) {
        mBrushDrawingView.setOpacity(opacity);
    }

    @Override
    public void onBrushSizeChanged(int brushSize) {
        mBrushDrawingView.setBrushSize(brushSize);
    }

    @Override
    public void onEditTextChangeListener(final View rootView, String text, int colorCode) {
        // This one-off editor writes the change back into the tapped view rather than adding a new
        // item.
        mTextEditorView.show(text, colorCode, new TextEditorView.TextEditor() {
            @Override
            public void onDone(String inputText, int colorCode) {
                ((TextView) rootView).setText(inputText);
                ((TextView) rootView).setTextColor(colorCode);
            }
        });
    }

    @Override
    public void onAddViewListener(ViewType viewType, int numberOfAddedViews) {
        // Enabled while at least one item or stroke is left to undo.
        findViewById(R.id.btn_undo).setEnabled(numberOfAddedViews > 0);
    }

    @Override
    public void onRemoveViewListener(ViewType viewType, int numberOfAddedViews) {
        // Forwards to the count-only overload so both remove callbacks follow one rule.
        onRemoveViewListener(numberOfAddedViews);
    }

    @Override
    public void onRemoveViewListener(int numberOfAddedViews) {
        findViewById(R.id.btn_undo).setEnabled(numberOfAddedViews > 0);
    }

    /** The tool panels are hidden while an item is moved or a stroke drawn. */
    @Override
    public void onStartViewChangeListener(ViewType viewType) {
        // INVISIBLE keeps the panels' space in the layout, unlike GONE, so nothing shifts under
        // the finger during a drag.
        findViewById(R.id.panels).setVisibility(View.INVISIBLE);
    }

    @Override
    public void onStopViewChangeListener(ViewType viewType) {
        findViewById(R.id.panels).setVisibility(View.VISIBLE);
    }
}
