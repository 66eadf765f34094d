/*
 * Popup that shows either a tappable activity image or a coupon card, and claims the coupon on
 * request. bindInfo picks the mode from displayType. Mode 1 sizes the frame and downloads the
 * picture on a background task, showing the dialog only once the file arrives; any other mode
 * fills the coupon views and shows at once. The claim button asks for login first if needed, then
 * sends a UserCouponRequest. Its listener swaps this dialog for GetCouponDialog on success or
 * shows a toast on failure.
 */
package com.branoro.mall.welcomedialog;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.branoro.mall.R;
import com.branoro.mall.base.datasource.request.BaseDataSource;
import com.branoro.mall.base.datasource.request.DataSourceListener;
import com.branoro.mall.base.tracking.StatisticManager;
import com.branoro.mall.base.ui.common.BaseActivity;
import com.branoro.mall.product.detail.UserCouponRequest;
import com.branoro.mall.user.UserManager;
import com.branoro.mall.user.ui.activity.LoginActivity;
import com.branoro.mall.util2.ClickUtils;
import com.branoro.mall.util2.ScreenUtils;
import com.branoro.mall.util2.ToastUtils;
import com.branoro.mall.util2.UrlRouter;

import java.io.File;
import java.util.concurrent.ExecutionException;

public class WelcomeDialog extends Dialog {
    private static final String TAG = WelcomeDialog.class.getSimpleName();
    private LinearLayout dialogView;
    private ImageView imageView;
    private ImageView closeButton;
    private RelativeLayout contentLayout;
    private LinearLayout textContent;
    private LinearLayout couponContent;
    private LinearLayout couponLayout;
    private TextView titleView; // 优惠券标题
    private TextView feeView; // 优惠券金额
    private TextView descView; // 优惠券描述
    private TextView limitView; // 优惠券限制
    private TextView unitView; // 优惠券单位
    private TextView discountUnitView; // 优惠券单位
    private Button getItButton;
    private BaseActivity activity;
    private StartPageInfo pageInfo;
    private UserCouponRequest couponRequest;
    /**
     * Image tap: logs the click, opens the activity link and closes the popup. It reads pageInfo,
     * so bindInfo must have run first.
     */
    private View.OnClickListener popviewClickListener = new View.OnClickListener() {
        @Override public void onClick(View view) {
            StatisticManager.logEvent(activity.getClass(), "ACTIVITY_POPVIEW_CLICK");
            UrlRouter.openLink((Object) activity, pageInfo.activityInfo.link);
            dismiss();
        }
    };
    private View.OnClickListener couponClickListener = new View.OnClickListener() {
        @Override public void onClick(View v) {
            StatisticManager.logEvent(activity.getClass(), "COUPON_POPVIEW_CLICK");
            if (UserManager.isLoggedIn()) {
                if (!ClickUtils.isRepeatWithin(1000)) {
                    requestCoupon();
                }
            } else {
                // A logged-out user is sent to login with request code 3 and the dialog stays
                // open; WelcomeDialogManager.requestCoupon forwards to requestCoupon here.
                LoginActivity.startForResult(activity, 3, "");
            }
        }
    };
    /**
     * Single-use task: an AsyncTask instance can execute only once, so setupImageContent may run
     * only once per dialog.
     */
    private AsyncTask<String, Void, File> imageLoadTask = new AsyncTask<String, Void, File>() {
        @Override
        protected File doInBackground(String... params) {
            return loadImage(params);
        }

        @Override
        protected void onPostExecute(File file) {
            showImage(file);
        }

        protected File loadImage(String[] params) {
            String url = params[0];
            File imageFile = null;
            try {
                // Blocks this worker thread until Glide has the file, at the same 640 by 800 ratio
                // the frame is sized to. Interruption or a failed load leaves null.
                imageFile = Glide.with(activity).load(url).downloadOnly(640, 800).get();
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            }
            return imageFile;
        }

        protected void showImage(File result) {
            // A null file means the download failed, and the dialog is then never shown. Heaps
            // capped below 64 MB force a plain bitmap decode through asBitmap.
            if (result != null) {
                // 64MB
                if (Runtime.getRuntime().maxMemory() >= 67108864L) {
                    Glide.with(activity).load(result).into(imageView);
                } else {
                    Glide.with(activity).load(result).asBitmap().into(imageView);
                }
                // Showing is deferred to this point, so in image mode the popup appears only after
                // a successful download.
                WelcomeDialog.this.show();
            }
        }
    };
    private DataSourceListener couponListener = new DataSourceListener() {
        @Override public void onDataChanged(BaseDataSource dataSource, @NonNull BaseDataSource.LoadType loadType) {
            // Loading is hidden in every outcome. The welcome dialog is dismissed only for a
            // UserCouponRequest result, whether it succeeded or carries an error code.
            activity.dismissLoading();
            if (dataSource instanceof UserCouponRequest) {
                dismiss();
                if (!dataSource.hasError()) {
                    new GetCouponDialog(activity).show();
                } else {
                    // One specific result code gets a fixed string resource; other errors show the
                    // server message stored as the load key.
                    if (dataSource.getResultCode() == 549064738) {
                        ToastUtils.showToast(activity, activity.getString(R.string.get_coupon_tip_over));
                    } else {
                        ToastUtils.showToast(activity, dataSource.getLoadKey());
                    }
                }
            }
        }

        // Request-level failure: only a toast from the error-code resource, and the dialog stays
        // open so the user can tap again.
        @Override public void onError(BaseDataSource dataSource, @NonNull BaseDataSource.LoadType loadType, int errorCode) {
            activity.dismissLoading();
            ToastUtils.showCustomToastRes(activity, errorCode);
        }
    };

