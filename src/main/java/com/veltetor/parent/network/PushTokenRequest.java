/*
 * POSTs a push token to a fixed path. setToken only stores the token in params, so the caller must
 * call send afterwards.
 */
package com.veltetor.parent.network;

import android.content.Context;

public class PushTokenRequest extends ApiRequest {
    public PushTokenRequest(Context context, RequestListener listener, boolean useTestServer) {
        super(context, listener, useTestServer);
        setMethod("POST");
        setPath("/parents/push/token");
    }

    public void setToken(String token) {
        params.put("token", token);
    }
}
