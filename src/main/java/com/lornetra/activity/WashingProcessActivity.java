/*
 * Shows a fixed washing-process screen under a custom title bar and closes it on Back.
 */
package com.lornetra.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.TextView;

/**
 * @description:洗衣流程
 * 
 */
public class WashingProcessActivity extends Activity{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_washingprocess);
		TextView txtv_TopTitle=(TextView) findViewById(R.id.txtv_TopTitle);
		txtv_TopTitle.setText(R.string.more_washingprocess);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first Back event is consumed. Repeats from a held key and all other keys go to
		// the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			finish();
			return true;
		} 
		return super.onKeyDown(keyCode, event);
	}
	
}
