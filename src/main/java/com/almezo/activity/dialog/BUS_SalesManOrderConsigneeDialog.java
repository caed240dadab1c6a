/*
 * Sends a consignee action for an order with two string execute arguments in the background and
 * returns the raw server reply. Only the exact reply SUCCESS counts as success and is passed to
 * receiveOrder when the host is ACFinishOrderActivity. Any other reply, including null after a
 * WSError, shows the loading-failure toast.
 */
package com.almezo.activity.dialog;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.almezo.activity.server.AlmeZoServerImpl;
import com.almezo.activity.server.WSError;
import com.lornetra.activity.ACFinishOrderActivity;
import com.lornetra.activity.R;

public class BUS_SalesManOrderConsigneeDialog extends LoadingDialog<String, String> {
    private String[] args;

    public BUS_SalesManOrderConsigneeDialog(Activity activity, int loadingMsg, int failMsg) {
        super(activity, loadingMsg, failMsg);
    }

    @Override
    protected String doInBackground(String... params) {
        String returnstr = null;
        args = params;
        AlmeZoServerImpl server = new AlmeZoServerImpl();
        try {
            returnstr = server.BUS_SalesManOrderConsignee(mActivity, args[0], args[1]);
        } catch (WSError e) {
        }
        return returnstr;
    }

    @Override
    public void doStuffWithResult(String result) {
        Log.i(mActivity.getResources().getString(R.string.app_name), result + "");
        // Calling equals on the literal sends a null reply to the toast branch without a
        // NullPointerException; on success from any other host nothing visible happens.
        if ("SUCCESS".equals(result)) {
            if (mActivity instanceof ACFinishOrderActivity) {
                ACFinishOrderActivity acFinishOrderActivity = (ACFinishOrderActivity) mActivity;
                acFinishOrderActivity.receiveOrder(result);
            }
        } else {
            Toast.makeText(mActivity, R.string.loading_fail, Toast.LENGTH_LONG).show();
        }
    }
}
