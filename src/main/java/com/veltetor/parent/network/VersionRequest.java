package com.veltetor.parent.network;

import android.content.Context;

public class VersionRequest extends ApiRequest {
    public VersionRequest(Context context, RequestListener listener, boolean useTestServer, String userType) {
        super(context, listener, useTestServer);
        // userType goes into the path as given, with no escaping.
        setPath("/mobile/version/" + userType);
        setMethod("GET");
        // Sent as a query parameter, together with os and timeoffset.
        params.put("target", "PARENTS");
    }
}
