/*
 * Shows a dialog after a sign-in succeeds. The constructor inflates the layout and wires three
 * buttons, and setSignInfo later fills in the tip, the award button label and an optional HTML
 * recommendation. The award and send buttons pass the stored Profile to the SignSuccessListener
 * and then close the dialog; the cancel button only closes it. Nothing is bound until setSignInfo
 * runs, so it has to be called before the dialog is shown.
 */
package com.branoro.mall.community.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.branoro.mall.R;
import com.branoro.mall.community.model.Profile;

public class ShowSignSuccessDialog extends Dialog {
    /**
     * Callbacks for the two action buttons. Each receives the Profile last passed to setSignInfo.
     */
    public interface SignSuccessListener {
        public void onSendRecommend(Profile sign);
        public void onAward(Profile sign);
    }

    private Context context;
    private Profile signInfo;
    private boolean signed;
    private TextView signTipText;
    private TextView recommendContentText;
    private Button sendButton;
    private TextView recommendView;
    private SignSuccessListener listener;
    private Button awardButton;

    public ShowSignSuccessDialog(Context context) {
        super(context, R.style.AppDialog);
        initView(context);
    }

    /**
     * Stores the listener and profile that the button handlers read at click time, then fills the
     * views from the profile.
     */
    public void setSignInfo(boolean signed, Profile sign,
                            SignSuccessListener listener) {
        this.listener = listener;
        this.signInfo = sign;
        this.signed = signed;
        bindData();
    }

    private void bindData() {
        signTipText.setText(signInfo.keyword);
        // The award button falls back to a fixed label when sortDesc is empty.
        if (!TextUtils.isEmpty(signInfo.sortDesc)) {
            awardButton.setText(signInfo.sortDesc);
        } else {
            awardButton.setText("去抽奖赢大礼");
        }
        // The recommendation is built from a string resource that takes extra2 and then extra1 as
        // format arguments, and is rendered as HTML. When extra1 is empty, the recommendation
        // label is made INVISIBLE, so it keeps its layout space, and the text is cleared.
        if (signInfo != null && !TextUtils.isEmpty(signInfo.extra1)) {
            String htmlContent = context.getString(R.string.sign_success_recommend_content,
                    signInfo.extra2, signInfo.extra1);
            recommendContentText.setText(Html.fromHtml(htmlContent));
            recommendView.setVisibility(View.VISIBLE);
        } else {
            recommendView.setVisibility(View.INVISIBLE);
            recommendContentText.setText("");
        }
    }

    private void initView(Context context) {
        // Touching outside does not close the dialog, so the buttons decide how it ends.
        setCanceledOnTouchOutside(false);
        this.context = context;
        View view = View.inflate(context, R.layout.dialog_show_sign_success, null);

        sendButton = (Button) view.findViewById(R.id.buttonSend);
        signTipText = (TextView) view.findViewById(R.id.signSuccessTip);
        recommendContentText = (TextView) view.findViewById(R.id.recommendContentText);
        recommendView = (TextView) view.findViewById(R.id.viewRecommend);
        awardButton = (Button) view.findViewById(R.id.buttonAward);
        awardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, the click does nothing and the dialog stays open.
                if (listener != null) {
                    listener.onAward(signInfo);
                    dismiss();
                }
            }
        });
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSendRecommend(signInfo);
                    dismiss();
                }
            }
        });
        // Cancel always dismisses and never calls the listener.
        View cancelButton = view.findViewById(R.id.buttonCancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setContentView(view);
    }

}
