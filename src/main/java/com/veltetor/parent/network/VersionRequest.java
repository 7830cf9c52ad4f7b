package com.veltetor.parent.network;

import android.content.Context;

public class VersionRequest extends ApiRequest {
    public VersionRequest(Context context, RequestListener listener, boolean useTestServer, String appVersion) {
        super(context, listener, useTestServer);
        // appVersion goes into the path as given, with no escaping.
        setPath("/mobile/version/" + appVersion);
        setMethod("GET");
        // Sent as a query parameter, together with os and timeoffset.
        params.put("target", "PARENTS");
    }
}
