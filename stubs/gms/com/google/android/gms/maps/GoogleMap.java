/* Stand-in for Google Play services maps (no renderer here): keeps the map type, padding, camera
 * and markers and shows them as text rows in the map fragment's view. A tap on a marker's row is a
 * tap on the marker and, unless its listener consumes it, on its info window; a tap elsewhere on
 * the map is a map click at the camera target. */
package com.google.android.gms.maps;

import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_TERRAIN = 3;
    public static final int MAP_TYPE_HYBRID = 4;

    private final LinearLayout view;
    private final TextView stateView;
    private final UiSettings uiSettings = new UiSettings();
    private int mapType = MAP_TYPE_NORMAL;
    private CameraUpdate camera;
    private OnInfoWindowClickListener onInfoWindowClickListener;
    private OnMarkerClickListener onMarkerClickListener;
    private OnMapClickListener onMapClickListener;

    GoogleMap(LinearLayout view) {
        this.view = view;
        stateView = new TextView(view.getContext());
        stateView.setTextColor(Color.BLACK);
        view.addView(stateView);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onMapClickListener != null) {
                    // Before any camera move this passes null, where the real map passes the
                    // tapped point.
                    onMapClickListener.onMapClick(camera != null ? camera.target : null);
                }
            }
        });
        showState();
    }

    public void setMapType(int type) {
        mapType = type;
        showState();
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setPadding(int left, int top, int right, int bottom) {
        // Pads the text view itself. The real call only moves the map's controls and the centre
        // the camera uses.
        view.setPadding(left, top, right, bottom);
    }

    public void moveCamera(CameraUpdate update) {
        camera = update;
        showState();
    }

    public void animateCamera(CameraUpdate update) {
        // Jumps at once with no animation, just like moveCamera, unlike the real map.
        moveCamera(update);
    }

    public Marker addMarker(MarkerOptions options) {
        final Marker marker = new Marker(options);
        TextView row = new TextView(view.getContext());
        row.setTextColor(Color.rgb(183, 28, 28));
        // A marker is drawn only as text: its title, or its position when there is no title, with
        // the snippet on a second line. No icon from the options is drawn.
        row.setText("\u25CF " + (options.getTitle() != null ? options.getTitle() : options.getPosition())
                + (options.getSnippet() != null ? "\n   " + options.getSnippet() : ""));
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ((onMarkerClickListener == null || !onMarkerClickListener.onMarkerClick(marker))
                        && onInfoWindowClickListener != null) {
                    onInfoWindowClickListener.onInfoWindowClick(marker);
                }
            }
        });
        view.addView(row);
        return marker;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        onInfoWindowClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        onMapClickListener = listener;
    }

    private void showState() {
        String[] types = {"", "normal", "satellite", "terrain", "hybrid"};
        stateView.setText("map " + types[mapType] + (camera != null ? ", camera " + camera : ""));
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }
}
