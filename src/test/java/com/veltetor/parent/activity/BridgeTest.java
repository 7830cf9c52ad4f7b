package com.veltetor.parent.activity;

import static com.veltetor.parent.TestSupport.await;
import static com.veltetor.parent.TestSupport.setNetwork;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebResourceRequest;

import com.bradazo.parent.R;
import com.veltetor.parent.TestSupport;
import com.veltetor.parent.common.AppConstants;
import com.veltetor.parent.common.WebAppInterface;
import com.veltetor.parent.network.CookieStoreHolder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import apiserver.ApiServer;
import cz.msebera.android.httpclient.impl.cookie.BasicClientCookie;

/**
 * Each bridge call made the way the page makes it: on the object MainActivity adds to its web view.
 */
@RunWith(RobolectricTestRunner.class)
public class BridgeTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ApiServer server;
    private MainActivity activity;
    /**
     * This is the object the page calls; open always replaces it together with activity.
     */
    private WebAppInterface bridge;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer("1.5.1", "1.0.0");
        setNetwork(ConnectivityManager.TYPE_WIFI);
        open(Robolectric.buildActivity(MainActivity.class).setup().get());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Switches the tests to another screen; the bridge is read from that screen's web view, so
     * later calls and web() refer to the same activity.
     */
    private void open(MainActivity screen) {
        activity = screen;
        bridge = (WebAppInterface) web().getJavascriptInterface(MainActivity.JS_INTERFACE_NAME);
    }

    private ShadowWebView web() {
        return shadowOf(activity.webView);
    }

    /**
     * getNextStartedActivity consumes the intent it returns, so each call yields the next one
     * started.
     */
    private Intent nextStarted() {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void navigationAndPopups() {
        bridge.showToast("hello");
        assertEquals("hello", ShadowToast.getTextOfLatestToast());

        // An outside link is opened with ACTION_VIEW on the given URL.
        bridge.openOutlinkPopup("http://example.com/out");
        Intent outside = nextStarted();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals("http://example.com/out", outside.getDataString());

        bridge.playVideo("http://localhost/v.mp4");
        Intent video = nextStarted();
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        assertEquals("video/*", video.getType());

        // On MainActivity, closePopup leaves the screen open; the same call on a PopupActivity
        // finishes it, as checked below.
        bridge.closePopup();
        assertFalse(activity.isFinishing());
        bridge.openPopup("http://localhost/popup");
        Intent popup = nextStarted();
        assertEquals(PopupActivity.class.getName(), popup.getComponent().getClassName());
        // The popup intent is built into an activity the way the system would start it, and its
        // web view loads the URL that was given to openPopup.
        open(Robolectric.buildActivity(PopupActivity.class, popup).setup().get());
        assertEquals("http://localhost/popup", web().getLastLoadedUrl());
        bridge.closePopup();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void downloadAndKeyboard() {
        // The request's destination is the last segment of the URL, here report.pdf, inside
        // FOLDER_NAME under the public Downloads folder.
        bridge.downloadFile("http://localhost/files/report.pdf");
        DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = shadowOf(manager).getRequest(0);
        assertEquals("http://localhost/files/report.pdf", shadowOf(request).getUri().toString());
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), AppConstants.FOLDER_NAME);
        assertEquals(Uri.fromFile(new File(folder, "report.pdf")), shadowOf(request).getDestination());

        InputMethodManager keyboard = (InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE);
        bridge.openSoftKeyboard();
        assertTrue(shadowOf(keyboard).isSoftInputVisible());
        bridge.hideSoftKeyboard();
        assertFalse(shadowOf(keyboard).isSoftInputVisible());

        // A bridge not yet given its screen drops every call quietly.
        WebAppInterface unattached = new WebAppInterface(activity);
        unattached.openSoftKeyboard();
        unattached.hideSoftKeyboard();
        unattached.camera("gallery", "{}");
        unattached.retry();
        // The keyboard is still hidden, so the detached openSoftKeyboard call had no effect.
        assertFalse(shadowOf(keyboard).isSoftInputVisible());
    }

    @Test
    public void cameraAndGalleryResultsReachThePage() {
        // Picture mode starts PictureActivity without asking for a result, and copies cid, uid and
        // imageUrl from the JSON parameter into extras.
        bridge.camera("picture", "{\"cid\":\"c1\",\"uid\":\"u1\",\"imageUrl\":\"http://localhost/a.png\"}");
        Intent picture = nextStarted();
        assertEquals(PictureActivity.class.getName(), picture.getComponent().getClassName());
        assertEquals("c1", picture.getStringExtra("cid"));
        assertEquals("u1", picture.getStringExtra("uid"));
        assertEquals("http://localhost/a.png", picture.getStringExtra("imageUrl"));

        // Gallery mode starts GalleryActivity for a result, passing on maxCount from the
        // parameter.
        bridge.camera("gallery", "{\"maxCount\":3}");
        ShadowActivity.IntentForResult gallery = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(GalleryActivity.class.getName(), gallery.intent.getComponent().getClassName());
        assertEquals(3, gallery.intent.getIntExtra("maxCount", 0));
        // The returned paths reach the page as file URIs in a JSON array given to onCameraResult;
        // the JSON writer escapes every slash, so /a/1.jpg arrives as file:\/\/\/a\/1.jpg.
        shadowOf(activity).receiveResult(gallery.intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("filePathList", new ArrayList<>(Arrays.asList("/a/1.jpg", "/a/2.jpg"))));
        assertEquals("onCameraResult([\"file:\\/\\/\\/a\\/1.jpg\",\"file:\\/\\/\\/a\\/2.jpg\"])", web().getLastEvaluatedJavascript());

        // With no maxCount in the parameter, the gallery is asked for a single item.
        bridge.camera("gallery", "{}");
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(1, camera.getIntExtra("maxCount", 0));
        // A REQUEST_IMAGE_CAPTURE result code is what the gallery returns after a camera shot; its
        // data Uri is passed to the page as it stands.
        shadowOf(activity).receiveResult(camera, AppConstants.REQUEST_IMAGE_CAPTURE,
                new Intent().setData(Uri.parse("content://com.veltetor.parent.provider/public/x.jpg")));
        assertEquals("onCameraResult([\"content:\\/\\/com.veltetor.parent.provider\\/public\\/x.jpg\"])", web().getLastEvaluatedJavascript());
    }

    /**
     * Writes each named file into the app's files directory, with its own name as its content,
     * then selects the files through the gallery (up to five) as the page would before an upload.
     */
    private void pick(String... names) throws Exception {
        ArrayList<String> paths = new ArrayList<>();
        for (String name : names) {
            File file = new File(app.getFilesDir(), name);
            Files.write(file.toPath(), name.getBytes());
            paths.add(file.getPath());
        }
        bridge.camera("gallery", "{\"maxCount\":5}");
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("filePathList", paths));
    }

    /**
     * The upload result arrives through the main looper, so this pumps it until the page has been
     * called with onUploadResult, then returns that call.
     */
    private String awaitUploadResult() throws InterruptedException {
        await(() -> web().getLastEvaluatedJavascript().startsWith("onUploadResult("));
        return web().getLastEvaluatedJavascript();
    }

    @Test
    public void uploadsReachTheServerWithTheirParams() throws Exception {
        pick("photo.jpg", "clip.mp4");
        // Each picked file goes up as its own attachment; the server numbers attachments from 1 in
        // arrival order, and the JSON fields, content and charge are sent with each one.
        bridge.uploadBoard("{\"cid\":\"c1\",\"boardSeq\":\"7\"}", "hello", 1, 0, 3);
        Dialog progress = ShadowDialog.getLatestDialog();
        // The progress dialog shows while the upload runs and is dismissed once the result reaches
        // the page.
        assertTrue(progress instanceof MainProgressDialog && progress.isShowing());
        assertTrue(awaitUploadResult().contains("\"result\":\"SUCCESS\""));
        assertFalse(progress.isShowing());

        ApiServer.Attachment photo = server.attachments.get("1");
        assertEquals("photo.jpg", new String(photo.bytes));
        assertEquals("c1", photo.fields.get("cid"));
        assertEquals("7", photo.fields.get("boardSeq"));
        assertEquals("hello", photo.fields.get("content"));
        assertEquals("3", photo.fields.get("charge"));
        // The second attachment, clip.mp4, carries video_mode Y.
        assertEquals("Y", server.attachments.get("2").fields.get("video_mode"));

        // Numbering continues on the same server, so the comment's one file is attachment 3; a
        // popup screen shows PopupWaitingDialog instead of the main progress dialog.
        open(Robolectric.buildActivity(PopupActivity.class).setup().get());
        pick("note.png");
        bridge.uploadBoardComment("c1", "11", "22", "hi", 0, 1);
        assertTrue(ShadowDialog.getLatestDialog() instanceof PopupWaitingDialog);
        awaitUploadResult();
        Map<String, String> comment = server.attachments.get("3").fields;
        assertEquals("11", comment.get("posting_seq"));
        assertEquals("22", comment.get("relation_seq"));
        assertEquals("hi", comment.get("content"));
    }

    @Test
    public void failedUploadIsShownAndTold() throws Exception {
        pick("photo.jpg");
        // With no active network the upload never reaches the server: the page gets FAILURE, a
        // network-error toast shows, and no attachment is recorded.
        setNetwork(-1);
        bridge.uploadBoard("{\"cid\":\"c1\",\"boardSeq\":\"7\"}", "hello", 0, 0, 0);
        assertTrue(awaitUploadResult().contains("\"result\":\"FAILURE\""));
        assertEquals(app.getString(R.string.ERROR_NETWORK_STATUS), ShadowToast.getTextOfLatestToast());
        assertTrue(server.attachments.isEmpty());
    }

    @Test
    public void pushSettingAndWithdrawal() throws Exception {
        // The server's pushActive follows the enabled flag, true for Y and false for N; await is
        // needed because the answer comes back through the main looper.
        bridge.savePushSetting("09:00", "21:00", "Y", "N", "", "");
        await(() -> Boolean.TRUE.equals(server.pushActive));
        bridge.savePushSetting("09:00", "21:00", "N", "N", "", "");
        await(() -> Boolean.FALSE.equals(server.pushActive));

        // Both withdrawal calls are checked the same way. Each starts with a session cookie, a
        // cached file and a move to another link, and must clear the cookies, delete the file and
        // load SERVER_URL.
        for (int i = 0; i < 2; i++) {
            CookieStoreHolder.getCookieStore().addCookie(new BasicClientCookie("SESSION", "1"));
            File cached = new File(app.getCacheDir(), "page.html");
            assertTrue(cached.createNewFile());
            activity.onNewIntent(new Intent().putExtra("link", "http://localhost/mypage"));
            if (i == 0) {
                bridge.goWithdrawal("parents");
            } else {
                bridge.parentsWithdrawal("parents");
            }
            assertTrue(CookieStoreHolder.getCookieStore().getCookies().isEmpty());
            assertFalse(cached.exists());
            assertEquals(AppConstants.SERVER_URL, web().getLastLoadedUrl());
        }
    }

    @Test
    public void pageLoadRetryAndBackKey() {
        // The client's callbacks are called directly in place of a real load: onPageStarted shows
        // MainWaitDialog, and a main-frame error hides it and loads ERROR_PAGE.
        web().getWebViewClient().onPageStarted(activity.webView, "http://localhost/x", null);
        Dialog wait = ShadowDialog.getLatestDialog();
        assertTrue(wait instanceof MainWaitDialog && wait.isShowing());
        web().getWebViewClient().onReceivedError(activity.webView, new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse("http://localhost/x"); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return null; }
        }, null);
        assertFalse(wait.isShowing());
        assertEquals(MainActivity.ERROR_PAGE, web().getLastLoadedUrl());
        // retry loads the URL that failed again.
        bridge.retry();
        assertEquals("http://localhost/x", web().getLastLoadedUrl());

        // While the page owns the back key, a press is sent as onBackKey() and the screen stays
        // open.
        bridge.setUserBackButton();
        activity.onBackPressed();
        assertEquals("onBackKey()", web().getLastEvaluatedJavascript());
        assertFalse(activity.isFinishing());

        // After restoring, back first goes back in web history while there is history, and
        // finishes the screen only when none is left.
        bridge.restoreUserBackButton();
        web().setCanGoBack(true);
        activity.onBackPressed();
        assertEquals(1, web().getGoBackInvocations());
        web().setCanGoBack(false);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
