// Stand-in for Google Maps' GoogleMap: maps for the support library is not served here and real
// maps need the Play services app, which Robolectric lacks. Nothing is drawn: the map keeps its
// markers and camera, shows them as text in its fragment's view, and a tap on that view reports
// the camera's target to the map-click listener.
package com.google.android.gms.maps;

import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    private final List<Marker> markers = new ArrayList<>();
    private LatLng target = new LatLng(0, 0);
    private float zoom;
    private OnMapClickListener mapClickListener;
    private OnMarkerClickListener markerClickListener;
    TextView view;

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        show();
        return marker;
    }

    public void moveCamera(CameraUpdate update) {
        target = update.target;
        zoom = update.zoom;
        show();
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    void tap() {
        if (mapClickListener != null) {
            mapClickListener.onMapClick(target);
        }
    }

    void show() {
        if (view == null) {
            return;
        }
        StringBuilder text = new StringBuilder("Map centre: " + target + " (zoom " + zoom + ")");
        for (Marker m : markers) {
            text.append('\n').append(m.getTitle()).append(": ").append(m.getPosition());
        }
        view.setText(text);
    }
}
