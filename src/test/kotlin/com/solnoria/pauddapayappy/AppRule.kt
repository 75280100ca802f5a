package com.solnoria.pauddapayappy

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import android.net.ConnectivityManager
import android.os.Looper
import android.provider.Settings
import android.support.v4.content.FileProvider
import android.support.v4.content.LocalBroadcastManager
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.facebook.internal.FacebookInitProvider
import com.koushikdutta.ion.Ion
import com.solnoria.pauddapayappy.db.DbHelper
import com.solnoria.pauddapayappy.db.dom.UserModel
import com.solnoria.pauddapayappy.general.Urls
import com.sun.net.httpserver.HttpServer
import org.junit.rules.ExternalResource
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import server.StubServer
import java.io.File
import java.io.IOException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.Collections
import java.util.Locale
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors

const val DEVICE_ID = "a1b2c3d4e5f60718"

/** Starts the stand-in server for a test, points the app at it, and plays a fresh device with a GPS fix. */
class AppRule(private val dataFile: File? = File("stubs/server/sample-data.json")) : ExternalResource() {
    lateinit var server: StubServer
    private val others = mutableListOf<HttpServer>()
    val context: Context get() = RuntimeEnvironment.getApplication()

    override fun before() {
        // A new process: the support library's singletons start empty
        LocalBroadcastManager::class.java.getDeclaredField("mInstance").apply { isAccessible = true }.set(null, null)
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()
        DeviceGeocoder.found = emptyList()
        server = StubServer(dataFile)
        Urls.BASE_URL = server.start()
        // On a device Facebook's start-up provider initialises its SDK; Robolectric creates no provider by itself
        Robolectric.setupContentProvider(FacebookInitProvider::class.java)
        Settings.Secure.putString(context.contentResolver, Settings.Secure.ANDROID_ID, DEVICE_ID)
        gpsFix(24.5, 46.25)
    }

    override fun after() {
        server.stop()
        others.forEach { it.stop(0) }
    }

    /** Points the app at a server that answers every request with [body], each answer held until [gate] opens; lists the paths asked. */
    fun answerAll(body: String, gate: CountDownLatch = CountDownLatch(0)): List<String> {
        val asked = Collections.synchronizedList(mutableListOf<String>())
        val http = HttpServer.create(InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0)
        http.createContext("/") { ex ->
            asked += ex.requestURI.path.removePrefix("/api/")
            gate.await()
            val bytes = body.toByteArray()
            ex.sendResponseHeaders(200, bytes.size.toLong())
            ex.responseBody.use { it.write(bytes) }
        }
        http.executor = Executors.newCachedThreadPool()
        http.start()
        others += http
        Urls.BASE_URL = "http://127.0.0.1:${http.address.port}/api/"
        return asked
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

    fun offline() = shadowOf(context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)

    /** The user grants every permission the app asks for. */
    fun grantAll() = shadowOf(context as Application).grantPermissions(
            *context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_PERMISSIONS).requestedPermissions!!)

    /** The device's user row as the setup steps leave it at [status]. */
    fun storeUser(status: Int) = DbHelper(context).insertUser(UserModel(imei = DEVICE_ID, location = "24.5,46.25",
            cityName = "Riyadh", name = "Amina", phoneNumber = "0500000009", primaryEmail = "amina@example.com", status = status))

    /** The seed farmer of sample-data.json, registered on this device. */
    fun registerFarmer(farmerId: Int = 1) = DbHelper(context).insertUser(UserModel(farmerId = farmerId, imei = "358240051111110",
            location = "24.5,46.25", primaryEmail = "farmer@example.com", name = "Sample Farmer", phoneNumber = "0500000001",
            farmName = "North Field", status = 3))

    /** Home with its first screen loaded, as the user sees it before a tap. */
    fun startHome(): HomeActivity = Robolectric.buildActivity(HomeActivity::class.java).setup().get().also { settle(it) }

    /** Runs the main looper until every request sent for [group] (a screen's context) is answered. */
    fun settle(group: Any) = waitUntil { Ion.getDefault(context).getPendingRequestCount(group) == 0 }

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

/** The device's geocoding service (robolectric.properties): every reverse lookup finds [found]; null fails as with no network. */
@Implements(Geocoder::class)
class DeviceGeocoder {
    companion object {
        var found: List<Address>? = emptyList()
    }

    @Implementation
    fun getFromLocation(latitude: Double, longitude: Double, maxResults: Int): List<Address> =
            found ?: throw IOException("Service not Available")
}

fun place(line: String, city: String?) = Address(Locale.ENGLISH).apply {
    setAddressLine(0, line); locality = city; adminArea = "Riyadh Province"; countryName = "Saudi Arabia"
    postalCode = "11564"; featureName = "12"
}

/** Classes of the app's activities this one started, oldest first. */
fun Activity.started(): List<String> = generateSequence { shadowOf(this).nextStartedActivity }.mapNotNull { it.component?.className }.toList()

/** Every text in a view tree; [shownOnly] leaves out what the user can't see. */
fun texts(v: View, shownOnly: Boolean = false): List<String> = when {
    shownOnly && !v.isShown -> emptyList()
    v is TextView -> listOf(v.text.toString())
    v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it), shownOnly) }
    else -> emptyList()
}
