package com.dratalix.service.autoupdate.internal;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {
	
public static final int NOCONNECTION = 0, WIFI = 1, MOBILE = 2;
	
	public static int getNetworkType( Context context ){
		/* Get an instance of a ConnectionManager object */
		ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		
		/* Get active NetworkInfo */
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		// Stays NOCONNECTION when there is no active network.
		int networkType = NOCONNECTION;
		
		/* Check is exist Connection */
		if( networkInfo != null ){
			/* Get type of network */
			int type = networkInfo.getType();

			/* Check WiFi or Mobile */
			if ( type == ConnectivityManager.TYPE_WIFI ) {
				networkType = WIFI;
			} else {
				// Every type other than Wi-Fi is reported as MOBILE.
				networkType = MOBILE;
			}
		}

		return networkType;
	}
}
