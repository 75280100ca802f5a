/*
 * Checks SuccessActvity's navigation and PopUpMessageDialogActivity's layout under Robolectric.
 * Each started intent is read right after its click, since nextStartedActivity takes intents off
 * the queue in order. Done and the menu item start Home without finishing. The back button starts
 * Home and finishes. System back on a fresh instance starts the splash and finishes.
 */
package com.solnoria.pauddapayappy

import android.widget.Button
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SuccessTest {
    @get:Rule
    val app = AppRule()

    @Test
    fun doneBackAndMenuOpenHomeAndSystemBackOpensSplash() {
        val success = Robolectric.buildActivity(SuccessActvity::class.java).setup().get()
        success.findViewById<Button>(R.id.btn_done).performClick()
        assertEquals(HomeActivity::class.java.name, shadowOf(success).nextStartedActivity.component!!.className)
        // Done leaves the screen open, so the later clicks on the same instance still reach its
        // views.
        assertFalse(success.isFinishing)
        shadowOf(success).clickMenuItem(R.id.item1)
        assertEquals(HomeActivity::class.java.name, shadowOf(success).nextStartedActivity.component!!.className)
        success.findViewById<Button>(R.id.btn_succes_back).performClick()
        assertEquals(HomeActivity::class.java.name, shadowOf(success).nextStartedActivity.component!!.className)
        assertTrue(success.isFinishing)

        // A fresh instance, because the first one is already finishing.
        val again = Robolectric.buildActivity(SuccessActvity::class.java).setup().get()
        again.onBackPressed()
        assertEquals(SplashActivity::class.java.name, shadowOf(again).nextStartedActivity.component!!.className)
        assertTrue(again.isFinishing)
    }

    @Test
    fun popUpMessageDialogActivityShowsThePopupLayout() {
        val popup = Robolectric.buildActivity(PopUpMessageDialogActivity::class.java).setup().get()
        assertEquals("Notification", popup.findViewById<TextView>(R.id.tv_popup_title).text.toString())
        assertTrue(popup.findViewById<Button>(R.id.btn_push_yes).isShown)
    }
}
