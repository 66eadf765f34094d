/*
 * Drives a RecyclerView of product comments laid out as one header row, one row per comment and
 * optional footer rows. setData stores the comments along with the header's impression labels and
 * score, and clears both footers. setFooters toggles the loading and no-more footers and refreshes
 * the list. getItemCount and getItemViewType share the same position arithmetic, and
 * onBindViewHolder relies on it to map a position back to a comment. The header builds wrapped
 * rows of label chips in code, and each comment row lays out up to five photo thumbnails and
 * forwards like taps to the registered CommentLikeListener.
 */
package com.branoro.mall.product.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.branoro.mall.R;
import com.branoro.mall.base.datasource.model.Promotion;
import com.branoro.mall.base.ui.activity.PhotoDisplayActivity;
import com.branoro.mall.product.model.ProductComment;
import com.branoro.mall.product.model.ProductSku;
import com.branoro.mall.util2.BitmapUtils;
import com.branoro.mall.util2.DateUtils;
import com.branoro.mall.util2.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品评论Adapter
 *
 */

public class CommentAdapter extends RecyclerView.Adapter {

    public static final String TAG = CommentAdapter.class.getSimpleName();

    /**
     * Receives like taps. The adapter only forwards the button, the comment and an id; it changes
     * neither the count nor the icon itself.
     */
    public interface CommentLikeListener {

        void onLikeClick(Button btn, ProductComment comment, long userId);
    }

    /**
     * Read when a button is tapped, so it may be set before or after rows are bound.
     */
    private CommentLikeListener listener;

    private List<ProductComment> comments = new ArrayList<>();//评论数据
    private boolean showLoadingFooter = false;//是否显示加载Footer
    private boolean showNoMoreFooter = false;//是否显示无更多Footer
    /**
     * Impression labels and overall score for the header row. Only setData sets them.
     */
    private List<Promotion> labels;
    private int score;

    /**
     * With no comments nothing is shown at all, header and footers included. Otherwise the count
     * is the comments plus the header plus each enabled footer; for example, 3 comments with the
     * loading footer on gives 5.
     */
    @Override
    public int getItemCount() {
        int count = 0;
        if (comments.size() == 0) {
            count = 0;
        } else {
            count = comments.size() + 1;//+1为头部大小
            if (showLoadingFooter) {
                count++;
            }//+1为Footer大小
            if (showNoMoreFooter) {
                count++;
            }//+1为Footer大小
        }
        return count;
    }


    /**
     * Types are 1 for the header at position 0, 2 for comments at positions 1 to size, 3 for the
     * loading footer right after the last comment, and 4 for the no-more footer after that. With 3
     * comments and both footers on, position 4 is type 3 and position 5 is type 4.
     */
    @Override
    public int getItemViewType(int position) {
        int type = 0;
        if (comments.size() > 0) {
            if (position == 0) {
                type = 1;
            } else if (position < comments.size() + 1) {//+1位头部大小
                type = 2;
            } else if (showLoadingFooter && position == comments.size() + 1) {
                type = 3;
            } else if (showNoMoreFooter) {
                type = 4;
            }
        }

        return type;
    }

    /**
     * Each view type gets its own layout. Both footer types share the plain FooterViewHolder
     * because they have no data to bind.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        Context context = parent.getContext();
        if (viewType == 1) {
            View itemView = View.inflate(context, R.layout.item_product_comment_header, null);
            viewHolder = new CommentHeaderViewHolder(itemView, context);
        } else if (viewType == 2) {
            View itemView = View.inflate(context, R.layout.item_product_comment, null);
            viewHolder = new CommentViewHolder(itemView, context);
        } else if (viewType == 3) {
            View itemView = View.inflate(context, R.layout.layout_loading_more, null);
            viewHolder = new FooterViewHolder(itemView);
        } else if (viewType == 4) {
            View itemView = View.inflate(context, R.layout.layout_no_more_data, null);
            viewHolder = new FooterViewHolder(itemView);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The type is recomputed from the position, so the same arithmetic picks the binding.
        // Footers (types 3 and 4) need no binding and fall through the switch.
        int viewType = getItemViewType(position);
        switch (viewType) {
            case 1:
                ((CommentHeaderViewHolder) holder).bind(labels, score);
                break;
            case 2:
                CommentViewHolder viewHolder = (CommentViewHolder) holder;

                // Subtract one because position 0 is the header, so position 1 shows
                // comments.get(0).
                viewHolder.bind(comments.get(position - 1));
                break;
        }
    }

    /**
     * 设置评论点赞监听
     *
     * @param listener
     */
    public void setListener(CommentLikeListener listener) {
        // Only stored here; CommentViewHolder reads it later, at click time.
        this.listener = listener;
    }

