/*
 * Holds a user's profile and live state: login name, personal details, default car, car series and
 * model, insurance company contacts, a wash-merchant account, and a position as lat/lng doubles
 * with a loadComplete flag. Text fields start as null, the coordinates as 0.0 and the flag as
 * false until a setter runs. Accessors copy values with no checks or conversions, so age and sex
 * stay strings in whatever form the caller supplied, and every getter returns exactly what its
 * setter last stored.
 */
package com.draroren.cxb.core.entity;

public class UserEntity {

    private String id;
    private String userName;
    private String password;
    private String realname;
    private String tel;
    private String sex;
    private String age;
    private String image;
    private String appKey;
    private String default_carid;
    /**
     * The default car id, plate and logo are set independently; the class does not keep them
     * consistent with one another.
     */
    private String default_car_plate;
    private String default_car_logo;
    private String carSeriesName;
    private String carModelName;
    private String insuranceCompanyName;
    /**
     * Phone numbers are text, so leading zeros and separators are kept as given.
     */
    private String insuranceCompanyTel;
    /** 洗车商户的支付宝收款账号 */
    private String relationWashUserId;
    /**
     * uuid has a getter but no setter here, so it reads null unless assigned from outside these
     * accessors.
     */
    private String uuid;
    /**
     * Primitive coordinates read 0.0, not null, when never set, so an unset position and a real
     * point at 0.0, 0.0 look the same through these fields.
     */
    private double lat;
    private double lng;
    /** 共享位置时头像是否已加载 */
    private boolean loadComplete;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getRealname() {
        return realname;
    }

    public void setRealname(String realname) {
        this.realname = realname;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getDefault_carid() {
        return default_carid;
    }

    public void setDefault_carid(String default_carid) {
        this.default_carid = default_carid;
    }

    public String getDefault_car_plate() {
        return default_car_plate;
    }

    public void setDefault_car_plate(String default_car_plate) {
        this.default_car_plate = default_car_plate;
    }

    public String getDefault_car_logo() {
        return default_car_logo;
    }

    public void setDefault_car_logo(String default_car_logo) {
        this.default_car_logo = default_car_logo;
    }

    public String getCarSeriesName() {
        return carSeriesName;
    }

    public void setCarSeriesName(String carSeriesName) {
        this.carSeriesName = carSeriesName;
    }

    public String getCarModelName() {
        return carModelName;
    }

    public void setCarModelName(String carModelName) {
        this.carModelName = carModelName;
    }

    public String getInsuranceCompanyName() {
        return insuranceCompanyName;
    }

    public void setInsuranceCompanyName(String insuranceCompanyName) {
        this.insuranceCompanyName = insuranceCompanyName;
    }

    public String getInsuranceCompanyTel() {
        return insuranceCompanyTel;
    }

    public void setInsuranceCompanyTel(String insuranceCompanyTel) {
        this.insuranceCompanyTel = insuranceCompanyTel;
    }

    public String getRelationWashUserId() {
        return relationWashUserId;
    }

    public void setRelationWashUserId(String relationWashUserId) {
        this.relationWashUserId = relationWashUserId;
    }

    public String getUuid() {
        return uuid;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public boolean isLoadComplete() {
        return loadComplete;
    }

    /**
     * Only this setter changes the flag; changing image, lat or lng does not reset it.
     */
    public void setLoadComplete(boolean loadComplete) {
        this.loadComplete = loadComplete;
    }
}
