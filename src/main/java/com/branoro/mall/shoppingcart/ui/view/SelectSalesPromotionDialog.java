/*
 * Dialog for choosing which sales promotion applies to one cart SKU. show takes the product's
 * actTags as the option list, pre-selects the tag whose actId equals the product's actId and hands
 * the list to the adapter. itemListener keeps a single tag selected as the user taps. The confirm
 * button reports through the callback whether a different promotion was picked, then dismisses;
 * touching outside or pressing back cancels without calling the callback.
 */
package com.branoro.mall.shoppingcart.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import com.branoro.mall.R;
import com.branoro.mall.shoppingcart.model.ActTag;
import com.branoro.mall.shoppingcart.model.CartSku;
import com.branoro.mall.shoppingcart.ui.adapter.SalesPromotionSelectAdapter;
import com.branoro.mall.shoppingcart.ui.fragment.ShoppingCartFragment;

import java.util.ArrayList;
import java.util.List;

public class SelectSalesPromotionDialog extends Dialog {
    private List<ActTag> promotions;
    private SalesPromotionSelectAdapter adapter;
    private View divider;
    private ShoppingCartFragment.PromotionSelectCallback promotionChosenListener;
    private CartSku product;
    OnPromotionSelectedListener itemListener = new OnPromotionSelectedListener() {
        @Override
        public void onPromotionSelected(int position) {
            // Clears every flag before setting the tapped one, so a single promotion is selected;
            // setItems then refreshes the list.
            for (ActTag tag : promotions) {
                tag.selected = false;
            }
            ((ActTag) promotions.get(position)).selected = true;
            adapter.setItems(promotions);
        }
    };

    public SelectSalesPromotionDialog(Context context) {
        super(context, R.style.AppDialog);
        initViews(context);
    }

    private void initViews(Context context) {
        setCanceledOnTouchOutside(true);
        setCancelable(true);
        View contentView = View.inflate(context, R.layout.dialog_select_sales_promotion, null);
        ((Button) contentView.findViewById(R.id.buttonConfirm)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActTag selectedItem = new ActTag();
                boolean hasSelected = false;
                for (ActTag item : promotions) {
                    // A tag matching the product's current actId does not count, so confirming the
                    // current promotion reports hasSelected as false with the actId of an empty
                    // ActTag.
                    if (item.selected && item.actId != product.actId) {
                        selectedItem = item;
                        hasSelected = true;
                        break;
                    }
                }
                if (promotionChosenListener != null) {
                    promotionChosenListener.onPromotionSelected(hasSelected, selectedItem.actId,
                            product.fiId);
                }
                dismiss();
            }
        });

        divider = contentView.findViewById(R.id.dividerView);
        RecyclerView recyclerView = (RecyclerView) contentView.findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, 1, false);
        adapter = new SalesPromotionSelectAdapter();
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        setContentView(contentView);
    }

    public void show(CartSku product, ShoppingCartFragment.PromotionSelectCallback promotionChosenListener) {
        this.adapter.setListener(itemListener);
        this.promotionChosenListener = promotionChosenListener;
        this.product = product;
        // A null tag list is replaced on the product itself, so later code sees an empty list
        // instead of null.
        if (product.actTags == null) {
            product.actTags = new ArrayList<>();
        }
        this.promotions = product.actTags;
        for (ActTag tag : promotions) {
            // promotions is the product's own actTags list, so these selected flags are written
            // onto the product's ActTag objects.
            tag.selected = product.actId == tag.actId;
        }

        // 8 is GONE and 0 is VISIBLE: the divider shows only for lists of up to two promotions.
        if (this.promotions.size() > 2) {
            divider.setVisibility(8);
        } else {
            divider.setVisibility(0);
        }
        this.adapter.setItems(this.promotions);
    }

    public interface OnPromotionSelectedListener {
        void onPromotionSelected(int i);
    }
}
