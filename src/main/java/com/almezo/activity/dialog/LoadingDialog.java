/*
 * Base for background tasks that show a blocking progress dialog while working. onPreExecute opens
 * the dialog, and onPostExecute closes it before handing the result to doStuffWithResult. A
 * subclass reports failure by publishing a WSError. The task then ends in onCancelled instead,
 * which skips doStuffWithResult and shows the failure toast.
 */
package com.almezo.activity.dialog;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import com.almezo.activity.server.WSError;

/**
 * 异步任务基类：工作时显示加载提示，结果在主线程交给doStuffWithResult。
 */
public abstract class LoadingDialog<Params, Result> extends AsyncTask<Params, WSError, Result> {

	protected Activity mActivity;
	private int mLoadingMsg;
	private int mFailMsg;
	private ProgressDialog mProgress;

	public LoadingDialog(Activity activity, int loadingMsg, int failMsg) {
		this.mActivity = activity;
		this.mLoadingMsg = loadingMsg;
		this.mFailMsg = failMsg;
	}

	@Override
	protected void onPreExecute() {
		// Indeterminate and not cancelable, so the user cannot close it while the task runs.
		mProgress = ProgressDialog.show(mActivity, null, mActivity.getString(mLoadingMsg), true, false);
		super.onPreExecute();
	}

	public abstract void doStuffWithResult(Result result);

	@Override
	protected void onPostExecute(Result result) {
		dismiss();
		doStuffWithResult(result);
		super.onPostExecute(result);
	}

	@Override
	protected void onCancelled() {
		dismiss();
		Toast.makeText(mActivity, mFailMsg, Toast.LENGTH_LONG).show();
		super.onCancelled();
	}

	@Override
	protected void onProgressUpdate(WSError... values) {
		// Publishing any WSError cancels the task.
		this.cancel(true);
		super.onProgressUpdate(values);
	}

	private void dismiss() {
		// mProgress is cleared either way, so a second call does nothing.
		if (mProgress != null && mProgress.isShowing() && !mActivity.isFinishing()) {
			mProgress.dismiss();
		}
		mProgress = null;
	}
}
