/*
 * Admin back-office menu. Each tile click checks connectivity, then starts one of four loading
 * dialogs that fetch order lists. Three of them pass the account name stored in the "userinfo"
 * preferences. The exit button clears that preference file and closes the screen.
 */
package com.lornetra.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.almezo.activity.dialog.BUS_GetSalesOrderInfoListBySalesAccountDialog;
import com.almezo.activity.dialog.BUS_GetSalesOrderInfoListDialog;
import com.almezo.activity.dialog.MAC_ReceiveOrderInfoListDialog;
import com.almezo.activity.dialog.MAC_SalesFinishOrderInfoListDialog;
import com.dratalix.service.autoupdate.internal.NetworkUtil;

/**
 * 管理员后台主界面
 * 
 */
public class AdminCenterActivity extends Activity {

	/**
	 * Opened in findview, so it is null until onCreate has run. The exit button and three click
	 * branches read it.
	 */
	SharedPreferences userinfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_madmincenter);
		findview();
	}

	private void findview() {
		TextView txtv_TopTitle = (TextView) findViewById(R.id.txtv_TopTitle);
		txtv_TopTitle.setText(R.string.madmin_title);

		userinfo = getSharedPreferences("userinfo", MODE_PRIVATE);

		Button btn_exit = (Button) findViewById(R.id.btn_exit);
		btn_exit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// clear() removes every key in the file, not just the account name, and commit
				// writes the change synchronously before finish.
				userinfo.edit().clear().commit();
				finish();
			}
		});
	}

	/**
	 * Each branch checks the network first. With no connection a toast is shown and no request
	 * starts. An id not listed does nothing.
	 */
	public void onClickRelativeLayout(View v) {
		switch (v.getId()) {
		case R.id.ac_waitorder_btn: // 待接订单
			if (NetworkUtil.getNetworkType(getApplicationContext()) == NetworkUtil.NOCONNECTION) {
				Toast.makeText(getApplication(), R.string.net_error,
						Toast.LENGTH_LONG).show();
			} else {
				// The pending-order query sends a single empty string, so it does not depend on
				// the logged-in account.
				new BUS_GetSalesOrderInfoListDialog(this, R.string.loading,
						R.string.loading_profail).execute(new String[] { "" });
			}
			break;
		case R.id.ac_finishorder_btn: // 已完成订单
			if (NetworkUtil.getNetworkType(getApplicationContext()) == NetworkUtil.NOCONNECTION) {
				Toast.makeText(getApplication(), R.string.net_error,
						Toast.LENGTH_LONG).show();
			} else {
				// An unset AccountName becomes an empty string and is still sent. The value is
				// also logged with the app name as the tag.
				String accountName = userinfo.getString("AccountName", "");
				Log.i(getResources().getString(R.string.app_name),
						"accountName=" + accountName);
				new BUS_GetSalesOrderInfoListBySalesAccountDialog(this,
						R.string.loading, R.string.loading_profail)
						.execute(new String[] { accountName });
			}
			break;
		case R.id.ac_salesreceive_btn: // 我负责的订单
			if (NetworkUtil.getNetworkType(getApplicationContext()) == NetworkUtil.NOCONNECTION) {
				Toast.makeText(getApplication(), R.string.net_error,
						Toast.LENGTH_LONG).show();
			} else {
				// Same lookup and logging as the previous branch, sent to a different order-list
				// task.
				String accountName = userinfo.getString("AccountName", "");
				Log.i(getResources().getString(R.string.app_name),
						"accountName=" + accountName);
				new MAC_ReceiveOrderInfoListDialog(this, R.string.loading,
						R.string.loading_profail)
						.execute(new String[] { accountName });
			}
			break;
		case R.id.ac_salesfinish_btn: // 完成订单
			if (NetworkUtil.getNetworkType(getApplicationContext()) == NetworkUtil.NOCONNECTION) {
				Toast.makeText(getApplication(), R.string.net_error,
						Toast.LENGTH_LONG).show();
			} else {
				String accountName = userinfo.getString("AccountName", "");
				Log.i(getResources().getString(R.string.app_name),
						"accountName=" + accountName);
				new MAC_SalesFinishOrderInfoListDialog(this, R.string.loading,
						R.string.loading_profail)
						.execute(new String[] { accountName });
			}
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// The first back press finishes the screen; repeat events from a held key go to the
		// default handler.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
