/*
 * Admin login form: it requires both fields to be non-empty after trimming, checks connectivity,
 * and then hands the username and password to a login dialog task.
 */
package com.lornetra.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.almezo.activity.dialog.BUS_SalesManLoginDialog;
import com.dratalix.service.autoupdate.internal.NetworkUtil;

/**
 * 管理员登入
 * 
 */
public class AdminLoginActivity extends Activity {

	private EditText etxt_username, etxt_pwd;
	private SharedPreferences userinfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_madminlogin);
		findview();
	}

	private void findview() {
		TextView txtv_TopTitle = (TextView) findViewById(R.id.txtv_TopTitle);
		txtv_TopTitle.setText(R.string.more_adminlogin);

		etxt_username = (EditText) findViewById(R.id.etxt_username);
		etxt_pwd = (EditText) findViewById(R.id.etxt_pwd);
		userinfo = getSharedPreferences("userinfo", MODE_PRIVATE);
	}

	public void onclickButton(View v) {
		String username = etxt_username.getText().toString().trim();
		String pwd = etxt_pwd.getText().toString().trim();
		// Username is checked before password, so with both empty only the username message shows.
		// Input made only of spaces counts as empty after trim.
		if (username == null || username.length() == 0) {
			Toast.makeText(this, R.string.madminloginpro_error, Toast.LENGTH_SHORT).show();
		} else if (pwd == null || pwd.length() == 0) {
			Toast.makeText(this, R.string.madminloginpro_error1, Toast.LENGTH_SHORT).show();
		} else {
			if (NetworkUtil.getNetworkType(getApplicationContext()) == NetworkUtil.NOCONNECTION) {
				Toast.makeText(getApplication(), R.string.net_error, Toast.LENGTH_LONG)
						.show();
			} else {
				String pwdCode = Base64.encodeToString(pwd.getBytes(),
						Base64.DEFAULT).split("\n")[0];
				// The username goes in args[0] and the trimmed password, as typed, in args[1].
				new BUS_SalesManLoginDialog(this, R.string.loading,
						R.string.loading_fail).execute(new String[] { username,
						pwd });
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Only the first back press finishes the screen; repeats from a held key go to the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	} 
}
