/*
 * Supplies a paged list of orders to a RecyclerView, with at most one footer row that shows either
 * a loading-more or a no-more-data layout. The two flags drive both getItemCount and
 * getItemViewType, and each setter refreshes the whole list. setOrders clears both flags, so a
 * footer must be set with setLoadingState after the list is replaced. Order rows report taps to
 * the listener with the bound order; footer rows are never bound to data.
 */
package com.branoro.mall.base.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.branoro.mall.R;
import com.branoro.mall.base.datasource.model.Id;

import java.util.ArrayList;
import java.util.List;

public class OrderAdapter extends RecyclerView.Adapter {

    private final static String TAG = OrderAdapter.class.getSimpleName();

    private List<Id> orders = new ArrayList<>();
    private OnOrderClickListener listener;
    /**
     * Footer state; loadingMore takes precedence when both flags are true.
     */
    private boolean loadingMore = false, noMoreData = false;

    /**
     * A true flag adds one footer row; if both are set, the count still includes only one extra row.
     */
    @Override
    public int getItemCount() {
        int size = orders.size();
        if(loadingMore == true){
            size += 1;
        } else if(noMoreData == true){
            size += 1;
        }
        return size;
    }

    @Override
    public int getItemViewType(int position) {
        // Past the end of the order list, loadingMore is checked before noMoreData, which matches
        // the single extra row that is counted. For example, with 5 orders and loadingMore set,
        // position 5 is type 2.
        int viewType = 0;
        if(position < orders.size()){
            viewType = 1;
        } else if (loadingMore == true){
            viewType = 2;
        } else if (noMoreData == true){
            viewType = 3;
        }
        return viewType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        Context context = parent.getContext();
        View itemView = null;
        if(viewType == 1){
            itemView = View.inflate(context, R.layout.layout_item_order, null);
            viewHolder = new OrderViewHolder(itemView);
        } else if (viewType == 2){
            itemView = View.inflate(context, R.layout.layout_loading_more, null);
            viewHolder = new FooterViewHolder(itemView);
        } else if (viewType == 3){
            itemView = View.inflate(context, R.layout.layout_no_more_data, null);
            viewHolder = new FooterViewHolder(itemView);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int type = getItemViewType(position);
        // Only order rows are bound; the footer layouts have nothing to fill in.
        if(type == 1){
            OrderViewHolder curHolder = (OrderViewHolder) holder;
            curHolder.bind(orders.get(position));
        }
    }

    public void setOnOrderClickListener(OnOrderClickListener listener){
        this.listener = listener;
    }

    public void setOrders(List<Id> orders){
        this.orders = orders;
        // A new list resets the footer state, so any footer must be requested again with
        // setLoadingState.
        loadingMore = noMoreData = false;
        this.notifyDataSetChanged();
    }

    public void setLoadingState(boolean loadingMore, boolean noMoreData){
        this.loadingMore = loadingMore;
        this.noMoreData = noMoreData;
        super.notifyDataSetChanged();
    }

    private class OrderViewHolder extends RecyclerView.ViewHolder {

        public OrderViewHolder(View view) {
            super(view);
        }

        public void bind(final Id order){
            // Each bind replaces the click listener, so a recycled row reports the order it
            // currently displays.
            this.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener != null){
                        listener.onOrderClick(order);
                    }
                }
            });
        }

    }

    private class FooterViewHolder extends RecyclerView.ViewHolder {

        public FooterViewHolder(View view) {
            super(view);
        }

    }

    public interface OnOrderClickListener {
        void onOrderClick(Id order);
    }

}
