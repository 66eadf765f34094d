/*
 * Shows the product detail page's coupons as a list of cards. Each card's amount, threshold text,
 * background and claim state come from one Coupon. setCoupons replaces the list and refreshes it,
 * and onBindViewHolder hands each coupon and its position to the holder, which uses the position
 * for the top margin. Taps on unclaimed coupons reach the CouponClickListener registered through
 * setListener.
 */
package com.branoro.mall.product.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.branoro.mall.R;
import com.branoro.mall.product.model.Coupon;
import com.branoro.mall.util2.BitmapUtils;
import com.branoro.mall.util2.NumberFormatUtils;
import com.branoro.mall.util2.ScreenUtils;

import java.util.List;

/**
 * 商品详情页优惠券列表Adapter
 *
 */

public class CouponAdapter extends RecyclerView.Adapter {

    private static final String TAG = CouponAdapter.class.getSimpleName();

    public interface CouponClickListener {

        void onCouponClick(Coupon coupon);
    }

    /**
     * Looked up when a card is tapped, so it can be registered at any time.
     */
    private CouponClickListener listener;

    private List<Coupon> coupons;//优惠券集合

    @Override
    public int getItemCount() {
        // A null list, the state before setCoupons is called, shows no rows.
        return coupons == null ? 0 : coupons.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Every row uses the same layout, so one view type is enough.
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        View itemView = View.inflate(context, R.layout.layout_item_coupon, null);
        CouponAdapter.CouponViewHolder viewHolder = new CouponAdapter.CouponViewHolder(itemView, context);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        CouponViewHolder viewHolder = (CouponViewHolder) holder;
        Coupon coupon = coupons.get(position);
        viewHolder.bind(coupon, position);
    }

    public void setListener(CouponClickListener listener) {
        this.listener = listener;
    }

    /**
     * 设置数据源
     *
     * @param coupons
     */
    public void setCoupons(List<Coupon> coupons) {
        // Stored by reference, and the list is redrawn at once.
        this.coupons = coupons;
        notifyDataSetChanged();
    }

    private class CouponViewHolder extends RecyclerView.ViewHolder {

        private Context context;

        private LinearLayout layout;
        private TextView unitText1;
        private TextView unitText2;
        private TextView priceText;
        private TextView limitText;
        private TextView getCouponText;//领取优惠券
        private TextView hasGetText;//已领取

        /**
         * One params object per holder. Each bind reuses it and changes only topMargin.
         */
        private RelativeLayout.LayoutParams layoutParams;
        private int firstTopMargin;
        private int topMargin;

        /**
         * Backgrounds for colorType 0 to 3. Index 0 is also used for every claimed coupon.
         */
        private int[] backgrounds = new int[]{R.drawable.icon_coupon_bg1, R.drawable.icon_coupon_bg2,
                R.drawable.icon_coupon_bg3, R.drawable.icon_coupon_bg4};

        public CouponViewHolder(View itemView, Context context) {
            super(itemView);
            this.context = context;
            bindViews(itemView);
            layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) context.getResources().getDimension(R.dimen.product_detail_coupon_height));
            firstTopMargin = BitmapUtils.dpToPx(context, 20);
            topMargin = BitmapUtils.dpToPx(context, 10);
        }

        private void bindViews(View itemView) {
            layout = (LinearLayout) itemView.findViewById(R.id.couponLayout);
            unitText1 = (TextView) itemView.findViewById(R.id.couponUnitText1);
            unitText2 = (TextView) itemView.findViewById(R.id.couponUnitText2);
            priceText = (TextView) itemView.findViewById(R.id.couponPriceText);
            limitText = (TextView) itemView.findViewById(R.id.couponLimitText);
            getCouponText = (TextView) itemView.findViewById(R.id.getCouponText);
            hasGetText = (TextView) itemView.findViewById(R.id.hasGetText);
        }

        private void setItemClick(final Coupon coupon) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onCouponClick(coupon);
                    }
                }
            });
        }

        /**
         * The first row sits 20dp below the top and the rest are 10dp apart, chosen by position
         * alone.
         */
        public void bind(Coupon coupon, int position) {
            if (position == 0) {
                //第一条item距离上方的高度20dp
                layoutParams.topMargin = firstTopMargin;
            } else {
                //其余item距离上方的高度10dp
                layoutParams.topMargin = topMargin;
            }
            layout.setLayoutParams(layoutParams);

            String price = "";
            // Amounts arrive in hundredths and are integer-divided, so a limitPrice of 9950 gives
            // a threshold of 99.
            int threshold = coupon.limitPrice / 100;
            //优惠券类型 1代表满减券 2代表折扣券
            if (coupon.method == 1) {
                unitText1.setVisibility(View.VISIBLE);
                unitText2.setVisibility(View.GONE);
                // Fixed-amount coupons show the whole units of maxDiscountFee; for example, 500
                // shows 5.
                price = "" + coupon.maxDiscountFee / 100;
                if (threshold > 0) {
                    limitText.setText(context.getString(R.string.product_detail_coupon_limit1, threshold));
                } else {
                    //无金额限制
                    limitText.setText(context.getString(R.string.product_detail_coupon_limit1, 0));
                }

            } else if (coupon.method == 2) {
                // Discount coupons show maxDiscountRate divided by 100 as a float, so 85 becomes
                // 0.85 before formatting. The same price text also feeds the threshold message.
                price = NumberFormatUtils.toTrimmedString((float) coupon.maxDiscountRate / 100);
                if (threshold > 0) {
                    //该XX折优惠券中，满XX可用
                    limitText.setText(context.getString(R.string.product_detail_coupon_limit2, price, threshold));
                } else {
                    //XX折优惠券中，统一折扣
                    limitText.setText(NumberFormatUtils.toTrimmedString((float) coupon.maxDiscountRate / 100) + context.getString(R.string.product_detail_coupon_discount_unit));
                }
                unitText1.setVisibility(View.GONE);
                unitText2.setVisibility(View.VISIBLE);
            }
            // For a method other than 1 or 2, the price stays an empty string.
            priceText.setText(price);

            // The price view gets exactly its measured text width plus 8px. The local layoutParams
            // below belongs to the price view and shadows the holder's field of the same name.
            float width = ScreenUtils.measureTextWidth(priceText, price);
            ViewGroup.LayoutParams layoutParams = priceText.getLayoutParams();
            layoutParams.width = (int) width + 8;
            priceText.setLayoutParams(layoutParams);

            //状态3为已领取
            if (coupon.obtainState == 3) {
                // Claimed coupons (state 3) always use the first background, show the claimed text
                // and lose their click handler.
                layout.setBackgroundResource(backgrounds[0]);
                hasGetText.setVisibility(View.VISIBLE);
                getCouponText.setVisibility(View.GONE);
                itemView.setOnClickListener(null);
            } else {
                // colorType indexes the four backgrounds, so it must be 0 to 3.
                layout.setBackgroundResource(backgrounds[coupon.colorType]);
                hasGetText.setVisibility(View.GONE);
                getCouponText.setVisibility(View.VISIBLE);
                // The click listener is only attached here. A recycled holder that later shows a
                // claimed coupon has its listener cleared.
                setItemClick(coupon);
            }
        }
    }
}
