/*
 * Registers an AppLifecycleTracker for lifecycle events of the app's activities when the
 * application process starts.
 */
package com.solnoria.pauddapayappy

import android.app.Application

class YourApplication : Application() {

    override fun onCreate() {
        super.onCreate()

        registerActivityLifecycleCallbacks(AppLifecycleTracker())

    }
}
