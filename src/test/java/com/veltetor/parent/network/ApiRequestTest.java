/*
 * Runs the app's API request classes against the ApiServer that TestSupport starts on SERVER_URL's
 * port, with the device on Wi-Fi unless a test changes it. Each test checks both what the server
 * stored and what the listener heard. Requests answer asynchronously, so Recorder logs every
 * listener call in order, and next() drains the main looper until the next final answer arrives.
 * AppVersionChecker.fetchVersionInfo instead returns its result directly. The server is stopped
 * after each test, so the port is free for the next one.
 */
package com.veltetor.parent.network;

import static com.veltetor.parent.TestSupport.await;
import static com.veltetor.parent.TestSupport.setNetwork;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.bradazo.parent.R;
import com.loopj.android.http.RequestParams;
import com.veltetor.parent.TestSupport;
import com.veltetor.parent.common.AppConstants;
import com.veltetor.parent.common.AppVersionChecker;
import com.veltetor.parent.model.OptionItem;
import com.veltetor.parent.service.FCMListenerService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import apiserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class ApiRequestTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ApiServer server;
    /**
     * JUnit creates a new instance per test, so each test starts with an empty event log.
     */
    private final Recorder recorder = new Recorder();

    /** Records what a request tells its listener, in order. */
    static class Recorder implements RequestListener {
        final List<String> events = new ArrayList<>();
        JSONObject response;

        @Override
        public void onFailure(Throwable throwable, String responseString, String path, RequestParams params) {
            // responseString is the raw body, which httpErrorAndNonJsonBodyFail matches on by its
            // opening text.
            events.add("failure " + responseString);
        }

        @Override
        public void onProgress(long bytesWritten, long totalSize) {
        }

        @Override
        public void onSuccess(JSONObject response, String path, RequestParams params) {
            this.response = response;
            events.add("success " + response.optString("result"));
        }

        @Override
        public void onWarning(String message) {
            events.add("warning " + message);
        }

        /**
         * Waits for an event beyond those already logged whose latest entry is not a warning. A
         * warning comes before the answer, as in the mobile-data test where events run "warning …"
         * then "success SUCCESS", so stopping on it would return too early. The return value is
         * the last success body, which is kept from an earlier request if this answer was a
         * failure.
         */
        JSONObject next() throws InterruptedException {
            int count = events.size();
            await(() -> events.size() > count && !events.get(events.size() - 1).startsWith("warning"));
            return response;
        }
    }

    @Before
    public void setUp() throws Exception {
        // The server reports 1.6.0 as the latest version and 1.5.1 as the minimum.
        server = TestSupport.startServer("1.6.0", "1.5.1");
        setNetwork(ConnectivityManager.TYPE_WIFI);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void versionCheckTellsOfNewerVersion() {
        // For this version pair the OptionItem carries STATUS_OK in position, the latest version
        // as name and the server's update URL as description, with selected true and enabled
        // false.
        OptionItem info = new AppVersionChecker(app, false).fetchVersionInfo();

        assertEquals(AppConstants.STATUS_OK, info.getPosition());
        assertEquals("1.6.0", info.getName());
        assertTrue(info.isSelected());
        assertFalse(info.isEnabled());
        assertEquals(ApiServer.UPDATE_URL, info.getDescription());
    }

    @Test
    public void versionCheckMapsNoNetworkFailureAndNoAnswer() {
        // Without a network the position is NETWORK_DISCONNECTED, and an ERROR_NETWORK_STATUS
        // toast is posted that shows only after the looper idles.
        setNetwork(-1);
        assertEquals(AppConstants.NETWORK_DISCONNECTED, new AppVersionChecker(app, false).fetchVersionInfo().getPosition());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.ERROR_NETWORK_STATUS), ShadowToast.getTextOfLatestToast());

        setNetwork(ConnectivityManager.TYPE_WIFI);
        // With the installed version name set to "beta", the check answers STATUS_FAILURE and an
        // empty name.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "beta";
        OptionItem info = new AppVersionChecker(app, false).fetchVersionInfo();
        assertEquals(AppConstants.STATUS_FAILURE, info.getPosition());
        assertEquals("", info.getName());

        // Once the server is down and no answer comes, the result is STATUS_ERROR.
        server.stop();
        assertEquals(AppConstants.STATUS_ERROR, new AppVersionChecker(app, false).fetchVersionInfo().getPosition());
    }

    @Test
    public void attachmentUploadedThenDeleted() throws Exception {
        // The bytes include 0 and -1, so the check covers binary content kept byte for byte.
        byte[] bytes = {1, 2, 3, 0, -1};
        AttachmentCreateRequest create = new AttachmentCreateRequest(app, recorder, false);
        create.addFile(new ByteArrayInputStream(bytes), "photo.jpg");
        create.upload("c1", "7");
        String seq = recorder.next().getString("attachment_seq");

        ApiServer.Attachment kept = server.attachments.get(seq);
        assertArrayEquals(bytes, kept.bytes);
        assertEquals("photo.jpg", kept.name);
        assertEquals(AppConstants.OS_TYPE, kept.fields.get("os"));

        new AttachmentDeleteRequest(app, recorder, false).delete("c1", "7", seq);
        assertEquals("SUCCESS", recorder.next().getString("result"));
        assertTrue(server.attachments.isEmpty());
        new AttachmentDeleteRequest(app, recorder, false).delete("c1", "7", seq);
        // Recorder sets response only in onSuccess, so this FAILURE body for the second delete
        // reaches the listener as a success.
        assertEquals("FAILURE", recorder.next().getString("result"));
    }

    @Test
    public void commentAttachmentKeptWithItsSeqs() throws Exception {
        CommentAttachmentRequest request = new CommentAttachmentRequest(app, recorder, false);
        request.addFile(new ByteArrayInputStream(new byte[]{9}), "c.png");
        request.setPostingSeq("11");
        request.setRelationSeq("22");
        request.setWriterType("PARENTS");
        request.send();

        ApiServer.Attachment kept = server.attachments.get(recorder.next().getString("attachment_seq"));
        assertEquals("11", kept.fields.get("posting_seq"));
        assertEquals("22", kept.fields.get("relation_seq"));
        assertEquals("c.png", kept.name);
    }

    @Test
    public void pushOnAndOffCarryTheSessionCookie() throws Exception {
        new PushActivationRequest(app, recorder, false).setActive(true);
        recorder.next();
        assertEquals(Boolean.TRUE, server.pushActive);
        // The first request carries no cookie, and the second carries a SESSION cookie from the
        // earlier answer, so the session survives across request objects.
        assertNull(server.lastCookie);

        new PushActivationRequest(app, recorder, false).setActive(false);
        recorder.next();
        assertEquals(Boolean.FALSE, server.pushActive);
        assertTrue(server.lastCookie.contains("SESSION="));
    }

    @Test
    public void newPushTokenReachesServer() throws Exception {
        // The token reaches the server on another path than the caller's, so await polls for it.
        Robolectric.buildService(FCMListenerService.class).get().onNewToken("token-1");
        await(() -> "token-1".equals(server.pushToken));
    }

    @Test
    public void noNetworkFailsAtOnceAndMobileDataWarnsFirst() throws Exception {
        setNetwork(-1);
        new PushActivationRequest(app, recorder, false).setActive(true);
        // With no network the failure is reported before setActive returns, so the log is read
        // without waiting, and the server counts no request.
        assertEquals("failure " + app.getString(R.string.ERROR_NETWORK_STATUS), recorder.events.get(0));
        assertEquals(0, server.requests.get());

        recorder.events.clear();
        setNetwork(ConnectivityManager.TYPE_MOBILE);
        new PushActivationRequest(app, recorder, false).setActive(true);
        recorder.next();
        // On mobile data the WARN_NETWORK_NOT_WIFI warning comes first and the request is still
        // sent.
        assertEquals("warning " + app.getString(R.string.WARN_NETWORK_NOT_WIFI), recorder.events.get(0));
        assertEquals("success SUCCESS", recorder.events.get(1));
    }

    @Test
    public void httpErrorAndNonJsonBodyFail() throws Exception {
        ApiRequest unknown = new ApiRequest(app, recorder, false);
        unknown.setPath("/nowhere");
        unknown.send();
        recorder.next();
        // An unknown path gets an HTTP error whose JSON FAILURE body is passed on as the failure
        // text.
        assertTrue(recorder.events.get(0).startsWith("failure {\"result\":\"FAILURE\""));

        ApiRequest page = new ApiRequest(app, recorder, false);
        page.setPath("/");
        page.send();
        recorder.next();
        // The root path answers an HTML page, and that body is reported as a failure with its raw
        // text. The index is 1 because the log keeps both requests' events.
        assertTrue(recorder.events.get(1), recorder.events.get(1).startsWith("failure <!DOCTYPE html>"));
    }
}
