/*
 * Serializable record for a city, an open region or a map address. BaseApp.cityBean holds one of
 * them. id, areaName and citysName are read-only. Province, city, area and the coordinates can
 * also be set. The coordinates are kept as strings, not numbers.
 */
package com.obnoria.zyeducation.bean;

import java.io.Serializable;

/**
 * 类的介绍:城市 / 开通区域 / 地图地址
 */
public class CityBean implements Serializable {
    private String id;
    private String areaName;
    private String citysName;
    private String province;
    private String city;
    private String area;
    private String latitude;
    private String longitude;

    public String getId() { return id; }
    public String getAreaName() { return areaName; }
    public String getCitysName() { return citysName; }
    public String getProvince() { return province; }
    public void setProvince(String province) { this.province = province; }
    public String getCity() { return city; }
    public void setCity(String city) { this.city = city; }
    public String getArea() { return area; }
    public void setArea(String area) { this.area = area; }
    public String getLatitude() { return latitude; }
    public void setLatitude(String latitude) { this.latitude = latitude; }
    public String getLongitude() { return longitude; }
    public void setLongitude(String longitude) { this.longitude = longitude; }
}
