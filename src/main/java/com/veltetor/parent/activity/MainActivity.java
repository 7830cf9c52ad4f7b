/*
 * Hosts the service's pages in a WebView and answers the page's bridge calls for the keyboard,
 * downloads, video, popups, camera and gallery picks, uploads, push settings and withdrawal.
 * Results go back to the page by evaluating script: onBackKey, onCameraResult and onUploadResult.
 * Files returned by the gallery stay in uploadFiles until uploadBoard or uploadBoardComment sends
 * them through an Upload, which drives progressDialog and reports the outcome. A failed main-frame
 * load records failedUrl and shows the error page, so retry can load that url again. While the
 * page has claimed the back button, back presses go to the page instead of the history.
 */
package com.veltetor.parent.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.bradazo.parent.R;
import com.loopj.android.http.RequestParams;
import com.veltetor.parent.base.utils.FileUtils;
import com.veltetor.parent.common.AppConstants;
import com.veltetor.parent.common.AppRater;
import com.veltetor.parent.common.AppVersionChecker;
import com.veltetor.parent.common.MessageBuilder;
import com.veltetor.parent.common.RateCompleteListener;
import com.veltetor.parent.common.WebAppCallback;
import com.veltetor.parent.common.WebAppInterface;
import com.veltetor.parent.common.WebErrorHandler;
import com.veltetor.parent.model.OptionItem;
import com.veltetor.parent.network.ApiRequest;
import com.veltetor.parent.network.AttachmentCreateRequest;
import com.veltetor.parent.network.CommentAttachmentRequest;
import com.veltetor.parent.network.CookieStoreHolder;
import com.veltetor.parent.network.PushActivationRequest;
import com.veltetor.parent.network.RequestListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * The launcher: a web view on the service's pages with WebAppInterface added under
 * JS_INTERFACE_NAME. It answers the page's bridge calls. The start page is SERVER_URL, or the
 * "link" extra that a push notification or openPopup gives. The start then shows the rating
 * prompt and, once it is answered or skipped, runs the version check.
 */
public class MainActivity extends Activity implements WebAppCallback, WebErrorHandler, RateCompleteListener {
    /**
     * Name under which the bridge object is reachable from page script.
     */
    public static final String JS_INTERFACE_NAME = "Android";
    /**
     * Loaded from the app's assets in place of a page whose main frame failed.
     */
    static final String ERROR_PAGE = "file:///android_asset/error.html";
    /**
     * Lets onActivityResult tell the gallery's answer from other results.
     */
    private static final int GALLERY_REQUEST_CODE = 1;

    protected WebView webView;
    /**
     * Spinner shown from each page start until that page finishes or fails.
     */
    private ProgressDialog waitDialog;
    /**
     * Horizontal bar from 0 to 100, driven by Upload.onProgress.
     */
    private ProgressDialog progressDialog;
    /** set and cleared by the page's thread */
    private volatile boolean userBackButton = false;
    /**
     * Main-frame url of the last failed load; nothing here clears it, so retry keeps going to it
     * after a later successful page.
     */
    private String failedUrl;
    /**
     * Files picked in the gallery or captured with its camera, sent by the next upload.
     */
    private final ArrayList<Uri> uploadFiles = new ArrayList<>();

