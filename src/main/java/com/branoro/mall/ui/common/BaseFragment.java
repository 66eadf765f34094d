/*
 * Base for fragments that holds a page title, a Handler for delayed tasks, and loading-dialog
 * helpers. These use the host BaseActivity's dialog and fall back to a ProgressDialog owned by the
 * fragment for other hosts.
 */
package com.branoro.mall.ui.common;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.os.Handler;
import android.view.View;

public abstract class BaseFragment extends Fragment {
    private Handler handler;
    private ProgressDialog progressDialog;
    protected String pageTitle;

    public boolean isLoadingEnabled() {
        return false;
    }

    public BaseFragment() {
        // The title starts as an empty string rather than null, so getPageTitle returns non-null
        // until setPageTitle is given null.
        this.pageTitle = "";
        this.handler = new Handler();
    }

    protected final void removeCallbacks(Runnable r) {
        this.handler.removeCallbacks(r);
    }

    public final void postDelayed(Runnable task, long delay) {
        this.handler.postDelayed(task, delay);
    }

    public void setPageTitle(String pageTitle) {
        this.pageTitle = pageTitle;
    }

    public String getPageTitle() {
        return this.pageTitle;
    }

    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    public void onResume() {
        super.onResume();
    }

    public void onPause() {
        super.onPause();
    }

    protected void attachTouchListener(View view) {
        view.setOnTouchListener(new FragmentTouchListener(this));
    }

    // uses the host activity's loading dialog when available, otherwise a plain ProgressDialog
    protected void showLoadingDialog(String msg, boolean cancelable) {
        Activity activity = getActivity();
        // a detached fragment has no activity to host a dialog, so nothing is shown.
        if (activity == null) {
            return;
        }
        // Delegating means a fragment and its BaseActivity host share one dialog.
        if (BaseActivity.class.isInstance(activity)) {
            ((BaseActivity) activity).showLoadingDialog(msg, cancelable);
            return;
        }
        // The ProgressDialog is created once and reused; its message and cancelable flag are set
        // on every call.
        if (this.progressDialog == null) {
            this.progressDialog = new ProgressDialog(activity);
        }
        this.progressDialog.setMessage(msg);
        this.progressDialog.setCancelable(cancelable);
        this.progressDialog.show();
    }

    protected void hideLoadingDialog() {
        Activity activity = getActivity();
        // isInstance(null) is false, so with no activity the fragment's own ProgressDialog, if
        // showing, is dismissed instead.
        if (BaseActivity.class.isInstance(activity)) {
            ((BaseActivity) activity).hideLoading();
        } else if (this.progressDialog != null && this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
        }
    }
}
