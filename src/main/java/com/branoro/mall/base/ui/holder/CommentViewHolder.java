/*
 * Binds one ProductView to a review-style home card. The card shows the main image, price, name, a
 * favourite count with a toggle icon, the reviewer's head image, name, time, title and text, up to
 * four thumbnails and a buy button. For a type 1 seller activity, updateActiveState and the inner
 * CommentTimer drive a countdown: activeState 0 waits for the start time, 1 counts to the end
 * time, and the timer writes the new status back into product.seller. bind cancels any running
 * timer first because the holder is reused for other products.
 */
package com.branoro.mall.base.ui.holder;

import android.content.Context;
import android.content.res.Resources;
import android.os.CountDownTimer;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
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

public class CommentViewHolder extends RecyclerView.ViewHolder {

	private FixedRatioImageView productImage;

	private View evaluatingLayout;

	private TextView timeLimitText;
	private Button flashSaleButton;
	private TextView newProductsText;
	private TextView nameText;
	private TextView priceText;
	private TextView favoriteNumText;

	private LinearLayout imageLayout;

	private EllipsizingTextView evaluatingContent;

	private ImageView userHead;
	private TextView nicknameText;
	private TextView commentTimeText;
	private TextView evaluatingTitle;

	private ProductView product;
	private Context context;
	private CommentTimer countDownTimer;
	/**
	 * Gap in pixels to the right of each thumbnail except the fourth; it is also subtracted three
	 * times when imageSize is worked out.
	 */
	private int imageMargin = 12;
	private int imageSize;

	/**
	 * 0 while waiting for the start time and 1 while the sale runs; set by updateActiveState and
	 * the timer, and read by the timer callbacks.
	 */
	private int activeState = 0;

	public CommentViewHolder(View view, Context context) {
		super(view);
		this.context = context;
		bindViews(view);

		Resources resources = context.getResources();
		float relativeWidth = resources
				.getDimension(R.dimen.comment_layout_padding_left) * 3;
		relativeWidth += resources
				.getDimension(R.dimen.comment_title_image_width);

		// Side of one of four square thumbnails: screen width less three left paddings, the title
		// image width and three gaps, divided by four. For example, width 1080, padding 30 and
		// title image 120 give (1080 - 210 - 36) / 4 = 208.
		imageSize = (ScreenUtils.getScreenSize(context)[0] - (int) relativeWidth - imageMargin * 3) / 4;
	}

	private void startCountDown(long endTime) {
		// The duration runs from AppUtils.currentServerTime() to endTime in one-second ticks. The
		// timer is kept in the field so cancelCountDown can stop it.
		long countDowntime = endTime - AppUtils.currentServerTime();
		countDownTimer = new CommentTimer(countDowntime, 1000);
		countDownTimer.start();
	}

	private void bindViews(View view) {

		productImage = (FixedRatioImageView) view
				.findViewById(R.id.productImage);
		productImage.setRatio(0.5625F);
		evaluatingLayout = view.findViewById(R.id.evaluatingLayout);
		nameText = (TextView) view.findViewById(R.id.nameText);
		timeLimitText = (TextView) view.findViewById(R.id.timeLimitText);
		flashSaleButton = (Button) view.findViewById(R.id.flashSaleBtn);
		newProductsText = (TextView) view.findViewById(R.id.newProductsText);
		priceText = (TextView) view.findViewById(R.id.priceText);
		favoriteNumText = (TextView) view.findViewById(R.id.favoriteNumText);
		imageLayout = (LinearLayout) view.findViewById(R.id.evaluatingImageLayout);
		evaluatingContent = (EllipsizingTextView) view.findViewById(R.id.evaluatingContent);
		nicknameText = (TextView) view.findViewById(R.id.nicknameText);
		commentTimeText = (TextView) view.findViewById(R.id.commentTimeText);
		evaluatingTitle = (TextView) view.findViewById(R.id.evaluatingTitle);
		userHead = (ImageView) view.findViewById(R.id.userHead);
	};

