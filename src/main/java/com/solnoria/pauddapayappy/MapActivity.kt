/*
 * Hosts a single MapViewFragment inside the frame container of its layout. setContentView must run
 * first so that R.id.frame exists when setFragment replaces that container's contents and commits.
 */
package com.solnoria.pauddapayappy

import android.annotation.SuppressLint
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.app.AppCompatActivity

class MapActivity : AppCompatActivity() {
    @SuppressLint("ResourceAsColor")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.content_map_act)

        val mf = MapViewFragment()
        setFragment(mf)
    }

    override fun onBackPressed() {
        super.onBackPressed()
    }

    fun setFragment(fragment: Fragment) {
        val fm = supportFragmentManager
        val fragmentTransaction = fm.beginTransaction()
        // replace removes any fragment already in the frame, so a second call swaps the content.
        // No back stack entry is added, so back leaves the activity.
        fragmentTransaction.replace(R.id.frame, fragment)
        fragmentTransaction.commit()
    }
}
