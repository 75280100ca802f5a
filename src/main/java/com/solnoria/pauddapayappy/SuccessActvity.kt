/*
 * Shows a success screen whose two buttons lead to the home screen, with an options menu that has
 * a home shortcut and a back press that goes to the splash screen. While the screen is in front, a
 * local broadcast receiver listens for the notification action and shows a dialog that cannot be
 * cancelled, holding message text read from saved preferences. The receiver is registered in
 * onResume and unregistered in onPause and onDestroy, so a broadcast sent while another screen is
 * in front shows no dialog here.
 */
package com.solnoria.pauddapayappy

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.support.v4.content.LocalBroadcastManager
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.TextView

import com.solnoria.pauddapayappy.general.KeyPreferences
import com.solnoria.pauddapayappy.general.PreferenceManager

class SuccessActvity : AppCompatActivity(), View.OnClickListener {
    /**
     * The dialog text comes from preferences and not from the intent, so it is whatever is stored
     * under the same key that also names the action.
     */
    var notificationReiver = object : BroadcastReceiver() {
        override fun onReceive(p0: Context?, intent: Intent?) {
            if (intent?.action == KeyPreferences.KEY_NOTIFICATION_MESSAGE) {
                if (this@SuccessActvity != null) {
                    val inflater =
                        this@SuccessActvity.getSystemService("layout_inflater") as LayoutInflater
                    val builder = AlertDialog.Builder(this@SuccessActvity, R.style.MyDialogTheme)
                    val view: View =
                        inflater.inflate(R.layout.activity_pop_up_message_dialog, null)
                    val txt_message = view.findViewById<TextView>(R.id.txt_message)
                    val btn_ok = view.findViewById<Button>(R.id.btn_ok)
                    // The preference is read when the broadcast arrives, so the dialog shows the
                    // latest stored value.
                    txt_message.text =
                        PreferenceManager(this@SuccessActvity).getStringPreference(KeyPreferences.KEY_NOTIFICATION_MESSAGE)
                    builder.setView(view)
                    // Back and outside taps do not close the dialog; only the OK button below
                    // dismisses it.
                    builder.setCancelable(false)
                    val dialog = builder.create()
                    btn_ok.setOnClickListener {
                        dialog.dismiss()

                    }
                    dialog.show()
                }
            }
        }

    }

    /**
     * Handles btn_succes_back: it opens home and finishes this activity, so pressing back on home
     * does not return here.
     */
    override fun onClick(v: View?) {
        startActivity(Intent(this, HomeActivity::class.java))
        finish()

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_success_actvity)
        findViewById<Button>(R.id.btn_succes_back).setOnClickListener(this)
        // btn_done opens home without finishing, so this screen stays in the back stack beneath
        // it.
        findViewById<Button>(R.id.btn_done).setOnClickListener {
            startActivity(Intent(this, HomeActivity::class.java))

        }

    }

    override fun onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(notificationReiver)
        super.onDestroy()

    }

    override fun onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(notificationReiver)
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // Registered on every resume and unregistered in both onPause and onDestroy. It only
        // reacts to the notification action.
        LocalBroadcastManager.getInstance(this).registerReceiver(
            notificationReiver,
            IntentFilter(KeyPreferences.KEY_NOTIFICATION_MESSAGE)
        )
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.main_menu, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // item1 opens home, whose first screen is the information screen, and returns true to
            // consume the tap. Other items go to the default handling.
            R.id.item1 -> {
                startActivity(Intent(this, HomeActivity::class.java))
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Replaces the default back behaviour: it opens the splash screen and removes this activity.
     */
    override fun onBackPressed() {
        startActivity(Intent(this, SplashActivity::class.java))
        finish()
    }
}
