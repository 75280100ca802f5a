/*
 * Runs the launch screen. It may first show a dialog for a notification that opened the app. It
 * then gets the runtime permissions and connects a location client. After a five-second wait it
 * checks GPS, applies the saved language and turns the device position into a city name. From
 * there it opens the home screen when the first stored user has status 3, and otherwise writes
 * device details into the user table and opens the first setup step. Control passes through
 * callbacks in a fixed chain: onCreate, checkNotification or checkAndRequestPermissions,
 * onRequestPermissionsResult, onConnected, getLocation, checklanguage, checlLocation and
 * getLocationDetails.
 */
package com.solnoria.pauddapayappy

import android.Manifest
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.location.Geocoder
import android.location.LocationManager
import android.os.Bundle
import android.os.CountDownTimer
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v4.content.LocalBroadcastManager
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.util.Base64
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView
import android.widget.Toast

import com.solnoria.pauddapayappy.db.DbHelper
import com.solnoria.pauddapayappy.db.dom.UserModel
import com.solnoria.pauddapayappy.general.KeyPreferences
import com.solnoria.pauddapayappy.general.PreferenceManager
import com.solnoria.pauddapayappy.general.Urls
import com.solnoria.pauddapayappy.general.utils
import com.crashlytics.android.Crashlytics
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.location.LocationServices
import com.koushikdutta.async.http.BasicNameValuePair
import com.koushikdutta.ion.Ion
import com.koushikdutta.ion.builder.Builders

import io.fabric.sdk.android.Fabric

import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.HashMap
import java.util.Locale

/**
 * Implements the Play Services connection callbacks, the permission-result callback and a click
 * listener, so each step of the launch chain is delivered back to this activity.
 */
class SplashActivity : AppCompatActivity(), GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, ActivityCompat.OnRequestPermissionsResultCallback, View.OnClickListener {

    var firstLocationUpdate = true
    private lateinit var mGoogleApiClient: GoogleApiClient
    /**
     * Assigned in getLocation before it is read, and only once fine location permission is held.
     */
    lateinit var locationManager:LocationManager
    /**
     * Stays "N/A" unless the geocoder returns an address with a locality; the value is written
     * both to KEY_CITY and to the user record.
     */
    private var cityName = "N/A"

    /**
     * One request code links the permission request and its result: checkAndRequestPermissions
     * sends this field, and onRequestPermissionsResult matches on the getter. Changing it through
     * the setter while a request is pending would make the result go unhandled.
     */
    private var REQUEST_ID_MULTIPLE_PERMISSIONS = 0

    fun getREQUEST_ID_MULTIPLE_PERMISSIONS(): Int {
        return REQUEST_ID_MULTIPLE_PERMISSIONS
    }

    fun setREQUEST_ID_MULTIPLE_PERMISSIONS(REQUEST_ID_MULTIPLE_PERMISSIONS: Int) {
        this.REQUEST_ID_MULTIPLE_PERMISSIONS = REQUEST_ID_MULTIPLE_PERMISSIONS
    }

    /**
     * Logs, at error level, a Base64 digest of each signing signature of a fixed package name. A
     * missing package or digest algorithm only prints a stack trace, so startup goes on either
     * way.
     */
    private fun getHashKey() {

        try {
            val info =this.getPackageManager().getPackageInfo("com.bawa.checkoutplaces", PackageManager.GET_SIGNATURES)
            for (signature in info.signatures) {
                // A fresh digest is made for each signature, so every logged value covers exactly
                // one signature.
                val md = MessageDigest.getInstance("SHA")
                md.update(signature.toByteArray())
                Log.e("MY KEY HASH:", Base64.encodeToString(md.digest(), Base64.DEFAULT))
            }
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        }

    }

