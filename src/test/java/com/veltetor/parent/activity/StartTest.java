package com.veltetor.parent.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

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
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherShowsStartPageWithBridge() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof Class123ParentApplication);
        assertTrue(CookieStoreHolder.getCookieStore() != null);
        assertEquals("com.veltetor.parent.provider", FileUtils.getProviderAuthority());

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();

        ShadowWebView web = shadowOf(activity.webView);
        assertEquals(AppConstants.SERVER_URL, web.getLastLoadedUrl());
        assertTrue(activity.webView.getSettings().getJavaScriptEnabled());
        assertTrue(web.getJavascriptInterface(MainActivity.JS_INTERFACE_NAME) instanceof WebAppInterface);
    }

    @Test
    public void pushLinkIsLoadedAtStartAndOnTop() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("link", "http://localhost/a");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        assertEquals("http://localhost/a", shadowOf(activity.webView).getLastLoadedUrl());

        activity.onNewIntent(new Intent().putExtra("link", "http://localhost/b"));
        assertEquals("http://localhost/b", shadowOf(activity.webView).getLastLoadedUrl());
    }
}
