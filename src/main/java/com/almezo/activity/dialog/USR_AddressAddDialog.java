/*
 * Adds an address on the server from a single argument. doStuffWithResult treats a trimmed reply
 * of "1" as success: it sets the list screen's static status flag and closes this activity. Any
 * other reply, including null, shows a failure toast.
 */
package com.almezo.activity.dialog;

import android.app.Activity;
import android.widget.Toast;

import com.almezo.activity.server.AlmeZoServerImpl;
import com.almezo.activity.server.WSError;
import com.lornetra.activity.AddressManageListActivity;
import com.lornetra.activity.R;

/**
 * 添加地址
 */
public class USR_AddressAddDialog extends LoadingDialog<String, String> {

	private String[] parameters;

	public USR_AddressAddDialog(Activity activity, int loadingMsg,
			int failMsg) {
		super(activity, loadingMsg, failMsg);
	}

	@Override
	protected String doInBackground(String... params) {
		// Stays null when USR_AddressAdd throws a WSError, and null leads to the failure toast.
		String returnstr = null;
		this.parameters = params;
		
		AlmeZoServerImpl server = new AlmeZoServerImpl();
		
		
	    try {
			returnstr = server.USR_AddressAdd(mActivity,parameters[0]);
			
		}catch (WSError e) {
			
		}
		return returnstr;
	}

	@Override
	public void doStuffWithResult(String result) {
		
		// trim() lets a reply such as " 1\n" count as success; "0" or any other text fails.
		if(result != null && result.trim().equals("1")){       //添加成功
			Toast.makeText(mActivity, R.string.addressmanagesucess,
					Toast.LENGTH_LONG).show();
			// Sets AddressManageListActivity's static status field to 1 before this screen closes.
			AddressManageListActivity.statusAddressManageList = 1;
			mActivity.finish();
		}else {
			Toast.makeText(mActivity,R.string.addressmanagefail, 
					Toast.LENGTH_LONG).show();
		}
	
	}
	
}
