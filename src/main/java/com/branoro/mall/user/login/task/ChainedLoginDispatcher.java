/*
 * Runs three network loads in order: LogKeySource, then NonceIdSource, then RebindMobileSource.
 * Each load is started from the success callback of the one before it, on taskListener. When
 * stored settings are empty, start skips the first load and begins at NonceIdSource. The last load
 * reports straight to nextListener, and any error on the way is forwarded there too, so the caller
 * sees a single outcome. The fields are set once in the constructor and are only read later,
 * inside callbacks.
 */
package com.branoro.mall.user.login.task;

import android.content.Context;
import android.support.annotation.NonNull;

import com.branoro.mall.base.datasource.request.BaseDataSource;
import com.branoro.mall.base.datasource.request.DataSourceListener;
import com.branoro.mall.user.remote.LogKeySource;
import com.branoro.mall.user.remote.NonceIdSource;
import com.branoro.mall.user.remote.RebindMobileSource;

public class ChainedLoginDispatcher {

    private final Context context;
    private final String userToken;
    private final String sessionKey;
    private final DataSourceListener nextListener;
    private final String accountId;
    /**
     * The callbacks read the final fields only when a load finishes, which is after the
     * constructor has set them, so this initializer can refer to them. A successful result from
     * any other source type is ignored.
     */
    private DataSourceListener taskListener = new DataSourceListener() {
        @Override
        public void onDataChanged(BaseDataSource dataSource, @NonNull BaseDataSource.LoadType loadType) {
            // A finished load that reports an error ends the chain here. If nextListener is null,
            // the failure is dropped without notice.
            if (dataSource.hasError()) {
                if (nextListener != null) {
                    nextListener.onDataChanged(dataSource, loadType);
                }
            } else {
                if (dataSource instanceof LogKeySource) {
                    new NonceIdSource(context, taskListener).load(BaseDataSource.LoadType.Network);
                } else if (dataSource instanceof NonceIdSource) {
                    // The nonce from the second step goes into the rebind request together with
                    // the token, key and account id given to the constructor.
                    String nonceId = ((NonceIdSource) dataSource).getNonceId();
                    new RebindMobileSource(context, userToken, sessionKey,
                        accountId, nonceId, nextListener).load(BaseDataSource.LoadType.Network);
                }
            }
        }

        @Override
        public void onError(BaseDataSource dataSource, @NonNull BaseDataSource.LoadType loadType, int errorCode) {
            if (nextListener != null) {
                nextListener.onError(dataSource, loadType, errorCode);
            }
        }
    };

    public ChainedLoginDispatcher(Context context, String userToken, String sessionKey,
                                  String accountId, DataSourceListener nextListener) {
        this.context = context;
        this.userToken = userToken;
        this.sessionKey = sessionKey;
        this.accountId = accountId;
        this.nextListener = nextListener;
    }

    public void start() {
        boolean keysLost = BaseDataSource.isSettingsEmpty();
        // Empty settings skip the key step, so the chain makes two loads instead of three.
        if (keysLost) {
            new NonceIdSource(context, taskListener).load(BaseDataSource.LoadType.Network);
        } else {
            new LogKeySource(context, taskListener).load(BaseDataSource.LoadType.Network);
        }
    }

}
