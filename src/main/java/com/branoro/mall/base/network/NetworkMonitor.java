/*
 * Watches the active connection and tells listeners when it changes. start() fetches
 * ConnectivityManager on first use and registers an inner receiver for CONNECTIVITY_ACTION. Each
 * such broadcast runs updateState(), which turns the active NetworkInfo into a NetworkState
 * through resolveState(). Listeners are notified only when connection or type differ from the
 * stored value. getState() reads that stored value, and stop() unregisters the receiver and clears
 * the value to null.
 */
package com.branoro.mall.base.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 监听网络状态
 *
 */
public class NetworkMonitor {

    private static final String TAG = NetworkMonitor.class.getSimpleName();

    private Context context;
    private ConnectivityManager connectivityManager;
    private ConnectivityReceiver receiver;

    /**
     * Checked again inside the lock, so racing start() calls register the receiver only once, and
     * stop() unregisters only what is registered.
     */
    private boolean started = false;

    /**
     * Starts disconnected, so a first broadcast that still finds no connection notifies nobody.
     */
    private NetworkState state = new NetworkState(NetworkState.ConnectionState.Disconnected,
            NetworkState.NetworkType.Unknown);
    /**
     * Not synchronized; listeners are added, removed and iterated without locking. Notification
     * iterates over a copy, so a callback may add or remove listeners.
     */
    private final List<StateListener> listeners = new ArrayList<StateListener>();

    public interface StateListener {
        /**
         * Receivers registered without a handler get broadcasts on the main thread, so these
         * callbacks run there.
         */
        void onStateChanged(NetworkMonitor monitor, NetworkState state);
    }

    public NetworkMonitor(Context context) {
        this.context = context;
    }

    /**
     * Null or unconnected info gives Disconnected/Unknown. Otherwise the numeric type is checked
     * first, with the lower-cased type name as fallback. Example: TYPE_MOBILE with subtype LTE
     * gives Connected/Mobile4G. A connected type that is neither wifi nor mobile, and has neither
     * word in its name, gives Connected/Unknown.
     */
    private NetworkState resolveState(NetworkInfo info) {
        NetworkState state;
        boolean connected = info != null && info.isConnected();
        if (connected) {
            int type = info.getType();
            String typeString = info.getTypeName().toLowerCase();
            NetworkState.NetworkType networkType;
            if (isWifiType(type) || typeString.contains("wifi")) {
                networkType = NetworkState.NetworkType.Wifi;
            } else if (isMobileType(type) || typeString.contains("mobile")) {
                networkType = getMobileNetworkType(info.getSubtype());
            } else {
                networkType = NetworkState.NetworkType.Unknown;
            }
            state = new NetworkState(NetworkState.ConnectionState.Connected, networkType);
        } else {
            state = new NetworkState(NetworkState.ConnectionState.Disconnected, NetworkState.NetworkType.Unknown);
        }
        return state;
    }

    /**
     * Special-purpose mobile variants (DUN, HIPRI, MMS, SUPL) count as mobile too.
     */
    private static boolean isMobileType(int type) {
        switch (type) {
            case ConnectivityManager.TYPE_MOBILE:
            case ConnectivityManager.TYPE_MOBILE_DUN:
            case ConnectivityManager.TYPE_MOBILE_HIPRI:
            case ConnectivityManager.TYPE_MOBILE_MMS:
            case ConnectivityManager.TYPE_MOBILE_SUPL:
                return true;
            default:
                return false;
        }
    }

    private static boolean isWifiType(int type) {
        switch (type) {
            case ConnectivityManager.TYPE_WIFI:
                return true;
            default:
                return false;
        }
    }

    /**
     * Unlisted subtypes, including unknown ones, map to Unknown while the state still counts as
     * connected.
     */
    private static NetworkState.NetworkType getMobileNetworkType(int subtype) {
        NetworkState.NetworkType type;
        switch (subtype) {
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                type = NetworkState.NetworkType.Mobile2G;
                break;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                type = NetworkState.NetworkType.Mobile3G;
                break;
            case TelephonyManager.NETWORK_TYPE_LTE:
                type = NetworkState.NetworkType.Mobile4G;
                break;
            default:
                type = NetworkState.NetworkType.Unknown;
                break;
        }
        return type;
    }

    /**
     * Category is not compared, since equals uses connection and type only. After stop() the old
     * state is null and equals returns false, so the first broadcast after a restart always
     * notifies.
     */
    private void updateState() {
        NetworkState oldState = this.state;
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        NetworkState newState = resolveState(info);
        if (!newState.equals(oldState)) {
            this.state = newState;
            if (!listeners.isEmpty()) {
                for (StateListener listener : new ArrayList<StateListener>(listeners)) {
                    // Every listener receives the value just assigned.
                    listener.onStateChanged(this, this.state);
                }
            }
        }
    }

    /**
     * Null after stop() until a broadcast arrives after a restart.
     */
    public NetworkState getState() {
        return state;
    }

    public void addListener(StateListener listener) {
        listeners.add(listener);
    }

    public void start() {
        if (!started) {
            synchronized (NetworkMonitor.this) {
                if (!started) {
                    started = true;
                    if (connectivityManager == null) {
                        // Fetched once and kept across stop/start cycles, as is the receiver
                        // below.
                        connectivityManager = (ConnectivityManager) context
                                .getSystemService(Context.CONNECTIVITY_SERVICE);
                    }
                    if (receiver == null) {
                        receiver = new ConnectivityReceiver();
                    }
                    receiver.register();
                }
            }
        }
    }

    public void removeListener(StateListener listener) {
        listeners.remove(listener);
    }

    public void stop() {
        if (started) {
            synchronized (NetworkMonitor.this) {
                if (started) {
                    receiver.unregister();
                    // Nulling state makes the first broadcast after the next start() report
                    // whatever it finds.
                    state = null;
                    started = false;
                }
            }
        }
    }

    /**
     * One instance is reused across restarts; it registers and unregisters through the monitor's
     * context.
     */
    private class ConnectivityReceiver extends BroadcastReceiver {

        public void register() {
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            context.registerReceiver(this, filter);
        }

        public void unregister() {
            context.unregisterReceiver(this);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Guards against other actions, though the filter registers only this one.
            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                updateState();
            }
        }
    }

}
