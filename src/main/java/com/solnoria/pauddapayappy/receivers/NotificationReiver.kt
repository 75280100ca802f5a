/*
 * Shows a pop-up dialog with a notification message when a broadcast with the matching action
 * arrives. The text is not taken from the intent. It is read from preferences under the same key
 * as the action, so the sender must save the message before broadcasting.
 */
package com.solnoria.pauddapayappy.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.support.v7.app.AlertDialog
import android.view.LayoutInflater
import android.widget.Button
import android.widget.TextView

import com.solnoria.pauddapayappy.R
import com.solnoria.pauddapayappy.general.KeyPreferences
import com.solnoria.pauddapayappy.general.PreferenceManager

class NotificationReiver: BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        // Other actions and a null intent are ignored.
        if (intent?.action == KeyPreferences.KEY_NOTIFICATION_MESSAGE){
            if (context != null) {
                val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                val builder = AlertDialog.Builder(context, R.style.MyDialogTheme)
                val layout = inflater.inflate(R.layout.activity_pop_up_message_dialog, null)
                val txtMessage = layout.findViewById<TextView>(R.id.txtNorificationMessage)
                val btnOk = layout.findViewById<Button>(R.id.btnOk)

                txtMessage.text = PreferenceManager(context).getStringPreference(KeyPreferences.KEY_NOTIFICATION_MESSAGE)
                builder.setView(layout)
                // Back presses and outside touches don't close the dialog; the Ok button dismisses
                // it.
                builder.setCancelable(false)
                val dialog = builder.create()

                btnOk.setOnClickListener {
                    dialog.dismiss()
                }

                dialog.show()
            }

        }
    }
}
