/*
 * Fetches the advert list on a background thread and, back on the UI thread, passes a non-empty
 * result to MainActivity.refreshAD. It extends AsyncTask directly rather than LoadingDialog, so no
 * loading dialog or failure toast appears; a WSError, an empty list or a host other than
 * MainActivity changes nothing on screen.
 */
package com.almezo.activity.dialog;

import android.app.Activity;
import android.os.AsyncTask;

import com.almezo.activity.conf.GetAdvertListFunction;
import com.almezo.activity.server.AlmeZoServerImpl;
import com.almezo.activity.server.WSError;
import com.almezo.entity.Advert;
import com.lornetra.activity.MainActivity;

import java.util.List;

public class BUS_GetAdvertListDialog extends AsyncTask<Void, Void, String> {
    private List<Advert> listAdvert = null;
    private Activity mactivity;

    public BUS_GetAdvertListDialog(Activity activity) {
        this.mactivity = activity;
    }

    protected void onPreExecute() {
        super.onPreExecute();
    }

    protected String doInBackground(Void... params) {

        AlmeZoServerImpl server = new AlmeZoServerImpl();
        try {
            listAdvert = GetAdvertListFunction.getManager(server.BUS_GetAdvertList(mactivity));
        } catch (WSError e) {
        }
        // The returned string carries nothing; the list travels through the listAdvert field,
        // written here and read in onPostExecute.
        return "";
    }

    protected void onPostExecute(String result) {
        if (listAdvert != null && listAdvert.size() > 0) {
            if (mactivity instanceof MainActivity) {
                MainActivity mainActivity = (MainActivity) mactivity;
                mainActivity.refreshAD(listAdvert);
            }
        }
    }
}
