/*
 * RecyclerView adapter that shows promotion tags as a single-choice list for a selection dialog.
 * Each row shows the tag text and a radio button whose state comes from the tag's selected flag.
 * Tapping a row only passes its position to the listener. The adapter never changes any selected
 * flag itself, so a new choice appears only after the caller updates the data and calls setItems,
 * which rebinds every row.
 */
package com.branoro.mall.shoppingcart.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.branoro.mall.R;
import com.branoro.mall.shoppingcart.model.ActTag;
import com.branoro.mall.shoppingcart.ui.view.AutoSplitTextView;
import com.branoro.mall.shoppingcart.ui.view.SelectSalesPromotionDialog;
import com.branoro.mall.util2.Logger;

import java.util.ArrayList;
import java.util.List;

public class SalesPromotionSelectAdapter extends RecyclerView.Adapter {

    private static final String TAG = SalesPromotionSelectAdapter.class.getSimpleName();

    private List<ActTag> items = new ArrayList<>();

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // There is only one row type, so the type check in onBindViewHolder always passes.
        return 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        Context context = parent.getContext();

        View view = View.inflate(context, R.layout.layout_item_select_sales_promotion, null);
        viewHolder = new SalesPromotionSelectViewHolder(view);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == 1) {
            ((SalesPromotionSelectViewHolder)holder).bind(items.get(position), position);
        }
    }

    /**
     * This can be null, in which case row taps are ignored.
     */
    private SelectSalesPromotionDialog.OnPromotionSelectedListener listener;

    public void setListener(SelectSalesPromotionDialog.OnPromotionSelectedListener listener) {
        this.listener = listener;
    }

    public void setItems(List<ActTag> values) {
        // A null list becomes an empty one. A non-null list is kept by reference, not copied.
        this.items = values == null ? new ArrayList<ActTag>() : values;
        notifyDataSetChanged();
    }

    private class SalesPromotionSelectViewHolder extends RecyclerView.ViewHolder {

        private AutoSplitTextView activeContentText;
        private RadioButton radioButton;

        public SalesPromotionSelectViewHolder(View view) {
            super(view);
            activeContentText = (AutoSplitTextView) view.findViewById(R.id.activeContentText);
            radioButton = (RadioButton) view.findViewById(R.id.radioButton);
        }

        public void bind(ActTag activeTag, final int position) {
            // Writes a debug log line every time a row is bound, including rebinds while
            // scrolling.
            Logger.debug(TAG, "activeTag:" + activeTag.actTag);
            activeContentText.setText(activeTag.actTag);
            // Set on every bind so a recycled row does not keep the radio state of the tag it
            // showed before.
            radioButton.setChecked(activeTag.selected);

            // Each bind sets a new listener that captures this position, replacing the one left
            // from the holder's previous row.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onPromotionSelected(position);
                    }
                }
            });
        }
    }
}
