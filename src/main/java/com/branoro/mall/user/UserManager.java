/*
 * Keeps the signed-in session and user profile as static caches over the app database, and pushes
 * the login state to the request layer and to cookies. getSession and getUserInfo load lazily from
 * the database on first use. The save methods update the cache and the database together, and the
 * clear methods null the cache and clear the stored row. refreshLoginState and onLoginSuccess read
 * these caches to choose between a user-bound and an anonymous BaseDataSource and cookie set.
 * checkLoginState asks the server whether a locally valid session is still accepted.
 */
package com.branoro.mall.user;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.branoro.mall.App;
import com.branoro.mall.base.datasource.request.BaseDataSource;
import com.branoro.mall.base.datasource.request.DataSourceListener;
import com.branoro.mall.community.CommunityManager;
import com.branoro.mall.message.MessageCenter;
import com.branoro.mall.user.model.Session;
import com.branoro.mall.user.model.UserInfo;
import com.branoro.mall.user.remote.UserInfoTask;
import com.branoro.mall.util2.AppUtils;
import com.branoro.mall.util2.Analytics;

public class UserManager {

    public interface LoginCallback {
        void onResult(boolean isValid);
    }

    /**
     * Cached session. Null means it is not yet loaded or was cleared, so getSession queries the
     * database again.
     */
    private static Session session;

    /**
     * init user login data
     */
    public static void refreshLoginState(Context context) {
        // The visit key is pushed first on every call, whatever login state follows.
        BaseDataSource.putSetting(App.getInstance().getDatabase().getVisitKey());

        // These locals shadow the static caches. The getters fill those caches as a side effect.
        Session session = getSession();
        UserInfo userInfo = getUserInfo();
        // Stricter than isLoggedIn: a valid session with a missing profile or an empty mobile is
        // still treated as logged out here.
        if (session == null || !session.isValid()
                || userInfo == null || TextUtils.isEmpty(userInfo.mobile)) {
            BaseDataSource.setUser((Session) null);
            AppUtils.syncCookies(context, "", "");
        } else {
            BaseDataSource.setUser(session);
            AppUtils.syncCookies(context, session.userId, session.accessToken);
        }
    }

    public static void checkLoginState(Context context, final LoginCallback callback) {
        // Without a locally valid session no request is made, and the callback gets false at once
        // on the calling thread.
        if (isLoggedIn()) {
            new UserInfoTask(context, new DataSourceListener() {
                @Override
                public void onDataChanged(BaseDataSource dataSource, @NonNull BaseDataSource.LoadType loadType) {
                    if (callback != null) {
                        // A reply counts as valid only when the base class records no error for
                        // its result code.
                        callback.onResult(!dataSource.hasError());
                    }
                }

                @Override
                public void onError(BaseDataSource dataSource, @NonNull BaseDataSource.LoadType loadType, int errorCode) {
                    if (callback != null) {
                        callback.onResult(false);
                    }
                }
            }).load(BaseDataSource.LoadType.Network);
        } else if (callback != null) {
            callback.onResult(false);
        }
    }

    /**
     * session must be non-null, and its expireTime from the server is overwritten below.
     */
    public static void onLoginSuccess(Context context, Session session, UserInfo userInfo) {
        // session stays valid for 179 days
        session.expireTime = System.currentTimeMillis() + 15465600000L;

        Analytics.onEvent(context, "LOGIN_MESSAGE_VALID_SUCCESS");

        // Saved before setUser and the cookie sync, so later getSession calls already see the new
        // session.
        saveSession(session);
        BaseDataSource.setUser(session);
        AppUtils.syncCookies(context, session.userId, session.accessToken);

        MessageCenter.getInstance(context).clearCache();

        if (userInfo != null && !TextUtils.isEmpty(userInfo.mobile)) {
            // The just-saved profile is read back through getUserInfo below, so the user db opens
            // with its version, which is the field default of 1000 unless the parser set another.
            saveUserInfo(userInfo);

            // reset user db
            App.getInstance().openUserDb(UserManager.getUserInfo().version);

            // publish profile
            CommunityManager.publish(context, App.getInstance().getCommunityManager().getConfig());
        } else {
            // The session saved above is kept. isLoggedIn will then report true, while
            // refreshLoginState, which also needs a mobile, sets no user.
            clearUserInfo();

            App.getInstance().closeUserDb();
            App.getInstance().getDatabase().clearCommunityUser();
        }
    }

    /**
     * store user session
     */
    public static void saveSession(Session session) {
        UserManager.session = session;
        App.getInstance().getDatabase().saveSession(session);
    }

    public static void saveUserInfo(UserInfo userInfo) {
        // A null argument clears both the cache and the stored profile instead of storing null.
        if (userInfo != null) {
            UserManager.userInfo = userInfo;
            App.getInstance().getDatabase().saveProfile(userInfo);
        } else {
            clearUserInfo();
        }
    }

    /**
     * check if the user logged in and session existed
     */
    public static boolean isLoggedIn() {
        Session session = getSession();
        return (session != null && session.isValid());
    }

    public static Session getSession() {
        if (session == null) {
            session = App.getInstance().getDatabase().getUser();
        }
        return session;
    }

    public static void clearSession() {
        session = null;
        App.getInstance().getDatabase().clearUser();
    }

    private static UserInfo userInfo;

    public static UserInfo getUserInfo() {
        // If the database returns no profile, the cache stays null and every call queries again.
        if (userInfo == null) {
            userInfo = App.getInstance().getDatabase().getProfile();
        }
        return userInfo;
    }

    public static void clearUserInfo() {
        userInfo = null;
        App.getInstance().getDatabase().clearProfile();
    }

}
