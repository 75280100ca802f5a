/*
 * Shows a list of frequently asked questions fetched from the server in the user's chosen
 * language. When the view is created the list and adapter are set up first, then one GET request
 * is made whose path ends with the id from getLanguage. A successful reply hands its "data" array
 * to the adapter and shows a toast, while an error or any other status leaves the adapter
 * untouched. The adapter is given the hosting activity cast to HomeActivity, so the fragment must
 * be hosted by that activity or the cast throws.
 */
package com.solnoria.pauddapayappy

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import com.solnoria.pauddapayappy.adapters.FaqAdapter
import com.solnoria.pauddapayappy.db.DbHelper
import com.solnoria.pauddapayappy.general.ChatListModel
import com.solnoria.pauddapayappy.general.KeyPreferences
import com.solnoria.pauddapayappy.general.PreferenceManager
import com.solnoria.pauddapayappy.general.Urls
import com.solnoria.pauddapayappy.general.utils
import com.solnoria.pauddapayappy.general.jsonOrEmpty
import com.koushikdutta.async.future.FutureCallback
import com.koushikdutta.async.http.BasicNameValuePair
import com.koushikdutta.ion.Ion
import kotlinx.android.synthetic.main.layout_faq.*
import org.json.JSONObject

class FaqFragment : Fragment(), View.OnClickListener {

    private var faqAdapter: FaqAdapter? = null
    private var threadid = ""
    private var list: List<ChatListModel>? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.layout_faq, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        updateRecyclerView()
        hitapiforgetfaq()
    }

    private fun updateRecyclerView() {
        val layoutManager = LinearLayoutManager(activity)
        // Not reversed, so the first question returned is shown at the top.
        layoutManager.reverseLayout = false
        rv_faq.layoutManager = layoutManager
        faqAdapter = FaqAdapter(context, activity as HomeActivity)
        rv_faq.adapter = faqAdapter
    }

    override fun onClick(v: View?) {
        TODO("not implemented")
    }

    private fun hitapiforgetfaq() {

        val progress = utils(context).createProgressDialog("Please wait...")
        progress.show()
        val db = DbHelper(activity)
        val users = db.readUsers()
        // For example, a stored language of "0" gives BASE_URL + GET_FAQ + "/2", and a stored "1"
        // gives BASE_URL + GET_FAQ + "/1".
        val url = Urls.BASE_URL + Urls.GET_FAQ + "/" + getLanguage()
        val headers = ArrayList<BasicNameValuePair>()
        headers.add(BasicNameValuePair("Key", Urls.KEY))

        val request = Ion.with(activity).load(url)

        for (header in headers) {
            request.addHeader(header.name, header.value)
        }
        // Skipping the cache makes a language change or server edit show up the next time the
        // screen opens.
        request.noCache()
                .asString()
                .setCallback(object : FutureCallback<String> {
                    override fun onCompleted(e: Exception?, result: String?) {
                        progress.dismiss()
                        // Once the screen is gone there is nothing to show the questions in
                        if (view == null) return
                        if (e == null) {
                            val res = jsonOrEmpty(result)
                            val status = res.optString("status")
                            if (status.equals("success", true)) {

                                val json = res.getJSONArray("data")
                                Log.d("result", result)
                                Toast.makeText(activity, "Sync successful", Toast.LENGTH_LONG).show()
                                // The safe call skips this step if the adapter was never created.
                                faqAdapter?.setData(json)

                            }
                        }
                    }
                })
    }

    // Maps the stored language preference to the language id used by the FAQ request
    fun getLanguage(): String {
        try {
            // A stored "1" maps to "1" and a stored "0" maps to "2". Any other stored value falls
            // back to "1", and so does any exception, such as context!! throwing when the fragment
            // is detached.
            return if (PreferenceManager(context!!).getStringPreference(KeyPreferences.KEY_LANGUAGE)
                    .equals("1")
            ) "1" else if (PreferenceManager(
                    context!!
                )
                    .getStringPreference(KeyPreferences.KEY_LANGUAGE).equals("0")
            ) "2" else "1"
        } catch (e: Exception) {
            return "1"
        }

    }


    companion object {
        /**
         * Takes no arguments, because the language comes from preferences at request time.
         */
        fun newInstance(): FaqFragment {
            return FaqFragment()
        }


    }

}
