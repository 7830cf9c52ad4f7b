package com.veltetor.parent;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.veltetor.parent.activity.PermissionCheckerActivity;
import com.veltetor.parent.common.AppConstants;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.IOException;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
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
     * Runs the PermissionCheckerActivity that the caller started last, as the system would.
     */
    public static PermissionCheckerActivity checker(Activity caller) {
        Intent intent = shadowOf(caller).getNextStartedActivity();
        if (!PermissionCheckerActivity.class.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("started " + intent);
        }
        return Robolectric.buildActivity(PermissionCheckerActivity.class, intent).setup().get();
    }

    /**
     * Shared storage as on a device: the public folders lie under the external storage root, and
     * the root stays the same from test to test, as FileProvider keeps the roots it has read.
     */
    public static void useDeviceStorage() throws IOException {
        Path root = Files.createDirectories(Paths.get(System.getProperty("java.io.tmpdir"), "parent-test-storage"));
        ShadowEnvironment.setExternalStorageDirectory(root);
        ShadowEnvironment.setExternalStoragePublicDirectory(root);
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
