package com.draroren.cxb.core.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Describes one user car: brand, series and model ids and names, plate, engine number, frame
 * number, mileage, purchase date and a default-car flag. It implements Parcelable, so it can move
 * between Android components in an Intent or Bundle. writeToParcel and CREATOR.createFromParcel
 * handle the fields in the same fixed order: fourteen strings, then one int. The two methods must
 * always change together, because a parcel carries no field names and each value is read back by
 * its position alone.
 */
public class CarEntity implements Parcelable {

    private String id;
    private String userName;
    private String carBrandId;
    private String carBrandName;
    private String carBrandImage;
    private String carSeriesId;
    private String carSeriesName;
    private String carModelId;
    private String carModelName;
    private String plate;
    private String engineNumber;
    /** 车架号 */
    private String farmeNumber;
    /**
     * Mileage is a string, so parse it before any arithmetic.
     */
    private String mileage;
    /** 购车日期, 毫秒数的字符串 */
    private String buyDate;
    /** 是否默认车辆 */
    private boolean isDefault;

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

    public String getCarBrandId() {
        return carBrandId;
    }

    public void setCarBrandId(String carBrandId) {
        this.carBrandId = carBrandId;
    }

    public String getCarBrandName() {
        return carBrandName;
    }

    public void setCarBrandName(String carBrandName) {
        this.carBrandName = carBrandName;
    }

    public String getCarBrandImage() {
        return carBrandImage;
    }

    public void setCarBrandImage(String carBrandImage) {
        this.carBrandImage = carBrandImage;
    }

    public String getCarSeriesId() {
        return carSeriesId;
    }

    public void setCarSeriesId(String carSeriesId) {
        this.carSeriesId = carSeriesId;
    }

    public String getCarSeriesName() {
        return carSeriesName;
    }

    public void setCarSeriesName(String carSeriesName) {
        this.carSeriesName = carSeriesName;
    }

    public String getCarModelId() {
        return carModelId;
    }

    public void setCarModelId(String carModelId) {
        this.carModelId = carModelId;
    }

    public String getCarModelName() {
        return carModelName;
    }

    public void setCarModelName(String carModelName) {
        this.carModelName = carModelName;
    }

    public String getPlate() {
        return plate;
    }

    public void setPlate(String plate) {
        this.plate = plate;
    }

    public String getEngineNumber() {
        return engineNumber;
    }

    public void setEngineNumber(String engineNumber) {
        this.engineNumber = engineNumber;
    }

    public String getFarmeNumber() {
        return farmeNumber;
    }

    public void setFarmeNumber(String farmeNumber) {
        this.farmeNumber = farmeNumber;
    }

    public String getMileage() {
        return mileage;
    }

    public void setMileage(String mileage) {
        this.mileage = mileage;
    }

    public String getBuyDate() {
        return buyDate;
    }

    public void setBuyDate(String buyDate) {
        this.buyDate = buyDate;
    }

    /**
     * Named isDefault, so the matching setter is setDefault, not setIsDefault.
     */
    public boolean isDefault() {
        return isDefault;
    }

    public void setDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }

    /**
     * 0 means the parcel carries no file descriptors, which holds because only strings and one int
     * are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(userName);
        dest.writeString(carBrandId);
        dest.writeString(carBrandName);
        dest.writeString(carBrandImage);
        dest.writeString(carSeriesId);
        dest.writeString(carSeriesName);
        dest.writeString(carModelId);
        dest.writeString(carModelName);
        dest.writeString(plate);
        dest.writeString(engineNumber);
        dest.writeString(farmeNumber);
        dest.writeString(mileage);
        dest.writeString(buyDate);
        // The boolean is written as 1 or 0 because the reader tests readInt() == 1. Any other
        // value would read back as false.
        dest.writeInt(isDefault ? 1 : 0);
    }

    public static final Parcelable.Creator<CarEntity> CREATOR = new Parcelable.Creator<CarEntity>() {

        @Override
        public CarEntity createFromParcel(Parcel source) {
            // Fields are set directly on a fresh instance, in the same order writeToParcel used.
            CarEntity entity = new CarEntity();
            entity.id = source.readString();
            entity.userName = source.readString();
            entity.carBrandId = source.readString();
            entity.carBrandName = source.readString();
            entity.carBrandImage = source.readString();
            entity.carSeriesId = source.readString();
            entity.carSeriesName = source.readString();
            entity.carModelId = source.readString();
            entity.carModelName = source.readString();
            entity.plate = source.readString();
            entity.engineNumber = source.readString();
            entity.farmeNumber = source.readString();
            entity.mileage = source.readString();
            entity.buyDate = source.readString();
            // Turns the 1 or 0 written above back into the boolean. For example, 1 gives true and
            // 0 gives false.
            entity.isDefault = source.readInt() == 1;
            return entity;
        }

        @Override
        public CarEntity[] newArray(int size) {
            // Used by the framework to make typed arrays when a whole array of CarEntity is
            // unparceled.
            return new CarEntity[size];
        }
    };
}