    /**
     * Sets the process default locale and this activity's resource configuration from
     * KEY_LANGUAGE. "1" gives English, "0" gives Arabic, and any other value gives English. Every
     * branch, including the catch for a failing preference read, then calls checlLocation. The
     * locale is therefore in place before geocoding, whose Geocoder uses Locale.getDefault(). For
     * example, "0" asks for locality names under the Arabic locale.
     */
    private fun checklanguage(){
        try {
            if (PreferenceManager(this).getStringPreference(KeyPreferences.KEY_LANGUAGE) == "1") {
                val defLocale = Locale.ENGLISH
                Locale.setDefault(defLocale)
                val res = this.resources
                val dm = res.displayMetrics
                val conf = res.configuration
                conf.locale = defLocale
                res.updateConfiguration(conf, dm)
                checlLocation()
            } else if (PreferenceManager(this).getStringPreference(KeyPreferences.KEY_LANGUAGE) == "0") {
                val defLocale = Locale("ar")
                Locale.setDefault(defLocale)
                val res = this.resources
                val dm = res.displayMetrics
                val conf = res.configuration
                conf.locale = defLocale
                res.updateConfiguration(conf, dm)
                checlLocation()

            } else {
                val defLocale = Locale.ENGLISH
                Locale.setDefault(defLocale)
                val res = this.resources
                val dm = res.displayMetrics
                val conf = res.configuration
                conf.locale = defLocale
                res.updateConfiguration(conf, dm)
                checlLocation()
            }

        }catch (ex:Exception){
            val defLocale = Locale.ENGLISH
            Locale.setDefault(defLocale)
            val res = this.resources
            val dm = res.displayMetrics
            val conf = res.configuration
            conf.locale = defLocale
            res.updateConfiguration(conf, dm)
            checlLocation()
        }
    }

    /**
     * Constructs a GPSTracker, then hands off to getLocationDetails, which builds its own tracker
     * to read the coordinates.
     */
    private fun checlLocation() {
        GPSTracker(this)
        getLocationDetails()
    }
    /**
     * Saves the tracker's latitude and longitude, resolves a city and picks the next screen. For
     * example, latitude 24.7 and longitude 46.6 give the location string "24.7,46.6", which is
     * stored on the user record. Each route finishes this activity after starting the next one.
     */
    private fun getLocationDetails() {
        val gps =  GPSTracker(this@SplashActivity)
        val location = gps.latitude.toString() + "," + gps.longitude

        // The coordinates are stored before geocoding, so they are kept even when the geocoder
        // then fails.
        PreferenceManager(this@SplashActivity).saveDoublePreference(KeyPreferences.KEY_LATITUDE, gps.latitude)
        PreferenceManager(this@SplashActivity).saveDoublePreference(KeyPreferences.KEY_LONGITUDE, gps.longitude)

        val gcd = Geocoder(this@SplashActivity, Locale.getDefault())
        try {
            // At most one result is asked for, and an empty list, or an address without a locality,
            // leaves cityName as "N/A". A geocoder failure, such as no network, lands in the catch
            // and ends in the close-app dialog.
            val addresses = gcd.getFromLocation(gps.latitude, gps.longitude, 1)
             cityName = if (addresses.size > 0) {
                addresses[0].locality ?: "N/A"
            } else {
                "N/A"
            }
            var dbhelper = DbHelper(this)
            PreferenceManager(this@SplashActivity).getStringPreference(KeyPreferences.KEY_CITY)
            // The table is read afresh for each test. With rows present, row 0 decides the route,
            // while the update below works on the last row. So with two rows, the first row's
            // status chooses the screen and the second row is rewritten.
            if (dbhelper.readUsers().size >= 1) {
                if (dbhelper.readUsers()[0].status == 3) {
                    val i = Intent(this@SplashActivity, HomeActivity::class.java)
                    startActivity(i)
                    finish()

                } else
                    {
                    // The city is saved before the device lookups, so KEY_CITY is set even if one
                    // of them throws and the catch shows the dialog.
                    PreferenceManager(this@SplashActivity).saveStringPreference(KeyPreferences.KEY_CITY, cityName)
                    val imei = utils(this).getDeviceIMEI(this)
                    val deviceName = utils(this).getDeviceName()
                    val email = utils(this).getPrimaryEmail()
                    var userlist = DbHelper(this).readUsers()
                    val userModel: UserModel
                    // Reuses the last stored row and refreshes its location, device and city
                    // fields. A new row starts at status 0, so the next launch takes this Step1
                    // route again until its status becomes 3.
                    if (userlist.size > 0) {
                        userModel = userlist[userlist.size - 1]
                        userModel.location= location
                        userModel.imei=imei
                        userModel.phoneModel=deviceName
                        userModel.primaryEmail=email
                        userModel.cityName=cityName
                    }else{
                        userModel= UserModel(imei = imei, primaryEmail = email, location = location, phoneModel = deviceName, status = 0, cityName = cityName)
                    }
                    DbHelper(this).insertUser(userModel)

                    val intent1 = Intent(this@SplashActivity, Step1Activity::class.java)
                    startActivity(intent1)
                    finish()
                }

            }
            else {
                PreferenceManager(this@SplashActivity).saveStringPreference(KeyPreferences.KEY_CITY, cityName)
                val imei = utils(this).getDeviceIMEI(this)
                val deviceName = utils(this).getDeviceName()
                val email = utils(this).getPrimaryEmail()
                var userlist = DbHelper(this).readUsers()
                val userModel: UserModel
                if (userlist.size > 0) {
                    userModel = userlist[userlist.size - 1]
                    userModel.location= location
                    userModel.imei=imei
                    userModel.phoneModel=deviceName
                    userModel.primaryEmail=email
                    userModel.cityName=cityName
                }else{
                    userModel= UserModel(imei = imei, primaryEmail = email, location = location, phoneModel = deviceName, status = 0, cityName = cityName)
                }
                DbHelper(this).insertUser(userModel)

                val intent1 = Intent(this, Step1Activity::class.java)
                startActivity(intent1)
                finish()
            }
        } catch (e1: Exception) {
            e1.printStackTrace()

            // runOnUiThread runs the block at once when already on the main thread, and otherwise
            // posts it there.
            runOnUiThread(Runnable {
                showGPSDisabledDialog("Cant seem to find your city, please check your connection and try again later.")
            })
        }

    }