    /**
     * 设置数据源
     *
     * @param data
     */
    public void setData(List<ProductComment> data, List<Promotion> labels, int score) {
        // Replaces the comments by reference and hides both footers. setFooters makes the
        // notifyDataSetChanged call, so without it the new data would not be redrawn.
        this.labels = labels;
        this.score = score;
        comments = data;
        setFooters(false, false);
    }

    /**
     * 设置Footer
     */
    public void setFooters(boolean showLoadingFooter, boolean showNoMoreFooter) {
        // Both flags are set together. If both are true, the loading footer comes first and the
        // no-more footer follows it.
        this.showLoadingFooter = showLoadingFooter;
        this.showNoMoreFooter = showNoMoreFooter;
        notifyDataSetChanged();
    }

    private class FooterViewHolder extends RecyclerView.ViewHolder {

        public FooterViewHolder(View itemView) {
            super(itemView);
        }
    }

    //评论头部
    private class CommentHeaderViewHolder extends RecyclerView.ViewHolder {

        private Context context;

        private LinearLayout labelLayout;
        private View impressionView;
        private RatingBar scoreBar;

        /**
         * Width available to one row of labels, computed once in bindViews and reused on every
         * bind.
         */
        private int labelMaxWidth;
        private int labelPaddingDp = 8;//标签padding值
        private int labelGap;//标签左右padding之和
        private int labelMargin;//标签右边距

        public CommentHeaderViewHolder(View itemView, Context context) {
            super(itemView);
            this.context = context;
            View view = itemView;
            bindViews(view);
        }

        /**
         * 动态创建一个TextView作为标签
         *
         * @param text   标签名文本
         * @param params 布局
         * @return TextView标签
         */
        private TextView createLabel(String text, LinearLayout.LayoutParams params) {
            TextView tv = new TextView(context);
            tv.setText(text);//设置标签文本
            tv.setBackgroundResource(R.drawable.shape_comment_label_bg);//设置标签背景
            int padding = BitmapUtils.dpToPx(context, labelPaddingDp);//标签padding值
            tv.setPadding(padding, 0, padding, 0);
            tv.setTextSize(12);//标签字体
            tv.setSingleLine();//标签单行显示
            tv.setClickable(true);
            tv.setGravity(Gravity.CENTER);//标签内容居中
            tv.setTextColor(context.getResources().getColor(R.color.appTextColor));//设置标签字体颜色
            // Writes into the caller's params object. One object is shared by all labels of a
            // bind, so every chip gets the same right margin and the same 24dp height.
            params.rightMargin = labelMargin;//标签间距
            tv.setLayoutParams(params);
            return tv;
        }

        private void bindViews(View view) {
            labelLayout = (LinearLayout) view.findViewById(R.id.commentLabelLayout);
            impressionView = view.findViewById(R.id.userImpressionView);
            scoreBar = (RatingBar) view.findViewById(R.id.totalScoreBar);

            // Screen width minus the page padding and the label margin dimension. For example, a
            // 1080px screen with 48px padding and a 16px margin gives 1016px.
            labelMaxWidth = (int) (ScreenUtils.getScreenSize(context)[0] - context.getResources().getDimension(R.dimen.app_page_horizontal_padding) - context.getResources().getDimension(R.dimen.product_detail_comment_label_margin));
            labelGap = BitmapUtils.dpToPx(context, labelPaddingDp * 2);//标签左右padding之和

            // Chip spacing is the difference of the same two dimensions; with the values above, 48
            // − 16 = 32px.
            labelMargin = (int) (context.getResources().getDimension(R.dimen.app_page_horizontal_padding) - context.getResources().getDimension(R.dimen.product_detail_comment_label_margin));//标签间距
        }

