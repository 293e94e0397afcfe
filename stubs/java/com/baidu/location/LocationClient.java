/* Stand-in for the Baidu location SDK's com.baidu.location.LocationClient (a device): start() and
 * requestLocation() report, on the main thread, the location that the system properties location.latitude,
 * location.longitude, location.province, location.city, location.district, location.street and
 * location.poi give (read at each start/request); without latitude and longitude it reports a failure
 * (BDLocation.TypeCriteriaException), as the SDK does with no fix. Options are taken and not used. */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private final List<BDAbstractLocationListener> listeners = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean started;

    public LocationClient(Context context) {
    }

    public static void setAgreePrivacy(boolean agree) {
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
    }

    public void start() {
        started = true;
        requestLocation();
    }

    public void stop() {
        started = false;
    }

    public void requestLocation() {
        if (!started) {
            return;
        }
        final BDLocation location = BDLocation.fromSettings();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!started) {
                    return;
                }
                for (BDAbstractLocationListener l : new ArrayList<>(listeners)) {
                    l.onReceiveLocation(location);
                }
            }
        });
    }
}
