/*
 * Adapter for the message center, with one row per Session and a single layout. setMessages swaps
 * in the caller's list and redraws everything. Each bind fills the icon, title, smart-formatted
 * time and summary, sets an unread badge, and insets the divider on every row except the last. A
 * click forwards the bound Session to the listener, if one is set.
 */
package com.branoro.mall.message.ui.adapter;

import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branoro.mall.R;
import com.branoro.mall.message.model.Session;
import com.branoro.mall.util2.DateUtils;

import java.util.ArrayList;
import java.util.List;

public class MessageCenterAdapter extends RecyclerView.Adapter {

    public interface OnMessageClickListener {
        void onItemClick(Session message);
    }

    private List<Session> messages = new ArrayList<>();
    private OnMessageClickListener listener;


    @Override
    public int getItemCount() {
        return messages.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Every row uses the same layout, so one constant type is enough.
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = View.inflate(parent.getContext(), R.layout.layout_item_message_center, null);
        return new MessageCenterAdapter.MessageCenterViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ((MessageCenterViewHolder) viewHolder).bind(messages.get(position), position == getItemCount() - 1);
    }

    public void setListener(OnMessageClickListener listener) {
        this.listener = listener;
    }

    /**
     * Keeps the caller's list itself, so later changes to it need another notify before they show.
     */
    public void setMessages(List<Session> messages) {
        this.messages = messages;
        notifyDataSetChanged();
    }

    private class MessageCenterViewHolder extends RecyclerView.ViewHolder {

        private ImageView iconView;
        private TextView titleView;
        private TextView timeView;
        private TextView contentView;
        private View dividerView;
        private TextView unreadView;
        /**
         * Divider inset computed once per holder. Example: a page padding of 16px and an icon area
         * of 48px give 64px, which aligns the divider with the text after the icon.
         */
        private int normalMargin;
        private LinearLayout.LayoutParams layoutParams;

        public MessageCenterViewHolder(View itemView) {
            super(itemView);
            iconView = (ImageView) itemView.findViewById(R.id.messageNoticeImage);
            titleView = (TextView) itemView.findViewById(R.id.messageTitleText);
            timeView = (TextView) itemView.findViewById(R.id.messageTimeText);
            contentView = (TextView) itemView.findViewById(R.id.messageContentText);
            unreadView = (TextView) itemView.findViewById(R.id.unreadNumText);
            dividerView = itemView.findViewById(R.id.viewDivider);
            // Reused on every bind. Only leftMargin changes, and the height stays 1 pixel.
            layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);

            Resources resources = itemView.getContext().getResources();
            final float padding = resources.getDimension(R.dimen.app_page_horizontal_padding);
            final float width = resources.getDimension(R.dimen.message_notice_layout_width);
            normalMargin = (int) (padding + width);
        }

        public void bind(final Session session, boolean isLast) {
            if (isLast) {
                layoutParams.leftMargin = 0;
            } else {
                layoutParams.leftMargin = normalMargin;
            }
            dividerView.setLayoutParams(layoutParams);
            iconView.setImageResource(session.iconRes);
            titleView.setText(session.title);
            timeView.setText(DateUtils.formatSmartDate(session.time));
            contentView.setText(session.summary);

            // The badge caps at two characters. For example, 12 unread shows "9+", 3 shows "3",
            // and 0 or less hides the badge.
            if (session.unreadCount > 9) {
                unreadView.setVisibility(View.VISIBLE);
                unreadView.setText("9+");
            } else if (session.unreadCount > 0) {
                unreadView.setVisibility(View.VISIBLE);
                unreadView.setText(String.valueOf(session.unreadCount));
            } else {
                unreadView.setVisibility(View.GONE);
            }

            // The handler is replaced on each bind, so a recycled row reports the session it
            // currently shows.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(session);
                    }
                }
            });

        }
    }
}
