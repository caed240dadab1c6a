/*
 * Sends an order-receive action with two string execute arguments in the background and returns
 * the raw server reply. When the host is ACWaitOrderActivity, a non-null reply is passed to its
 * receiveOrder; when the reply is null, after a WSError or an empty response, the loading-failure
 * toast shows instead.
 */
package com.almezo.activity.dialog;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.almezo.activity.server.AlmeZoServerImpl;
import com.almezo.activity.server.WSError;
import com.lornetra.activity.ACWaitOrderActivity;
import com.lornetra.activity.R;

public class BUS_SalesManOrderReceiveDialog extends LoadingDialog<String, String> {
    private String[] args;

    public BUS_SalesManOrderReceiveDialog(Activity activity, int loadingMsg, int failMsg) {
        super(activity, loadingMsg, failMsg);
    }

    @Override
    protected String doInBackground(String... params) {
        String returnstr = null;
        args = params;
        AlmeZoServerImpl server = new AlmeZoServerImpl();
        try {
            returnstr = server.BUS_SalesManOrderReceive(mActivity, args[0], args[1]);
        } catch (WSError e) {
        }
        return returnstr;
    }

    @Override
    public void doStuffWithResult(String result) {
        Log.i(mActivity.getResources().getString(R.string.app_name), result + "");
        // Unlike the consignee and finish tasks, any non-null reply, whatever its text, counts as
        // success here and is passed on unchanged.
        if (result != null) {
            if (mActivity instanceof ACWaitOrderActivity) {
                ACWaitOrderActivity acWaitOrderActivity = (ACWaitOrderActivity) mActivity;
                acWaitOrderActivity.receiveOrder(result);
            }
        } else {
            Toast.makeText(mActivity, R.string.loading_fail, Toast.LENGTH_LONG).show();
        }
    }
}
