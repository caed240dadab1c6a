/*
 * Fetches a user's address list and opens the address management screen with it. doInBackground
 * parses a non-empty server reply and takes the AddressManage list out of the parsed object.
 * doStuffWithResult launches AddressManageListActivity when the list is non-null and otherwise
 * shows a failure toast.
 */
package com.almezo.activity.dialog;

import android.app.Activity;
import android.widget.Toast;

import com.almezo.activity.conf.USR_AddressListFunction;
import com.almezo.activity.server.AlmeZoServerImpl;
import com.almezo.activity.server.WSError;
import com.almezo.entity.AddressManage;
import com.lornetra.activity.AddressManageListActivity;
import com.lornetra.activity.R;

import java.util.List;

/**      查询地址列表
 */
public class USR_AddressListDialog extends LoadingDialog<String, List<AddressManage>> {

	private String[] parameters;
    /**
     * Reset at the start of each doInBackground run.
     */
    private List<AddressManage> liAddressManages;
	public USR_AddressListDialog(Activity activity, int loadingMsg,
			int failMsg) {
		super(activity, loadingMsg, failMsg);
	}


	/**
	 * The list starts null, so a missing or empty reply or a WSError yields null and the failure
	 * toast. The result is also kept in liAddressManages.
	 */
	@Override
	protected List<AddressManage> doInBackground(String... params) {
		
		String returnstr = null ;
		 // Clearing the field first keeps a list from an earlier run from being returned after
		 // this run fails.
		 liAddressManages = null;
		this.parameters = params;
		
		
		AlmeZoServerImpl server = new AlmeZoServerImpl();
		
	    try {
			returnstr = server.USR_AddressList(mActivity,parameters[0]);
			
			if(returnstr != null && returnstr.length() > 0){
				// getManager yields a wrapper object, and the list is taken from it with
				// getlAddressManages.
				liAddressManages = USR_AddressListFunction.getManager(returnstr).getlAddressManages();
			}
		}catch (WSError e) {
			
		}
		return liAddressManages;
	}

	@Override
	public void doStuffWithResult(List<AddressManage> result) {

		if (result != null) {
			// A non-null empty list still opens the screen; only null counts as failure.
			AddressManageListActivity.launch(mActivity,result);
		}else {
			Toast.makeText(mActivity, R.string.loading_fail1, Toast.LENGTH_LONG).show();
		}
		
	}
	

}
