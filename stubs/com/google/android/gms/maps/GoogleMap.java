// Stand-in for Google Maps' GoogleMap (no served version has a support-library SupportMapFragment): keeps the markers, circles, camera and listeners it is given and draws them on its fragment's view.
package com.google.android.gms.maps;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    private static final float EARTH_CIRCUMFERENCE = 40075016.686f;

    private final List<Marker> markers = new ArrayList<>();
    private final List<Circle> circles = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int nextId;
    private LatLng target = new LatLng(0, 0);
    private float zoom = 2f;
    private boolean myLocationEnabled;
    private InfoWindowAdapter infoWindowAdapter;
    private OnMapClickListener onMapClickListener;
    private OnMarkerClickListener onMarkerClickListener;
    private FrameLayout view;
    private View infoWindow;
    private float downX;
    private float downY;
    private boolean panning;

    GoogleMap() {
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker("m" + nextId++, options);
        markers.add(marker);
        redraw();
        return marker;
    }

    public Circle addCircle(CircleOptions options) {
        Circle circle = new Circle("ci" + nextId++, options);
        circles.add(circle);
        redraw();
        return circle;
    }

    /** The camera is moved at once; no frames are animated. */
    public void animateCamera(CameraUpdate update) {
        target = update.target;
        zoom = Math.max(2f, Math.min(21f, update.zoom));
        // A camera move closes the open info window here; on Google Maps the window stays open
        // over its marker.
        hideInfoWindow();
        redraw();
    }

    public void clear() {
        markers.clear();
        circles.clear();
        hideInfoWindow();
        redraw();
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    /** Remembered only: there is no location source here to draw a position from. */
    public void setMyLocationEnabled(boolean enabled) {
        // No location permission is checked here, unlike Google Maps, which throws
        // SecurityException when none is granted.
        myLocationEnabled = enabled;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        onMapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    void attach(FrameLayout mapView) {
        view = mapView;
        infoWindow = null;
        redraw();
    }

    private void redraw() {
        if (view != null) {
            view.invalidate();
        }
    }

    private float density() {
        return view.getResources().getDisplayMetrics().density;
    }

    private double worldSize() {
        return 256 * density() * Math.pow(2, zoom);
    }

    private double worldX(LatLng point) {
        return (point.longitude + 180.0) / 360.0 * worldSize();
    }

    private double worldY(LatLng point) {
        double sin = Math.sin(Math.toRadians(point.latitude));
        sin = Math.max(-0.9999, Math.min(0.9999, sin));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize();
    }

    private float screenX(LatLng point) {
        return (float) (view.getWidth() / 2.0 + worldX(point) - worldX(target));
    }

    private float screenY(LatLng point) {
        return (float) (view.getHeight() / 2.0 + worldY(point) - worldY(target));
    }

    private LatLng fromScreen(float x, float y) {
        double wx = worldX(target) + x - view.getWidth() / 2.0;
        double wy = worldY(target) + y - view.getHeight() / 2.0;
        double longitude = wx / worldSize() * 360.0 - 180.0;
        double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * wy / worldSize()))));
        return new LatLng(latitude, longitude);
    }

    private RectF markerBounds(Marker marker) {
        float x = screenX(marker.getPosition());
        float y = screenY(marker.getPosition());
        Bitmap icon = marker.getIcon() != null ? marker.getIcon().getBitmap() : null;
        float width = icon != null ? icon.getWidth() : 20 * density();
        float height = icon != null ? icon.getHeight() : 30 * density();
        return new RectF(x - width / 2, y - height, x + width / 2, y);
    }

    /**
     * Only a flat background, circles and markers are drawn: there are no map tiles, labels or
     * location dot as on Google Maps.
     */
    void draw(Canvas canvas) {
        canvas.drawColor(Color.rgb(0xE8, 0xE4, 0xD8));
        for (Circle circle : circles) {
            double metresPerPixel = EARTH_CIRCUMFERENCE * Math.cos(Math.toRadians(circle.getCenter().latitude)) / worldSize();
            float radius = (float) (circle.getRadius() / metresPerPixel);
            float cx = screenX(circle.getCenter());
            float cy = screenY(circle.getCenter());
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(circle.getFillColor());
            canvas.drawCircle(cx, cy, radius, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(circle.getStrokeWidth());
            paint.setColor(circle.getStrokeColor());
            canvas.drawCircle(cx, cy, radius, paint);
        }
        for (Marker marker : markers) {
            RectF bounds = markerBounds(marker);
            Bitmap icon = marker.getIcon() != null ? marker.getIcon().getBitmap() : null;
            if (icon != null) {
                canvas.drawBitmap(icon, bounds.left, bounds.top, null);
            } else {
                float radius = bounds.width() / 2;
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(Color.rgb(0xEA, 0x43, 0x35));
                canvas.drawCircle(bounds.centerX(), bounds.top + radius, radius, paint);
                canvas.drawLine(bounds.centerX(), bounds.top + radius, bounds.centerX(), bounds.bottom, paint);
                paint.setColor(Color.WHITE);
                canvas.drawCircle(bounds.centerX(), bounds.top + radius, radius / 3, paint);
            }
        }
    }

    /**
     * Only a one-finger drag pans; pinch and double-tap zoom, fling and rotation, which Google
     * Maps handles by default, do nothing here.
     */
    boolean onTouch(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                panning = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - downX;
                float dy = event.getY() - downY;
                if (panning || Math.hypot(dx, dy) > ViewConfiguration.get(view.getContext()).getScaledTouchSlop()) {
                    panning = true;
                    target = fromScreen(view.getWidth() / 2f - dx, view.getHeight() / 2f - dy);
                    downX = event.getX();
                    downY = event.getY();
                    redraw();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (!panning) {
                    tap(event.getX(), event.getY());
                }
                return true;
            default:
                return true;
        }
    }

    private void tap(float x, float y) {
        for (int i = markers.size() - 1; i >= 0; i--) {
            Marker marker = markers.get(i);
            if (markerBounds(marker).contains(x, y)) {
                // As on Google Maps: unless the listener consumes the click, the camera centres
                // on the marker and its info window opens.
                if (onMarkerClickListener == null || !onMarkerClickListener.onMarkerClick(marker)) {
                    target = marker.getPosition();
                    showInfoWindow(marker);
                    redraw();
                }
                return;
            }
        }
        hideInfoWindow();
        if (onMapClickListener != null) {
            onMapClickListener.onMapClick(fromScreen(x, y));
        }
    }

    private void showInfoWindow(Marker marker) {
        hideInfoWindow();
        View window = infoWindowAdapter != null ? infoWindowAdapter.getInfoWindow(marker) : null;
        if (window == null) {
            View contents = infoWindowAdapter != null ? infoWindowAdapter.getInfoContents(marker) : null;
            if (contents == null) {
                if (marker.getTitle() == null) {
                    return;
                }
                LinearLayout text = new LinearLayout(view.getContext());
                text.setOrientation(LinearLayout.VERTICAL);
                TextView title = new TextView(view.getContext());
                title.setText(marker.getTitle());
                text.addView(title);
                if (marker.getSnippet() != null) {
                    TextView snippet = new TextView(view.getContext());
                    snippet.setText(marker.getSnippet());
                    text.addView(snippet);
                }
                contents = text;
            }
            if (contents.getParent() instanceof ViewGroup) {
                ((ViewGroup) contents.getParent()).removeView(contents);
            }
            FrameLayout frame = new FrameLayout(view.getContext());
            int pad = Math.round(8 * density());
            frame.setPadding(pad, pad, pad, pad);
            frame.setBackgroundColor(Color.WHITE);
            frame.addView(contents);
            window = frame;
        } else if (window.getParent() instanceof ViewGroup) {
            ((ViewGroup) window.getParent()).removeView(window);
        }
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        // The marker is now at the centre, so the window stands just above its top.
        params.bottomMargin = Math.round(view.getHeight() / 2f + markerBounds(marker).height());
        // The window is a live child view fixed at this spot, so it takes touches and stays put
        // when the map is panned; Google Maps instead renders it as a still image that moves with
        // its marker.
        view.addView(window, params);
        infoWindow = window;
    }

    private void hideInfoWindow() {
        if (infoWindow != null && view != null) {
            view.removeView(infoWindow);
        }
        infoWindow = null;
    }
}
