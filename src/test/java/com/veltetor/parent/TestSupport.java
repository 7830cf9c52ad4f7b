package com.veltetor.parent;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import com.veltetor.parent.activity.PermissionCheckerActivity;
import com.veltetor.parent.common.AppConstants;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.IOException;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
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
     * Denies every permission the checker asked the system for; returns the dialog it shows.
     */
    public static AlertDialog denyAll(PermissionCheckerActivity checker) {
        String[] asked = shadowOf(checker).getLastRequestedPermission().requestedPermissions;
        int[] denied = new int[asked.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        checker.onRequestPermissionsResult(1, asked, denied);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    public static void installCamera(Context context) {
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "Camera";
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
    }

    /**
     * Installs a camera app, taps the screen's camera button and answers the permission check;
     * returns the capture intent, whose output is shared through the app's FileProvider.
     */
    public static Intent capture(Activity screen, int cameraButton) {
        installCamera(screen);
        screen.findViewById(cameraButton).performClick();
        checker(screen);
        Intent capture = shadowOf(screen).getNextStartedActivityForResult().intent;
        if (!MediaStore.ACTION_IMAGE_CAPTURE.equals(capture.getAction())
                || !"com.veltetor.parent.provider".equals(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getAuthority())) {
            throw new AssertionError("started " + capture);
        }
        return capture;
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
