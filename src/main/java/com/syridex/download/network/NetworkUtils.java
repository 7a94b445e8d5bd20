/*
 * StartActivity calls isNetworkAvailable when its profile request fails, to choose between the
 * login screen and the cached profile.
 */
package com.syridex.download.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.syridex.base.BaseApplication;

/**
 * Reports network availability from the system's active network, read through the shared
 * BaseApplication.context.
 */
public class NetworkUtils {
	
	
	/**
	 * A null active NetworkInfo, as when nothing is connected, yields false; otherwise the result
	 * is NetworkInfo.isAvailable.
	 */
	public static boolean isNetworkAvailable() {
		 final NetworkInfo info = NetworkUtils.getActiveNetworkInfo();
	     return info != null && info.isAvailable();
	}
	
	private static NetworkInfo getActiveNetworkInfo() {
		// BaseApplication.context is used without a null check, so it must already be set before
		// this is called.
		ConnectivityManager cm = (ConnectivityManager) BaseApplication.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo();
    }
}
