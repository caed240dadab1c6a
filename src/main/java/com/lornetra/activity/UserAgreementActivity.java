/*
 * Shows the user agreement: findview reads the text asset "useragreement.txt" through
 * FileGetContentUtils line by line into a TextView under the title bar. The back key finishes the
 * activity.
 */
package com.lornetra.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.TextView;

import com.almezo.utils.FileGetContentUtils;
import com.lornetra.activity.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * 用户协议Activity
 *
 */
public class UserAgreementActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_useragreement);

		findview();
	}

	private void findview() {
		((TextView) findViewById(R.id.txtv_TopTitle))
				.setText(R.string.more_useragreement);

		TextView txtv_content = (TextView) findViewById(R.id.txtv_content);
		// Lets the text scroll and lets any link spans respond to taps.
		txtv_content.setMovementMethod(LinkMovementMethod.getInstance());

		try {
			InputStream inputStream = FileGetContentUtils.getAssetManager(this,
					"useragreement.txt");

			// No charset is given, so the platform default is used, which is UTF-8 on Android.
			InputStreamReader inputreader = new InputStreamReader(inputStream);
			BufferedReader buffreader = new BufferedReader(inputreader);
			String line = "";
			// 分行读取
			StringBuilder stringBuilder = new StringBuilder();

			// readLine strips line endings, so each line gets "\n" back and "\r\n" endings come
			// out as "\n"; the text ends with a newline.
			while ((line = buffreader.readLine()) != null) {
				stringBuilder.append(line);
				stringBuilder.append("\n");
			}
			txtv_content.setText(stringBuilder.toString());
			// If an IOException is thrown, the TextView keeps the layout's text.
			buffreader.close();

		} catch (IOException e) {
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back-key event finishes the screen; held-key repeats fall through.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
