// Stand-in for Google Play services (not the real library): only the members this app calls.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps what the app adds and draws polylines, circles, markers and the open info window on its
 * view with a plain linear projection around the camera.
 */
public final class GoogleMap {
    public static final int MAP_TYPE_NONE = 0;
    public static final int MAP_TYPE_NORMAL = 1;

    public interface OnMarkerClickListener { boolean onMarkerClick(Marker marker); }
    public interface OnMapClickListener { void onMapClick(LatLng point); }
    public interface OnCameraIdleListener { void onCameraIdle(); }
    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);
        View getInfoContents(Marker marker);
    }

    private final MapSurface view;
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private final List<Circle> circles = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2f, 0f, 0f);
    private final int[] padding = new int[4];
    private int mapType = MAP_TYPE_NORMAL;
    private boolean myLocationEnabled;
    private OnMarkerClickListener markerClickListener;
    private OnMapClickListener mapClickListener;
    private OnCameraIdleListener cameraIdleListener;
    private InfoWindowAdapter infoWindowAdapter;
    private Marker infoWindowMarker;
    private View infoWindow;

    GoogleMap(Context context) {
        view = new MapSurface(context);
    }

    View getView() {
        return view;
    }

    public void invalidate() {
        view.invalidate();
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        markers.add(marker);
        invalidate();
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(this, options);
        polylines.add(polyline);
        invalidate();
        return polyline;
    }

    public Circle addCircle(CircleOptions options) {
        Circle circle = new Circle(this, options);
        circles.add(circle);
        invalidate();
        return circle;
    }

    public void remove(Object item) {
        if (item == infoWindowMarker) showInfoWindow(null);
        markers.remove(item);
        polylines.remove(item);
        circles.remove(item);
        invalidate();
    }

    public void clear() {
        markers.clear();
        polylines.clear();
        circles.clear();
        showInfoWindow(null);
    }

    /** What the map holds now, for a run or a test to look at. */
    public List<Marker> getMarkers() { return new ArrayList<>(markers); }
    public List<Polyline> getPolylines() { return new ArrayList<>(polylines); }
    public View getShownInfoWindow() { return infoWindow; }

    /** Builds the marker's window through the adapter, measured and laid out, as the map shows it. */
    public void showInfoWindow(Marker marker) {
        infoWindowMarker = marker;
        infoWindow = marker == null ? null : infoWindowView(marker);
        if (infoWindow != null) {
            infoWindow.measure(View.MeasureSpec.makeMeasureSpec(viewWidth(), View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(viewHeight(), View.MeasureSpec.AT_MOST));
            infoWindow.layout(0, 0, infoWindow.getMeasuredWidth(), infoWindow.getMeasuredHeight());
        }
        invalidate();
    }

    public CameraPosition getCameraPosition() { return camera; }

    void setCamera(CameraPosition position) {
        camera = position;
        invalidate();
        if (cameraIdleListener != null) view.post(() -> {
            if (cameraIdleListener != null) cameraIdleListener.onCameraIdle();
        });
    }

    public void moveCamera(CameraUpdate update) { setCamera(update.apply(this)); }
    /**
     * Moves the camera at once, unlike the real map, which animates it over time before the idle
     * listener runs.
     */
    public void animateCamera(CameraUpdate update) { moveCamera(update); }

    int viewWidth() { return view.getWidth() > 0 ? view.getWidth() : 1080; }
    int viewHeight() { return view.getHeight() > 0 ? view.getHeight() : 1920; }
    int[] padding() { return padding; }

    public Projection getProjection() { return new Projection(this); }
    public UiSettings getUiSettings() { return uiSettings; }
    public void setPadding(int left, int top, int right, int bottom) {
        padding[0] = left; padding[1] = top; padding[2] = right; padding[3] = bottom;
        invalidate();
    }
    public void setMapType(int type) { mapType = type; invalidate(); }
    /**
     * Only stores the flag, so no location dot is drawn and no permission is checked; the real map
     * throws a SecurityException without location permission.
     */
    public void setMyLocationEnabled(boolean enabled) { myLocationEnabled = enabled; }
    public void setOnMarkerClickListener(OnMarkerClickListener l) { markerClickListener = l; }
    public void setOnMapClickListener(OnMapClickListener l) { mapClickListener = l; }
    public void setOnCameraIdleListener(OnCameraIdleListener l) { cameraIdleListener = l; }
    public void setInfoWindowAdapter(InfoWindowAdapter adapter) { infoWindowAdapter = adapter; }

    private View infoWindowView(Marker marker) {
        View window = null;
        if (infoWindowAdapter != null) {
            window = infoWindowAdapter.getInfoWindow(marker);
            // These contents become the whole window, with no frame around them; the real map
            // places them inside its default info window frame.
            if (window == null) window = infoWindowAdapter.getInfoContents(marker);
        }
        if (window == null && marker.getTitle() != null) {
            TextView text = new TextView(view.getContext());
            text.setText(marker.getSnippet() == null ? marker.getTitle() : marker.getTitle() + "\n" + marker.getSnippet());
            text.setBackgroundColor(Color.WHITE);
            text.setTextColor(Color.BLACK);
            text.setPadding(12, 8, 12, 8);
            window = text;
        }
        return window;
    }

    private Marker markerAt(float x, float y) {
        Projection projection = getProjection();
        for (int i = markers.size() - 1; i >= 0; i--) {
            Marker marker = markers.get(i);
            if (!marker.isVisible() || marker.getPosition() == null) continue;
            Point p = projection.toScreenLocation(marker.getPosition());
            if (Math.abs(p.x - x) <= 40 && y <= p.y + 20 && y >= p.y - 80) return marker;
        }
        return null;
    }

    final class MapSurface extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        MapSurface(Context context) {
            super(context);
            setClickable(true);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Paints one flat colour and no map tiles, even for the normal type.
            canvas.drawColor(mapType == MAP_TYPE_NONE ? Color.WHITE : Color.rgb(232, 236, 224));
            Projection projection = getProjection();
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeCap(Paint.Cap.ROUND);
            // Draws in a fixed order (lines, then circles, then markers in the order they were
            // added) and ignores z-index, unlike the real map.
            for (Polyline line : polylines) {
                if (!line.isVisible() || line.getPoints().size() < 2) continue;
                Path path = new Path();
                boolean first = true;
                for (LatLng ll : line.getPoints()) {
                    Point p = projection.toScreenLocation(ll);
                    if (first) path.moveTo(p.x, p.y); else path.lineTo(p.x, p.y);
                    first = false;
                }
                paint.setColor(line.getColor());
                paint.setStrokeWidth(line.getWidth());
                canvas.drawPath(path, paint);
            }
            for (Circle circle : circles) {
                if (!circle.isVisible() || circle.getCenter() == null) continue;
                Point c = projection.toScreenLocation(circle.getCenter());
                float r = (float) (circle.getRadius() / projection.metersPerPixel());
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(circle.getFillColor());
                canvas.drawCircle(c.x, c.y, r, paint);
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(circle.getStrokeColor());
                paint.setStrokeWidth(circle.getStrokeWidth());
                canvas.drawCircle(c.x, c.y, r, paint);
            }
            for (Marker marker : markers) {
                if (!marker.isVisible() || marker.getPosition() == null) continue;
                Bitmap icon = (marker.getIcon() != null ? marker.getIcon()
                        : com.google.android.gms.maps.model.BitmapDescriptorFactory.defaultMarker()).toBitmap(getContext());
                Point p = projection.toScreenLocation(marker.getPosition());
                canvas.save();
                canvas.rotate(marker.getRotation(), p.x, p.y);
                canvas.drawBitmap(icon, p.x - icon.getWidth() * marker.getAnchorU(), p.y - icon.getHeight() * marker.getAnchorV(), null);
                canvas.restore();
            }
            if (infoWindow != null && infoWindowMarker.isVisible()) {
                Point p = projection.toScreenLocation(infoWindowMarker.getPosition());
                canvas.save();
                canvas.translate(p.x - infoWindow.getWidth() / 2f, p.y - infoWindow.getHeight() - 40);
                infoWindow.draw(canvas);
                canvas.restore();
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Only the finger lifting counts as a tap; drags and pinches never pan or zoom the
            // camera here, as they do on the real map.
            if (event.getAction() != MotionEvent.ACTION_UP) return true;
            Marker marker = markerAt(event.getX(), event.getY());
            if (marker != null) {
                boolean consumed = markerClickListener != null && markerClickListener.onMarkerClick(marker);
                if (!consumed) {
                    marker.showInfoWindow();
                    moveCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
                }
            } else {
                if (infoWindowMarker != null) infoWindowMarker.hideInfoWindow();
                if (mapClickListener != null) {
                    mapClickListener.onMapClick(getProjection().fromScreenLocation(new Point((int) event.getX(), (int) event.getY())));
                }
            }
            return true;
        }
    }
}
