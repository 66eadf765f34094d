/*
 * Shows one post that is waiting, sending or failed. setSendingSection stores a Message2, and
 * updateViews maps its first picture, its text and its status onto the thumbnail, text, progress
 * bar, state label and resend button. The resend and cancel buttons report back through
 * SendingItemClickListener with this view itself, and the receiver can read the held message
 * through getSendingSection.
 */
package com.branoro.mall.community.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.branoro.mall.R;
import com.branoro.mall.community.model.Message2;

import java.io.File;

/**
 * 社区美文帖子列表项视图（发送中或发送失败）。
 */
public class CommunitySendingSectionItemView extends FrameLayout {

    private Message2 sendingSection;
    private ImageView pictureView;
    private TextView textView;
    private TextView stateView;
    private ImageButton resendButton;
    private ProgressBar progressBar;
    /**
     * Receives the resend and cancel callbacks; taps are ignored while it is null.
     */
    private SendingItemClickListener listener;
    /**
     * Dispatches by view id; each callback passes this item view, not the message.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.buttonResend:
                    if (listener != null) {
                        listener.onResendClick(CommunitySendingSectionItemView.this);
                    }
                    break;
                case R.id.buttonCancel:
                    if (listener != null) {
                        listener.onCancelClick(CommunitySendingSectionItemView.this);
                    }
                    break;
            }
        }
    };

    public CommunitySendingSectionItemView(Context context) {
        super(context);
        initView(context, null, 0);
    }

    public CommunitySendingSectionItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs, 0);
    }

    public CommunitySendingSectionItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs, defStyleAttr);
    }

    /**
     * Needs sendingSection to be non-null; it is called only from setSendingSection.
     */
    private void updateViews() {
        Context context = getContext();

        if (sendingSection.pictures == null || sendingSection.pictures.isEmpty()) {
            pictureView.setVisibility(GONE);
        } else {
            pictureView.setVisibility(VISIBLE);
            // Only the first picture is shown, loaded from the local file path held in its name
            // and center-cropped.
            Glide.with(context)
                    .load(new File(sendingSection.pictures.get(0).name))
                    .centerCrop().into(pictureView);
        }
        if (TextUtils.isEmpty(sendingSection.sentence)) {
            // INVISIBLE rather than GONE, so the row keeps the text's space when there is no
            // sentence.
            textView.setVisibility(INVISIBLE);
        } else {
            textView.setVisibility(VISIBLE);
            textView.setText(sendingSection.sentence);
        }

        // A status value not listed here leaves the views as they were.
        switch (sendingSection.status) {
            case Waiting:
                stateView.setVisibility(INVISIBLE);
                progressBar.setVisibility(INVISIBLE);
                resendButton.setVisibility(GONE);
                break;
            case Sending:
                // The fraction is createTime divided by sendTime, with a zero sendTime giving 0.
                // For example, 30 and 120 give 0.25, which sets progress 25 on a bar whose max is
                // 100.
                double percent = sendingSection.sendTime > 0
                        ? (double) sendingSection.createTime / sendingSection.sendTime : 0;
                progressBar.setProgress((int) (percent * progressBar.getMax()));
                // Resets the secondary progress, so a bar that earlier showed the failed state is
                // cleared.
                progressBar.setSecondaryProgress(0);
                progressBar.setVisibility(VISIBLE);
                stateView.setText(R.string.sending);
                stateView.setTextColor(getResources().getColor(R.color.appTextColorSecondary));
                stateView.setVisibility(VISIBLE);
                resendButton.setVisibility(GONE);
                break;
            case Failed:
                // A failed send shows zero primary progress with the secondary progress full, so
                // the whole bar is drawn in the secondary style.
                progressBar.setProgress(0);
                progressBar.setSecondaryProgress(progressBar.getMax());
                progressBar.setVisibility(VISIBLE);
                stateView.setVisibility(VISIBLE);
                stateView.setTextColor(getResources().getColor(R.color.communitySectionStateFailed));
                stateView.setText(R.string.sendFailure);
                resendButton.setVisibility(VISIBLE);
                break;
        }
    }

    /**
     * The cancel button is not kept in a field; only its click listener is set.
     */
    private void initView(Context context, AttributeSet attrs, int defStyleAttr) {
        inflate(context, R.layout.layout_community_sending_section_item, this);
        pictureView = (ImageView) findViewById(R.id.viewPicture);
        textView = (TextView) findViewById(R.id.viewText);
        stateView = (TextView) findViewById(R.id.viewState);
        resendButton = (ImageButton) findViewById(R.id.buttonResend);
        resendButton.setOnClickListener(clickListener);
        findViewById(R.id.buttonCancel).setOnClickListener(clickListener);
        progressBar = (ProgressBar) findViewById(R.id.viewProgress);
    }

    public Message2 getSendingSection() {
        return sendingSection;
    }

    public void setOnButtonClickListener(SendingItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Refreshes right away; the views change again only when this is called again.
     */
    public void setSendingSection(Message2 sendingSection) {
        this.sendingSection = sendingSection;
        updateViews();
    }

    public interface SendingItemClickListener {
        /**
         * 发送失败的帖子，点击重新发送按钮的回调
         */
        void onResendClick(CommunitySendingSectionItemView itemView);

        /**
         * 点击取消按钮的回调
         */
        void onCancelClick(CommunitySendingSectionItemView itemView);
    }
}
