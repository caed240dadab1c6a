/*
 * Updates an address on the server from four arguments, passed in order. A trimmed reply of "1"
 * sets the address list screen's static status flag and closes this activity with a success toast.
 * Any other reply, or null after a WSError, shows a failure toast.
 */
package com.almezo.activity.dialog;

import android.app.Activity;
import android.widget.Toast;

import com.almezo.activity.server.AlmeZoServerImpl;
import com.almezo.activity.server.WSError;
import com.lornetra.activity.AddressManageListActivity;
import com.lornetra.activity.R;

/**
 * 更新地址
 */
public class USR_AddressUpdateDialog extends LoadingDialog<String, String> {

	private String[] parameters;

	public USR_AddressUpdateDialog(Activity activity, int loadingMsg,
			int failMsg) {
		super(activity, loadingMsg, failMsg);
	}

	@Override
	protected String doInBackground(String... params) {
		String returnstr = null;
		this.parameters = params;
		
		AlmeZoServerImpl server = new AlmeZoServerImpl();
		
	    try {
			// params needs at least four entries; they are forwarded in the same order.
			returnstr = server.USR_AddressUpdate(mActivity,parameters[0],parameters[1]
			                                   ,parameters[2],parameters[3]);
			
		}catch (WSError e) {
			
		}
		return returnstr;
	}

	@Override
	public void doStuffWithResult(String result) {
			// Only the trimmed reply "1" succeeds; null comes from a WSError.
			if(result != null && result.trim().equals("1")){     //更新成功
				Toast.makeText(mActivity, R.string.addressmanageusucess, 
						Toast.LENGTH_LONG).show();
				// Sets the same static status field that the add dialog sets on success.
				AddressManageListActivity.statusAddressManageList = 1;
				mActivity.finish();		
			}else {
				Toast.makeText(mActivity, R.string.addressmanageufail, 
						Toast.LENGTH_LONG).show();
			}
		
	}
	
}
