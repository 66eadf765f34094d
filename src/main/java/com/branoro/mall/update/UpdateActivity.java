/*
 * Shows the app-update dialog for an ApkUpdateInfo passed through the intent. On "update now" it
 * downloads the APK if needed and then installs it, showing a progress dialog meanwhile. start
 * packs the info and a statistics flag into the intent. onCreate makes the window fully
 * transparent so that only the dialog appears, then reads the info and shows the dialog. Download
 * and install callbacks may arrive off the main thread, so setLoading moves its work onto the UI
 * thread. The activity finishes on cancel and on every install or download result. After a
 * successful forced update it also calls App cleanup.
 */
package com.branoro.mall.update;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;

import com.branoro.mall.App;
import com.branoro.mall.R;
import com.branoro.mall.base.tracking.StatisticManager;
import com.branoro.mall.base.ui.common.BaseActivity;
import com.branoro.mall.base.ui.dialog.UpdateDialog;
import com.branoro.mall.version.Account;
import com.branoro.mall.update2.ApkUpdateInfo;
import com.branoro.mall.update2.UpdateManager;
import com.branoro.mall.util2.AppUtils;
import com.branoro.mall.util2.ScreenUtils;
import com.branoro.mall.util2.ToastUtils;

public class UpdateActivity extends BaseActivity {

    private Dialog updateDialog;
    private ProgressDialog progressDialog;
    private boolean needStatistics;

    /**
     * info must be non-null, because onCreate casts the extra and showUpdateDialog dereferences it
     * without a check.
     */
    public static void start(Context context, ApkUpdateInfo info, boolean needStatistics) {
        Intent intent = new Intent(context, UpdateActivity.class);
        intent.putExtra("INTENT_VERSION_INFO", info);
        intent.putExtra("INTENT_NEED_STATISTICS", needStatistics);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScreenUtils.setTranslucentStatus(this);

        Window window = getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        // An alpha of 0 makes the activity's own window invisible, so only the dialog shows over
        // the previous screen.
        wl.alpha = 0f;

        window.setAttributes(wl);
        ApkUpdateInfo versionInfo =
                (ApkUpdateInfo) getIntent().getSerializableExtra("INTENT_VERSION_INFO");
        showUpdateDialog(versionInfo);

        // Reading the flag after the dialog is shown still works, because it is only read when the
        // user taps update now.
        needStatistics = getIntent().getBooleanExtra("INTENT_NEED_STATISTICS", false);
    }

    private void showUpdateDialog(final ApkUpdateInfo info) {
        final UpdateDialog dialog = new UpdateDialog(this);
        dialog.setVersionAndTip(info.getVersion(), info.getDescription());
        dialog.setOnUpdateListener(new UpdateDialog.UpdateListener() {
            @Override
            public void onUpdateNow() {
                if (needStatistics) {
                    StatisticManager.logEvent(UpdateActivity.class, "UPDATE_POPVIEW_CLICK");
                }
                Account account = AppUtils.buildDeviceInfo(UpdateActivity.this);
                startDownload(info, account);
                dialog.dismiss();
            }

            @Override
            public void onCancel() {
                UpdateActivity.this.finish();
            }
        });
        // For a forced update the dialog cannot be dismissed with back, leaving only the update
        // choice.
        if (info.isForce()) {
            dialog.hideMenu();
            dialog.setCancelable(false);
        }
        // The show event is logged whatever the value of needStatistics, unlike the click event.
        StatisticManager.logEvent(UpdateActivity.class, "UPDATE_POPVIEW_SHOW");
        // If the activity is already finishing, no dialog is shown and updateDialog stays null.
        if (!isFinishing()) {
            dialog.show();
            updateDialog = dialog;
        }
    }

    private void startDownload(final ApkUpdateInfo info, final Account account) {
        setLoading(true);
        final UpdateManager.ResultCallback<Void> callback =
                new UpdateManager.ResultCallback<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        setLoading(false);
                        UpdateActivity.this.finish();

                        if (info.isForce()) {
                            // Cleanup runs only for forced updates and only after this activity
                            // has been told to finish.
                            App.getInstance().cleanup();
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        ToastUtils.showToastRes(UpdateActivity.this, R.string.apkUpdateFailedTip);
                        setLoading(false);
                        UpdateActivity.this.finish();
                    }
                };

        final UpdateManager updateManager = UpdateManager.getInstance(this);
        // An empty getInstall means the APK is not available locally yet, so it is downloaded
        // first and installed on success. Otherwise installation starts at once. Both paths end in
        // callback.
        if (TextUtils.isEmpty(info.getInstall())) {
            UpdateManager.ResultCallback<ApkUpdateInfo> resultCallback =
                    new UpdateManager.ResultCallback<ApkUpdateInfo>() {
                        @Override
                        public void onSuccess(ApkUpdateInfo result) {
                            // Installs using the original info rather than the result passed to
                            // this callback.
                            updateManager.installApk(
                                    UpdateActivity.this, info, account, callback);
                        }

                        @Override
                        public void onError(Exception e) {
                            setLoading(false);
                            ToastUtils.showToastRes(UpdateActivity.this, R.string.downloadFailedTip);
                            UpdateActivity.this.finish();
                        }
                    };
            updateManager.downloadApk(info, account, resultCallback);
        } else {
            updateManager.installApk(UpdateActivity.this, info, account, callback);
        }

    }

    private void setLoading(final boolean loading) {
        // A call from a background thread posts the same call to the UI thread and returns, so the
        // dialog work always runs on the main thread.
        if (!AppUtils.isMainThread()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setLoading(loading);
                }
            });
            return;
        }

        if (loading) {
            if (progressDialog == null) {
                // Created once, then reused while non-null. The last argument makes it
                // non-cancelable, so the user cannot dismiss it during an update.
                progressDialog = ProgressDialog.show(
                        this, null, getString(R.string.updating), false, false);
            } else if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        } else {
            if (progressDialog != null) {
                progressDialog.dismiss();
                // Cleared so the next loading call creates a fresh dialog.
                progressDialog = null;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both dialogs are dismissed here so that neither outlives the activity's window.
        if (updateDialog != null) {
            updateDialog.dismiss();
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }
}
