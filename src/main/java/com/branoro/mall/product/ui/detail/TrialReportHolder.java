/*
 * Fills the trial report section of the product detail list from a ProductSeller and passes a tap
 * on it, as the report id, to a ReportClickListener. That listener arrives through setCallback,
 * which must run before any tap.
 */
package com.branoro.mall.product.ui.detail;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.branoro.mall.R;
import com.branoro.mall.product.model.ProductSeller;

public class TrialReportHolder extends BaseDetailViewHolder {

    private Context context;
    private RelativeLayout contentLayout;
    private ImageView reportImage;
    private TextView titleText;
    private TextView contentText;
    private TextView userNameText;
    private TextView timeText;
    private ReportClickListener listener;
    private ProductSeller trialReport;

    public TrialReportHolder(View itemView, Context context) {
        super(itemView, context);
        this.context = context;
        bindViews(itemView);
    }

    private void bindViews(View itemView){
        contentLayout = (RelativeLayout) itemView.findViewById(R.id.product_detail_trial_content);
        reportImage = (ImageView) itemView.findViewById(R.id.product_detail_trial_reportimg);
        titleText = (TextView) itemView.findViewById(R.id.product_detail_trial_reporttitle);
        contentText = (TextView) itemView.findViewById(R.id.product_detail_trial_reportcontent);
        userNameText = (TextView) itemView.findViewById(R.id.product_detail_trial_username);
        timeText = (TextView) itemView.findViewById(R.id.product_detail_trial_time);
    }

    public void bind(ProductSeller seller){
        trialReport = seller;
        // A null seller or an id of 0 or less leaves every view and the click handler as they
        // were.
        if(trialReport != null && trialReport.id > 0){
            titleText.setText(trialReport.reportTitle);
            contentText.setText(trialReport.reportContent);
            userNameText.setText(trialReport.userName);
            timeText.setText(trialReport.time);
            // If the report image fails to load, the view shows the placeholder color.
            com.bumptech.glide.Glide.with(context).load(trialReport.reportImage)
                    .error(R.color.appImagePlaceholderColor)
                    .into(reportImage);

            contentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The id is read from the field at tap time, not captured when bind ran.
                    listener.onReportClick(trialReport.id);
                }
            });
        }
    }

    public interface ReportClickListener extends Callback2{
        void onReportClick(long id);
    }

    @Override
    public <T extends Callback2> void setCallback(T cb) {
        // The cast throws ClassCastException if the callback is any other Callback2 type.
        listener = (ReportClickListener) cb;
    }
}
