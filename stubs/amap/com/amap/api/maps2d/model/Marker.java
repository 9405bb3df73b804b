// Stand-in for the AMap 2D map SDK's com.amap.api.maps2d.model.Marker (a marker on the stand-in
// map drawn by com.amap.api.maps2d.MapView).
package com.amap.api.maps2d.model;

/**
 * A marker made by AMap.addMarker. Every change is reported to the map through onChange so the
 * map redraws.
 */
public final class Marker {

    private final Runnable onChange;

    private final MarkerOptions options;

    private LatLng position;

    private boolean infoWindowShown = false;

    private boolean removed = false;

    public Marker(MarkerOptions options, Runnable onChange) {
        this.onChange = onChange;
        this.options = options;
        this.position = options.getPosition();
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
        onChange.run();
    }

    public String getTitle() {
        return options.getTitle();
    }

    public String getSnippet() {
        return options.getSnippet();
    }

    public boolean isVisible() {
        return options.isVisible();
    }

    public boolean isDraggable() {
        return options.isDraggable();
    }

    public void showInfoWindow() {
        infoWindowShown = true;
        onChange.run();
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }

    /** Takes the marker off the map. */
    public void remove() {
        removed = true;
        onChange.run();
    }

    public boolean isRemoved() {
        return removed;
    }
}
