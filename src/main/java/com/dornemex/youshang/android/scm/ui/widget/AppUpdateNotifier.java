/*
 * Shows and refreshes one ongoing download-progress notification, always posted with id 1001. A
 * single lazily created instance holds the context, the RemoteViews and the built Notification.
 * The first updateProgress call builds and posts them through showNotification; later calls only
 * rewrite the percentage text and post the same Notification again. cancelNotification removes it
 * only after it has been built.
 */
package com.dornemex.youshang.android.scm.ui.widget;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.widget.RemoteViews;

import com.dornemex.youshang.android.scm.R;
import com.dornemex.youshang.android.scm.YSApplication;

/**
 * 应用程序升级通知
 *
 */
public class AppUpdateNotifier {
	
	/**
	 * Declared volatile so the double-checked locking in getInstance never lets another thread see
	 * a half-built instance.
	 */
	private static volatile AppUpdateNotifier instance;
	
	private Context context;
	
	private Notification notification;
	
	private Notification.Builder builder;
	
	private RemoteViews remoteViews;
	
	private NotificationManager notificationManager;
	
	private AppUpdateNotifier(Context context){
		this.context = context;
	}
	
	/**
	 * Only the context from the first call is kept; contexts passed on later calls are ignored for
	 * the life of the instance.
	 */
	public static AppUpdateNotifier getInstance(Context context){
		if(instance == null){
			synchronized (AppUpdateNotifier.class) {
				if(instance == null){
					instance = new AppUpdateNotifier(context);
				}
			}
		}
		return instance;
	}
	
	/**
	 * 更新下载进度通知
	 * @param newProgress 新的下载进度
	 */
	public void updateProgress(float newProgress){
		if(remoteViews == null) showNotification();
		// newProgress is a fraction, so 0.4567 becomes "45.67%"; posting again with id 1001
		// replaces the shown notification instead of adding one.
		remoteViews.setTextViewText(R.id.tv_update_progress, String.format("%.2f", newProgress * 100) + "%");
		notificationManager.notify(1001, notification);
	}
	
	public void cancelNotification(){
		if(notification != null){
			notificationManager.cancel(1001);
		}
	}
	
	private void showNotification(){
		// Release is checked before trial, so if both flags were true the release layout and icon
		// would win.
		if(YSApplication.isReleaseBuild()){
			remoteViews = new RemoteViews(context.getPackageName(), R.layout.notification_appupdate_sale);
		}else if(YSApplication.isTrialBuild()){
			remoteViews = new RemoteViews(context.getPackageName(), R.layout.notification_appupdate_retail);
		}else{
			remoteViews = new RemoteViews(context.getPackageName(), R.layout.notification_appupdate);
		}
		builder = new Notification.Builder(context);
		if(YSApplication.isReleaseBuild()){
			builder.setSmallIcon(R.drawable.logo_sale);
		}else if(YSApplication.isTrialBuild()){
			builder.setSmallIcon(R.drawable.logo_retail);
		}else{
			builder.setSmallIcon(R.drawable.logo);
		}
		builder.setContentTitle("正在下载...")
		.setWhen(System.currentTimeMillis())
		.setContent(remoteViews);
		// Builder.build() exists only from API 16; older platforms use getNotification().
		if(Build.VERSION.SDK_INT >= 16){
			notification = builder.build();
		}else{
			notification = builder.getNotification();
		}
		// Assigning the flags field replaces any flags the builder set and keeps the notification
		// from being removed by the user's "clear all".
		notification.flags = Notification.FLAG_NO_CLEAR;
		// The manager is set here, so cancelNotification checks notification first to know that
		// this has run.
		notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.notify(1001, notification);
	}
	
}
