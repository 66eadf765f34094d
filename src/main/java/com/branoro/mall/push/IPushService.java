/*
 * Binder interface with a start and a stop call for the background service; Stub is its local
 * side, which registers itself under DESCRIPTOR and returns itself as its binder.
 */
package com.branoro.mall.push;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * 启动、停止常驻服务{@link CoreService}的接口
 */
public interface IPushService extends IInterface {

    void startService() throws RemoteException;

    void stopService() throws RemoteException;

    abstract class Stub extends Binder implements IPushService {
        private static final String DESCRIPTOR = "com.branoro.mall.push.IPushService";

        public Stub() {
            // attachInterface lets queryLocalInterface with DESCRIPTOR hand back this same object
            // within the process.
            this.attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
