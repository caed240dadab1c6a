/*
 * Static company introduction page: it only loads its layout and sets the title, and the back key
 * closes it.
 */
package com.lornetra.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.TextView;

/**
 * 公司介绍
 * 
 */
public class CompanyIntroductionActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_mcompanyintroduction);
		TextView txtv_TopTitle = (TextView) findViewById(R.id.txtv_TopTitle);
		txtv_TopTitle.setText(R.string.more_companyintroduction1);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// The first back press finishes the screen; repeat events from holding the key go to the
		// default handler.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
