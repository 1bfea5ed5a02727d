/*
 * Pairs an AMap LatLng coordinate with a city name, both nullable.
 */
package com.obnoria.zyeducation.bean

import com.amap.api.maps.model.LatLng

class MyLatLng {
    var latlng: LatLng? = null
    var city: String? = null
}
