/*
 * Renders the comment section of a product detail page: one row of promotion labels, one featured
 * comment with avatar, date, reply and up to five thumbnails, and a link to all comments.
 * bindComments is the entry point. It shows or hides the whole block, calls showLabels, picks
 * which comment to show and passes it to bindComment. Sizes for thumbnails and labels are computed
 * once, from the screen width and dimension resources, when the holder is built. Taps on the title
 * or the look-all row go to the CommentCallback set through setCallback, and thumbnail taps open a
 * photo viewer.
 */
package com.branoro.mall.product.ui.detail;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.branoro.mall.R;
import com.branoro.mall.base.datasource.model.Promotion;
import com.branoro.mall.base.ui.activity.PhotoDisplayActivity;
import com.branoro.mall.product.detail.CommentListRequest;
import com.branoro.mall.product.model.ProductComment;
import com.branoro.mall.product.model.ProductSku;
import com.branoro.mall.util2.BitmapUtils;
import com.branoro.mall.util2.DateUtils;
import com.branoro.mall.util2.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

public class CommentViewHolder extends BaseDetailViewHolder {

    private Context context;

    private View impressionView;
    private RelativeLayout titleLayout;
    private LinearLayout commentLayout;
    private ImageView headImage;
    private TextView nicknameText;
    private TextView createTimeText;
    private View essenceView;
    private TextView contentText;
    private TextView replyText;
    private LinearLayout imageLayout;

    private LinearLayout labelLayout;

    private TextView lookAllText;
    private RelativeLayout lookAllLayout;

    private int contentWidth;

    /**
     * columnCount caps the number of thumbnails per comment and sets how many equal columns share
     * contentWidth. imageGap is in dp.
     */
    private int columnCount = 5;
    private int imageSize;
    private int imageGap = 4;


    private CommentCallback callback;

    private int labelRightMargin;
    /**
     * labelPadding is in dp and is applied on both sides of each label.
     */
    private int labelPadding = 8;

    /**
     * labelMaxWidth is the width available to one row of labels. labelExtraWidth is the horizontal
     * padding added to the measured text when deciding whether a label fits.
     */
    private int labelMaxWidth;
    private int labelExtraWidth;

    private ProductComment selectedComment;

    public CommentViewHolder(View itemView, Context context) {
        super(itemView);
        this.context = context;
        bindViews(itemView);

        Resources resources = context.getResources();
        contentWidth = (int) (ScreenUtils.getScreenSize(context)[0] - resources.getDimension(R.dimen.app_page_horizontal_padding) * 2);
        // Five columns share the width with four gaps between them. For example, if contentWidth
        // is 1000 px and dpToPx(4) gives 12, each thumbnail is (1000 - 12 * 4) / 5 = 190 px
        // square.
        imageSize = (contentWidth - BitmapUtils.dpToPx(context, imageGap) * (columnCount - 1)) / columnCount;
    }


    /**
     * Builds one single-line promotion label. It writes labelRightMargin into the params it is
     * given. showLabels passes the same params object for every label, so all labels share that
     * margin and the 24 dp height.
     */
    private TextView createLabel(String name, LinearLayout.LayoutParams params) {
        TextView label = new TextView(context);
        label.setText(name);
        label.setBackgroundResource(R.drawable.shape_comment_label_bg);

        int padding = BitmapUtils.dpToPx(context, labelPadding);
        label.setPadding(padding, 0, padding, 0);
        label.setTextSize(12);
        label.setSingleLine();
        label.setClickable(true);
        label.setGravity(Gravity.CENTER);
        label.setTextColor(context.getResources().getColor(R.color.appTextColor));

        params.rightMargin = labelRightMargin;
        label.setLayoutParams(params);
        return label;
    }

