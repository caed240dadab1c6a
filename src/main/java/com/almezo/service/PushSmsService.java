/*
 * Background service that polls a server every 30 seconds for pending messages while a user or
 * merchant is logged in. A Timer thread posts message 3 to a Handler, and the Handler starts a
 * CountThread if none is running. That thread reads login flags from two preference files, calls
 * NotifyUser and/or NotifySales, and turns each non-empty reply into a status-bar notification.
 * When neither flag is set, it stops the timer and the service. onStartCommand starts the timer
 * and onDestroy stops it.
 */
package com.almezo.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.widget.RemoteViews;

import com.almezo.activity.conf.MessageFunction;
import com.almezo.activity.server.AlmeZoServerImpl;
import com.almezo.activity.server.WSError;
import com.dratalix.service.autoupdate.internal.NetworkUtil;
import com.lornetra.activity.FirstPageActivity;
import com.lornetra.activity.R;

import java.util.Timer;
import java.util.TimerTask;

/******************************************
 * 类 名 称：PushSmsService 描 述：消息推送
 ********************************************/
public class PushSmsService extends Service {

	Context context;
	/**
	 * Separate ids let the user and merchant notifications appear side by side; each new notify
	 * replaces only the earlier notification with the same id.
	 */
	private static final int NOTIFICATION_ID_A = 0x0112;
	private static final int NOTIFICATION_ID_C = 0x0113;

