/*
 * Loads the order list for the sales account given as the first execute argument and parses the
 * server reply into OrderDetail objects off the UI thread. doStuffWithResult then either refreshes
 * an ACFinishOrderActivity that is already the host or launches one from any other activity. A
 * null list shows the loading-failure toast.
 */
package com.almezo.activity.dialog;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.almezo.activity.conf.USR_GetOrderInfoListFunction;
import com.almezo.activity.server.AlmeZoServerImpl;
import com.almezo.activity.server.WSError;
import com.almezo.entity.OrderDetail;
import com.lornetra.activity.ACFinishOrderActivity;
import com.lornetra.activity.R;

import java.util.List;

public class BUS_GetSalesOrderInfoListBySalesAccountDialog extends LoadingDialog<String, List<OrderDetail>> {
    private String[] args;

    public BUS_GetSalesOrderInfoListBySalesAccountDialog(Activity activity, int loadingMsg, int failMsg) {
        super(activity, loadingMsg, failMsg);
    }

    @Override
    protected List<OrderDetail> doInBackground(String... params) {
        // Only args[0] is read, so execute must pass at least one string or this throws.
        args = params;
        AlmeZoServerImpl server = new AlmeZoServerImpl();
        List<OrderDetail> listOrderDetails = null;
        try {
            // A WSError or a missing or empty reply leaves null, so the failure toast shows.
            String returnstr = server.BUS_GetSalesOrderInfoListBySalesAccount(mActivity, args[0]);
            if (returnstr != null && returnstr.length() > 0) {
                listOrderDetails = USR_GetOrderInfoListFunction.getManager(returnstr);
            }
        } catch (WSError e) {
        }
        return listOrderDetails;
    }

    @Override
    public void doStuffWithResult(List<OrderDetail> result) {
        // Concatenating with an empty string logs the text null instead of throwing when the list
        // is null.
        Log.i(mActivity.getResources().getString(R.string.app_name), result + "");
        if (result != null) {
            // An empty but non-null list still counts as success and reaches the activity, which
            // then shows no orders.
            if (mActivity instanceof ACFinishOrderActivity) {
                ACFinishOrderActivity aCFinishOrderActivity = (ACFinishOrderActivity) mActivity;
                aCFinishOrderActivity.refreshThisData(result);
            } else {
                ACFinishOrderActivity.launch(mActivity,result);
            }
        } else {
            Toast.makeText(mActivity, R.string.loading_fail, Toast.LENGTH_LONG).show();
        }
    }
}
