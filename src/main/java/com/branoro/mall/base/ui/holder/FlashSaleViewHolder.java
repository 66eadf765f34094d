/*
 * Binds one ProductView to a home-page product card with an image, subtitle, price, name, view,
 * sales and favourite counts, and a buy button. Products with rank 0 show only the image and a
 * promotion line. Other products show the full info block and, for a type 1 activity, a countdown
 * run by updateActiveState and the inner FlashSaleTimer. bind, updateActiveState and the timer
 * share activeState and product.seller.activeStatus, and bind cancels the old timer before the
 * holder is reused.
 */
package com.branoro.mall.base.ui.holder;

import android.content.Context;
import android.os.CountDownTimer;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.branoro.mall.R;
import com.branoro.mall.base.datasource.model.ProductView;
import com.branoro.mall.base.ui.fragment.HomePageFragment;
import com.branoro.mall.base.ui.utils.NetworkUtils;
import com.branoro.mall.base.ui.view.FixedRatioImageView;
import com.branoro.mall.util2.AppUtils;
import com.branoro.mall.util2.DateUtils;

public class FlashSaleViewHolder extends RecyclerView.ViewHolder {

	private FixedRatioImageView productImage;

	private View infoLayout;

	private TextView timeLimitText;
	private Button flashSaleButton;
	private TextView newProductsText;

	private TextView recommendedReasonText;
	private TextView nameText;
	private TextView priceText;
	private TextView viewCountText;
	private TextView commentNumText;
	private TextView favoriteNumText;

	private ProductView product;
	private Context context;
	private FlashSaleTimer countDownTimer;

	/**
	 * 0 while waiting for the start time and 1 while running; the timer reads it to choose what
	 * onFinish and onTick do.
	 */
	private int activeState = 0;

	public FlashSaleViewHolder(View view, Context context) {
		super(view);
		this.context = context;
		bindViews(view);
	}

	private void startCountDown(long endTime) {
		// Counts from AppUtils.currentServerTime() to endTime in one-second ticks.
		long countDowntime = endTime - AppUtils.currentServerTime();
		countDownTimer = new FlashSaleTimer(countDowntime, 1000);
		countDownTimer.start();
	}

	private void bindViews(View view) {
		productImage = (FixedRatioImageView) view
				.findViewById(R.id.productImage);
		productImage.setRatio(0.5625F);
		timeLimitText = (TextView) view.findViewById(R.id.timeLimitText);
		flashSaleButton = (Button) view.findViewById(R.id.flashSaleBtn);
		newProductsText = (TextView) view.findViewById(R.id.newProductsText);
		recommendedReasonText = (TextView) view
				.findViewById(R.id.recommendedReason);
		nameText = (TextView) view.findViewById(R.id.nameText);
		priceText = (TextView) view.findViewById(R.id.priceText);
		viewCountText = (TextView) view.findViewById(R.id.viewCountText);
		commentNumText = (TextView) view.findViewById(R.id.commentNumText);
		favoriteNumText = (TextView) view.findViewById(R.id.favoriteNumText);
		infoLayout = view.findViewById(R.id.infomationLayout);
	};

