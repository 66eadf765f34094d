/*
 * Bottom sheet of share targets: a full-width ProductDetailShareSelectView gets one click handler
 * per target plus one for cancel, each constructed with this dialog. Those handlers can reach the
 * shareListener that callers set through setShareListener, since the field is package-visible.
 */
package com.branoro.mall.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.branoro.mall.R;
import com.branoro.mall.ui.view.ProductDetailShareSelectView;

public class ProductDetailShareSelectDialog extends Dialog {

    public ProductDetailShareSelectDialog(Context context) {
        super(context, R.style.AppDialog);
        initView(context);
    }

    private void initView(Context context) {
        Window window = getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.BOTTOM;
        window.setAttributes(lp);

        ProductDetailShareSelectView shareSelectView = new ProductDetailShareSelectView(context);
        // The listener fields are declared below, but field initializers run before the
        // constructor body, so they are non-null here.
        shareSelectView.setOnWeChatSessionClick(wechatSessionListener);
        shareSelectView.setOnWeChatTimelineClick(wechatTimelineListener);
        shareSelectView.setOnSinaWeiboClick(weiboListener);
        shareSelectView.setOnQQClick(qqListener);
        shareSelectView.setOnQZoneClick(qzoneListener);
        shareSelectView.setOnCancelClick(cancelListener);

        setContentView(shareSelectView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Stays null until setShareListener is called.
     */
    ShareListener shareListener;

    private View.OnClickListener wechatSessionListener = new AwardClickHandler(this);

    private View.OnClickListener wechatTimelineListener = new SendClickHandler(this);

    private View.OnClickListener weiboListener = new CancelClickHandler(this);

    private View.OnClickListener qqListener = new SignSuccessListener(this);
    private View.OnClickListener qzoneListener = new QzoneClickHandler(this);

    private View.OnClickListener cancelListener = new CancelListener(this);

    public void setShareListener(ShareListener shareListener) {
        this.shareListener = shareListener;
    }
}
