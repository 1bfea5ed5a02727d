// Stand-in for the AMap SDK's MyLocationStyle: keeps the style values (the stand-in map draws no location dot).
package com.amap.api.maps.model;

public class MyLocationStyle {
    public static final int LOCATION_TYPE_LOCATE = 1;

    private float strokeWidth;
    private int strokeColor;
    private int radiusFillColor;
    private int myLocationType = LOCATION_TYPE_LOCATE;

    public MyLocationStyle strokeWidth(float width) {
        strokeWidth = width;
        return this;
    }

    public MyLocationStyle strokeColor(int color) {
        strokeColor = color;
        return this;
    }

    public MyLocationStyle radiusFillColor(int color) {
        radiusFillColor = color;
        return this;
    }

    public MyLocationStyle myLocationType(int type) {
        myLocationType = type;
        return this;
    }
}
