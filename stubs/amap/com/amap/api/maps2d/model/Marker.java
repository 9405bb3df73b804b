// Stand-in for the AMap 2D map SDK's com.amap.api.maps2d.model.Marker (a marker on the stand-in
// map drawn by com.amap.api.maps2d.MapView).
package com.amap.api.maps2d.model;

/**
 * A marker made by AMap.addMarker. Every change is reported to the map through onChange so the
 * map redraws.
 */
public final class Marker {

    private final Runnable onChange;

    private LatLng position;

    private final String title;

    private final String snippet;

    private final boolean visible;

    private final boolean draggable;

    private boolean infoWindowShown = false;

    private boolean removed = false;

    public Marker(MarkerOptions options, Runnable onChange) {
        this.onChange = onChange;
        this.position = options.getPosition();
        this.title = options.getTitle();
        this.snippet = options.getSnippet();
        this.visible = options.isVisible();
        this.draggable = options.isDraggable();
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
        onChange.run();
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean isDraggable() {
        return draggable;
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
