/*
 * Binder interface that controls the push connection from another process. initParam has to come
 * first, because the service side keeps those values and uses them only when startPushJNI runs.
 */
package com.branoro.mall.notification;

import android.os.IInterface;
import android.os.RemoteException;

/**
 *
 * 远程接口
 * 方法调用的顺序为：
 * 	1 {@link #initParam(int, String, String, int)}
 * 	2 {@link #startPushJNI()}
 * 	3 {@link #endPushJNI()}
 *
 */
public interface IPushInterface extends IInterface {


	void initParam(int uid, String subKey, String deviceToken, int log) throws RemoteException;

	void startPushJNI() throws RemoteException;

    void endPushJNI() throws RemoteException;

}
