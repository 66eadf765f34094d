/*
 * Shows a report form for a community topic. The caller opens it through start with section and
 * topic ids. The user picks a reason in a radio group and types a description only for the Other
 * reason. Pressing the report button checks the text, disables the button and starts a network
 * SectionReportSource load whose outcome arrives in requestCallback. Success shows a toast and
 * closes the screen. Errors show a message and re-enable the button for a retry, except for one
 * result code that closes the screen with result 1.
 */
package com.branoro.mall.community.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.branoro.mall.R;
import com.branoro.mall.base.datasource.request.BaseDataSource;
import com.branoro.mall.base.datasource.request.DataSourceListener;
import com.branoro.mall.base.ui.common.BaseActivity;
import com.branoro.mall.base.ui.view.TitleBarView;
import com.branoro.mall.community.model.ReportReason;
import com.branoro.mall.community.action.SectionReportSource;
import com.branoro.mall.util2.ScreenUtils;
import com.branoro.mall.util2.ToastUtils;

public class CommunityReportActivity extends BaseActivity {
    /**
     * Maximum description length in characters, checked on submit and also formatted into the
     * limit message.
     */
    private final int WordLimit = 200;

    private TitleBarView titleBar;
    private RadioGroup reportGroup;
    private EditText editor;
    private Button reportButton;

    private long sectionId;
    private long topicId;

    /**
     * Receives the outcome of the load started in submitReport; each path that keeps the screen
     * open re-enables the button that submitReport disabled.
     */
    private DataSourceListener requestCallback = new DataSourceListener() {
        @Override
        public void onDataChanged(BaseDataSource result, @NonNull BaseDataSource.LoadType loadType) {
            if (result.hasError()) {
                ToastUtils.showToast(CommunityReportActivity.this, result.getLoadKey());
                // This result code closes the screen and reports result 1 to the caller
                if (result.getResultCode() == 549916696)
                {
                    setResult(1);
                    finish();
                    return;
                }
                // Any other error leaves the screen open, so the button becomes usable again for a
                // retry.
                reportButton.setEnabled(true);
                return;
            }

            // Only a SectionReportSource result counts as a successful report.
            if (result instanceof SectionReportSource) {
                ToastUtils.showToastRes(CommunityReportActivity.this, R.string.reportSuccess);

                finish();
            }
        }

        @Override
        public void onError(BaseDataSource outdataSource, @NonNull BaseDataSource.LoadType loadType, int resultCode) {
            ToastUtils.showCustomToastRes(CommunityReportActivity.this, resultCode);
            reportButton.setEnabled(true);
        }
    };

    /**
     * Shows the description field only for the Other reason; switching to any other reason clears
     * its text and hides the keyboard, so the description sent with a non-Other reason is empty.
     */
    private RadioGroup.OnCheckedChangeListener checkedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            switch (checkedId) {
                case R.id.viewOther:
                    editor.setVisibility(View.VISIBLE);
                    break;
                default:
                    editor.setVisibility(View.GONE);
                    editor.setText(null);
                    ScreenUtils.hideSoftInput(CommunityReportActivity.this, editor);
                    break;
            }
        }
    };

    private View.OnClickListener submitListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            submitReport();
        }
    };

    /**
     * While a finger is down on the editor, the parent is told not to intercept touches, so a drag
     * scrolls the editor's text instead of the surrounding layout; the flag is released on
     * ACTION_UP.
     */
    private View.OnTouchListener editorTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            v.getParent().requestDisallowInterceptTouchEvent(true);
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_UP:
                    v.getParent().requestDisallowInterceptTouchEvent(false);
                    break;
            }
            // Returning false leaves the event to the EditText's own handling, so focus and cursor
            // placement still work.
            return false;
        }
    };

    /**
     * Opens the form for a result; the extra keys must match the ones read in onCreate.
     */
    public static void start(Activity activity, int requestCode, long sectionId, long topicId) {
        Intent intent = new Intent(activity, CommunityReportActivity.class);
        intent.putExtra("INTENT_SECTIONID", sectionId);
        intent.putExtra("INTENT_TOPICID", topicId);
        activity.startActivityForResult(intent, requestCode);
    }

    private void submitReport() {
        // Length counts characters: 201 characters shows the limit message and sends nothing,
        // while exactly 200 is accepted.
        if (editor.getText().length() > WordLimit) {
            ToastUtils.showToast(this, getString(R.string.outOfSectionReportWordLimit, WordLimit));
        } else {
            ReportReason type = getReportType();
            // With no reason selected the method returns without showing any message.
            if (type == null) {
                return;
            }

            String des = editor.getText().toString();
            // An empty description is rejected only while the editor is shown, that is for Other;
            // the other reasons pass with an empty string.
            if (TextUtils.isEmpty(des) && editor.getVisibility() == View.VISIBLE) {
                ToastUtils.showToast(this, getString(R.string.writeReportDetail));
            } else {
                // Disabling the button before the load stops duplicate submissions while the
                // request is in flight.
                reportButton.setEnabled(false);
                SectionReportSource source = new SectionReportSource(this, sectionId, topicId, type, des, requestCallback);
                source.load(BaseDataSource.LoadType.Network);
            }
        }
    }

    /**
     * Maps the checked radio button id to a reason; returns null when nothing is checked or the id
     * is not one of the six listed.
     */
    private ReportReason getReportType() {
        switch (reportGroup.getCheckedRadioButtonId()) {
            case R.id.viewRubbishADV:
                return ReportReason.RubbishADV;
            case R.id.viewSexy:
                return ReportReason.Sexy;
            case R.id.viewViolence:
                return ReportReason.Violence;
            case R.id.viewCopy:
                return ReportReason.Copy;
            case R.id.viewPolity:
                return ReportReason.Political;
            case R.id.viewOther:
                return ReportReason.Other;
        }

        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_community_report_option);
        // The keyboard is hidden as the form opens, since no reason is selected yet and the editor
        // is not meant to be in use.
        ScreenUtils.hideSoftInput(this, getWindow().getDecorView());

        Intent intent = getIntent();
        // The long values stored by start come back as boxed Long objects through
        // getSerializableExtra and are unboxed into the fields.
        sectionId = (Long) intent.getSerializableExtra("INTENT_SECTIONID");
        topicId = (Long) intent.getSerializableExtra("INTENT_TOPICID");

        titleBar = (TitleBarView) findViewById(R.id.viewTitleBar);
        titleBar.setTitleText(R.string.report);
        titleBar.setLeftButtonVisible(true);
        titleBar.setLeftButtonIcon(R.drawable.icon_back);
        titleBar.setOnLeftButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleBar.setRightButtonVisible(false);

        reportGroup = (RadioGroup) findViewById(R.id.viewReportGroup);
        reportGroup.setOnCheckedChangeListener(checkedChangeListener);
        editor = (EditText) findViewById(R.id.viewEditor);
        editor.setOnTouchListener(editorTouchListener);
        reportButton = (Button) findViewById(R.id.viewReportButton);
        reportButton.setOnClickListener(submitListener);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides the keyboard tied to the editor when the screen leaves the foreground.
        ScreenUtils.hideSoftInput(this, editor);
    }
}
