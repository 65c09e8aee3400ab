/*
 * Reads the colours of the picker_colors resource array once into an int array. Each colour is
 * shown as a plain square View filled with it. A tap passes the colour at the tapped position to
 * the listener set through setOnColorPickerClickListener.
 */
package com.fennebex.modi.selfie.photoeditor.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.fennebex.modi.selfie.photoeditor.R;

/** Colour swatches; a tap reports the swatch's colour. */
public class ColorPickerAdapter extends RecyclerView.Adapter<ColorPickerAdapter.ViewHolder> {

    private final int[] mColors;
    private OnColorPickerClickListener mOnColorPickerClickListener;

    public ColorPickerAdapter(Context context) {
        // The TypedArray is copied into a plain array and then recycled, so it is not held for the
        // adapter's lifetime.
        TypedArray colors = context.getResources().obtainTypedArray(R.array.picker_colors);
        mColors = new int[colors.length()];
        for (int i = 0; i < mColors.length; i++) {
            // An entry that cannot be read as a colour falls back to 0, which is fully
            // transparent.
            mColors[i] = colors.getColor(i, 0);
        }
        colors.recycle();
    }

    public void setOnColorPickerClickListener(OnColorPickerClickListener onColorPickerClickListener) {
        mOnColorPickerClickListener = onColorPickerClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each swatch is a bare View, square on both sides, sized by picker_item_size.
        View view = new View(parent.getContext());
        int size = parent.getResources().getDimensionPixelSize(R.dimen.picker_item_size);
        view.setLayoutParams(new RecyclerView.LayoutParams(size, size));
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.itemView.setBackgroundColor(mColors[position]);
    }

    @Override
    public int getItemCount() {
        return mColors.length;
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        ViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition gives the holder's current position at tap time. The
                    // listener has to be set before the first tap, because it is called here
                    // without a null check.
                    mOnColorPickerClickListener.onColorPickerClickListener(mColors[getAdapterPosition()]);
                }
            });
        }
    }

    public interface OnColorPickerClickListener {
        void onColorPickerClickListener(int colorCode);
    }
}