	/**
	 * isComment is passed to onTemplateClick unchanged; bind sets it to true only for the comment
	 * count view.
	 */
	private void setProductClick(View view, final String productId,
			final boolean hasShareUrl, final boolean isComment) {
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (HomePageFragment.clickListener != null) {
					HomePageFragment.clickListener.onTemplateClick(productId, hasShareUrl,
							isComment);
				}
			}
		});
	}

	private void bindFavoriteView(TextView view, final ProductView product) {
		// Unlike the review card, the text comes from getStockText and the not-collected icon is
		// icon_no_collected1.
		view.setText(product.getStockText());
		if (product.isHot) {
			view.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.icon_has_collected, 0, 0, 0);
		} else {
			view.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.icon_no_collected1, 0, 0, 0);
		}

		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HomePageFragment.clickListener.onProductCollect(product);
			}
		});
	}

	private void updateActiveState() {
		switch (product.seller.activeStatus) {
		case 2: // 未开始
			// The countdown is shown only when now is past preheatTime and not past startTime; the
			// timer then waits in state 0.
			if (product.seller.startTime >= AppUtils.currentServerTime()
					&& AppUtils.currentServerTime() > product.seller.preheatTime) {
				activeState = 0;
				String beginTime = DateUtils
						.formatMonthDayHour(product.seller.startTime);
				timeLimitText.setText(context.getString(R.string.active_begin,
						beginTime));
				flashSaleButton.setVisibility(View.VISIBLE);
				timeLimitText.setVisibility(View.VISIBLE);
				cancelCountDown();
				startCountDown(product.seller.startTime);
			} else {
				flashSaleButton.setVisibility(View.GONE);
				timeLimitText.setVisibility(View.GONE);
			}
			break;
		case 3: // 进行中
			// The button is turned back on after bind disables it only here and in onFinish.
			activeState = 1;
			cancelCountDown();
			flashSaleButton.setEnabled(true);
			startCountDown(product.seller.endTime);
			flashSaleButton.setVisibility(View.VISIBLE);
			timeLimitText.setVisibility(View.VISIBLE);
			break;
		default:
			flashSaleButton.setVisibility(View.GONE);
			timeLimitText.setVisibility(View.GONE);
			break;
		}
	}

	private void cancelCountDown() {
		if (countDownTimer != null) {
			countDownTimer.cancel();
			countDownTimer = null;
		}
	}

	public void bind(ProductView product) {
		// The old timer is stopped before the new product is stored, so it cannot update this
		// reused row.
		cancelCountDown();
		this.product = product;
		setProductClick(itemView, product.id, product.hasShareUrl(), false);
		// The comment count opens the same template with isComment set to true.
		setProductClick(commentNumText, product.id, product.hasShareUrl(), true);

		Glide.with(context).load(product.category)
				.placeholder(R.color.appImagePlaceholderColor).into(productImage);
		// Rank 0 hides the info block and shows only the promotion text. The buy button and time
		// text are left as this branch finds them, apart from the timer cancelled above.
		if (product.rank == 0) {
			infoLayout.setVisibility(View.GONE);
			NetworkUtils.setPromotionText(recommendedReasonText, product.name,
					product.shopName);

		} else {

			// Disabled up front; for an activity type other than 1 it stays disabled even when it
			// is shown.
			flashSaleButton.setEnabled(false);
			setProductClick(itemView, product.id, product.hasShareUrl(),
					false);
			infoLayout.setVisibility(View.VISIBLE);
			recommendedReasonText.setText(product.subtitle);
			priceText.setText(String.format(
					context.getString(R.string.sale_price),
					product.getPriceYuan()));
			NetworkUtils.setPromotionText(nameText, product.brand, product.shopName);
			viewCountText.setText(product.getReviewText());
			commentNumText.setText(product.getSalesText());
			bindFavoriteView(favoriteNumText, product);

			// Needs a seller with positive activeId and disSkuId; the button text falls back from
			// skuUnit to the seller's activeName.
			if (product.seller != null && product.seller.activeId > 0
					&& product.seller.disSkuId > 0) {

				String buyBtnText = "";
				if (TextUtils.isEmpty(product.skuUnit)) {
					buyBtnText = product.seller.activeName;
				} else {
					buyBtnText = product.skuUnit;
				}
				switch (product.seller.activeType) {
				case 1: // 限时抢购
					NetworkUtils.setTextAndColor(flashSaleButton,
							buyBtnText, product.skuSummary);
					updateActiveState();
					break;
				default:
					// The result of setTextAndColor decides whether the button shows.
					if (NetworkUtils.setTextAndColor(flashSaleButton,
							buyBtnText, product.skuSummary)) {
						flashSaleButton.setVisibility(View.VISIBLE);
					} else {
						flashSaleButton.setVisibility(View.GONE);
					}

					timeLimitText.setVisibility(View.GONE);
					newProductsText.setVisibility(View.GONE);
					break;
				}

			} else {
				flashSaleButton.setVisibility(View.GONE);
				timeLimitText.setVisibility(View.GONE);
				newProductsText.setVisibility(View.GONE);
			}
		}
	}

	class FlashSaleTimer extends CountDownTimer {

		public FlashSaleTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// From state 0 the sale starts: status 3 goes into the shared seller and a countdown
			// to endTime begins. From state 1 the button is disabled, the over text is shown, and
			// status 4 makes later binds hide the button.
			cancelCountDown();
			if (activeState == 0) {
				activeState = 1;
				product.seller.activeStatus = 3;
				flashSaleButton.setEnabled(true);
				startCountDown(product.seller.endTime);
			} else if (activeState == 1) {
				flashSaleButton.setEnabled(false);
				timeLimitText.setText(context.getString(R.string.active_over));
				product.seller.activeStatus = 4;
			}
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// In state 0 ticks leave the start-time text as updateActiveState set it.
			if (activeState == 1) {
				timeLimitText.setText(context.getString(R.string.active_last_time,
						DateUtils.formatDuration(millisUntilFinished)));
			}
		}
	}
}
