// Stand-in for the AMap 2D map SDK's com.amap.api.maps2d.UiSettings (map control switches).
package com.amap.api.maps2d;

public final class UiSettings {

    private boolean myLocationButtonEnabled = false;

    UiSettings() {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }

    public boolean isMyLocationButtonEnabled() {
        return myLocationButtonEnabled;
    }
}
