/*
 * Instrumentation tests that run a merchant and a user notification request against the server and
 * log each raw reply beside its MessageFunction parse. Another test logs a formatted string
 * resource.
 */
package com.almezo.test;

import android.test.AndroidTestCase;
import android.util.Log;

import com.almezo.activity.conf.MessageFunction;
import com.almezo.activity.server.AlmeZoServerImpl;
import com.almezo.activity.server.WSError;
import com.lornetra.activity.R;

public class TestFunction extends AndroidTestCase {
    public void testpush(){
    	// A WSError from either call ends the method without further logging; if the first call
    	// throws, the second request is never sent.
    	try {
			String returnstr=new AlmeZoServerImpl().NotifySales(getContext(), "testaccount");
			String messages=MessageFunction.getManager(returnstr);
			Log.i(getContext().getResources().getString(R.string.app_name), ""+returnstr+"  "+messages);
			
			 returnstr=new AlmeZoServerImpl().NotifyUser(getContext(), "19900000000");
			 messages=MessageFunction.getManager(returnstr);
			Log.i(getContext().getResources().getString(R.string.app_name), ""+returnstr+"  "+messages);
		} catch (WSError e) {
		}
    	
    }
    public void TestString(){
    	// Fills the str_ordertaketime format with a date, a start time and an end time.
    	Log.i(getContext().getResources().getString(R.string.app_name), String.format(getContext().getResources().getString(R.string.str_ordertaketime),"2014/12/15","16:00:00","19:00:00"));

    }
}
