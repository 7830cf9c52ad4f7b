/*
 * Holds one static AsyncHttpClient for the whole process, and ApiRequest sends every GET through
 * it. configure sets a 5-second timeout, the cookie store from CookieStoreHolder, the SSL socket
 * factory and an app user agent. CookieStoreHolder.init must therefore run before configure, or
 * the store set here is null.
 */
package com.veltetor.parent.network;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.conn.ssl.SSLSocketFactory;

public class AsyncHttpHelper {
    /**
     * Created at class load with library defaults, which stay in force until configure runs.
     */
    private static AsyncHttpClient client = new AsyncHttpClient();

    public static void get(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        // Returns at once; the outcome reaches responseHandler.
        client.get(url, params, responseHandler);
    }

    public static void configure(Context context) {

        client.setTimeout(5 * 1000);
        client.setCookieStore(CookieStoreHolder.getCookieStore());
        client.setSSLSocketFactory(SSLSocketFactory.getSocketFactory());

        String versionName = "unknown";
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        String userAgent = "APP_" + versionName + "/" + Build.MODEL + "/" + Build.VERSION.RELEASE;
        client.setUserAgent(userAgent);

    }

    public static void post(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        client.post(url, params, responseHandler);
    }

    public static void reset() {
    }
}
