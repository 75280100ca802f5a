// Stand-in for Google Maps' LatLng: maps for the support library is not served here and the real
// maps need the Play services app, which Robolectric lacks. A plain point in degrees.
package com.google.android.gms.maps.model;

public final class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public String toString() {
        return latitude + ", " + longitude;
    }
}
