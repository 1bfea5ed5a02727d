// Stand-in for the AMap SDK's Marker (the app only names the type).
package com.amap.api.maps.model;

public class Marker {
}
