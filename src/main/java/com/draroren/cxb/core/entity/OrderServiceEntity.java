/*
 * Holds one service order as plain text fields: order number, title and image, car, prices,
 * booking time, store contact and position, and the service, parts and labour lines. Every field
 * is a String, amounts and coordinates included, so nothing here parses, rounds or validates a
 * value; callers convert when they need numbers. Accessors only copy references in and out, with
 * no defaults, so any field never set reads as null. The booking time has two getter and setter
 * pairs that share one field.
 */
package com.draroren.cxb.core.entity;

public class OrderServiceEntity {

    private String id;
    /**
     * Order number is kept apart from id and has its own setter.
     */
    private String order_number;
    private String title;
    private String img;
    private String car_brand_name;
    private String car_series_name;
    /** 车型 */
    private String car_type;
    /** 总价 */
    private String total;
    private String create_time;
    /** 预约时间 (getOrder_service_time 同一值) */
    private String contract_date;
    /**
     * Status is free text here; the class defines no set of allowed values.
     */
    private String status;
    /** 保养类型 */
    private String by_type;
    private String address;
    private String store_tel;
    private String store_latitude;
    private String store_longitude;
    /** 服务项目 */
    private String service_item;
    /** 配件 */
    private String parts;
    /** 配件费 */
    private String parts_cost;
    /** 工时费 */
    private String time_cost;
    /** 工时 */
    private String working_hours_total_time;

    /**
     * Only a getter exists for id; nothing in this class assigns it, so it reads null unless
     * filled from outside these accessors.
     */
    public String getId() {
        return id;
    }

    public String getOrder_number() {
        return order_number;
    }

    public void setOrder_number(String order_number) {
        this.order_number = order_number;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getCar_brand_name() {
        return car_brand_name;
    }

    public void setCar_brand_name(String car_brand_name) {
        this.car_brand_name = car_brand_name;
    }

    public void setCar_series_name(String car_series_name) {
        this.car_series_name = car_series_name;
    }

    public String getCar_type() {
        return car_type;
    }

    public void setCar_type(String car_type) {
        this.car_type = car_type;
    }

    /**
     * Returned as stored; the class does not sum or check it against parts_cost and time_cost,
     * which are kept as separate text.
     */
    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public String getContract_date() {
        return contract_date;
    }

    public void setContract_date(String contract_date) {
        this.contract_date = contract_date;
    }

    public String getOrder_service_time() {
        return contract_date;
    }

    /**
     * Writes the same field as setContract_date, so whichever of the two runs last decides what
     * both getters return.
     */
    public void setOrder_service_time(String contract_date) {
        this.contract_date = contract_date;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getBy_type() {
        return by_type;
    }

    public void setBy_type(String by_type) {
        this.by_type = by_type;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getStore_tel() {
        return store_tel;
    }

    public void setStore_tel(String store_tel) {
        this.store_tel = store_tel;
    }

    /**
     * Coordinates stay text; a caller that needs numbers must parse them and handle null when they
     * were never set.
     */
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

    public String getService_item() {
        return service_item;
    }

    public void setService_item(String service_item) {
        this.service_item = service_item;
    }

    public String getParts() {
        return parts;
    }

    public void setParts(String parts) {
        this.parts = parts;
    }

    public String getParts_cost() {
        return parts_cost;
    }

    public void setParts_cost(String parts_cost) {
        this.parts_cost = parts_cost;
    }

    public String getTime_cost() {
        return time_cost;
    }

    public void setTime_cost(String time_cost) {
        this.time_cost = time_cost;
    }

    public void setWorking_hours_total_time(String working_hours_total_time) {
        this.working_hours_total_time = working_hours_total_time;
    }
}
