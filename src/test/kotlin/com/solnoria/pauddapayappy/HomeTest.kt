/*
 * Checks HomeActivity's own chrome under Robolectric: the drawer header, the floating button, the
 * options menu, the back-button sequence, the notification screen and a start with no stored user.
 * Drawer entries either swap a fragment into R.id.frame, which is checked by class through the
 * fragment manager, or start another activity, which is checked through the shadow's next started
 * intent. Most tests first register a farmer through AppRule and start home with startHome.
 */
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class HomeTest {
    @get:Rule
    val app = AppRule()

    @Test
    fun drawerShowsTheUserAndEachEntryOpensItsScreen() {
        app.registerFarmer()
        val home = app.startHome()
        val nav = home.findViewById<NavigationView>(R.id.nav_view)
        val header = nav.getHeaderView(0)
        // The header shows the stored user's name, the farm name in the txt_points view, and the
        // email.
        assertEquals("Sample Farmer", header.findViewById<TextView>(R.id.txt_name).text.toString())
        assertEquals("North Field", header.findViewById<TextView>(R.id.txt_points).text.toString())
        assertEquals("farmer@example.com", header.findViewById<TextView>(R.id.txtEmail).text.toString())

        home.findViewById<FloatingActionButton>(R.id.fab).performClick()
        assertEquals(ZopimChatActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)
        shadowOf(home).clickMenuItem(R.id.action_settings)
        // The options menu's settings item opens LanguageFragment in the frame.
        app.waitUntil { home.supportFragmentManager.findFragmentById(R.id.frame) is LanguageFragment }

        // These classes are matched with isInstance against the fragment in R.id.frame, so each
        // entry must put an instance of its class there.
        val screens = mapOf(R.id.nav_camera to InformationActivity::class.java, R.id.nav_gallery to TakePhotoActivity::class.java,
                R.id.nav_slideshow to Notification::class.java, R.id.nav_inbox to ChatConversationFragment::class.java,
                R.id.nav_manage to FaqFragment::class.java)
        for ((entry, screen) in screens) {
            nav.menu.performIdentifierAction(entry, 0)
            app.waitUntil { screen.isInstance(home.supportFragmentManager.findFragmentById(R.id.frame)) }
            // settle lets each screen finish loading before the next entry replaces it.
            app.settle(home)
        }
        // These two entries start activities instead: nav_users opens AddFarm and nav_share the
        // live chat.
        for ((entry, screen) in mapOf(R.id.nav_users to AddFarm::class.java, R.id.nav_share to ZopimChatActivity::class.java)) {
            nav.menu.performIdentifierAction(entry, 0)
            assertEquals(screen.name, shadowOf(home).nextStartedActivity.component!!.className)
        }
    }

    @Test
    fun backClosesTheDrawerThenAsksToExit() {
        app.registerFarmer()
        val home = app.startHome()
        val drawer = home.findViewById<DrawerLayout>(R.id.drawer_layout)
        // Opened without animation, so the drawer is fully open before back is pressed.
        drawer.openDrawer(GravityCompat.START, false)
        ShadowLooper.idleMainLooper()
        home.onBackPressed()
        // the frames of the closing slide
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        // DrawerLayout advances its slide while it draws, so one draw onto an off-screen 480x800
        // bitmap lets the drawer finish closing.
        home.window.decorView.draw(Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)))
        app.waitUntil { !drawer.isDrawerOpen(GravityCompat.START) }
        // The first back only closes the drawer; no exit dialog is shown yet.
        assertNull(ShadowAlertDialog.getLatestAlertDialog())

        // With the drawer closed, back asks before exiting, and the positive button finishes the
        // activity.
        home.onBackPressed()
        val exit = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("Are you want to close the application ?", shadowOf(exit).message.toString())
        exit.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        app.waitUntil { home.isFinishing }
    }

    @Test
    fun notificationsListTheMessageHistoryOrTheEmptyText() {
        app.registerFarmer()
        val home = app.startHome()
        home.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.nav_slideshow, 0)
        app.waitUntil { texts(home.findViewById(R.id.frame), true).contains("Your soil test is complete.") }
        // Once the history has loaded, the empty text is not shown alongside it.
        assertFalse(texts(home.findViewById(R.id.frame), true).contains("No notifications yet"))

        // Offline, opening notifications again leaves only the empty text.
        app.offline()
        home.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.nav_slideshow, 0)
        app.waitUntil { texts(home.findViewById(R.id.frame), true) == listOf("No notifications yet") }
    }

    @Test
    fun homeOpensWithoutAStoredUserAndLeavesNoDialogOpen() {
        // No registerFarmer here: home starts without a stored user, still shows both empty
        // histories and leaves no dialog showing.
        val home = app.startHome()
        // The startsWith("No ") filter keeps only the empty-state texts.
        assertEquals(listOf("No payments yet", "No messages yet"), texts(home.findViewById(R.id.frame), true).filter { it.startsWith("No ") })
        assertEquals(emptyList<Any>(), ShadowDialog.getShownDialogs().filter { it.isShowing })
    }
}
