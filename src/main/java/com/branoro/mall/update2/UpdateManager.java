/*
 * Checks for, downloads, verifies and installs app updates, both full APKs and hot patches. One
 * process-wide instance keeps the last fetched UpdateProfile, which is loaded on a single-thread
 * executor from a history of profile URLs persisted in Realm. The check methods read that profile,
 * so until fetchProfile has succeeded they report no update. A check builds an ApkUpdateInfo or
 * PatchUpdateInfo and fetches its MD5 asynchronously through OkHttp, the download methods save the
 * file under installDir, and installApk and applyPatch check existence and MD5 before handing the
 * file off. setHttpClient, setChannel and setInstallDir must be called before any network or path
 * work, since those fields start null.
 */
package com.branoro.mall.update2;

import android.accounts.NetworkErrorException;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.branoro.mall.version.Account;
import com.branoro.mall.version.ProfileXmlParser;
import com.branoro.mall.version.UpdateProfile;
import com.branoro.mall.version.UrlBuilder;
import com.branoro.mall.DatabaseManager;
import com.branoro.mall.store.StringStore;
import com.branoro.mall.util2.ApkInstaller;
import com.branoro.mall.util2.FileUtils;
import com.branoro.mall.util2.IoUtils;
import com.branoro.mall.util2.Logger;
import com.branoro.mall.util2.Md5Utils;
import com.branoro.mall.hotfix.AndFixManager;
import com.branoro.mall.version.rule.NewestRule;
import com.branoro.mall.version.rule.PatchRule;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

import io.realm.Realm;

public class UpdateManager {
    public static final String TAG = UpdateManager.class.getSimpleName();

    /**
     * Result sink for the asynchronous operations; most methods accept a null callback, but
     * requestString and downloadFile call it without a check and need a non-null one.
     */
    public interface ResultCallback<T> {
        void onSuccess(T t);

        void onError(Exception e);
    }

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built manager.
     */
    private static volatile UpdateManager instance;

    public static UpdateManager getInstance(Context context) {
        if (instance == null) {
            synchronized (UpdateManager.class) {
                if (instance == null) {
                    final UpdateManager manager = new UpdateManager(context);
                    // The URL history is loaded before the instance is published, so another
                    // thread never gets a manager whose history is still empty from construction.
                    manager.loadProfileUrls();
                    instance = manager;
                }
            }
        }
        return instance;
    }

    /**
     * One worker thread, so profile fetches run one at a time in submission order; after
     * shutdownNow, later fetchProfile calls are rejected by the executor.
     */
    protected final ExecutorService executor = Executors.newSingleThreadExecutor();

    private Context appContext;
    /**
     * Null until a fetch succeeds; while null, both check methods answer onSuccess(null).
     */
    protected UpdateProfile profile;
    /**
     * Set to wall-clock milliseconds each time a profile is applied.
     */
    private long lastUpdateTime = 0;
    protected OkHttpClient httpClient;
    /**
     * Profile URLs, most recently confirmed first, each ending in profile.xml; mirrored to Realm
     * by addProfileUrl and reloaded by loadProfileUrls.
     */
    private final List<String> profileUrls = new ArrayList<>();
    /**
     * Server base URL: the fallback profile is read from here, and each loaded profile is given it
     * as its base URL.
     */
    private String channel;
    /**
     * Directory prefix for downloaded files, always stored with a trailing slash by setInstallDir.
     */
    private String installDir;

    private UpdateManager(Context context) {
        // Keeps the application context so the long-lived singleton holds no activity.
        appContext = context.getApplicationContext();
    }

    public void shutdown() {
        executor.shutdownNow();
    }

    public void installApk(Context context, ApkUpdateInfo update, Account account, ResultCallback<Void> callback) {
        final String install = buildApkPath(update, account);
        final File file = new File(install);

        // The do/while(false) lets each failed check break straight to the end without nesting.
        do {
            if (!file.exists() || !file.isFile()) {
                if (callback != null) {
                    callback.onError(new FileNotFoundException(install));
                }
                break;
            }

            // Hashes the whole file on the caller's thread. A mismatch, or a null expected MD5,
            // deletes the file so the next downloadApk starts fresh.
            if (!isMd5Valid(install, update.getMd5())) {
                Logger.info(TAG, "apk md5 invalid.");
                FileUtils.deleteIfExists(install);
                if (callback != null) {
                    callback.onError(new Exception("apk error"));
                }
                break;
            }

            // Success is reported before the installer is started.
            if (callback != null) {
                callback.onSuccess(null);
            }

            Logger.info(TAG, "starting install apk.");
            ApkInstaller.install(context, install);
        } while (false);
    }

