// Stand-in for the AMap location SDK's com.amap.api.location.AMapLocationClient, fed by the
// platform's android.location.LocationManager (GPS and network providers). No server is asked.
// Every interval, on the main thread, the listener gets the newest fix as an AMapLocation
// (errorCode 0, empty address), or, while there is none, an error report: 12 when the app lacks
// the location permission, 13 when no fix is available yet.
package com.amap.api.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {

    private final Context context;

    private final Handler handler = new Handler(Looper.getMainLooper());

    private AMapLocationListener listener;

    private AMapLocationClientOption option = new AMapLocationClientOption();

    private boolean started = false;

    private boolean permissionDenied = false;

    private Location lastFix;

    private final LocationListener platformListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            takeFix(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    private final Runnable report = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            AMapLocation aMapLocation;
            if (lastFix != null) {
                aMapLocation = new AMapLocation(lastFix);
            } else {
                aMapLocation = new AMapLocation(LocationManager.GPS_PROVIDER);
                aMapLocation.setTime(System.currentTimeMillis());
                if (permissionDenied) {
                    aMapLocation.setErrorCode(12);
                    aMapLocation.setErrorInfo("缺少定位权限");
                } else {
                    aMapLocation.setErrorCode(13);
                    aMapLocation.setErrorInfo("定位失败,暂时无法获取位置");
                }
            }
            if (option.isOnceLocation() && lastFix != null) {
                stopLocation();
            } else {
                handler.postDelayed(this, Math.max(1000, option.getInterval()));
            }
            if (listener != null) {
                listener.onLocationChanged(aMapLocation);
            }
        }
    };

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext() != null
                ? context.getApplicationContext() : context;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        if (option != null) {
            this.option = option;
        }
    }

    public void startLocation() {
        if (started) {
            return;
        }
        started = true;
        permissionDenied =
                context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED
                && context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED;

        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager != null && !permissionDenied) {
            String[] providers;
            // Modes map onto the platform's providers here: Device_Sensors to GPS, Battery_Saving
            // to the network provider and any other mode to both. In the AMap SDK, network
            // positioning goes through AMap's own service instead.
            if (option.getLocationMode() == AMapLocationClientOption.AMapLocationMode.Device_Sensors) {
                providers = new String[]{LocationManager.GPS_PROVIDER};
            } else if (option.getLocationMode() == AMapLocationClientOption.AMapLocationMode.Battery_Saving) {
                providers = new String[]{LocationManager.NETWORK_PROVIDER};
            } else {
                providers = new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};
            }
            for (String provider : providers) {
                try {
                    if (!manager.getAllProviders().contains(provider)) {
                        continue;
                    }
                    takeFix(manager.getLastKnownLocation(provider));
                    manager.requestLocationUpdates(provider, option.getInterval(), 0,
                            platformListener, Looper.getMainLooper());
                } catch (SecurityException e) {
                    permissionDenied = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        handler.post(report);
    }

    public void stopLocation() {
        if (!started) {
            return;
        }
        started = false;
        handler.removeCallbacks(report);
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager != null) {
            try {
                manager.removeUpdates(platformListener);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    /** Keeps the newer of the given fix and the one held. */
    private void takeFix(Location location) {
        if (location == null) {
            return;
        }
        if (lastFix == null || location.getTime() >= lastFix.getTime()) {
            lastFix = location;
        }
    }
}
