// Stand-in for the AMap search SDK's com.amap.api.services.core.PoiItem (a point of interest in a
// reverse geocoding answer; the stand-in geocoder never returns any).
package com.amap.api.services.core;

public class PoiItem {

    private final LatLonPoint latLonPoint;

    public PoiItem(LatLonPoint latLonPoint) {
        this.latLonPoint = latLonPoint;
    }

    public LatLonPoint getLatLonPoint() {
        return latLonPoint;
    }
}