    public void applyPatch(Context context, PatchUpdateInfo update, Account account, ResultCallback<Void> callback) {
        // An update for another channel is dropped with no callback at all.
        if (!account.channel.equalsIgnoreCase(update.channel))
            return;

        // A patch already applied from this path also returns without any callback.
        if (AndFixManager.isPatchApplied(context, buildPatchPath(update)))
            return;

        final String install = buildPatchPath(update);
        final File file = new File(install);

        do {
            if (!file.exists() || !file.isFile()) {
                if (callback != null) {
                    callback.onError(new FileNotFoundException(install));
                }
                break;
            }

            // Same rule as for APKs: a file not matching the expected MD5 is deleted before the
            // error is reported.
            if (!isMd5Valid(install, update.getMd5())) {
                Logger.info(TAG, "patch md5 invalid.");
                FileUtils.deleteIfExists(install);
                if (callback != null) {
                    callback.onError(new Exception("patch error"));
                }
                break;
            }

            Logger.info(TAG, "add patch.");
            // The patch is added before success is reported.
            AndFixManager.addPatch(install);

            if (callback != null) {
                callback.onSuccess(null);
            }
        } while (false);
    }

    /**
     * Executor task that tries each remembered profile URL in order and then the channel's default
     * profile.xml; the first profile that loads becomes the current profile.
     */
    private class ProfileLoader implements Runnable {
        protected final ResultCallback<UpdateProfile> callback;

        public ProfileLoader(ResultCallback<UpdateProfile> callback) {
            this.callback = callback;
        }

        /**
         * Blocking fetch on the executor thread; a non-2xx status closes the body and throws
         * NetworkErrorException, and parse errors propagate to run.
         */
        private UpdateProfile loadProfileFrom(String url) throws NetworkErrorException, IOException, ParserConfigurationException, SAXException {
            final Request request = new Request.Builder().url(url).build();
            final Response response = httpClient.newCall(request).execute();
            if (!response.isSuccessful()) {
                logHttpError(response);
                IoUtils.closeQuietly(response.body());
                throw httpError(response);
            }

            final InputStream sender = response.body().byteStream();
            final UpdateProfile profile;
            try {
                profile = UpdateProfile.parse(sender);
                profile.setBaseUrl(channel);
            } finally {
                // Closing the byte stream also releases the response body.
                sender.close();
            }

            Logger.debug(TAG, profile.toString());
            return profile;
        }

        /**
         * Stores the profile, stamps the time and moves the profile's portal URL to the head of
         * the history, and only then notifies the callback.
         */
        private void applyProfile(UpdateProfile profile) {
            UpdateManager.this.profile = profile;
            lastUpdateTime = System.currentTimeMillis();

            if (profile != null) {
                addProfileUrl(profile.getPortalUrl());
            }

            if (callback != null) {
                callback.onSuccess(profile);
            }
        }

