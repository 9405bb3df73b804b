// Stand-in for the AMap 2D map SDK's com.amap.api.maps2d.UiSettings (map control switches).
package com.amap.api.maps2d;

public final class UiSettings {

    UiSettings() {
    }

    /** Kept only: the stand-in map draws no controls. */
    public void setMyLocationButtonEnabled(boolean enabled) {
    }
}
