/*
 * One adapter class serves three pickers. The constructor chooses the content and stores the
 * matching listener as a plain Object. The content is either every FilterType constant in
 * declaration order, the emoji strings of a resource array, or sticker bitmaps decoded from a
 * resource array. Binding and tap handling both switch on each item's runtime type, and the
 * listener cast always matches because each constructor sets the items and the listener together.
 */
package com.fennebex.modi.selfie.photoeditor.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fennebex.fxfilter.filters.FilterType;
import com.fennebex.modi.selfie.photoeditor.R;
import com.fennebex.modi.selfie.photoeditor.interfaces.EmojiListener;
import com.fennebex.modi.selfie.photoeditor.interfaces.FilterListener;
import com.fennebex.modi.selfie.photoeditor.interfaces.StickerListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A row of filters, emoji or stickers; a tap hands the item to the listener of its kind. */
public class PickerAdapter extends RecyclerView.Adapter<PickerAdapter.ViewHolder> {

    /**
     * Holds FilterType, String or Bitmap items, and only one kind per adapter.
     */
    private final List<Object> mItems = new ArrayList<>();
    /**
     * Cast to the listener type that matches the tapped item.
     */
    private final Object mListener;

    public PickerAdapter(FilterListener filterListener) {
        // values() keeps declaration order, so an item's position equals its ordinal.
        mItems.addAll(Arrays.asList(FilterType.values()));
        mListener = filterListener;
    }

    public PickerAdapter(Context context, EmojiListener emojiListener) {
        mItems.addAll(Arrays.asList(context.getResources().getStringArray(R.array.emoji)));
        mListener = emojiListener;
    }

    public PickerAdapter(Context context, StickerListener stickerListener) {
        Resources res = context.getResources();
        TypedArray stickers = res.obtainTypedArray(R.array.stickers);
        for (int i = 0; i < stickers.length(); i++) {
            // All stickers are decoded when the adapter is built, not as rows scroll into view.
            mItems.add(BitmapFactory.decodeResource(res, stickers.getResourceId(i, 0)));
        }
        stickers.recycle();
        mListener = stickerListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView view = new TextView(parent.getContext());
        int size = parent.getResources().getDimensionPixelSize(R.dimen.picker_item_size);
        // Width wraps the content and height is fixed at picker_item_size.
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, size));
        view.setGravity(Gravity.CENTER);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Object item = mItems.get(position);
        if (item instanceof Bitmap) {
            // A sticker is shown as the TextView's stretched background, and the view gets no
            // text.
            holder.itemView.setBackground(new BitmapDrawable(holder.itemView.getResources(), (Bitmap) item));
        } else {
            ((TextView) holder.itemView).setText(item.toString());
        }
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        ViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Object item = mItems.get(getAdapterPosition());
                    // FilterType and Bitmap are tested first. Any other item is taken to be an
                    // emoji String.
                    if (item instanceof FilterType) {
                        ((FilterListener) mListener).onFilterSelected((FilterType) item);
                    } else if (item instanceof Bitmap) {
                        ((StickerListener) mListener).onStickerClick((Bitmap) item);
                    } else {
                        ((EmojiListener) mListener).onEmojiClick((String) item);
                    }
                }
            });
        }
    }
}
