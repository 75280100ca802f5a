/*
 * Runs the launcher's SplashActivity under Robolectric through permission requests, the location
 * and city lookup, push popups and the choice between Step1Activity and HomeActivity. launch
 * checks that the launcher intent names SplashActivity and builds the activity from that intent
 * with optional extras. fetchLocation moves the main looper past the location client's wait, after
 * which the splash stores or updates the user and starts the next screen. DeviceGeocoder.found
 * sets the addresses the geocoder returns, and the notification helper stores a push where the
 * splash reads it.
 */
package com.solnoria.pauddapayappy

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import android.location.Address
import android.location.Geocoder
import android.location.LocationManager
import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import com.solnoria.pauddapayappy.db.DbHelper
import com.solnoria.pauddapayappy.db.dom.UserModel
import com.solnoria.pauddapayappy.general.KeyPreferences
import com.solnoria.pauddapayappy.general.PreferenceManager
import org.junit.Assert.*
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import server.StubServer
import java.io.IOException
import java.util.Locale
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class LaunchTest {
    @get:Rule
    val app = AppRule()

    private fun launch(extras: Bundle = Bundle()): SplashActivity {
        // The launch intent is resolved from the manifest, so this also asserts that
        // SplashActivity is the launcher entry.
        val launch = app.context.packageManager.getLaunchIntentForPackage(app.context.packageName)!!
        assertEquals(SplashActivity::class.java.name, launch.component!!.className)
        return Robolectric.buildActivity(SplashActivity::class.java, launch.putExtras(extras)).setup().get()
    }

    // The location client waits five seconds before it reads the fix
    private fun fetchLocation() = ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS)

    /**
     * Reads the message of the most recent dialog, the custom close-app dialog.
     */
    private fun closeAppMessage() = ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_dialog_message).text.toString()

    // A push as the push service leaves it: popup type, push id and message stored, title and body as extras
    private fun notification(type: String): Bundle {
        val prefs = PreferenceManager(app.context)
        prefs.saveStringPreference(KeyPreferences.KEY_TYPE, type)
        prefs.saveStringPreference(KeyPreferences.KEY_PUSH_ID, "77")
        prefs.saveStringPreference(KeyPreferences.KEY_NOTIFICATION_MESSAGE, "Is your field irrigated?")
        return Bundle().apply { putString("title", "Field visit"); putString("body", "Is your field irrigated?") }
    }

    @Test
    fun firstLaunchStoresTheDeviceAndOpensStep1() {
        // The geocoder will return one address whose locality is Riyadh.
        DeviceGeocoder.found = listOf(place("12 Palm St", "Riyadh"))
        val splash = launch()

        // On a first launch the splash asks for permissions; the test grants every one asked for
        // and replies to the splash as the system would.
        val asked = shadowOf(splash).lastRequestedPermission
        shadowOf(app.context as Application).grantPermissions(*asked.requestedPermissions)
        splash.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                IntArray(asked.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
        // While the location is fetched, the splash shows "Connecting...".
        assertEquals("Connecting...", splash.findViewById<TextView>(R.id.txt_splash).text.toString())
        fetchLocation()

        assertEquals(listOf(Step1Activity::class.java.name), splash.started())
        val user = DbHelper(app.context).readUsers().single()
        // One user row holds the device id, the coordinates as "lat,lng", the city from the
        // address locality and status 0.
        assertEquals(listOf(DEVICE_ID, "24.5,46.25", "Riyadh", 0), listOf(user.imei, user.location, user.cityName, user.status))
    }

    @Test
    fun relaunchWithPermissionsGrantedResumesTheRegistrationAndStoresNoCityAsNA() {
        app.grantAll()
        app.storeUser(1)
        val splash = launch()
        // With every permission already granted, nothing is requested.
        assertNull(shadowOf(splash).lastRequestedPermission)
        fetchLocation()

        assertEquals(listOf(Step1Activity::class.java.name), splash.started())
        val user = DbHelper(app.context).readUsers().single()
        // No city was found, so "N/A" is stored, and the name stored by storeUser(1) is kept.
        assertEquals(listOf("N/A", "Amina"), listOf(user.cityName, user.name))

        // A place outside a city: an address without a locality
        DeviceGeocoder.found = listOf(place("Wadi Road", null))
        val again = launch()
        fetchLocation()
        // An address without a locality still leads to Step1Activity.
        assertEquals(listOf(Step1Activity::class.java.name), again.started())
    }

    @Test
    fun eachMissingPermissionIsAskedAndADenialForGoodClosesTheSplash() {
        app.grantAll()
        // Only these two are denied, so the splash asks for exactly those two, in this order.
        shadowOf(app.context as Application).denyPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.GET_ACCOUNTS)
        val splash = launch()
        val asked = shadowOf(splash).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.READ_PHONE_STATE, Manifest.permission.GET_ACCOUNTS), asked.requestedPermissions.toList())

        // "Don't ask again" ticked: the system denies at once, with no rationale to show
        splash.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, IntArray(2) { PackageManager.PERMISSION_DENIED })
        // No second request follows: the last request is still the first one, and the splash
        // finishes.
        assertSame(asked, shadowOf(splash).lastRequestedPermission)
        assertTrue(splash.isFinishing)
    }

    @Test
    fun registeredUserOpensHomeInTheChosenLanguage() {
        app.grantAll()
        app.storeUser(3)
        PreferenceManager(app.context).saveStringPreference(KeyPreferences.KEY_LANGUAGE, "0")
        val splash = launch()
        fetchLocation()

        // A user stored with storeUser(3) goes to HomeActivity, and language "0" sets the "ar"
        // locale.
        assertEquals(listOf(HomeActivity::class.java.name), splash.started())
        assertEquals("ar", splash.resources.configuration.locale.language)
    }

    @Test
    fun gpsOffOrNoGeocoderEndsInTheCloseAppDialog() {
        app.grantAll()
        // With GPS disabled, the close-app dialog explains it after the wait, and its button
        // finishes the splash.
        shadowOf(app.context.getSystemService(Context.LOCATION_SERVICE) as LocationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false)
        val gpsOff = launch()
        fetchLocation()
        assertEquals("GPS is not enabled, please enable from settings and try again.", closeAppMessage())
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.btn_dialog_close_app).performClick()
        assertTrue(gpsOff.isFinishing)

        // A fix is available but DeviceGeocoder.found is null, so the city lookup fails, the
        // close-app dialog asks for the city and no screen is started.
        app.gpsFix(24.5, 46.25)
        DeviceGeocoder.found = null
        val noGeocoder = launch()
        fetchLocation()
        assertTrue(closeAppMessage().startsWith("Cant seem to find your city"))
        assertEquals(emptyList<String>(), noGeocoder.started())
    }

    @Test
    fun notificationYesAnswersThePushThenAsksForPermissions() {
        // A type "1" push shows its stored message in a popup before any permission is requested.
        val splash = launch(notification("1"))
        assertNull(shadowOf(splash).lastRequestedPermission)
        val popup = ShadowDialog.getLatestDialog()
        assertEquals("Is your field irrigated?", popup.findViewById<TextView>(R.id.tv_message).text.toString())

        // OK sends the reply "1" for push id 77, and then the permission request follows.
        popup.findViewById<Button>(R.id.btn_ok).performClick()
        app.waitUntil { shadowOf(splash).lastRequestedPermission != null }
        assertEquals(listOf(StubServer.Reply("1", "77")), app.server.pushReplies())
    }

    @Test
    fun invitationRejectAnswersTheServerAndANoticeOnlyGoesOn() {
        // For type "4", rejecting sends "0" for push id 77 as an invitation reply, and then
        // permissions are asked.
        val invited = launch(notification("4"))
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.btn_push_no).performClick()
        app.waitUntil { shadowOf(invited).lastRequestedPermission != null }
        assertEquals(listOf(StubServer.Reply("0", "77")), app.server.invitationReplies())

        // Type "3" only informs: OK goes straight on to the permission request and sends no push
        // reply.
        val notice = launch(notification("3"))
        assertNull(shadowOf(notice).lastRequestedPermission)
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.btn_ok).performClick()
        assertNotNull(shadowOf(notice).lastRequestedPermission)
        assertEquals(0, app.server.pushReplies().size)
    }
}
