/*
 * Builds the product detail page as a vertical list of up to nine sections: notice, gallery,
 * price, delivery, parameters, service, trial report, comments and recommendations. The owner
 * pushes data through setters, which also set the flags that drop optional sections. getItemCount
 * and getItemViewType read those flags to size the list and map each position to a section type,
 * and onBindViewHolder hands the stored data to the matching holder. Every callback except the
 * notice one reaches a holder only when that holder is created, so setListeners has to run before
 * the list first lays out. None of the setters notifies the adapter, so the owner must refresh
 * after changing data.
 */
package com.branoro.mall.product.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.branoro.mall.R;
import com.branoro.mall.base.datasource.model.Coupon;
import com.branoro.mall.base.datasource.model.ProductSummary;
import com.branoro.mall.base.ui.view.MallNoticeView;
import com.branoro.mall.product.detail.CommentListRequest;
import com.branoro.mall.product.detail.TagListRequest;
import com.branoro.mall.product.model.ProductDetail;
import com.branoro.mall.product.model.ProductGroup;
import com.branoro.mall.product.model.ProductOption;
import com.branoro.mall.product.model.ProductSeller;
import com.branoro.mall.product.ui.activity.ProductDetailsActivity;
import com.branoro.mall.product.ui.detail.BannerViewHolder;
import com.branoro.mall.product.ui.detail.CommentViewHolder;
import com.branoro.mall.product.ui.detail.DeliveryViewHolder;
import com.branoro.mall.product.ui.detail.MaybeLikeViewHolder;
import com.branoro.mall.product.ui.detail.ParameterViewHolder;
import com.branoro.mall.product.ui.detail.ProductDetailInfoHolder;
import com.branoro.mall.product.ui.detail.ServiceDetailHolder;
import com.branoro.mall.product.ui.detail.TrialReportHolder;

import java.util.List;

/**
 * 商品详情列表数据源适配器
 * 
 */
public class ProductDetailAdapter extends RecyclerView.Adapter {

    /**
     * One slot per section type, 1 to 9; getItemCount subtracts the optional sections that have no
     * data.
     */
    private static int baseItemCount = 9;

    // 商品信息数据
    private ProductGroup productInfo;
    private ProductDetail productSpec;
    private String modeText;

    // 免费试用数据
    private ProductSeller trialInfo;

    /**
     * Decides the first row: only a non-null notice whose isValid() is true adds the notice
     * section, and it shifts every other section down by one.
     */
    private Coupon noticeInfo;

    // 商品详情数据
    private List<ProductOption> specItems;
    private List<com.branoro.mall.product.model.Coupon> extraList;
    private CommentListRequest commentSummary;
    private TagListRequest commentList;
    private List<ProductSummary> maybeLikeList;
    /**
     * These flags are set by setProductInfo, setCommentData and setMaybeLikeList, and each false
     * flag removes one row in getItemCount.
     */
    private boolean hasTrial = false;
    private boolean hasComment = false;
    private boolean hasTagList = false;
    /**
     * When true the list is empty, whatever data has been set.
     */
    private boolean hidden = false;

    private ProductDetailsActivity.ShowType activityListener;
    private String serviceTitle;
    private boolean parameterExpanded = false;
    private boolean serviceExpanded = false;
    /**
     * modeHolder lets setProductSpec and setDescriptionText update the delivery row in place. Both
     * fields stay null until their row is first created, and afterwards they point at the most
     * recently created holder.
     */
    private DeliveryViewHolder modeHolder;
    private CommentViewHolder commentHolder;

    private DeliveryViewHolder.DeliveryCallback modeListener;
    private ProductDetailInfoHolder.ProductDetailListener priceListener;
    private CommentViewHolder.CommentCallback commentListener;
    private BannerViewHolder.BannerCallback galleryListener;
    private ParameterViewHolder.ParameterCallback parameterListener;
    private ServiceDetailHolder.ServiceExpandListener serviceListener;
    private MaybeLikeViewHolder.MaybeLikeCallback maybeLikeListener;
    private OnNoticeClickListener noticeClickListener;
    private TrialReportHolder.ReportClickListener trialListener;

