/*
 * Drives the add-farm form, login and logout, and notification popups through Robolectric against
 * the server that AppRule starts, with DeviceGeocoder.found as every reverse geocoding answer.
 * Each test builds activities, clicks views, and then runs the main looper with app.waitUntil,
 * settle or idle until the form finishes or the server has recorded the farms, logins or replies
 * it expects. notify writes a notification's fields into preferences before sending a bare
 * broadcast, so whatever shows the popup must read them from there. popup then takes the latest
 * dialog and checks that it is showing the message.
 */
package com.solnoria.pauddapayappy

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.location.Address
import android.location.Geocoder
import android.os.Looper
import android.support.design.widget.NavigationView
import android.support.v4.app.FragmentActivity
import android.support.v4.content.LocalBroadcastManager
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.solnoria.pauddapayappy.db.DbHelper
import com.solnoria.pauddapayappy.db.dom.UserModel
import com.solnoria.pauddapayappy.general.KeyPreferences
import com.solnoria.pauddapayappy.general.PreferenceManager
import com.solnoria.pauddapayappy.general.Urls
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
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
import java.util.Locale
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class AddFarmPopupTest {
    @get:Rule
    val app = AppRule()
    /**
     * The IMEI that registerFarmer stores; the server's login and logout lists are compared with
     * it.
     */
    private val imei = "358240051111110"

    /**
     * Every form field the tests touch is read as an EditText, for both its text and its error.
     */
    private fun field(a: Activity, id: Int) = a.findViewById<EditText>(id)

    /**
     * A crop type is picked in two steps: clicking the type field opens a dialog, and clicking a
     * row in the latest dialog (e.g. ll_container_rice) sets the field to that crop's name, here
     * Rice.
     */
    private fun pickCrop(form: AddFarm, row: Int) {
        field(form, R.id.edt_step2_farm_type).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(row).performClick()
    }

    @Test
    fun addAFarmFromTheDrawerPostsItAndHomeListsIt() {
        app.registerFarmer()
        // The single place found gives the expected address, joined from line, locality, admin
        // area and country: "12 Palm Road" + "Riyadh" + "Riyadh Province" + "Saudi Arabia".
        DeviceGeocoder.found = listOf(place("12 Palm Road", "Riyadh"))
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        home.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.nav_users, 0)
        val form = Robolectric.buildActivity(AddFarm::class.java, shadowOf(home).nextStartedActivity).setup().get()
        val where = "12 Palm Road Riyadh Riyadh Province Saudi Arabia"
        assertEquals(where, field(form, R.id.edt_step2_farm_address).text.toString())
        field(form, R.id.edt_step2_farm_name).setText("South Field")
        field(form, R.id.edt_step2_farm_size).setText("4")
        pickCrop(form, R.id.ll_container_rice)
        assertEquals("Rice", field(form, R.id.edt_step2_farm_type).text.toString())
        form.findViewById<View>(R.id.btn_step2_next).performClick()
        // Submitting goes over the network, so the looper runs until the form finishes instead of
        // the checks running at once.
        app.waitUntil { form.isFinishing }

        // The farm the server recorded last must carry the typed name, the size, the crop picked
        // and the geocoded address.
        assertEquals(StubServer.Farm(2, 1, "South Field", "4", "Rice", where), app.server.farms().last())
        val next = shadowOf(form).nextStartedActivity
        assertEquals(HomeActivity::class.java.name, next.component!!.className)
        val home2 = Robolectric.buildActivity(HomeActivity::class.java, next).setup().get()
        // Home fills its farm list asynchronously, so each round advances the main looper by 100
        // ms until the list's texts include the new farm's name.
        app.waitUntil { ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS); texts(home2.findViewById(R.id.rvMyFarmList)).contains("South Field") }
    }

    @Test
    fun fieldsAreRequiredInFormOrderTheMapGivesTheAddressAndOfflineTheFarmIsSaved() {
        app.registerFarmer()
        val form = Robolectric.buildActivity(AddFarm::class.java).setup().get()
        val next = form.findViewById<View>(R.id.btn_step2_next)
        val order = listOf(R.id.edt_step2_farm_name, R.id.edt_step2_farm_address, R.id.edt_step2_farm_size, R.id.edt_step2_farm_type)
        for ((i, id) in order.withIndex()) {
            next.performClick()
            assertEquals("field $i", "Required", field(form, id).error?.toString())
            // The later fields must have no error yet, which shows that validation stops at the
            // first empty field.
            order.drop(i + 1).forEach { assertEquals(null, field(form, it).error) }
            when (id) {
                R.id.edt_step2_farm_name -> field(form, id).setText("East Field")
                R.id.edt_step2_farm_size -> field(form, id).setText("3")
                R.id.edt_step2_farm_type -> pickCrop(form, R.id.ll_container_maize)
                else -> {
                    // The address field opens MapActivity for a result. That result is handed back
                    // to the form, and the form's address must then start with the geocoded place.
                    field(form, id).performClick()
                    val pick = shadowOf(form).nextStartedActivityForResult.intent
                    DeviceGeocoder.found = listOf(place("7 Well Street", "Riyadh"))
                    val map = Robolectric.buildActivity(MapActivity::class.java, pick).setup().get()
                    // Clicking the map view picks the point; the map fragment is reached through
                    // the child fragment manager of the frame's fragment.
                    map.supportFragmentManager.findFragmentById(R.id.frame)!!.childFragmentManager.findFragmentById(R.id.map)!!.view!!.performClick()
                    shadowOf(form).receiveResult(pick, shadowOf(map).resultCode, shadowOf(map).resultIntent)
                    assertTrue(field(form, id).text.startsWith("7 Well Street Riyadh"))
                }
            }
        }
        // With no active network, the form must go Home and keep the farm on the device; the
        // server must still hold only one farm.
        shadowOf(app.context.getSystemService(android.net.ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        next.performClick()
        assertEquals(HomeActivity::class.java.name, shadowOf(form).nextStartedActivity.component!!.className)
        // The farm fields must appear on the first user row. registerFarmer created that row with
        // the farm name North Field.
        val saved = DbHelper(app.context).readUsers()[0]
        assertEquals(listOf("East Field", "3", "Maize"), listOf(saved.farmName, saved.farmSize, saved.farmCropType))
        assertTrue(saved.farmAddress.startsWith("7 Well Street"))
        assertEquals(1, app.server.farms().size)
    }

    @Test
    fun aFarmWhosePlaceTheGeocoderCouldNotFindIsPosted() {
        app.registerFarmer()
        DeviceGeocoder.found = listOf(place("12 Palm Road", "Riyadh"))
        val screen = Robolectric.buildActivity(AddFarm::class.java).setup()
        DeviceGeocoder.found = null // the screen turns while the geocoding service is unavailable
        val form = screen.recreate().get()
        // The expected address is whatever the recreated form shows, so the test only requires
        // that this text is posted unchanged.
        val where = field(form, R.id.edt_step2_farm_address).text.toString()
        field(form, R.id.edt_step2_farm_name).setText("West Field")
        field(form, R.id.edt_step2_farm_size).setText("2")
        pickCrop(form, R.id.ll_container_wheat)
        form.findViewById<View>(R.id.btn_step2_next).performClick()
        app.waitUntil { form.isFinishing }
        assertEquals(StubServer.Farm(2, 1, "West Field", "2", "Wheat", where), app.server.farms().last())
    }

    @Test
    fun aPlaceWithoutACityGivesTheAddressFromTheGeocoderAndTheMap() {
        app.registerFarmer()
        DeviceGeocoder.found = listOf(place("Wadi Road", null))
        val form = Robolectric.buildActivity(AddFarm::class.java).setup().get()
        assertTrue(field(form, R.id.edt_step2_farm_address).text.startsWith("Wadi Road"))
        field(form, R.id.edt_step2_farm_address).performClick()
        // Result code 204 and the latitude, longitude and address extras go straight to the form,
        // without MapActivity being built.
        shadowOf(form).receiveResult(shadowOf(form).nextStartedActivityForResult.intent, 204,
                Intent().putExtra("latitude", 24.6).putExtra("longitude", 46.3).putExtra("address", "Dune Track"))
        assertEquals("Dune Track", field(form, R.id.edt_step2_farm_address).text.toString())
    }

    @Test
    fun theAppLogsInWhenItComesToTheFrontAndOutWhenItsLastScreenStops() {
        app.registerFarmer()
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup()
        app.waitUntil { app.server.logins() == listOf(imei) }
        Robolectric.buildActivity(AddFarm::class.java).setup().pause().stop()
        home.pause().stop()
        app.waitUntil { app.server.logouts() == listOf(imei) }
        assertEquals(listOf(imei), app.server.logins())
    }

    @Test
    fun aLoginAnsweredWithAnErrorPageLeavesTheAppRunning() {
        app.registerFarmer()
        // Every request gets a 200 answer with an HTML body. The login must be the only path asked
        // for, and the Done button must stay on screen.
        val asked = app.answerAll("<html>Bad Gateway</html>")
        val screen = Robolectric.buildActivity(SuccessActvity::class.java).setup().get()
        // settle waits until Ion has no pending requests for this screen, so the bad answer has
        // been handled before the checks run.
        app.settle(screen)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(Urls.FARMER_LOGIN), asked)
        assertTrue(screen.findViewById<View>(R.id.btn_done).isShown)
    }

    /**
     * Stores the message, push id, farm name and type, then sends the KEY_NOTIFICATION_MESSAGE
     * action. local picks LocalBroadcastManager; otherwise the broadcast goes system-wide but is
     * limited to this package. Idling the looper delivers it.
     */
    private fun notify(message: String, type: String, pushId: String = "push-$type", local: Boolean = true) {
        val prefs = PreferenceManager(app.context)
        prefs.saveStringPreference(KeyPreferences.KEY_NOTIFICATION_MESSAGE, message)
        prefs.saveStringPreference(KeyPreferences.KEY_PUSH_ID, pushId)
        prefs.saveStringPreference(KeyPreferences.KEY_FARM_NAME, "North Field")
        prefs.saveStringPreference(KeyPreferences.KEY_TYPE, type)
        // The intent has no extras, so the popup can only get the notification from the
        // preferences written above.
        val intent = Intent(KeyPreferences.KEY_NOTIFICATION_MESSAGE)
        if (local) LocalBroadcastManager.getInstance(app.context).sendBroadcast(intent)
        else app.context.sendBroadcast(intent.setPackage(app.context.packageName))
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Returns the latest dialog after checking that it is showing and that some TextView in its
     * window holds the message.
     */
    private fun popup(message: String): Dialog = ShadowDialog.getLatestDialog().also {
        assertTrue(message, it.isShowing && texts(it.window!!.decorView).contains(message))
    }

    @Test
    fun notificationPopupsShowTheStoredMessageOnTheOpenScreen() {
        notify("Rain tonight", "3", local = false)
        popup("Rain tonight")
        for (screen in listOf(SplashActivity::class.java, Step1Activity::class.java, Step2Activity::class.java, SuccessActvity::class.java)) {
            // Paused once, as by another screen or a permission dialog, then back
            val open = Robolectric.buildActivity(screen).setup().pause().resume()
            notify("Rain on ${screen.simpleName}", "3")
            popup("Rain on ${screen.simpleName}")
            // Each screen is destroyed before the next one is built, so only one is open at each
            // broadcast.
            open.pause().stop().destroy()
        }
    }

    @Test
    fun popupRepliesReachTheServerAndViewOpensTheChat() {
        app.registerFarmer()
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup()
        notify("Water the field?", "1", "p1")
        popup("Water the field?").findViewById<View>(R.id.btn_push_yes).performClick()
        notify("Join the co-op?", "4", "p4")
        popup("Join the co-op?").findViewById<View>(R.id.btn_push_no).performClick()
        notify("New chat message", "2")
        popup("New chat message").findViewById<View>(R.id.btn_push_yes).performClick()
        // On Home, View on a chat notification swaps ChatConversationFragment into Home's own
        // frame.
        assertChat(home.get())
        // Home's pending requests must finish before it is destroyed, so that its replies reach
        // the server.
        app.settle(home.get())
        home.pause().stop().destroy()

        // The user has been to another screen and come back
        val form = Robolectric.buildActivity(AddFarm::class.java).setup().pause().stop().restart().start().resume().get()
        notify("Spray the crop?", "1", "p2")
        popup("Spray the crop?").findViewById<View>(R.id.btn_push_no).performClick()
        notify("Invited to a farm", "4", "p5")
        popup("Invited to a farm").findViewById<View>(R.id.btnpush).performClick()
        app.waitUntil { app.server.pushReplies().size == 2 && app.server.invitationReplies().size == 2 }
        // Push replies: yes on p1 gives "1" and no on p2 gives "2". Invitation replies: no on p4
        // gives "0" and btnpush on p5 gives "1".
        assertEquals(listOf(StubServer.Reply("1", "p1"), StubServer.Reply("2", "p2")), app.server.pushReplies())
        assertEquals(listOf(StubServer.Reply("0", "p4"), StubServer.Reply("1", "p5")), app.server.invitationReplies())

        notify("New chat message", "2")
        // On a screen other than Home, View on a chat notification starts Home, which must then
        // show the chat.
        popup("New chat message").findViewById<View>(R.id.btnpush).performClick()
        val view = shadowOf(form).nextStartedActivity
        assertEquals(HomeActivity::class.java.name, view.component!!.className)
        assertChat(Robolectric.buildActivity(HomeActivity::class.java, view).setup().get())
    }

    private fun assertChat(home: FragmentActivity) {
        // Fragment transactions commit asynchronously, so the looper is idled before the frame's
        // fragment is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(home.supportFragmentManager.findFragmentById(R.id.frame) is ChatConversationFragment)
    }
}
