// Stand-in for Fabric's crash-reporting bootstrap: the real kit is not served here and reports to
// an outside service. Starting kits does nothing.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    private Fabric() {
    }

    public static void with(Context context, Object... kits) {
    }
}
