/*
 * Logs in with a password after two preparatory network loads: LogKeySource, then NonceIdSource,
 * whose nonce is handed to LoginByPasswordTask. Each step is started from the success callback of
 * the step before it. start jumps straight to the nonce step when stored settings are empty. An
 * error at any step, whether through onError or a result with hasError, goes to fallbackListener,
 * which also receives the login task's own result.
 */
package com.branoro.mall.user.login.task;

import android.content.Context;
import android.support.annotation.NonNull;

import com.branoro.mall.base.datasource.request.BaseDataSource;
import com.branoro.mall.base.datasource.request.DataSourceListener;
import com.branoro.mall.user.remote.LogKeySource;
import com.branoro.mall.user.remote.LoginByPasswordTask;
import com.branoro.mall.user.remote.NonceIdSource;

public class LoginDispatcher {

    private final String sessionKey;
    private final String userToken;
    private final Context context;
    private final DataSourceListener fallbackListener;
    /**
     * The anonymous listener reads the constructor-set fields only at callback time. Results from
     * source types other than the two checked below are ignored.
     */
    private DataSourceListener listener = new DataSourceListener() {
        @Override
        public void onDataChanged(BaseDataSource dataSource, @NonNull BaseDataSource.LoadType loadType) {
            // A result flagged with an error ends the sequence, so no later step starts. Nothing
            // is reported if fallbackListener is null.
            if (dataSource.hasError()) {
                if (fallbackListener != null) {
                    fallbackListener.onDataChanged(dataSource, loadType);
                }
            } else {
                if (dataSource instanceof LogKeySource) {
                    new NonceIdSource(context, listener).load(BaseDataSource.LoadType.Network);
                } else if (dataSource instanceof NonceIdSource) {
                    String nonceId = ((NonceIdSource) dataSource).getNonceId();
                    // The login task reports to fallbackListener directly rather than to this
                    // listener, so the dispatcher takes no further part once the task starts.
                    new LoginByPasswordTask(context, userToken, sessionKey, nonceId, fallbackListener).load(BaseDataSource.LoadType.Network);
                }
            }
        }

        @Override
        public void onError(BaseDataSource dataSource, @NonNull BaseDataSource.LoadType loadType, int errorCode) {
            if (fallbackListener != null) {
                fallbackListener.onError(dataSource, loadType, errorCode);
            }
        }
    };

    public LoginDispatcher(Context context, String userToken, String sessionKey,
                           DataSourceListener fallbackListener) {
        this.context = context;
        this.userToken = userToken;
        this.sessionKey = sessionKey;
        this.fallbackListener = fallbackListener;
    }

    public void start() {
        boolean keysLost = BaseDataSource.isSettingsEmpty();
        // With no stored settings the LogKeySource step is skipped, and the login follows after
        // one preparatory load instead of two.
        if (keysLost) {
            new NonceIdSource(context, listener).load(BaseDataSource.LoadType.Network);
        } else {
            new LogKeySource(context, listener).load(BaseDataSource.LoadType.Network);
        }
    }

}
