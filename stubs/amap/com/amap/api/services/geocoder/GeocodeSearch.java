// Stand-in for the AMap search SDK's com.amap.api.services.geocoder.GeocodeSearch. There is no
// geocoding server here and no host is contacted: every query is answered, later on the main
// thread, with result code 1000 (the search ran) and an empty result (no address, no POI, no
// match), which the caller takes as "nothing found".
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;

public class GeocodeSearch {

    /** Coordinate type of the map's own (GCJ-02) coordinates. */
    public static final String AMAP = "autonavi";

    /** Result code of a search that ran. */
    private static final int CODE_SUCCESS = 1000;

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());

    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    /** Reverse geocoding (point to address). */
    public void getFromLocationAsyn(final RegeocodeQuery query) {
        final OnGeocodeSearchListener l = listener;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (l != null) {
                    RegeocodeAddress address = new RegeocodeAddress("", new ArrayList<PoiItem>());
                    l.onRegeocodeSearched(new RegeocodeResult(address), CODE_SUCCESS);
                }
            }
        });
    }

    /** Geocoding (address to points). */
    public void getFromLocationNameAsyn(final GeocodeQuery query) {
        final OnGeocodeSearchListener l = listener;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (l != null) {
                    l.onGeocodeSearched(new GeocodeResult(new ArrayList<GeocodeAddress>()), CODE_SUCCESS);
                }
            }
        });
    }
}
