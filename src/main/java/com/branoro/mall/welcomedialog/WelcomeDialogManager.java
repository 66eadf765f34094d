/*
 * Decides which startup popup, if any, to show once two server answers are in. start creates the
 * dialog and launches the start-page request and the update profile fetch. A good profile then
 * triggers an APK update check, which gates the popup, and a patch check, which runs on its own.
 * tryShow waits until both done flags are set, moves to the main thread, and tries in order a
 * forced update, the activity, the coupon, then an optional update. Last-shown times are kept in
 * the welcome_dialog preferences, keyed by link, coupon id or version.
 */
package com.branoro.mall.welcomedialog;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.text.format.Time;

import com.branoro.mall.base.datasource.request.BaseDataSource;
import com.branoro.mall.base.datasource.request.DataSourceListener;
import com.branoro.mall.base.tracking.StatisticManager;
import com.branoro.mall.base.ui.common.BaseActivity;
import com.branoro.mall.version.Account;
import com.branoro.mall.version.UpdateProfile;
import com.branoro.mall.update.UpdateActivity;
import com.branoro.mall.update2.ApkUpdateInfo;
import com.branoro.mall.update2.PatchUpdateInfo;
import com.branoro.mall.update2.UpdateManager;
import com.branoro.mall.util2.AppUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class WelcomeDialogManager {
    private BaseActivity activity;
    private StartPageInfo pageInfo;
    private ApkUpdateInfo updateInfo;
    /**
     * Set when the APK update check finishes either way, or when the profile fetch fails; tryShow
     * waits for it.
     */
    private boolean requestDone = false;
    private boolean startPageDone = false;
    /**
     * Set once any popup or update screen is shown. It is never cleared, so later candidates are
     * skipped.
     */
    private boolean shown = false;
    private WelcomeDialog dialog;


    private DataSourceListener startPageListener = new DataSourceListener() {
        @Override
        public void onDataChanged(BaseDataSource dataSource, @NonNull BaseDataSource.LoadType loadType) {
            // Only an error-free response records the settings and marks this side done.
            if (!dataSource.hasError()) {
                if (dataSource instanceof StartPageRequest) {
                    startPageDone = true;
                    pageInfo = ((StartPageRequest) dataSource).getInfo();
                    tryShow();
                }
            }
        }

        @Override
        public void onError(BaseDataSource dataSource, @NonNull BaseDataSource.LoadType loadType, int errorCode) {
            // A failed load still counts as done, with pageInfo left null, so a forced update can
            // still show.
            startPageDone = true;
            tryShow();
        }
    };

    /**
     * A profile failure sets requestDone directly, since no APK check follows it.
     */
    private UpdateManager.ResultCallback<UpdateProfile> updateListener = new UpdateManager.ResultCallback<UpdateProfile>() {
        @Override
        public void onSuccess(UpdateProfile profile) {
            // Device details are built once and shared by both checks.
            Account account = AppUtils.buildDeviceInfo(activity);
            fetchUpdateInfo(account);
            fetchVersionInfo(account);
        }

        @Override
        public void onError(Exception e) {
            requestDone = true;
            tryShow();
        }
    };

    public WelcomeDialogManager(BaseActivity activity) {
        this.activity = activity;
    }

    private double hoursBetween(long from, long to) {
        // Integer division truncates to whole hours before widening: 90 minutes gives 1.0, and 23
        // h 59 min gives 23.0.
        long diff = (to - from) / 1000 / 60 / 60;
        return diff;
    }

    private Date parseDate(String dateStr) {
        // Parsed in the device's default time zone. The empty string from a missing JSON field
        // fails here and yields null.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        Date date = null;
        try {
            date = format.parse(dateStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    private void checkActivity(long now) {
        // displayType is set before any check, so a later coupon or update check overwrites it
        // when this one shows nothing.
        pageInfo.displayType = 1;
        ActivityInfo activityInfo = pageInfo.activityInfo;
        Date startDate = parseDate(activityInfo.startTime);
        Date endTime = parseDate(activityInfo.endTime);
        if (startDate == null || endTime == null) {
            return;
        }
        // The window start is inclusive and the end exclusive, compared against server time.
        long startTime = startDate.getTime();
        long endTimes = endTime.getTime();
        // 活动开始时间在当前时间之前，结束活动时间在当前时间之后
        if (now >= startTime && now < endTimes) {
            SharedPreferences sp = activity.getSharedPreferences("welcome_dialog", Context.MODE_PRIVATE);
            // Last-shown time keyed by the activity link. -1 means never shown, which shows the
            // popup at once.
            long lastTime = sp.getLong(activityInfo.link, -1);
            if (lastTime > 0) {
                double hours = hoursBetween(lastTime, now);
                // Frequency 1 means once per 8:00 day boundary, 2 means every launch, and 3 means
                // every N hours from the period string. Other values show only the first time.
                if (pageInfo.activityFrequency == 1) {
                    if (shouldShowNow(lastTime, now)) {
                        showActivityPopup(pageInfo, now);
                    }
                } else if (pageInfo.activityFrequency == 2) {
                    showActivityPopup(pageInfo, now);
                } else if (pageInfo.activityFrequency == 3) {
                    double period;
                    try {
                        period = Double.parseDouble(pageInfo.activityFrequencyPeriod);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                        // An unparsable period stops the popup from ever repeating. For example,
                        // period "12" with 13.5 h elapsed gives 13 >= 12, so it shows.
                        period = Double.MAX_VALUE;
                    }
                    if (hours >= period) {
                        showActivityPopup(pageInfo, now);
                    }
                }
            } else {
                showActivityPopup(pageInfo, now);
            }
        }
    }

    private void checkCoupon(long now) {
        pageInfo.displayType = 2;
        CouponInfo couponInfo = pageInfo.couponInfo;
        Date startDate = parseDate(couponInfo.startTime);
        Date endTime = parseDate(couponInfo.endTime);
        if (startDate == null || endTime == null) {
            return;
        }
        long startTime = startDate.getTime();
        long endTimes = endTime.getTime();
        // 优惠券开始时间在当前时间之前，结束时间在当前时间之后
        if (now >= startTime && now < endTimes) {
            SharedPreferences sp = activity.getSharedPreferences("welcome_dialog", Context.MODE_PRIVATE);
            // Same scheme as the activity check, keyed by the coupon id as a string.
            long lastTime = sp.getLong(String.valueOf(couponInfo.oid), -1);
            if (lastTime > 0) {
                double hours = hoursBetween(lastTime, now);
                if (pageInfo.couponFrequency == 1) {
                    if (shouldShowNow(lastTime, now)) {
                        showCouponPopup(pageInfo, now);
                    }
                } else if (pageInfo.couponFrequency == 2) {
                    showCouponPopup(pageInfo, now);
                } else if (pageInfo.couponFrequency == 3) {
                    double period;
                    try {
                        period = Double.parseDouble(pageInfo.couponFrequencyPeriod);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                        period = Double.MAX_VALUE;
                    }
                    if (hours >= period) {
                        showCouponPopup(pageInfo, now);
                    }
                }
            } else {
                showCouponPopup(pageInfo, now);
            }
        }
    }

    private void checkUpdate(long now) {
        pageInfo.displayType = 3;
        SharedPreferences sp = activity.getSharedPreferences("welcome_dialog", Context.MODE_PRIVATE);
        // No time window here, only the frequency rules, keyed by the offered version string. This
        // runs only when updateInfo is non-null.
        long lastTime = sp.getLong(updateInfo.getVersion(), -1);
        if (lastTime > 0) {
            double hours = hoursBetween(lastTime, now);
            if (pageInfo.updateFrequency == 1) {
                if (shouldShowNow(lastTime, now)) {
                    showUpdate(updateInfo, now);
                }
            } else if (pageInfo.updateFrequency == 2) {
                showUpdate(updateInfo, now);
            } else if (pageInfo.updateFrequency == 3) {
                double period;
                try {
                    period = Double.parseDouble(pageInfo.updateFrequencyPeriod);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    period = Double.MAX_VALUE;
                }
                if (hours >= period) {
                    showUpdate(updateInfo, now);
                }
            }
        } else {
            showUpdate(updateInfo, now);
        }
    }

    /**
     * The timestamp is written before the dialog binds, so the show counts even if the image
     * download later fails.
     */
    private void showActivityPopup(StartPageInfo info, long now) {
        StatisticManager.logEvent(activity.getClass(), "ACTIVITY_POPVIEW_SHOW");
        SharedPreferences sp = activity.getSharedPreferences("welcome_dialog", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong(info.activityInfo.link, now);
        editor.apply();
        dialog.bindInfo(pageInfo);
        shown = true;
    }

    private void showCouponPopup(StartPageInfo info, long now) {
        StatisticManager.logEvent(activity.getClass(), "COUPON_POPVIEW_SHOW");
        SharedPreferences sp = activity.getSharedPreferences("welcome_dialog", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong(String.valueOf(info.couponInfo.oid), now);
        editor.apply();
        dialog.bindInfo(pageInfo);
        shown = true;
    }

    private boolean shouldShowNow(long from, long to) {
        // 间隔满24小时直接弹；否则以每天8:00为分界，判断两次时间之间是否跨过了分界点
        double hours = hoursBetween(from, to);
        // A full 24 h gap (after truncation) always shows. A shorter gap shows only if the 8:00
        // local boundary was crossed.
        if (hours >= 24) {
            return true;
        }
        Time previous = new Time();
        Time current = new Time();
        previous.set(from);
        current.set(to);
        int previousWeekday = previous.weekDay;
        int currentWeekday = current.weekDay;
        int previousHour = previous.hour;
        int currentHour = current.hour;

        // The same weekday within 24 h means the same date. It shows only when the first time is
        // before 8:00 and the second at or after 8:00, e.g. 7:30 to 9:00.
        if (previousWeekday == currentWeekday) {
            if (previousHour >= 8 || currentHour < 8) {
                return false;
            }
            return true;
        } else {
            // On different days everything shows except after 8:00 one day to before 8:00 the
            // next: 22:00 to 7:00 gives false, 22:00 to 9:00 gives true.
            if (previousHour >= 8 && currentHour < 8) {
                return false;
            }
            return true;
        }
    }

    private void showUpdate(final ApkUpdateInfo info, final long now) {
        // Called off the main thread, it reposts itself through activity.post, so the preference
        // write and the UpdateActivity start happen there.
        if (!AppUtils.isMainThread()) {
            activity.post(new Runnable() {
                @Override
                public void run() {
                    showUpdate(info, now);
                }
            });
        } else {
            SharedPreferences sp = activity.getSharedPreferences("welcome_dialog", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putLong(info.getVersion(), now);
            editor.apply();
            UpdateActivity.start(activity, info, true);
            shown = true;
        }
    }

    /**
     * Runs the selection only after both flags are true. It is synchronized because callbacks can
     * call it from different threads.
     */
    private synchronized void tryShow() {
        if (!requestDone || !startPageDone) {
            return;
        }
        if (Looper.myLooper() != Looper.getMainLooper()) { // the update check answers on its own thread; dialogs show on the main one
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    tryShow();
                }
            });
            return;
        }
        // AppUtils server time is used both for the window checks and for the stored timestamps.
        long now = AppUtils.currentServerTime();
        // A forced update ignores frequency and time windows, and through shown it blocks every
        // later candidate.
        if (updateInfo != null && updateInfo.isForce()) {
            if (!shown) {
                showUpdate(updateInfo, now);
            }
        }
        if (pageInfo == null) {
            return;
        }
        // A frequency of 0, which a missing field parses to, disables that popup.
        if (pageInfo.activityInfo != null && pageInfo.activityFrequency != 0) {
            if (!shown) {
                checkActivity(now);
            }
        }
        if (pageInfo.couponInfo != null && pageInfo.couponFrequency != 0) {
            if (!shown) {
                checkCoupon(now);
            }
        }
        // Skipped once a forced update has shown; otherwise the offered version goes through the
        // frequency rules.
        if (updateInfo != null && pageInfo.updateFrequency != 0) {
            if (!shown) {
                checkUpdate(now);
            }
        }
    }

    private void fetchUpdateInfo(final Account account) {
        // Both outcomes set requestDone, so a failed update check never leaves the popup waiting.
        UpdateManager.getInstance(activity).checkApkUpdate(account, new UpdateManager.ResultCallback<ApkUpdateInfo>() {
            @Override
            public void onSuccess(ApkUpdateInfo result) {
                requestDone = true;
                updateInfo = result;
                tryShow();
            }

            @Override
            public void onError(Exception e) {
                requestDone = true;
                tryShow();
            }
        });
    }

    private void fetchVersionInfo(final Account account) {
        UpdateManager.getInstance(activity).checkPatchUpdate(account, new UpdateManager.ResultCallback<PatchUpdateInfo>() {
            @Override
            public void onSuccess(PatchUpdateInfo info) {
                // Patch results bypass the popup flow and the done flags entirely.
                if (info != null) {
                    showRemoteDialog(info, account);
                }
            }

            @Override
            public void onError(Exception e) {
            }
        });
    }

    private void showRemoteDialog(final PatchUpdateInfo info, final Account account) {
        // Patch application reports only failures, by logging them; success does nothing.
        final UpdateManager.ResultCallback<Void> callback = new UpdateManager.ResultCallback<Void>() {
            @Override
            public void onSuccess(Void result) {
            }

            @Override
            public void onError(Exception e) {
                e.printStackTrace();
            }
        };
        final UpdateManager manager = UpdateManager.getInstance(activity);
        // With no install value, the patch is downloaded first and applied from the download
        // callback; otherwise it is applied directly.
        if (TextUtils.isEmpty(info.getInstall())) {
            manager.downloadPatch(info, new UpdateManager.ResultCallback<PatchUpdateInfo>() {
                @Override
                public void onSuccess(PatchUpdateInfo result) {
                    manager.applyPatch(activity, info, account, callback);
                }

                @Override
                public void onError(Exception e) {

                }
            });
        } else {
            manager.applyPatch(activity, info, account, callback);
        }
    }

    public void start() {
        // 从服务器获取当前平台的启动广告页信息
        // 同时获取服务器上的升级信息，两个需要信息都获取完毕得到服务器时间之后，再做判断，是否弹框
        requestDone = false;
        startPageDone = false;
        // Each start makes a fresh dialog, which the check methods bind into.
        dialog = new WelcomeDialog(activity);
        new StartPageRequest(activity, startPageListener).load(BaseDataSource.LoadType.Network);
        UpdateManager.getInstance(activity).fetchProfile(updateListener);
    }

    /**
     * Needs start to have run first, since dialog is created there.
     */
    public void requestCoupon() {
        dialog.requestCoupon();
    }
}
