/*
 * Holds one advertisement's id, title, image and detail text, all as plain strings. On a new
 * instance every field is null until its setter runs.
 */
package com.draroren.cxb.core.entity;

public class AdvertisingEntity {

    private String id;
    private String title;
    private String image;
    private String detail;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getImage() {
        return image;
    }

    public String getDetail() {
        return detail;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }
}
