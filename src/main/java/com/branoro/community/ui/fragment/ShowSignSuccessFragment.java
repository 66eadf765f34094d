/*
 * Shows the sign-in success panel: a tip text chosen by the static useSecondTip flag and, when the
 * static signInfo has a title, a recommendation line rendered from HTML. Its data sits in static
 * fields, which must hold their values before onActivityCreated reads them, and onDestroy clears
 * the sign info fields. popIfShown lets other code remove the panel from the back stack while it
 * is on screen.
 */
package com.branoro.community.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.branoro.community.model.SignInfo;
import com.branoro.mall.R;
import com.branoro.mall.ui.common.BaseFragment;

public class ShowSignSuccessFragment extends BaseFragment {
    private static final String TAG = ShowSignSuccessFragment.class.getSimpleName();

    /**
     * Set to true once the view is ready and to false by popIfShown or when its view is destroyed.
     */
    private static boolean isShown = false;
    static CommentContentSpan pendingSignInfo;
    static SignInfo signInfo;
    private Button sendButton;
    private TextView tipText;
    private TextView recommendText;
    private TextView recommendView;
    private static boolean useSecondTip;

    public static void popIfShown(Activity activity) {
        if (isShown) {
            // Pops whatever entry is on top of the activity's fragment back stack, so it relies on
            // this panel being the most recent entry whenever isShown is true.
            activity.getFragmentManager().popBackStack();
            isShown = false;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_show_sign_success, container, false);
        bindViews(view);
        return view;
    }

    private void bindViews(View view) {
        sendButton = (Button) view.findViewById(R.id.buttonSend);
        tipText = (TextView) view.findViewById(R.id.signSuccessTip);
        recommendText = (TextView) view.findViewById(R.id.recommendContentText);
        recommendView = (TextView) view.findViewById(R.id.viewRecommend);
        view.findViewById(R.id.buttonAward).setOnClickListener(new AwardClickListener(this));
        sendButton.setOnClickListener(new SignSendClickListener(this));
        view.findViewById(R.id.buttonCancel).setOnClickListener(new CancelClickListener(this));
        super.attachTouchListener(view);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);
        isShown = true;

        if (useSecondTip) {
            tipText.setText(getString(R.string.sign_success_tip2));
        } else {
            tipText.setText(getString(R.string.sign_success_tip1));
        }

        // Html.fromHtml renders the formatted string that holds the category and the title. A
        // missing signInfo or an empty title hides recommendView with INVISIBLE, which keeps its
        // space in the layout, and clears the text.
        if (signInfo != null && !TextUtils.isEmpty(signInfo.title)) {
            recommendText.setText(Html.fromHtml(getString(R.string.sign_success_recommend_content, signInfo.category, signInfo.title)));
        } else {
            recommendView.setVisibility(View.INVISIBLE);
            recommendText.setText("");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing these stops a later showing from reusing old sign info; useSecondTip is not
        // reset and carries over.
        pendingSignInfo = null;
        signInfo = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Resetting the flag here stops popIfShown from popping the back stack after this view is
        // gone.
        isShown = false;
    }
}
