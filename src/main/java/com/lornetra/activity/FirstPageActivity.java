/*
 * Startup screen that loads the product categories before the main screen may open. loadCategory
 * checks for a network, hides the retry button and starts PDT_GetProductCategoryDialog. Its
 * background step asks the server and parses the reply. Its result step either launches
 * MainActivity with the categories and finishes this screen, or shows the failure text and brings
 * the retry button back. The retry button calls loadCategory again.
 */
package com.lornetra.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.almezo.activity.conf.CategoryConfiguration;
import com.almezo.activity.dialog.LoadingDialog;
import com.almezo.activity.server.AlmeZoServerImpl;
import com.almezo.activity.server.WSError;
import com.dratalix.service.autoupdate.internal.NetworkUtil;

/**
 * 启动页：读取产品类别，成功后进入主页面；失败时提示并可重试。
 */
public class FirstPageActivity extends Activity {

	private TextView txtv_showmesg;
	private Button btn_refresh;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_firstpage);

		txtv_showmesg = (TextView) findViewById(R.id.txtv_showmesg);
		btn_refresh = (Button) findViewById(R.id.btn_refresh);
		btn_refresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadCategory();
			}
		});
		loadCategory();
	}

	// 读取产品类别
	private void loadCategory() {
		// With no connection no request is made, and the retry button appears at once.
		if (NetworkUtil.getNetworkType(getApplicationContext()) == NetworkUtil.NOCONNECTION) {
			showFail(R.string.nonet_fail);
			return;
		}
		// Hidden while loading so a second request cannot be started from this screen.
		btn_refresh.setVisibility(View.GONE);
		txtv_showmesg.setText(R.string.loading);
		new PDT_GetProductCategoryDialog(this, R.string.loading, R.string.connection_fail).execute();
	}

	// 提示失败，显示重试按钮
	private void showFail(int msg) {
		txtv_showmesg.setText(msg);
		btn_refresh.setVisibility(View.VISIBLE);
	}

	class PDT_GetProductCategoryDialog extends LoadingDialog<Void, CategoryConfiguration> {

		public PDT_GetProductCategoryDialog(Activity activity, int loadingMsg, int failMsg) {
			super(activity, loadingMsg, failMsg);
		}

		/**
		 * A WSError, an empty reply or one that does not parse all give null.
		 */
		@Override
		protected CategoryConfiguration doInBackground(Void... params) {
			CategoryConfiguration categoryConfiguration = null;
			try {
				// mActivity is the activity that LoadingDialog was built with.
				String categoryString = new AlmeZoServerImpl().PDT_GetProductCategory(mActivity);
				if (categoryString != null && categoryString.length() > 0) {
					// An empty reply is never handed to the parser and stays null.
					categoryConfiguration = CategoryConfiguration.getManager(categoryString);
				}
			} catch (WSError e) {
			}
			return categoryConfiguration;
		}

		@Override
		public void doStuffWithResult(CategoryConfiguration result) {
			// No category at all counts as a failure too: the main screen needs them.
			if (result != null && result.getListCategory().size() > 0) {
				MainActivity.launch(FirstPageActivity.this, result);
				// Finishing this screen stops the back key on the main screen from returning to
				// the loader.
				finish();
			} else {
				// The same message covers a server error, an unreadable reply and an empty
				// category list.
				showFail(R.string.connection_fail);
			}
		}
	}
}
