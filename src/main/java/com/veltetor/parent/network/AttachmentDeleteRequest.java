/*
 * Deletes one attachment of a board post. delete fills the three placeholders of the template and
 * sends a POST with a 5-second timeout.
 */
package com.veltetor.parent.network;

import android.content.Context;

public class AttachmentDeleteRequest extends ApiRequest {
    public AttachmentDeleteRequest(Context context, RequestListener listener, boolean useTestServer) {
        super(context, listener, useTestServer);
        this.setBaseUrl("/board/{cid}/{boardSeq}/attachment/{attachmentSeq}/delete");
        setMethod("POST");
    }

    public void delete(String classId, String boardSeq, String attachmentSeq) {
        String attachmentPath = getBaseUrl();
        // Example: c1, 42 and 7 give /board/c1/42/attachment/7/delete.
        attachmentPath = attachmentPath.replace("{cid}", classId)
                .replace("{boardSeq}", boardSeq)
                .replace("{attachmentSeq}", attachmentSeq);
        setPath(attachmentPath);
        sendWithTimeout(5);
    }
}
