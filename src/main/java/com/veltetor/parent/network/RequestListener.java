/*
 * Callbacks through which ApiRequest reports each call. They carry success with a JSON object,
 * failure with a throwable and body text, and upload progress. A warning comes before a call that
 * goes out over mobile data.
 */
package com.veltetor.parent.network;

import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public interface RequestListener {
    void onFailure(Throwable throwable, String responseString, String path, RequestParams params);

    void onProgress(long bytesWritten, long totalSize);

    void onSuccess(JSONObject response, String path, RequestParams params);

    void onWarning(String message);
}
