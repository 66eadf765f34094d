/*
 * Buffers tracking events in memory, mirrors the buffer to a single file in internal storage, and
 * uploads it in batches. The static log* methods pass a name and an event id to recordEvent().
 * recordEvent() stamps each event with a device snapshot, the current network and the sequence id.
 * A batch is sent once 20 events are buffered or 12 hours have passed since the last upload,
 * provided a network is available; otherwise the buffer is rewritten to file. Sequence id and last
 * upload time persist in SharedPreferences, and the history file is read back when the singleton
 * is created.
 */
package com.branoro.mall.base.tracking;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Display;
import android.view.WindowManager;

import com.branoro.mall.App;
import com.branoro.mall.AppConstants;
import com.branoro.mall.base.datasource.request.BaseDataSource;
import com.branoro.mall.base.datasource.request.DataSourceListener;
import com.branoro.mall.user.UserManager;
import com.branoro.mall.util2.FileUtils;
import com.branoro.mall.util2.FileUtils2;
import com.branoro.mall.util2.Logger;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StatisticManager {

    private static final String TAG = StatisticManager.class.getSimpleName();

    /**
     * Built and initialised under the class lock in getInstance(); volatile so other threads see
     * the fully initialised object.
     */
    private static volatile StatisticManager instance;

    /**
     * Events not yet handed to an upload. buildUploadPayload() empties it, and on upload error the
     * sent batch is put back in front.
     */
    private List<StatisticRecord> records = new ArrayList<>();
    /**
     * The last batch passed to an upload, kept so onError can restore it; replaced at each upload.
     */
    private List<StatisticRecord> pendingRecords = new ArrayList<>();
    /**
     * Template built once in init(); each event works on the result of its copy().
     */
    private static DeviceInfo deviceInfo;

    /**
     * Millis of the last upload start. With no saved value it defaults to the first init, so the
     * 12-hour timer starts then.
     */
    private long lastUploadTime;
    /**
     * Sent with every event and advanced after each upload start; starts at 0 when nothing is
     * saved.
     */
    private int seqId;
    private App app;

    private String logDir;

    private ConnectivityManager connectivityManager;
    /**
     * Set as a side effect of resolveNetworkType(); true whenever that returns a non-empty string.
     */
    private boolean networkAvailable;

    private SharedPreferences prefs;

    /**
     * Rewrites the log directory with the current buffer only on success. On error the failed
     * batch is put back at the front of the buffer and written to file.
     */
    private DataSourceListener uploadListener = new DataSourceListener() {
        @Override
        public void onDataChanged(BaseDataSource baseDataSource, @NonNull BaseDataSource.LoadType loadType) {
            // On success the buffer holds only events logged after the payload was built, so
            // rewriting the directory drops the uploaded batch from disk.
            if (!baseDataSource.hasError()) {
                writeRecordsToFile(records);
            }
        }

        @Override
        public void onError(BaseDataSource baseDataSource, @NonNull BaseDataSource.LoadType loadType, int errCode) {
            // Example: 20 events were sent and 2 more arrived meanwhile; the buffer becomes the 20
            // followed by the 2, in that order.
            records.addAll(0, pendingRecords);
            pendingRecords.clear();
            writeRecordsToFile(records);
        }
    };

    /**
     * Starts as an external-storage path and is replaced by the internal file path on each
     * writeRecordsToFile().
     */
    public static String logFilePath = FileUtils2.getExternalFilePath(AppConstants.APP_DIR + "/statistic/", "templog.txt");

    public static StatisticManager getInstance() {
        if (instance == null) {
            synchronized (StatisticManager.class) {
                if (instance == null) {
                    StatisticManager manager = new StatisticManager();
                    manager.init();
                    instance = manager;
                }
            }
        }
        return instance;
    }

    private StatisticManager() {
    }

    /**
     * Order matters: the history load needs logDir set, and createDeviceInfo() needs app,
     * connectivityManager and seqId already set.
     */
    private void init() {
        app = App.getInstance();

        logDir = FileUtils2.getInternalFilePath(app, "StatisticLog");
        File tmpFile = new File(logDir);
        FileUtils.createDir(tmpFile);
        boolean isLogDirExits = tmpFile.exists();
        // Only a non-empty directory is loaded, which loadHistory() relies on when it takes the
        // first file.
        if (isLogDirExits && tmpFile.list().length > 0) {
            loadHistory(tmpFile);
        }

        connectivityManager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);

        prefs = app.getSharedPreferences("sp", Context.MODE_PRIVATE);
        seqId = prefs.getInt("seqId", 0);
        lastUploadTime = prefs.getLong("lastUploadTime", System.currentTimeMillis());
        deviceInfo = createDeviceInfo();
    }

    /**
     * baseInfo is taken from the newest record, so it carries that event's network and sequence
     * id; events holds every buffered record in order. A JSON error is only logged, and the partly
     * built object is still sent. The JSON is URL-encoded as UTF-8; if encoding fails the result
     * is null and upload() skips it. The buffer is cleared here, which is why recordEvent() copies
     * it to pendingRecords first.
     */
    private String buildUploadPayload() {
        JSONObject request = new JSONObject();
        try {
            JSONObject baseInfoJsonObject = new JSONObject();
            // recordEvent() adds a record just before calling, so the buffer is not empty here.
            DeviceInfo d = records.get(records.size() - 1).deviceInfo;
            baseInfoJsonObject.put("user", d.user);
            baseInfoJsonObject.put("devBrand", d.devBrand);
            baseInfoJsonObject.put("devModel", d.devModel);
            baseInfoJsonObject.put("devSn", d.devSn);
            baseInfoJsonObject.put("os", d.os);
            baseInfoJsonObject.put("osVersion", d.osVersion);
            baseInfoJsonObject.put("appVersion", d.appVersion);
            baseInfoJsonObject.put("resolution", d.resolution);
            baseInfoJsonObject.put("net", d.net);
            baseInfoJsonObject.put("seqId", d.seqId);
            baseInfoJsonObject.put("packageName", d.packageName);

            request.put("baseInfo", baseInfoJsonObject);

            JSONArray eventsJsonArray = new JSONArray();
            for (int i = 0; i < records.size(); i++) {
                JSONObject eventJsonObject = new JSONObject();
                EventBody e = records.get(i).eventBody;
                eventJsonObject.put("operTime", e.operTime);
                eventJsonObject.put("eventName", e.eventName);
                eventJsonObject.put("eventId", e.eventId);
                eventJsonObject.put("uin", e.uin);
                eventsJsonArray.put(eventJsonObject);
            }
            request.put("events", eventsJsonArray);

        } catch (Exception ex) {
            Logger.error(TAG, ex.getMessage(), ex);
        }

        String jsonData = request.toString();
        String encodedData = null;
        try {
            encodedData = URLEncoder.encode(jsonData, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Logger.debug(TAG, jsonData);
        records.clear();
        return encodedData;
    }

    /**
     * Each log* wrapper differs only in the event id: 100 basic, 101 error, 102 custom, 103
     * network, 104 exposure, 105 click, and 106 for the class-scoped variants.
     */
    public static void logCustomEvent(String action) {
        StatisticManager.getInstance().recordEvent(action, 102);
    }

    public static void logNetworkEvent(String action) {
        StatisticManager.getInstance().recordEvent(action, 103);
    }

    public static void logClickEvent(String action) {
        StatisticManager.getInstance().recordEvent(action, 105);
    }

    public static void logErrorEvent(String action) {
        StatisticManager.getInstance().recordEvent(action, 101);
    }

    public static void logExposureEvent(String action) {
        StatisticManager.getInstance().recordEvent(action, 104);
    }

    /**
     * The name is the class simple name joined to the action by a dot. For example,
     * logEvent(Foo.class, "open") gives "Foo.open", and the two-long variant with 3 and 7 gives
     * "Foo.open.3.7".
     */
    public static void logEvent(Class<?> classPath, String action) {
        String actionName = classPath.getSimpleName() + "." + action;
        StatisticManager.getInstance().recordEvent(actionName, 106);
    }

    public static void logEventWithLong(Class<?> classPath, String action, long number) {
        String actionName = classPath.getSimpleName() + "." + action + "." + String.valueOf(number);
        StatisticManager.getInstance().recordEvent(actionName, 106);
    }

    public static void logEventWithString(Class<?> classPath, String action, String params) {
        String actionName = classPath.getSimpleName() + "." + action + "." + params;
        StatisticManager.getInstance().recordEvent(actionName, 106);
    }

    public static void logEventWithTwoLongs(Class<?> classPath, String action, long number1, long number2) {
        String actionName = classPath.getSimpleName() + "." + action + "." + String.valueOf(number1) + "." + String.valueOf(number2);
        StatisticManager.getInstance().recordEvent(actionName, 106);
    }

    public static void logBasicEvent(String action) {
        StatisticManager.getInstance().recordEvent(action, 100);
    }

    /**
     * The event is always buffered first. When an upload is due but the network is down, the
     * buffer is written to file as usual.
     */
    private void recordEvent(String action, int type) {
        DeviceInfo d = deviceInfo.copy();
        // Must run before the upload check below, since it also refreshes networkAvailable.
        d.net = resolveNetworkType();
        d.seqId = seqId;
        EventBody eventBody = createEventRecord(action, type);
        if (records != null) {
            records.add(new StatisticRecord(d, eventBody));
        }
        // Due when the buffer reaches 20 events or 43,200,000 ms (12 hours) have passed since the
        // last upload. For example, the 20th buffered event triggers a send at once if online.
        if (shouldUpload() && networkAvailable) {
            // Snapshot taken before buildUploadPayload() clears the buffer, so a failed upload can
            // restore these events.
            pendingRecords = new ArrayList<>(records);
            String payload = buildUploadPayload();
            upload(payload);
            // Advanced and persisted as soon as the request starts, however it ends.
            incrementSeqId();
        } else {
            try {
                // When offline or not yet due, the whole buffer, including this event, replaces
                // the file on disk.
                writeRecordsToFile(records);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Deletes and recreates the directory, then writes the full list as one file named by the
     * current millis, so the directory holds only the latest snapshot. A write failure is printed
     * and not rethrown.
     */
    private void writeRecordsToFile(List<StatisticRecord> historyRecords) {
        String data = serializeRecords(historyRecords);
        long tmpInt = System.currentTimeMillis();
        FileUtils.deleteDir(logDir);
        FileUtils.createDir(new File(logDir));
        String dir = logDir + "/" + String.valueOf(tmpInt) + ".txt";
        logFilePath = dir;
        try {
            FileUtils.writeUtf8(dir, data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the fields shared by every event: the android id as user, brand, model, and the
     * telephony device id or "" when null. It also sets "Android", the OS release, the version
     * name or "" on lookup failure, and the default display size as width x height, e.g.
     * "1080x1920". The net and seqId set here are overwritten per event.
     */
    private DeviceInfo createDeviceInfo() {
        String androidId = Settings.Secure.getString(app.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        TelephonyManager telephonyManager = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);

        String deviceSN = "";
        if (telephonyManager.getDeviceId() != null) {
            deviceSN = telephonyManager.getDeviceId();
        }
        String packageName = app.getPackageName();
        String versionName;
        try {
            PackageInfo pinfo = app.getPackageManager().getPackageInfo(packageName, 0);
            versionName = pinfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
            versionName = "";
        }

        WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        int screenWidth = display.getWidth();
        int screenHeight = display.getHeight();
        String resolution = screenWidth + "x" + screenHeight;
        DeviceInfo d = new DeviceInfo();

        d.user = androidId;
        d.devBrand = Build.BRAND;
        d.devModel = Build.MODEL;
        d.devSn = deviceSN;
        d.os = "Android";
        d.osVersion = Build.VERSION.RELEASE;
        d.appVersion = versionName;
        d.resolution = resolution;
        d.packageName = packageName;
        d.net = resolveNetworkType();
        d.seqId = seqId;
        return d;
    }

    private static EventBody createEventRecord(String action, int type) {
        EventBody e = new EventBody();
        // Epoch milliseconds stored as a double.
        double currentTimestamp = System.currentTimeMillis();
        e.eventName = action;
        e.eventId = type;
        e.operTime = currentTimestamp;
        e.uin = "";

        // uin stays "" for guests and holds the session's user id when logged in.
        if (UserManager.isLoggedIn()) {
            e.uin = String.valueOf(UserManager.getSession().userId);
        }

        return e;
    }

    /**
     * File format: an array of objects with "mHead" (device fields) and "mBody" (event fields);
     * parseRecords() reads the same keys. A record that fails to serialize is skipped rather than
     * aborting the array.
     */
    private String serializeRecords(List<StatisticRecord> historyRecords) {
        JSONArray array = new JSONArray();
        for (StatisticRecord record : historyRecords) {
            try {
                JSONObject jsonObject = new JSONObject();
                JSONObject deviceInfoJson = new JSONObject();
                DeviceInfo d = record.deviceInfo;
                deviceInfoJson.put("user", d.user);
                deviceInfoJson.put("devBrand", d.devBrand);
                deviceInfoJson.put("devModel", d.devModel);
                deviceInfoJson.put("devSn", d.devSn);
                deviceInfoJson.put("os", d.os);
                deviceInfoJson.put("osVersion", d.osVersion);
                deviceInfoJson.put("appVersion", d.appVersion);
                deviceInfoJson.put("resolution", d.resolution);
                deviceInfoJson.put("net", d.net);
                deviceInfoJson.put("seqId", d.seqId);
                deviceInfoJson.put("packageName", d.packageName);
                jsonObject.put("mHead", deviceInfoJson);

                JSONObject eventBody = new JSONObject();
                EventBody e = record.eventBody;
                eventBody.put("operTime", e.operTime);
                eventBody.put("eventName", e.eventName);
                eventBody.put("eventId", e.eventId);
                eventBody.put("uin", e.uin);
                jsonObject.put("mBody", eventBody);

                array.put(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return array.toString();
    }

    /**
     * Returns "Wifi", or for TYPE_MOBILE a generation from the subtype code, else the subtype
     * name. That name is promoted to "3G" when it is TD-SCDMA, WCDMA or CDMA2000 in any case.
     * Other connected types, and no connection, give "", which also marks the network unavailable
     * for uploads.
     */
    private String resolveNetworkType() {
        String res = "";
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        if (info != null && info.isConnected()) {
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                res = "Wifi";
            } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                res = info.getSubtypeName();
                switch (info.getSubtype()) {
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                        res = "2G";
                        break;
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                        res = "3G";
                        break;
                    case TelephonyManager.NETWORK_TYPE_LTE:
                        res = "4G";
                        break;
                    default:
                        // Example: an unlisted subtype whose name is "wcdma" becomes "3G"; any
                        // other name is returned as is.
                        if (res.equalsIgnoreCase("TD-SCDMA") ||
                                res.equalsIgnoreCase("WCDMA") ||
                                res.equalsIgnoreCase("CDMA2000")) {
                            res = "3G";
                        }
                        break;
                }
            }
        }
        networkAvailable = !"".equals(res);
        return res;
    }

    private boolean shouldUpload() {
        return records.size() >= 20 ||
                System.currentTimeMillis() - lastUploadTime >= 12 * 60 * 60 * 1000L;
    }

    /**
     * Persists both values with apply(), which writes asynchronously, so they survive a restart.
     */
    private void incrementSeqId() {
        seqId++;
        lastUploadTime = System.currentTimeMillis();
        prefs.edit().putInt("seqId", seqId).putLong("lastUploadTime", lastUploadTime).apply();
    }

    private void upload(String payload) {
        // A null or empty payload starts no task, so uploadListener is not called.
        if (!TextUtils.isEmpty(payload)) {
            new LogUploadTask(app, payload, uploadListener).load(BaseDataSource.LoadType.Network);
        }
    }

    /**
     * Reads only the first file of the directory passed in, which must hold at least one file, and
     * replaces the buffer with its records. The directory named by the field is then deleted, so
     * the history is on disk again only after the next write. A read error is printed and leaves
     * the directory in place.
     */
    public void loadHistory(File logDir) {
        File[] files = logDir.listFiles();
        File file = files[0];
        String filePath = file.getAbsolutePath();
        String history;
        try {
            history = FileUtils.readUtf8(filePath);
            records = parseRecords(history);
            for (StatisticRecord record : records) {
                if (record.deviceInfo == null || record.eventBody == null) {
                    records.clear();
                    break;
                }
            }
            Logger.debug(TAG, String.format("history listRecords size: %s", records.size()));
            FileUtils.deleteDir(this.logDir);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A missing key makes getString or getInt throw. The catch sits outside the loop, so parsing
     * stops at the first bad entry and keeps the earlier ones.
     */
    private List<StatisticRecord> parseRecords(String history) {
        List<StatisticRecord> statisticRecords = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(history);
            for (int i = 0; i < array.length(); i++) {
                JSONObject jsonObject = array.getJSONObject(i);
                JSONObject deviceInfoJson = jsonObject.getJSONObject("mHead");
                DeviceInfo d = new DeviceInfo();
                d.user = deviceInfoJson.getString("user");
                d.devBrand = deviceInfoJson.getString("devBrand");
                d.devModel = deviceInfoJson.getString("devModel");
                d.devSn = deviceInfoJson.getString("devSn");
                d.os = deviceInfoJson.getString("os");
                d.osVersion = deviceInfoJson.getString("osVersion");
                d.appVersion = deviceInfoJson.getString("appVersion");
                d.resolution = deviceInfoJson.getString("resolution");
                d.net = deviceInfoJson.getString("net");
                d.seqId = deviceInfoJson.getInt("seqId");
                d.packageName = deviceInfoJson.getString("packageName");
                JSONObject eventBodyJson = jsonObject.getJSONObject("mBody");
                EventBody eventBody = new EventBody();
                eventBody.operTime = eventBodyJson.getDouble("operTime");
                eventBody.eventName = eventBodyJson.getString("eventName");
                eventBody.eventId = eventBodyJson.getInt("eventId");
                eventBody.uin = eventBodyJson.getString("uin");
                statisticRecords.add(new StatisticRecord(d, eventBody));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return statisticRecords;
    }
}
