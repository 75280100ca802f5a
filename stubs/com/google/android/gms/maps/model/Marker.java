// Stand-in for Google Maps' Marker (maps for the support library is not served here): a marker
// kept by the stand-in GoogleMap, reporting where it stands.
package com.google.android.gms.maps.model;

public final class Marker {
    private final LatLng position;
    private final String title;

    public Marker(MarkerOptions options) {
        position = options.position;
        title = options.title;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }
}
