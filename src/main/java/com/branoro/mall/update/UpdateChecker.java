/*
 * Checks a BaseActivity for both full APK updates and patch updates. checkUpdate does nothing when
 * there is no network. Otherwise it fetches the update profile, builds device info and starts two
 * independent queries. The APK query opens UpdateActivity or shows a "no new version" toast. The
 * patch query downloads the patch when needed and applies it silently. Profile and APK failures
 * show a network toast, while patch failures are ignored or only printed.
 */
package com.branoro.mall.update;

import android.text.TextUtils;

import com.branoro.mall.R;
import com.branoro.mall.base.ui.common.BaseActivity;
import com.branoro.mall.base.ui.utils.NetworkUtils;
import com.branoro.mall.version.Account;
import com.branoro.mall.version.UpdateProfile;
import com.branoro.mall.update2.ApkUpdateInfo;
import com.branoro.mall.update2.PatchUpdateInfo;
import com.branoro.mall.update2.UpdateManager;
import com.branoro.mall.util2.AppUtils;
import com.branoro.mall.util2.ToastUtils;

public class UpdateChecker {

    private BaseActivity activity;

    public UpdateChecker(BaseActivity activity) {
        this.activity = activity;
    }

    public void checkUpdate() {
        if (NetworkUtils.isNetworkConnected(activity)) {
            UpdateManager.getInstance(activity).fetchProfile(checkCallback);
        }
    }

    /**
     * The field initializer runs before the constructor body, but it only captures this; activity
     * is read when the callback fires, after construction.
     */
    private UpdateManager.ResultCallback<UpdateProfile> checkCallback =
            new UpdateManager.ResultCallback<UpdateProfile>() {
        @Override
        public void onSuccess(UpdateProfile profile) {
            // The profile argument is never read; it only gates the two queries, which run
            // independently and may finish in either order.
            Account account = AppUtils.buildDeviceInfo(activity);
            queryLatestVersion(account);
            fetchUpdateInfo(account);
        }

        @Override
        public void onError(Exception e) {
            ToastUtils.showToastRes(activity, R.string.networkError);
        }
    };

    private void queryLatestVersion(Account account) {
        UpdateManager.getInstance(activity).checkApkUpdate(account,
                new UpdateManager.ResultCallback<ApkUpdateInfo>() {
                    @Override
                    public void onSuccess(final ApkUpdateInfo info) {
                        activity.post(new Runnable() {
                            @Override
                            public void run() {
                                // A null info means no newer version was found, so only a toast is
                                // shown. Otherwise UpdateActivity opens with statistics turned
                                // off.
                                if (info == null) {
                                    ToastUtils.showToastRes(activity, R.string.noNewVersionAvailable);
                                    return;
                                }
                                UpdateActivity.start(activity, info, false);
                            }
                        });
                    }

                    @Override
                    public void onError(Exception e) {
                        // Shown directly, without going through activity.post as the success path
                        // does.
                        ToastUtils.showToastRes(activity, R.string.networkError);
                    }
                });
    }

    private void fetchUpdateInfo(final Account account) {
        UpdateManager.getInstance(activity).checkPatchUpdate(account,
                new UpdateManager.ResultCallback<PatchUpdateInfo>() {
                    @Override
                    public void onSuccess(final PatchUpdateInfo patchInfo) {
                        // A null patchInfo means there is no patch, and nothing further happens.
                        if (patchInfo != null) {
                            downloadUpdate(patchInfo, account);
                        }
                    }

                    // Patch-check failures are dropped, so the user sees no error from this path.
                    @Override
                    public void onError(Exception e) {
                    }
                });
    }

    private void downloadUpdate(final PatchUpdateInfo patchInfo, final Account account) {
        final UpdateManager.ResultCallback<Void> callback =
                new UpdateManager.ResultCallback<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                    }

                    @Override
                    public void onError(Exception e) {
                        e.printStackTrace();
                    }
                };

        final UpdateManager updateManager = UpdateManager.getInstance(activity);
        // Follows the same shape as the APK flow: an empty getInstall means download first and
        // then applyPatch, otherwise apply directly. Success is silent and failure only prints the
        // stack trace.
        if (TextUtils.isEmpty(patchInfo.getInstall())) {
            UpdateManager.ResultCallback<PatchUpdateInfo> resultCallback =
                    new UpdateManager.ResultCallback<PatchUpdateInfo>() {
                        @Override
                        public void onSuccess(PatchUpdateInfo result) {
                            updateManager.applyPatch(activity, patchInfo, account, callback);
                        }

                        // A failed patch download is neither applied nor reported.
                        @Override
                        public void onError(Exception e) {
                        }
                    };
            updateManager.downloadPatch(patchInfo, resultCallback);
        } else {
            updateManager.applyPatch(activity, patchInfo, account, callback);
        }
    }

}
