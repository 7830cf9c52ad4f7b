/*
 * Mutable holder for one text entry: title, writer, date and content as strings, plus a read flag
 * and an int count. The fields are package-private, so code in this package can read or set them
 * without the accessors.
 */
package com.veltetor.parent.model;

public class ContentInfo {
    String title;
    String writer;
    String date;
    String content;
    boolean read;
    int count;

    public String getTitle() {
        return title;
    }

    public String getWriter() {
        return writer;
    }

    public String getDate() {
        return date;
    }

    public int getCount() {
        return count;
    }

    public String getContent() {
        return content;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setWriter(String writer) {
        this.writer = writer;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
