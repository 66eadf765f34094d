/*
 * Shows a full-width sheet anchored to the bottom of the screen that offers five share targets and
 * a cancel action. The window attributes are set first; then a ShareSelectView is built in code,
 * one click listener per action is attached, and the view becomes the content. Each listener is
 * created with this dialog, and the share listener set by the caller is package-private so those
 * classes can reach it.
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
import com.branoro.mall.ui.view.ShareSelectView;

public class ShareSelectDialog extends Dialog {
    ShareItem shareListener;

    /**
     * Field initialisers run before the constructor calls initView, so all six listeners exist
     * when they are attached.
     */
    private View.OnClickListener weChatSessionClick = new WeChatSessionClickListener(this);
    private View.OnClickListener weChatTimelineClick = new WeChatTimelineClickListener(this);
    private View.OnClickListener sinaWeiboClick = new SinaWeiboClickListener(this);
    private View.OnClickListener qqClick = new QQClickListener(this);
    private View.OnClickListener qZoneClick = new QZoneClickListener(this);
    private View.OnClickListener cancelClick = new CancelClickListener(this);

    public ShareSelectDialog(Context context) {
        super(context, R.style.AppDialog);

        initView(context);
    }

    private void initView(Context context) {
        Window window = getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);

        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.BOTTOM;
        window.setAttributes(layoutParams);

        ShareSelectView contentView = new ShareSelectView(context);
        contentView.setOnWeChatSessionClick(this.weChatSessionClick);
        contentView.setOnWeChatTimelineClick(this.weChatTimelineClick);
        contentView.setOnSinaWeiboClick(this.sinaWeiboClick);
        contentView.setOnQQClick(this.qqClick);
        contentView.setOnQZoneClick(this.qZoneClick);
        contentView.setOnCancelClick(this.cancelClick);

        // Without explicit params the content view would be given match-parent for both sizes; a
        // WRAP_CONTENT height keeps the bottom sheet only as tall as its content.
        setContentView(contentView, new ViewGroup
                .LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams
                .WRAP_CONTENT));
    }

    public void setShareListener(ShareItem shareListener) {
        this.shareListener = shareListener;
    }
}
