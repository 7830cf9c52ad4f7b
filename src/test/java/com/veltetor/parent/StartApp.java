/*
 * Runs the launcher activity once and prints what it shows instead of asserting it: the
 * Application class, the screen class, the URL its web view loaded, the class of the object added
 * under JS_INTERFACE_NAME, and the title of any dialog that is showing.
 */
package com.veltetor.parent;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.veltetor.parent.activity.MainActivity;
import com.veltetor.parent.common.AppConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

import java.net.URI;

import apiserver.ApiServer;

/**
 * The README's start command: does the host's part only. Robolectric builds the Application and
 * the launcher activity while the API server stand-in runs, and this prints what the screen shows:
 * on a first launch, the rating prompt stands over the page.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // The server listens on the port of SERVER_URL so the app's requests reach it; 1.5.1 and
        // 1.0.0 are its latest and minimum versions, and 1.5.1 is the version name CynovioTest
        // reads from the manifest.
        ApiServer server = new ApiServer(URI.create(AppConstants.SERVER_URL).getPort(), "1.5.1", "1.0.0");
        try {
            Application app = RuntimeEnvironment.getApplication();
            // The intent comes from the package manager, so the activity starts with the same
            // launch intent the home screen would use.
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Activity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
            // The web view is taken as the first child of the content frame.
            WebView webView = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
            ShadowWebView web = shadowOf(webView);

            System.out.println("Application:  " + app.getClass().getName());
            System.out.println("Screen:       " + activity.getClass().getName());
            System.out.println("Page loaded:  " + web.getLastLoadedUrl());
            System.out.println("Bridge added: window." + MainActivity.JS_INTERFACE_NAME + " = "
                    + web.getJavascriptInterface(MainActivity.JS_INTERFACE_NAME).getClass().getName());
            AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
            // getLatestAlertDialog gives null when no dialog was built, so the null check comes
            // first.
            if (prompt != null && prompt.isShowing()) {
                System.out.println("Dialog shown: " + shadowOf(prompt).getTitle());
            }
        } finally {
            // Stopping in finally frees the port even when the launch throws.
            server.stop();
        }
    }
}