        @Override
        public void run() {
            // Errors from a remembered URL are only printed and the loop moves on. Example: with
            // history [A, B] and A unreachable, B is loaded and its portal URL then goes to the
            // front.
            for (int i = 0; i < profileUrls.size(); i++) {
                try {
                    UpdateProfile profile = loadProfileFrom(profileUrls.get(i));
                    if (profile != null) {
                        applyProfile(profile);
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Fallback when no remembered URL worked; only an exception here reaches
            // callback.onError, so failures of the history URLs alone are never reported.
            try {
                UpdateProfile profile = loadProfileFrom(UrlBuilder.appendSlash(channel) + "profile.xml");
                if (profile != null) {
                    applyProfile(profile);
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();

                if (callback != null) {
                    callback.onError(e);
                }
            }
        }
    }

    /**
     * Returns at once; the callback runs later on the executor thread.
     */
    public void fetchProfile(ResultCallback<UpdateProfile> callback) {
        executor.execute(new ProfileLoader(callback));
    }

    /**
     * On success the callback gets the same update object with install set to the saved path; the
     * MD5 is not checked here, only in installApk.
     */
    public void downloadApk(final ApkUpdateInfo update, final Account account, ResultCallback<ApkUpdateInfo> callback) {
        final String install = buildApkPath(update, account);

        Logger.info(TAG, "starting download apk.");

        // Both callbacks run on an OkHttp worker thread, not the caller's.
        downloadFile(update.getDownload(), install, new ResultCallback<String>() {
            @Override
            public void onSuccess(String path) {
                update.install = path;
                if (callback != null) {
                    callback.onSuccess(update);
                }
            }

            @Override
            public void onError(Exception e) {
                if (callback != null) {
                    callback.onError(e);
                }
            }
        });
    }

    public void downloadPatch(final PatchUpdateInfo update, ResultCallback<PatchUpdateInfo> callback) {
        final String install = buildPatchPath(update);

        Logger.info(TAG, "starting download patch.");

        downloadFile(update.getDownload(), install, new ResultCallback<String>() {
            @Override
            public void onSuccess(String path) {
                update.install = path;
                if (callback != null) {
                    callback.onSuccess(update);
                }
            }

            @Override
            public void onError(Exception e) {
                if (callback != null) {
                    callback.onError(e);
                }
            }
        });
    }

    /**
     * Example: app "5.2.0" and channel "gp" give "5.2.0_gp.apatch", so a newer patch for the same
     * app version and channel overwrites the older file.
     */
    private String buildPatchFileName(PatchUpdateInfo update) {
        return update.app + "_" + update.channel + ".apatch";
    }

    private String buildApkPath(ApkUpdateInfo update, Account account) {
        // Example: installDir "/sdcard/upd/", version "5.3.0" and channel "gp" give
        // "/sdcard/upd/", then the fixed file prefix, then "_5.3.0_gp.apk".
        return installDir + "MideaMall_" + update.version + "_" + account.channel + ".apk";
    }

    private String buildPatchPath(PatchUpdateInfo update) {
        return installDir + buildPatchFileName(update);
    }

    /**
     * No profile, no matching rule and an already newest version all answer onSuccess(null)
     * synchronously; otherwise the update is delivered asynchronously after the release-note and
     * MD5 requests.
     */
    public void checkApkUpdate(Account account, final ResultCallback<ApkUpdateInfo> callback) {
        if (profile == null) {
            if (callback != null) {
                callback.onSuccess(null);
            }
            return;
        }

        final NewestRule rule = profile.findVersion(account);

        if (rule == null) { // 没有更新
            if (callback != null) {
                callback.onSuccess(null);
            }
            return;
        }

        Logger.info(TAG, "find version : " + rule.toString());

        final NewestRule.UpdateStatus statu = rule.getUpdateStatus(account.version);

        if (statu == NewestRule.UpdateStatus.Newest) {
            if (callback != null) {
                callback.onSuccess(null);
            }
            return;
        }

        final ApkUpdateInfo update = new ApkUpdateInfo();
        update.version = rule.getNewestVersion();
        update.require = rule.getRequireVersion();
        // Only a ForceUpdate status makes the update mandatory; any other status that is not
        // Newest leaves it optional.
        update.force = statu == NewestRule.UpdateStatus.ForceUpdate;
        update.download = profile.getApkUrl(rule.getNewestVersion(), account.channel);

        // URL of the MD5 list for the new version; the entry for the account's channel is picked
        // out in downloadProfile.
        final String installUrl = profile.getMd5Url(rule.getNewestVersion());
        final ResultCallback<String> md5Callback = new ResultCallback<String>() {
            @Override
            public void onSuccess(String md5) {
                update.md5 = md5;

                final String path = buildApkPath(update, account);
                // A file downloaded earlier that still matches the new MD5 is offered as the
                // install path, so the caller can skip the download.
                if (FileUtils.exists2(path) && isMd5Valid(path, update.getMd5())) {
                    update.install = path;
                }

                Logger.info(TAG, "get update data : " + update.toString());
                if (callback != null) {
                    callback.onSuccess(update);
                }
            }

            // A failed MD5 lookup still reports the update, with md5 and install left null;
            // installApk would then reject and delete any file it finds.
            @Override
            public void onError(Exception e) {
                Logger.info(TAG, "get update data : " + update.toString());
                if (callback != null) {
                    callback.onSuccess(update);
                }
            }
        };

        // The release note is fetched first and is optional: both of its branches go on to the MD5
        // fetch.
        requestString(rule.getNewestVersion(), account.channel, new ResultCallback<String>() {
            @Override
            public void onSuccess(String md) {
                update.description = md;
                downloadProfile(installUrl, account.channel, md5Callback);
            }

            @Override
            public void onError(Exception e) {
                downloadProfile(installUrl, account.channel, md5Callback);
            }
        });
    }

    // On failure with a channel, retries once without the channel.
    private void requestString(final String version, final String channel, final ResultCallback<String> callback) {
        final String url = profile.getReleaseNoteUrl(version, channel);
        final Request request = new Request.Builder().url(url).build();
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                if (TextUtils.isEmpty(channel)) {
                    callback.onError(e);
                } else {
                    requestString(version, null, callback);
                }
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // The whole body is read into memory as the note text.
                if (response.isSuccessful()) {
                    final String profile = response.body().string();
                    callback.onSuccess(profile);
                } else {
                    IoUtils.closeQuietly(response.body());
                    // Only the channel-less request logs the HTTP error; a failure with a channel
                    // just retries.
                    if (TextUtils.isEmpty(channel)) {
                        logHttpError(response);
                        callback.onError(httpError(response));
                    } else {
                        requestString(version, null, callback);
                    }
                }
            }
        });
    }