    public interface OnNoticeClickListener {
        void onNoticeClick(final Coupon detail);
    }

    @Override
    public int getItemCount() {
        // Starts from nine and removes one row for each missing optional section. For example, no
        // valid notice and no trial report, with comments and recommendations present, gives 9 - 1
        // - 1 = 7. The itemCount > 0 guards only matter once hidden has already made the count 0.
        int itemCount = hidden ? 0 : baseItemCount;
        if (itemCount > 0 && (noticeInfo == null || !noticeInfo.isValid())) {
            itemCount--;
        }
        if (itemCount >0 && !hasTrial) {
            itemCount--;
        }
        if (itemCount >0 && !hasComment) {
            itemCount--;
        }
        if (itemCount >0 && !hasTagList) {
            itemCount--;
        }
        return itemCount;
    }

    @Override
    public int getItemViewType(int position) {
        // Without a valid notice, the fixed sections fill positions 0-4 as types 1-5 (gallery,
        // price, delivery, parameters, service). After them come the trial report (8) when
        // present, then comments (6), then recommendations (7). With trial, comments and
        // recommendations all present, the count is 8 and the types are 1, 2, 3, 4, 5, 8, 6, 7. A
        // position matched by no case falls through to type 0.
        if (noticeInfo == null || !noticeInfo.isValid()) {
            switch (position) {
                case 0:
                    return 1;
                case 1:
                    return 2;
                case 2:
                    return 3;
                case 3:
                    return 4;
                case 4:
                    return 5;
                case 5:
                    return hasTrial ? 8 : 6;
                case 6:
                    if (hasTrial) {
                        return 6;
                    }
                    if (hasTagList) {
                        return 7;
                    }
                    break;
                case 7:
                    return 7;
                default:
                    break;
            }
        } else {
            // 有效通知时首项为通知栏
            switch (position) {
                // Same order as the branch above, with every position one higher; for example, the
                // trial report sits at 6 instead of 5.
                case 0:
                    return 9;
                case 1:
                    return 1;
                case 2:
                    return 2;
                case 3:
                    return 3;
                case 4:
                    return 4;
                case 5:
                    return 5;
                case 6:
                    if (hasTrial) {
                        return 8;
                    } else {
                        return 6;
                    }
                case 7:
                    if (hasTrial) {
                        return 6;
                    }
                    if (hasTagList) {
                        return 7;
                    }
                    break;
                case 8:
                    return 7;
                default:
                    break;
            }
        }
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each holder receives its callback here, once, so a listener set later does not reach
        // holders that already exist.
        RecyclerView.ViewHolder holder = null;
        Context context = parent.getContext();
        switch (viewType) {
            case 1:
                View galleryView = View.inflate(context, R.layout.view_product_detail_gallery, null);
                holder = new BannerViewHolder(galleryView, context);
                ((BannerViewHolder) holder).setCallback(galleryListener);
                break;
            case 2:
                View priceView = View.inflate(context, R.layout.view_product_detail_price, null);
                holder = new ProductDetailInfoHolder(priceView, context);
                ((ProductDetailInfoHolder) holder).setCallback(priceListener);
                break;
            case 3:
                View sendToView = View.inflate(context, R.layout.view_product_detail_mode, null);
                // Kept in modeHolder so later spec and address changes can be pushed straight to
                // the delivery row.
                modeHolder = new DeliveryViewHolder(sendToView, context);
                holder = modeHolder;
                ((DeliveryViewHolder) holder).setCallback(modeListener);
                break;
            case 4:
                View parameterView = View.inflate(context, R.layout.view_product_detail_parameter, null);
                holder = new ParameterViewHolder(parameterView, context);
                ((ParameterViewHolder) holder).setCallback(parameterListener);
                break;
            case 5:
                View serviceView = View.inflate(context, R.layout.view_product_detail_service, null);
                holder = new ServiceDetailHolder(serviceView, context);
                ((ServiceDetailHolder) holder).setCallback(serviceListener);
                break;
            case 6:
                View commentOneView = View.inflate(context, R.layout.view_product_detail_comment_one, null);
                commentHolder = new CommentViewHolder(commentOneView, context);
                holder = commentHolder;
                ((CommentViewHolder) holder).setCallback(commentListener);
                break;
            case 7:
                View maybeLikeView = View.inflate(context, R.layout.view_product_detail_maybe_like, null);
                holder = new MaybeLikeViewHolder(maybeLikeView, context);
                ((MaybeLikeViewHolder) holder).setCallback(maybeLikeListener);
                break;
            case 8:
                View trialView = View.inflate(context, R.layout.view_product_detail_trial, null);
                holder = new TrialReportHolder(trialView, context);
                ((TrialReportHolder) holder).setCallback(trialListener);
                break;
            case 9:
                // The notice row is a MallNoticeView built in code rather than inflated from a
                // layout.
                MallNoticeView noticeView = new MallNoticeView(context);
                holder = new NoticeViewHolder(noticeView);
                break;
            default:
                holder = null;
        }

        return holder;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Each case casts the holder to the class that onCreateViewHolder made for that type, with
        // the type recomputed from the current flags.
        switch (getItemViewType(position)) {
            case 1:
                ((BannerViewHolder) holder).bind(productSpec);
                break;
            case 2: {
                // Comment total shown in the price row; it is 0 until setCommentData supplies a
                // summary.
                int commentCount = commentSummary != null ? commentSummary.getTotalCount() : 0;
                ProductDetailInfoHolder priceHolder = (ProductDetailInfoHolder) holder;
                priceHolder.setSaleMode(activityListener);
                priceHolder.bind(productInfo, productSpec, specItems, commentCount, extraList);
            }
            break;
            case 3:
                ((DeliveryViewHolder) holder).bindSendTo(this.productSpec, this.modeText);
                break;
            case 4:
                ((ParameterViewHolder) holder).bind(this.productSpec, this.parameterExpanded);
                break;
            case 5:
                ((ServiceDetailHolder) holder).bind(this.serviceTitle, this.serviceExpanded);
                break;
            case 6: {
                // Binds only when both comment requests are set; otherwise the holder is left as
                // it was.
                if (commentList != null && commentSummary != null) {
                    ((CommentViewHolder) holder).bindComments(commentList.getTags(), this.commentSummary);
                }
                break;
            }
            case 7:
                ((MaybeLikeViewHolder) holder).showRecommendations(this.maybeLikeList);
                break;
            case 8:
                ((TrialReportHolder) holder).bind(this.trialInfo);
                break;
            // noticeInfo is non-null here, because type 9 is only returned for a valid notice.
            case 9:
                ((NoticeViewHolder) holder).bind(noticeInfo);
                break;
            default:
                break;
        }
    }