    private void bindViews(View itemView) {
        commentLayout = (LinearLayout) itemView.findViewById(R.id.product_detail_comment_one_all_layout);
        headImage = (ImageView) itemView.findViewById(R.id.headImageView);
        nicknameText = (TextView) itemView.findViewById(R.id.nicknameText);
        createTimeText = (TextView) itemView.findViewById(R.id.createTimeText);
        essenceView = itemView.findViewById(R.id.commentEssenceView);
        contentText = (TextView) itemView.findViewById(R.id.commentContentText);
        replyText = (TextView) itemView.findViewById(R.id.commentReplyText);
        imageLayout = (LinearLayout) itemView.findViewById(R.id.commentImageLayout);
        labelLayout = (LinearLayout) itemView.findViewById(R.id.commentLabelLayout);;
        impressionView = itemView.findViewById(R.id.userImpressionView);
        // A label row spans the screen width minus one page padding and the label margin.
        // labelRightMargin is that page padding minus the same margin.
        labelMaxWidth = (int) (ScreenUtils.getScreenSize(context)[0] - context.getResources().getDimension(R.dimen.app_page_horizontal_padding) - context.getResources().getDimension(R.dimen.product_detail_comment_label_margin));
        labelExtraWidth = BitmapUtils.dpToPx(context, labelPadding * 2);
        labelRightMargin = (int) (context.getResources().getDimension(R.dimen.app_page_horizontal_padding) - context.getResources().getDimension(R.dimen.product_detail_comment_label_margin));

        titleLayout = (RelativeLayout) itemView.findViewById(R.id.product_detail_comment_title_layout);
        // Both the title row and the look-all row call onMoreClick, so setCallback must run before
        // either row can be tapped.
        titleLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                callback.onMoreClick();
            }
        });

        lookAllText = (TextView) itemView.findViewById(R.id.product_detail_look_for_all_comment);
        lookAllLayout = (RelativeLayout) itemView.findViewById(R.id.product_detail_look_for_all_comment_layout);
        lookAllLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onMoreClick();
            }
        });
    }


    /**
     * The image list is copied into an ArrayList when the listener is created, so the viewer gets
     * the list's entries as they were at bind time. The context must be an Activity, because it is
     * cast before PhotoDisplayActivity is started at the tapped index.
     */
    private void setImageClick(View imageView, final List<ProductSku> images, final int index) {
        final ArrayList<ProductSku> safeImages = new ArrayList<>(images);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PhotoDisplayActivity.start((Activity) context, safeImages, index);
            }
        });
    }

    /**
     * productComment must not be null. A blank avatar URL shows the default head image.
     */
    public void bindComment(ProductComment productComment) {

        if (!TextUtils.isEmpty(productComment.userImageUrl)) {
            com.bumptech.glide.Glide.with(context)
                    .load(productComment.userImageUrl)
                    .error(R.drawable.icon_head2)
                    .into(headImage);
        } else {
            headImage.setImageResource(R.drawable.icon_head2);
        }
        nicknameText.setText(productComment.userNick);
        createTimeText.setText(DateUtils.formatDateDots(productComment.commentTime));
        contentText.setText(productComment.content);
        if (TextUtils.isEmpty(productComment.replyContent)) {
            replyText.setVisibility(View.GONE);
        } else {
            replyText.setVisibility(View.VISIBLE);
            // The official-reply prefix from resources is joined directly to the reply text, with
            // no separator added.
            replyText.setText(context.getString(R.string.product_comment_official_reply) + productComment.replyContent);
        }
        if (productComment.top) { //精华评论
            essenceView.setVisibility(View.VISIBLE);
        } else {
            essenceView.setVisibility(View.GONE);
        }
        if (productComment.images != null && productComment.images.size() > 0) {
            // Old thumbnails are removed before new ones are added, so rebinding a recycled holder
            // does not stack images. When a comment has no images, the previous thumbnails stay in
            // the layout but the layout is hidden.
            imageLayout.removeAllViews();
            int num = productComment.images.size();
            // At most columnCount images are shown. For example, eight images give five
            // thumbnails, but each click handler still receives the full list of eight.
            num = num > columnCount ? columnCount : num;
            for (int i = 0; i < num; i++) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(imageSize, imageSize);
                ImageView imageView = new ImageView(context);
                imageLayout.addView(imageView);
                // Each image view has its own params object, so the last column gets no gap.
                if (i != columnCount - 1) {
                    params.rightMargin = BitmapUtils.dpToPx(context, imageGap);
                }
                imageView.setLayoutParams(params);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

                com.bumptech.glide.Glide.with(context)
                        .load(productComment.images.get(i).skuImage)
                        .placeholder(R.color.appImagePlaceholderColor)
                        .into(imageView);

                //图片点击显示大图
                setImageClick(imageView, productComment.images, i);
            }
            imageLayout.setVisibility(View.VISIBLE);
        } else {
            imageLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public <T extends Callback2> void setCallback(T callback2) {
        this.callback = (CommentCallback) callback2;
    }

    /**
     * Fills labelLayout with labels that each read title(type). Each label's width is its measured
     * text plus padding plus right margin, and that width is subtracted from rightSpace as the
     * label is placed.
     */
    public void showLabels(List<Promotion> promotions) {

        if (promotions != null && promotions.size() > 0) {
            LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(labelMaxWidth, ViewGroup.LayoutParams.WRAP_CONTENT);

            LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    BitmapUtils.dpToPx(context, 24.0F));

            LinearLayout layout = new LinearLayout(context);
            layoutParams1.topMargin = BitmapUtils.dpToPx(context, 10.0F);
            layout.setLayoutParams(layoutParams1);
            layout.setOrientation(LinearLayout.HORIZONTAL);

            int rightSpace = labelMaxWidth;
            labelLayout.removeAllViews();
            int a = 0; //只显示一行标签
            for (Promotion promotion : promotions) {
                if (a >= 1) {
                    break;
                }

                String labName = promotion.title + "(" + promotion.type + ")";
                TextView lab = createLabel(labName, layoutParams2);
                int width = (int) ScreenUtils.measureTextWidth(lab, labName) + labelExtraWidth + labelRightMargin;
                // If even the first label is wider than the row, an empty row is attached and that
                // label is not shown.
                if (width <= rightSpace) {
                    rightSpace = rightSpace - width;
                    layout.addView(lab);
                    continue;
                }

                // Only one row is ever attached. When a label does not fit, the filled row is
                // added, the label starts a fresh row and a becomes 1. The next pass then breaks,
                // and the a < 1 test keeps the fresh row out. For example, with a 1000 px row and
                // labels of 400, 400 and 300 px, the first two are shown and the third is dropped.
                rightSpace = labelMaxWidth;
                labelLayout.addView(layout);
                layout = new LinearLayout(context);
                layout.setLayoutParams(layoutParams1);
                layout.setOrientation(LinearLayout.HORIZONTAL);

                rightSpace = rightSpace - width;
                layout.addView(lab);
                a++;
            }

            // This is reached with a at 0 only when every label fit, so the single filled row
            // still has to be attached here.
            if (a < 1) {
                labelLayout.addView(layout);
            }
            labelLayout.setVisibility(View.VISIBLE);

        } else {
            labelLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The whole block is hidden unless promotions is non-null and the request holds at least one
     * comment. An empty promotions list still shows the block, but with the labels hidden.
     */
    public void bindComments(List<Promotion> promotions, CommentListRequest commentListRequest) {

        if (promotions != null && commentListRequest != null && commentListRequest.getComments() != null
                && commentListRequest.getComments().size() != 0) {
            commentLayout.setVisibility(View.VISIBLE);
            showLabels(promotions);
            List<ProductComment> comments = commentListRequest.getComments();
            if (comments != null && comments.size() > 0) {
                selectedComment = null;
                // Picks the first comment flagged top; if none is flagged, the last pass falls
                // back to index 0. For example, with three unflagged comments the loop reaches i =
                // 2 and selects comments.get(0). If the second comment is flagged, the loop stops
                // at i = 1.
                for (int i = 0; i < comments.size(); i++) {
                    ProductComment comment = comments.get(i);
                    if (comment.top) {
                        selectedComment = comment;
                        break;
                    }
                    //没有精华评论时显示第一条
                    if (i == comments.size() - 1) {
                        selectedComment = comments.get(0);
                        break;
                    }
                }
                bindComment(selectedComment);
            }
            String totalCountTip = context.getString(R.string.product_detail_comment_look_for_all);
            // The resource string is a format pattern that receives the request's total count, not
            // the size of the loaded list.
            lookAllText.setText(String.format(totalCountTip, commentListRequest.getTotalCount()));
        } else {
            commentLayout.setVisibility(View.GONE);
        }

    }

    public interface CommentCallback extends Callback2 {
        void onMoreClick();
    }
}
