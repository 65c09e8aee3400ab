/*
 * Inline text editing panel made of an EditText, a horizontal color picker and a Done button.
 * Construction only inflates the layout, and init(Activity) must be called next to find the views
 * and get the input method manager, because both show methods use them. Each show makes the panel
 * visible, asks for the soft keyboard and installs a fresh Done handler bound to its TextEditor.
 * Done hides the keyboard and the panel and reports only non-empty text. The color lives in
 * mColorCode, which the picker and both show methods share.
 */
package com.fennebex.modi.selfie.photoeditor.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fennebex.modi.selfie.photoeditor.R;
import com.fennebex.modi.selfie.photoeditor.adapter.ColorPickerAdapter;

public class TextEditorView extends FrameLayout {

    private EditText mEditText;
    private TextView mActionDone;
    private InputMethodManager mInputMethodManager;
    /**
     * Current text color; the picker and the first show overwrite it and the second show reuses
     * it, so it is black only until one of those runs.
     */
    private int mColorCode = Color.BLACK;

    public TextEditorView(@NonNull Context context) {
        this(context, null);
    }

    public TextEditorView(@NonNull Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TextEditorView(@NonNull Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public TextEditorView(@NonNull Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        inflate(context, R.layout.add_text_dialog, this);
    }

    /**
     * Public overload, separate from the private init(Context): call it once after construction
     * and before show, or show throws NullPointerException on the unset fields.
     */
    public void init(Activity ac) {
        mEditText = findViewById(R.id.add_text_edit_text);
        mActionDone = findViewById(R.id.add_text_done_tv);
        mInputMethodManager = (InputMethodManager) ac.getSystemService(Context.INPUT_METHOD_SERVICE);
        RecyclerView addTextColorPickerRecyclerView = findViewById(R.id.add_text_color_picker_recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(ac, LinearLayoutManager.HORIZONTAL, false);
        addTextColorPickerRecyclerView.setLayoutManager(layoutManager);
        addTextColorPickerRecyclerView.setHasFixedSize(true);
        ColorPickerAdapter colorPickerAdapter = new ColorPickerAdapter(ac);
        colorPickerAdapter.setOnColorPickerClickListener(new ColorPickerAdapter.OnColorPickerClickListener() {
            @Override
            public void onColorPickerClickListener(int colorCode) {
                // Picking a color updates both the stored code reported on Done and the live text
                // color.
                mColorCode = colorCode;
                mEditText.setTextColor(colorCode);
            }
        });
        addTextColorPickerRecyclerView.setAdapter(colorPickerAdapter);
    }

    /**
     * Shows the text editor with color picker and EditText
     *
     * @param inputText String to be shown initially in EditText
     * @param colorCode to be selected initially
     */
    public void show(@NonNull String inputText, @ColorInt int colorCode, final TextEditor textEditor) {
        setVisibility(VISIBLE);
        mEditText.setText(inputText);

        // Selecting all text lets the first keystroke replace the existing text.
        mEditText.selectAll();
        mEditText.requestFocus();
        // Requests the soft keyboard with SHOW_FORCED; the Done handler is what hides it again.
        mInputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        mColorCode = colorCode;
        mEditText.setTextColor(mColorCode);
        // On "DONE", pass the non-empty text and color code to the callback and hide the editor
        mActionDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String inputText = mEditText.getText().toString();
                mEditText.clearFocus();
                mInputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                if (!TextUtils.isEmpty(inputText) && textEditor != null) {
                    textEditor.onDone(inputText, mColorCode);
                }
                setVisibility(GONE);
            }
        });
    }

        /**
         * Variant for new text: starts empty and keeps the color from the last picker choice or
         * earlier show, which is black if neither has run.
         */
        public void show( TextEditor textEditor) {
        setVisibility(VISIBLE);
        mEditText.setText("");

        mEditText.requestFocus();
        mInputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        mEditText.setTextColor(mColorCode);
        // Replaces any handler from an earlier show, so only the latest TextEditor receives
        // onDone.
        mActionDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mEditText.clearFocus();
                mInputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                String inputText = mEditText.getText().toString();
                if (!TextUtils.isEmpty(inputText) && textEditor != null) {
                    textEditor.onDone(inputText, mColorCode);
                }
                setVisibility(GONE);
            }
        });
    }

    public interface TextEditor {

        void onDone(String inputText, int colorCode);
    }
}
