/*
 * Binds one product card: image, price, name, stock text with a marker icon, a lower section with
 * text, avatar and promotion labels, and an optional sale button with a time text. bind stops any
 * running countdown, fills every view from a ProductView and decides from product.seller whether
 * the sale widgets show. For activeType 1, updateFlashSale picks a phase from activeStatus and
 * server time and starts a FlashSaleTimer, whose onFinish moves the phase forward and may start
 * the next countdown. flashState and countDownTimer are shared by bind, updateFlashSale and the
 * timer, and each new timer is started only after cancelCountDown.
 */
package com.branoro.mall.base.ui.holder;

import android.content.Context;
import android.content.res.Resources;
import android.os.CountDownTimer;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.branoro.mall.R;
import com.branoro.mall.base.datasource.model.ProductView;
import com.branoro.mall.base.ui.fragment.HomePageFragment;
import com.branoro.mall.base.ui.utils.NetworkUtils;
import com.branoro.mall.base.ui.view.EllipsizingTextView;
import com.branoro.mall.base.ui.view.FixedRatioImageView;
import com.branoro.mall.util2.AppUtils;
import com.branoro.mall.util2.BitmapUtils;
import com.branoro.mall.util2.DateUtils;
import com.branoro.mall.util2.ScreenUtils;

/**
 * Product通用Item
 */
public class ProductViewHolder extends RecyclerView.ViewHolder {

    private ProductView product;
    // 上部分-产品信息相关控件
    private FixedRatioImageView productImage;
    private TextView nameText;
    private TextView priceText;
    private TextView timeLimitText;
    private Button flashSaleButton;
    private TextView newProductsText;
    private TextView favoriteNumText;

    // 分割线以下部分-评论信息相关控件
    private LinearLayout commentLabelLayout;
    private EllipsizingTextView commentText;
    private ImageView userHead;
    private TextView nicknameText;
    private TextView commentTimeText;
    private View commentLayout;


    private Context context;
    private int labelPadding;
    private int labelMaxWidth;

