/*
 * Switches the push setting with one POST: setActive picks the path and sends at once with the
 * default timeout. For example, true posts to /parents/push/active.
 */
package com.veltetor.parent.network;

import android.content.Context;

public class PushActivationRequest extends ApiRequest {
    public PushActivationRequest(Context context, RequestListener listener, boolean useTestServer) {
        super(context, listener, useTestServer);
        setMethod("POST");
    }

    public void setActive(boolean active) {
        String path = "/parents/push/"
                + (active ? "active" : "inactive");
        setPath(path);
        send();
    }
}
