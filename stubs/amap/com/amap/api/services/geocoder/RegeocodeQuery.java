// Stand-in for the AMap search SDK's com.amap.api.services.geocoder.RegeocodeQuery (coordinates to
// address query). The geocoder stand-in answers no address, so the query is not read.
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

public class RegeocodeQuery {

    public RegeocodeQuery(LatLonPoint point, float radius, String latLonType) {
    }
}
