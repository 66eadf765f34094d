/*
 * Posts community messages and tracks them until they finish. createTask builds a Message2, files
 * it under its topic id and starts it at once. Pictures that have no url are uploaded first, each
 * through its own UploadPicTask. When every picture has a url, the post itself is sent as a
 * CreateSectionRequest. Each request reports to a TaskCallback bound to its task, which drives the
 * next step. Listener events are posted to the main looper and reach only TaskListeners whose
 * getOwnerId equals the task's topicId. The class also keeps the local community user profile, the
 * mobile-allowed setting and an in-memory unread flag.
 */
package com.branoro.mall.community;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.branoro.mall.App;
import com.branoro.mall.AppConstants;
import com.branoro.mall.R;
import com.branoro.mall.base.datasource.UploadPicTask;
import com.branoro.mall.base.datasource.request.BaseDataSource;
import com.branoro.mall.base.datasource.request.DataSourceListener;
import com.branoro.mall.community.action.CreateSectionRequest;
import com.branoro.mall.community.model.CommentInfo;
import com.branoro.mall.community.model.Message2;
import com.branoro.mall.community.model.PicInfo;
import com.branoro.mall.community.model.Section;
import com.branoro.mall.community.model.TipInfo;
import com.branoro.mall.user.UserManager;
import com.branoro.mall.user.model.UserInfo;
import com.branoro.mall.util.TextMasker;
import com.branoro.mall.util2.BitmapUtils;
import com.branoro.mall.util2.FileUtils;
import com.branoro.mall.util2.FileUtils2;
import com.branoro.mall.util2.IoUtils;
import com.branoro.mall.util2.NonceUtils;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommunityManager {

    /**
     * Read only inside runnables posted to the main looper, so every TaskListener callback runs on
     * the main thread.
     */
    private final List<TaskListener> taskListeners = new ArrayList<>();
    private final List<ChangeListener> changeListeners = new ArrayList<>();

    /**
     * Data sources may call back on any thread; every listener notification goes through this
     * handler so that listeners run on the UI thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    private Context context;
    /**
     * Unfinished tasks per topic. A task leaves its list when its post succeeds or when deleteTask
     * is called. A failed task stays in the list so retry can restart it.
     */
    private Map<Long, List<Message2>> tasksByGroup = new HashMap<>();

    /**
     * Loaded from the database on the first getConfig call. publish writes only to the database,
     * so a value already cached here is not replaced.
     */
    private CommentInfo config;

    /**
     * Kept only in memory; it is never read from or written to the database here.
     */
    private boolean hasUnreadMessages;

    public CommunityManager(Context context) {
        this.context = context;
    }

    /**
     * Fills in missing identity before saving. If uin is 0 or the nickname is empty, uin,
     * nickname, avatar and score are all overwritten from the current user. For example, an empty
     * user nickname with a mobile number set gives the formatted default nickname, with the middle
     * of the number masked. If there is no current user, the item is saved as given. Null items
     * are ignored.
     */
    public static synchronized void publish(Context context, CommentInfo item) {
        if (item == null) {
            return;
        }
        if (item.uin == 0 || TextUtils.isEmpty(item.nickname)) {
            final UserInfo user = UserManager.getUserInfo();
            if (user != null) {
                item.uin = user.version;
                item.nickname = user.nickname;
                item.avatar = user.avatarUrl;
                item.score = user.level;

                if (TextUtils.isEmpty(item.nickname) && !TextUtils.isEmpty(user.mobile)) {
                    item.nickname = context.getString(R.string.formatCommunityDefaultNickname, TextMasker.maskMiddle(user.mobile));
                }
            }
        }
        App.getInstance().getDatabase().saveCommunityUser(item);
    }

    /**
     * Decodes a sampled bitmap sized against byteLength and writes it at quality 100 into the
     * app's Picture directory under the same file name. The format is JPEG when the name ends in
     * ".jpg" and PNG otherwise.
     */
    private void compressImage(PicInfo item, long byteLength) {
        FileDescriptor descriptor = null;
        FileInputStream stream = null;
        try {
            stream = new FileInputStream(item.name);
            descriptor = stream.getFD();
        } catch (IOException e) {
            e.printStackTrace();
        }
        Bitmap bitmap = BitmapUtils.decodeSampledFileDescriptor(descriptor, byteLength);
        IoUtils.closeQuietly(stream);
        final String tmp = FileUtils.getFileName(item.name);
        final String cache = FileUtils2.getExternalFilePath(AppConstants.APP_DIR + "/Picture", tmp);

        try {
            if (tmp.endsWith(".jpg")) {
                BitmapUtils.saveBitmap(bitmap, cache, 100, Bitmap.CompressFormat.JPEG);
            } else {
                BitmapUtils.saveBitmap(bitmap, cache, 100, Bitmap.CompressFormat.PNG);
            }
            // The picture is repointed at the compressed copy only when the save did not throw.
            // Later uploads and the cleanup in finishNetwork rely on this path.
            item.setName(cache);
            bitmap.recycle();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * createTime is reset to 0, the same field notifyProgress uses as the progress count.
     */
    private void notifyError(Message2 task, int resultCode, String error) {
        task.createTime = 0;

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (TaskListener listener : taskListeners) {
                    if (listener.getOwnerId() == task.topicId) {
                        listener.onError(task, resultCode, error);
                    }
                }
            }
        });
    }

    /**
     * The last progress values are stored on the task itself. For example, 1 of 3 pictures
     * uploaded leaves createTime at 1 and sendTime at 3.
     */
    private void notifyProgress(Message2 task, long progress, long total) {
        task.createTime = progress;
        task.sendTime = total;

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (TaskListener listener : taskListeners) {
                    if (listener.getOwnerId() == task.topicId) {
                        listener.onProgress(task, progress, total);
                    }
                }
            }
        });
    }

    private void notifyComplete(Message2 task, Section response, TipInfo item) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (TaskListener listener : taskListeners) {
                    if (listener.getOwnerId() == task.topicId) {
                        listener.onComplete(task, response, item);
                    }
                }
            }
        });
    }

    /**
     * The task is marked Sending and reports 0 of 0. It then takes the upload path if any picture
     * has an empty url. For example, pictures [has url, no url] go to startImageUpload. No
     * pictures, or all already uploaded, go straight to the post request.
     */
    private void start(Message2 task) {
        task.status = Message2.SendStatus.Sending;
        notifyProgress(task, 0, 0);

        boolean hasImage = false;
        if (task.pictures != null && !task.pictures.isEmpty()) {
            for (PicInfo item : task.pictures) {
                if (TextUtils.isEmpty(item.url)) {
                    hasImage = true;
                    break;
                }
            }
        }
        if (hasImage) {
            startImageUpload(task);
        } else {
            startNetworkUpload(task);
        }
    }

    /**
     * Sends the text together with all pictures, or an empty list when there are none. The request
     * is kept in task.task so deleteTask can abort it.
     */
    private void startNetworkUpload(Message2 task) {
        List<PicInfo> filter = new ArrayList<>();
        if (task.pictures != null && !task.pictures.isEmpty()) {
            filter.addAll(task.pictures);
        }

        CreateSectionRequest request = new CreateSectionRequest(context, task.topicId, task.topicName,
                task.sentence, filter, task.type, new TaskCallback(task));
        request.load(BaseDataSource.LoadType.Network);

        task.task = request;
    }

    /**
     * Starts one upload for each picture without a url, all at the same time, and each has its own
     * TaskCallback. A file over 2097152 bytes (2 MiB) is compressed first, so item.name may change
     * before it is used as the upload path. task.task ends up holding the last request created
     * here.
     */
    private void startImageUpload(Message2 task) {
        UploadPicTask request = null;

        for (int i = 0; i < task.pictures.size(); i++) {
            PicInfo item = task.pictures.get(i);
            if (TextUtils.isEmpty(item.url)) {
                request = new UploadPicTask(context, new TaskCallback(task));
                long length = FileUtils.getFileSize(item.name);
                if (length > 2097152L) {
                    compressImage(item, 2097152L);
                }

                request.setFileName("image/jpeg")
                        .setFilePath(item.name);
                request.load(BaseDataSource.LoadType.Network);
            }
        }

        task.task = request;
    }

    private void notifyFailed(final Message2 task) {
        task.createTime = 0;

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (TaskListener listener : taskListeners) {
                    if (listener.getOwnerId() == task.topicId) {
                        listener.onFailed(task);
                    }
                }
            }
        });
    }

    private void notifyRemoved(final Message2 task) {
        task.createTime = 0;

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (TaskListener listener : taskListeners) {
                    if (listener.getOwnerId() == task.topicId) {
                        listener.onRemoved(task);
                    }
                }
            }
        });
    }

    /**
     * Gets or creates the topic's list. Each path is wrapped as a PicInfo with a null url so start
     * treats it as needing upload. A null or empty pictures list gives a null picture list. The
     * new task gets a generated nonce id and is started before it is returned, so callers receive
     * it already in the Sending state.
     */
    public Message2 createTask(long topicId, String topicName, String sentence, List<String> pictures, int type) {
        List<Message2> tasks;
        if (tasksByGroup.containsKey(topicId)) {
            tasks = tasksByGroup.get(topicId);
        } else {
            tasks = new ArrayList<>();
            tasksByGroup.put(topicId, tasks);
        }

        List<PicInfo> filter = null;
        if (pictures != null && !pictures.isEmpty()) {
            filter = new ArrayList<>();
            for (String item : pictures) {
                filter.add(new PicInfo(item, null));
            }
        }

        final String nonce = NonceUtils.generateId();
        final Message2 task = new Message2(nonce, topicId, topicName, sentence, filter, type);
        task.status = Message2.SendStatus.Waiting;
        tasks.add(task);

        start(task);
        return task;
    }

    /**
     * Returns the live list, or null for a topic never used since construction or since
     * clearTasks.
     */
    public List<Message2> getTasks(long topicId) {
        return tasksByGroup.get(topicId);
    }

    public void addChangeListener(ChangeListener listener) {
        changeListeners.add(listener);
    }

    public void addTaskListener(TaskListener listener) {
        taskListeners.add(listener);
    }

    /**
     * Unlike task events, change events go to every ChangeListener, with no topic filtering.
     */
    public void dispatchChanged(final Section response) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (ChangeListener listener : changeListeners) {
                    listener.onChanged(response);
                }
            }
        });
    }

    /**
     * Runs the whole start sequence again. Pictures that already got a url are skipped, so only
     * the missing uploads repeat.
     */
    public void retry(Message2 item) {
        start(item);
    }

    /**
     * The database stores the inverse flag (mobile disabled), so both accessors negate it.
     */
    public boolean isMobileAllowed() {
        return !App.getInstance().getDatabase().isMobileDisabled();
    }

    @NonNull
    public CommentInfo getConfig() {
        if (config == null) {
            config = App.getInstance().getDatabase().getCommunityUser();
        }
        return config;
    }

    public void removeChangeListener(ChangeListener listener) {
        changeListeners.remove(listener);
    }

    public void removeTaskListener(TaskListener listener) {
        taskListeners.remove(listener);
    }

    /**
     * Aborts the in-flight request, takes the task out of its topic list and then notifies
     * removal, which also resets createTime.
     */
    public void deleteTask(Message2 task) {
        if (task.task != null) {
            task.task.abort();
        }

        List<Message2> tasks = tasksByGroup.get(task.topicId);
        if (tasks != null) {
            tasks.remove(task);
        }

        notifyRemoved(task);
    }

    /**
     * Only forgets the lists; requests still running are not aborted, and their callbacks still
     * notify listeners.
     */
    public void clearTasks() {
        tasksByGroup.clear();
    }

    public void setMobileAllowed(boolean allow) {
        App.getInstance().getDatabase().setMobileDisabled(!allow);
    }

    public boolean hasUnreadMessages() {
        return hasUnreadMessages;
    }

    public void setHasUnreadMessages(boolean hasUnreadMessages) {
        this.hasUnreadMessages = hasUnreadMessages;
    }

    /**
     * One instance is created per request and is tied to the task that request serves. Several
     * picture uploads for the same task therefore share the same Message2.
     */
    private class TaskCallback implements DataSourceListener {

        private Message2 task;

        public TaskCallback(@NonNull Message2 task) {
            this.task = task;
        }

        private void updateItem(UploadPicTask dataSource) {
            // The picture is found by the name the upload reports, then takes its width, height,
            // url and new name.
            for (PicInfo item : task.pictures) {
                if (item.name.equals(dataSource.getFilePath())) {
                    item.setWidth(dataSource.getImageWidth());
                    item.setHeight(dataSource.getImageHeight());
                    item.setUrl(dataSource.getRemotePath());
                    item.setName(dataSource.getFilePath());
                    break;
                }
            }

            // After any upload of this task has failed, later uploads still record their results
            // above, but no progress is reported and the post is not sent.
            if (task.status == Message2.SendStatus.Failed) {
                return;
            }

            // Progress counts pictures that now have a url. For example, with 3 pictures and 2
            // uploaded, progress is 2 of 3. When the third finishes, 3 equals 3 and the post
            // request starts.
            int progress = 0;
            int total = task.pictures.size();

            for (PicInfo item : task.pictures) {
                progress += TextUtils.isEmpty(item.url) ? 0 : 1;
            }

            notifyProgress(task, progress, total);

            if (progress == total) {
                startNetworkUpload(task);
            }
        }

        /**
         * The task is dropped from its topic list before listeners hear of completion, so getTasks
         * inside onComplete no longer contains it.
         */
        private void finishNetwork(CreateSectionRequest dataSource) {
            List<Message2> tasks = tasksByGroup.get(task.topicId);
            if (tasks != null) {
                tasks.remove(task);
            }

            Section response = dataSource.getSection();
            notifyComplete(task, response, dataSource.getTip());

            // A null file name gives the picture cache directory itself; only this task's
            // compressed copies under it are removed.
            String tmp = FileUtils2.getExternalFilePath(AppConstants.APP_DIR + "/Picture", null);
            if (task.pictures != null && tmp != null) {
                for (PicInfo item : task.pictures) {
                    if (item.name != null && item.name.startsWith(tmp)) {
                        new File(item.name).delete();
                    }
                }
            }
        }

        /**
         * A data-source error marks the task Failed and passes the result code on, with getLoadKey
         * as the error text. A success is routed by the data source type to either the picture
         * step or the final post step.
         */
        @Override
        public void onDataChanged(BaseDataSource dataSource, @NonNull BaseDataSource.LoadType loadType) {
            if (dataSource.hasError()) {
                task.status = Message2.SendStatus.Failed;
                notifyError(task, dataSource.getResultCode(), dataSource.getLoadKey());
            } else {
                if (dataSource instanceof CreateSectionRequest) {
                    finishNetwork((CreateSectionRequest) dataSource);
                } else if (dataSource instanceof UploadPicTask) {
                    updateItem((UploadPicTask) dataSource);
                }
            }
        }

        /**
         * A load error marks the task Failed and notifies onFailed, without passing resultCode to
         * listeners.
         */
        @Override

        public void onError(BaseDataSource dataSource, @NonNull BaseDataSource.LoadType loadType, int resultCode) {
            task.status = Message2.SendStatus.Failed;
            notifyFailed(task);
        }
    }

    /**
     * getOwnerId is compared with each task's topicId to decide which listener gets an event. All
     * callbacks arrive on the main thread.
     */
    public static interface TaskListener {
        long getOwnerId();

        void onError(Message2 task, int resultCode, String error);

        void onProgress(Message2 task, long progress, long total);

        void onComplete(Message2 task, Section response, TipInfo item);

        void onFailed(Message2 task);

        void onRemoved(Message2 task);
    }

    public static interface ChangeListener {
        void onChanged(Section response);
    }
}
