/*
 * RecyclerView adapter for a list of gift items that works in one of two modes, both set by
 * setItems. In selectable mode, each row is an item with a checkbox, and tapping a non-gray row
 * sends its item index to the listener. In non-selectable mode, position 0 is a tips row with no
 * bound data, so item rows move down by one and have no checkbox or row click. In both modes,
 * tapping the title or the image sends the item's fiId to onSkuLinkClicked.
 */
package com.branoro.mall.shoppingcart.ui.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.branoro.mall.R;
import com.branoro.mall.shoppingcart.model.CartGiftSku;
import com.branoro.mall.util2.NumberFormatUtils;

import java.util.ArrayList;
import java.util.List;

public class GiftSkuAdapter extends RecyclerView.Adapter {

    private static final String TAG = GiftSkuAdapter.class.getSimpleName();

    private List<CartGiftSku> items = new ArrayList<>();
    /**
     * Changing this changes both the row count and the index mapping, so it is only set together
     * with the list in setItems.
     */
    private boolean selectable = true;

    // When not selectable, a tips row is shown at position 0
    @Override
    public int getItemCount() {
        int size = items.size();
        // For example, 3 items give 4 rows when not selectable and 3 rows when selectable. An
        // empty list that is not selectable still shows the single tips row.
        return selectable ? size : (size + 1);
    }

    @Override
    public int getItemViewType(int position) {
        // Type 2 is returned only for position 0 when not selectable. Every other position is an
        // item row of type 1.
        if (!selectable) {
            if (position == 0) {
                return 2;
            }
        }
        return 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only types 1 and 2 come from getItemViewType, so one of the branches below always runs.
        RecyclerView.ViewHolder viewHolder = null;
        Context context = parent.getContext();

        if (viewType == 2) {
            View view = View.inflate(context, R.layout.layout_item_select_gift_sku_tips, null);
            viewHolder = new GiftTipsViewHolder(view);
        } else if (viewType == 1) {
            View view = View.inflate(context, R.layout.layout_item_select_gift_sku, null);
            viewHolder = new GiftSkuViewHolder(view);
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == 1) {
            // Converts the adapter position to a list index. When not selectable, position 1 maps
            // to items[0]. The adjusted index is what bind receives.
            position = position - (selectable ? 0 : 1);
            ((GiftSkuViewHolder)holder).bind(items.get(position), position);
        } else if (getItemViewType(position) == 2) {

        }
    }

    private OnGiftSkuListener listener;

    public void setListener(OnGiftSkuListener listener) {
        this.listener = listener;
    }

    public void setItems(List<CartGiftSku> values, boolean selectable) {
        // A null list becomes an empty one. A non-null list is kept as the same reference, so any
        // changes the caller makes to it later appear on the next rebind.
        this.items = values == null ? new ArrayList<CartGiftSku>() : values;
        this.selectable = selectable;
        // A full refresh is used because either argument can change the row count and the position
        // offset.
        notifyDataSetChanged();
    }

    private class GiftSkuViewHolder extends RecyclerView.ViewHolder {

        private ImageView productImage;
        private TextView titleText;
        private TextView buyInfoText;
        private TextView salePriceText;
        private TextView originalPriceText;
        private TextView buyNumText;
        private TextView skuStateText;
        private View grayLayerView;
        private CheckBox checkBox;

        public GiftSkuViewHolder(View view) {
            super(view);
            checkBox = (CheckBox) view.findViewById(R.id.selectCheckBox);
            productImage = (ImageView) view.findViewById(R.id.productImage);
            titleText = (TextView) view.findViewById(R.id.titleText);
            buyInfoText = (TextView) view.findViewById(R.id.buyInfoText);
            salePriceText = (TextView) view.findViewById(R.id.salePriceText);
            originalPriceText = (TextView) view.findViewById(R.id.originalPriceText);
            buyNumText = (TextView) view.findViewById(R.id.buyNumText);
            skuStateText = (TextView) view.findViewById(R.id.skuStateText);
            grayLayerView = view.findViewById(R.id.grayLayerView);
        }

        /**
         * Sets one click listener that checks the clicked view's id. The title and the image both
         * report sku.fiId, and any other id is ignored.
         */
        private void bindClickListener(View view, final CartGiftSku sku) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (v.getId()) {
                        case R.id.titleText:
                            if (listener != null) {
                                listener.onSkuLinkClicked(sku.fiId);
                            }
                            break;
                        case R.id.productImage:
                            if (listener != null) {
                                listener.onSkuLinkClicked(sku.fiId);
                            }
                            break;
                        default:
                            break;
                    }
                }
            });
        }

        public void bind(final CartGiftSku sku, final int position) {
            titleText.setText(sku.disSkuTile);
            // Both prices are divided by 100.0 before being formatted to two decimals, so a stored
            // 1999 is shown as 19.99. Both use the same sale-price string resource.
            salePriceText.setText(itemView.getContext().getString(R.string.order_sale_price, NumberFormatUtils.formatTwoDecimals(sku.actGiftSkuPrice / 100.0)));
            originalPriceText.setText(itemView.getContext().getString(R.string.order_sale_price, NumberFormatUtils.formatTwoDecimals(sku.originalPrice / 100.0)));
            // Strike-through is added to the existing paint flags rather than replacing them.
            originalPriceText.setPaintFlags(originalPriceText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            buyNumText.setText(itemView.getContext().getString(R.string.order_buy_num, sku.disSkuNum));
            skuStateText.setText(sku.giftSkuTag);

            // The checkbox stays visible and the row stays clickable only for selectable, non-gray
            // items. Every other case hides and unchecks the box and removes the row listener.
            // This matters because holders are recycled, and a listener left behind would report
            // the position of an older item.
            if (selectable) {
                checkBox.setVisibility(View.VISIBLE);
                checkBox.setChecked(sku.checked);
                if (!sku.gray) {
                    checkBox.setVisibility(View.VISIBLE);
                    itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (listener != null) {
                                // position was captured at bind time. In selectable mode there is
                                // no offset, so it is the item's index in items.
                                listener.onSkuSelected(position);
                            }
                        }
                    });
                } else {
                    checkBox.setVisibility(View.INVISIBLE);
                    checkBox.setChecked(false);
                    itemView.setOnClickListener(null);
                }
            } else {
                checkBox.setVisibility(View.INVISIBLE);
                checkBox.setChecked(false);
                itemView.setOnClickListener(null);
            }

            // Gray items get an overlay no matter which mode the adapter is in.
            grayLayerView.setVisibility(!sku.gray ? View.GONE : View.VISIBLE);
            buyInfoText.setText(sku.spec);
            // Shows a white placeholder until the image at picUrl finishes loading.
            Glide.with(itemView.getContext())
                    .load(sku.picUrl)
                    .placeholder(R.color.appWhiteColor)
                    .into(productImage);

            // Called on every bind, so the listeners from the previous item bound to this holder
            // are replaced.
            bindClickListener(titleText, sku);
            bindClickListener(productImage, sku);
        }
    }

    private class GiftTipsViewHolder extends RecyclerView.ViewHolder {

        public GiftTipsViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * onSkuSelected receives the item index. onSkuLinkClicked receives the item's fiId, even
     * though its parameter is named linkUrl.
     */
    public static interface OnGiftSkuListener {
        public void onSkuSelected(int position);
        public void onSkuLinkClicked(String linkUrl);
    }
}
