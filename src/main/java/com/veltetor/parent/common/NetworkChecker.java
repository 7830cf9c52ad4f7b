/*
 * Classifies the current connection into one of the AppConstants network states through a single
 * shared instance, using the connectivity service of the context passed on each call.
 */
package com.veltetor.parent.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

public class NetworkChecker {
	
	ConnectivityManager connectivityManager;
	
	private static NetworkChecker instance = new NetworkChecker();
	
	public static NetworkChecker getInstance(){
		return instance;
	}
	
	public int getNetworkType(Context context){
		int networkType = AppConstants.NETWORK_DISCONNECTED;
		
		try{
			connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			
			// 현재 활성화된 네트워크 정보를 가져옴. 
			NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
	
			if (networkInfo != null && networkInfo.isAvailable() && networkInfo.isConnected()){
				networkType = AppConstants.NETWORK_CONNECTED;
			}
			
			// The checks run in order and a later match overwrites an earlier one, so Wi-Fi
			// outranks mobile, which outranks a generic active connection. With both mobile and
			// Wi-Fi connected the result is NETWORK_WIFI. An exception keeps whatever value was
			// reached before it.
			networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			if (networkInfo != null && networkInfo.isAvailable() && networkInfo.isConnected()){
				networkType = AppConstants.NETWORK_MOBILE;
			}
	
			networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if (networkInfo != null && networkInfo.isAvailable() && networkInfo.isConnected()){
				networkType = AppConstants.NETWORK_WIFI;
			}
		}
		catch (Exception e) {
		    Log.e("connectivity", e.toString());
		}
		
		return networkType;
	}
	
}
