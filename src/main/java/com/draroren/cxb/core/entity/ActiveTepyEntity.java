/*
 * Holds one activity posting: who posted it, its type, place and coordinates, time window,
 * head-count limits, images and counters. It implements Serializable, so an instance and its image
 * path list can be written whole through Java serialization. Apart from id, every value is a
 * String, including counts, limits and coordinates. Callers must parse those before comparing or
 * adding them.
 */
package com.draroren.cxb.core.entity;

import java.io.Serializable;
import java.util.List;

public class ActiveTepyEntity implements Serializable {

    /**
     * Fixed serialization version. Changing it makes instances serialized earlier fail to read
     * back into this class.
     */
    private static final long serialVersionUID = 1L;
    /**
     * The only numeric field. A new instance has id 0 until setId is called.
     */
    private int id;
    /** 发布者 client_id */
    private String userid;
    /**
     * Title, type name and contact number are stored as given, with no length or format check.
     */
    private String title;
    /** 活动类型 (发布时为类型 id) */
    private String type;
    private String type_name;
    /** 发起人 (getFqr/setFqr 同一值) */
    private String launch_man;
    private String tel;
    /** 活动地址 */
    private String add;
    /**
     * Latitude and longitude are text and are not parsed or range-checked here.
     */
    private String lat;
    private String lng;
    /** 活动描述 */
    private String content;
    /**
     * One image reference, kept apart from img_url, which is a list of local file paths.
     */
    private String img;
    /** 待上传图片的本地路径 */
    private List<String> img_url;
    /** 上传图片张数 */
    private String image_number;
    /** 人数上限 */
    private String rs;
    /** 人数下限 */
    private String rx;
    /** 已报名人数 */
    private String r;
    /** 列表中显示的时间文字 */
    private String time;
    /** 报名截止时间 */
    private String time_bm;
    /**
     * The start, end and creation times are unparsed strings; their format is set by whoever fills
     * them.
     */
    private String time_start;
    private String time_end;
    private String create_time;
    /**
     * The raw status is kept next to status_text, which holds the text to display.
     */
    private String status;
    private String status_text;
    /**
     * View, share and comment counts are strings, so add to them only after parsing.
     */
    private String see_number;
    private String share_number;
    private String comment_num;
    /** 活动详情页地址 */
    private String url;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getType_name() {
        return type_name;
    }

    public void setType_name(String type_name) {
        this.type_name = type_name;
    }

    public String getLaunch_man() {
        return launch_man;
    }

    public void setLaunch_man(String launch_man) {
        this.launch_man = launch_man;
    }

    public String getFqr() {
        return launch_man;
    }

    public void setFqr(String launch_man) {
        this.launch_man = launch_man;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getAdd() {
        return add;
    }

    public void setAdd(String add) {
        this.add = add;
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

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    /**
     * Returns the stored list itself, not a copy, so changes made by the caller change this entity
     * too.
     */
    public List<String> getImg_url() {
        return img_url;
    }

    public void setImg_url(List<String> img_url) {
        this.img_url = img_url;
    }

    public String getImage_number() {
        return image_number;
    }

    public void setImage_number(String image_number) {
        this.image_number = image_number;
    }

    public String getRs() {
        return rs;
    }

    public void setRs(String rs) {
        this.rs = rs;
    }

    public String getRx() {
        return rx;
    }

    public void setRx(String rx) {
        this.rx = rx;
    }

    public String getR() {
        return r;
    }

    public void setR(String r) {
        this.r = r;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getTime_bm() {
        return time_bm;
    }

    public void setTime_bm(String time_bm) {
        this.time_bm = time_bm;
    }

    public String getTime_start() {
        return time_start;
    }

    public void setTime_start(String time_start) {
        this.time_start = time_start;
    }

    public String getTime_end() {
        return time_end;
    }

    public void setTime_end(String time_end) {
        this.time_end = time_end;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatus_text() {
        return status_text;
    }

    public void setStatus_text(String status_text) {
        this.status_text = status_text;
    }

    public String getSee_number() {
        return see_number;
    }

    public void setSee_number(String see_number) {
        this.see_number = see_number;
    }

    public String getShare_number() {
        return share_number;
    }

    public void setShare_number(String share_number) {
        this.share_number = share_number;
    }

    public String getComment_num() {
        return comment_num;
    }

    public void setComment_num(String comment_num) {
        this.comment_num = comment_num;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
