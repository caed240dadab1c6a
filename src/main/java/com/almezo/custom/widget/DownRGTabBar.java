/*
 * Bottom tab bar built on a RadioGroup with four tabs (main, order detail, person, more) that
 * moves between the app's screens. Both constructors inflate the tab layout into this view. The
 * host screen must then call setActivity, which reads the login flag from the "user_info"
 * preferences, picks the person tab background and installs the checked-change listener. Each
 * check change opens the chosen screen, the login screen or the order loading dialog, finishing
 * the current screen unless it is MainActivity, then checks the current screen's tab again.
 */
package com.almezo.custom.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.almezo.activity.dialog.USR_GetOrderInfoListDialog;
import com.dratalix.service.autoupdate.internal.NetworkUtil;
import com.lornetra.activity.MainActivity;
import com.lornetra.activity.MoreActivity;
import com.lornetra.activity.OrderDetailAvtivity;
import com.lornetra.activity.PersonCenterActivity;
import com.lornetra.activity.R;
import com.lornetra.activity.UserRegistLoginActivity;

public class DownRGTabBar extends LinearLayout {

	/**
	 * radioButton is the main tab; mypcradioButton is the person tab, which is bound only in
	 * setActivity.
	 */
	private RadioGroup radioGroup;
	private RadioButton radioButton,mypcradioButton;
	private Activity mactivity;

	public DownRGTabBar(Context context)
	{
		super(context);

		init();
	}

	public DownRGTabBar(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		init();
	}

	/**
	 * Needs setActivity to have run first, since mactivity and mypcradioButton are null before it.
	 * A missing islogin key counts as logged out.
	 */
	public void setbg()
	{
		SharedPreferences sp = mactivity.getSharedPreferences("user_info", Context.MODE_PRIVATE);
		Boolean islogin = sp.getBoolean("islogin", false);
		if (islogin) {
			mypcradioButton.setBackgroundResource(R.drawable.bottom_personcenter_selector);
		}else
			mypcradioButton.setBackgroundResource(R.drawable.bottom_personlogin_selector);
	}
	public void setActivity(Activity activity)
	{
		// Both fields are set before setbg, which uses them.
		mypcradioButton=(RadioButton)findViewById(R.id.cb_downtab_person);
		mactivity = activity;

		setbg();
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
		{

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId)
			{	
				switch(group.getCheckedRadioButtonId()) {
				// The main tab starts nothing; it only finishes the current screen when that
				// screen is not MainActivity.
				case R.id.cb_downtab_main:
					if (!(mactivity instanceof MainActivity)) {
						mactivity.finish();
					}
					break;
				case R.id.cb_downtab_orderdetail:
					// Early returns in these branches skip the listener setup and setcheck at the
					// end of this method; without a network the tab of this screen is checked again.
					if (mactivity instanceof OrderDetailAvtivity) {
						return;
					}
					else
					{
						SharedPreferences sp = mactivity.getSharedPreferences("user_info", Context.MODE_PRIVATE);
						Boolean islogin = sp.getBoolean("islogin", false);
						if (islogin) {
							// Only the logged-in path checks the network; the login redirect below
							// runs offline too.
							if (NetworkUtil.getNetworkType(getContext()) == NetworkUtil.NOCONNECTION){
								Toast.makeText(getContext(), R.string.net_error, Toast.LENGTH_LONG).show();
								break;
							}
							// The dialog gets the stored Mobile value as its single argument.
							String mobileID = sp.getString("Mobile", "");

							new USR_GetOrderInfoListDialog(mactivity, R.string.loading, R.string.loading_fail1).execute(new String[]{mobileID});

						}else{
							Intent intent = new Intent(mactivity, UserRegistLoginActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							mactivity.startActivity(intent);
							mactivity.overridePendingTransition(R.anim.slide_in_right,
									R.anim.slide_out_left);

							if (!(mactivity instanceof MainActivity)) {
								mactivity.finish();
							}
						}
					}
					break;
				// Logged-in users go to the person centre, others to the login screen; in both
				// cases a non-main screen is finished afterwards.
				case R.id.cb_downtab_person:
					if (mactivity instanceof PersonCenterActivity) {
						return;
					}else
					{
						SharedPreferences sp = mactivity.getSharedPreferences("user_info", Context.MODE_PRIVATE);
						Boolean islogin = sp.getBoolean("islogin", false);
						if (islogin) {
							Intent intent = new Intent(mactivity, PersonCenterActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							mactivity.startActivity(intent);
							mactivity.overridePendingTransition(R.anim.slide_in_right,
									R.anim.slide_out_left);

							if (!(mactivity instanceof MainActivity)) {
								mactivity.finish();
							}
						}else{
							Intent intent = new Intent(mactivity, UserRegistLoginActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							mactivity.startActivity(intent);
							mactivity.overridePendingTransition(R.anim.slide_in_right,
									R.anim.slide_out_left);

							if (!(mactivity instanceof MainActivity)) {
								mactivity.finish();
							}
						}
					}
					break;
				case R.id.cb_downtab_more:
					if (mactivity instanceof MoreActivity) {
						return;
					}else
					{
						Intent intent = new Intent(mactivity, MoreActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						mactivity.startActivity(intent);
						mactivity.overridePendingTransition(R.anim.slide_in_right,
								R.anim.slide_out_left);

						if (!(mactivity instanceof MainActivity)) {
							mactivity.finish();
						}
					}
					break;
				default:
					break;
				}


				// This listener is attached again on every check change, replacing the previous
				// one, so the main tab has no click listener until the first change.
				radioButton.setOnClickListener(new OnClickListener(){

					@Override
					public void onClick(View v) {
						// Example: on MainActivity with categoryid1 = 3, a tap sets backtoMain1
						// and categoryid1 to -1 and calls init(). If categoryid1 is already -1,
						// backtoMain1 stays -2 and nothing is reloaded.
						MainActivity.backtoMain1 = -2;
						if (mactivity instanceof MainActivity) {
							if (MainActivity.categoryid1 != -1) {
								MainActivity activity = (MainActivity)mactivity;
								MainActivity.backtoMain1 = -1;
								MainActivity.categoryid1 = -1;
								activity.init();
							}
						}
					}
				});
				// Checking a tab other than the one just chosen fires this listener again for the
				// current screen's tab, and that branch starts nothing.
				setcheck();
			}
		});
	}

	/**
	 * A screen of none of the four classes leaves the current check unchanged.
	 */
	public void setcheck()
	{
		if (mactivity instanceof MainActivity) {
			radioGroup.check(R.id.cb_downtab_main);
		}else if (mactivity instanceof OrderDetailAvtivity) {
			radioGroup.check(R.id.cb_downtab_orderdetail);
		}else if (mactivity instanceof PersonCenterActivity) {
			radioGroup.check(R.id.cb_downtab_person);
		}else if (mactivity instanceof MoreActivity) {
			radioGroup.check(R.id.cb_downtab_more);
		}

	}

	/**
	 * Inflating with this as root attaches the layout to this view, so findViewById on this view
	 * reaches the radio group and buttons.
	 */
	private void init()
	{
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.layout_downcbtabbar, this);

		radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
		radioButton =(RadioButton) findViewById(R.id.cb_downtab_main);
	}

}
