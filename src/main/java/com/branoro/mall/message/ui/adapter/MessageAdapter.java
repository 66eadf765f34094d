/*
 * RecyclerView adapter for one message list, with an optional "no more data" footer row after the
 * messages. getItemViewType maps each position to the message's type, or to 10 for the footer.
 * onCreateViewHolder inflates the layout for that type, and onBindViewHolder recomputes the same
 * type to cast the holder and call its bind. The message list and the click listener are adapter
 * fields that every inner holder reads. Each bind attaches a click handler that looks up the
 * listener only when the click happens, so a listener set after rows are bound still receives
 * their clicks.
 */
package com.branoro.mall.message.ui.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.branoro.mall.R;
import com.branoro.mall.base.ui.view.FixedRatioImageView;
import com.branoro.mall.base.ui.view.emoji.EmojiTextView;
import com.branoro.mall.message.model.Message2;
import com.branoro.mall.util2.DateUtils;

import java.util.ArrayList;
import java.util.List;

public class MessageAdapter extends RecyclerView.Adapter {

    public final static String TAG = MessageAdapter.class.getSimpleName();

    /**
     * setMessages stores the caller's list itself, not a copy, so the caller must not change that
     * list later without notifying the adapter, or the rows go stale.
     */
    private List<Message2> messages = new ArrayList<>();
    /**
     * May stay null. Clicks are then ignored, because every holder checks for null before
     * forwarding.
     */
    private OnItemClickListener listener;
    /**
     * When true, one extra position past the last message holds the footer.
     */
    private boolean showFooter = false;