    /**
     * Only logs. The activity's intent is not replaced, so checkNotification keeps seeing the
     * intent that created the activity.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        Log.i("NewIntent", "onNewIntent() called.")
    }

    /**
     * Active only between onResume and onPause. For a local broadcast with action
     * KEY_NOTIFICATION_MESSAGE, it shows a non-cancelable dialog whose OK button only dismisses
     * it, and it does not touch the launch flow.
     */
    var notificationReiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, i: Intent?) {
            val action: String? = i?.action

            if (action == KeyPreferences.KEY_NOTIFICATION_MESSAGE) {
                val inflater = getSystemService(Activity.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                val builder = AlertDialog.Builder(this@SplashActivity, R.style.MyDialogTheme)
                val dialogView = inflater.inflate(R.layout.activity_pop_up_message_dialog, null)
                val message = dialogView.findViewById<TextView>(R.id.tv_message)
                val button1 = dialogView.findViewById<Button>(R.id.btn_ok)
                // The text comes from the stored preference, not from the broadcast intent.
                message.setText(PreferenceManager(this@SplashActivity).getStringPreference(KeyPreferences.KEY_NOTIFICATION_MESSAGE))
                builder.setView(dialogView)
                builder.setCancelable(false)
                val dialog = builder.create()

                button1.setOnClickListener { v -> dialog.dismiss() }
                // Any exception from show() is swallowed, so a failed show leaves the splash
                // running unchanged.
                try {
                    dialog.show()
                } catch (ex: Exception) {

                }
            }
        }
    }

    /**
     * Crash reporting is set up before the layout is inflated. KEY_LAST_SYNC is seeded only when
     * it reads as empty.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Fabric.with(this, Crashlytics())
        setContentView(R.layout.activity_splash)
        getHashKey()

        if(PreferenceManager(this).getStringPreference(KeyPreferences.KEY_LAST_SYNC) == "")
            utils(this).saveLastSyncToPref()

        // When a notification dialog is shown, onCreate stops here, and the permission step is
        // started later by a dialog button or by sendnotify's callback.
        if (!checkNotification())
            checkAndRequestPermissions()

    }

    /**
     * Returns true only when the launch intent carries non-empty "body" and "title" extras and the
     * dialog was shown. It returns false when there are no extras, a key is missing or empty, or
     * any exception occurs. The extras only decide whether the dialog appears. Its message, title,
     * push id and button set come from stored preferences.
     */
    fun checkNotification() : Boolean {
        var notmessage:String = ""
        var notTitle: String = ""
        try {
            if (intent != null && intent.extras != null && intent.getExtras().size() > 0) {
                val extras = intent.extras
                for (key in extras!!.keySet()) {
                    // Logs every extra, not only the two that are read.
                    Log.d("NewIntent", "Extra '" + key + "': '" + extras!!.get(key) + "'")

                    if (key == "body") {
                        // A "body" extra that isn't a string reads as null, fails the non-null
                        // String assignment and lands in the catch, so the method returns false.
                        notmessage = extras!!.getString("body")
                    }
                    if (key == "title") {
                        notTitle = extras!!.getString("title")
                    }
                }

                // For example, a body with an empty title returns false, and onCreate goes
                // straight to the permission step.
                if (notmessage != "" && notTitle != "") {
                    val inflater = getSystemService(Activity.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                    val builder = AlertDialog.Builder(this, R.style.MyDialogTheme)
                    val dialogView = inflater.inflate(R.layout.activity_pop_up_message_dialog, null)
                    val title = dialogView.findViewById<TextView>(R.id.tv_popup_title)
                    val mesg = dialogView.findViewById<TextView>(R.id.tv_message)
                    val button1 = dialogView.findViewById<Button>(R.id.btn_ok)
                    val button2 = dialogView.findViewById<Button>(R.id.btn_push_no)
                    mesg.setText(PreferenceManager(this).getStringPreference(KeyPreferences.KEY_NOTIFICATION_MESSAGE))
                    builder.setView(dialogView)
                    builder.setCancelable(false)
                    // Read once, before the listeners are built, so every button sends the same
                    // push id.
                    val pushid = PreferenceManager(this).getStringPreference(KeyPreferences.KEY_PUSH_ID)
                    val dialog = builder.create()
                    val title1 = PreferenceManager(this).getStringPreference(KeyPreferences.KEY_FARM_NAME)
                    val type = PreferenceManager(this).getStringPreference(KeyPreferences.KEY_TYPE)
                    // KEY_TYPE picks the buttons. "1" gives yes/no buttons, which send replies 1
                    // and 2 to the push endpoint. "2" and "3" give one button that continues to
                    // the permission step. "4" gives accept/reject buttons, which send 1 and 0 to
                    // the invitation endpoint. For any other type, no click listener is set here.
                    if (type == "1") {
                        title.setText(title1)
                        button2.visibility = View.VISIBLE
                        button1.visibility = View.VISIBLE
                        button1.setText(resources.getString(R.string.yes))
                        button1.setOnClickListener(object : View.OnClickListener {
                            override fun onClick(v: View) {
                                dialog.dismiss()
                                sendnotify(1, pushid, true)
                            }
                        })


                        button2.setOnClickListener(object : View.OnClickListener {
                            override fun onClick(v: View) {
                                dialog.dismiss()
                                sendnotify(2, pushid, true)
                            }
                        })
                    } else if (type == "2") {
                        button2.visibility = View.GONE
                        button1.visibility = View.VISIBLE
                        button1.setText(resources.getString(R.string.view))
                        button1.setOnClickListener(object : View.OnClickListener {
                            override fun onClick(v: View) {
                                checkAndRequestPermissions()
                                dialog.dismiss()
                            }
                        })


                    } else if (type == "3") {
                        button2.visibility = View.GONE
                        button1.visibility = View.VISIBLE
                        button1.setText(resources.getString(R.string.ok))
                        button1.setOnClickListener(object : View.OnClickListener {
                            override fun onClick(v: View) {
                                checkAndRequestPermissions()
                                dialog.dismiss()
                            }
                        })


                    } else if (type == "4") {
                        button2.visibility = View.VISIBLE
                        button1.visibility = View.VISIBLE
                        button1.setText(resources.getString(R.string.accept))
                        button2.setText(resources.getString(R.string.reject))
                        button1.setOnClickListener(object : View.OnClickListener {
                            override fun onClick(v: View) {
                                dialog.dismiss()
                                sendnotify(1, pushid, false)
                            }
                        })


                        button2.setOnClickListener(object : View.OnClickListener {
                            override fun onClick(v: View) {
                                dialog.dismiss()
                                sendnotify(0, pushid, false)
                            }
                        })
                    }
                    dialog.show()
                    return true
                } else {
                    return false
                }
            } else {
                return false
            }
        }catch (ex:Exception){
            ex.printStackTrace()

            return false
        }
     }

    /**
     * Posts the reply code and the push id as form fields with a "Key" header. It goes to the push
     * endpoint when isPush is true and to the invitation endpoint otherwise. For example, reject
     * on a type "4" dialog posts rep=0 to the invitation URL.
     */
    private fun sendnotify(i: Int, pushid: String,isPush:Boolean) {
        DbHelper(this).readUsers()
        var url:String
        if(isPush) {
            url = Urls.BASE_URL + Urls.POST_PUSHID
        }else{
            url = Urls.BASE_URL + Urls.POST_INVITATION
        }
            val headers: MutableList<BasicNameValuePair> = ArrayList()
            headers.add(BasicNameValuePair("Key", Urls.KEY))
            val params: MutableList<BasicNameValuePair> = ArrayList()

            params.add(BasicNameValuePair("rep", i.toString()))
            params.add(BasicNameValuePair("pushid", pushid))
            val builders : Builders.Any.B = Ion.with(this).load(url)

            for (header in headers) {
                builders.addHeader(header.name, header.value)
            }
            for (param in params) {
                builders.setBodyParameter(param.name, param.value)
            }
            // The callback ignores both the error and the result and always continues to
            // checkAndRequestPermissions, so the launch goes on whether or not the post succeeded.
            builders.noCache().asString().setCallback({ e, result ->
                checkAndRequestPermissions()
            })

    }
    /**
     * Unregisters in onDestroy as well as in onPause, matching the registration made in each
     * onResume.
     */
    override fun onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(notificationReiver)
        super.onDestroy()
    }
    override fun onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(notificationReiver)
        super.onPause()
    }

    /**
     * Waits five seconds, doing nothing on the one-second ticks, before getLocation runs. The
     * status text is set only after getLocation returns, by which point another activity may
     * already have been started.
     */
    override fun onConnected(arg0: Bundle?) {
        val timer = object : CountDownTimer(5000, 1000) {

            override fun onTick(millisUntilFinished: Long) {

            }

            override fun onFinish() {
                getLocation()
                val textView: TextView = findViewById(R.id.txt_splash)
                textView.text = "Fetching location..."
            }
        }
        timer.start()
    }


    /**
     * Does nothing, so a failed connection stops the chain with the splash still on screen.
     */
    override fun onConnectionFailed(connectionResult: ConnectionResult) {

    }

    override fun onConnectionSuspended(arg0: Int) {

        // Reconnects the client built in checkAndRequestPermissions.
        mGoogleApiClient.connect()

    }

    /**
     * Goes on only when fine location is granted and the GPS provider is enabled. With GPS off it
     * shows the close-app dialog; without the permission it shows a toast and finishes.
     * onActivityResult calls it again for GPS_ENABLE_REQUEST.
     */
    private fun getLocation() {

        if (utils(this).checkPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {

            locationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
            val isgpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
            if (isgpsEnabled) {
                val gps = GPSTracker(this@SplashActivity)
                val location = gps.location
                // Continues the chain through the locale step into the location lookup.
                checklanguage()

            } else {
                showGPSDisabledDialog("GPS is not enabled, please enable from settings and try again.")
            }
        } else {
            Toast.makeText(this, "Permission must be granted from app settings,", Toast.LENGTH_LONG).show()
            finish()
        }
    }

    /**
     * Passed as the request code of the Play Services error dialog. onActivityResult reacts only
     * to GPS_ENABLE_REQUEST, so a result with this code goes only to super.
     */
    private var PLAY_SERVICES_RESOLUTION_REQUEST = 9000
    fun getPLAY_SERVICES_RESOLUTION_REQUEST(): Int {
        return this.PLAY_SERVICES_RESOLUTION_REQUEST
    }

    fun setPLAY_SERVICES_RESOLUTION_REQUEST(PLAY_SERVICES_RESOLUTION_REQUEST: Int) {
        this.PLAY_SERVICES_RESOLUTION_REQUEST = PLAY_SERVICES_RESOLUTION_REQUEST
    }

    override fun onResume() {

        super.onResume()
        // Registered on every resume, as onPause unregisters it
        LocalBroadcastManager.getInstance(this).registerReceiver(notificationReiver, IntentFilter(KeyPreferences.KEY_NOTIFICATION_MESSAGE))

        // Offer to resolve a missing or outdated Google Play Services installation
        val googleAPI = GoogleApiAvailability.getInstance()
        val result = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this)
        // Errors the user can't resolve show no dialog, and the launch flow carries on as it is.
        // The check repeats on every resume.
        if (result != ConnectionResult.SUCCESS) {
            if(googleAPI.isUserResolvableError(result)) {
                googleAPI.getErrorDialog(this, result,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show()
            }
        }
    }

    private var GPS_ENABLE_REQUEST = 1
    fun getGPS_ENABLE_REQUEST(): Int {
        return this.GPS_ENABLE_REQUEST
    }

    fun setGPS_ENABLE_REQUEST(GPS_ENABLE_REQUEST: Int) {
        this.GPS_ENABLE_REQUEST = GPS_ENABLE_REQUEST
    }
    /**
     * Shows a non-cancelable dialog with the given message. Its single button finishes the
     * activity, so closing is the only way forward. It is used when GPS is off and when geocoding
     * fails. Any exception while building or showing the dialog is swallowed, which leaves the
     * splash on screen.
     */
    fun showGPSDisabledDialog(message: String) {
        try {
            val builder = AlertDialog.Builder(this, R.style.MyDialogTheme)
            val dialogView = this.getLayoutInflater().inflate(R.layout.dialog_gpd_enable, null)
            val btnOk = dialogView.findViewById<Button>(R.id.btn_dialog_close_app)
            val msg = dialogView.findViewById<TextView>(R.id.tv_dialog_message)
            msg.setText(message)
            btnOk.setOnClickListener { finish() }
            builder.setView(dialogView)
            builder.setCancelable(false)
            val dialog= builder.create()
            dialog.show()
            // The attributes are applied after show().
            val lp= WindowManager.LayoutParams()
            // The attributes are copied from the window first, so only the width and height
            // change.
            lp.copyFrom(dialog.window.getAttributes())
            //This makes the dialog take up the full width
            lp.width = WindowManager.LayoutParams.MATCH_PARENT
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT
            dialog.window.setAttributes(lp)
        } catch (e: Exception) {

        }

    }

    /**
     * Finishes the activity when a view with the close-app id is clicked and uses this activity as
     * its listener.
     */
    override fun onClick(v: View?) {
        if (v?.id == R.id.btn_dialog_close_app) {
            finish()
            return
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Any result with this code re-runs getLocation, whatever the resultCode, so the GPS
        // provider is checked again.
        if (requestCode == GPS_ENABLE_REQUEST) {
            getLocation() }

    }



    /**
     * Checks nine permissions and asks for every missing one in a single system request, then
     * returns false; the answer arrives in onRequestPermissionsResult. Only when none is missing
     * does it build and connect a GoogleApiClient and return true. Each such call replaces
     * mGoogleApiClient with a new client.
     */
    private fun checkAndRequestPermissions(): Boolean {
        val camera = ContextCompat.checkSelfPermission(this,        Manifest.permission.CAMERA)
        val wtite_External_Storage = ContextCompat.checkSelfPermission(this, Manifest.permission    .WRITE_EXTERNAL_STORAGE)
        val location = ContextCompat.checkSelfPermission(this,                  Manifest.permission    .ACCESS_FINE_LOCATION)
        val audio = ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)

        val listPermissionsNeeded = ArrayList<String>()

        if (camera != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.CAMERA)
        }
        if (wtite_External_Storage != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }
        if (location != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.ACCESS_FINE_LOCATION)
        }
        if (audio != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.RECORD_AUDIO)
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.VIBRATE) != PackageManager.PERMISSION_GRANTED) {
           listPermissionsNeeded.add(Manifest.permission.VIBRATE)
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE)
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_NETWORK_STATE) != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.ACCESS_NETWORK_STATE)
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.READ_PHONE_STATE)
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.GET_ACCOUNTS)
        }

        // For example, with only CAMERA and GET_ACCOUNTS missing, the array holds those two, in
        // the order they were checked.
        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toTypedArray(), REQUEST_ID_MULTIPLE_PERMISSIONS)
            return false
        }
        // Nothing left to ask: the location client starts here, once everything is granted.
        mGoogleApiClient = GoogleApiClient.Builder(this).addConnectionCallbacks(this).addOnConnectionFailedListener(this).addApi(LocationServices.API).build()
        mGoogleApiClient.connect()
        return true
    }

    /**
     * Only the request code used by checkAndRequestPermissions is handled, and other codes are
     * ignored.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        Log.d("kk", "Permission callback called-------")
        when (requestCode) {
            getREQUEST_ID_MULTIPLE_PERMISSIONS() -> {
                val perms = HashMap<String, Int>()
                // Initialize the map with all the checked permissions as granted
                perms.put(Manifest.permission.CAMERA, PackageManager.PERMISSION_GRANTED)
                perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED)
                perms.put(Manifest.permission.ACCESS_FINE_LOCATION, PackageManager.PERMISSION_GRANTED)
                perms.put(Manifest.permission.RECORD_AUDIO, PackageManager.PERMISSION_GRANTED)
                 perms.put(Manifest.permission.VIBRATE, PackageManager.PERMISSION_GRANTED)
                perms.put(Manifest.permission.READ_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED)
                perms.put(Manifest.permission.GET_ACCOUNTS, PackageManager.PERMISSION_GRANTED)
                perms.put(Manifest.permission.READ_PHONE_STATE, PackageManager.PERMISSION_GRANTED)
                perms.put(Manifest.permission.ACCESS_NETWORK_STATE, PackageManager.PERMISSION_GRANTED)
                perms.put(Manifest.permission.ACCESS_COARSE_LOCATION, PackageManager.PERMISSION_GRANTED)

                // Fill with actual results from user
                if (grantResults.size > 0) {
                    // Only permissions from this request overwrite the prefilled values. So
                    // permissions granted earlier, and ACCESS_COARSE_LOCATION, which is never
                    // requested, count as granted. For example, a request for CAMERA and
                    // READ_PHONE_STATE answered granted, denied makes only READ_PHONE_STATE fail
                    // the check. An empty grantResults, which the platform gives for an
                    // interrupted request, starts nothing further.
                    for (i in permissions.indices)
                        perms.put(permissions[i], grantResults[i])
                    // Check that all permissions are granted
                    if (perms[Manifest.permission.CAMERA] == PackageManager.PERMISSION_GRANTED
                            && perms[Manifest.permission.WRITE_EXTERNAL_STORAGE] == PackageManager.PERMISSION_GRANTED
                            && perms[Manifest.permission.ACCESS_FINE_LOCATION] == PackageManager.PERMISSION_GRANTED
                            && perms[Manifest.permission.ACCESS_COARSE_LOCATION] == PackageManager.PERMISSION_GRANTED
                            && perms[Manifest.permission.VIBRATE] == PackageManager.PERMISSION_GRANTED
                             && perms[Manifest.permission.READ_EXTERNAL_STORAGE] == PackageManager.PERMISSION_GRANTED
                            && perms[Manifest.permission.GET_ACCOUNTS] == PackageManager.PERMISSION_GRANTED
                            && perms[Manifest.permission.READ_PHONE_STATE] == PackageManager.PERMISSION_GRANTED
                            && perms[Manifest.permission.ACCESS_NETWORK_STATE] == PackageManager.PERMISSION_GRANTED) {
                        // process the normal flow
                        Log.d("", "sms & location services permission granted")

                        // Asks nothing more and starts the location client.
                        checkAndRequestPermissions()
                        // RECORD_AUDIO is not part of the check above. If it alone is denied, this
                        // branch still runs, and checkAndRequestPermissions finds it missing and
                        // asks again.
                        val textView: TextView = findViewById(R.id.txt_splash)
                        textView.text = "Connecting..."

                    } else {
                        // Only the rationale branch asks again, after its toast. Without a rationale
                        // (the user chose not to be asked again) the system would deny at once, so
                        // the splash closes after its toast.
                        Log.d("kk", "Some permissions are not granted ask again ")
                        // Some permissions were denied, so show a message
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)
                                || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)
                                || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                                || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.RECORD_AUDIO)) {
                            // A rationale is checked for only five permissions. If, for example,
                            // only READ_PHONE_STATE was denied, none of them is true, and the else
                            // branch finishes the activity.
                            Toast.makeText(this, "Please accept all the permission for functionaluty of the application  ", Toast.LENGTH_SHORT).show()
                            checkAndRequestPermissions()
                        } else {
                            // The activity finishes first, and the toast is shown afterwards as it
                            // closes.
                            finish()
                            Toast.makeText(this, "You need to give some mandatory permissions to continue. Do you want to go to app settings?", Toast.LENGTH_SHORT).show()
                        }
                    }
                }
            }
        }

    }

}
