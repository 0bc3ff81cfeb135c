/*
 * Holds one car-wash coupon offer for a list: id, title, image, summary, normal and discount
 * prices, rating figures and distance. Every value is a String, so prices, ratings and distance
 * must be parsed before they are compared or sorted. Nothing here checks that the discount price
 * is below the normal price.
 */
package com.draroren.cxb.core.entity;

public class CarWashCouponsEntity {

    private String id;
    private String title;
    private String image;
    private String summary;
    /**
     * Both prices are text as received. For example, "30" and "25" compare by characters unless
     * parsed first.
     */
    private String normalPrice;
    private String dicountPrice;
    /** 平均评分 */
    private String averageNum;
    /** 评价人数 */
    private String commentTotal;
    /**
     * The distance is text with no unit given in this class.
     */
    private String distance;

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

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getNormalPrice() {
        return normalPrice;
    }

    public void setNormalPrice(String normalPrice) {
        this.normalPrice = normalPrice;
    }

    public String getDicountPrice() {
        return dicountPrice;
    }

    public void setDicountPrice(String dicountPrice) {
        this.dicountPrice = dicountPrice;
    }

    public String getAverageNum() {
        return averageNum;
    }

    public void setAverageNum(String averageNum) {
        this.averageNum = averageNum;
    }

    public String getCommentTotal() {
        return commentTotal;
    }

    public void setCommentTotal(String commentTotal) {
        this.commentTotal = commentTotal;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }
}
