package com.veltetor.parent;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.veltetor.parent.common.AppConstants;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.IOException;
import java.net.URI;
import java.util.function.BooleanSupplier;

import apiserver.ApiServer;

/**
 * The API server stand-in at SERVER_URL, the device's network, and waiting for answers that come
 * through the main looper.
 */
public final class TestSupport {
    private TestSupport() {
    }

    public static ApiServer startServer(String latestVersion, String minimumVersion) throws IOException {
        return new ApiServer(URI.create(AppConstants.SERVER_URL).getPort(), latestVersion, minimumVersion);
    }

    public static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no answer in 10 s");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /**
     * Connects the device to Wi-Fi or mobile data (ConnectivityManager.TYPE_*), or to nothing (-1).
     */
    public static void setNetwork(int type) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        for (int each : new int[]{ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE}) {
            NetworkInfo.State state = each == type ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED;
            NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.valueOf(state.name()),
                    each, 0, true, state);
            shadowOf(manager).setNetworkInfo(each, info);
            if (each == type) {
                shadowOf(manager).setActiveNetworkInfo(info);
            }
        }
        if (type < 0) {
            shadowOf(manager).setActiveNetworkInfo(null);
        }
    }
}