    public void setNoticeInfo(final Coupon noticeInfo) {
        this.noticeInfo = noticeInfo;
    }

    /**
     * The spec is not stored. It only goes to the delivery holder and is dropped if that row has
     * not been created yet.
     */
    public void setProductSpec(final ProductDetail spec) {
        if (modeHolder != null) {
            modeHolder.bindMode(spec);
        }
    }

    public void setProductInfo(final ProductGroup info) {
        // info must be non-null. The displayed spec is the group's default product. A seller with
        // a non-zero id counts as a trial report and adds that section; otherwise hasTrial is
        // cleared, but trialInfo keeps any earlier value.
        this.productInfo = info;
        this.productSpec = this.productInfo.getDefaultProduct();
        this.specItems = this.productInfo.options;
        if (this.productInfo.seller != null && this.productInfo.seller.id != 0) {
            this.trialInfo = this.productInfo.seller;
            this.hasTrial = true;
        } else {
            this.hasTrial = false;
        }
        // The group's title becomes the delivery row's mode text.
        this.modeText = this.productInfo.title;
    }

    public void setCommentData(final CommentListRequest commentSummary, final TagListRequest commentList) {
        this.commentSummary = commentSummary;
        this.commentList = commentList;
        // Comments count as present only when both requests and the tag list are non-null and the
        // summary holds at least one comment.
        this.hasComment = commentList != null && commentList.getTags() != null && commentSummary != null && commentSummary.getComments() != null && commentSummary.getComments().size()!=0;
    }

