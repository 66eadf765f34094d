/*
 * Fills the product detail header (title, sell point, price panels, promotions, coupons and
 * service tags) from a ProductGroup and a ProductDetail. It picks one of three price layouts:
 * presell, buy-it-now or normal. bind is the entry point: it stores both models in fields, reads
 * one server timestamp and passes it to the presell and price binders, so every time comparison in
 * a bind uses the same instant. The normal layout may start a CountDownTask that rewrites
 * countdownText each second and, when it ends, arms a reload click that calls the listener's
 * onRefresh. setSaleMode and setCallback must run before bind and before any click, since the mode
 * steers the layout choice and most click handlers use the listener without a null check.
 */
package com.branoro.mall.product.ui.detail;

import android.content.Context;
import android.graphics.Paint;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.branoro.mall.R;
import com.branoro.mall.base.ui.utils.AbstractCountDownTimer;
import com.branoro.mall.base.ui.utils.PriceFormatter;
import com.branoro.mall.product.model.Coupon;
import com.branoro.mall.product.model.ProductActiveInfo;
import com.branoro.mall.product.model.ProductActiveInfo.ActiveStatus;
import com.branoro.mall.product.model.ProductDetail;
import com.branoro.mall.product.model.ProductGroup;
import com.branoro.mall.product.model.ProductOption;
import com.branoro.mall.product.model.ProductOtherActive;
import com.branoro.mall.product.ui.activity.ProductDetailsActivity;
import com.branoro.mall.product.ui.activity.ProductDetailsActivity.ShowType;
import com.branoro.mall.util2.AppUtils;
import com.branoro.mall.util2.NumberFormatUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ProductDetailInfoHolder extends BaseDetailViewHolder {
    /**
     * Toggled by sell point clicks only while the product is not complete; true means
     * sellPointText shows all lines and the arrow points down.
     */
    private boolean sellPointExpanded = false;
    private View picDivider;
    private Context context;
    private ProductDetail productDetail;
    private TextView productTitle;
    private ProductGroup productInfo;
    private TextView sellPointText;
    private ImageView sellPointArrow;
    private View presellPricePanel;
    private TextView activeDiscountText;
    private TextView earnestText;
    private TextView soldStockText;
    private TextView presellPriceText;
    private TextView presellOriginalPriceText;
    private TextView presellStateText;
    private View normalPricePanel;
    private RelativeLayout couponsLayout;
    private LinearLayout couponsContainer;
    private TextView salePriceText;
    private TextView originalPriceText;
    private TextView commentNumText;
    private TextView repertoryText;
    private TextView countdownText;
    private LinearLayout countdownLayout;
    private LinearLayout mobilePriceTagLayout;
    private TextView serviceOfficialOnlyText;
    private TextView nationalWarrantyText;
    /**
     * Holds the single live countdown; bindPrice cancels and clears it before starting another and
     * onFinish clears it, so a rebind does not leave two timers writing countdownText.
     */
    private CountDownTask countDownTask;
    private View promotionPanel;
    private LinearLayout promotionContainer;
    private LayoutInflater inflater;
    private ProductDetailListener listener;
    /**
     * Countdown unit strings, filled by loadCountdownUnits only when bindPrice finds an activity
     * that has not ended; formatCountdown reads them, so it must not run before that load.
     */
    private String dayUnit;
    private String hourUnit;
    private String minuteUnit;
    private String secondUnit;
    private String countdownEndText;
    /**
     * Suffix for counts of 10000 or more, set in bind before formatCount and formatStock read it.
     */
    private String tenThousandUnit;
    /**
     * Set by setSaleMode; PRE_SELL and BUY_IT_NOW select those layouts in bind, and any other
     * value, null included, gives the normal layout unless the product is ordering at bind time.
     */
    private ShowType saleMode;

    // ****buy it now
    private LinearLayout buyItNowLayout;
    private TextView buyItNowPrice;
    private TextView buyItNowOriginalPrice;
    private LinearLayout buyItNowStockLayout;
    private TextView buyItNowStockNum;
    private TextView buyItNowEmptyText;
    private TextView buyItNowTag;
    private LinearLayout goToBuyItNowLayout;
    private TextView goToBuyItNowText;

    // 重新加载商品详情
    private View.OnClickListener reloadClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Attached to countdownText only once the activity's countdown is over; listener comes
            // from setCallback and is not null-checked here.
            listener.onRefresh();
        }
    };

    /**
     * Resolves all child views once; the inflater is kept for addPromotionView, which inflates one
     * row per promotion.
     */
    public ProductDetailInfoHolder(View view, Context context) {
        super(view);
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        initViews(view);
    }

    private void initViews(View view) {
        picDivider = view.findViewById(R.id.product_detail_pic_devider);
        productTitle = (TextView) view
                .findViewById(R.id.product_detail_product_title);
        sellPointText = (TextView) view
                .findViewById(R.id.product_detail_sell_point);
        // Starts collapsed at two lines; the click handler and the pre-draw check in bindTitle
        // both rely on this initial limit.
        sellPointText.setMaxLines(2);
        sellPointArrow = (ImageView) view
                .findViewById(R.id.product_detail_sell_point_arrow);
        View sellPointLayout = view
                .findViewById(R.id.product_detail_sell_point_layout);
        sellPointLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Complete products hand the click to the listener instead of expanding in place;
                // otherwise the toggle works only when bindTitle has made the arrow visible.
                if (productDetail.isComplete()) {
                    listener.onSellPointClick(productDetail);
                } else {
                    if (sellPointArrow.getVisibility() == View.VISIBLE) {
                        if (sellPointExpanded) {
                            sellPointExpanded = false;
                            sellPointText
                                    .setMaxLines(2);
                            sellPointArrow
                                    .setImageResource(R.drawable.icon_arrow_right_details);
                        } else {
                            sellPointExpanded = true;
                            sellPointText.setMaxLines(Integer.MAX_VALUE);
                            sellPointArrow
                                    .setImageResource(R.drawable.icon_arrow_down_details);
                        }
                    }
                }
            }
        });
        presellPricePanel = view
                .findViewById(R.id.product_presell_detail_price_panel);
        earnestText = (TextView) view
                .findViewById(R.id.product_detail_earnest);

        activeDiscountText = (TextView) view.findViewById(R.id.product_detail_active_discount_fee);

        soldStockText = (TextView) view
                .findViewById(R.id.product_detail_sold_stock);
        presellPriceText = (TextView) view
                .findViewById(R.id.product_detail_presell_price);
        presellOriginalPriceText = (TextView) view
                .findViewById(R.id.product_detail_presell_original_price);
        // setFlags replaces the paint's flags, so strike-through and anti-aliasing are set
        // together.
        presellOriginalPriceText.getPaint().setFlags(
                Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        presellStateText = (TextView) view
                .findViewById(R.id.product_detail_presell_state);

        normalPricePanel = view.findViewById(R.id.product_normal_detail_price_panel);
        salePriceText = (TextView) view
                .findViewById(R.id.product_detail_saleprice);
        originalPriceText = (TextView) view
                .findViewById(R.id.product_detail_orginalprice);
        originalPriceText.getPaint().setFlags(
                Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        commentNumText = (TextView) view
                .findViewById(R.id.product_detail_comment_num);
        repertoryText = (TextView) view
                .findViewById(R.id.product_detail_repertory);
        countdownText = (TextView) view
                .findViewById(R.id.product_detail_countdown_view);
        countdownLayout = (LinearLayout) view
                .findViewById(R.id.product_detail_countdown_content);
        mobilePriceTagLayout = (LinearLayout) view
                .findViewById(R.id.product_detail_mobile_price_tag_content);
        promotionPanel = view.findViewById(R.id.promotionContentLayout);
        promotionContainer = (LinearLayout) view
                .findViewById(R.id.product_detail_promotion_layout);

        // coupon
        couponsContainer = (LinearLayout) view.findViewById(R.id.product_detail_price_coupons_content);
        couponsLayout = (RelativeLayout) view
                .findViewById(R.id.product_detail_price_couponslayout);
        couponsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCouponsClick();
            }
        });

        serviceOfficialOnlyText = (TextView) view
                .findViewById(R.id.product_detail_service_official_only);
        nationalWarrantyText = (TextView) view
                .findViewById(R.id.product_detail_service_national_warranty);

        buyItNowLayout = (LinearLayout) view
                .findViewById(R.id.product_detail_buy_it_now_content);
        buyItNowPrice = (TextView) view
                .findViewById(R.id.product_detail_buy_it_now_price);
        buyItNowOriginalPrice = (TextView) view
                .findViewById(R.id.product_detail_buy_it_now_original_price);
        buyItNowOriginalPrice.getPaint().setFlags(
                Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        buyItNowStockLayout = (LinearLayout) view.findViewById(R.id.product_detail_buy_it_now_stock);
        buyItNowStockNum = (TextView) view.findViewById(R.id.product_detail_buy_it_now_stock_num);
        buyItNowEmptyText = (TextView) view.findViewById(R.id.product_detail_buy_it_now_empty);
        buyItNowTag = (TextView) view.findViewById(R.id.product_detail_buy_it_now_tag);

        goToBuyItNowLayout = (LinearLayout) view.findViewById(R.id.product_detail_go_to_buy_it_now_content);
        goToBuyItNowText = (TextView) view.findViewById(R.id.product_detail_go_to_buy_it_now_text);
        // Built from HTML so markup in the string resource is rendered; bindPrice later replaces
        // it with a version that includes a formatted time.
        goToBuyItNowText.setText(Html.fromHtml(context.getString(R.string.product_detail_go_to_buy_it_now)));
        goToBuyItNowText.setOnClickListener(new BuyItNowClickListener());
    }


    /**
     * Fills the presell panel from productDetail.activeInfo, which is dereferenced without a check
     * and so must be non-null here; now decides whether the preheat end time or the reserve and
     * close times are shown.
     */
    private void bindPresell(long now) {
        ProductActiveInfo activeInfo = productDetail.activeInfo;
        earnestText.setText(PriceFormatter.formatCents(activeInfo.lockedStock));
        // The discount line appears only when discountFee exceeds the earnest amount taken from
        // lockedStock; an equal or smaller value hides it.
        if (activeInfo.discountFee > activeInfo.lockedStock) {
            activeDiscountText.setVisibility(View.VISIBLE);
            String str = PriceFormatter.formatPrice(context, R.string.product_detail_earnest_part3, activeInfo.discountFee);
            activeDiscountText.setText(str);
        } else {
            activeDiscountText.setVisibility(View.GONE);
        }

        soldStockText.setText(context.getString(R.string.already_sold_format, activeInfo.minOrder));
        presellPriceText.setText(PriceFormatter.formatPrice(context, R.string.presell_price_format, activeInfo.activeFee));
        // The struck-through original price comes from productDetail.limit and is hidden when
        // limit is zero or negative.
        if (productDetail.limit > 0) {
            presellOriginalPriceText.setVisibility(View.VISIBLE);
            presellOriginalPriceText.setText(PriceFormatter.formatPrice(context, R.string.price_format, productDetail.limit));
        } else {
            presellOriginalPriceText.setVisibility(View.GONE);
        }

        SimpleDateFormat dtFmt = new SimpleDateFormat(context.getString(R.string.formatDateYearMonthDayHourMinuteDot));
        // Every status other than Preheat falls to the reserve/close branch.
        ActiveStatus status = activeInfo.getActiveStatus(now);
        if (status == ActiveStatus.Preheat) {
            // 预热中
            String preheatEndTime = dtFmt.format(new Date(activeInfo.preheatEndTime));
            presellStateText.setText(context.getString(R.string.product_detail_presell_start_format, preheatEndTime));
        } else {
            // 抢购中
            String reserveTime = dtFmt.format(new Date(activeInfo.reserveTime));
            String closeFlag = dtFmt.format(new Date(activeInfo.closeFlag));
            presellStateText.setText(context.getString(R.string.product_detail_presell_finish_money_time_format, reserveTime, closeFlag));
        }
    }

    /**
     * Inflates one tag row showing option.unit into promotionContainer; null options and gift
     * options (sortIndex 1) get no row, and bindTitle marks gifts in the title instead.
     */
    private void addPromotionView(ProductOption option) {
        if (option == null || option.sortIndex == 1) {
            return;
        }

        // Inflated with a null parent, so layout params on the row's XML root are not applied
        // before addView.
        View promotionView = inflater
                .inflate(
                        R.layout.layout_item_product_detail_promotion,
                        null);
        TextView promotionTagView = (TextView) promotionView
                .findViewById(R.id.product_detail_promotion_tag);
        promotionTagView.setText(option.unit);
        promotionContainer.addView(promotionView);
    }

    /**
     * Sets the title, formatted with the gift marker when any promotion is a gift, and the sell
     * point text, then schedules a one-time check that decides whether the sell point arrow is
     * shown.
     */
    private void bindTitle(List<ProductOption> promotions) {
        if (hasGiftPromotion(promotions)) {
            String str = context.getResources().getString(
                    R.string.product_detail_title_promotion_format);
            // The title is HTML-escaped before it goes into the HTML format, so characters such as
            // < or & in a title display literally instead of being parsed as markup.
            str = String.format(str, TextUtils.htmlEncode(productDetail.title));
            productTitle.setText(Html.fromHtml(str));
        } else {
            productTitle.setText(productDetail.title);
        }

        // A non-empty imageUrl is used as the sell point text; otherwise subtitle, which must then
        // be non-null, has its commas replaced by spaces, e.g. "a,b,c" becomes "a b c".
        if (!TextUtils.isEmpty(productDetail.imageUrl)) {
            sellPointText.setText(productDetail.imageUrl);
        } else {
            String formatStr = productDetail.subtitle.replaceAll(",", " ");
            sellPointText.setText(formatStr);
        }
        // The arrow decision needs the laid-out width, so it waits for the next pre-draw pass.
        sellPointText.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
                    // show the arrow when the product is complete or the
                    // sell point text runs past two lines

                    @Override
                    public boolean onPreDraw() {
                        // Removed first so the check runs once per bind rather than on every
                        // frame.
                        sellPointText.getViewTreeObserver()
                                .removeOnPreDrawListener(this);
                        final int textWidth = sellPointText.getWidth()
                                - sellPointText.getPaddingLeft()
                                - sellPointText.getPaddingRight();
                        // Measures the text as one unbroken line and compares it with two line
                        // widths as an estimate of overflow: a width of 300 px with 10 px padding
                        // on each side gives 280, so text measuring 600 px (more than 560) shows
                        // the arrow, and complete products always show it.
                        float length = sellPointText.getPaint().measureText(
                                sellPointText.getText().toString());
                        final int visible = productDetail.isComplete()
                                || length > textWidth * 2 ? View.VISIBLE
                                : View.INVISIBLE;
                        // The visibility change is posted instead of being applied inside the
                        // pre-draw callback.
                        sellPointText.post(new Runnable() {
                            @Override
                            public void run() {
                                sellPointArrow.setVisibility(visible);
                            }
                        });
                        // Returning false cancels the current drawing pass.
                        return false;
                    }
                });
    }

    /**
     * Fills the normal price panel: the sale price, the struck original price and countdown while
     * an activity runs, the mobile tag, and a link to another active. Each view's visibility is
     * set on every call, so a rebind overwrites earlier state.
     */
    private void bindPrice(long now) {
        // Stops any timer from an earlier bind before deciding whether a new one is needed.
        if (countDownTask != null) {
            countDownTask.cancel();
            countDownTask = null;
        }

        // Cleared so that the reload click is active only when a later step arms it.
        countdownText.setOnClickListener(null);

        ProductActiveInfo activeInfo = productDetail.activeInfo;
        // formatMoney treats marketPrice as cents.
        salePriceText.setText(" " + formatMoney(productDetail.marketPrice));

        // 显示原价
        if (activeInfo != null && activeInfo.activeFee != 0 && now > activeInfo.startTime
                && now < activeInfo.endTime) {
            // Shown only strictly between startTime and endTime with a non-zero activeFee; the
            // price itself is productDetail.limit formatted as cents.
            originalPriceText.setVisibility(View.VISIBLE);
            originalPriceText.setText(context.getResources().getString(
                    R.string.chinese_money_unit)
                    + " " + formatMoney((long) productDetail.limit));
        } else {
            originalPriceText.setVisibility(View.GONE);
        }
        // Reset to visible on every bind; the other-active branch below may hide it again, so this
        // line must come before that branch.
        countdownLayout.setVisibility(View.VISIBLE);

        // 显示活动的倒计时结束文字
        if (activeInfo != null && activeInfo.activeId != 0
                && now < activeInfo.endTime) {
            // Units are loaded only on this path, before any formatCountdown call or timer start.
            loadCountdownUnits();
            countdownText.setVisibility(View.VISIBLE);
            // 显示活动的时间
            if (now < activeInfo.startTime) {
                // Before the start, the text shows the start time in the resource's date pattern
                // instead of a countdown.
                SimpleDateFormat dtFmt = new SimpleDateFormat(
                        context.getString(R.string.product_detail_price_show_time_format));
                String showTime = dtFmt.format(new Date(activeInfo.startTime));
                countdownText.setText(showTime);
            }

            // 显示活动的倒计时
            if (now > activeInfo.startTime && now < activeInfo.endTime) {
                // For example, endTime - now = 90061000 ms gives 1 day, 1 hour, 1 minute and 1
                // second; the timer then ticks every 1000 ms from that value.
                long countdownValue = activeInfo.endTime - now;
                countDownTask = new CountDownTask(countdownValue, 1000);
                countDownTask.start();
                // The text is also set directly here, in addition to each tick.
                String text = formatCountdown(countdownValue);
                countdownText.setText(text);
            }
        } else {
            countdownText.setVisibility(View.GONE);
        }

        // 显示活动之外的手机专店图标
        if (productDetail.updateTime < productDetail.createTime) {
            mobilePriceTagLayout.setVisibility(View.VISIBLE);

            // 显示活动过期后重新加载的文字
            if (activeInfo != null && activeInfo.activeId != 0
                    && now > activeInfo.endTime) {
                // For an activity past endTime this overrides the GONE states set above: the
                // countdown text becomes a reload prompt and the original price from limit is
                // shown again.
                countdownText.setVisibility(View.VISIBLE);
                countdownText.setText(Html.fromHtml(context
                        .getString(R.string.product_detail_count_down_over)));
                countdownText.setOnClickListener(reloadClickListener);

                // 显示原价
                originalPriceText.setVisibility(View.VISIBLE);
                originalPriceText.setText(context.getResources().getString(
                        R.string.chinese_money_unit)
                        + " " + formatMoney((long) productDetail.limit));
            }
        } else {
            mobilePriceTagLayout.setVisibility(View.GONE);
        }

        // 显示马上抢购的链接
        ProductOtherActive otherActive = productDetail.otherActive;
        // otherActive type 3 links to buy-it-now and type 2 to presell, each showing its
        // startTime, and either one hides the countdown row; null or any other type hides the
        // link.
        if (otherActive != null && otherActive.activeType == 3) {

            goToBuyItNowLayout.setVisibility(View.VISIBLE);
            SimpleDateFormat dtFmt =
                    new SimpleDateFormat(context.getString(R.string.product_detail_show_buy_it_now_link_time));
            String showTime = dtFmt.format(new Date(otherActive.startTime));
            // Html.fromHtml renders the resource's markup with the formatted time inserted.
            goToBuyItNowText.setText(Html.fromHtml(context.getString(R.string.product_detail_go_to_buy_it_now, showTime)));
            countdownLayout.setVisibility(View.GONE);
        } else {
            if (otherActive != null && otherActive.activeType == 2) {
                goToBuyItNowLayout.setVisibility(View.VISIBLE);
                SimpleDateFormat dtFmt =
                        new SimpleDateFormat(context.getString(R.string.product_detail_show_buy_it_now_link_time));
                String showTime = dtFmt.format(new Date(otherActive.startTime));
                goToBuyItNowText.setText(Html.fromHtml(context.getString(R.string.product_detail_presell_in_start_format, showTime)));
                countdownLayout.setVisibility(View.GONE);
            } else {
                goToBuyItNowLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Rebuilds the promotion rows from scratch and adds a generated points entry; the same
     * filtered list, including gift entries that get no row, is handed to the listener when the
     * panel is clicked.
     */
    private void bindPromotions(List<ProductOption> promotions) {
        final List<ProductOption> list = new ArrayList<>();
        promotionContainer.removeAllViews();

        if (promotions != null) {
            // 只保留有标签文字的促销
            for (int i = 0; i < promotions.size(); i++) {
                ProductOption option = promotions.get(i);
                // Keeps options whose sortIndex differs from ProductOption.defaultValue and that
                // have tag text in unit; a null promotions list leaves the list empty before the
                // points entry.
                if (option.sortIndex != ProductOption.defaultValue
                        && !TextUtils.isEmpty(option.unit)) {
                    list.add(option);
                }
            }
        }
        // add point message to product detail
        int point = (int)(productDetail.marketPrice / 100 * 0.1);
        // Points come from integer division by 100, then a multiply by 0.1 truncated to int, e.g.
        // 12345 gives 123, then 12.3, then 12; any marketPrice under 1000 gives 0 and adds no
        // entry, and productInfo.enabled must also be true.
        if (point >= 1 && productInfo.enabled) {
            ProductOption option = new ProductOption();
            // sortIndex 2 lets the entry pass addPromotionView, which skips only null options and
            // sortIndex 1.
            option.sortIndex = 2;
            option.name = context.getString(R.string.product_detail_price_promotion_tag_save);
            option.value=context.getString(R.string.product_detail_promotion_point,point);
            option.unit = context.getString(R.string.product_detail_promotion_give_point);
            option.code = context.getString(R.string.product_detail_promotion_point, point);
            list.add(option);
        }

        int len = list.size();
        if (len > 0) {
            for (int i = 0; i < len; i++) {
                addPromotionView(list.get(i));
            }

            promotionPanel.setVisibility(View.VISIBLE);
            // Captures this call's list; a later bind installs a new handler with its own list.
            promotionPanel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onPromotionClick(list);
                    }
                }
            });
        } else {
            promotionPanel.setVisibility(View.GONE);
            // Cleared so the hidden panel keeps no handler from an earlier bind.
            promotionPanel.setOnClickListener(null);
        }
    }

    /**
     * Counts of 10000 or more are shown in whole ten-thousands with tenThousandUnit, dropping the
     * remainder: 25000 gives "2" plus the unit, and 9999 stays "9999".
     */
    private String formatCount(int count) {
        return count / 10000 > 0 ? count / 10000 + tenThousandUnit : String.valueOf(count);
    }

    /**
     * Treats value as cents and puts a decimal point before the last two digits: 5 becomes "0.05",
     * 42 becomes "0.42" and 12345 becomes "123.45"; no currency sign or thousands separator is
     * added.
     */
    private String formatMoney(long value) {
        String moneyStr = "";
        String money = String.valueOf(value);
        switch (money.length()) {
            case 0:
                break;

            case 1:
                moneyStr = "0." + "0" + money;
                break;

            case 2:
                moneyStr = "0." + money;
                break;

            default:
                moneyStr = money.substring(0, money.length() - 2) + "."
                        + money.substring(money.length() - 2);
                break;
        }
        return moneyStr;
    }
    /**
     * Shows at most the first three coupons as tags, and a null or empty list hides the layout;
     * old tags are removed before new ones are added, so repeated binds do not stack them.
     */
    private void bindCoupons(List<Coupon> coupons) {
        if (coupons != null && coupons.size() > 0){
            couponsLayout.setVisibility(View.VISIBLE);
            couponsContainer.removeAllViews();
            for (int i = 0;i < 3 && i < coupons.size();i ++){
                Coupon coupon = coupons.get(i);

                View couponView = LayoutInflater.from(context).inflate(R.layout.product_detail_detail_coupon_item,null);
                TextView tv = (TextView) couponView.findViewById(R.id.coupon_item_text);
                String text = "";
                if (coupon.method == 1){ // full with reduce
                    // Amounts use integer division by 100, so cents are dropped: limitPrice 19900
                    // and maxDiscountFee 2000 give 199 and 20, and a limit whose whole part is not
                    // positive is shown as 0.
                    if ((coupon.limitPrice / 100) > 0){
                        text = context.getString(R.string.product_detail_price_coupon_full_with_reduce,(coupon.limitPrice / 100),(coupon.maxDiscountFee / 100));
                    }else{
                        text = context.getString(R.string.product_detail_price_coupon_full_with_reduce,0,(coupon.maxDiscountFee / 100));
                    }
                }else if(coupon.method == 2){ // full with discount
                    if ((coupon.limitPrice / 100) > 0){
                        // maxDiscountRate is divided by 100 as a float and trimmed, e.g. 850 gives
                        // 8.5; with a positive limit the limit format is used, otherwise only the
                        // rate and its unit, and other method values leave the text empty.
                        text = context.getString(R.string.product_detail_coupon_limit2,NumberFormatUtils.toTrimmedString(coupon.maxDiscountRate / 100.0f),(coupon.limitPrice / 100));
                    }else{
                        text = NumberFormatUtils.toTrimmedString(coupon.maxDiscountRate / 100.0f) + context.getString(R.string.product_detail_coupon_discount_unit);
                    }
                }

                tv.setText(text);

                // colorType 1 to 3 pick a background; any other value keeps the layout's default
                // background.
                switch (coupon.colorType) {
                    case 1:
                        tv.setBackgroundResource(R.drawable.product_detail_detail_coupon_orange_bg);
                        break;
                    case 2:
                        tv.setBackgroundResource(R.drawable.product_detail_detail_coupon_green_bg);
                        break;
                    case 3:
                        tv.setBackgroundResource(R.drawable.product_detail_detail_coupon_purple_bg);
                        break;
                }

                couponsContainer.addView(couponView);
            }
        }else{
            couponsLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Applies the same ten-thousand rule as formatCount to a long and appends the stock unit
     * string, e.g. 30000 gives "3" plus tenThousandUnit plus the unit.
     */
    private String formatStock(long value) {
        return (value / 10000 > 0 ? value / 10000 + tenThousandUnit : String.valueOf(value)) + context.getString(R.string.product_detail_buy_it_now_stock_unity);
    }


    /**
     * True when any option has sortIndex 1; a null or empty list gives false, and the list's
     * elements must be non-null.
     */
    private boolean hasGiftPromotion(List<ProductOption> optionList) {
        if (optionList != null && optionList.size() > 0) {
            for (int i = 0; i < optionList.size(); i++) {
                if (optionList.get(i).sortIndex == 1) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Splits milliseconds into days, hours, minutes and seconds and prints from the largest
     * non-zero unit down, keeping lower units even when they are zero, always followed by
     * countdownEndText. For example, 3725000 ms gives 1 hour, 2 minutes and 5 seconds, and 3600000
     * ms gives 1 hour, 0 minutes and 0 seconds; under one second only the end text remains.
     */
    private String formatCountdown(long value) {
        StringBuilder builder = new StringBuilder();
        long day = value / (1000 * 60 * 60 * 24);
        // Each subtraction keeps only the remainder below the unit just taken, the same as value
        // %= unit.
        value -= (value / (1000 * 60 * 60 * 24)) * (1000 * 60 * 60 * 24);
        long hour = value / (1000 * 60 * 60);
        value -= (value / (1000 * 60 * 60)) * (1000 * 60 * 60);
        long minute = value / (1000 * 60);
        value -= (value / (1000 * 60)) * (1000 * 60);
        long second = value / 1000;
        if (day > 0) {
            builder.append(day).append(dayUnit).append(hour).append(hourUnit).append(minute)
                    .append(minuteUnit).append(second)
                    .append(secondUnit);
        } else {
            if (hour > 0) {
                builder.append(hour).append(hourUnit).append(minute)
                        .append(minuteUnit).append(second)
                        .append(secondUnit);
            } else {
                if (minute > 0) {
                    builder.append(minute).append(minuteUnit)
                            .append(second).append(secondUnit);
                } else {
                    if (second > 0) {
                        builder.append(second).append(secondUnit);
                    }
                }
            }
        }
        return builder.append(countdownEndText).toString();
    }

    /**
     * Fills the buy-it-now panel when activeInfo exists; without it the panel keeps whatever text
     * it had before.
     */
    private void bindBuyItNow() {
        if (productDetail.activeInfo != null) {
            String price = formatMoney(productDetail.activeInfo.activeFee);
            // Font size follows the string length: "99.00" (5 characters) uses 34 sp, while
            // "199.00" (6 characters) and longer strings use 24 sp.
            if (price.length() < 6) {
                buyItNowPrice.setTextSize(34);
            } else {
                buyItNowPrice.setTextSize(24);
            }
            buyItNowPrice.setText(price);
            buyItNowTag.setText(productDetail.activeInfo.activeTag);
            buyItNowOriginalPrice.setText(context.getResources().getString(R.string.chinese_money_unit) + formatMoney((long) productDetail.limit));
            // productDetail.type serves as the stock count here and in bind's repertory text; zero
            // or less shows the empty text instead of the stock row.
            if (productDetail.type > 0) {
                buyItNowStockLayout.setVisibility(View.VISIBLE);
                buyItNowEmptyText.setVisibility(View.GONE);
                buyItNowStockNum.setText(formatStock(productDetail.type));
            } else {
                buyItNowStockLayout.setVisibility(View.GONE);
                buyItNowEmptyText.setVisibility(View.VISIBLE);
            }
        }
    }

    private void bindServiceTags() {
        // productInfo.enabled chooses between the official-only and the authorized wording.
        if (productInfo.enabled) {
            serviceOfficialOnlyText
                    .setText(R.string.product_detail_service_official_only);
        } else {
            serviceOfficialOnlyText
                    .setText(R.string.product_detail_service_official_authorize);
        }
    }

    /**
     * Reads the unit strings from resources each time bindPrice enters the countdown path.
     */
    private void loadCountdownUnits() {
        dayUnit = context
                .getString(R.string.product_detail_price_countdown_time_day);
        hourUnit = context
                .getString(R.string.product_detail_price_countdown_time_hours);
        minuteUnit = context
                .getString(R.string.product_detail_price_countdown_time_minute);
        secondUnit = context
                .getString(R.string.product_detail_price_countdown_time_second);
        countdownEndText = context
                .getString(R.string.product_detail_price_countdown_end_title);
    }

    /**
     * Returns without touching any view when either model is null. The order of steps matters:
     * tenThousandUnit is set before formatCount runs, and bindPromotions runs before the layout
     * choice, because the buy-it-now branch hides the panel that bindPromotions may have shown.
     */
    public void bind(ProductGroup productInfo, ProductDetail productDetail,
                     List<ProductOption> promotions,
                     int commentCount,
                     List<Coupon> coupons) {
        if (productInfo == null || productDetail == null) {
            return;
        }
        this.productInfo = productInfo;
        this.productDetail = productDetail;

        // One server time read is shared by every time check in this bind.
        long now = AppUtils.currentServerTime();
        bindTitle(promotions);

        tenThousandUnit = context
                .getString(R.string.product_detail_price_num_unit_string);
        commentNumText.setText(formatCount(commentCount));
        repertoryText.setText(formatCount(productDetail.type));

        bindPromotions(promotions);

        // Presell wins whenever saleMode is PRE_SELL or the product reports ordering at now, even
        // when saleMode is BUY_IT_NOW.
        if (saleMode == ShowType.PRE_SELL || productDetail.isOrderingAt(now)) {
            // show presell price
            picDivider.setVisibility(View.VISIBLE);
            buyItNowLayout.setVisibility(View.GONE);

            presellPricePanel.setVisibility(View.VISIBLE);
            normalPricePanel.setVisibility(View.GONE);

            bindPresell(now);
            couponsLayout.setVisibility(View.GONE);
        } else if (saleMode == ShowType.BUY_IT_NOW) {
            picDivider.setVisibility(View.GONE);
            presellPricePanel.setVisibility(View.GONE);
            normalPricePanel.setVisibility(View.GONE);
            couponsLayout.setVisibility(View.GONE);
            // Hides the promotion panel that bindPromotions may just have made visible, which
            // relies on bindPromotions having run first.
            promotionPanel.setVisibility(View.GONE);
            buyItNowLayout.setVisibility(View.VISIBLE);
            bindBuyItNow();
        } else {
            // show normal price
            picDivider.setVisibility(View.VISIBLE);
            presellPricePanel.setVisibility(View.GONE);
            normalPricePanel.setVisibility(View.VISIBLE);
            buyItNowLayout.setVisibility(View.GONE);

            // Only the normal layout calls bindPrice, so countdowns are started only here.
            bindPrice(now);
            bindCoupons(coupons);
        }
        bindServiceTags();
    }


    /**
     * Takes effect on the next bind call.
     */
    public void setSaleMode(ShowType mode) {
        this.saleMode = mode;
    }

    @Override
    public void setCallback(Callback2 listener) {
        // Expects a ProductDetailListener; any other Callback2 makes this cast throw
        // ClassCastException.
        this.listener = (ProductDetailListener) listener;
    }

    class CountDownTask extends AbstractCountDownTimer {
        public CountDownTask(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Ticks update the text only when context is a ProductDetailsActivity; a finishing
            // activity ends the countdown through onFinish instead.
            if (context instanceof ProductDetailsActivity) {
                if (((ProductDetailsActivity) context).isFinishing()) {
                    onFinish();
                    return;
                }
                String text = formatCountdown(millisUntilFinished);
                countdownText.setText(text);
            }
        }

        @Override
        public void onFinish() {
            // Cancels and clears the holder's current task so it stops ticking and bindPrice finds
            // no live timer.
            if (countDownTask != null) {
                countDownTask.cancel();
                countDownTask = null;
            }
            countdownText.setText(Html.fromHtml(context.getString(R.string.product_detail_count_down_over)));
            // After the countdown the text becomes a tap-to-reload prompt that calls the
            // listener's onRefresh.
            countdownText.setOnClickListener(reloadClickListener);
        }
    }

    /**
     * Opens the details screen for categoryName in BUY_IT_NOW mode when otherActive.activeType is
     * 3 and in PRE_SELL mode otherwise, matching the two link texts chosen in bindPrice.
     */
    class BuyItNowClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (productDetail != null) {
                if (productDetail.otherActive.activeType == 3) {
                    ProductDetailsActivity.start(context, productDetail.categoryName, ShowType.BUY_IT_NOW, false);
                } else {
                    ProductDetailsActivity.start(context, productDetail.categoryName, ShowType.PRE_SELL, false);
                }
            }
        }
    }

    /**
     * Receives the holder's clicks: the coupon row, the sell point of a complete product, the
     * promotion panel with its list, and the reload prompt after a countdown ends.
     */
    public interface ProductDetailListener extends BaseDetailViewHolder.Callback2 {
        void onCouponsClick();

        void onSellPointClick(ProductDetail productDetail);
        void onPromotionClick(List<ProductOption> promotions);
        void onRefresh();
    }
}
