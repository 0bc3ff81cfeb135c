/*
 * One row of an alphabetical city list. A row is either a letter heading or a city, and type says
 * which. The city row carries its id, name, first letter, full pinyin-style letters and province
 * id as strings.
 */
package com.draroren.cxb.core.entity;

public class CityEntity {

    private String cityId;
    private String cityName;
    /**
     * The first letter groups cities under headings. The longer letter forms are kept for
     * matching.
     */
    private String cityFirstLetter;
    private String cityAllLetter;
    private String cityFirstAllLetter;
    private String provinceId;
    /** 0 为首字母标题行, 1 为城市行 */
    private int type;

    public String getCityId() {
        return cityId;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getCityFirstLetter() {
        return cityFirstLetter;
    }

    public void setCityFirstLetter(String cityFirstLetter) {
        this.cityFirstLetter = cityFirstLetter;
    }

    public void setCityAllLetter(String cityAllLetter) {
        this.cityAllLetter = cityAllLetter;
    }

    public void setCityFirstAllLetter(String cityFirstAllLetter) {
        this.cityFirstAllLetter = cityFirstAllLetter;
    }

    public void setProvinceId(String provinceId) {
        this.provinceId = provinceId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
