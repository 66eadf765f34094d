/*
 * Binder interface that controls the push connection from another process. initParam has to come
 * first, because the service side keeps those values and uses them only when startPushJNI runs.
 * Copied from mall.notification (IPushInterface, IPushInterface$Stub, IPushInterface$Stub$Proxy)
 * into the package that PushManager uses; the descriptor follows the package.
 */
package com.branoro.mall.push;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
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


	/**
	 * Arguments cross the process boundary in the order uid, subKey, deviceToken, log; the service
	 * side receives the last int under the name logFlag.
	 */
	void initParam(int uid, String subKey, String deviceToken, int log) throws RemoteException;

	/**
	 * Carries no arguments, only the interface token, so whatever it needs must already be held on
	 * the service side.
	 */
	void startPushJNI() throws RemoteException;

    void endPushJNI() throws RemoteException;

    /**
     * 服务端基类，实现类为{@link PushManager}
     */
    abstract class Stub extends Binder implements IPushInterface {
        /**
         * Both sides must use this same string. Proxy writes it with writeInterfaceToken,
         * onTransact checks it with enforceInterface, and asInterface looks it up with
         * queryLocalInterface; if the strings differ, enforceInterface throws a SecurityException.
         */
        private static final String DESCRIPTOR = "com.branoro.mall.push.IPushInterface";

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

        public Stub() {
            // Registers this object under DESCRIPTOR, so queryLocalInterface in asInterface finds
            // it when the caller is in the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, and the stub object itself when the binder lives in this
         * process, so calls skip marshalling. Otherwise it wraps the binder in a Proxy that sends
         * each call through transact.
         */
        public static IPushInterface asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IPushInterface) {
                return (IPushInterface) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Each case reads arguments in the order Proxy wrote them, calls the implementation, then
         * writes a no-exception marker so the caller's readException returns normally.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            switch (code) {
                // The framework uses this code to ask for the descriptor, so there is no token to
                // check before answering.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_initParam: {
                    // The token is the first thing Proxy writes, so it has to be consumed before
                    // any argument is read.
                    data.enforceInterface(DESCRIPTOR);

                    // Reads follow Proxy.initParam's write order of int, string, string, int;
                    // swapping any two reads would shift every later value.
                    int uid = data.readInt();
                    String subKey = data.readString();
                    String deviceToken = data.readString();
                    int logFlag = data.readInt();

                    this.initParam(uid, subKey, deviceToken, logFlag);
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
            // Codes not handled above go to Binder's default handling, which returns false for
            // codes it does not recognise.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Client-side Binder proxy; the write order of each call matches the read order in
         * onTransact.
         */
        private static class Proxy implements IPushInterface {
            /**
             * Every call goes through this remote binder, and asBinder returns it instead of the
             * proxy.
             */
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void initParam(int uid, String subKey, String deviceToken, int logFlag) throws RemoteException {
                // Parcels come from a shared pool, and the finally block hands them back even when
                // transact or readException throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(uid);
                    _data.writeString(subKey);
                    _data.writeString(deviceToken);
                    _data.writeInt(logFlag);
                    // Flag 0 makes the call synchronous: this thread blocks until the service's
                    // onTransact has returned and filled _reply.
                    mRemote.transact(TRANSACTION_initParam, _data, _reply, 0);
                    // Any exception the service wrote into the reply is rethrown here in the
                    // caller; a normal return means the stub wrote writeNoException.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void startPushJNI() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Only the interface token is sent, so the stub's enforceInterface check is
                    // the only validation of this payload.
                    mRemote.transact(TRANSACTION_startPushJNI, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void endPushJNI() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Works like startPushJNI. A failure reaches the caller either through
                    // readException or as a RemoteException from transact when the service process
                    // is gone.
                    mRemote.transact(TRANSACTION_endPushJNI, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
