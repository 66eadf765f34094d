/*
 * Single shared object that posts status-bar notifications. getInstance builds it on first use and
 * keeps the first Context passed in; later contexts are ignored. Each notification gets the next
 * id after the previous one, starting at 2000, so new notifications appear alongside earlier ones
 * instead of replacing them.
 */
package com.branoro.mall.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.branoro.mall.R;
import com.branoro.mall.base.ui.activity.MainActivity;

public class AppNotificationMgr {

	private static AppNotificationMgr instance = null;
	private Context mContext = null;
	private NotificationManager notificationManager = null;

	/**
	 * Used as the notify id and then incremented. For example, the first call posts id 2000 and
	 * the second posts id 2001.
	 */
	private int messageNotificationID = 2000;

	private AppNotificationMgr() {

	}

	public static AppNotificationMgr getInstance(Context context) {
		if (instance == null) {
			instance = new AppNotificationMgr();
			instance.init(context);
		}
		return instance;
	}

	private void init(Context context) {
		this.mContext = context;

		this.notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	public void sendNotification(String title, String content,long when) {
		// Short form with no sub-text and the default target, MainActivity.
		sendNotification(title, content, null, null, when);
	}
	/**
	 * 
	 * @param title
	 *            标题
	 * @param content
	 *            主要内容
	 * @param subContent
	 *            辅助内容
	 * @param intent
	 *            不指定使用默认
	 */
	public void sendNotification(String title, String content, String subContent, Intent intent, long when) {

		NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext);
		builder.setSmallIcon(R.drawable.icon_launcher);
		builder.setDefaults(Notification.DEFAULT_ALL);
		builder.setOngoing(false);
		builder.setAutoCancel(true);

		// A time of 0 means "now".
		if(when == 0)
			when = System.currentTimeMillis();

		builder.setContentTitle(title).setContentText(content).setWhen(when);
		// Sub-text is set only when it is neither null nor empty.
		if (!TextUtils.isEmpty(subContent)) {
			builder.setSubText(subContent);
		}

		PendingIntent pendingIntent = null;

		if (intent == null) {
			// With no intent given, tapping the notification opens MainActivity.
			intent = new Intent(mContext, MainActivity.class);
		}
		// The notification id is the request code, so an earlier notification keeps its own intent;
		// the PendingIntent is made from the application context, hence a new task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		pendingIntent = PendingIntent.getActivity(mContext.getApplicationContext(),messageNotificationID,intent,PendingIntent.FLAG_IMMUTABLE);

		builder.setContentIntent(pendingIntent);

		Notification notification = builder.build();
		notificationManager.notify(messageNotificationID, notification);
		messageNotificationID++;
	}
}
