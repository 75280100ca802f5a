package com.solnoria.pauddapayappy

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.ConnectivityManager
import android.support.design.widget.FloatingActionButton
import android.support.design.widget.NavigationView
import android.support.v4.view.GravityCompat
import android.support.v4.widget.DrawerLayout
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.solnoria.pauddapayappy.db.DbHelper
import com.solnoria.pauddapayappy.db.dom.UserModel
import com.zopim.android.sdk.prechat.ZopimChatActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** Test support for the home screens: the seed farmer of sample-data.json registered on the device, and the texts shown. */
internal object Home {
    fun register(context: Context, farmerId: Int = 1) = DbHelper(context).insertUser(UserModel(farmerId = farmerId,
            imei = "358240051111110", primaryEmail = "farmer@example.com", name = "Sample Farmer",
            phoneNumber = "0500000001", farmName = "North Field", status = 3))

    fun start() = Robolectric.buildActivity(HomeActivity::class.java).setup().get()

    fun offline(context: Context) =
            shadowOf(context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)

    fun shown(v: View): List<String> = when {
        !v.isShown -> emptyList()
        v is TextView -> listOf(v.text.toString())
        v is ViewGroup -> (0 until v.childCount).flatMap { shown(v.getChildAt(it)) }
        else -> emptyList()
    }
}

@RunWith(RobolectricTestRunner::class)
class HomeTest {
    @get:Rule
    val app = AppRule()

    @Test
    fun drawerShowsTheUserAndEachEntryOpensItsScreen() {
        Home.register(app.context)
        val home = Home.start()
        val nav = home.findViewById<NavigationView>(R.id.nav_view)
        val header = nav.getHeaderView(0)
        assertEquals("Sample Farmer", header.findViewById<TextView>(R.id.txt_name).text.toString())
        assertEquals("North Field", header.findViewById<TextView>(R.id.txt_points).text.toString())
        assertEquals("farmer@example.com", header.findViewById<TextView>(R.id.txtEmail).text.toString())

        home.findViewById<FloatingActionButton>(R.id.fab).performClick()
        assertEquals(ZopimChatActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)
        shadowOf(home).clickMenuItem(R.id.action_settings)
        app.waitUntil { home.supportFragmentManager.findFragmentById(R.id.frame) is LanguageFragment }

        val screens = mapOf(R.id.nav_camera to InformationActivity::class.java, R.id.nav_gallery to TakePhotoActivity::class.java,
                R.id.nav_slideshow to Notification::class.java, R.id.nav_inbox to ChatConversationFragment::class.java,
                R.id.nav_manage to FaqFragment::class.java)
        for ((entry, screen) in screens) {
            nav.menu.performIdentifierAction(entry, 0)
            app.waitUntil { screen.isInstance(home.supportFragmentManager.findFragmentById(R.id.frame)) }
        }
        for ((entry, screen) in mapOf(R.id.nav_users to AddFarm::class.java, R.id.nav_share to ZopimChatActivity::class.java)) {
            nav.menu.performIdentifierAction(entry, 0)
            assertEquals(screen.name, shadowOf(home).nextStartedActivity.component!!.className)
        }
    }

    @Test
    fun backClosesTheDrawerThenAsksToExit() {
        Home.register(app.context)
        val home = Home.start()
        val drawer = home.findViewById<DrawerLayout>(R.id.drawer_layout)
        drawer.openDrawer(GravityCompat.START, false)
        ShadowLooper.idleMainLooper()
        home.onBackPressed()
        // the frames of the closing slide
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        home.window.decorView.draw(Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)))
        app.waitUntil { !drawer.isDrawerOpen(GravityCompat.START) }
        assertNull(ShadowAlertDialog.getLatestAlertDialog())

        home.onBackPressed()
        val exit = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("Are you want to close the application ?", shadowOf(exit).message.toString())
        exit.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        app.waitUntil { home.isFinishing }
    }

    @Test
    fun notificationsListTheMessageHistoryOrTheEmptyText() {
        Home.register(app.context)
        val home = Home.start()
        home.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.nav_slideshow, 0)
        app.waitUntil { Home.shown(home.findViewById(R.id.frame)).contains("Your soil test is complete.") }
        assertFalse(Home.shown(home.findViewById(R.id.frame)).contains("No notifications yet"))

        Home.offline(app.context)
        home.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.nav_slideshow, 0)
        app.waitUntil { Home.shown(home.findViewById(R.id.frame)) == listOf("No notifications yet") }
    }
}
