/*
 * Lets the user report a section within a topic by choosing a reason from a radio group and
 * optionally describing it. The screen is opened for a result with both ids, which onCreate reads
 * back. submitReport checks the detail length, maps the checked radio button to a ReportType and
 * then sends a ReportLoader over the network with the shared callback. A detail is demanded only
 * while the editor is visible.
 */
package com.branoro.community.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.branoro.community.model.ReportType;
import com.branoro.community.loader.ReportLoader;
import com.branoro.mall.R;
import com.branoro.mall.datasource.base.DataCallback;
import com.branoro.mall.datasource.base.LoadType;
import com.branoro.mall.util.ScreenUtils;
import com.branoro.mall.util.ToastUtil;
import com.branoro.mall.ui.common.BaseActivity;
import com.branoro.mall.ui.view.TitleBarView;

public class CommunityReportActivity extends BaseActivity {

    private TitleBarView titleBar;
    private RadioGroup reportGroup;
    EditText editor;
    private Button submitButton;

    private long topicId;
    private long sectionId;

    private DataCallback reportCallback = new ReportDataCallback(this);

    private RadioGroup.OnCheckedChangeListener checkedListener = new ReportCheckedChangeListener(this);

    private View.OnClickListener submitListener = new ReportSubmitClickListener(this);
    private View.OnTouchListener touchListener = new ReportEditorTouchListener(this);

    /**
     * The limit applies to the raw text before any trimming: 201 characters are rejected with a
     * toast naming 200, while exactly 200 pass.
     */
    final void submitReport() {
        // the report detail is limited to 200 characters
        if (editor.getText().length() > 200) {
            ToastUtil.showToastText(this, getString(R.string.outOfSectionReportWordLimit, 200));
            return;
        }
        final ReportType report = selectedReportType();
        // With no button checked, the checked id is -1, no case matches and the result is null, so
        // nothing happens and no message is shown.
        if (report != null) {
            final String detail = editor.getText().toString();
            // A visible but empty editor stops the submit with a prompt; when the editor is not
            // visible an empty detail is sent as is.
            if (TextUtils.isEmpty(detail) && (editor.getVisibility() == View.VISIBLE)) {
                ToastUtil.showToastText(this, getString(R.string.writeReportDetail));
            } else {
                // The detail is sent untrimmed, together with both ids and the chosen type.
                new ReportLoader(this,sectionId, topicId, report, detail, reportCallback).load(LoadType.Network);
            }
        }
    }

    /**
     * Each of the six radio ids maps to one ReportType; any other id, including -1 for none
     * checked, gives null.
     */
    private ReportType selectedReportType() {
        ReportType report = null;
        switch (this.reportGroup.getCheckedRadioButtonId()) {
            case R.id.viewRubbishADV:
                report = ReportType.RubbishADV;
                break;
            case R.id.viewSexy:
                report = ReportType.Sexy;
                break;
            case R.id.viewViolence:
                report = ReportType.Violence;
                break;
            case R.id.viewCopy:
                report = ReportType.Copy;
                break;
            case R.id.viewPolity:
                report = ReportType.Political;
                break;
            case R.id.viewOther:
                report = ReportType.Other;
                break;
        }
        return report;
    }

    /**
     * The caller's request code is passed through; the ids are stored as longs and unboxed again
     * in onCreate.
     */
    public static void start(final Activity activity, final int requestCode, long sectionId, long topicId) {
        final Intent intent = new Intent(activity, CommunityReportActivity.class);
        intent.putExtra("INTENT_SECTIONID", sectionId);
        intent.putExtra("INTENT_TOPICID",topicId);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides the keyboard whenever the screen loses focus, not only when it closes.
        ScreenUtils.hideSoftInput(this, editor);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_community_report_option);
        ScreenUtils.initSoftInput(this);
        final Intent intent = getIntent();
        // Both ids come back from getSerializableExtra as boxed Long values and are unboxed into
        // the long fields.
        sectionId = (Long) intent.getSerializableExtra("INTENT_SECTIONID");
        topicId = (Long) intent.getSerializableExtra("INTENT_TOPICID");
        titleBar = (TitleBarView) findViewById(R.id.viewTitleBar);
        titleBar.setTitleText(R.string.report);
        titleBar.setLeftButtonVisible(true);
        titleBar.setLeftButtonIcon(R.drawable.icon_back);
        titleBar.setOnLeftButtonClickListener(new ReportBackClickListener(this));

        titleBar.setRightButtonVisible(false);

        reportGroup = (RadioGroup) findViewById(R.id.viewReportGroup);
        reportGroup.setOnCheckedChangeListener(checkedListener);
        editor = (EditText) findViewById(R.id.viewEditor);
        editor.setOnTouchListener(touchListener);
        submitButton = (Button) findViewById(R.id.viewReportButton);
        submitButton.setOnClickListener(submitListener);
    }

}
