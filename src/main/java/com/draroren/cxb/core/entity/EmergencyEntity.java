/*
 * One emergency entry: id, title, image URL and a link URL, all held as strings with no
 * validation.
 */
package com.draroren.cxb.core.entity;

public class EmergencyEntity {

    private String id;
    private String title;
    private String imgUrl;
    private String url;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
