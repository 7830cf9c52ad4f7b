/*
 * Uploads one file or video to a board post as a multipart POST. The caller fills params with
 * addFile or addVideo and the Y/N flags. upload then fills the path template and sends with a
 * 60-second timeout.
 */
package com.veltetor.parent.network;

import android.content.Context;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;

public class AttachmentCreateRequest extends ApiRequest {
    public AttachmentCreateRequest(Context context, RequestListener listener, boolean useTestServer) {
        super(context, listener, useTestServer);
        this.setBaseUrl("/board/{cid}/{boardSeq}/attachment/create");
        setMethod("POST");
    }

    public void upload(String classId, String boardSeq) {
        String attachmentPath = getBaseUrl();
        // Example: classId c1 and boardSeq 42 give /board/c1/42/attachment/create. A null argument
        // makes String.replace throw NullPointerException.
        attachmentPath = attachmentPath.replace("{cid}", classId).replace("{boardSeq}", boardSeq);
        setPath(attachmentPath);
        sendWithTimeout(60);
    }

    public void addFile(InputStream inputStream, String fileName) {
        params.put("file", inputStream, fileName);
    }

    public void setVideoEncoding(boolean encoding) {
        params.put("video_encoding", encoding ? "Y" : "N");
    }

    /**
     * The thumbnail is optional. A missing or unreadable file fails the call.
     */
    public void addVideo(File videoFile, File thumbFile) throws FileNotFoundException {
        if (thumbFile != null) {
            // Put before the video, so if this throws, the video is never added.
            params.put("thumbnail", thumbFile);
        }
        params.put("video", videoFile);
    }

    public void setVideoMode(boolean isVideo) {
        params.put("video_mode", isVideo ? "Y" : "N");
    }
}