    /**
     * Shows a request's warnings and failures, a FAILURE answer's message among them.
     */
    private final RequestListener messageListener = new RequestListener() {
        @Override
        public void onFailure(Throwable throwable, String responseString, String path, RequestParams params) {
            // Prefers the response body over the throwable's message, as failureMessage decides.
            showToast(failureMessage(throwable, responseString));
        }

        @Override
        public void onProgress(long bytesWritten, long totalSize) {
        }

        @Override
        public void onSuccess(JSONObject response, String path, RequestParams params) {
            // Any answer whose result is not SUCCESS is shown, using its message field or, when
            // that is missing, the whole JSON text.
            if (!"SUCCESS".equals(response.optString("result"))) {
                showToast(response.optString("message", response.toString()));
            }
        }

        @Override
        public void onWarning(String message) {
            showToast(message);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Everything is built before the first load, because the client's onPageStarted already
        // uses waitDialog.
        super.onCreate(savedInstanceState);

        webView = new WebView(this);
        setContentView(webView);
        // Script is needed both for the bridge and for the functions called through callPage.
        webView.getSettings().setJavaScriptEnabled(true);

        WebAppInterface webAppInterface = new WebAppInterface(this);
        webAppInterface.setWebViewHandler(this);
        webAppInterface.setWebViewErrorHandler(this);
        // The same bridge object reports page calls and the error page's retry to this activity.
        webView.addJavascriptInterface(webAppInterface, JS_INTERFACE_NAME);

        // Both dialogs come from factory methods, which PopupActivity overrides with its own.
        waitDialog = createWaitDialog();
        waitDialog.setMessage(getText(R.string.IN_PROGRESS));
        progressDialog = createProgressDialog();
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // The maximum is in percent, matching onProgress's bytesWritten * 100 / totalSize.
        progressDialog.setMax(100);
        progressDialog.setMessage(getText(R.string.IN_PROGRESS));

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // A finishing activity gets no dialog.
                if (!isFinishing()) {
                    waitDialog.show();
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                waitDialog.dismiss();
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // A failed page is replaced by the error page, whose button calls retry().
                if (request.isForMainFrame()) {
                    // Only the main frame counts; a failed image or script inside a page leaves
                    // the page as it is.
                    failedUrl = request.getUrl().toString();
                    waitDialog.dismiss();
                    view.loadUrl(ERROR_PAGE);
                }
            }
        });

