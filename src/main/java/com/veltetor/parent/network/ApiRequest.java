/*
 * Sends one JSON API call and routes every outcome to a RequestListener. Subclasses set the
 * method, path or a path template, fill the public params, then call send or sendWithTimeout.
 * sendWithTimeout checks connectivity first. GETs then go through the shared AsyncHttpHelper
 * client, while each POST builds its own client. Both add os and timeoffset to params, and each
 * callback passes the request's current path and params to the listener.
 */
package com.veltetor.parent.network;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.bradazo.parent.R;
import com.veltetor.parent.common.AppConstants;
import com.veltetor.parent.common.NetworkChecker;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

import java.util.Calendar;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.conn.ssl.SSLSocketFactory;

import org.json.JSONArray;
import org.json.JSONObject;

public class ApiRequest {
    /**
     * Reused across sends: keys stay until resetParams replaces the whole object, and os and
     * timeoffset are overwritten on every send.
     */
    public RequestParams params = new RequestParams();
    private Context context;
    private RequestListener listener;
    /**
     * Set only by doPost, together with handle, so cancel reaches only the latest POST.
     */
    private AsyncHttpClient client;
    private RequestHandle handle;
    private String path = "";
    /**
     * Only a template for subclasses to read through getBaseUrl; it is never sent as it stands.
     */
    private String baseUrl = "";
    private String method = "GET";
    private String serverUrl = "";
    private boolean useTestServer;

    public ApiRequest(Context context, RequestListener listener, boolean useTestServer) {
        this.context = context;
        this.listener = listener;
        this.useTestServer = useTestServer;

        // The server is fixed here, and the path is later appended to it with nothing added
        // between them.
        if (useTestServer) {
            this.serverUrl = AppConstants.TEST_SERVER_URL;
        } else {
            this.serverUrl = AppConstants.SERVER_URL;
        }
    }

    private void report(String message) {
    }

    private void doGet() {
        params.put("timeoffset", Integer.toString(getTimeOffset()));
        params.put("os", AppConstants.OS_TYPE);

        // Uses the static AsyncHttpHelper client, so timeout, cookies and user agent come from
        // AsyncHttpHelper.configure, and the timeout given to sendWithTimeout has no effect. No
        // handle is kept.
        AsyncHttpHelper.get(serverUrl + path, params,
                new JsonHttpResponseHandler() {
                    @Override
                    public boolean getUseSynchronousMode() {
                        // Asynchronous mode: loopj posts callbacks through a Handler on the
                        // calling thread's Looper instead of running them on the network thread.
                        return false;
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString,
                                          Throwable throwable) {
                        // path and params are read from this request when the callback runs, so a
                        // setPath or resetParams made before the reply changes what the listener
                        // receives.
                        listener.onFailure(throwable, responseString, path, params);
                    }

                    @Override
                    public void onProgress(long bytesWritten, long totalSize) {
                        listener.onProgress(bytesWritten, totalSize);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        // Only a JSON object body is forwarded as success; the handler's other
                        // success forms are not overridden.
                        listener.onSuccess(response, path, params);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                          JSONObject errorResponse) {
                        // A null error body reaches the listener as an empty string.
                        listener.onFailure(throwable, (errorResponse == null) ? "" : errorResponse.toString(), path, params);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                          JSONArray errorResponse) {
                        listener.onFailure(throwable, (errorResponse == null) ? "" : errorResponse.toString(), path, params);
                    }
                });
    }

    private void doPost(int timeout) {
        AsyncHttpClient client = new AsyncHttpClient();

        // timeout is in seconds: send's 5 becomes 5000 ms, and an upload's 60 becomes 60000 ms.
        client.setTimeout(timeout * 1000);
        // Uses the process-wide store from CookieStoreHolder, which is null unless init ran first.
        client.setCookieStore(CookieStoreHolder.getCookieStore());
        client.setSSLSocketFactory(SSLSocketFactory.getSocketFactory());

        String versionName = "unknown";
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        // A versionName of 1.4 on release 13 gives APP_1.4, the device model and 13, joined by
        // slashes; a null versionName prints as null.
        String userAgent = "APP_" + versionName + "/" + Build.MODEL + "/" + Build.VERSION.RELEASE;
        client.setUserAgent(userAgent);

        params.put("os", AppConstants.OS_TYPE);
        params.put("timeoffset", Integer.toString(getTimeOffset()));

        // Kept so cancel can abort this POST; the next POST replaces both client and handle.
        this.client = client;
        handle = client.post(serverUrl + path, params,
                new JsonHttpResponseHandler() {
                    @Override
                    public boolean getUseSynchronousMode() {
                        return false;
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString,
                                          Throwable throwable) {
                        listener.onFailure(throwable, responseString, path, params);
                    }

                    @Override
                    public void onProgress(long bytesWritten, long totalSize) {
                        listener.onProgress(bytesWritten, totalSize);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        listener.onSuccess(response, path, params);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                          JSONObject errorResponse) {
                        listener.onFailure(throwable, (errorResponse == null) ? "" : errorResponse.toString(), path, params);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                          JSONArray errorResponse) {
                        listener.onFailure(throwable, (errorResponse == null) ? "" : errorResponse.toString(), path, params);
                    }
                });
    }

    public void cancel() {
        if (client != null) {
            // true lets requests already in flight be interrupted.
            client.cancelAllRequests(true);
        }
        if (handle != null) {
            handle.cancel(true);
        }
    }

    public AsyncHttpClient getClient() {
        return client;
    }

    public String getPath() {
        return path;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    // Local UTC offset in minutes, with the sign inverted
    public int getTimeOffset() {
        Calendar calendar = Calendar.getInstance();

        int gmtOffset = calendar.get(Calendar.ZONE_OFFSET);
        int dstOffset = calendar.get(Calendar.DST_OFFSET);

        // At UTC+9 without daylight time, 32400000 / 60000 = 540, which becomes -540. At UTC-5
        // with one daylight hour, (-18000000 + 3600000) / 60000 = -240, which becomes 240.
        return ((gmtOffset + dstOffset) / 60000) * -1;
    }

    public void send() {
        // Default of 5 seconds, which only POSTs use.
        sendWithTimeout(5);
    }

    public void sendWithTimeout(int timeout) {
        int networkType = NetworkChecker.getInstance().getNetworkType(context);
        if (AppConstants.NETWORK_DISCONNECTED == networkType) // 네트워크 연결 없음
        {
            // 네트워크 에러 타입으로 실패 리스너 처리.
            listener.onFailure(new Throwable(context.getString(R.string.ERROR_NETWORK_STATUS)), context.getString(R.string.ERROR_NETWORK_STATUS), path, params);
        } else {
            if (AppConstants.NETWORK_MOBILE == networkType) {
                // The warning is advisory only; the request still goes out right after it.
                listener.onWarning(context.getString(R.string.WARN_NETWORK_NOT_WIFI));
            }
            // Any other method value sends nothing and calls no listener method.
            if ("GET".equals(method)) {
                doGet();
            } else if ("POST".equals(method)) {
                doPost(timeout);
            }
        }
    }

    public void reset() {
        // Drops the references without cancelling, so call cancel first to stop a running POST.
        client = null;
        handle = null;
    }

    public void resetParams() {
        // Callbacks of requests still in flight will also report this new object, because they
        // read the field when they run.
        params = new RequestParams();
    }

    protected void setMethod(String method) {
        this.method = method;
    }

    protected void setPath(String path) {
        this.path = path;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

}
