/*
 * Shows the about-us text in a fragment: once the view exists, it fetches HTML from the server for
 * the chosen language and loads it into a WebView. The request runs behind a progress dialog,
 * which the callback dismisses whatever the outcome. getLanguage turns the stored language
 * preference into the code appended to the request URL.
 */
package com.solnoria.pauddapayappy

import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView

import com.solnoria.pauddapayappy.db.DbHelper
import com.solnoria.pauddapayappy.general.KeyPreferences
import com.solnoria.pauddapayappy.general.PreferenceManager
import com.solnoria.pauddapayappy.general.Urls
import com.solnoria.pauddapayappy.general.utils
import com.solnoria.pauddapayappy.general.jsonOrEmpty
import com.koushikdutta.async.future.FutureCallback
import com.koushikdutta.async.http.BasicNameValuePair
import com.koushikdutta.ion.Ion

import org.json.JSONObject

class AboutUs : Fragment(), View.OnClickListener {

    private var threadid = ""

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.layout_about_us, container, false)
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The fetch starts only after onCreateView has returned the layout, so the callback's view
        // lookup can reach the WebView.
        hitapiforgetAboutus()
    }
    override fun onClick(v: View?) {
        TODO("not implemented")
    }

    private fun hitapiforgetAboutus() {
        // The dialog is dismissed first thing in the request callback, so it closes on errors as
        // well as on success.
        val dialog = utils(context).createProgressDialog("Please wait...")
        dialog.show()
        DbHelper(activity as Context).readUsers()
        // For example, a stored language of "0" makes the path end in "/2", while "1" or any other
        // value makes it end in "/1".
        val url = Urls.BASE_URL + Urls.ABOUT_US+"/"+getLanguage()
        val headers = ArrayList<BasicNameValuePair>()
        headers.add(BasicNameValuePair("Key", Urls.KEY))

        // Each header in the list is added to the builder in turn; here only the Key header is
        // sent.
        var b = Ion.with(activity as Context).load(url)
        for (h in headers) {
            b = b.addHeader(h.name, h.value)
        }

        b.noCache().asString().setCallback(object : FutureCallback<String> {
            override fun onCompleted(e: Exception?, result: String?) {
                dialog.dismiss()
                // On a network error nothing is loaded and the WebView stays empty.
                e?.let { return }
                // A body that is not JSON shows nothing, as a failed request does
                val json = jsonOrEmpty(result)
                // The status text is compared ignoring case, so "SUCCESS" also counts.
                if (json.optString("status").equals("success", true)) {
                    val resultArr = json.getJSONArray("data")
                    // The first entry's "text" is HTML shown in the WebView, while the screen is shown
                    view?.findViewById<WebView>(R.id.web_view)?.loadData(resultArr.getJSONObject(0).getString("text"),"text/html","UTF-8")
                }

            }
        })

    }

    /**
     * Maps a stored preference of "1" to "1", "0" to "2", and anything else to "1". If context is
     * null, issp stays null and the !! throws; the catch then returns "1".
     */
    fun getLanguage():String{
        try {

            var issp:Boolean? = null
            context?.let {
                issp  = PreferenceManager(it).getStringPreference(KeyPreferences.KEY_LANGUAGE).equals("1")
            }


            if (issp!!){
                return "1"
            }
            if (PreferenceManager(context!!).getStringPreference(KeyPreferences.KEY_LANGUAGE).equals("0")){
                return "2"
            }
            return "1"
        }catch (e:Exception){

            return "1"
        }

    }

    companion object {

        /**
         * Creates the fragment with no arguments; all of its content comes from the request made
         * once its view is created.
         */
        fun newInstance(): AboutUs {
            return AboutUs()

        }
    }


}
