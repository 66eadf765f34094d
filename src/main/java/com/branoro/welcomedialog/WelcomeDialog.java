/*
 * Non-cancelable dialog that shows either a picture or a coupon card, depending on the data passed
 * to bindData. The constructor only inflates the layout and wires the buttons, so bindData must
 * come before anything that reads dialogData. The picture path sizes the content area to a 640:800
 * ratio and loads the image through an AsyncTask. The coupon path sets the width, fills in the
 * texts, applies a style color and calls show(). fetchCoupon asks CouponSource for the bound
 * coupon's id, and the response goes to CouponLoadCallback.
 */
package com.branoro.welcomedialog;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.branoro.mall.R;
import com.branoro.mall.datasource.CouponSource;
import com.branoro.mall.datasource.base.DataCallback;
import com.branoro.mall.datasource.base.LoadType;
import com.branoro.mall.util.ScreenUtils;
import com.branoro.mall.ui.common.BaseActivity;

/**
 * Welcome Dialog.
 */
public class WelcomeDialog extends Dialog {
    private static final String TAG = WelcomeDialog.class.getSimpleName();
    BaseActivity activity;

    // Dialog Data
    PictureClickListener dialogData;

    // Dialog layout component.
    private LinearLayout dialogView;
    private ImageView closeButton;

    private RelativeLayout contentLayout;
    ImageView contentImage;

    private LinearLayout couponContent;
    private LinearLayout textContent;
    private LinearLayout couponLayout;
    private TextView couponTitle;
    private TextView couponFee;
    private TextView couponLimit;
    private TextView couponDesc;
    private TextView couponUnit;
    private TextView couponDiscountUnit;
    private Button getItButton;

    /**
     * Replaced by a new CouponSource on every fetchCoupon call.
     */
    private CouponSource requestLoader;

    private View.OnClickListener contentClickListener = new ContentClickListener(this);

    private View.OnClickListener getItClickListener = new GetItClickListener(this);

    public WelcomeDialog(BaseActivity activity) {
        super(activity, R.style.AppDialog);
        this.activity = activity;
        // Back presses and outside touches do not dismiss the dialog, so the close button's
        // listener is the way out.
        setCancelable(false);
        initViews();
    }

    /**
     * Takes a color resource id and resolves it for each view; the title and description keep
     * their layout colors.
     */
    private void setTextColors(int color) {
        couponUnit.setTextColor(activity.getResources().getColor(color));
        couponDiscountUnit.setTextColor(activity.getResources().getColor(color));

        couponFee.setTextColor(activity.getResources().getColor(color));
        couponLimit.setTextColor(activity.getResources().getColor(color));

        getItButton.setTextColor(activity.getResources().getColor(color));
    }

    private void initViews() {
        setContentView(R.layout.dialog_welcome);
        dialogView = (LinearLayout) findViewById(R.id.welcome_dialog_view);
        closeButton = (ImageView) findViewById(R.id.welcome_dialog_close);

        contentLayout = (RelativeLayout) findViewById(R.id.welcome_dialog_content);
        contentImage = (ImageView) findViewById(R.id.welcome_dialog_img_content);
        textContent = (LinearLayout) findViewById(R.id.welcome_dialog_text_content);
        couponLayout = (LinearLayout) findViewById(R.id.welcome_dialog_coupon_layout_content);
        couponContent = (LinearLayout) findViewById(R.id.welcome_dialog_coupon_content);
        couponTitle = (TextView) findViewById(R.id.welcome_dialog_coupon_title);
        couponFee = (TextView) findViewById(R.id.welcome_dialog_coupon_fee);
        couponDesc = (TextView) findViewById(R.id.welcome_dialog_coupon_desc);
        couponLimit = (TextView) findViewById(R.id.welcome_dialog_coupon_limit);
        couponUnit = (TextView) findViewById(R.id.welcome_dialog_coupon_unit);
        couponDiscountUnit = (TextView) findViewById(R.id.welcome_dialog_coupon_discount_unit);
        getItButton = (Button) findViewById(R.id.welcome_dialog_btn_getit);

        getItButton.setOnClickListener(getItClickListener);

        closeButton.setOnClickListener(new CloseClickListener(this));
    }

