/*
 * Lets the user choose between English and Urdu by tapping one of two rows. A tap stores "1"
 * (English) or "0" (Urdu) under KEY_LANGUAGE and then starts SplashActivity. setdata only reads
 * that stored value to show one option as on and the other as off. The images are set once when
 * the view is created, and a tap does not redraw them.
 */
package com.solnoria.pauddapayappy

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout

import com.solnoria.pauddapayappy.adapters.FaqAdapter
import com.solnoria.pauddapayappy.general.ChatListModel
import com.solnoria.pauddapayappy.general.KeyPreferences
import com.solnoria.pauddapayappy.general.PreferenceManager

class LanguageFragment : Fragment(), View.OnClickListener {
    private var list: List<ChatListModel>? = null
    private var threadid: String = ""
    private var inboxAdapter: FaqAdapter? = null

    companion object {
        fun newInstance(): LanguageFragment {
            return LanguageFragment()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_language, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This runs before the listeners are attached and reflects the value stored before this
        // screen opened.
        setdata()
        this.view!!.findViewById<LinearLayout>(R.id.english_ll).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // If the fragment has no activity, nothing is saved. The start call below is then
                // skipped too.
                activity?.let { it1 -> PreferenceManager(it1).saveStringPreference(KeyPreferences.KEY_LANGUAGE, "1") }
                // The preference is written before SplashActivity is started.
                activity?.startActivity(Intent(context, SplashActivity::class.java))
            }
        })
        this.view!!.findViewById<LinearLayout>(R.id.urdu_ll).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                activity?.let { it1 -> PreferenceManager(it1).saveStringPreference(KeyPreferences.KEY_LANGUAGE, "0") }
                activity?.startActivity(Intent(context, SplashActivity::class.java))
            }
        })
    }

    // Marks the stored language as selected; falls back to English when nothing usable is stored.
    private fun setdata() {
        try {
            // isenglish is null when the fragment has no activity. The !! below then throws, and
            // the catch shows English as selected.
            val isenglish =
                    activity?.let { PreferenceManager(it).getStringPreference(KeyPreferences.KEY_LANGUAGE).equals("1") }
            if (isenglish!!) {
                view!!.findViewById<ImageView>(R.id.english_iv).setImageDrawable(context?.resources?.getDrawable(R.drawable.on_button))
                view!!.findViewById<ImageView>(R.id.urdu_iv).setImageDrawable(context?.resources?.getDrawable(R.drawable.off_button))
            } else {
                // Only an exact "0" selects Urdu. Any other stored value, such as an empty or
                // unknown one, falls into the else branch and shows English.
                if (PreferenceManager(activity!!).getStringPreference(KeyPreferences.KEY_LANGUAGE).equals("0")) {
                    view!!.findViewById<ImageView>(R.id.urdu_iv).setImageDrawable(context?.resources?.getDrawable(R.drawable.on_button))
                    view!!.findViewById<ImageView>(R.id.english_iv).setImageDrawable(context?.resources?.getDrawable(R.drawable.off_button))
                } else {
                    view!!.findViewById<ImageView>(R.id.english_iv).setImageDrawable(context?.resources?.getDrawable(R.drawable.on_button))
                    view!!.findViewById<ImageView>(R.id.urdu_iv).setImageDrawable(context?.resources?.getDrawable(R.drawable.off_button))
                }
            }
        } catch (e: Exception) {
            // Any exception from the preference reads or the lookups above ends here, and English
            // is marked as selected.
            view!!.findViewById<ImageView>(R.id.english_iv).setImageDrawable(context?.resources?.getDrawable(R.drawable.on_button))
            view!!.findViewById<ImageView>(R.id.urdu_iv).setImageDrawable(context?.resources?.getDrawable(R.drawable.off_button))
        }
    }

    override fun onClick(v: View?) {
        TODO("not implemented")
    }

}
