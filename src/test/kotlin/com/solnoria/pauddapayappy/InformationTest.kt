/*
 * Checks the information screen that home opens in R.id.frame. It covers the farmer's phone and
 * last sync, the farms with their step statuses, the actions, payments, messages and photos, all
 * read from the stub server. The post helper writes extra data to that server over HTTP before
 * home starts, so the screen must show it too. The other tests reload with the sync icon, register
 * a farmer with no farms or payments, and go offline.
 */
package com.solnoria.pauddapayappy

import android.support.v7.widget.RecyclerView
import android.widget.ImageView
import com.solnoria.pauddapayappy.general.KeyPreferences
import com.solnoria.pauddapayappy.general.PreferenceManager
import com.solnoria.pauddapayappy.general.Urls
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class InformationTest {
    @get:Rule
    val app = AppRule()

    // What the farmer's other visits left on the server: a second farm, a crop photo
    private fun post(path: String, vararg fields: Pair<String, String>): String {
        // Sends the fields form-encoded to Urls.BASE_URL plus path with the Key header set to
        // Urls.KEY, and returns the response body as UTF-8 text.
        val http = URL(Urls.BASE_URL + path).openConnection() as HttpURLConnection
        http.requestMethod = "POST"
        http.doOutput = true
        http.setRequestProperty("Key", Urls.KEY)
        // Each value is URL-encoded as UTF-8, while field names are sent as given.
        http.outputStream.use { out -> out.write(fields.joinToString("&") { it.first + "=" + URLEncoder.encode(it.second, "UTF-8") }.toByteArray()) }
        // Reading inputStream completes the request; an HTTP error status makes it throw here.
        return http.inputStream.use { it.readBytes().toString(Charsets.UTF_8) }
    }

    @Test
    fun showsTheFarmersInformationAndEachFarmsSteps() {
        post(Urls.ADD_FARM, "userid" to "1", "farm_name" to "South Field", "farm_size" to "4", "crop" to "Rice", "farm_address" to "Hail")
        post(Urls.FARMER_CROP_UPLOAD, "userid" to "1", "croptype" to "Wheat", "image" to "http://host/uploads/wheat_1.jpg")
        // Stored before home starts, so the screen shows it as "Last Sync ...".
        PreferenceManager(app.context).saveStringPreference(KeyPreferences.KEY_LAST_SYNC, "Mar 06,2024 10:15 AM")
        app.registerFarmer()
        val home = app.startHome()
        val info = home.findViewById<android.view.View>(R.id.frame)
        // Waits for a text from each section, including the posted second farm and photo, before
        // reading the whole screen.
        app.waitUntil { texts(info, true).containsAll(listOf("In process", "Expected in June", "1,500.5", "Your soil test is complete.", "wheat_1.jpg", "South Field")) }
        val shown = texts(info, true)
        assertEquals(listOf("0500000001", "Last Sync Mar 06,2024 10:15 AM"), shown.take(2))
        // my farms: name, size, crop, the step in process
        assertTrue(shown.containsAll(listOf("North Field", "2.5", "Wheat", "Sowing", "Rice", "Pending")))
        // the actions, the payment with its reference
        assertTrue(shown.containsAll(listOf("farm", "Ploughing", "crop", "Irrigate twice a week", "PAY-1001", "Bank transfer")))
        // The status list for the first farm: three steps, each with its name, state and date,
        // where the last step's date is empty.
        assertEquals(listOf("Soil test", "Complete", "2024-03-01", "Sowing", "In process", "2024-03-10", "Harvest", "Pending", ""),
                texts(info.findViewById(R.id.rv_statuslisting), true))
        assertFalse(shown.contains("No payments yet") || shown.contains("No messages yet"))

        val farms = info.findViewById<RecyclerView>(R.id.rv_farm_listing)
        // Tapping the second farm row replaces the statuses with that farm's single pending step.
        farms.getChildAt(1).performClick()
        app.waitUntil { texts(info.findViewById(R.id.rv_statuslisting), true) == listOf("Soil test", "Pending", "") }
    }

    @Test
    fun syncIconReloadsTheScreen() {
        app.registerFarmer()
        val home = app.startHome()
        val info = home.findViewById<android.view.View>(R.id.frame)
        app.waitUntil { texts(info, true).contains("Expected in June") }
        // Posted after the screen loaded, so the photo is absent until a reload.
        post(Urls.FARMER_CROP_UPLOAD, "userid" to "1", "croptype" to "Maize", "image" to "http://host/uploads/maize_7.jpg")
        assertFalse(texts(info, true).contains("maize_7.jpg"))
        info.findViewById<ImageView>(R.id.ivSync).performClick()
        // Advances the main looper three seconds so a delayed reload can run.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS)
        app.waitUntil { texts(info, true).contains("maize_7.jpg") }
    }

    @Test
    fun aFarmerWithoutFarmsOrPaymentsGetsACrashReportAndEmptyText() {
        // Registers a new farmer on the server and reads the numeric id from the "data" field of
        // the reply; this farmer has no farms or payments.
        val id = Regex("\"data\":(\\d+)").find(post(Urls.FARMER_INFO_UPLOAD, "imei" to "990000862471854", "name" to "New Farmer"))!!.groupValues[1]
        app.registerFarmer(id.toInt())
        val home = app.startHome()
        // The failed load is reported as a crash report carrying the farmer's id, and a "Backend
        // error" toast is shown.
        app.waitUntil { app.server.crashReports() == listOf(id.toInt()) && ShadowToast.showedToast("Backend error") }
        // The other sections still show the empty payment text and the welcome message.
        app.waitUntil { texts(home.findViewById(R.id.frame), true).containsAll(listOf("No payments yet", "Welcome! Your farm is registered.")) }
    }

    @Test
    fun noConnectionShowsTheEmptyHistories() {
        // Offline before home starts, so nothing loads and no payment reference appears.
        app.offline()
        app.registerFarmer()
        val home = app.startHome()
        val shown = texts(home.findViewById(R.id.frame), true)
        assertTrue(shown.containsAll(listOf("No payments yet", "No messages yet")))
        assertFalse(shown.contains("PAY-1001"))
    }
}
