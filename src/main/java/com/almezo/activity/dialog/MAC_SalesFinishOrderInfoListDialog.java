/*
 * Loads the finished orders of one sales account and shows them. doInBackground asks the server
 * for the list by account and parses a non-empty reply into OrderDetail objects. doStuffWithResult
 * then either refreshes an ACSalesFinishOrderActivity that is already open or launches one, and
 * shows a failure toast when no list came back.
 */
package com.almezo.activity.dialog;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.almezo.activity.conf.USR_GetOrderInfoListFunction;
import com.almezo.activity.server.AlmeZoServerImpl;
import com.almezo.activity.server.WSError;
import com.almezo.entity.OrderDetail;
import com.lornetra.activity.ACSalesFinishOrderActivity;
import com.lornetra.activity.R;

import java.util.List;

public class MAC_SalesFinishOrderInfoListDialog extends LoadingDialog<String, List<OrderDetail>>{
	/**
	 * Holds the argument array; only the first entry, the sales account, is read.
	 */
	private String[] parameters;

	public MAC_SalesFinishOrderInfoListDialog(Activity activity, int loadingMsg, int failMsg) {
		super(activity, loadingMsg, failMsg);
	}

	/**
	 * Fetches by sales account in params[0]. A WSError or a missing or empty reply leaves null, so
	 * the failure toast shows.
	 */
	@Override
	protected List<OrderDetail> doInBackground(String... params) {
		this.parameters = params;
		AlmeZoServerImpl server = new AlmeZoServerImpl();
		List<OrderDetail> listOrderDetails = null;
		try {
			String returnstr = server.BUS_GetSalesFinishOrderInfoListBySalesAccount(mActivity, parameters[0]);
			if (returnstr != null && returnstr.length() > 0) {
				listOrderDetails  = USR_GetOrderInfoListFunction.getManager(returnstr);
			}
		} catch (WSError e) {
		}
		return listOrderDetails;
	}

	@Override
	public void doStuffWithResult(List<OrderDetail> result) {
		// Appending "" turns a null list into the text "null", so this log line also works after a
		// failed fetch.
		Log.i(mActivity.getResources().getString(R.string.app_name), result + "");
		if (result != null) {
			// When the caller is already the finished-order screen, its data is replaced in place;
			// from any other activity the screen is launched with the list.
			if(mActivity instanceof ACSalesFinishOrderActivity){
				ACSalesFinishOrderActivity thisActivity = (ACSalesFinishOrderActivity) mActivity;				
				thisActivity.refreshThisData(result);
			}else{
				ACSalesFinishOrderActivity.launch(mActivity,result);
			}			
		} else {
			Toast.makeText(mActivity, R.string.loading_fail, Toast.LENGTH_LONG).show();
		}
	}

}