    @Override
    public int getItemCount() {
        // Example: 5 messages with the footer on gives 6 items, and position 5 is the footer.
        return messages.size() + (showFooter ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {

        // 消息之后的“没有更多数据”底部项
        if (position >= messages.size()) {
            // 10 is reserved for the footer, so messages must not use type 10, or their rows would
            // get the empty footer layout and bind nothing.
            return 10;
        }

        Message2 message = messages.get(position);
        // Types 2, 3 and 4 have their own layouts. Every other value, including Message2's default
        // of 1, falls through to the plain text row.
        return message.type;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder result;
        View view;
        Context context = parent.getContext();
        switch (viewType) {
            case 2:
                view = View.inflate(context, R.layout.item_message_narmal_with_pic, null);
                result = new PicMessageViewHolder(view);
                break;
            case 3:
                view = View.inflate(context, R.layout.item_message_community_comment, null);
                result = new CommentViewHolder(view);
                break;
            case 4:
                view = View.inflate(context, R.layout.item_message_active_notice, null);
                result = new ActiveNoticeViewHolder(view);
                break;
            case 10:
                view = View.inflate(context, R.layout.layout_no_more_data, null);
                result = new FooterViewHolder(view);
                break;
            default:
                view = View.inflate(context, R.layout.item_message_narmal_no_pic, null);
                result = new MessageViewHolder(view);
        }
        return result;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The type is derived again from the position, so each cast below matches the holder that
        // onCreateViewHolder built for the same type.
        switch (getItemViewType(position)) {

            case 2:
                ((PicMessageViewHolder) viewHolder).bind(messages.get(position));
                break;
            case 3:
                ((CommentViewHolder) viewHolder).bind(messages.get(position), position == messages.size() - 1);
                break;
            case 4:
                ((ActiveNoticeViewHolder) viewHolder).bind(messages.get(position));
                break;
            case 10:
                // The footer row has no data to fill.
                break;
            default:
                ((MessageViewHolder) viewHolder).bind(messages.get(position));
                break;
        }
    }

    public interface OnItemClickListener {
        void onItemClick(Message2 message);
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void setMessages(List<Message2> messages) {
        this.messages = messages;
        // Every row is redrawn, because the old and new lists are not compared.
        notifyDataSetChanged();
    }

    /**
     * Default row for text-only messages. Its views are looked up once in the constructor and
     * reused on every bind.
     */
    private class MessageViewHolder extends RecyclerView.ViewHolder {


        private TextView timeView;
        private TextView titleView;
        private TextView contentView;
        private TextView bodyView;

        public MessageViewHolder(View itemView) {
            super(itemView);
            timeView = (TextView) itemView.findViewById(R.id.messageTimeText);
            titleView = (TextView) itemView.findViewById(R.id.msgTitleText);
            contentView = (TextView) itemView.findViewById(R.id.msgContentText);
            bodyView = (TextView) itemView.findViewById(R.id.msgBodyText);
        }

        public void bind(final Message2 message) {
            timeView.setText(DateUtils.formatSmartDate(message.time));
            titleView.setText(message.title);
            contentView.setText(message.content);
            bodyView.setText(message.body);

            // The handler is replaced on every bind because holders are recycled, so it always
            // forwards the message that is currently shown rather than an earlier one.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(message);
                    }
                }
            });
        }
    }

    private class ActiveNoticeViewHolder extends RecyclerView.ViewHolder {

        private TextView timeView;
        private TextView titleView;
        private TextView contentView;
        private FixedRatioImageView pictureView;

        public ActiveNoticeViewHolder(View itemView) {
            super(itemView);
            timeView = (TextView) itemView.findViewById(R.id.messageTimeText);
            titleView = (TextView) itemView.findViewById(R.id.activeTitleText);
            pictureView = (FixedRatioImageView) itemView.findViewById(R.id.activePicImage);
            pictureView.setRatio(0.4722222f);
            contentView = (TextView) itemView.findViewById(R.id.activeContentText);
        }

        public void bind(final Message2 message) {
            timeView.setText(DateUtils.formatSmartDate(message.time));
            titleView.setText(message.title);
            contentView.setText(message.content);

            // Visibility is set in both branches because a recycled holder keeps the state of the
            // row it showed before. GONE also removes the image's space when there is no URL.
            if (!TextUtils.isEmpty(message.imageUrl)) {
                pictureView.setVisibility(View.VISIBLE);
                Glide.with(itemView.getContext())
                        .load(message.imageUrl)
                        .dontAnimate()
                        .into(pictureView);
            } else {
                pictureView.setVisibility(View.GONE);
            }

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(message);
                    }
                }
            });
        }
    }

    private class PicMessageViewHolder extends RecyclerView.ViewHolder {


        private TextView timeView;
        private TextView titleView;
        private TextView contentView;
        private TextView bodyView;
        private ImageView pictureView;

        public PicMessageViewHolder(View itemView) {
            super(itemView);
            timeView = (TextView) itemView.findViewById(R.id.messageTimeText);
            titleView = (TextView) itemView.findViewById(R.id.msgTitleText);
            pictureView = (ImageView) itemView.findViewById(R.id.msgPicImage);
            contentView = (TextView) itemView.findViewById(R.id.msgContentText);
            bodyView = (TextView) itemView.findViewById(R.id.msgBodyText);
        }

        public void bind(final Message2 message) {
            timeView.setText(DateUtils.formatSmartDate(message.time));
            titleView.setText(message.title);
            contentView.setText(message.content);
            bodyView.setText(message.body);

            // Same rule as the notice row: a recycled holder must be hidden again when the new
            // message has no picture.
            if (TextUtils.isEmpty(message.imageUrl)) {
                pictureView.setVisibility(View.GONE);
            } else {
                pictureView.setVisibility(View.VISIBLE);
                // The white placeholder fills the slot until the image loads.
                Glide.with(itemView.getContext()).load(message.imageUrl).placeholder(R.color.appWhiteColor).into(pictureView);

            }
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(message);
                    }
                }
            });
        }
    }

    /**
     * Row for community comments: avatar, nickname, comment text and the commented topic. It shows
     * either the topic's image or its text, never both.
     */
    private class CommentViewHolder extends RecyclerView.ViewHolder {

        private TextView timeView;
        private ImageView headView;
        private TextView nicknameView;
        private EmojiTextView commentView;
        private EmojiTextView topicView;
        private ImageView topicImageView;
        /**
         * Left inset for the divider, computed once per holder. Example: a head width of 40px and
         * a padding of 12px give 40 + 12 * 2 = 64px, so the divider starts where the text column
         * begins.
         */
        private int marginLeft;
        private View dividerView;
        private LinearLayout.LayoutParams layoutParams;

        public CommentViewHolder(View itemView) {
            super(itemView);
            headView = (ImageView) itemView.findViewById(R.id.headImageView);
            topicImageView = (ImageView) itemView.findViewById(R.id.topicImageView);
            nicknameView = (TextView) itemView.findViewById(R.id.nicknameText);
            commentView = (EmojiTextView) itemView.findViewById(R.id.commentContentText);
            timeView = (TextView) itemView.findViewById(R.id.commentTimeText);
            topicView = (EmojiTextView) itemView.findViewById(R.id.topicContentText);
            dividerView = itemView.findViewById(R.id.viewDivider);
            // One params object per holder, reused on every bind: full width and 1 pixel high,
            // with only leftMargin changing.
            layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);

            Resources resources = itemView.getContext().getResources();
            float headImageWidth = resources.getDimension(R.dimen.comment_head_image_width);
            float padding = resources.getDimension(R.dimen.comment_layout_padding);
            marginLeft = (int) (headImageWidth + padding * 2);
        }

        public void bind(final Message2 message, boolean isLast) {
            // The last comment gets a full-width divider. The others are inset to line up past the
            // avatar.
            if (isLast) {
                layoutParams.leftMargin = 0;
            } else {
                layoutParams.leftMargin = marginLeft;
            }
            dividerView.setLayoutParams(layoutParams);

            // Comment rows take their date from commentTime, not from time as the other rows do.
            timeView.setText(DateUtils.formatSmartDate(message.commentTime));
            if (TextUtils.isEmpty(message.headImageUrl)) {
                // With no avatar URL, the default head drawable is loaded by resource id.
                // Integer.valueOf selects Glide's resource-id load rather than a string path.
                Glide.with(itemView.getContext()).load(Integer.valueOf(R.drawable.icon_head2)).into(headView);
            } else {
                Glide.with(itemView.getContext()).load(message.headImageUrl).placeholder(R.drawable.icon_head2).dontAnimate().into(headView);
            }
            nicknameView.setText(message.nickname);
            commentView.setText(message.commentContent);
            // A topic image takes precedence over the topic text. The text is set only in the else
            // branch, so when the image shows, the hidden text view may still hold an earlier
            // row's text.
            if (!TextUtils.isEmpty(message.topicImageUrl)) {
                Glide.with(itemView.getContext()).load(message.topicImageUrl).into(topicImageView);
                topicImageView.setVisibility(View.VISIBLE);
                topicView.setVisibility(View.GONE);
            } else {
                topicImageView.setVisibility(View.GONE);
                topicView.setVisibility(View.VISIBLE);
                topicView.setText(message.topicContent);
            }
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(message);
                    }
                }
            });
        }
    }

    public void setShowFooter(boolean showFooter) {
        // The item count changes by one, so every row is refreshed.
        this.showFooter = showFooter;
        notifyDataSetChanged();
    }

    /**
     * The footer's layout is static, so the holder keeps no view references.
     */
    private class FooterViewHolder extends RecyclerView.ViewHolder {
        public FooterViewHolder(View itemView) {
            super(itemView);
        }
    }
}
