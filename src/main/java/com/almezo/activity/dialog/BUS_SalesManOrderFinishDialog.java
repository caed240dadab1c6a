/*
 * Sends an order-finish action with two string execute arguments in the background and returns the
 * raw server reply. Only the exact reply SUCCESS counts as success and is passed to receiveOrder
 * when the host is ACReceiveOrderActivity. Any other reply, including null after a WSError, shows
 * the loading-failure toast.
 */
package com.almezo.activity.dialog;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.almezo.activity.server.AlmeZoServerImpl;
import com.almezo.activity.server.WSError;
import com.lornetra.activity.ACReceiveOrderActivity;
import com.lornetra.activity.R;

public class BUS_SalesManOrderFinishDialog extends LoadingDialog<String, String> {
    private String[] args;

    public BUS_SalesManOrderFinishDialog(Activity activity, int loadingMsg, int failMsg) {
        super(activity, loadingMsg, failMsg);
    }

    @Override
    protected String doInBackground(String... params) {
        String returnstr = null;
        args = params;
        AlmeZoServerImpl server = new AlmeZoServerImpl();
        try {
            returnstr = server.BUS_SalesManOrderFinish(mActivity, args[0], args[1]);
        } catch (WSError e) {
        }
        return returnstr;
    }

    @Override
    public void doStuffWithResult(String result) {
        Log.i(mActivity.getResources().getString(R.string.app_name), result + "");
        // Calling equals on the literal lets a null reply reach the toast without a
        // NullPointerException; success from another host changes nothing on screen.
        if ("SUCCESS".equals(result)) {
            if (mActivity instanceof ACReceiveOrderActivity) {
                ACReceiveOrderActivity acReceiveOrderActivity = (ACReceiveOrderActivity) mActivity;
                acReceiveOrderActivity.receiveOrder(result);
            }
        } else {
            Toast.makeText(mActivity, R.string.loading_fail, Toast.LENGTH_LONG).show();
        }
    }
}
