/*
 * Shows the usage instructions: findview streams the text asset "userinstructions.txt" from
 * FileGetContentUtils into a TextView line by line under the title bar. Pressing back finishes the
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
 * 使用说明Activity
 *
 */
public class UserInstructionsActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_userinstructions);

		findview();

	}

	private void findview() {
		((TextView) findViewById(R.id.txtv_TopTitle))
				.setText(R.string.more_userinstructions);

		TextView txtv_content = (TextView) findViewById(R.id.txtv_content);
		// Makes the text scrollable and any link spans tappable.
		txtv_content.setMovementMethod(LinkMovementMethod.getInstance());

		try {
			InputStream inputStream = FileGetContentUtils.getAssetManager(this,
					"userinstructions.txt");

			// With no charset given, bytes are decoded with the platform default, UTF-8 on
			// Android.
			InputStreamReader inputreader = new InputStreamReader(inputStream);
			BufferedReader buffreader = new BufferedReader(inputreader);
			String line = "";
			// 分行读取
			StringBuilder stringBuilder = new StringBuilder();

			// Each line loses its ending in readLine and gets "\n" back, so a three-line file
			// gives three "\n"-terminated lines.
			while ((line = buffreader.readLine()) != null) {
				stringBuilder.append(line);
				stringBuilder.append("\n");
			}
			txtv_content.setText(stringBuilder.toString());
			// An IOException skips setText, leaving the TextView as the layout defined it.
			buffreader.close();

		} catch (IOException e) {
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Repeat events of a held back key (count above zero) go to the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
