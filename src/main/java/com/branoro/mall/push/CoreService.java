/*
 * Service whose onStartCommand does nothing but return START_STICKY, and whose onBind returns
 * null, so no client can bind to it.
 */
package com.branoro.mall.push;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 常驻后台服务，由PushService保持运行；被系统回收后自动重启
 */
public class CoreService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return Service.START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
