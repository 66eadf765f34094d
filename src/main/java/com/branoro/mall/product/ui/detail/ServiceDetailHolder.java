/*
 * Shows a collapsible service description whose HTML is converted off the main thread. bind stores
 * the HTML and calls updateExpanded, which clears the text, starts an HtmlLoadTask, and then
 * applies the expanded state. The task parses the HTML with HtmlTextFormatter in the background
 * and sets the result on the main thread. Title clicks toggle the content and the arrow. Both the
 * bind path and the click path report the new state to the listener from setCallback, which must
 * be set first because it is not null-checked.
 */
package com.branoro.mall.product.ui.detail;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.branoro.mall.R;
import com.branoro.mall.base.ui.utils.HtmlTextFormatter;

public class ServiceDetailHolder extends BaseDetailViewHolder {

    private Context context;
    private RelativeLayout titleLayout;
    private TextView contentText;
    private ImageView arrowIcon;
    private ServiceExpandListener expandListener;
    private String html;

    public ServiceDetailHolder(View view, Context context) {
        super(view);
        this.context = context;
        initViews(view);
    }

    private void initViews(View view) {
        arrowIcon = (ImageView) view
                .findViewById(R.id.product_detail_service_arrow);
        titleLayout = (RelativeLayout) view
                .findViewById(R.id.product_detail_service_title_layout);
        contentText = (TextView) view
                .findViewById(R.id.product_detail_service_content);

        titleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The visibility of contentText is the only expanded state; GONE means collapsed.
                if (contentText.getVisibility() == View.GONE) {
                    expandListener.onExpandChanged(true);
                    contentText.setVisibility(View.VISIBLE);
                    arrowIcon
                            .setImageResource(R.drawable.icon_arrow_up_details);
                } else {
                    expandListener.onExpandChanged(false);
                    contentText.setVisibility(View.GONE);
                    arrowIcon
                            .setImageResource(R.drawable.icon_arrow_down_details);
                }
            }
        });
    }

    /**
     * Raw AsyncTask: the parameter array is cast to String[] and only its first element is parsed.
     */
    private class HtmlLoadTask extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] params) {
            return parseHtml((String[]) params);
        }

        @Override
        protected void onPostExecute(Object o) {
            setContent((CharSequence) o);
        }

        /**
         * 在后台解析记录Html内容
         *
         * @param params html内容
         */
        protected CharSequence parseHtml(String... params) {
            return HtmlTextFormatter.toSpannable(params[0]);
        }

        /**
         * 在主线程给控件设置内容
         */
        protected void setContent(CharSequence spannable) {
            contentText.setText(spannable);
        }
    }

    private void updateExpanded(boolean expanded) {
        // Cleared first so text from a previous bind is not shown while the new parse runs; the
        // parse starts whether or not the section is expanded.
        contentText.setText("");
        new HtmlLoadTask().execute(new String[]{html});
        if (expanded) {
            expandListener.onExpandChanged(true);
            contentText.setVisibility(View.VISIBLE);
            arrowIcon.setImageResource(R.drawable.icon_arrow_up_details);
        } else {
            expandListener.onExpandChanged(false);
            contentText.setVisibility(View.GONE);
            arrowIcon.setImageResource(R.drawable.icon_arrow_down_details);
        }
    }

    @Override
    public void setCallback(Callback2 listener) {
        // Expects a ServiceExpandListener; any other Callback2 makes this cast throw
        // ClassCastException.
        this.expandListener = (ServiceExpandListener) listener;
    }

    public interface ServiceExpandListener extends Callback2{
        void onExpandChanged(boolean expaned);
    }

    public void bind(String html, boolean expanded) {
        this.html = html;
        updateExpanded(expanded);
    }
}