	private void setProductClick(View view, final String productId) {
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (HomePageFragment.clickListener != null) {
					HomePageFragment.clickListener.onLinkClick(productId);
				}
			}
		});
	}

	private void setEvaluationClick(View view, final String productId,
			final boolean hasShareUrl) {
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (HomePageFragment.clickListener != null) {
					HomePageFragment.clickListener.onTemplateClick(productId, hasShareUrl,
							false);
				}
			}
		});
	}

	private void bindFavoriteView(TextView view, final ProductView product) {
		// The number shown is product.stockCount, and isHot picks the collected or the
		// not-collected icon.
		view.setText(String.valueOf(product.stockCount));
		if (product.isHot) {
			view.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.icon_has_collected, 0, 0, 0);
		} else {
			view.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.icon_no_collected2, 0, 0, 0);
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
			// Status 2 shows the start time and counts down only while now is after preheatTime
			// and not past startTime. Outside that window both views are hidden and no timer
			// starts.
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
				// In state 0 onTick changes nothing, so the start-time text stays until the timer
				// finishes.
				startCountDown(product.seller.startTime);
			} else {
				flashSaleButton.setVisibility(View.GONE);
				timeLimitText.setVisibility(View.GONE);
			}
			break;
		case 3: // 进行中
			// Status 3 counts down to endTime, and onTick writes the time left every second.
			activeState = 1;
			cancelCountDown();
			flashSaleButton.setEnabled(true);
			startCountDown(product.seller.endTime);
			flashSaleButton.setVisibility(View.VISIBLE);
			timeLimitText.setVisibility(View.VISIBLE);
			break;
		// Any other status, including the 4 written when a sale ends, hides the button and the
		// time text.
		default:
			flashSaleButton.setVisibility(View.GONE);
			timeLimitText.setVisibility(View.GONE);
			break;
		}
	}

	private void cancelCountDown() {
		// Does nothing when no timer is running; clearing the field lets later calls and
		// startCountDown see that none is running.
		if (countDownTimer != null) {
			countDownTimer.cancel();
			countDownTimer = null;
		}
	}

	public void bind(ProductView product) {
		this.product = product;
		// Stops the timer of whatever product was bound before, so it cannot write into this
		// reused row.
		cancelCountDown();
		// A tap on the whole card opens the template view, while a tap on the review block passes
		// product.brandLogo to onLinkClick; both handlers check clickListener for null.
		setEvaluationClick(itemView, product.id,
				product.hasShareUrl());
		setProductClick(evaluatingLayout,product.brandLogo);
		Glide.with(context).load(product.category)
				.placeholder(R.color.appImagePlaceholderColor).into(productImage);
		priceText.setText(String.format(context.getString(R.string.sale_price),
				product.getPriceYuan()));
		NetworkUtils.setPromotionText(nameText, product.brand, product.shopName);
		bindFavoriteView(favoriteNumText, product);
		if(!TextUtils.isEmpty(product.detailUrl)){
			Glide.with(context).load(product.detailUrl).error(R.drawable.icon_head2).into(userHead);
		} else {
			userHead.setImageResource(R.drawable.icon_head2);
		}
		nicknameText.setText(product.shareTitle);
		commentTimeText.setText(product.shareDesc);
		evaluatingTitle.setText(product.videoUrl);
		evaluatingContent.setMaxLines(4);
		evaluatingContent.setEllipsize(TextUtils.TruncateAt.END);
		evaluatingContent.setText(product.imageUrl);
		if(product.shareTags != null && product.shareTags.size() > 0){
			// Thumbnails are rebuilt from at most four shareTags entries, and removeAllViews keeps
			// a rebind from adding to the previous set.
			imageLayout.removeAllViews();
			int count = product.shareTags.size();
			if(count > 4){
				count = 4;
			}
			for(int i = 0; i < count; i++){
				
				ImageView imageView = new ImageView(context);
				imageLayout.addView(imageView);
				LinearLayout.LayoutParams margin = new LinearLayout.LayoutParams(imageSize, imageSize);
				// Only the fourth image has no right margin, which matches the three gaps taken
				// out of imageSize.
				if (i != 3) {
					margin.rightMargin = imageMargin;
				} 
				imageView.setLayoutParams(margin);
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				Glide.with(context).load(product.shareTags.get(i)).error(R.drawable.welcome_logo).into(imageView);
			}
			imageLayout.setVisibility(View.VISIBLE);
			imageLayout.setPadding(0, 0, 0, BitmapUtils.dpToPx(context, 20f));
		} else {
			imageLayout.setVisibility(View.GONE);
		}
		// The buy button needs a seller with positive activeId and disSkuId. Its text is skuUnit,
		// or the seller's activeName when skuUnit is empty.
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
				// Type 1 sets the button text first, then lets updateActiveState decide visibility
				// and start any countdown.
				updateActiveState();
				break;
			default:
				// Other types show the button only when setTextAndColor returns true, and never
				// show a time.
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

	class CommentTimer extends CountDownTimer {

		public CommentTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// The field is cleared first so startCountDown below can store the next timer. From
			// state 0 the sale begins: status 3 goes into the shared seller so a rebind takes the
			// running case, and a new countdown runs to endTime. From state 1 the button is
			// disabled, and status 4 makes a rebind hide it.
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
			if (activeState == 1) {
				timeLimitText.setText(context.getString(R.string.active_last_time,
						DateUtils.formatDuration(millisUntilFinished)));
			}
		}
	}
}
