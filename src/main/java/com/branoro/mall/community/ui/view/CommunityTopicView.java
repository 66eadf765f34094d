/*
 * Displays a topic row: its name, its picture, a post-count line or an empty space, and a row of
 * label chips parsed from a pipe-separated string. setTopic also caps the name's width. The cap is
 * the screen width minus the picture, margins and paddings, minus every label added, so the labels
 * fit beside the name. setTopic reads enterTopicVisible, so setEnterTopicVisible must run before
 * setTopic for the arrow's width to be subtracted.
 */
package com.branoro.mall.community.ui.view;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.branoro.mall.R;
import com.branoro.mall.community.model.Topic;
import com.branoro.mall.util2.ScreenUtils;

import java.util.StringTokenizer;

/**
 * 社区话题视图。
 */
public class CommunityTopicView extends FrameLayout {

    private TextView nameView;
    private ImageView pictureView;
    private TextView descriptionView;
    private LinearLayout labelsLayout;
    private View commentDivider;
    private View divider;
    /**
     * Kept so that setTopic can reserve the enter icon's width when computing the name's width.
     */
    private boolean enterTopicVisible = false;
    private ImageView enterTopicView;

    public CommunityTopicView(Context context) {
        super(context);
        initView(context, null, 0);
    }

    public CommunityTopicView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs, 0);
    }

    public CommunityTopicView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs, defStyleAttr);
    }

    private void initView(Context context, AttributeSet attrs, int defStyleAttr) {
        inflate(context, R.layout.layout_community_topic, this);
        pictureView = (ImageView) findViewById(R.id.viewTopicPicture);
        nameView = (TextView) findViewById(R.id.viewTopicName);
        labelsLayout = (LinearLayout) findViewById(R.id.viewTopicLabels);
        descriptionView = (TextView) findViewById(R.id.viewTopicDescription);
        commentDivider = findViewById(R.id.viewCommentDivider);
        divider = findViewById(R.id.viewDivider);
        enterTopicView = (ImageView) findViewById(R.id.viewEnterTopic);
    }

    public void setDividerVisible(boolean visible) {
        if (visible) {
            divider.setVisibility(VISIBLE);
        } else {
            divider.setVisibility(GONE);
        }
    }

    public void setEnterTopicVisible(boolean visible) {
        enterTopicVisible = visible;
        if (visible) {
            enterTopicView.setVisibility(VISIBLE);
        } else {
            enterTopicView.setVisibility(GONE);
        }
    }

    public void setTopic(Topic topic) {
        Context context = getContext();
        Resources resources = getResources();

        nameView.setText(topic.name);

        // The post count shows only when topicUrl is empty; otherwise the view is INVISIBLE and
        // keeps its space.
        if (TextUtils.isEmpty(topic.topicUrl)) {
            descriptionView.setVisibility(VISIBLE);
            descriptionView.setText(context.getString(R.string.formatTopicSectionCount, topic.sectionNum));
        } else {
            descriptionView.setVisibility(INVISIBLE);
        }

        if (TextUtils.isEmpty(topic.pictureUrl)) {
            // Clearing first cancels any pending Glide load into this view, so an earlier request
            // cannot replace the transparent image afterwards.
            Glide.clear(pictureView);
            pictureView.setImageResource(R.color.transparent);
        } else {
            Glide.with(context)
                    .load(topic.pictureUrl).placeholder(R.color.transparent).error(R.color.transparent)
                    .into(pictureView);
        }

        labelsLayout.removeAllViews();
        int screenWidth = ScreenUtils.getScreenSize(context)[0];
        int pictureWidth = resources.getDimensionPixelSize(R.dimen.communityTopicImageSize);
        int margin = resources.getDimensionPixelSize(R.dimen.communityItemHorizontal);
        int padding = resources.getDimensionPixelSize(R.dimen.appItemPaddingHorizontal);
        int enterIconSize = resources.getDimensionPixelSize(R.dimen.communityEnterTopicSize);
        // Example: screen 1080, picture 150, margin 30, padding 20 and labels margin 10 give 1080
        // - 150 - 60 - 40 - 10 = 820.
        int maxWidth = screenWidth - pictureWidth - margin * 2 - padding * 2
                - resources.getDimensionPixelSize(R.dimen.communityTopicLabelsMargin);
        if (enterTopicVisible) {
            maxWidth -= enterIconSize;
        }

        if (!TextUtils.isEmpty(topic.orderDesc)) {
            int labelSize = resources.getDimensionPixelSize(R.dimen.communityTopicLabelSize);
            int labelMargin = resources.getDimensionPixelSize(R.dimen.communityTopicLabelMargin);
            // StringTokenizer never returns empty tokens, so "a||b" yields only "a" and "b".
            StringTokenizer stringTokenizer = new StringTokenizer(topic.orderDesc, "|");
            while (stringTokenizer.hasMoreTokens()) {
                String str = stringTokenizer.nextToken();
                if (!TextUtils.isEmpty(str)) {
                    TextView labelView = (TextView) inflate(context, R.layout.layout_topic_label, null);
                    labelView.setText(str);
                    // Picks the chip background by a case-insensitive match against four label
                    // strings; any other text falls back to the hot background.
                    labelView.setBackgroundResource(str.equalsIgnoreCase(context.getString(R.string.topicHot)) ? R.drawable.drawable_topic_label_bg_hot
                            : str.equalsIgnoreCase(context.getString(R.string.topicNew)) ? R.drawable.drawable_topic_label_bg_new
                            : str.equalsIgnoreCase(context.getString(R.string.topicTop)) ? R.drawable.drawable_topic_label_bg_top
                            : str.equalsIgnoreCase(context.getString(R.string.topicPrime)) ? R.drawable.drawable_topic_label_bg_prime
                            : R.drawable.drawable_topic_label_bg_hot);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT, labelSize);
                    // Each label is estimated as its character count times labelSize plus 5; two
                    // characters at labelSize 40 subtract 85.
                    maxWidth -= str.length() * labelSize + 5;
                    // Only labels after the first get a left margin, and that margin is also taken
                    // from the name's width.
                    if (labelsLayout.getChildCount() > 0) {
                        layoutParams.leftMargin = labelMargin;
                        maxWidth -= labelMargin;
                    }
                    labelsLayout.addView(labelView, layoutParams);
                }
            }
        }
        nameView.setMaxWidth(maxWidth);
    }

    public void setTopicDividerVisible(boolean visible) {
        if (visible) {
            commentDivider.setVisibility(VISIBLE);
        } else {
            // Uses INVISIBLE, so the divider keeps its space, unlike setDividerVisible, which uses
            // GONE.
            commentDivider.setVisibility(INVISIBLE);
        }
    }

}
