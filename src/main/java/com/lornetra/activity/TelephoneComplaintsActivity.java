/*
 * Shows a complaints number taken from a string resource and opens the dialer with it when the
 * button is tapped.
 */
package com.lornetra.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

/** 电话投诉：显示投诉电话，点击拨号 */
public class TelephoneComplaintsActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_telephonecomplaints);

		((TextView) findViewById(R.id.txtv_TopTitle)).setText(R.string.telephonecomplaints_title);
		final TextView txtv_content = (TextView) findViewById(R.id.txtv_content);
		txtv_content.setText(R.string.telephonecomplaints_title1);
		Button btn_tccall = (Button) findViewById(R.id.btn_tccall);
		btn_tccall.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 打开拨号界面，号码已填好，由用户确认拨出
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + txtv_content.getText()));
				// ACTION_DIAL needs no call permission. The number is read from the label at tap
				// time, so it matches what the screen shows.
				startActivity(intent);
			}
		});
	}
}