	private CountThread countThread;
	/**
	 * Created during field initialisation, so it delivers on the thread that constructs the
	 * service. Overriding dispatchMessage means every message, including the timer's, is handled
	 * here directly.
	 */
	private Handler mUiHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			case 3: // 获取推送数据
				// Only one poll runs at a time; a tick that arrives while a poll is still running
				// is dropped.
				if (null == countThread) {
					countThread = new CountThread();
					countThread.start();
				}
				break;
			default:
				break;
			}
		}
	};
	private Timer timer = null;
	private int sencond = 0;

	// 获取推送数据线程
	private class CountThread extends Thread {
		@Override
		public void run() {
			// 是否拥有登录信息
			SharedPreferences user_info = context.getSharedPreferences(
					"user_info", Context.MODE_PRIVATE);
			SharedPreferences userinfo = context.getSharedPreferences(
					"userinfo", Context.MODE_PRIVATE);
			// 用户，商家是否为登录状态
			Boolean islogin = user_info.getBoolean("islogin", false);
			Boolean isadminlogin = userinfo.getBoolean("isadminlogin", false);
			// If neither login flag is set, the else branch ends polling for good by cancelling
			// the timer and stopping the service.
			if (islogin || isadminlogin) {
				// 网络是否联通
				int netTypenum = NetworkUtil
						.getNetworkType(getApplicationContext());
				// Without a network this poll is skipped but the timer keeps running.
				if (netTypenum != NetworkUtil.NOCONNECTION) {
					// 用户使用
					if (islogin) {
						String mobileID = user_info.getString("Mobile", "");
						try {
							String returnstr = new AlmeZoServerImpl(
									).NotifyUser(context, mobileID);
							Log.i(context.getResources().getString(
									R.string.app_name), "3333=" + returnstr
									+ " mobileID=" + mobileID);
							// A null or empty reply produces no notification; a WSError from the
							// call is caught and skipped, so the merchant check still runs.
							if (null != returnstr && returnstr.length() > 0) {
								returnstr = MessageFunction
										.getManager(returnstr);
								Log.i(context.getResources().getString(
										R.string.app_name), "3334=" + returnstr);
								statusNotification(returnstr, NOTIFICATION_ID_C);
							}
						} catch (WSError e) {
						}
					}
					// 商家使用
					if (isadminlogin) {
						String accountName = userinfo
								.getString("AccountName", "");
						try {
							String returnstr = new AlmeZoServerImpl(
									).NotifySales(context, accountName);
							Log.i(context.getResources().getString(
									R.string.app_name), "444=" + returnstr
									+ " accountName=" + accountName);
							if (null != returnstr && returnstr.length() > 0) {
								returnstr = MessageFunction
										.getManager(returnstr);
								Log.i(context.getResources().getString(
										R.string.app_name), "445=" + returnstr);
								statusNotification(returnstr, NOTIFICATION_ID_A);
							}
						} catch (WSError e) {
						}
					}
				}
				// Clearing the reference lets the next timer tick start a fresh poll thread.
				countThread = null;
			} else {
				countThread = null;
				stopCallTimer();
				stopSelf();
			}
		}
	}

	/*
	 * 创建时间调用
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		// CountThread, logging and stopCallTimer all read this field, so it must be set before
		// onStartCommand runs; the framework calls onCreate first.
		context = this.getApplicationContext();
		Log.i(context.getResources().getString(R.string.app_name), "开始");
	}

	/*
	 * 销毁时间调用
	 */
	@Override
	public void onDestroy() {
		Log.i(context.getResources().getString(R.string.app_name), "销毁");
		stopCallTimer();
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i(context.getResources().getString(R.string.app_name), "执行！！！");
		startCallTimer();
		// START_STICKY asks the system to recreate the service after it is killed; onStartCommand
		// then runs again and restarts the timer.
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent arg0) {
		Log.i(context.getResources().getString(R.string.app_name), "onBind");
		return null;
	}

	@SuppressWarnings("deprecation")
	private void statusNotification(String strshow, int uniqueid) {
		Log.i(context.getResources().getString(R.string.app_name), "消息推送！  uniqueid=" + uniqueid);
		Notification mNotification = new Notification();
		mNotification.icon = R.drawable.logo;
		mNotification.tickerText = getResources().getString(R.string.app_name);
		mNotification.flags = Notification.FLAG_AUTO_CANCEL;

		NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		Intent mIntent = new Intent(context, FirstPageActivity.class);
		mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Using uniqueid as the request code keeps the two notifications' pending intents
		// distinct.
		PendingIntent mContentIntent = PendingIntent.getActivity(this,
				uniqueid, mIntent, 0);

		mNotification.contentView = new RemoteViews(getPackageName(),
				R.layout.layout_notification_status);
		mNotification.contentView.setImageViewResource(R.id.status_icon,
				R.drawable.logo);
		mNotification.contentView.setTextViewText(R.id.status_content, strshow);

		// 通知的提醒方式，震动，闪烁灯等等
		mNotification.vibrate = new long[] { 1000, 1000, 1000, 1000 };// 通知的方式
																		// 震动
		mNotification.ledARGB = Color.BLUE;
		mNotification.ledOffMS = 0;
		mNotification.ledOnMS = 1;
		mNotification.flags |= Notification.FLAG_SHOW_LIGHTS;
		mNotification.contentIntent = mContentIntent;

		mNotificationManager.notify(uniqueid, mNotification);
	}

	/**
	 * ** 启动定时
	 */

	public void startCallTimer() {

		// Cancelling first means repeated onStartCommand calls never leave two timers running. A
		// cancelled Timer cannot be rescheduled, so a new one is created.
		sencond = 0;
		stopCallTimer();

		if (timer == null) {
			timer = new Timer();
		}

		TimerTask task = new TimerTask() {

			@Override
			public void run() {
				Message message = new Message();
				message.what = 3;
				message.obj = sencond;
				mUiHandler.sendMessage(message);
			}
		};

		// A delay of 0 makes the first poll happen immediately, then every 30 000 ms.
		timer.scheduleAtFixedRate(task, 0, 30000);
	}

	/**
	 * ** 停止定时
	 */
	public void stopCallTimer() {

		// Does nothing when no timer exists, so onDestroy and the not-logged-in branch can both
		// call it without checks.
		if (timer != null) {
			timer.cancel(); // 退出计时器
			timer = null;
			Log.i(context.getResources().getString(R.string.app_name), "结束！");
		}
	}
}
