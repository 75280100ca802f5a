package com.solnoria.pauddapayappy

import android.os.Bundle
import android.support.v7.app.AppCompatActivity

/**
 * Language screen for the setup steps: hosts LanguageFragment, which stores the choice and
 * starts SplashActivity through this activity.
 */
class ChangeLanguageActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Added only once; after a recreation the fragment manager restores it.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                    .add(android.R.id.content, LanguageFragment.newInstance())
                    .commit()
        }
    }

}
