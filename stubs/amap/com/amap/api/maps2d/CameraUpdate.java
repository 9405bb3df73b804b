// Stand-in for the AMap 2D map SDK's com.amap.api.maps2d.CameraUpdate (a camera move for AMap.moveCamera).
package com.amap.api.maps2d;

import com.amap.api.maps2d.model.LatLng;

public final class CameraUpdate {

    /** New map centre, or null to keep the current one. */
    final LatLng target;

    /** New zoom level, or NaN to keep the current one. */
    final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
