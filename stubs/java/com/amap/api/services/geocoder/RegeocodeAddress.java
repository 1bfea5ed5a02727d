// Stand-in for the AMap search SDK's RegeocodeAddress: the parts android.location.Geocoder gave ("" where none).
package com.amap.api.services.geocoder;

import android.location.Address;

public class RegeocodeAddress {
    private final String formatAddress;
    private final String province;
    private final String city;
    private final String district;

    RegeocodeAddress(Address a) {
        formatAddress = nz(a.getAddressLine(0));
        province = nz(a.getAdminArea());
        city = nz(a.getLocality() != null ? a.getLocality() : a.getSubAdminArea());
        district = nz(a.getSubLocality());
    }

    private static String nz(String s) {
        return s != null ? s : "";
    }

    public String getFormatAddress() {
        return formatAddress;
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
}
