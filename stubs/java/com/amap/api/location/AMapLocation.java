// Stand-in for the AMap location SDK's AMapLocation: an android.location.Location plus the address
// parts android.location.Geocoder gave ("" where it gave none) and an error code (0 = success).
package com.amap.api.location;

import android.location.Address;
import android.location.Location;

public class AMapLocation extends Location {
    private int errorCode;
    private String errorInfo = "";
    private String address = "";
    private String country = "";
    private String province = "";
    private String city = "";
    private String district = "";
    private String street = "";
    private String streetNum = "";

    /** A failed location. */
    AMapLocation(int errorCode, String errorInfo) {
        super("");
        this.errorCode = errorCode;
        this.errorInfo = errorInfo;
    }

    /** A device fix; a is the geocoded address, or null. */
    AMapLocation(Location fix, Address a) {
        super(fix);
        if (a != null) {
            address = nz(a.getAddressLine(0));
            country = nz(a.getCountryName());
            province = nz(a.getAdminArea());
            city = nz(a.getLocality() != null ? a.getLocality() : a.getSubAdminArea());
            district = nz(a.getSubLocality());
            street = nz(a.getThoroughfare());
            streetNum = nz(a.getSubThoroughfare());
        }
    }

    private static String nz(String s) {
        return s != null ? s : "";
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    /** 1 for a GPS fix, 5 for other providers. */
    public int getLocationType() {
        return "gps".equals(getProvider()) ? 1 : 5;
    }

    public String getAddress() {
        return address;
    }

    public String getCountry() {
        return country;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public String getStreet() {
        return street;
    }

    public String getStreetNum() {
        return streetNum;
    }

    /** Geocoder gives no city code. */
    public String getCityCode() {
        return "";
    }

    /** Geocoder gives no area code. */
    public String getAdCode() {
        return "";
    }
}