        public void bind(List<Promotion> labels, int score) {
            // The score is read against a maximum of 1000, so a score of 800 fills 80% of the bar.
            scoreBar.setMax(1000);
            //获取商品总的评分
            scoreBar.setProgress(score);

            if (labels != null && labels.size() > 0) {
                int lenght = labels.size();
                // At most ten labels are shown; any beyond the tenth are ignored.
                if (lenght > 10) {
                    lenght = 10;
                }
                //每行标签布局参数
                LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(labelMaxWidth,
                        ViewGroup.LayoutParams.WRAP_CONTENT);//父是线性布局，WRAP_CONTENT参数才有效
                //单个标签布局参数
                LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, BitmapUtils.dpToPx(context, 24));

                LinearLayout linearLayout = new LinearLayout(context);//每行标签为横向的LinearLayout
                // params1 is shared by every row created below, so each row gets the full row
                // width and the same 10dp top spacing.
                params1.topMargin = BitmapUtils.dpToPx(context, 10);//标签行距为10dp
                linearLayout.setLayoutParams(params1);
                linearLayout.setOrientation(LinearLayout.HORIZONTAL);//设置横向显示

                int width = labelMaxWidth;//行总宽度
                // Removes rows from a previous bind, because the holder can be recycled for new
                // data.
                labelLayout.removeAllViews();
                for (int i = 0; i < lenght; i++) {
                    //标签内容：标签名 + (括号内数值)
                    String text = labels.get(i).title + "(" + labels.get(i).type + ")";
                    TextView textView = createLabel(text, params2);//获取标签
                    // Space one chip takes is the measured text width plus both paddings plus the
                    // right margin. Rows fill greedily: with a 300px row and chips of 120, 120 and
                    // 100px, the first two fit and leave 60px, so the third starts a new row and
                    // leaves 200px.
                    int textWidth = (int) ScreenUtils.measureTextWidth(textView, text) + labelGap + labelMargin;//标签实际占用宽度
                    if (textWidth <= width) {
                        linearLayout.addView(textView);//将标签加入行LinearLayout中
                        width = width - textWidth;//行剩余宽度
                    } else {
                        // The full row is attached before a new one is started.
                        labelLayout.addView(linearLayout);//标签总LinearLayout中添加行LinearLayout
                        //重新创建一个新的行LinearLayout
                        linearLayout = new LinearLayout(context);//每行标签为横向的LinearLayout
                        linearLayout.setLayoutParams(params1);
                        linearLayout.setOrientation(LinearLayout.HORIZONTAL);//设置横向显示
                        width = labelMaxWidth;//重置行剩余宽度
                        linearLayout.addView(textView);//将标签加入行LinearLayout中
                        width = width - textWidth;//行剩余宽度
                    }
                }
                // Attaches the final row, which the loop itself never adds.
                labelLayout.addView(linearLayout);//将行LinearLayout加入标签总LinearLayout中
                labelLayout.setVisibility(View.VISIBLE);
                impressionView.setVisibility(View.VISIBLE);

            } else {
                // Without labels, the whole impression area, including its heading view, is
                // hidden.
                labelLayout.setVisibility(View.GONE);
                impressionView.setVisibility(View.GONE);
            }
        }
    }

    //评论列表主体
    private class CommentViewHolder extends RecyclerView.ViewHolder {

        private Context context;

        private ImageView avatar;//用户头像
        private TextView nicknameText;//用户名
        private TextView createTimeText;//评价时间
        private View essenceView;//精华标识
        private TextView contentText;//评价详情
        private TextView replyText;//官方回复

        private LinearLayout imageLayout;//评论图片LinearLayout，最多5张一排显示
        private int imagesPerRow = 5;//一排图片张数
        private int imageSpacingDp = 4;//图片间距

        private Button likeButton;//点赞

        private int contentWidth; //LinearLayout内容宽度
        private int imageSize; //单张图片宽度

        public CommentViewHolder(View itemView, Context context) {
            super(itemView);
            this.context = context;
            View view = itemView;
            bindViews(view);

            Resources res = context.getResources();
            // Images span the screen width minus the page padding on both sides.
            contentWidth = (int) (ScreenUtils.getScreenSize(context)[0] - res.getDimension(R.dimen.app_page_horizontal_padding) * 2);//LinearLayout内容宽度
            // Five thumbnails share the width left after four 4dp gaps. For example, 1000px of
            // content with 12px gaps (4dp at density 3) gives (1000 − 48) / 5 = 190px per image
            // after integer division.
            imageSize = (contentWidth - BitmapUtils.dpToPx(this.context, imageSpacingDp) * (imagesPerRow - 1)) / imagesPerRow;//单张图片宽度
        }

        private void bindViews(View view) {
            avatar = (ImageView) view.findViewById(R.id.headImageView);
            nicknameText = (TextView) view.findViewById(R.id.nicknameText);
            createTimeText = (TextView) view.findViewById(R.id.createTimeText);
            essenceView = view.findViewById(R.id.commentEssenceView);
            contentText = (TextView) view.findViewById(R.id.commentContentText);
            replyText = (TextView) view.findViewById(R.id.commentReplyText);
            imageLayout = (LinearLayout) view.findViewById(R.id.commentImageLayout);
            likeButton = (Button) view.findViewById(R.id.commentLikeBtn);
        }

        private void setImageClick(View imageView, final ArrayList<ProductSku> items, final int position) {
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The holder's context is cast to Activity, so the list must be inflated with
                    // an Activity context. The viewer receives only the thumbnails shown in this
                    // row, plus the tapped index.
                    PhotoDisplayActivity.start((Activity) context, items, position);
                }
            });
        }


        /**
         * The adapter's listener field is read when the button is tapped, not when it is bound, so
         * a listener set later still receives clicks.
         */
        private void setLikeClick(final Button btn, final ProductComment item, final long userId) {
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onLikeClick(btn, item, userId);
                    }
                }
            });
        }

        public void bind(ProductComment comment) {
            // A null or empty url falls back to the default head drawable. That load still goes
            // through Glide, so any earlier request into this recycled avatar is replaced.
            if (!TextUtils.isEmpty(comment.userImageUrl)) {
                Glide.with(context).load(comment.userImageUrl).placeholder(R.drawable.icon_head2).dontAnimate().into(avatar);
            } else {
                //设置显示默认头像
                Glide.with(context).load(Integer.valueOf(R.drawable.icon_head2)).into(avatar);
            }

            nicknameText.setText(comment.userNick);
            createTimeText.setText(DateUtils.formatDateDots(comment.commentTime));
            contentText.setText(comment.content);

            if (TextUtils.isEmpty(comment.replyContent)) {
                replyText.setVisibility(View.GONE);
            } else {
                replyText.setVisibility(View.VISIBLE);
                replyText.setText(context.getString(R.string.product_comment_official_reply, comment.replyContent));
            }

            // The like count is shown as plain digits on the button.
            likeButton.setText(String.valueOf(comment.likeCount));

            // Both branches set the icon and the text colour, so a recycled button never keeps the
            // previous row's like state.
            if (comment.liked) {
                likeButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_praise_selected, 0, 0, 0);
                likeButton.setTextColor(context.getResources().getColor(R.color.product_comment_like_text));
            } else {
                likeButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_praise_normal, 0, 0, 0);
                likeButton.setTextColor(context.getResources().getColor(R.color.appSubColor));
            }
            // The value handed to the listener as userId is the comment's icSkuId field.
            setLikeClick(likeButton, comment, comment.icSkuId);

            // comment.top decides whether the essence marker is shown.
            if (comment.top) {
                essenceView.setVisibility(View.VISIBLE);

            } else {
                essenceView.setVisibility(View.GONE);
            }

            if (comment.images != null && comment.images.size() > 0) {
                // Old thumbnails are removed first, because the holder may have shown another
                // comment's images.
                imageLayout.removeAllViews();
                int lenght = comment.images.size();

                // One square params object of imageSize is reused for every thumbnail of this
                // comment.
                LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(imageSize, imageSize);

                // Only the first five images are shown; for example, 7 images give one row of 5
                // and no second row.
                int row = lenght > imagesPerRow ? imagesPerRow : lenght;//如果评论图片超过每排最大数，则按一排最大数来循环创建图片

                // The list passed to the photo viewer holds just the displayed images, so the tap
                // indexes line up with it.
                ArrayList<ProductSku> images = new ArrayList<>();
                images.clear();
                for (int i = 0; i < row; i++) {
                    images.add(comment.images.get(i));
                }

                for (int index = 0; index < row; index++) {
                    ImageView imageView = new ImageView(context);
                    imageLayout.addView(imageView);
                    if (index != imagesPerRow - 1) {
                        params1.rightMargin = BitmapUtils.dpToPx(context, imageSpacingDp);//除了最后一个，其它都有右边距，间距为4dp
                    }
                    imageView.setLayoutParams(params1);
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    setImageClick(imageView, images, index);
                    Glide.with(context).load(comment.images.get(index).skuImage).placeholder(R.color.appImagePlaceholderColor).into(imageView);
                }
                imageLayout.setVisibility(View.VISIBLE);
            } else {
                // Comments without images hide the image row entirely.
                imageLayout.setVisibility(View.GONE);
            }

        }
    }
}
