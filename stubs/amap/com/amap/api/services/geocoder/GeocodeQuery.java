// Stand-in for the AMap search SDK's com.amap.api.services.geocoder.GeocodeQuery (address to
// coordinates query). The geocoder stand-in answers no result, so the query is not read.
package com.amap.api.services.geocoder;

public class GeocodeQuery {

    public GeocodeQuery(String locationName, String city) {
    }
}
