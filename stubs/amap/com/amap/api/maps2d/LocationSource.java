// Stand-in for the AMap 2D map SDK's com.amap.api.maps2d.LocationSource (the source that feeds
// the map's "my location" dot).
package com.amap.api.maps2d;

import android.location.Location;

public interface LocationSource {

    /** Called by the map when "my location" is turned on; fixes go to the given listener. */
    void activate(OnLocationChangedListener listener);

    /** Called by the map when "my location" is turned off. */
    void deactivate();

    interface OnLocationChangedListener {
        void onLocationChanged(Location location);
    }
}
