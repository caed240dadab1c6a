/*
 * Registers a user from three arguments. On a trimmed reply of "1", doStuffWithResult marks the
 * user as logged in and stores params[0] as the Mobile value in user_info. It starts
 * PushSmsService if that service is not already running, opens PersonCenterActivity and closes the
 * current activity. Any other reply shows a failure toast.
 */
package com.almezo.activity.dialog;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.almezo.activity.server.AlmeZoServerImpl;
import com.almezo.activity.server.WSError;
import com.almezo.service.PushSmsService;
import com.lornetra.activity.PersonCenterActivity;
import com.lornetra.activity.R;

/**
 * 注册
 */
public class USR_RegisterDialog extends LoadingDialog<String, String> {

	/**
	 * Kept so doStuffWithResult can store params[0] as the user's mobile number after success.
	 */
	private String[] parameters;

	public USR_RegisterDialog(Activity activity, int loadingMsg,
			int failMsg) {
		super(activity, loadingMsg, failMsg);
	}

	@Override
	protected String doInBackground(String... params) {
		String returnstr = null;
		this.parameters = params;
		
		AlmeZoServerImpl server = new AlmeZoServerImpl();
		
	    try {
			// params needs at least three entries; a WSError leaves the reply null, which counts
			// as failure.
			returnstr = server.USR_Register(mActivity, parameters[0],
					parameters[1], parameters[2]);
			
		}catch (WSError e) {
		}
		return returnstr;
	}

	@Override
	public void doStuffWithResult(String result) {
		
		if(result != null && result.trim().equals("1")){       //注册成功
			
			SharedPreferences loadInfo = mActivity.getSharedPreferences("user_info", Activity.MODE_PRIVATE);
			// The login flag and the mobile number are written in two separate edits, each
			// committed before the next step.
			loadInfo.edit().putBoolean("islogin", true).commit();
			loadInfo.edit().putString("Mobile", this.parameters[0]).commit();
			boolean isServiceRunning = false;  
		        ActivityManager manager = (ActivityManager) mActivity.getSystemService(Activity.ACTIVITY_SERVICE);  
		        // Lists every running service and compares class names, so the service is only
		        // started when no running instance is found.
		        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {  
		            if ("com.almezo.service.PushSmsService".equals(service.service.getClassName()))  
		            isServiceRunning = true;  
		        }  
		        if (!isServiceRunning) {  
		        	Intent i = new Intent(mActivity.getApplicationContext(), PushSmsService.class); 
	    			mActivity.startService(i); 
		        }  
			  //注册成功后直接跳转到个人中心页面
			Intent intent = new Intent(mActivity, PersonCenterActivity.class);
			// FLAG_ACTIVITY_CLEAR_TOP clears activities above an existing PersonCenterActivity in
			// the task before it is shown.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			mActivity.startActivity(intent);
			mActivity.overridePendingTransition(R.anim.slide_in_right,
				R.anim.slide_out_left);
			mActivity.finish();
			Toast.makeText(mActivity, "验证成功",
					Toast.LENGTH_LONG).show();
		}else {
			Toast.makeText(mActivity, "失败",
					Toast.LENGTH_LONG).show();
		}
	
	}
	
}
