/*
 * Holds one purchased coupon order with its product, order, payment, coupon, store and review
 * details. The order status is an int with display text beside it, and the text can be set and
 * read through two names. Prices, red-bag count, times, coordinates and the review score are all
 * strings, so they must be parsed before arithmetic or comparison.
 */
package com.draroren.cxb.core.entity;

public class CouponEntity {

    /**
     * Product id for the order's item, kept as a string.
     */
    private String pid;
    private String title;
    private String summary;
    private String img;
    /** 订单状态, 2 待评价, 3 已评价 */
    private int status;
    /** 订单状态文字 (getOrderStatusText 同一值) */
    private String status_text;
    /**
     * The order number is an opaque string.
     */
    private String order_number;
    /**
     * Prices are text. total_price and final_price are not compared or computed in this class.
     */
    private String total_price;
    private String final_price;
    /** 使用红包数 */
    private String use_redbag_num;
    /**
     * Creation, purchase and use times are unparsed strings in whatever format they arrived.
     */
    private String create_time;
    private String buy_time;
    private String use_time;
    /**
     * Payment method and payment type are stored separately as strings.
     */
    private String pay_way;
    private String payway_type;
    /**
     * The coupon code and its image URL sit with its content, end time and type.
     */
    private String coupon_code;
    private String coupon_code_url;
    private String coupon_content;
    private String coupon_end_time;
    private String coupon_type;
    /**
     * Store name, address and phone number, shown with the order.
     */
    private String store_name;
    private String store_address;
    private String store_tel;
    /**
     * Store coordinates are text, so parse them to numbers before any map or navigation use.
     */
    private String store_latitude;
    private String store_longitude;
    /**
     * Review fields for the order: content, time, score, and the reviewer's image and name, all
     * strings.
     */
    private String comment_content;
    private String comment_create_time;
    private String comment_score;
    private String comment_user_image;
    private String comment_username;

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    /**
     * Compare with 2 or 3 to tell an order waiting for review from one already reviewed.
     */
    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setStatus_text(String status_text) {
        this.status_text = status_text;
    }

    /**
     * Reads the same field that setStatus_text writes.
     */
    public String getOrderStatusText() {
        return status_text;
    }

    public void setOrderStatusText(String status_text) {
        this.status_text = status_text;
    }

    public String getOrder_number() {
        return order_number;
    }

    public void setOrder_number(String order_number) {
        this.order_number = order_number;
    }

    public String getTotal_price() {
        return total_price;
    }

    public void setTotal_price(String total_price) {
        this.total_price = total_price;
    }

    public String getFinal_price() {
        return final_price;
    }

    public void setFinal_price(String final_price) {
        this.final_price = final_price;
    }

    public void setUse_redbag_num(String use_redbag_num) {
        this.use_redbag_num = use_redbag_num;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public String getBuy_time() {
        return buy_time;
    }

    public void setBuy_time(String buy_time) {
        this.buy_time = buy_time;
    }

    public String getUse_time() {
        return use_time;
    }

    public String getPay_way() {
        return pay_way;
    }

    public void setPay_way(String pay_way) {
        this.pay_way = pay_way;
    }

    public String getPayway_type() {
        return payway_type;
    }

    public void setPayway_type(String payway_type) {
        this.payway_type = payway_type;
    }

    public String getCoupon_code() {
        return coupon_code;
    }

    public void setCoupon_code(String coupon_code) {
        this.coupon_code = coupon_code;
    }

    public String getCoupon_code_url() {
        return coupon_code_url;
    }

    public void setCoupon_code_url(String coupon_code_url) {
        this.coupon_code_url = coupon_code_url;
    }

    public String getCoupon_content() {
        return coupon_content;
    }

    public void setCoupon_content(String coupon_content) {
        this.coupon_content = coupon_content;
    }

    public String getCoupon_end_time() {
        return coupon_end_time;
    }

    public void setCoupon_end_time(String coupon_end_time) {
        this.coupon_end_time = coupon_end_time;
    }

    public String getCoupon_type() {
        return coupon_type;
    }

    public void setCoupon_type(String coupon_type) {
        this.coupon_type = coupon_type;
    }

    public String getStore_name() {
        return store_name;
    }

    public void setStore_name(String store_name) {
        this.store_name = store_name;
    }

    public String getStore_address() {
        return store_address;
    }

    public void setStore_address(String store_address) {
        this.store_address = store_address;
    }

    public String getStore_tel() {
        return store_tel;
    }

    public void setStore_tel(String store_tel) {
        this.store_tel = store_tel;
    }

    public String getStore_latitude() {
        return store_latitude;
    }

    public void setStore_latitude(String store_latitude) {
        this.store_latitude = store_latitude;
    }

    public String getStore_longitude() {
        return store_longitude;
    }

    public void setStore_longitude(String store_longitude) {
        this.store_longitude = store_longitude;
    }

    public String getComment_content() {
        return comment_content;
    }

    public void setComment_content(String comment_content) {
        this.comment_content = comment_content;
    }

    public String getComment_create_time() {
        return comment_create_time;
    }

    public void setComment_create_time(String comment_create_time) {
        this.comment_create_time = comment_create_time;
    }

    public void setComment_score(String comment_score) {
        this.comment_score = comment_score;
    }

    public String getComment_user_image() {
        return comment_user_image;
    }

    public void setComment_user_image(String comment_user_image) {
        this.comment_user_image = comment_user_image;
    }

    public String getComment_username() {
        return comment_username;
    }

    public void setComment_username(String comment_username) {
        this.comment_username = comment_username;
    }
}
