/*
 * Hands out AppUpdate objects: one cached per process for the main screen, and a new one on each
 * call for other screens.
 */
package com.dratalix.service.autoupdate;

import android.content.Context;

/**
 * 取得版本更新对象
 */
public class AppUpdateService {

	private static AppUpdate appUpdate = null;

	/**
	 * 主页面用：进程内共用一个，没有或其context已失效时重建。
	 */
	public static AppUpdate getAppUpdate(Context context) {
		if (appUpdate == null || appUpdate.getContext() == null) {
			appUpdate = new AppUpdate(context);
		}
		return appUpdate;
	}

	/**
	 * 其它页面用：每次新建一个，与主页面的互不影响。
	 */
	public static AppUpdate getAppUpdate1(Context context) {
		return new AppUpdate(context);
	}
}
