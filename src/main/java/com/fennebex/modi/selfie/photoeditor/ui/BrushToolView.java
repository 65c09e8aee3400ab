/*
 * Brush settings panel that inflates a layout with a horizontal color list, opacity and size seek
 * bars and a close button, and forwards each change to one Properties listener. The constructors
 * only inflate the layout. setPropertiesChangeListener must run afterwards to find the widgets,
 * attach listeners and fill the color list, so until then nothing is reported. The view itself
 * listens to both seek bars.
 */
package com.fennebex.modi.selfie.photoeditor.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.SeekBar;

import com.fennebex.modi.selfie.photoeditor.R;
import com.fennebex.modi.selfie.photoeditor.adapter.ColorPickerAdapter;

public class BrushToolView extends FrameLayout implements SeekBar.OnSeekBarChangeListener {

    /**
     * Receives color, opacity and size changes; every callback checks it for null, so passing null
     * silences the panel.
     */
    private Properties mProperties;

    public BrushToolView(Context context) {
        this(context, null);
    }

    public BrushToolView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BrushToolView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initviews();
    }

    public BrushToolView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initviews();
    }

    private void initviews() {
        inflate(getContext(), R.layout.fragment_brush_dialog, this);
    }

    /**
     * Sets the listener and wires all widgets; calling it again builds a new color adapter and
     * replaces the earlier listeners.
     */
    public void setPropertiesChangeListener(Activity ac, Properties properties) {
        this.mProperties = properties;
        RecyclerView rvColor = findViewById(R.id.rvColors);
        SeekBar sbOpacity = findViewById(R.id.sbOpacity);
        SeekBar sbBrushSize = findViewById(R.id.sbSize);
        ImageButton btn = findViewById(R.id.btn_close);
        btn.setColorFilter(0xff414141, PorterDuff.Mode.SRC_ATOP);
        btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing only hides the panel with GONE; no listener is told and the settings
                // stay as they were.
                BrushToolView.this.setVisibility(View.GONE);
            }
        });
        sbOpacity.setOnSeekBarChangeListener(this);
        sbBrushSize.setOnSeekBarChangeListener(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(ac,
                LinearLayoutManager.HORIZONTAL, false);
        rvColor.setLayoutManager(layoutManager);
        rvColor.setHasFixedSize(true);
        ColorPickerAdapter colorPickerAdapter = new ColorPickerAdapter(ac);
        colorPickerAdapter.setOnColorPickerClickListener(new ColorPickerAdapter.OnColorPickerClickListener() {
            @Override
            public void onColorPickerClickListener(int colorCode) {
                if (mProperties != null) {
                    mProperties.onColorChanged(colorCode);
                }
            }
        });
        rvColor.setAdapter(colorPickerAdapter);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (seekBar.getId() == R.id.sbOpacity) {
            if (mProperties != null) {
                mProperties.onOpacityChanged(progress);
            }
        } else if (seekBar.getId() == R.id.sbSize) {
            if (mProperties != null) {
                mProperties.onBrushSizeChanged(progress);
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Implemented by the panel's owner to apply the brush settings.
     */
    public interface Properties {

        void onColorChanged(int colorCode);

        void onOpacityChanged(int opacity);

        void onBrushSizeChanged(int brushSize);
    }
}
