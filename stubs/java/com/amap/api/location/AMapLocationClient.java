// Stand-in for the AMap location SDK's AMapLocationClient: reports the device's newest last known
// location (any provider of android.location.LocationManager), with its address from
// android.location.Geocoder. Without a fix it reports error 13, without permission error 12.
// Unless the option says "once", it reports again every interval until onDestroy.
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

public class AMapLocationClient {
    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocationListener listener;
    private boolean started;

    private final Runnable locate = new Runnable() {
        @Override
        public void run() {
            new Thread(() -> {
                AMapLocation location = locateNow();
                main.post(() -> deliver(location));
            }).start();
        }
    };

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void startLocation() {
        if (!started) {
            started = true;
            main.post(locate);
        }
    }

    public void onDestroy() {
        started = false;
        main.removeCallbacks(locate);
    }

    private void deliver(AMapLocation location) {
        if (!started) {
            return;
        }
        if (listener != null) {
            listener.onLocationChanged(location);
        }
        if (option.isOnceLocation()) {
            started = false;
        } else {
            main.postDelayed(locate, option.getInterval());
        }
    }

    /**
     * The option's location mode is never read: this stub only compares last known fixes and never
     * asks a provider for a new one, while the SDK picks its location sources by that mode.
     */
    private AMapLocation locateNow() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        try {
            for (String provider : manager.getAllProviders()) {
                Location l = manager.getLastKnownLocation(provider);
                if (l != null && (best == null || l.getTime() > best.getTime())) {
                    best = l;
                }
            }
        } catch (SecurityException e) {
            return new AMapLocation(12, "no location permission: " + e.getMessage());
        }
        if (best == null) {
            return new AMapLocation(13, "no last known location");
        }
        Address address = null;
        try {
            List<Address> list = new Geocoder(context).getFromLocation(best.getLatitude(), best.getLongitude(), 1);
            if (list != null && !list.isEmpty()) {
                address = list.get(0);
            }
        } catch (Exception e) {
            // No geocoder result: the fix is reported without an address.
        }
        return new AMapLocation(best, address);
    }
}
