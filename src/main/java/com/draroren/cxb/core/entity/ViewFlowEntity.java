/*
 * Holds one entry with id, image url, link url, title and a numeric type, all stored as given. An
 * unset type defaults to 0, which falls in the non-1 group.
 */
package com.draroren.cxb.core.entity;

public class ViewFlowEntity {

    private String id;
    private String imgUrl;
    private String url;
    private String title;
    /** 1 为资讯, 其它为活动 */
    private int type;

    public String getId() {
        return id;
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

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