    /**
     * Returns true when the path is free and its parent directory exists; returns false if
     * deleting the old file or creating the parent fails.
     */
    protected static boolean prepareFile(File file) {
        if (file.exists()) {
            return file.delete();
        } else {
            final File parent = file.getParentFile();
            return parent.exists() ? true : parent.mkdirs();
        }
    }

    /**
     * The hex comparison ignores case; a null expected md5 always gives false.
     */
    protected static boolean isMd5Valid(String path, String md5) {
        return Md5Utils.md5File(path).equalsIgnoreCase(md5);
    }

    public void downloadFile(final String url, final String path, final ResultCallback<String> callback) {
        // The clone gets 120 s read and write timeouts for large files without changing the shared
        // client's settings.
        OkHttpClient client = httpClient.clone();
        client.setWriteTimeout(120, TimeUnit.SECONDS);
        client.setReadTimeout(120, TimeUnit.SECONDS);

        final Request request = new Request.Builder().url(url).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                callback.onError(e);
            }

            @Override
            public void onResponse(Response response) {
                InputStream in = null;
                FileOutputStream out = null;

                if (!response.isSuccessful()) {
                    IoUtils.closeQuietly(response.body());
                    callback.onError(httpError(response));
                    return;
                }

                try {
                    final File target = new File(path);
                    prepareFile(target);

                    // The temp file is created in the target's own directory and renamed over the
                    // target at the end, so the rename stays within one file system.
                    final File tmp = File.createTempFile(target.getName(), ".tmp", target.getParentFile());
                    // This deletes the empty temp file just created; the FileOutputStream below
                    // creates it again.
                    prepareFile(tmp);

                    final byte[] buffer = new byte[1024];
                    int len;

                    in = response.body().byteStream();
                    out = new FileOutputStream(tmp);

                    // read returns -1 at end of stream, which ends the loop.
                    while ((len = in.read(buffer)) > 0) {
                        out.write(buffer, 0, len);
                    }

                    out.flush();

                    // Replace the target with the completed temp file
                    target.delete();
                    tmp.renameTo(target);
                } catch (IOException e) {
                    e.printStackTrace();
                    callback.onError(e);
                    return;
                } finally {
                    IoUtils.closeQuietly(in);
                    IoUtils.closeQuietly(out);
                }

                // Reached only after a full copy; the callback gets the target path, not the temp
                // path.
                callback.onSuccess(path);
            }
        });
    }

    /**
     * Same flow as checkApkUpdate but without the release note, and here a failed MD5 lookup is
     * reported as onError rather than delivered as an update.
     */
    public void checkPatchUpdate(Account account, final ResultCallback<PatchUpdateInfo> callback) {
        if (profile == null) {
            if (callback != null) {
                callback.onSuccess(null);
            }
            return;
        }

        final PatchRule rule = profile.findPatch(account);
        if (rule == null) {
            if (callback != null) {
                callback.onSuccess(null);
            }
            return;
        }

        Logger.info(TAG, "find patch : " + rule.toString());

        final PatchUpdateInfo update = new PatchUpdateInfo();

        // The patch is keyed by the installed app version, which also becomes part of the patch
        // file name.
        update.app = account.version;
        update.channel = account.channel;
        update.version = rule.getPatchVersion();
        update.download = profile.getPatchUrl(update.app, update.channel, update.version);

        final String installUrl = profile.getPatchMd5Url(update.app, update.version);
        // For patches too, the MD5 is read from the list entry for the account's channel.
        downloadProfile(installUrl, update.channel, new ResultCallback<String>() {
            @Override
            public void onSuccess(String md5) {
                update.md5 = md5;

                final String path = buildPatchPath(update);
                if (FileUtils.exists2(path) && isMd5Valid(path, update.getMd5())) {
                    update.install = path;
                }

                Logger.info(TAG, "get patch data : " + update.toString());
                if (callback != null) {
                    callback.onSuccess(update);
                }
            }

            @Override
            public void onError(Exception e) {
                if (callback != null) {
                    callback.onError(e);
                }
            }
        });
    }

    /**
     * Fetches an XML MD5 list and hands the value for the given channel, read by ProfileXmlParser,
     * to the callback; HTTP and XML parse errors go to onError.
     */
    private void downloadProfile(String url, final String channel, final ResultCallback<String> callback) {
        final Request request = new Request.Builder().url(url).build();
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                if (callback != null) {
                    callback.onError(e);
                }
            }

            @Override
            public void onResponse(Response response) throws IOException {
                do {
                    if (!response.isSuccessful()) {
                        logHttpError(response);
                        IoUtils.closeQuietly(response.body());
                        if (callback != null) {
                            callback.onError(httpError(response));
                        }
                        break;
                    }

                    InputStream in = response.body().byteStream();

                    try {
                        final String profile = ProfileXmlParser.getMd5ForChannel(in, channel);

                        if (callback != null) {
                            callback.onSuccess(profile);
                        }
                    } catch (ParserConfigurationException | SAXException e) {
                        if (callback != null) {
                            callback.onError(e);
                        }
                    } finally {
                        // The body stream is closed on both the success and the parse-error path.
                        in.close();
                    }
                } while (false);
            }
        });
    }

    private static void logHttpError(Response response) {
        // Example log: "error 404 : Not Found", then the request URL on an indented second line.
        Log.w(TAG, "error " + response.code() + " : " + response.message() + "\n" + "    - " + response.request().urlString());
    }

    private static NetworkErrorException httpError(Response response) {
        // Example message: "http status(503) : Service Unavailable".
        String message = "http status(" + response.code() + ") : " + response.message();
        return new NetworkErrorException(message);
    }

    /**
     * Must be set before any network call, since every request path dereferences it.
     */
    public void setHttpClient(OkHttpClient client) {
        httpClient = client;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    /**
     * Normalises url to end in profile.xml, moves it to the front of the history with any
     * case-insensitive duplicate dropped, and rewrites the whole list to Realm. Example: [a, b]
     * plus b gives [b, a]; an empty url is ignored.
     */
    private void addProfileUrl(String url) {
        do {
            if (TextUtils.isEmpty(url)) {
                break;
            }

            url = UrlBuilder.appendSlash(url) + "profile.xml";
            synchronized (profileUrls) {
                int index = -1;

                for (int i = 0; i < profileUrls.size(); i++) {
                    if (profileUrls.get(i).equalsIgnoreCase(url)) {
                        index = i;
                        break;
                    }
                }

                if (index >= 0) {
                    profileUrls.remove(index);
                }

                profileUrls.add(0, url);
            }

            Logger.info(TAG, "add profile url : " + url);

            final Realm realm = DatabaseManager.getInstance(appContext).getCommunityRealm();

            try {
                realm.beginTransaction();
                // The whole list is written in one transaction on every call.
                StringStore.saveAll(realm, profileUrls);
                realm.commitTransaction();
            } finally {
                // The Realm instance is closed even when the transaction throws.
                realm.close();
            }
        } while (false);
    }

    /**
     * Replaces the in-memory history with the stored one, skipping empty entries; called once,
     * from getInstance, before the instance is published.
     */
    private void loadProfileUrls() {
        List<String> urls = null;
        final Realm realm = DatabaseManager.getInstance(appContext).getCommunityRealm();

        try {
            urls = StringStore.loadAll(realm);
        } finally {
            realm.close();
        }

        synchronized (profileUrls) {
            profileUrls.clear();

            if (urls != null) {
                for (String item : urls) {
                    if (!TextUtils.isEmpty(item))
                        profileUrls.add(item);
                }
            }
        }

        Logger.info(TAG, profileUrls.size() + " history profile url(s).");
    }

    public void setInstallDir(String dir) {
        // Example: "/data/upd" and "/data/upd/" both store "/data/upd/", so paths built by plain
        // concatenation stay valid; a null dir throws.
        if (dir.endsWith("/")) {
            installDir = dir;
        } else {
            installDir = dir + "/";
        }
    }
}
