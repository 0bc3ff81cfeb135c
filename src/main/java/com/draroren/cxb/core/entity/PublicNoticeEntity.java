/*
 * Holds one notice as four text values, id, title, url and date, stored by the setters and
 * returned unchanged by the getters; the date stays a string and is never parsed here.
 */
package com.draroren.cxb.core.entity;

public class PublicNoticeEntity {

    private String id;
    private String title;
    private String url;
    private String date;

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
