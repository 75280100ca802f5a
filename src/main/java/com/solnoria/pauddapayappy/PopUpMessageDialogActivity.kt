/*
 * Activity that does nothing but show the activity_pop_up_message_dialog layout.
 */
package com.solnoria.pauddapayappy

import android.os.Bundle
import android.support.v7.app.AppCompatActivity

class PopUpMessageDialogActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pop_up_message_dialog)

}
}
