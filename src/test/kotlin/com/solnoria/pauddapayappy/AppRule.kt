package com.solnoria.pauddapayappy

import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.provider.Settings
import com.facebook.internal.FacebookInitProvider
import com.solnoria.pauddapayappy.general.Urls
import org.junit.rules.ExternalResource
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import server.StubServer
import java.io.File

/** Starts the stand-in server for a test, points the app at it, and gives the device a GPS fix. */
class AppRule(private val dataFile: File? = File("stubs/server/sample-data.json")) : ExternalResource() {
    lateinit var server: StubServer
    val context: Context get() = RuntimeEnvironment.getApplication()

    override fun before() {
        server = StubServer(dataFile)
        Urls.BASE_URL = server.start()
        // On a device Facebook's start-up provider initialises its SDK; Robolectric creates no provider by itself
        Robolectric.setupContentProvider(FacebookInitProvider::class.java)
        Settings.Secure.putString(context.contentResolver, Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718")
        gpsFix(24.5, 46.25)
    }

    override fun after() {
        server.stop()
    }

    fun gpsFix(latitude: Double, longitude: Double) {
        val locationManager = shadowOf(context.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
        locationManager.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        val location = Location(LocationManager.GPS_PROVIDER)
        location.latitude = latitude
        location.longitude = longitude
        location.time = System.currentTimeMillis()
        locationManager.setLastKnownLocation(LocationManager.GPS_PROVIDER, location)
    }

    /** Runs the main looper (and the server's answers that land on it) until the condition holds. */
    fun waitUntil(timeoutMs: Long = 10000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            if (System.currentTimeMillis() > end) throw AssertionError("condition not reached in $timeoutMs ms")
            Thread.sleep(20)
        }
    }
}
