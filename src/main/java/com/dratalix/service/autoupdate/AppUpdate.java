/*
 * Checks for a newer app version on a background task and asks the user about it in a dialog.
 * check runs an AutoVerifyTask whose callback flags that a version was found and shows the dialog.
 * The task's result and failure hooks then decide whether a toast follows, which happens only for
 * a manual check. The found version stays in pending until the user picks update or ignore, and
 * callOnResume shows it again if the dialog was closed some other way. The context is held weakly
 * so this object does not keep a finished screen in memory.
 */
package com.dratalix.service.autoupdate;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.dratalix.service.autoupdate.internal.AutoVerifyTask;
import com.dratalix.service.autoupdate.internal.ResponseCallback;
import com.lornetra.activity.R;

import java.lang.ref.WeakReference;

/**
 * 版本更新：主页面启动时自动检查一次，更多页面手动检查。发现新版本时显示版本名与新特性，
 * 选择更新则用浏览器打开下载地址（TargetURL）。
 */
public class AppUpdate {

	private WeakReference<Context> context;

	/** 发现后还未答复（更新或忽略）的新版本，回到页面时再问一次 */
	private Version pending = null;
	private AlertDialog dialog = null;

	AppUpdate(Context context) {
		this.context = new WeakReference<Context>(context);
	}

	/**
	 * The context this was built with; null once it is collected or, for an activity, destroyed.
	 */
	public Context getContext() {
		Context c = context.get();
		// A destroyed activity can no longer show dialogs, so it counts as gone, and
		// AppUpdateService then builds a new object.
		if (c instanceof Activity && ((Activity) c).isDestroyed()) {
			return null;
		}
		return c;
	}

	/**
	 * 页面 onResume 时调用：发现的新版本对话框被返回键关掉而未答复时，再显示一次。
	 */
	public void callOnResume() {
		Activity activity = (Activity) getContext();
		// dialog is null until a version has been shown; a dialog that is still open is not shown
		// a second time.
		if (pending != null && activity != null && (dialog == null || !dialog.isShowing())) {
			showVersion(activity, pending);
		}
	}

	/** 自动检查：只在有新版本时提示，失败不提示 */
	public void checkAutoXMLLatestVersion(Activity activity, ResponseParser parser) {
		check(activity, parser, false);
	}

	/** 手动检查：没有新版本或检查失败也提示 */
	public void checkXMLLatestVersion(Activity activity, ResponseParser parser) {
		check(activity, parser, true);
	}

	private void check(final Activity activity, ResponseParser parser, final boolean byHand) {
		// A one-element array lets the anonymous callback set a flag that the result hook reads.
		// On a manual check, if no version was found by then, the result hook shows the up-to-date
		// toast.
		final boolean[] found = { false };
		new AutoVerifyTask(activity, R.string.loading, R.string.connection_fail, parser, new ResponseCallback() {
			@Override
			public void onFoundLatestVersion(Version version) {
				found[0] = true;
				showVersion(activity, version);
			}
		}) {
			@Override
			public void doStuffWithResult(Version latestVersion) {
				super.doStuffWithResult(latestVersion);
				if (byHand && !found[0]) {
					Toast.makeText(activity, R.string.is_latest_version_label, Toast.LENGTH_LONG).show();
				}
			}

			@Override
			protected void failMsg() {
				if (byHand) {
					Toast.makeText(activity, R.string.connection_fail, Toast.LENGTH_LONG).show();
				}
			}
		}.execute();
	}

	private void showVersion(final Activity activity, final Version version) {
		// Stored before the dialog is built so that a back-key close leaves the version pending
		// for callOnResume.
		pending = version;
		dialog = new AlertDialog.Builder(activity)
				.setTitle(R.string.latest_version_title)
				.setMessage(version.name + "\n" + version.feature)
				.setPositiveButton(R.string.update, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						// Either answer clears pending, which stops callOnResume from asking
						// again.
						pending = null;
						activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(version.targetUrl)));
					}
				})
				.setNegativeButton(R.string.ignore, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						pending = null;
					}
				})
				.show();
	}
}
