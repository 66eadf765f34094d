/*
 * Shows a dialog that lists promotion options in a vertical RecyclerView. The constructor builds
 * the whole view once, so setPromotions can be called at any time after construction to replace
 * what the adapter shows. Back-key and outside-tap cancelling are both turned off, so the cancel
 * button is the only user action here that closes the dialog.
 */
package com.branoro.mall.shoppingcart.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;

import com.branoro.mall.R;
import com.branoro.mall.product.model.ProductOption;
import com.branoro.mall.shoppingcart.ui.adapter.ShowSalesPromotionAdapter;
import com.branoro.mall.util2.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

public class ShowSalesPromotionDialog extends Dialog {

    private ShowSalesPromotionAdapter adapter;

    private RecyclerView recyclerView;

    public ShowSalesPromotionDialog(Context context) {
        super(context, R.style.AppDialog);
        initView(context);
    }

    /**
     * 初始化view
     * @param context 上下文
     */
    private void initView(Context context) {
        // Both flags are needed: the first blocks closing on an outside tap, and the second also
        // blocks the back key.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        View contentView = View.inflate(context, R.layout.dialog_show_sales_promotion, null);

        contentView.findViewById(R.id.buttonCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });


        // The adapter is created empty and attached now, so setPromotions only has to hand it
        // items and never touches the RecyclerView.
        recyclerView = (RecyclerView) contentView.findViewById(R.id.recyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        adapter = new ShowSalesPromotionAdapter();

        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(adapter);

        setContentView(contentView);

        // Only the width is changed here; every other attribute read from the window is written
        // back unchanged.
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.width = ScreenUtils.getScreenSize(context)[0]; // 设置宽度为屏幕宽度
        getWindow().setAttributes(layoutParams);
    }

    /**
     * A null list becomes an empty one, so the adapter is always handed a non-null list and the
     * dialog shows no rows.
     */
    public void setPromotions(List<ProductOption> promotions){
        if (promotions == null) {
            promotions = new ArrayList<>(); // 如果没有,使用空数据
        }
        adapter.setItems(promotions);
    }
}
