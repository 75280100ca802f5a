// Stand-in for Google Play services' ConnectionResult: the real library only talks to the Play
// services app on a device, which Robolectric lacks. Only the status the app compares against.
package com.google.android.gms.common;

public final class ConnectionResult {
    public static final int SUCCESS = 0;

    private ConnectionResult() {
    }
}
