/*
 * Watches activity starts and stops to tell when the whole app enters or leaves the foreground,
 * and tells the server about each change. numStarted counts started activities. The first start
 * from zero posts the first stored user's imei to the login endpoint. The stop that brings the
 * count back to zero posts the same imei to the logout endpoint from an AsyncTask. Both requests
 * carry the Key header, but only the login reply is read, and a "401" status there ends the
 * process.
 */
package com.solnoria.pauddapayappy

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.widget.Toast

import com.solnoria.pauddapayappy.db.DbHelper
import com.solnoria.pauddapayappy.general.Urls
import com.koushikdutta.async.future.FutureCallback
import com.koushikdutta.async.http.BasicNameValuePair
import com.koushikdutta.ion.Ion

import org.json.JSONObject

class AppLifecycleTracker : Application.ActivityLifecycleCallbacks {
    /**
     * The count is checked before the increment in onActivityStarted and after the decrement in
     * onActivityStopped. So switching from activity A to B (B starts, making 2; A stops, making 1)
     * triggers neither call.
     */
    private var numStarted = 0
    override fun onActivityCreated(activity: Activity?, savedInstanceState: Bundle?) {}

    override fun onActivityResumed(activity: Activity?) {}

    override fun onActivityPaused(activity: Activity?) {}

    override fun onActivityStopped(activity: Activity?) {
        numStarted--
        if (numStarted == 0 && activity!=null) {
            // app went to background
            Asynctaskcalling(activity)
        }
    }

    override fun onActivitySaveInstanceState(activity: Activity?, outState: Bundle?) {}

    override fun onActivityDestroyed(activity: Activity?) {}

    override fun onActivityStarted(activity: Activity?) {
        if (numStarted == 0 && activity!=null) {
            // app went to foreground

            try {
                // Any exception while reading the user or building the request is caught and
                // dropped here, so an app start never fails because of it.
                hitApiToLogin(activity)

            }catch (e:Exception){

            }

        }
        numStarted++
    }


    /**
     * Uses only the first user that readUsers returns; if there is none, users[0] throws and the
     * caller's catch swallows it.
     */
    private fun hitApiToLogin(context:Context) {
        val helper = DbHelper(context)
        val users = helper.readUsers()
        val user = users[0]
        val url = Urls.BASE_URL + Urls.FARMER_LOGIN
        val latlng = user.location.split(",")
        var latitude = ""
        var longitude =""
        if (latlng.size > 1){
            latitude = latlng[0]
            longitude = latlng[1]
        }
        val headers = ArrayList<BasicNameValuePair>()
        headers.add(BasicNameValuePair("Key", Urls.KEY))

        val params = ArrayList<BasicNameValuePair>()
        // The imei is the only body parameter, sent alongside the Key header.
        params.add(BasicNameValuePair("imei", user.imei))

        var b = Ion.with(context).load(url)
        for (h in headers) {
            b = b.addHeader(h.name, h.value)
        }

        for (p in params){
            b.setBodyParameter(p.name, p.value)
        }

        b.noCache().asString().setCallback(object : FutureCallback<String> {
            override fun onCompleted(e: Exception?, result: String?) {

                 // This is set before the error check, so the user object read above gets status 3
                 // whether or not the request succeeded.
                 user.status=3
                e?.let { return }

                // A reply that is no JSON, such as an error page, is ignored like a failed request.
                val json = try { JSONObject(result) } catch (ex: Exception) { return }
                // A "401" status means the account is deactivated; the user sees a toast and the
                // process exits once the toast has been shown.
                if (json.optString("status").equals("401",true)) {

                    Toast.makeText(context,"Your account is deactivated",
                        Toast.LENGTH_LONG).show()
                    Handler().postDelayed({ System.exit(0) }, 3500)

                }

            }
        })

    }
    /**
     * Runs the logout request from doInBackground of a local AsyncTask. Any exception there, such
     * as from an empty user list, is caught and the task returns null.
     */
    fun Asynctaskcalling(context:Context){
        class AsyncTask(private val context: Context) : android.os.AsyncTask<Void, Void, Void>() {
            override fun onPostExecute(result: Void?) {
                super.onPostExecute(result)
            }

            override fun onPreExecute() {
                super.onPreExecute()
            }

            override fun doInBackground(vararg params: Void?): Void? {
                try {
                    hitApiToLogoutHandle(context)

                }catch (e:Exception){

                }
                return null
            }

            /**
             * Builds the same request as hitApiToLogin, but against the logout URL.
             */
            private fun hitApiToLogoutHandle(context: Context) {
                val helper = DbHelper(context)
                val users = helper.readUsers()
                val user = users[0]
                val url = Urls.BASE_URL + Urls.FARMER_LOGOUT
                val latlng = user.location.split(",")
                var latitude = ""
                var longitude =""
                if (latlng.size > 1){
                    latitude = latlng[0]
                    longitude = latlng[1]
                }
                val headers = ArrayList<BasicNameValuePair>()
                headers.add(BasicNameValuePair("Key", Urls.KEY))

                val params = ArrayList<BasicNameValuePair>()
                params.add(BasicNameValuePair("imei", user.imei))

                var b = Ion.with(context).load(url)
                for (h in headers) {
                    b = b.addHeader(h.name, h.value)
                }

                for (p in params){
                    b.setBodyParameter(p.name, p.value)
                }

                // The logout reply is not read; the callback only sets status 3 on the user
                // object, on success and failure alike.
                b.noCache().asString().setCallback(object : FutureCallback<String> {
                    override fun onCompleted(e: Exception?, result: String?) {
                        user.status=3
                    }
                })

            }

        }

        AsyncTask(context).execute()
    }

}
