/* Stand-in for the unserved com.baidu.location (Baidu location) SDK: after start() it reports one
 * location to every registered listener on the main thread, read from system properties
 * location.lat, location.lng, location.province, location.city, location.address (defaults: a
 * point in Shenzhen). stop() ends it; a fix still pending is dropped. */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    private final Runnable report = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            BDLocation location = currentLocation();
            for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
                listener.onReceiveLocation(location);
            }
        }
    };

    public LocationClient(Context context) {
        this.context = context;
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void start() {
        started = true;
        mainHandler.post(report);
    }

    public void stop() {
        started = false;
        mainHandler.removeCallbacks(report);
    }

    private BDLocation currentLocation() {
        double lat = Double.parseDouble(System.getProperty("location.lat", "22.5431"));
        double lng = Double.parseDouble(System.getProperty("location.lng", "114.0579"));
        if (!option.isNeedAddress) {
            return new BDLocation(lat, lng, null, null, null);
        }
        return new BDLocation(lat, lng,
                System.getProperty("location.province", "广东省"),
                System.getProperty("location.city", "深圳市"),
                System.getProperty("location.address", "中国广东省深圳市南山区"));
    }
}
