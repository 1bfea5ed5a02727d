/*
 * Application subclass that, when the process starts, stores itself in instance and opens the
 * ObjectBox store and the WeChat API into static fields, so any class can reach them without a
 * Context. It also keeps the login, city and location state in static fields, and a list of open
 * activities that screens add to and remove from. removeAllActivity finishes every activity in
 * that list and then empties it.
 */
package com.obnoria.zyeducation;

import android.app.Activity;
import android.app.Application;

import com.obnoria.zyeducation.bean.CityBean;
import com.obnoria.zyeducation.bean.MyObjectBox;
import com.obnoria.zyeducation.bean.UserBean;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;

import io.objectbox.BoxStore;

/**
 * The application: holds the open activities, the logged-in user, the chosen and the located city,
 * the search-history store and the WeChat API.
 */
public class BaseApp extends Application {

    public static BaseApp instance;
    public static UserBean userBean;
    public static CityBean cityBean;
    public static String locationCity;
    public static boolean isFirstLocation = true;
    public static BoxStore boxStore;
    public static IWXAPI api;

    public List<Activity> activitys = new ArrayList<>();

    public static BaseApp getInstance() {
        return instance;
    }

    public static void setLocationCity(String city) {
        locationCity = city;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // The store is built once per process here, so boxStore stays null for any code that runs
        // before onCreate.
        boxStore = MyObjectBox.builder().androidContext(this).build();
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        api.registerApp("YOUR_WECHAT_APP_ID");
    }

    public void addActivity(Activity activity) {
        activitys.add(activity);
    }

    public void removeActivity(Activity activity) {
        activitys.remove(activity);
    }

    public void removeAllActivity() {
        // The loop runs over a copy, so if finish() removes an activity from activitys along the
        // way, the iteration is not disturbed.
        for (Activity activity : new ArrayList<>(activitys)) {
            activity.finish();
        }
        activitys.clear();
    }
}
