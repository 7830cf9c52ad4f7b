/*
 * Serializable record of one attachment: ids, names, links, size, type and image/new flags. Each
 * field has a getter and setter with no checks. Serializable lets an instance be written with Java
 * serialization, for example into a Bundle.
 */
package com.veltetor.parent.model;

import java.io.Serializable;

public class AttachmentInfo implements Serializable {

    private String id;
    private boolean isImage;
    private String name;
    private String download;
    private String url;

    private String seq;
    private long size;

    private String thumbnail;
    private String type;
    private boolean isNew;

    public String getDownload() {
        return download;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getSeq() {
        return seq;
    }

    public long getSize() {
        return size;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public boolean isImage() {
        return isImage;
    }

    public boolean isNew() {
        return isNew;
    }

    public void setDownload(String download) {
        this.download = download;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Boolean setters drop the is prefix, pairing with the isImage and isNew getters in JavaBean
     * style.
     */
    public void setImage(boolean image) {
        isImage = image;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNew(boolean aNew) {
        isNew = aNew;
    }

    public void setSeq(String seq) {
        this.seq = seq;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
