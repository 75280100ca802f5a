// Stand-in for Google Play services' LocationServices: only the API token the app adds to its
// client; the real one needs the Play services app, which Robolectric lacks.
package com.google.android.gms.location;

public class LocationServices {
    public static final Object API = "LocationServices.API";

    private LocationServices() {
    }
}
