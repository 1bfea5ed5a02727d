// Stand-in for the AMap search SDK's GeocodeSearch: reverse geocoding with android.location.Geocoder
// on a background thread. The listener gets onRegeocodeSearched (code 1000) on the main thread
// only when the geocoder found an address; otherwise it is not called.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

public class GeocodeSearch {
    public static final String AMAP = "autonavi";

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }

    private final Context context;
    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
        this.context = context;
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    public void getFromLocationAsyn(RegeocodeQuery query) {
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            List<Address> list;
            try {
                list = new Geocoder(context).getFromLocation(query.getPoint().getLatitude(), query.getPoint().getLongitude(), 1);
            } catch (Exception e) {
                return;
            }
            if (list != null && !list.isEmpty()) {
                RegeocodeResult result = new RegeocodeResult(query, new RegeocodeAddress(list.get(0)));
                main.post(() -> {
                    if (listener != null) {
                        listener.onRegeocodeSearched(result, 1000);
                    }
                });
            }
        }).start();
    }
}
