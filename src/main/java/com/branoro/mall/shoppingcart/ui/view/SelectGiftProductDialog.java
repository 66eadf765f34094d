/*
 * Dialog that lists the gift SKUs of one activity group and lets the user pick one. show stores
 * the group and callback, sizes the content and starts a network QueryGiftSkuRequest. dataCallback
 * then fills giftList, marks the gift already chosen in the group and hands the list to the
 * adapter. adapterListener keeps one item selected as the user taps, and confirm reports the
 * choice and dismisses. show must run before any callback or button, since giftInfo, giftList and
 * selectedTipView are only set there.
 */
package com.branoro.mall.shoppingcart.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branoro.mall.R;
import com.branoro.mall.base.datasource.request.BaseDataSource;
import com.branoro.mall.base.datasource.request.DataSourceListener;
import com.branoro.mall.product.ui.activity.ProductDetailsActivity;
import com.branoro.mall.shoppingcart.model.ActGroup;
import com.branoro.mall.shoppingcart.model.CartGiftSku;
import com.branoro.mall.shoppingcart.request.QueryGiftSkuRequest;
import com.branoro.mall.shoppingcart.ui.adapter.GiftSkuAdapter;
import com.branoro.mall.shoppingcart.ui.fragment.ShoppingCartFragment;
import com.branoro.mall.util2.BitmapUtils;
import com.branoro.mall.util2.Logger;
import com.branoro.mall.util2.ScreenUtils;
import com.branoro.mall.util2.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class SelectGiftProductDialog extends Dialog {
    /**
     * Activity group passed to show; its groupRemark and groupValue identify the gift currently
     * chosen in the cart.
     */
    private ActGroup giftInfo;
    private GiftSkuAdapter adapter;
    /**
     * Shared by the request callback, the adapter listener and the confirm button; replaced by an
     * empty list on every show and later by the loaded list.
     */
    private List<CartGiftSku> giftList;
    private LinearLayout contentLayout;
    private TextView selectedTipView;
    private ShoppingCartFragment.GiftSelectCallback giftSelectedListener;
    private DataSourceListener dataCallback = new DataSourceListener() {
        @Override
        public void onDataChanged(BaseDataSource baseDataSource, @NonNull BaseDataSource.LoadType loadType) {
            boolean selectable = true;
            if (!baseDataSource.hasError()) {
                giftList = ((QueryGiftSkuRequest) baseDataSource).getGiftSkus();
                // With no gifts the dialog only shows a toast and leaves the tip text and the
                // adapter unchanged.
                if (giftList.isEmpty()) {
                    ToastUtils.showToastRes(getContext(), R.string.select_gift_tip_no_gift);
                    return;
                }
                int selectedCount = 0;
                Logger.debug("Select", "gift fiid:" + giftInfo.groupRemark + ",stepId:" + giftInfo.groupValue);
                boolean selected;
                // An empty groupRemark means no gift is chosen yet, so each item keeps the
                // selected value the request produced.
                if (!TextUtils.isEmpty(giftInfo.groupRemark)) {
                    for (CartGiftSku giftSku : giftList) {
                        Logger.debug("Select", "fiid:" + giftSku.fiId + " stepId:" + giftSku.stepId);
                        // A SKU counts as the current gift only when both fiId and stepId match
                        // the group, so selectedCount ends at 0 or at the number of matching SKUs.
                        selected = giftSku.fiId.equals(giftInfo.groupRemark)
                                && giftSku.stepId == giftInfo.groupValue;
                        giftSku.selected = selected;
                        if (selected) {
                            selectedCount++;
                        }
                    }
                }

                // displayType 11 passes selectable as false to the adapter, the same case that
                // gets the taller content area in show.
                selectable = giftInfo.displayType == 11 ? false : true;
                selectedTipView.setText(getTip(giftInfo.actType, selectedCount));
                adapter.setItems(giftList, selectable);
            } else {
                ToastUtils.showToast(getContext(), baseDataSource.getLoadKey());
            }
        }

        @Override
        public void onError(BaseDataSource baseDataSource, @NonNull BaseDataSource.LoadType loadType, int i) {
            // The int argument is handed to the custom toast as a string resource id.
            ToastUtils.showCustomToastRes(getContext(), i);
        }
    };
    private GiftSkuAdapter.OnGiftSkuListener adapterListener = new GiftSkuAdapter.OnGiftSkuListener() {
        @Override
        public void onSkuSelected(int position) {
            // Single choice: only the tapped position stays selected, so selectCount comes out as
            // 1 for any position inside the list.
            int selectCount = 0;
            for (int i = 0; i < giftList.size(); i++) {
                if (i == position) {
                    ((CartGiftSku) giftList.get(i)).selected = true;
                } else {
                    ((CartGiftSku) giftList.get(i)).selected = false;
                }
                if (((CartGiftSku) giftList.get(i)).selected) {
                    selectCount++;
                }
            }
            selectedTipView.setText(getTip(giftInfo.actType, selectCount));
            // Every row is rebound because the previously selected row may be anywhere in the
            // list.
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onSkuLinkClicked(String skuId) {
            ProductDetailsActivity.start(getContext(), skuId, ProductDetailsActivity.ShowType.NORMAL,
                    false);
        }
    };

    public SelectGiftProductDialog(Context context) {
        super(context, R.style.AppDialog);
        initViews(context);
    }

    /**
     * Titles exist only for actType 5 and 6; any other type leaves the title empty.
     */
    private String getTitle(int actType) {
        String title = "";
        switch (actType) {
            case 5:
                title = getContext().getString(R.string.select_title_full_present);
                break;
            case 6:
                title = getContext().getString(R.string.select_title_promotion);
                break;
        }
        return title;
    }

    private String getTip(int actType, int num) {
        String tip = "";
        switch (actType) {
            case 5:
                tip = getContext().getString(R.string.select_gift_tip_full_present, num);
                break;
            case 6:
                tip = getContext().getString(R.string.select_gift_tip_promotion, num);
                break;
        }
        return tip;
    }

    private void initViews(Context context) {
        setContentView(R.layout.dialog_select_gift_product);
        findViewById(R.id.buttonConfirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CartGiftSku selectedItem = new CartGiftSku();
                boolean hasSelected = false;
                for (CartGiftSku item : giftList) {
                    // Only a selected item that differs from the group's current gift counts, so
                    // confirming the gift already chosen reports hasSelected as false.
                    if (item.selected && !(item.fiId.equals(giftInfo.groupRemark)
                            && item.stepId == giftInfo.groupValue)) {
                        selectedItem = item;
                        hasSelected = true;
                        break;
                    }
                }
                // When nothing new is chosen, selectedItem is a fresh CartGiftSku, and its default
                // fiId and stepId are passed along with hasSelected false.
                if (giftSelectedListener != null) {
                    giftSelectedListener.onGiftSelected(hasSelected, giftInfo.actId,
                            selectedItem.fiId, selectedItem.stepId);
                }
                dismiss();
            }
        });
        contentLayout = (LinearLayout) findViewById(R.id.contentLayout);
        findViewById(R.id.outsideLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, 1, false);
        adapter = new GiftSkuAdapter();
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        // The dialog window is stretched to the full screen width taken from ScreenUtils.
        layoutParams.width = ScreenUtils.getScreenSize(context)[0];
        getWindow().setAttributes(layoutParams);
    }

    public void show(String skuId, ActGroup actInfo, ShoppingCartFragment.GiftSelectCallback dataCallback) {
        boolean selectable = false;
        // displayType 11 marks a group whose gifts cannot be picked; it gets 382 dp of content
        // height instead of 345 dp.
        if (actInfo.displayType != 11) {
            selectable = true;
        }

        ViewGroup.LayoutParams layoutParams = contentLayout.getLayoutParams();
        if (selectable) {
            layoutParams.height = BitmapUtils.dpToPx(getContext(), 345.0F);
        } else {
            layoutParams.height = BitmapUtils.dpToPx(getContext(), 382.0F);
        }
        contentLayout.setLayoutParams(layoutParams);
        TextView title = (TextView) findViewById(R.id.titleText);
        selectedTipView = (TextView) findViewById(R.id.selectedTipText);
        title.setText(getTitle(actInfo.actType));
        this.giftSelectedListener = dataCallback;
        // The adapter listener is set on every show, before the request can report back and fill
        // the adapter.
        this.adapter.setListener(adapterListener);
        this.giftInfo = actInfo;
        this.giftList = new ArrayList<>();
        // Results arrive through dataCallback, which fills giftList, the tip text and the adapter.
        new QueryGiftSkuRequest(getContext(), skuId, this.giftInfo.actId, this.giftInfo.stepId,
                this.giftInfo.groupExtra, this.dataCallback).load(BaseDataSource.LoadType.Network);
    }
}
