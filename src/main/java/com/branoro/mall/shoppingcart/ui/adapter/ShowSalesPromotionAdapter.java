/*
 * RecyclerView adapter that shows a read-only list of promotions built from ProductOption records.
 * Each row shows the record's unit as the name and its code as the content. The icon field is
 * treated as a link, which controls both the right arrow and the row tap. The list is replaced
 * only through setItems, which rebinds every row.
 */
package com.branoro.mall.shoppingcart.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.branoro.mall.R;
import com.branoro.mall.product.model.ProductOption;
import com.branoro.mall.util2.UrlRouter;

import java.util.ArrayList;
import java.util.List;

public class ShowSalesPromotionAdapter extends RecyclerView.Adapter {

    private static final String TAG = ShowSalesPromotionAdapter.class.getSimpleName();

    private List<ProductOption> items = new ArrayList<>();

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // There is only one row type, so the check in onBindViewHolder always passes.
        return 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        Context context = parent.getContext();

        View view = View.inflate(context, R.layout.layout_item_show_sales_promotion, null);
        viewHolder = new ShowSalesPromotionViewHolder(view);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == 1) {
            ((ShowSalesPromotionViewHolder)holder).bind(items.get(position));
        }
    }

    public void setItems(List<ProductOption> values) {
        // A null list becomes an empty one. A non-null list is kept as the same reference.
        this.items = values == null ? new ArrayList<ProductOption>() : values;
        notifyDataSetChanged();
    }

    private class ShowSalesPromotionViewHolder extends RecyclerView.ViewHolder {

        private TextView activeNameText;
        private TextView activeContentText;
        private ImageView arrowRightImage;

        public ShowSalesPromotionViewHolder(View view) {
            super(view);
            activeNameText = (TextView) view.findViewById(R.id.activeNameText);
            activeContentText = (TextView) view.findViewById(R.id.activeContentText);
            arrowRightImage = (ImageView) view.findViewById(R.id.arrowRightImage);
        }

        public void bind(ProductOption productOption) {
            // The fields are repurposed: unit becomes the promotion name and code becomes its
            // content text.
            activeNameText.setText(productOption.unit);
            activeContentText.setText(productOption.code);
            // The icon field holds the link. It is final so the click listener below can capture
            // it.
            final String url = productOption.icon;
            // TextUtils.isEmpty treats both null and "" as having no link, which hides the arrow.
            if (!TextUtils.isEmpty(url)) {
                arrowRightImage.setVisibility(View.VISIBLE);
            } else {
                arrowRightImage.setVisibility(View.GONE);
            }

            // A listener is attached even when there is no link, so that a recycled row does not
            // keep a listener that opens the previous row's link. Tapping a row without a link
            // does nothing.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!TextUtils.isEmpty(url)) {
                        UrlRouter.openLink((Object) itemView.getContext(), url);
                    }
                }
            });
        }
    }
}
