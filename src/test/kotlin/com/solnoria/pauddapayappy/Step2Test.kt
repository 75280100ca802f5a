/*
 * Drives Step2Activity, the farm form, under Robolectric: typing into fields, clicking Next, then
 * checking field errors, the single user row, the farmers the rule's server holds, and which
 * activities the form started. Each test begins from the @Before state. DeviceGeocoder.found sets
 * the places returned for the test position, so it must be set before open() for the address field
 * to take that place. The map test moves the form and the map activity through their lifecycles by
 * hand.
 */
package com.solnoria.pauddapayappy

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.solnoria.pauddapayappy.db.DbHelper
import com.solnoria.pauddapayappy.db.dom.UserModel
import org.junit.Assert.*
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class Step2Test {
    @get:Rule
    val app = AppRule()

    private lateinit var step2: Step2Activity

    /**
     * Runs before each test; status 1 is the status the form test checks is left unchanged when
     * nothing was submitted.
     */
    @Before
    fun ownerRegistered() {
        app.grantAll()
        app.storeUser(1)
    }

    private fun open() {
        // setup() runs create, start and resume, so the form has filled its fields before a test
        // reads them.
        step2 = Robolectric.buildActivity(Step2Activity::class.java).setup().get()
    }

    private fun field(id: Int) = step2.findViewById<EditText>(id)

    private fun next() = step2.findViewById<View>(R.id.btn_step2_next).performClick()

    // Name and size typed, the crop picked in the crop dialog
    private fun fillIn() {
        field(R.id.edt_step2_farm_name).setText("Palm Grove")
        field(R.id.edt_step2_farm_size).setText("3.5")
        // The click opens the crop dialog; picking the wheat row must close it and write Wheat
        // into the field.
        field(R.id.edt_step2_farm_type).performClick()
        val crops = ShadowDialog.getLatestDialog()
        crops.findViewById<View>(R.id.ll_container_wheat).performClick()
        assertFalse(crops.isShowing)
        assertEquals("Wheat", field(R.id.edt_step2_farm_type).text.toString())
    }

    @Test
    fun nextPostsTheFarmStoresTheFarmerIdAndOpensHome() {
        // The owner as Step 1 leaves him, age typed there
        app.storeUser(0)
        // Step 1 runs for real so the row holds the name and age it stores; the farmer posted from
        // Step 2 must carry them.
        Robolectric.buildActivity(Step1Activity::class.java).setup().get().apply {
            findViewById<EditText>(R.id.edt_step1_name).setText("Kofi")
            findViewById<EditText>(R.id.edt_step1_age).setText("52")
            findViewById<View>(R.id.btn_step1_next).performClick()
        }
        // Set before open(), so the address is filled from this place when the form is created.
        DeviceGeocoder.found = listOf(place("12 Palm St", "Riyadh"))
        open()
        // Street, city and the region and country place() supplies, joined by single spaces.
        assertEquals("12 Palm St Riyadh Riyadh Province Saudi Arabia", field(R.id.edt_step2_farm_address).text.toString())
        fillIn()
        next()

        // Polls until the row reaches status 3, the status a successful post leaves; the error and
        // offline tests show 2 instead.
        app.waitUntil { DbHelper(app.context).readUsers().single().status == 3 }
        // DEVICE_ID picks this device's farmer out of all the server holds; single fails on none
        // or several.
        val farmer = app.server.farmers().single { it.imei == DEVICE_ID }
        assertEquals(farmer.id, DbHelper(app.context).readUsers().single().farmerId)
        // Each posted field by its form key: Step 1's name and age, the form's values, and the
        // test place's position and city.
        assertEquals(listOf("Kofi", "52", "Palm Grove", "3.5", "Wheat", "24.5", "46.25", "Riyadh"),
                listOf("name", "age", "farm_name", "farm_size", "farm_croptype", "farm_latitude", "farm_longitude", "farm_city").map { farmer.fields[it] })
        // A count of exactly 1 shows Home is started once, not once for each callback.
        assertEquals(1, step2.started().count { it == HomeActivity::class.java.name })
    }

    @Test
    fun anErrorReplyIsNeitherShownNorStoredAsSyncedAndHomeStaysClosed() {
        // The device row as the splash stores it without the phone permission: no device id, which the server refuses
        app.context.deleteDatabase(DbHelper.DATABASE_NAME)
        DbHelper(app.context).insertUser(UserModel(location = "24.5,46.25", name = "Kofi", status = 1))
        open()
        fillIn()
        next()
        app.settle(step2)
        // Idles the main looper after settle, so work posted back to it runs before the checks.
        shadowOf(Looper.getMainLooper()).idle()

        assertFalse(ShadowToast.showedToast("Sync successful"))
        // Status 2 stays, the same status the offline test keeps for an unsent farm.
        assertEquals(2, DbHelper(app.context).readUsers().single().status)
        assertFalse(HomeActivity::class.java.name in step2.started())
    }

    @Test
    fun aPlaceWithoutACityStillGivesTheAddress() {
        DeviceGeocoder.found = listOf(place("Wadi Road", null))
        open()
        assertTrue(field(R.id.edt_step2_farm_address).text.startsWith("Wadi Road"))

        // The map picker's answer for such a place carries no city
        field(R.id.edt_step2_farm_address).performClick()
        // The map's answer comes with result code 204 and no city extra; the address field must
        // still take the address.
        shadowOf(step2).receiveResult(shadowOf(step2).nextStartedActivityForResult.intent, 204,
                Intent().putExtra("latitude", 24.6).putExtra("longitude", 46.3).putExtra("address", "Dune Track"))
        assertEquals("Dune Track", field(R.id.edt_step2_farm_address).text.toString())
    }

    @Test
    fun eachEmptyFieldIsRequiredInFormOrder() {
        open()
        // Cleared because open() may fill the address from the geocoder, and the loop needs every
        // field empty at the start.
        field(R.id.edt_step2_farm_address).setText("")
        val form = listOf(R.id.edt_step2_farm_name, R.id.edt_step2_farm_address, R.id.edt_step2_farm_size, R.id.edt_step2_farm_type)
        // Each pass fills only the field just flagged and clears its error, so the next click
        // flags only the next empty field, in form order.
        for (id in form) {
            next()
            assertEquals(form.map { if (it == id) "Required" else null }, form.map { field(it).error })
            field(id).setText("x")
            field(id).error = null
        }
        // The last click ran while the crop type was still empty, so nothing was submitted: the
        // status stays 1 and nothing was started.
        assertEquals(1, DbHelper(app.context).readUsers().single().status)
        assertEquals(emptyList<String>(), step2.started())
    }

    @Test
    fun offlineTheFarmIsSavedAndASnackbarShown() {
        // A null active network makes the form see no connection.
        shadowOf(app.context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)
        open()
        fillIn()
        next()
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals("No Internet Available", step2.findViewById<TextView>(android.support.design.R.id.snackbar_text).text.toString())
        val user = DbHelper(app.context).readUsers().single()
        // The farm is kept in the row with status 2 even though it was not sent.
        assertEquals(listOf(2, "Palm Grove", "3.5", "Wheat"), listOf(user.status, user.farmName, user.farmSize, user.farmCropType))
        assertEquals(1, app.server.farmers().size)
    }

    @Test
    fun aTapOnTheMapReturnsThePlaceIntoTheFarmAddress() {
        // Kept as a controller, not just the activity, so the test can pause, stop, restart and
        // resume it around the map.
        val form = Robolectric.buildActivity(Step2Activity::class.java).setup()
        val address = form.get().findViewById<EditText>(R.id.edt_step2_farm_address)
        address.performClick()
        val pick = shadowOf(form.get()).nextStartedActivityForResult
        assertEquals(MapActivity::class.java.name, pick.intent.component!!.className)
        // Paused and stopped as when the map activity covers the form.
        form.pause().stop()

        val map = Robolectric.buildActivity(MapActivity::class.java, pick.intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        // The map fragment sits inside the fragment at R.id.frame; the stub SupportMapFragment's
        // view is a TextView showing the camera and markers.
        val mapView = map.supportFragmentManager.findFragmentById(R.id.frame)!!.childFragmentManager.findFragmentById(R.id.map)!!.view as TextView
        assertTrue(mapView.text.contains("Current Location: 24.5, 46.25"))

        // Set before the tap, so the lookup for the camera target returns this place; the tap
        // reports the camera's target to the map's click listener.
        DeviceGeocoder.found = listOf(place("7 Oasis Rd", "Al Kharj"))
        mapView.performClick()
        // The map finishes itself once it has set its result.
        assertTrue(map.isFinishing)
        val result = shadowOf(map).resultIntent
        assertEquals(listOf(24.5, 46.25, "7 Oasis Rd Al Kharj Riyadh Province Saudi Arabia 11564 12", "Al Kharj"),
                listOf(result.getDoubleExtra("latitude", 0.0), result.getDoubleExtra("longitude", 0.0),
                        result.getStringExtra("address"), result.getStringExtra("city")))

        // Back on the form: the result arrives, then the form resumes
        shadowOf(form.get()).receiveResult(pick.intent, shadowOf(map).resultCode, result)
        // The result is delivered first, then restart and resume, the order in which Android calls
        // onActivityResult before onResume.
        form.restart().resume()
        assertEquals(result.getStringExtra("address"), address.text.toString())
    }
}
