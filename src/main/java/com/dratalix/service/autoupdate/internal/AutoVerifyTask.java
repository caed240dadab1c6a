/*
 * Checks in the background whether the server offers a newer build of the running app, and hands a
 * newer Version to a callback. doInBackground fetches the response text through AlmeZoServerImpl
 * and turns it into a Version with the injected parser. onPostExecute then runs on the UI thread
 * and compares that Version's code with the installed package's versionCode, calling the callback
 * only when the code is higher. A null Version goes to failMsg, which does nothing here and can be
 * overridden.
 */
package com.dratalix.service.autoupdate.internal;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.util.Log;

import com.almezo.activity.server.AlmeZoServerImpl;
import com.almezo.activity.server.WSError;
import com.lornetra.activity.R;
import com.dratalix.service.autoupdate.ResponseParser;
import com.dratalix.service.autoupdate.Version;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * 自动更新异步任务
 */
public class AutoVerifyTask extends AsyncTask<String, WSError, Version> {
	private ResponseParser parser;
	protected Activity mActivity;
	private Context context;
	private ResponseCallback callback;
	private int mLoadingMsg;
	private int mFailMsg;
	public AutoVerifyTask(Activity activity, int loadingMsg,int failMsg, ResponseParser parser,ResponseCallback callback) {
		this(activity, loadingMsg,failMsg);
		this.parser = parser;
		// The activity is also the Context used later for the installed-package lookup.
		this.context = activity;
		this.callback = callback;
	}

	public AutoVerifyTask(Activity activity, int loadingMsg,int failMsg) {
		this.mActivity = activity;
		this.mLoadingMsg = loadingMsg;
		this.mFailMsg = failMsg;
	}

	@Override
	protected Version doInBackground(String... params) {
		Version result = null;
		String responseText = null;
		AlmeZoServerImpl mAlmeZoServer = new AlmeZoServerImpl();
		// A WSError from checkVersion is swallowed, so responseText stays null, the task returns
		// null and onPostExecute goes to failMsg.
		try {
			responseText = mAlmeZoServer.checkVersion(mActivity);
			// The raw response is logged with the app name as the tag, and "" + turns a null
			// response into the text "null".
			Log.i(mActivity.getResources().getString(R.string.app_name),
					"" + responseText);
		} catch (WSError e) {
		}
		// Empty text is treated like a failed request and never reaches the parser.
		if (responseText != null && responseText.length() > 0) {
			result = parser.parser(responseText);
		}
		return result;
	}

	// 有新版本时通知回调
	public void doStuffWithResult(Version latestVersion) {
		if (comparedWithCurrentPackage(latestVersion)) {
			callback.onFoundLatestVersion(latestVersion);
		}
	}

	// 与当前版本相比较,返回boolean表是否有最新版本
	boolean comparedWithCurrentPackage(Version version) {
		// If the package lookup fails, the current code stays 0, so any version with a positive
		// code counts as newer.
		int currentVersionCode = 0;
		boolean newer = false;
		if (version != null) {
			try {
				PackageInfo pkg = context.getPackageManager().getPackageInfo(
						context.getPackageName(), 0);
				currentVersionCode = pkg.versionCode;
			} catch (PackageManager.NameNotFoundException exp) {
				exp.printStackTrace();
			}
			// Only a strictly larger code counts as newer, so equal codes give false.
			if(version.code > currentVersionCode){
				newer = true;
			}
		}
		return newer;
	}

	// 将输入流读成文本
	StringBuffer toStringBuffer(InputStream is) throws IOException {
		if (is != null) {
			BufferedReader bin = new BufferedReader(new InputStreamReader(is));
			String line;
			StringBuffer buffer = new StringBuffer();
			// readLine drops line terminators, so each line gets "\n" appended again, including
			// the last one.
			while ((line = bin.readLine()) != null) {
				buffer.append(line).append("\n");
			}
			is.close();
			return buffer;
		}
		// A null stream yields null rather than an empty buffer.
		return null;
	}

	@Override
	protected void onPostExecute(Version result) {
		if(result != null){
			doStuffWithResult(result);
		}else{
			failMsg();
		}
		super.onPostExecute(result);
	}
	protected void failMsg(){
	}

	@Override
	protected void onProgressUpdate(WSError... values) {
		// Any WSError published as progress cancels the task, and a cancelled AsyncTask gets
		// onCancelled instead of onPostExecute.
		this.cancel(true);
		super.onProgressUpdate(values);
	}
	
}