    /**
     * Stores the callbacks that onCreateViewHolder hands to each new holder; the notice callback
     * is instead read at click time.
     */
    public void setListeners(DeliveryViewHolder.DeliveryCallback modeListener,
                             ProductDetailInfoHolder.ProductDetailListener priceListener,
                             CommentViewHolder.CommentCallback commentListener,
                             BannerViewHolder.BannerCallback galleryListener,
                             final ParameterViewHolder.ParameterCallback parameterListener,
                             final ServiceDetailHolder.ServiceExpandListener serviceListener,
                             MaybeLikeViewHolder.MaybeLikeCallback maybeLikeListener,
                             final OnNoticeClickListener noticeClickListener,
                             final TrialReportHolder.ReportClickListener trialListener) {
        this.modeListener = modeListener;
        this.priceListener = priceListener;
        this.commentListener = commentListener;
        this.galleryListener = galleryListener;
        this.parameterListener = parameterListener;
        this.serviceListener = serviceListener;
        this.maybeLikeListener = maybeLikeListener;
        this.noticeClickListener = noticeClickListener;
        this.trialListener = trialListener;
    }

    public void setActivityListener(final ProductDetailsActivity.ShowType listener) {
        this.activityListener = listener;
    }

    /**
     * Updates the delivery holder's address in place when that holder exists, and records the same
     * text as the current spec's SKU key.
     */
    public void setDescriptionText(final String text) {
        if (modeHolder != null) {
            modeHolder.setAddress(text);
        }
        if (productSpec != null) {
            productSpec.setSkuKey(text);
        }
    }

    public void setExtraList(final List<com.branoro.mall.product.model.Coupon> extraList) {
        this.extraList = extraList;
    }

    public void setHidden(final boolean hidden) {
        this.hidden = hidden;
    }

    public boolean isHidden() {
        return hidden;
    }

    /**
     * Only sets the cart key on the current spec; the modeText field shown by the delivery row
     * stays unchanged.
     */
    public void updateModeText(final String modeText) {
        if (productSpec != null) {
            productSpec.setCartKey(modeText);
        }
    }

    public void setMaybeLikeList(final List<ProductSummary> maybeLikeList) {
        this.maybeLikeList = maybeLikeList;
        // A null or empty list removes the recommendation section.
        this.hasTagList = maybeLikeList != null && !maybeLikeList.isEmpty();
    }

    public void setParameterExpanded(final boolean isExpanded) {
        this.parameterExpanded = isExpanded;
    }

    public void setServiceTitle(final String title) {
        this.serviceTitle = title;
    }

    public void setServiceExpanded(final boolean isExpanded) {
        this.serviceExpanded = isExpanded;
    }

    public class NoticeViewHolder extends RecyclerView.ViewHolder {

        public NoticeViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * detail must be non-null, since its code and description are read. The click handler
         * looks up noticeClickListener at click time, so a listener set after binding still
         * receives the notice.
         */
        public void bind(final Coupon detail) {
            MallNoticeView noticeView = (MallNoticeView) itemView;
            noticeView.setNoticeText(detail.code, detail.description);
            noticeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (noticeClickListener != null) {
                        noticeClickListener.onNoticeClick(detail);
                    }
                }
            });
        }
    }

}
