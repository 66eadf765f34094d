/*
 * Server-side base for IPushInterface, with PushManager as the implementation. asInterface hands
 * callers in the same process the object itself, and wraps a binder from elsewhere in
 * IPushInterface$Stub$Proxy. onTransact checks the interface token, reads the arguments in the
 * order the proxy wrote them, calls the matching method and writes a no-exception reply. The
 * transaction codes must stay the same on both sides.
 */
package com.branoro.mall.notification;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * 接口名：{@link IPushInterface}
 *
 */
public abstract class IPushInterface$Stub extends Binder implements
        IPushInterface {
    private static final String DESCRIPTOR = "com.branoro.mall.notification.IPushInterface";

    /**
     * 初始化远程调用接口的参数
     */
    static final int TRANSACTION_initParam = IBinder.FIRST_CALL_TRANSACTION;
    /**
     * 启动连接到push服务器
     */
    static final int TRANSACTION_startPushJNI = IBinder.FIRST_CALL_TRANSACTION + 1;
    /**
     * 断开与服务器的连接
     */
    static final int TRANSACTION_endPushJNI = IBinder.FIRST_CALL_TRANSACTION + 2;


    public IPushInterface$Stub() {
        // Registers this object under DESCRIPTOR, so queryLocalInterface in asInterface finds it
        // when the caller is in the same process.
        this.attachInterface(this, DESCRIPTOR);
    }

    public static IPushInterface asInterface(IBinder obj) {
        if (obj == null) {
            return null;
        }
        // This is null when the binder belongs to another process, which sends the call down the
        // proxy path.
        IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
        if (iin != null && iin instanceof IPushInterface) {
            return (IPushInterface) iin;
        }
        return new IPushInterface$Stub$Proxy(obj);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
            throws RemoteException {
        switch (code) {
            case INTERFACE_TRANSACTION: {
                // Answers the standard descriptor query that Binder uses to identify the
                // interface.
                reply.writeString(DESCRIPTOR);
                return true;
            }
            case TRANSACTION_initParam: {
                // Rejects parcels whose leading token is not DESCRIPTOR before any argument is
                // read.
                data.enforceInterface(DESCRIPTOR);

                int uid = data.readInt();
                String subKey = data.readString();
                String deviceToken = data.readString();
                int logFlag = data.readInt();

                this.initParam(uid, subKey, deviceToken, logFlag);
                // Lets the proxy's readException return normally.
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_startPushJNI: {
                data.enforceInterface(DESCRIPTOR);
                this.startPushJNI();
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_endPushJNI: {
                data.enforceInterface(DESCRIPTOR);
                this.endPushJNI();
                reply.writeNoException();
                return true;
            }
        }
        // Codes not handled here fall to Binder's default handling.
        return super.onTransact(code, data, reply, flags);
    }


}
