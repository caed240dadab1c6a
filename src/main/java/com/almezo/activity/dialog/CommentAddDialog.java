/*
 * Submits a comment in the background from two string execute arguments. On the exact reply
 * MSG_SUCCESS it shows the feedback-success toast and closes the host activity; any other reply,
 * including the empty default left by a WSError, shows the feedback-error toast and keeps the
 * screen open.
 */
package com.almezo.activity.dialog;

import android.app.Activity;
import android.widget.Toast;

import com.almezo.activity.server.AlmeZoServerImpl;
import com.almezo.activity.server.WSError;
import com.lornetra.activity.R;

public class CommentAddDialog extends LoadingDialog<String, String> {
    private String[] args;

    public CommentAddDialog(Activity activity, int loadingMsg, int failMsg) {
        super(activity, loadingMsg, failMsg);
    }

    @Override
    protected String doInBackground(String... params) {
        String returnstr = "";
        args = params;
        AlmeZoServerImpl server = new AlmeZoServerImpl();
        try {
            // The arguments go to the server in reverse order, args[1] first and args[0] second,
            // so callers must order them to match.
            returnstr = server.USR_CommentAdd(mActivity, args[1],args[0]);
        } catch (WSError e) {
        }
        return returnstr;
    }

    @Override
    public void doStuffWithResult(String result) {
        if ("MSG_SUCCESS".equals(result)) {
            Toast.makeText(mActivity, R.string.messagefeedback_success, Toast.LENGTH_LONG).show();
            mActivity.finish();
        } else {
            Toast.makeText(mActivity, R.string.messagefeedback_error, Toast.LENGTH_LONG).show();
        }
    }
}
