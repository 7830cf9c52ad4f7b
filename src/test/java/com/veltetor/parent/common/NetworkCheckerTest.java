/*
 * Checks how NetworkChecker.getNetworkType ranks what ConnectivityManager reports. The shadow
 * manager's active network and its Wi-Fi and mobile infos are set step by step, and the result
 * should move from disconnected through connected and mobile to Wi-Fi.
 */
package com.veltetor.parent.common;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.net.NetworkInfo.State;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class NetworkCheckerTest {

	/**
	 * Builds an available info whose detailed state and state agree, with subtype 0.
	 */
	private static NetworkInfo info(int type, boolean connected) {
		return ShadowNetworkInfo.newInstance(connected ? DetailedState.CONNECTED : DetailedState.DISCONNECTED,
				type, 0, true, connected ? State.CONNECTED : State.DISCONNECTED);
	}

	@Test
	public void wifiOverMobileOverConnected() {
		Context context = RuntimeEnvironment.getApplication();
		ShadowConnectivityManager cm = shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
		NetworkChecker checker = NetworkChecker.getInstance();
		// No active network, no mobile info and a disconnected Wi-Fi info give
		// NETWORK_DISCONNECTED.
		cm.setActiveNetworkInfo(null);
		cm.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		cm.setNetworkInfo(ConnectivityManager.TYPE_WIFI, info(ConnectivityManager.TYPE_WIFI, false));
		assertEquals(AppConstants.NETWORK_DISCONNECTED, checker.getNetworkType(context));

		// A connected active network of another type, here Ethernet, gives NETWORK_CONNECTED while
		// neither per-type info is connected.
		cm.setActiveNetworkInfo(info(ConnectivityManager.TYPE_ETHERNET, true));
		assertEquals(AppConstants.NETWORK_CONNECTED, checker.getNetworkType(context));
		cm.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, info(ConnectivityManager.TYPE_MOBILE, true));
		assertEquals(AppConstants.NETWORK_MOBILE, checker.getNetworkType(context));
		// With both connected, Wi-Fi outranks mobile.
		cm.setNetworkInfo(ConnectivityManager.TYPE_WIFI, info(ConnectivityManager.TYPE_WIFI, true));
		assertEquals(AppConstants.NETWORK_WIFI, checker.getNetworkType(context));
	}
}
