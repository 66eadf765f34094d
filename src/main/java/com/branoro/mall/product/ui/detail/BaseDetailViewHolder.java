/*
 * Common base for the product detail view holders. Each subclass gets its listener through
 * setCallback, typed only as the empty Callback2 marker, and casts it to its own interface.
 */
package com.branoro.mall.product.ui.detail;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class BaseDetailViewHolder extends RecyclerView.ViewHolder {

    public BaseDetailViewHolder(View itemView) {
        super(itemView);
    }

    public BaseDetailViewHolder(View itemView, Context context) {
        super(itemView);
    }

    public abstract <T extends Callback2> void setCallback(T callback2);

    public interface Callback2 {

    }
}
