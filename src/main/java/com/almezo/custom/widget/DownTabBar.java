/*
 * Bottom tab bar of four plain buttons that navigates between the main, order detail, person and
 * more screens. The constructors inflate the bar and look up the buttons. setActivity stores the
 * host screen and only then registers this view as the click listener of each button, so no click
 * arrives while mactivity is null. onClick opens the chosen screen or the login screen, based on
 * the "islogin" flag in the "user_info" preferences. Afterwards it finishes the host screen unless
 * that screen is MainActivity; early returns skip that finish.
 */
package com.almezo.custom.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.almezo.activity.dialog.USR_GetOrderInfoListDialog;
import com.lornetra.activity.MainActivity;
import com.lornetra.activity.MoreActivity;
import com.lornetra.activity.OrderDetailAvtivity;
import com.lornetra.activity.PersonCenterActivity;
import com.lornetra.activity.R;
import com.lornetra.activity.UserRegistLoginActivity;

public class DownTabBar extends LinearLayout implements View.OnClickListener {

	private Button btn_downtab_main, btn_downtab_orderdetail, 
	btn_downtab_person, btn_downtab_more;
	private Activity mactivity;
	
	public DownTabBar(Context context)
	{
		super(context);
		
		init();
	}
	
	public DownTabBar(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
		init();
	}

	/**
	 * Must be called once the bar is inflated; until then the buttons have no listeners.
	 */
	public void setActivity(Activity activity)
	{
		mactivity = activity;
		
		btn_downtab_main.setOnClickListener(this);
		btn_downtab_orderdetail.setOnClickListener(this);
		btn_downtab_person.setOnClickListener(this);
		btn_downtab_more.setOnClickListener(this);
	}
	
	/**
	 * Inflates into this view, then binds the four buttons by id; it runs from both constructors.
	 */
	private void init()
	{
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.layout_downtabbar, this);
		
		btn_downtab_main = (Button) findViewById(R.id.btn_downtab_main);
		btn_downtab_orderdetail = (Button) findViewById(R.id.btn_downtab_orderdetail);
		btn_downtab_person = (Button) findViewById(R.id.btn_downtab_person);
		btn_downtab_more = (Button) findViewById(R.id.btn_downtab_more);
	}
	
	@Override
	public void onClick(View v)
	{

		switch(v.getId()) {
		// The main button starts nothing, but its break still reaches the finish at the end, so on
		// any other screen it just closes that screen.
		case R.id.btn_downtab_main:
			
			break;
		case R.id.btn_downtab_orderdetail:
			// Only the order detail screen itself returns early. A logged-in user's orders are
			// loaded and opened; the loading step finishes any screen other than MainActivity.
			if (mactivity instanceof OrderDetailAvtivity) {
				return;
			}
			else
			{
				// A missing islogin key counts as logged out.
				SharedPreferences sp = mactivity.getSharedPreferences("user_info", Context.MODE_PRIVATE);
				Boolean islogin = sp.getBoolean("islogin", false);
				// No network check runs here before loading, and the return keeps the host screen
				// open while the dialog works.
				if (islogin) {
					new USR_GetOrderInfoListDialog(mactivity, R.string.loading, R.string.loading_fail1).execute(sp.getString("Mobile", ""));
					return;
				}else{
					// Logged out: the login screen opens and the break leads to the finish below.
					Intent intent = new Intent(mactivity, UserRegistLoginActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					mactivity.startActivity(intent);
					mactivity.overridePendingTransition(R.anim.slide_in_right,
							R.anim.slide_out_left);
				}
			}
			break;
		case R.id.btn_downtab_person:
			// The login screen and the person centre return early.
			if (mactivity instanceof UserRegistLoginActivity || mactivity instanceof PersonCenterActivity) {
				return;
			}
			else
			{
				SharedPreferences sp = mactivity.getSharedPreferences("user_info", Context.MODE_PRIVATE);
				Boolean islogin = sp.getBoolean("islogin", false);
				// Example: on MoreActivity and logged in, the person button starts
				// PersonCenterActivity and then finishes MoreActivity; when logged out it starts
				// the login screen instead.
				if (islogin) {
					Intent intent = new Intent(mactivity, PersonCenterActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					mactivity.startActivity(intent);
					mactivity.overridePendingTransition(R.anim.slide_in_right,
							R.anim.slide_out_left);
				}else{
					Intent intent = new Intent(mactivity, UserRegistLoginActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					mactivity.startActivity(intent);
					mactivity.overridePendingTransition(R.anim.slide_in_right,
							R.anim.slide_out_left);
					}
			}
			break;
		case R.id.btn_downtab_more:
			// Tapping more on the more screen returns, which keeps that screen open.
			if (mactivity instanceof MoreActivity) {
				return;
			}else
			{
				Intent intent = new Intent(mactivity, MoreActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				mactivity.startActivity(intent);
				mactivity.overridePendingTransition(R.anim.slide_in_right,
						R.anim.slide_out_left);
			}
			break;
		default:
			break;
		}

		// Reached only through a break; MainActivity is never finished here, so it remains to
		// return to.
		if (!(mactivity instanceof MainActivity)) {
			mactivity.finish();
		}
	}
	
	/**
	 * Matches onClick branch for branch, including the final finish; setActivity registers
	 * onClick, not this method.
	 */
	public void onClick1(View v)
	{
		switch(v.getId()) {
		case R.id.btn_downtab_main:
			
			break;
		case R.id.btn_downtab_orderdetail:
			if (mactivity instanceof OrderDetailAvtivity) {
				return;
			}
			else
			{
				SharedPreferences sp = mactivity.getSharedPreferences("user_info", Context.MODE_PRIVATE);
				Boolean islogin = sp.getBoolean("islogin", false);
				if (islogin) {
					new USR_GetOrderInfoListDialog(mactivity, R.string.loading, R.string.loading_fail1).execute(sp.getString("Mobile", ""));
					return;
				}else{
					Intent intent = new Intent(mactivity, UserRegistLoginActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					mactivity.startActivity(intent);
					mactivity.overridePendingTransition(R.anim.slide_in_right,
							R.anim.slide_out_left);
				}
			}
			break;
		case R.id.btn_downtab_person:
			if (mactivity instanceof UserRegistLoginActivity || mactivity instanceof PersonCenterActivity) {
				return;
			}
			else
			{
				SharedPreferences sp = mactivity.getSharedPreferences("user_info", Context.MODE_PRIVATE);
				Boolean islogin = sp.getBoolean("islogin", false);
				if (islogin) {
					Intent intent = new Intent(mactivity, PersonCenterActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					mactivity.startActivity(intent);
					mactivity.overridePendingTransition(R.anim.slide_in_right,
							R.anim.slide_out_left);
				}else{
					Intent intent = new Intent(mactivity, UserRegistLoginActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					mactivity.startActivity(intent);
					mactivity.overridePendingTransition(R.anim.slide_in_right,
							R.anim.slide_out_left);
					}
			}
			break;
		case R.id.btn_downtab_more:
			if (mactivity instanceof MoreActivity) {
				return;
			}else
			{
				Intent intent = new Intent(mactivity, MoreActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				mactivity.startActivity(intent);
				mactivity.overridePendingTransition(R.anim.slide_in_right,
						R.anim.slide_out_left);
			}
			break;
		default:
			break;
		}

		if (!(mactivity instanceof MainActivity)) {
			mactivity.finish();
		}
	}
}
