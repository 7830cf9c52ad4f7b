/*
 * POSTs a file attached to a board comment to a fixed path. The caller sets the file and the
 * posting, relation and writer fields in params, then calls send.
 */
package com.veltetor.parent.network;

import android.content.Context;

import java.io.InputStream;

public class CommentAttachmentRequest extends ApiRequest {
    public CommentAttachmentRequest(Context context, RequestListener listener, boolean useTestServer) {
        super(context, listener, useTestServer);
        this.setPath("/board/comment/attachment/create");
        setMethod("POST");
    }

    @Override
    public void send() {
        // Overridden so a plain send waits 60 seconds instead of the default 5.
        sendWithTimeout(60);
    }

    public void addFile(InputStream inputStream, String fileName) {
        params.put("file", inputStream, fileName);
    }

    public void setPostingSeq(String seq) {
        params.put("posting_seq", seq);
    }

    public void setRelationSeq(String seq) {
        params.put("relation_seq", seq);
    }

    public void setWriterType(String value) {
        params.put("writer_type", value);
    }
}
