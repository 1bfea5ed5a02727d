package com.obnoria.zyeducation.utils

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.obnoria.zyeducation.BaseApp
import com.obnoria.zyeducation.R
import com.obnoria.zyeducation.bean.CityBean

/**
 * The cities offered by LocationCityActivity, read once from res/raw/city_list.json (municipalities
 * and prefecture-level cities); only citysName is filled, the server resolves the picked name with
 * getOPenCity.
 */
class CityListLoader private constructor() {
    val cityListData: MutableList<CityBean> = Gson().fromJson(
        BaseApp.instance.resources.openRawResource(R.raw.city_list).reader().use { it.readText() },
        object : TypeToken<MutableList<CityBean>>() {}.type
    )

    companion object {
        private val loader by lazy { CityListLoader() }

        @JvmStatic
        fun getInstance(): CityListLoader = loader
    }
}