    public WelcomeDialog(BaseActivity activity) {
        super(activity, R.style.AppDialog);
        this.activity = activity;
        // Back presses and outside taps cannot close the dialog. The close image, a link tap or a
        // coupon result do.
        setCancelable(false);
        initViews();
    }

    /**
     * Applies one color resource to the unit, amount, threshold and button text, and leaves the
     * title and description as laid out.
     */
    private void setTextColors(int color) {
        unitView.setTextColor(activity.getResources().getColor(color));
        discountUnitView.setTextColor(activity.getResources().getColor(color));
        feeView.setTextColor(activity.getResources().getColor(color));
        limitView.setTextColor(activity.getResources().getColor(color));
        getItButton.setTextColor(activity.getResources().getColor(color));
    }

    private void initViews() {
        setContentView(R.layout.dialog_welcome);
        dialogView = (LinearLayout) findViewById(R.id.welcome_dialog_view);
        closeButton = (ImageView) findViewById(R.id.welcome_dialog_close);
        contentLayout = (RelativeLayout) findViewById(R.id.welcome_dialog_content);
        imageView = (ImageView) findViewById(R.id.welcome_dialog_img_content);
        textContent = (LinearLayout) findViewById(R.id.welcome_dialog_text_content);
        couponLayout = (LinearLayout) findViewById(R.id.welcome_dialog_coupon_layout_content);
        couponContent = (LinearLayout) findViewById(R.id.welcome_dialog_coupon_content);
        titleView = (TextView) findViewById(R.id.welcome_dialog_coupon_title);
        feeView = (TextView) findViewById(R.id.welcome_dialog_coupon_fee);
        descView = (TextView) findViewById(R.id.welcome_dialog_coupon_desc);
        limitView = (TextView) findViewById(R.id.welcome_dialog_coupon_limit);
        unitView = (TextView) findViewById(R.id.welcome_dialog_coupon_unit);
        discountUnitView = (TextView) findViewById(R.id.welcome_dialog_coupon_discount_unit);
        getItButton = (Button) findViewById(R.id.welcome_dialog_btn_getit);
        getItButton.setOnClickListener(couponClickListener);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                dismiss();
            }
        });
    }

    private void setupImageContent() {
        DisplayMetrics metrics = ScreenUtils.getDisplayMetrics((Context) activity);
        // The frame spans the screen minus 14% per side and then keeps a 640:800 ratio. On a 1080
        // px screen that is 1080 - 302.4 = 777.6, giving 777 wide and 972 high.
        double width = metrics.widthPixels - metrics.widthPixels * 0.14 * 2;

        ViewGroup.LayoutParams params = contentLayout.getLayoutParams();
        params.width = (int) width;
        params.height = (int) (width / 640 * 800);
        contentLayout.setLayoutParams(params);
        ActivityInfo activityInfo = pageInfo.activityInfo;
        // Only picUrl is passed in; the task shows the dialog itself when the download finishes.
        imageLoadTask.execute(activityInfo.picUrl);
        imageView.setOnClickListener(popviewClickListener);
    }

    private void setupTextContent() {
        DisplayMetrics metrics = ScreenUtils.getDisplayMetrics((Context) activity);
        // Same 72% width as image mode, but applied to the whole dialog; the height is left to the
        // layout.
        int width = (int) (metrics.widthPixels - metrics.widthPixels * 0.14 * 2);
        ViewGroup.LayoutParams params = dialogView.getLayoutParams();
        params.width = width;
        dialogView.setLayoutParams(params);

        CouponInfo couponInfo = pageInfo.couponInfo;
        // Method 1 shows the plain unit view; every other method shows the discount unit instead.
        if (couponInfo.method == 1) {
            unitView.setVisibility(View.VISIBLE);
            discountUnitView.setVisibility(View.GONE);
        } else {
            unitView.setVisibility(View.GONE);
            discountUnitView.setVisibility(View.VISIBLE);
        }
        titleView.setText(couponInfo.text);
        if (couponInfo.amount != null && !"".equals(couponInfo.amount)) {
            // Amounts over four characters drop to size 30: "1000" stays at 60, while "12.50" gets
            // 30. An empty or null amount keeps the layout's size.
            if (couponInfo.amount.length() > 4) {
                feeView.setTextSize(30);
            } else {
                feeView.setTextSize(60);
            }
        }
        feeView.setText(couponInfo.amount);
        limitView.setText(couponInfo.useThreshold);
        descView.setText(couponInfo.name);

        // Color types 1 to 3 pick a matching background and text color; any other value keeps the
        // layout defaults.
        switch (couponInfo.colorType) {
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
        show();
    }

    public void requestCoupon() {
        // Needs pageInfo.couponInfo, since its oid names the coupon to claim. Results arrive in
        // couponListener.
        activity.showLoadingText("");
        couponRequest = new UserCouponRequest(activity, couponListener);
        couponRequest.setObtainId(pageInfo.couponInfo.oid);
        couponRequest.load(BaseDataSource.LoadType.Network);
    }

    public void bindInfo(StartPageInfo info) {
        pageInfo = info;
        // Only displayType 1 uses the image. Every other value takes the coupon branch, which
        // needs couponInfo.
        if (pageInfo.displayType == 1) {
            imageView.setVisibility(View.VISIBLE);
            textContent.setVisibility(View.GONE);
            setupImageContent();
        } else {
            imageView.setVisibility(View.GONE);
            textContent.setVisibility(View.VISIBLE);
            setupTextContent();
        }
    }
}
