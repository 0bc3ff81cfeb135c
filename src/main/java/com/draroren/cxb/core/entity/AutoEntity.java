/*
 * Holds one store offer together with the user's car and booking details. It carries the store's
 * token, name, image, address and coordinates, and whether the offer fits the user's car. It also
 * carries the car's brand, series and model names, the nested service categories (AutoEntity to
 * AutoChildEntity to ServerEntity), and the user's id, name, phone and booking date. Every value
 * except is_support is a String or a list, and nothing is validated here.
 */
package com.draroren.cxb.core.entity;

import java.util.List;

public class AutoEntity {

    /**
     * Identifies the store when this object is sent back; it is kept as an opaque string.
     */
    private String store_token;
    private String name;
    private String img;
    private String address;
    /**
     * Coordinates are text, so parse them before any distance or map use.
     */
    private String lat;
    private String lng;
    private String introduction;
    /** 套餐是否适合用户车型, 0 为不符 */
    private int is_support;
    /**
     * The user's car for this offer, given by id and by brand, series and model names for display.
     */
    private String service_car_id;
    private String car_brand_name;
    private String car_series_name;
    private String car_model_name;
    /** 服务类别 */
    private List<AutoChildEntity> list;
    /**
     * Details of the person booking, filled in along with date when a reservation is made.
     */
    private String userid;
    private String username;
    private String usertel;
    /** 预约日期 (contract_date) */
    private String date;

    public String getStore_token() {
        return store_token;
    }

    public void setStore_token(String store_token) {
        this.store_token = store_token;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLng() {
        return lng;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    public String getIntroduction() {
        return introduction;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    /**
     * An int field defaults to 0. A new instance therefore reads as not matching the car until
     * setIs_support is called.
     */
    public int getIs_support() {
        return is_support;
    }

    public void setIs_support(int is_support) {
        this.is_support = is_support;
    }

    public String getService_car_id() {
        return service_car_id;
    }

    public void setService_car_id(String service_car_id) {
        this.service_car_id = service_car_id;
    }

    public String getCar_brand_name() {
        return car_brand_name;
    }

    public void setCar_brand_name(String car_brand_name) {
        this.car_brand_name = car_brand_name;
    }

    public String getCar_series_name() {
        return car_series_name;
    }

    public void setCar_series_name(String car_series_name) {
        this.car_series_name = car_series_name;
    }

    public String getCar_model_name() {
        return car_model_name;
    }

    public void setCar_model_name(String car_model_name) {
        this.car_model_name = car_model_name;
    }

    public List<AutoChildEntity> getList() {
        return list;
    }

    public void setList(List<AutoChildEntity> list) {
        this.list = list;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getUsertel() {
        return usertel;
    }

    public void setUsertel(String usertel) {
        this.usertel = usertel;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