        // The rating prompt starts while the first page is still loading.
        webView.loadUrl(startUrl(getIntent()));
        showRatingPrompt();
    }

    /**
     * The rating prompt, when due; onComplete goes on with the start.
     */
    protected void showRatingPrompt() {
        AppRater appRater = new AppRater(this);
        appRater.setCallback(this);
        appRater.show(this);
    }

    /**
     * The rating prompt was answered or skipped: the version check blocks, so it runs off the main
     * thread, and its result is shown on it.
     */
    @Override
    public void onComplete() {
        new Thread(() -> {
            OptionItem versionInfo = new AppVersionChecker(this, false).fetchVersionInfo();
            runOnUiThread(() -> showUpdate(versionInfo));
        }).start();
    }

    /**
     * An offered update (selected) can be put off with CANCEL; a required one (enabled) cannot,
     * and its OK also closes the app. OK opens the update url (description).
     */
    private void showUpdate(OptionItem versionInfo) {
        boolean required = versionInfo.isEnabled();
        // Shown only for a STATUS_OK answer that offers or requires an update; status
        // STATUS_FAILURE (11), or neither flag set, shows nothing.
        if (versionInfo.getPosition() != AppConstants.STATUS_OK || !(versionInfo.isSelected() || required) || isFinishing()) {
            return;
        }
        // Not cancelable when required, so back or an outside tap cannot dismiss it.
        AlertDialog.Builder dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.NOTIFY)
                .setMessage(MessageBuilder.from(getString(R.string.UPDATE_VERSION)).put("version", versionInfo.getName()).format())
                .setCancelable(!required)
                .setPositiveButton(R.string.OK, (dialogPositive, which) -> {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(versionInfo.getDescription())));
                    if (required) {
                        // A required update leaves this screen closed behind the opened url.
                        finish();
                    }
                });
        if (!required) {
            dialog.setNegativeButton(R.string.CANCEL, null);
        }
        dialog.show();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Later getIntent calls then see this intent's extras.
        setIntent(intent);
        // A push tapped while this screen is on top opens its link here.
        String link = intent.getStringExtra("link");
        // A missing or empty link keeps the current page, whereas startUrl falls back to
        // SERVER_URL.
        if (link != null && !link.isEmpty()) {
            webView.loadUrl(link);
        }
    }

    @Override
    protected void onDestroy() {
        // The dialogs are dismissed before the web view is destroyed so none outlives the window.
        waitDialog.dismiss();
        progressDialog.dismiss();
        webView.destroy();
        super.onDestroy();
    }

    private String startUrl(Intent intent) {
        String link = intent.getStringExtra("link");
        // For example, a "link" extra of "" or none gives SERVER_URL.
        return (link == null || link.isEmpty()) ? AppConstants.SERVER_URL : link;
    }

    protected ProgressDialog createWaitDialog() {
        return new MainWaitDialog(this, this);
    }

    protected ProgressDialog createProgressDialog() {
        return new MainProgressDialog(this, this);
    }

    /**
     * Calls a function of the page's script.
     */
    private void callPage(String script) {
        // No result callback is passed; the script's return value is dropped.
        webView.evaluateJavascript(script, null);
    }

    private void showToast(String message) {
        // Uses the application context, so a toast does not hold this activity.
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Example: body "" and a throwable with a null message give "null" through String.valueOf;
     * body "" and no throwable give "".
     */
    private static String failureMessage(Throwable throwable, String responseString) {
        if (responseString != null && !responseString.isEmpty()) {
            return responseString;
        }
        return throwable == null ? "" : String.valueOf(throwable.getMessage());
    }

    /**
     * Null or malformed text gives an empty object, so the opt getters return their defaults.
     */
    private static JSONObject parseJson(String json) {
        try {
            return new JSONObject(json);
        } catch (JSONException | NullPointerException e) {
            return new JSONObject();
        }
    }

    @Override
    public void onBackPressed() {
        // Order: the page's own handler when it has claimed back, then web history, then the
        // default, which finishes the activity.
        if (userBackButton) {
            callPage("onBackKey()");
        } else if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    /*************************************************************************************
     * WebAppCallback: the bridge calls arrive on the page's thread
     *************************************************************************************/
    @Override
    public void setUserBackButton() {
        userBackButton = true;
    }

    @Override
    public void restoreUserBackButton() {
        userBackButton = false;
    }

    @Override
    public void downloadFile(String contentUrl) {
        Uri uri = Uri.parse(contentUrl);
        // The name comes from the content resolver and also names the target inside the public
        // storage location.
        String fileName = FileUtils.getFileName(getContentResolver(), uri);
        File file = new File(FileUtils.getStorageFile(FileUtils.StorageDir.PUBLIC, fileName), fileName);

        DownloadManager.Request request = new DownloadManager.Request(uri);
        // The download itself runs in the system DownloadManager service.
        request.setDestinationUri(Uri.fromFile(file));
        ((DownloadManager) getSystemService(DOWNLOAD_SERVICE)).enqueue(request);
    }

    @Override
    public void playVideo(String videoPath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The wildcard type lets any installed video player take the intent.
        intent.setDataAndType(Uri.parse(videoPath), "video/*");
        startActivity(intent);
    }

    @Override
    public void openPopup(String url) {
        Intent intent = new Intent(this, PopupActivity.class);
        // PopupActivity reads this extra through startUrl, inherited from here.
        intent.putExtra("link", url);
        startActivity(intent);
    }

    @Override
    public void openOutlinkPopup(String url) {
        // Outside links open in another app, not in this web view.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    @Override
    public void openSoftKeyboard() {
        // Bridge calls arrive off the main thread, but view and input method calls must run on it.
        runOnUiThread(() -> {
            webView.requestFocus();
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            inputMethodManager.showSoftInput(webView, InputMethodManager.SHOW_IMPLICIT);
        });
    }

    @Override
    public void hideSoftKeyboard() {
        runOnUiThread(() -> {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(webView.getWindowToken(), 0);
        });
    }

    /**
     * type "picture": the photo screen with param's cid, uid and imageUrl. type "gallery": the
     * gallery with param's maxCount (1 when missing); what it returns is kept for the upload.
     */
    @Override
    public void camera(String type, String param) {
        JSONObject json = parseJson(param);
        if ("picture".equals(type)) {
            Intent intent = new Intent(this, PictureActivity.class);
            intent.putExtra("cid", json.optString("cid"));
            intent.putExtra("uid", json.optString("uid"));
            // imageUrl is passed only when present, so it is absent rather than an empty string
            // otherwise.
            if (json.has("imageUrl")) {
                intent.putExtra("imageUrl", json.optString("imageUrl"));
            }
            startActivity(intent);
        } else if ("gallery".equals(type)) {
            Intent intent = new Intent(this, GalleryActivity.class);
            // For example, {"maxCount":5} gives 5, while "{}" or unparseable text gives 1.
            intent.putExtra("maxCount", json.optInt("maxCount", 1));
            startActivityForResult(intent, GALLERY_REQUEST_CODE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other requests and a null data intent leave the kept files untouched.
        if (requestCode != GALLERY_REQUEST_CODE || data == null) {
            return;
        }
        // Any returned intent replaces the kept files; a result that is neither OK nor a capture
        // leaves the list empty.
        uploadFiles.clear();
        if (resultCode == RESULT_OK) {
            for (String path : data.getStringArrayListExtra("filePathList")) {
                uploadFiles.add(Uri.fromFile(new File(path)));
            }
        } else if (resultCode == AppConstants.REQUEST_IMAGE_CAPTURE && data.getData() != null) {
            uploadFiles.add(data.getData());
        }
        JSONArray files = new JSONArray();
        for (Uri file : uploadFiles) {
            files.put(file.toString());
        }
        // The page gets the Uri strings, for example onCameraResult([]) when nothing was kept.
        callPage("onCameraResult(" + files + ")");
    }

    /**
     * attachment: {"cid": ..., "boardSeq": ...}, the board the kept files go to.
     */
    @Override
    public void uploadBoard(String attachment, String content, long should, long shouldNot, long charge) {
        // Parsed on the bridge thread; the Upload starts on the UI thread because it shows
        // progressDialog.
        JSONObject board = parseJson(attachment);
        runOnUiThread(() -> new Upload() {
            @Override
            void send(Uri file, String fileName) throws IOException {
                // Inside the anonymous class, this is the Upload, so the response continues the
                // upload chain.
                AttachmentCreateRequest request = new AttachmentCreateRequest(MainActivity.this, this, false);
                // Videos are added as files by their path and switch on video mode; other files
                // are streamed from the content resolver, whose open can throw IOException, ending
                // the upload as FAILURE.
                if (FileUtils.isVideo(FileUtils.getMimeType(fileName))) {
                    request.addVideo(new File(file.getPath()), null);
                    request.setVideoMode(true);
                } else {
                    request.addFile(getContentResolver().openInputStream(file), fileName);
                }
                putParams(request, content, should, shouldNot);
                // The charge value is sent only with board uploads.
                request.params.put("charge", charge);
                request.upload(board.optString("cid"), board.optString("boardSeq"));
            }
        }.start());
    }

    /**
     * boardId becomes the posting seq and parentCommentId the relation seq.
     */
    @Override
    public void uploadBoardComment(String id, String boardId, String parentCommentId, String content, long should, long shouldNot) {
        runOnUiThread(() -> new Upload() {
            @Override
            void send(Uri file, String fileName) throws IOException {
                // The Upload is the listener here as well, so each answer moves to the next file
                // or ends the upload.
                CommentAttachmentRequest request = new CommentAttachmentRequest(MainActivity.this, this, false);
                request.addFile(getContentResolver().openInputStream(file), fileName);
                request.setPostingSeq(boardId);
                request.setRelationSeq(parentCommentId);
                // The writer type is always PARENTS for comments sent from this screen.
                request.setWriterType("PARENTS");
                request.params.put("id", id);
                putParams(request, content, should, shouldNot);
                request.send();
            }
        }.start());
    }

    private static void putParams(ApiRequest request, String content, long should, long shouldNot) {
        // Makes the request params close the streams opened in send once they have been sent.
        request.params.setAutoCloseInputStreams(true);
        request.params.put("content", content);
        request.params.put("should", should);
        request.params.put("shouldNot", shouldNot);
    }

    @Override
    public void savePushSetting(String pushFrom, String pushTo, String pushEnabled, String silentEnabled, String silentFrom, String silentTo) {
        // Only pushEnabled is sent: "Y" activates, any other value deactivates; the answer goes to
        // messageListener.
        runOnUiThread(() -> new PushActivationRequest(this, messageListener, false).setActive("Y".equals(pushEnabled)));
    }

    /**
     * Only the popup screen has a popup to close.
     */
    @Override
    public void closePopup() {
    }

    @Override
    public void goWithdrawal(String type) {
        // Runs on the UI thread because endSession loads a page in the web view.
        runOnUiThread(this::endSession);
    }

    @Override
    public void parentsWithdrawal(String type) {
        runOnUiThread(this::endSession);
    }

    /**
     * Forgets this device's session and shows the start page again.
     */
    private void endSession() {
        CookieStoreHolder.getCookieStore().clear();
        FileUtils.clearCache(this);
        webView.loadUrl(AppConstants.SERVER_URL);
    }

    /*************************************************************************************
     * WebErrorHandler
     *************************************************************************************/
    @Override
    public void retry() {
        runOnUiThread(() -> {
            // With no failed load recorded, the current page reloads instead.
            if (failedUrl != null) {
                webView.loadUrl(failedUrl);
            } else {
                webView.reload();
            }
        });
    }

    /**
     * Sends the kept files one after the other, showing the progress dialog, and tells the page
     * the outcome once all are sent or one fails: onUploadResult({"result", "attachments"}).
     */
    private abstract class Upload implements RequestListener {
        /**
         * Holds every response in arrival order, including a non-SUCCESS one that ends the upload.
         */
        private final JSONArray attachments = new JSONArray();
        /**
         * Index of the next file in uploadFiles; it advances before sending, so one file is never
         * sent twice.
         */
        private int next = 0;

        abstract void send(Uri file, String fileName) throws IOException;

        void start() {
            // The progress bar is shared with earlier uploads, so it is reset first.
            progressDialog.setProgress(0);
            if (!isFinishing()) {
                progressDialog.show();
            }
            sendNext();
        }

        private void sendNext() {
            // With no kept files this completes as SUCCESS at once with empty attachments and
            // sends nothing.
            if (next == uploadFiles.size()) {
                complete("SUCCESS");
                return;
            }
            Uri file = uploadFiles.get(next++);
            try {
                send(file, FileUtils.getFileName(getContentResolver(), file));
            } catch (IOException e) {
                showToast(getString(R.string.WARN_CAN_NOT_OPEN_FILE));
                // One unreadable file ends the whole upload; files after it are not sent.
                complete("FAILURE");
            }
        }

        private void complete(String result) {
            progressDialog.dismiss();
            if ("SUCCESS".equals(result)) {
                // The list is cleared only on success, so after a failure the same files stay kept
                // for another upload call.
                uploadFiles.clear();
            }
            JSONObject outcome = new JSONObject();
            try {
                outcome.put("result", result);
                outcome.put("attachments", attachments);
            } catch (JSONException ignored) {
            }
            // For example
            // onUploadResult({"result":"FAILURE","attachments":[{"result":"FAILURE"}]}).
            callPage("onUploadResult(" + outcome + ")");
        }

        @Override
        public void onSuccess(JSONObject response, String path, RequestParams params) {
            attachments.put(response);
            // Shows a toast when the answer's result is not SUCCESS.
            messageListener.onSuccess(response, path, params);
            // The chain goes on only after a SUCCESS answer; any other answer stops it.
            if ("SUCCESS".equals(response.optString("result"))) {
                sendNext();
            } else {
                complete("FAILURE");
            }
        }

        @Override
        public void onFailure(Throwable throwable, String responseString, String path, RequestParams params) {
            messageListener.onFailure(throwable, responseString, path, params);
            complete("FAILURE");
        }

        @Override
        public void onProgress(long bytesWritten, long totalSize) {
            // An unknown or zero total is skipped, which avoids division by zero; 512 of 2048
            // bytes gives 25, computed in long before the cast.
            if (totalSize > 0) {
                progressDialog.setProgress((int) (bytesWritten * 100 / totalSize));
            }
        }

        @Override
        public void onWarning(String message) {
            messageListener.onWarning(message);
        }
    }
}