    private void showImageLayout() {
        // Dialog width is the screen width minus a 14% margin on each side.
        DisplayMetrics displayMetrics;
        displayMetrics = ScreenUtils.getDisplayMetrics((Context) activity);
        // For a 1080-pixel-wide screen: 1080 minus 1080 times 0.28 gives 777.6.
        double fixSize = displayMetrics.widthPixels - (displayMetrics.widthPixels * 0.14 * 2);
        // Resize
        ViewGroup.LayoutParams lp = contentLayout.getLayoutParams();

        lp.width = (int) (fixSize);
        // The height is the width times 1.25, so 777.6 gives 972; both values are truncated to
        // int, giving 777 by 972.
        lp.height = (int) (fixSize / 640 * 800);
        contentLayout.setLayoutParams(lp);

        WelcomeImage image = dialogData.image;
        // The image URL is passed as the task's single parameter.
        imageLoadTask.execute(new String[]{image.url});

        // image content
        contentImage.setOnClickListener(contentClickListener);
    }

    /**
     * Field initializers run before the constructor body, so this task and loadListener exist
     * before any method uses them, even though they are declared lower down.
     */
    private AsyncTask imageLoadTask = new ImageLoadTask(this);

    private void showCouponLayout() {
        // Dialog width is the screen width minus a 14% margin on each side.
        DisplayMetrics displayMetrics;
        displayMetrics = ScreenUtils.getDisplayMetrics((Context) activity);
        // Cast to int once here, so 1080 gives 777; only the width is set and the height is left
        // to the layout.
        int fixSize = (int) (displayMetrics.widthPixels - (displayMetrics.widthPixels * 0.14 * 2));
        // Resize
        ViewGroup.LayoutParams lp = dialogView.getLayoutParams();
        lp.width = fixSize;

        dialogView.setLayoutParams(lp);

        // coupon content
        WelcomeCoupon coupon = dialogData.coupon;
        // unitType 1 shows couponUnit and hides the discount unit; any other value does the
        // reverse.
        if (coupon.unitType == 1) {
            couponUnit.setVisibility(View.VISIBLE);
            couponDiscountUnit.setVisibility(View.GONE);
        } else {
            couponUnit.setVisibility(View.GONE);
            couponDiscountUnit.setVisibility(View.VISIBLE);
        }

        // title
        couponTitle.setText(coupon.title);

        // coupon fee
        if (coupon.fee != null && !"".equals(coupon.fee)) {
            // The size is in sp: "12.50" has length 5 and gets 30, while "100" gets 60; a null or
            // empty fee keeps the current size but is still set as text.
            if (coupon.fee.length() > 4) {
                couponFee.setTextSize(30);
            } else {
                couponFee.setTextSize(60);
            }
        }
        couponFee.setText(coupon.fee);

        // coupon limit
        couponLimit.setText(coupon.limit);

        // coupon description
        couponDesc.setText(coupon.desc);

        // Only styles 1 to 3 change the background and text colors; other values keep the layout
        // defaults.
        switch (coupon.style) {
            case 1:
                couponLayout.setBackgroundResource(R.drawable.welcome_dialog_bg_green);
                setTextColors(R.color.welcome_dialog_coupon_green);
                break;
            case 2:
                couponLayout.setBackgroundResource(R.drawable.welcome_dialog_bg_orange);
                setTextColors(R.color.welcome_dialog_coupon_orange);
                break;
            case 3:
                couponLayout.setBackgroundResource(R.drawable.welcome_dialog_bg_purple);
                setTextColors(R.color.welcome_dialog_coupon_purple);
                break;
        }

        // Only the coupon path calls show() here.
        show();
    }

    /**
     * Get Coupon request.
     */
    public void fetchCoupon() {
        // The loading text appears before the request; dialogData must already hold a coupon,
        // because its id is read next.
        activity.showLoadingText("");
        requestLoader = new CouponSource(activity, loadListener);
        requestLoader.setCouponId(dialogData.coupon.id);
        requestLoader.load(LoadType.Network);
    }

    /**
     * Get Coupon response listener.
     */
    private DataCallback loadListener = new CouponLoadCallback(this);

    /**
     * Bind Data to Dialog.
     *
     * @param ad bind Dialog ad
     */
    public void bindData(PictureClickListener ad) {
        // type 1 selects the picture layout and any other value selects the coupon layout; each
        // call replaces the previous data.
        dialogData = ad;
        // show pop dialog
        if (dialogData.type == 1) {
            contentImage.setVisibility(View.VISIBLE);
            textContent.setVisibility(View.GONE);
            showImageLayout();
        } else {
            contentImage.setVisibility(View.GONE);
            textContent.setVisibility(View.VISIBLE);
            showCouponLayout();
        }
    }

}