    /**
     * Counts down to a sale boundary, ticking once per second; it reads and writes the holder's
     * flashState and bound product, so it has to be cancelled whenever another product is bound.
     */
    class FlashSaleTimer extends CountDownTimer {
        public FlashSaleTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }
        @Override
        public void onFinish() {
            // Clears the field before the countdown below is started.
            cancelCountDown();
            // State 0 ended means the sale has begun: stock 3 marks it running and a second
            // countdown runs to product.seller.endTime.
            if (flashState == 0) {
                flashState = 1;
                // Written into the shared product model, so a later bind of the same item takes
                // the running branch of updateFlashSale.
                product.seller.activeStatus = 3;
                flashSaleButton.setEnabled(true);
                startCountDown(product.seller.endTime);
            } else if (flashState == 1) {
                flashSaleButton.setEnabled(false);
                timeLimitText.setText(context.getString(R.string.active_over));
                product.seller.activeStatus = 4;
            }
        }
        @Override
        public void onTick(long millisUntilFinished) {
            // During state 0 the time text keeps the begin-time text set by updateFlashSale; only
            // the running phase shows the remaining time.
            if (flashState == 1) {
                timeLimitText.setText(context.getString(R.string.active_last_time, DateUtils.formatDuration(millisUntilFinished)));
            }
        }
    }

    private int flashState = 0;    // 0： [sale begin, ..], 1： [begin, sale over]
    private FlashSaleTimer countDownTimer;


    public ProductViewHolder(View view, Context context) {
        super(view);
        this.context = context;
        int[] screenParams = ScreenUtils.getScreenSize(context);
        Resources res = context.getResources();
        // Horizontal space taken beside the label row: the left padding counted twice, the title
        // image width and the right padding.
        float paddingHorizontal = res.getDimension(R.dimen.comment_layout_padding_left) * 2 +
                res.getDimension(R.dimen.comment_title_image_width) +
                res.getDimension(R.dimen.comment_layout_padding_right);
        labelPadding = BitmapUtils.dpToPx(context, 14);
        // Screen width minus that padding, e.g. a 1080 px screen with 120 px of padding gives 960.
        labelMaxWidth = screenParams[0] - (int) paddingHorizontal;
        bindViews(view);
    }

    /**
     * 倒计时
     */
    private void startCountDown(long endTime) {
        // Runs from the current server time to endTime, so the countdown follows the server clock;
        // an endTime 60,000 ms ahead gives about 60 one-second ticks.
        countDownTimer = new FlashSaleTimer(endTime - AppUtils.currentServerTime(), 1000);
        countDownTimer.start();
    }

    private void bindViews(View view) {
        productImage = (FixedRatioImageView) view.findViewById(R.id.productImage);
        // 0.5625 is 9/16, so the image height is set from its width at that ratio.
        productImage.setRatio(0.5625f);
        nameText = (TextView) view.findViewById(R.id.nameText);
        priceText = (TextView) view.findViewById(R.id.priceText);
        timeLimitText = (TextView) view.findViewById(R.id.timeLimitText);
        flashSaleButton = (Button) view.findViewById(R.id.flashSaleBtn);
        newProductsText = (TextView) view.findViewById(R.id.newProductsText);
        favoriteNumText = (TextView) view.findViewById(R.id.favoriteNumText);

        commentLabelLayout = (LinearLayout) view.findViewById(R.id.commentLabelLayout);
        commentText = (EllipsizingTextView) view.findViewById(R.id.commentText);
        nicknameText = (TextView) view.findViewById(R.id.nicknameText);
        commentTimeText = (TextView) view.findViewById(R.id.commentTimeText);
        userHead = (ImageView) view.findViewById(R.id.userHead);

        commentLayout = view.findViewById(R.id.commentLayout);
    }

    /**
     * url is the product id, passed on with the share flag and whether the lower section was the
     * click target.
     */
    private void bindClickListener(View target, final String url, final boolean hasShareUrl, final boolean isCommentClick) {
        target.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (HomePageFragment.clickListener != null) {
                    HomePageFragment.clickListener.onTemplateClick(url, hasShareUrl, isCommentClick);
                }
            }
        });
    }

    /**
     * 收藏
     */
    private void bindFavorite(final TextView favoriteNumText, final ProductView productView) {
        // The same view shows the stock text, and isHot picks which of two icons is drawn at its
        // left.
        favoriteNumText.setText(productView.getStockText());
        if (productView.isHot) {
            favoriteNumText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_has_collected, 0, 0, 0);
        } else {
            favoriteNumText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_no_collected2, 0, 0, 0);
        }
        favoriteNumText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HomePageFragment.clickListener.onProductCollect(productView);
            }
        });
    }

    /**
     * 闪购
     */
    private void updateFlashSale() {
        switch (product.seller.activeStatus) {
            case 2:      // prepared
                // Shows the begin time only inside the preheat window, after preheatTime and not
                // after startTime; with preheatTime 1,000, startTime 5,000 and server time 3,000,
                // flashState becomes 0 and a countdown runs to 5,000. Outside the window both
                // widgets are hidden and no timer starts.
                if (product.seller.startTime >= AppUtils.currentServerTime() && AppUtils.currentServerTime() > product.seller.preheatTime) {
                    flashState = 0;
                    String beginTime = DateUtils.formatDateTime(product.seller.startTime);
                    timeLimitText.setText(context.getString(R.string.active_begin, beginTime));
                    flashSaleButton.setVisibility(View.VISIBLE);
                    timeLimitText.setVisibility(View.VISIBLE);
                    cancelCountDown();
                    startCountDown(product.seller.startTime);
                } else {
                    flashSaleButton.setVisibility(View.GONE);
                    timeLimitText.setVisibility(View.GONE);
                }
                break;
            case 3:       // running
                // Running: the button is enabled and the countdown runs to endTime, showing the
                // remaining time on each tick.
                flashState = 1;
                cancelCountDown();
                flashSaleButton.setEnabled(true);
                startCountDown(product.seller.endTime);
                flashSaleButton.setVisibility(View.VISIBLE);
                timeLimitText.setVisibility(View.VISIBLE);
                break;
            // Any other status, such as the 4 stored when a sale ends, hides the button and the
            // time text.
            default:
                flashSaleButton.setVisibility(View.GONE);
                timeLimitText.setVisibility(View.GONE);
        }
    }

    private void cancelCountDown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    public void bind(final ProductView productView) {
        // Stops the timer left by the previous product before this holder is reused, so it cannot
        // keep updating these views for that product.
        cancelCountDown();
        this.product = productView;
        // The whole card and the lower section open the same id; only the last flag tells the two
        // clicks apart.
        bindClickListener(itemView, productView.id, productView.hasShareUrl(), false);
        bindClickListener(commentLayout, productView.id, productView.hasShareUrl(), true);

        Glide.with(this.context).load(productView.category).placeholder(R.color.appImagePlaceholderColor).into(productImage);
        priceText.setText(String.format(this.context.getString(R.string.sale_price), productView.getPriceYuan()));
        NetworkUtils.setPromotionText(
                nameText,
                productView.brand,
                productView.shopName
        );
        bindFavorite(favoriteNumText, productView);

        // 评论区域
        commentText.setMaxLines(4);
        commentText.setEllipsize(TextUtils.TruncateAt.END);
        commentText.setText(productView.priceText);
        // With coverText empty the default avatar is set directly; otherwise Glide loads it and
        // falls back to that avatar on error.
        if (!TextUtils.isEmpty(productView.coverText)) {
            Glide.with(this.context).load(productView.coverText).error(R.drawable.icon_head2).into(userHead);
        } else {
            userHead.setImageResource(R.drawable.icon_head2);
        }
        nicknameText.setText(productView.productSummary);
        commentTimeText.setText(productView.originalPriceText);
        if (productView.promotions != null && productView.promotions.size() > 0) {
            // Labels are rebuilt on each bind because a recycled holder still holds the previous
            // product's labels.
            commentLabelLayout.removeAllViews();
            int labelCount = productView.promotions.size();
            // The row budget starts 9 dp below labelMaxWidth, and each added label spends its
            // width plus a 9 dp margin.
            int commentLabelLayoutWidth = labelMaxWidth - BitmapUtils.dpToPx(context, 9);
            // One LayoutParams object is shared by every label in the row.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            for (int index = 0; index < labelCount; index++) {
                TextView label = new TextView(this.context);
                String labelName = productView.promotions.get(index).title + "(" + productView.promotions.get(index).value + ")";
                label.setText(labelName);
                label.setBackgroundResource(R.drawable.shape_comment_label_bg);
                int paddingH = BitmapUtils.dpToPx(this.context, 7);
                label.setPadding(paddingH, 0, paddingH, 0);
                label.setTextSize(12);
                label.setSingleLine();
                label.setGravity(Gravity.CENTER);
                label.setTextColor(this.context.getResources().getColor(R.color.appTextColor));

                layoutParams.rightMargin = BitmapUtils.dpToPx(this.context, 9);
                label.setLayoutParams(layoutParams);

                // Width is the measured text plus the 14 dp labelPadding. A label that does not
                // fit is skipped, yet later shorter ones can still be added: with 300 px left,
                // labels of 350 px and 200 px put only the second in the row.
                int labelWidth = (int) ScreenUtils.measureTextWidth(label, labelName) + labelPadding;
                if (labelWidth < commentLabelLayoutWidth) {
                    commentLabelLayout.addView(label);
                    commentLabelLayoutWidth = commentLabelLayoutWidth - labelWidth - BitmapUtils.dpToPx(this.context, 9);
                }
            }
            commentLabelLayout.setVisibility(View.VISIBLE);
        } else {
            commentLabelLayout.setVisibility(View.GONE);
        }

        /* 检查是否有闪购信息 */
        if (productView.seller == null || productView.seller.activeId <= 0 || productView.seller.disSkuId <= 0) {
            flashSaleButton.setVisibility(View.GONE);
            timeLimitText.setVisibility(View.GONE);
            newProductsText.setVisibility(View.GONE);
        } else {
            String materialPrice;
            // The button text is skuUnit when present, otherwise the seller's activeName.
            if (TextUtils.isEmpty(productView.skuUnit)) {
                materialPrice = productView.seller.activeName;
            } else {
                materialPrice = productView.skuUnit;
            }
            switch (productView.seller.activeType) {
                case 1:
                    // For type 1 the return value is not used; updateFlashSale decides visibility
                    // from activeStatus and server time.
                    NetworkUtils.setTextAndColor(flashSaleButton, materialPrice, productView.skuSummary);
                    updateFlashSale();
                    break;
                default:
                    // Other types show the button only when setTextAndColor returns true, and
                    // never show the time text or start a countdown.
                    if (NetworkUtils.setTextAndColor(flashSaleButton, materialPrice, productView.skuSummary)) {
                        flashSaleButton.setVisibility(View.VISIBLE);
                    } else {
                        flashSaleButton.setVisibility(View.GONE);
                    }
                    timeLimitText.setVisibility(View.GONE);
                    newProductsText.setVisibility(View.GONE);
                    break;
            }
        }
    }

}
