/*
 * Robolectric tests of app start. The first test checks the application class, the cookie store
 * and the provider authority, and that the launcher opens MainActivity. MainActivity's WebView
 * loads the server URL with JavaScript on and a WebAppInterface bridge. A "link" extra is loaded
 * both at start and through onNewIntent. ratingPromptThenUpdateDialog runs a local ApiServer given
 * "1.6.0" and "1.5.1". It checks that a rating prompt comes first and an update dialog follows,
 * optional for the current version and forced for "1.0.0". Finally, with no network, the start
 * shows a network error toast.
 */
package com.veltetor.parent.activity;

import static com.veltetor.parent.TestSupport.await;
import static com.veltetor.parent.TestSupport.setNetwork;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;

import com.bradazo.parent.R;
import com.veltetor.parent.TestSupport;
import com.veltetor.parent.application.Class123ParentApplication;
import com.veltetor.parent.base.utils.FileUtils;
import com.veltetor.parent.common.AppConstants;
import com.veltetor.parent.common.WebAppInterface;
import com.veltetor.parent.network.CookieStoreHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import apiserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherShowsStartPageWithBridge() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof Class123ParentApplication);
        // The application has already created the shared cookie store by the time the test runs.
        assertTrue(CookieStoreHolder.getCookieStore() != null);
        assertEquals("com.veltetor.parent.provider", FileUtils.getProviderAuthority());

        // The launcher entry for the package resolves to MainActivity.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();

        ShadowWebView web = shadowOf(activity.webView);
        // With no "link" extra, the WebView opens AppConstants.SERVER_URL.
        assertEquals(AppConstants.SERVER_URL, web.getLastLoadedUrl());
        assertTrue(activity.webView.getSettings().getJavaScriptEnabled());
        assertTrue(web.getJavascriptInterface(MainActivity.JS_INTERFACE_NAME) instanceof WebAppInterface);
    }

    @Test
    public void pushLinkIsLoadedAtStartAndOnTop() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("link", "http://localhost/a");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        assertEquals("http://localhost/a", shadowOf(activity.webView).getLastLoadedUrl());

        // A link arriving while the screen is open is loaded into the same WebView.
        activity.onNewIntent(new Intent().putExtra("link", "http://localhost/b"));
        assertEquals("http://localhost/b", shadowOf(activity.webView).getLastLoadedUrl());
    }

    /**
     * The update dialog appears only after background work, so this polls until a dialog other
     * than before is the latest. It then checks the NOTIFY title and that the message names 1.6.0.
     */
    private static AlertDialog awaitUpdateDialog(AlertDialog before) throws InterruptedException {
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
        AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.NOTIFY), shadowOf(update).getTitle());
        assertTrue(shadowOf(update).getMessage().toString().contains("1.6.0"));
        return update;
    }

    @Test
    public void ratingPromptThenUpdateDialog() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A Wi-Fi connection is set so the version check can reach the local server.
        setNetwork(ConnectivityManager.TYPE_WIFI);
        ApiServer server = TestSupport.startServer("1.6.0", "1.5.1");
        try {
            // PopupActivity shows no dialog, so the prompts checked below come from MainActivity.
            Robolectric.buildActivity(PopupActivity.class).setup();
            assertTrue(ShadowDialog.getShownDialogs().isEmpty());

            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            // The rating prompt is already up when setup returns. The update dialog only follows
            // after it is dismissed with the neutral button.
            AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(app.getString(R.string.APP_RATE_DIALOG_TITLE), shadowOf(rate).getTitle());
            rate.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
            AlertDialog offered = awaitUpdateDialog(rate);
            // The optional update can be cancelled and keeps its negative button.
            assertTrue(shadowOf(offered).isCancelable());
            assertEquals(View.VISIBLE, offered.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
            offered.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            Intent update = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, update.getAction());
            assertEquals(ApiServer.UPDATE_URL, update.getDataString());
            // Accepting an optional update opens the update URL but leaves the app running.
            assertFalse(activity.isFinishing());

            // An app older than the minimum version must update.
            shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.0.0";
            // A new MainActivity reads the lowered version name at start.
            activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            AlertDialog required = awaitUpdateDialog(offered);
            // A forced update cannot be cancelled and hides the negative button. Accepting it also
            // finishes the screen.
            assertFalse(shadowOf(required).isCancelable());
            assertEquals(View.GONE, required.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
            required.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(ApiServer.UPDATE_URL, shadowOf(activity).getNextStartedActivity().getDataString());
            assertTrue(activity.isFinishing());
        } finally {
            // Stopped in finally so a failed assertion does not leave the server running for later
            // tests.
            server.stop();
        }

        // -1 stands for no active network. The start then ends in the network error toast, which
        // is awaited.
        setNetwork(-1);
        Robolectric.buildActivity(MainActivity.class).setup();
        await(() -> app.getString(R.string.ERROR_NETWORK_STATUS).equals(ShadowToast.getTextOfLatestToast()));
    }
}
