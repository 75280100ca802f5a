// Stand-in for the Crashlytics kit: the real kit is not served here and reports crashes to an
// outside service. This one reports nothing.
package com.crashlytics.android;

public class Crashlytics {
}
