// Stand-in for the AMap 2D map SDK's com.amap.api.maps2d.AMap (the map controller). There is no
// map renderer or tile server here: the map is a plain background with its markers, drawn by
// com.amap.api.maps2d.MapView in Web Mercator pixel space around the camera centre.
package com.amap.api.maps2d;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.MotionEvent;

import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class AMap {

    public interface OnMapScreenShotListener {
        void onMapScreenShot(Bitmap bitmap);
    }

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    private final MapView mapView;

    private final UiSettings uiSettings = new UiSettings();

    private final Handler handler = new Handler(Looper.getMainLooper());

    private final List<Marker> markers = new ArrayList<Marker>();

    private double centerLat = 39.90923;
    private double centerLon = 116.397428;
    private float zoom = 10f;

    private LocationSource locationSource;
    private boolean myLocationEnabled = false;
    private Location myLocation;

    private OnMarkerDragListener onMarkerDragListener;
    private Marker dragging;

    private final Runnable markerChanged = new Runnable() {
        @Override
        public void run() {
            for (int i = markers.size() - 1; i >= 0; i--) {
                if (markers.get(i).isRemoved()) {
                    markers.remove(i);
                }
            }
            mapView.invalidate();
        }
    };

    private final LocationSource.OnLocationChangedListener myLocationListener =
            new LocationSource.OnLocationChangedListener() {
                @Override
                public void onLocationChanged(Location location) {
                    myLocation = location;
                    mapView.invalidate();
                }
            };

    AMap(MapView mapView) {
        this.mapView = mapView;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setLocationSource(LocationSource source) {
        if (locationSource != null && myLocationEnabled) {
            locationSource.deactivate();
        }
        locationSource = source;
        if (locationSource != null && myLocationEnabled) {
            locationSource.activate(myLocationListener);
        }
    }

    /** Turning it on activates the location source, which then feeds the "my location" dot. */
    public void setMyLocationEnabled(boolean enabled) {
        if (enabled == myLocationEnabled) {
            return;
        }
        myLocationEnabled = enabled;
        if (locationSource != null) {
            if (enabled) {
                locationSource.activate(myLocationListener);
            } else {
                locationSource.deactivate();
            }
        }
        if (!enabled) {
            myLocation = null;
        }
        mapView.invalidate();
    }

    public void setOnMarkerDragListener(OnMarkerDragListener listener) {
        onMarkerDragListener = listener;
    }

    public void moveCamera(CameraUpdate update) {
        if (update.target != null) {
            centerLat = update.target.latitude;
            centerLon = update.target.longitude;
        }
        if (!Float.isNaN(update.zoom)) {
            zoom = Math.max(3f, Math.min(19f, update.zoom));
        }
        mapView.invalidate();
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, markerChanged);
        markers.add(marker);
        mapView.invalidate();
        return marker;
    }

    /**
     * Hands a Bitmap of the map's drawing to the listener, later on the main thread.
     */
    public void getMapScreenShot(final OnMapScreenShotListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    int width = mapView.getWidth();
                    int height = mapView.getHeight();
                    if (width <= 0 || height <= 0) {
                        // not laid out: draw at the screen's size
                        DisplayMetrics dm = mapView.getResources().getDisplayMetrics();
                        width = Math.max(1, dm.widthPixels);
                        height = Math.max(1, dm.heightPixels);
                    }
                    bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    draw(new Canvas(bitmap), width, height);
                } catch (Exception e) {
                    e.printStackTrace();
                    bitmap = null;
                }
                if (listener != null) {
                    listener.onMapScreenShot(bitmap);
                }
            }
        });
    }

    // ---- drawing and touch, used by MapView ----

    private float density() {
        return mapView.getResources().getDisplayMetrics().density;
    }

    private double worldSize() {
        return 256.0 * Math.pow(2.0, zoom) * density();
    }

    private static double mercatorX(double lon) {
        return (lon + 180.0) / 360.0;
    }

    private static double mercatorY(double lat) {
        double clamped = Math.max(-85.05112878, Math.min(85.05112878, lat));
        double sin = Math.sin(Math.toRadians(clamped));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    private PointF toScreen(double lat, double lon, int width, int height) {
        double size = worldSize();
        float x = (float) ((mercatorX(lon) - mercatorX(centerLon)) * size + width / 2.0);
        float y = (float) ((mercatorY(lat) - mercatorY(centerLat)) * size + height / 2.0);
        return new PointF(x, y);
    }

    private LatLng fromScreen(float x, float y, int width, int height) {
        double size = worldSize();
        double mx = mercatorX(centerLon) + (x - width / 2.0) / size;
        double my = mercatorY(centerLat) + (y - height / 2.0) / size;
        double lon = mx * 360.0 - 180.0;
        double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * my))));
        return new LatLng(lat, lon);
    }

    void draw(Canvas canvas, int width, int height) {
        float d = density();
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        // plain background with a light grid
        canvas.drawColor(Color.rgb(0xF2, 0xEF, 0xE9));
        paint.setColor(Color.rgb(0xDD, 0xD8, 0xCE));
        paint.setStrokeWidth(1);
        float step = 64 * d;
        for (float x = (width / 2f) % step; x < width; x += step) {
            canvas.drawLine(x, 0, x, height, paint);
        }
        for (float y = (height / 2f) % step; y < height; y += step) {
            canvas.drawLine(0, y, width, y, paint);
        }

        if (myLocationEnabled && myLocation != null) {
            PointF p = toScreen(myLocation.getLatitude(), myLocation.getLongitude(), width, height);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.WHITE);
            canvas.drawCircle(p.x, p.y, 8 * d, paint);
            paint.setColor(Color.rgb(0x1E, 0x88, 0xE5));
            canvas.drawCircle(p.x, p.y, 6 * d, paint);
        }

        for (Marker marker : markers) {
            if (!marker.isVisible() || marker.getPosition() == null) {
                continue;
            }
            PointF p = toScreen(marker.getPosition().latitude, marker.getPosition().longitude,
                    width, height);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.rgb(0xE5, 0x39, 0x35));
            canvas.drawCircle(p.x, p.y - 14 * d, 9 * d, paint);
            paint.setStrokeWidth(3 * d);
            canvas.drawLine(p.x, p.y - 6 * d, p.x, p.y, paint);
            paint.setStrokeWidth(1);
            paint.setColor(Color.WHITE);
            canvas.drawCircle(p.x, p.y - 14 * d, 3.5f * d, paint);

            if (marker.isInfoWindowShown()) {
                drawInfoWindow(canvas, paint, p, marker, d);
            }
        }
    }

    private void drawInfoWindow(Canvas canvas, Paint paint, PointF p, Marker marker, float d) {
        String title = marker.getTitle() == null ? "" : marker.getTitle();
        String snippet = marker.getSnippet() == null ? "" : marker.getSnippet();
        paint.setTextSize(13 * d);
        float textWidth = Math.max(paint.measureText(title), paint.measureText(snippet));
        float pad = 8 * d;
        float lineHeight = 17 * d;
        float boxWidth = textWidth + 2 * pad;
        float boxHeight = (snippet.length() > 0 ? 2 : 1) * lineHeight + 2 * pad;
        float bottom = p.y - 28 * d;
        RectF box = new RectF(p.x - boxWidth / 2, bottom - boxHeight, p.x + boxWidth / 2, bottom);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        canvas.drawRoundRect(box, 4 * d, 4 * d, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.GRAY);
        canvas.drawRoundRect(box, 4 * d, 4 * d, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.BLACK);
        canvas.drawText(title, box.left + pad, box.top + pad + 13 * d, paint);
        if (snippet.length() > 0) {
            paint.setColor(Color.DKGRAY);
            canvas.drawText(snippet, box.left + pad, box.top + pad + lineHeight + 13 * d, paint);
        }
    }

    /**
     * A press on a draggable marker drags it; the drag listener hears start, moves and end.
     */
    boolean onTouchEvent(MotionEvent event, int width, int height) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Dragging starts on the press itself when it lands within 24 dp of a draggable
                // marker's head, checking the latest-added marker first; the AMap SDK starts a
                // marker drag only on a long press. No other gesture is handled here, so a tap
                // does not open a marker's info window as it does in the SDK.
                dragging = findDraggable(event.getX(), event.getY(), width, height);
                if (dragging != null && onMarkerDragListener != null) {
                    onMarkerDragListener.onMarkerDragStart(dragging);
                }
                return dragging != null;
            case MotionEvent.ACTION_MOVE:
                if (dragging != null) {
                    dragging.setPosition(fromScreen(event.getX(), event.getY(), width, height));
                    if (onMarkerDragListener != null) {
                        onMarkerDragListener.onMarkerDrag(dragging);
                    }
                    return true;
                }
                return false;
            case MotionEvent.ACTION_UP:
                if (dragging != null) {
                    Marker marker = dragging;
                    dragging = null;
                    marker.setPosition(fromScreen(event.getX(), event.getY(), width, height));
                    if (onMarkerDragListener != null) {
                        onMarkerDragListener.onMarkerDragEnd(marker);
                    }
                    return true;
                }
                return false;
            case MotionEvent.ACTION_CANCEL:
                dragging = null;
                return false;
            default:
                return dragging != null;
        }
    }

    private Marker findDraggable(float x, float y, int width, int height) {
        float reach = 24 * density();
        for (int i = markers.size() - 1; i >= 0; i--) {
            Marker marker = markers.get(i);
            if (!marker.isDraggable() || !marker.isVisible() || marker.getPosition() == null) {
                continue;
            }
            PointF p = toScreen(marker.getPosition().latitude, marker.getPosition().longitude,
                    width, height);
            float dx = x - p.x;
            float dy = y - (p.y - 14 * density());
            if (dx * dx + dy * dy <= reach * reach) {
                return marker;
            }
        }
        return null;
    }
}
