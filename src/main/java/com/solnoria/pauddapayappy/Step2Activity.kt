/*
 * Collects a farmer's farm name, address, size and crop type, saves them on the stored user row
 * and uploads that row to the server. onCreate wires the listeners, starts GPSTracker and prefills
 * the address by reverse geocoding. Tapping the address opens MapActivity, and its result in
 * onActivityResult replaces the address and the map coordinates held in the activity's fields. The
 * crop field shows a dialog whose crop rows send their clicks back to onClick, which writes the
 * chosen name. The next button runs isValidated, stores the row with status 2, then uploadData
 * posts it; a "success" reply stores status 3, and setPreviousValuesIfAny then moves on to
 * HomeActivity.
 */
package com.solnoria.pauddapayappy

import android.annotation.TargetApi
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.location.Geocoder
import android.location.Location
import android.os.Build
import android.os.Bundle
import android.support.v4.content.LocalBroadcastManager
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.solnoria.pauddapayappy.db.DbHelper
import com.solnoria.pauddapayappy.db.dom.ImageModel
import com.solnoria.pauddapayappy.db.dom.UserModel
import com.solnoria.pauddapayappy.general.KeyPreferences
import com.solnoria.pauddapayappy.general.PreferenceManager
import com.solnoria.pauddapayappy.general.Urls
import com.solnoria.pauddapayappy.general.utils
import com.koushikdutta.async.future.FutureCallback
import com.koushikdutta.async.http.BasicNameValuePair
import com.koushikdutta.ion.Ion

import java.util.ArrayList
import java.util.Locale

import org.json.JSONObject

/**
 * Acts as its own focus, click and key listener, so each callback tells views apart by id. The
 * crop dialog's rows share the same onClick.
 */
class Step2Activity : AppCompatActivity(), View.OnFocusChangeListener, View.OnClickListener, View.OnKeyListener {

    private var user: UserModel? = null

    private var typeid: String? = null
    private var croptypeid: String? = null

    private var imageFilePath: String? = null

    private var type: String? = null

    private var imageData: ImageModel? = null

    private var pathTypeLocal = true

    private var croptdialog: AlertDialog? = null

    private var timeStamp: String? = null

    lateinit var cropTypeDialog: AlertDialog

    lateinit var openGalleryDialog: AlertDialog

    lateinit var mCurrentPhotoPath: String

    /**
     * Created in onCreate. Only canGetLocation and location are read, each once, while the screen
     * starts.
     */
    lateinit var gpsTracker: GPSTracker

    /**
     * Farm coordinates and city are sent as farm_latitude, farm_longitude and farm_city.
     * getAddressFromLatLon or the MapActivity result fills them, and they stay empty strings when
     * neither succeeds. mapaddress is only shown; the uploaded farm_address comes from the edit
     * text.
     */
    var mapaddress = ""

    var maplatitude = ""

    var maplongitude = ""

    var Profilepic = ""

    var mapcity = ""

    /**
     * Reacts only to the KEY_NOTIFICATION_MESSAGE action. The text comes from the preference saved
     * under that same key, not from the intent, so the sender must store it before broadcasting.
     * The dialog cannot be cancelled by back or an outside touch; only its OK button closes it.
     */
    var notificationReiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent?.action == KeyPreferences.KEY_NOTIFICATION_MESSAGE && this@Step2Activity != null) {
                val inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                val builder = AlertDialog.Builder(this@Step2Activity, R.style.MyDialogTheme)
                val view = inflater.inflate(R.layout.activity_pop_up_message_dialog, null)

                val message = view.findViewById<TextView>(R.id.tv_popup_message)
                message.text = PreferenceManager(this@Step2Activity).getStringPreference(KeyPreferences.KEY_NOTIFICATION_MESSAGE)
                builder.setView(view)
                builder.setCancelable(false)
                val dialog = builder.create()
                view.findViewById<Button>(R.id.btn_psh_ok).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        dialog.dismiss()
                    }
                })
                dialog.show()

            }
        }

    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.home, menu)
        return true
    }

    /**
     * Settings opens ChangeLanguageActivity. Returning false leaves the item unconsumed, so normal
     * menu handling continues.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_settings -> {
                val intent = Intent(this, ChangeLanguageActivity::class.java)
                startActivity(intent)
                return false
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_step2)
        val context: Context = this

        // Listeners go on before cropTypeDialog is assigned at the end of onCreate. The crop
        // field's focus and click callbacks read that lateinit, so they must not fire before the
        // assignment.
        addListeners() // add listeners to all components

        gpsTracker = GPSTracker(context)

        if (!gpsTracker.canGetLocation) {
            Toast.makeText(context, "Please enable gps and network for proper functinality of application", Toast.LENGTH_SHORT).show()
        }

        val edt_farm_address = findViewById<EditText>(R.id.edt_step2_farm_address)
        // A single space sits in the field until geocoding replaces it. When no location is known
        // or geocoding fails, the space stays, and being non-empty it passes isValidated.
        edt_farm_address.setText(" ")
        if (gpsTracker.location != null) {
            // Geocoder.getFromLocation is synchronous, so the lookup runs on the main thread
            // before the screen appears.
            getAddressFromLatLon(this, gpsTracker.location, this)
        }

        // Each read of cropDialog builds a new dialog, so it is read once and kept here.
        // onFocusChange and onClick reuse this instance.
        cropTypeDialog = cropDialog

    }

    override fun onResume() {
        super.onResume()
        // Paired with the unregister in onPause, so the popup appears only while this screen is in
        // the foreground.
        LocalBroadcastManager.getInstance(this).registerReceiver(notificationReiver, IntentFilter(KeyPreferences.KEY_NOTIFICATION_MESSAGE))

    }

    override fun onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(notificationReiver)
        super.onDestroy()
    }

    override fun onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(notificationReiver)

        super.onPause()
    }

    /**
     * Reads the last stored user. Status 2 or 3 refills the four fields from it, and status 3 also
     * leaves for HomeActivity. With no rows or any other status, nothing changes. firstLoad false
     * only adds the first_load extra set to false; the one caller here passes true.
     */
    private fun setPreviousValuesIfAny(firstLoad: Boolean) {
        val context: Context = this
        val usersList = DbHelper(context).readUsers()
        if (usersList.size > 0 && (usersList[usersList.size - 1].status == 2 || usersList[usersList.size - 1].status == 3)) {
            findViewById<EditText>(R.id.edt_step2_farm_name).setText(usersList[usersList.size - 1].farmName)
            findViewById<EditText>(R.id.edt_step2_farm_address).setText(usersList[usersList.size - 1].farmAddress)
            findViewById<EditText>(R.id.edt_step2_farm_size).setText(usersList[usersList.size - 1].farmSize)
            findViewById<EditText>(R.id.edt_step2_farm_type).setText(usersList[usersList.size - 1].farmCropType)
            if (usersList[usersList.size - 1].status == 3) {
                val intent: Intent
                if (firstLoad) {
                    intent = Intent(context, HomeActivity::class.java)
                } else {
                    intent = Intent(context, HomeActivity::class.java)
                    intent.putExtra("first_load", false)
                }
                // finishAffinity finishes this activity and those below it with the same affinity,
                // so back from HomeActivity does not return to these steps. The new activity is
                // started after that.
                finishAffinity()
                startActivity(intent)
                finish()
            }
        }
    }

    /**
     * Focus icons are wired for name, size and type only. The address field gets click and key
     * listeners, and its click opens the map. Enter on any of the four fields goes to onKey.
     */
    private fun addListeners() {
        val edt_farm_name = findViewById<EditText>(R.id.edt_step2_farm_name)
        edt_farm_name.onFocusChangeListener = this
        val edt_farm_size = findViewById<EditText>(R.id.edt_step2_farm_size)
        edt_farm_size.onFocusChangeListener = this
        val edt_farm_type = findViewById<EditText>(R.id.edt_step2_farm_type)
        edt_farm_type.onFocusChangeListener = this

        edt_farm_type.isClickable = true
        edt_farm_type.setOnClickListener(this)
        findViewById<Button>(R.id.btn_step2_next).setOnClickListener(this)
        findViewById<EditText>(R.id.edt_step2_farm_address).setOnClickListener(this)
        findViewById<EditText>(R.id.edt_step2_farm_name).setOnKeyListener(this)
        findViewById<EditText>(R.id.edt_step2_farm_size).setOnKeyListener(this)
        findViewById<EditText>(R.id.edt_step2_farm_type).setOnKeyListener(this)
        findViewById<EditText>(R.id.edt_step2_farm_address).setOnKeyListener(this)
        findViewById<ImageView>(R.id.iv_helper2).setOnClickListener(this)
    }

    /**
     * Enter moves focus from name to address to size to type. Enter on the type field matches no
     * branch. Key down and key up both reach here, and returning false lets the field still
     * process the key.
     */
    override fun onKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            if (v != null) {
                when (v.id) {
                    R.id.edt_step2_farm_address -> {
                        val edt_farm_size = findViewById<EditText>(R.id.edt_step2_farm_size)
                        edt_farm_size.requestFocus()
                    }
                    R.id.edt_step2_farm_name -> {
                        val edt_farm_address = findViewById<EditText>(R.id.edt_step2_farm_address)
                        edt_farm_address.requestFocus()
                    }
                    R.id.edt_step2_farm_size -> {
                        val edt_farm_type = findViewById<EditText>(R.id.edt_step2_farm_type)
                        edt_farm_type.requestFocus()
                    }
                }
            }
        }
        return false
    }

    /**
     * Swaps each field's icon: the grey drawable on focus loss, the coloured one on focus gain.
     * Gaining focus on the crop type field also shows the crop dialog, so a tap can reach the
     * dialog through both this method and onClick.
     */
    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        if (!hasFocus) {
            if (v != null && v.id == R.id.edt_step2_farm_name) {
                findViewById<ImageView>(R.id.iv_step2_farm_name).setImageResource(R.drawable.ic_flag_grey)
            }
            if (v != null && v.id == R.id.edt_step2_farm_address) {
                findViewById<ImageView>(R.id.iv_step2_farm_address).setImageResource(R.drawable.ic_location_on_grey)
            }
            if (v != null && v.id == R.id.edt_step2_farm_type) {
                findViewById<ImageView>(R.id.iv_step2_farm_type).setImageResource(R.drawable.ic_local_florist_grey)
            }
            if (v != null && v.id == R.id.edt_step2_farm_size) {
                findViewById<ImageView>(R.id.iv_step2_farm_size).setImageResource(R.drawable.ic_photo_size_select_small_grey)
            }
        } else {
            if (v != null && v.id == R.id.edt_step2_farm_name) {
                findViewById<ImageView>(R.id.iv_step2_farm_name).setImageResource(R.drawable.ic_flag)
            }
            if (v != null && v.id == R.id.edt_step2_farm_address) {
                findViewById<ImageView>(R.id.iv_step2_farm_address).setImageResource(R.drawable.ic_location_on)
            }
            if (v != null && v.id == R.id.edt_step2_farm_type) {
                findViewById<ImageView>(R.id.iv_step2_farm_type).setImageResource(R.drawable.ic_local_florist)
                cropTypeDialog.show()
            }
            if (v != null && v.id == R.id.edt_step2_farm_size) {
                findViewById<ImageView>(R.id.iv_step2_farm_size).setImageResource(R.drawable.ic_photo_size_select_small)
            }
        }
    }

    /**
     * Handles clicks from the form and from the crop dialog's rows. The first when starts actions.
     * The second maps a crop row id to its label; "Crop" is the fallback for other ids but is
     * never written, because the check below passes only for the six crop rows.
     */
    override fun onClick(v: View?) {
        val id = v?.id
        when (id) {
            R.id.edt_step2_farm_type -> cropTypeDialog.show()
            R.id.btn_step2_next -> postRequestAndContinue()
        }
        val title: String
        when (id) {
            R.id.ll_container_wheat -> title = "Wheat"
            R.id.ll_container_other -> title = "Other"
            R.id.ll_container_rice -> title = "Rice"
            R.id.ll_container_maize -> title = "Maize"
            R.id.ll_container_cotton -> title = "Cotton"
            R.id.ll_container_sugarcane -> title = "Sugarcane"
            else -> title = "Crop"
        }

        if (v != null && (v.id == R.id.ll_container_other || v.id == R.id.ll_container_maize || v.id == R.id.ll_container_cotton || v.id == R.id.ll_container_wheat || v.id == R.id.ll_container_rice || v.id == R.id.ll_container_sugarcane)) {
            val edt_farm_type = findViewById<EditText>(R.id.edt_step2_farm_type)
            edt_farm_type.setText(title)
            // Dismisses only when showing. The instance stays in cropTypeDialog and can be shown
            // again.
            if (cropTypeDialog.isShowing) {
                cropTypeDialog.dismiss()

            }

        }

        // The address icon is coloured on tap because the address field has no focus listener. The
        // picked place comes back in onActivityResult under REQUEST_ADDRESS.
        if (v != null && v.id == R.id.edt_step2_farm_address) {
            findViewById<ImageView>(R.id.iv_step2_farm_address).setImageResource(R.drawable.ic_location_on)
            val intent = Intent(applicationContext, MapActivity::class.java)
            startActivityForResult(intent, REQUEST_ADDRESS)
        }

        if (v != null && v.id == R.id.iv_helper2) {
            // Hidden only in the current view; nothing stores it, so a recreated layout shows the
            // helper again.
            findViewById<ImageView>(R.id.iv_helper2).visibility = View.GONE
        }

    }

    /**
     * Runs only when all four fields are filled. It expects a user row saved earlier and updates
     * the first one, users[0]; an empty table makes that index throw. Status 2 is stored before
     * any network check, so the entered values are saved even when offline.
     */
    private fun postRequestAndContinue() {
        if (isValidated()) {
            val farmName = findViewById<EditText>(R.id.edt_step2_farm_name).text.toString()
            val farmSize = findViewById<EditText>(R.id.edt_step2_farm_size).text.toString()
            val farmAddress = findViewById<EditText>(R.id.edt_step2_farm_address).text.toString()
            val farmType = findViewById<EditText>(R.id.edt_step2_farm_type).text.toString()

            val context: Context = this

            val helper = DbHelper(context)
            val users = helper.readUsers()
            val model = users[0]
            model.farmName = farmName
            model.farmAddress = farmAddress
            model.farmSize = farmSize
            model.farmCropType = farmType
            model.status = 2

            helper.insertUser(model)

            // Offline, only a snackbar is shown. The row stays at status 2, and the user must
            // press next again to upload.
            if (!utils(context).checkInternet()) {
                utils(context).showSnackBar("No Internet Available", findViewById<RelativeLayout>(R.id.main_step2))
            } else {
                uploadData(model)

            }

        }

    }

    /**
     * Builds a fresh dialog on every read. Three containers are hidden, and the six crop rows
     * route their clicks to this activity's onClick, which fills the field and dismisses the
     * dialog. Being non-cancelable, it closes only when a crop is picked.
     */
    private val cropDialog: AlertDialog
        get() {
            val builder = AlertDialog.Builder(this)
            val view = layoutInflater.inflate(R.layout.crop_type_dialog, null)
            val llcontaineFarm = view.findViewById<LinearLayout>(R.id.ll_container_farm)
            val llNewContainer = view.findViewById<LinearLayout>(R.id.ll_container_new_crop)
            val llNewHarvest = view.findViewById<LinearLayout>(R.id.ll_container_new_harvest)
            val llother = view.findViewById<LinearLayout>(R.id.ll_container_other)
            val llcotton = view.findViewById<LinearLayout>(R.id.ll_container_cotton)
            val llmaize = view.findViewById<LinearLayout>(R.id.ll_container_maize)
            val llSugarcane = view.findViewById<LinearLayout>(R.id.ll_container_sugarcane)
            val llwheat = view.findViewById<LinearLayout>(R.id.ll_container_wheat)
            val llrice = view.findViewById<LinearLayout>(R.id.ll_container_rice)
            llNewContainer.visibility = View.GONE
            llcontaineFarm.visibility = View.GONE
            llNewHarvest.visibility = View.GONE
            llother.setOnClickListener(this)
            llcotton.setOnClickListener(this)
            llmaize.setOnClickListener(this)
            llSugarcane.setOnClickListener(this)
            llwheat.setOnClickListener(this)
            llrice.setOnClickListener(this)

            builder.setView(view)
            builder.setCancelable(false)
            return builder.create()

        }

    /**
     * Posts the user as form fields with the Key header and skips the response cache. The progress
     * dialog stays up until the callback runs.
     */
    private fun uploadData(userModel: UserModel) {
        val context: Context = this // get context

        // create progress dialog and show it
        val dialog = utils(context).createProgressDialog("Please wait...")
        dialog.show()

        // upload user data
        val url = Urls.BASE_URL + Urls.FARMER_INFO_UPLOAD
        // location is expected as "lat,lng": "12.5,77.3" gives latitude "12.5" and longitude
        // "77.3". A value without a comma leaves both empty, and parts after the second are
        // ignored.
        val latlng = userModel.location.split(",")
        var latitude = ""
        var longitude = ""
        if (latlng.size > 1) {
            latitude = latlng[0]
            longitude = latlng[1]
        }

        val headers = ArrayList<BasicNameValuePair>()
        headers.add(BasicNameValuePair("Key", Urls.KEY))

        val parameters = ArrayList<BasicNameValuePair>()
        parameters.add(BasicNameValuePair("email", userModel.primaryEmail))
        parameters.add(BasicNameValuePair("name", userModel.name))
        parameters.add(BasicNameValuePair("phone", userModel.phoneNumber))
        parameters.add(BasicNameValuePair("imei", userModel.imei))
        parameters.add(BasicNameValuePair("age", userModel.age.toString()))
        parameters.add(BasicNameValuePair("latitude", latitude))
        parameters.add(BasicNameValuePair("longitude", longitude))
        parameters.add(BasicNameValuePair("phone_model", userModel.phoneModel))
        parameters.add(BasicNameValuePair("farm_name", userModel.farmName))
        // farm_address is left out when null rather than sent as an empty value.
        if (userModel.farmAddress != null) {
            parameters.add(BasicNameValuePair("farm_address", userModel.farmAddress))
        }
        parameters.add(BasicNameValuePair("farm_size", userModel.farmSize))
        parameters.add(BasicNameValuePair("farm_croptype", userModel.farmCropType))
        parameters.add(BasicNameValuePair("device_token", userModel.deviceToken))
        parameters.add(BasicNameValuePair("city", userModel.cityName))
        parameters.add(BasicNameValuePair("Profilepic", userModel.picture))
        // Farm coordinates come from the activity fields, not the user row, so they reflect this
        // session's geocoded or map-picked point.
        parameters.add(BasicNameValuePair("farm_latitude", maplatitude))
        parameters.add(BasicNameValuePair("farm_longitude", maplongitude))
        parameters.add(BasicNameValuePair("farm_city", mapcity))

        val builders = Ion.with(context).load(url)

        for (header in headers) {
            builders.addHeader(header.name, header.value)
        }

        for (parameter in parameters) {
            builders.setBodyParameter(parameter.name, parameter.value)

        }

        builders.noCache().asString().setCallback(object : FutureCallback<String> {
            override fun onCompleted(e: Exception?, result: String?) {
                dialog.dismiss()
                // The status becomes 3 only in memory at this point. It reaches the database only
                // through the insertUser call below, on a "success" reply. On a network error,
                // nothing is stored and the saved row keeps status 2.
                userModel.status = 3
                // A network error only dismisses the progress dialog: no message, no save and no
                // navigation.
                if (e == null) {
                    try {
                        // A non-JSON reply, or a missing or non-string "status", throws into the
                        // catch below.
                        val jsonObject = JSONObject(result)

                        // On "401" the toast shows and finishAffinity closes the activities, but
                        // the code below still runs: the success check fails, then
                        // setPreviousValuesIfAny follows.
                        if (jsonObject.getString("status").equals("401", ignoreCase = true)) {
                            Toast.makeText(this@Step2Activity, "Your account is deactivated", Toast.LENGTH_LONG).show()
                            finishAffinity()
                        }

                        // farmerId is taken from "data", and the sync is reported and stored, only
                        // on "success". Otherwise the stored row keeps status 2.
                        if (jsonObject.getString("status").equals("success", ignoreCase = true)) {
                            // getInt throws when "data" is not a number. That jumps to the catch
                            // before insertUser, so nothing is stored.
                            userModel.farmerId = jsonObject.getInt("data")
                            Log.d("result", result)
                            Toast.makeText(this@Step2Activity, "Sync successful", Toast.LENGTH_LONG).show()
                            DbHelper(this@Step2Activity).insertUser(userModel)
                        }

                    } catch (ignore: Exception) {
                        // json response is unexpected
                    }
                    // Runs once on both paths: after the stored status 3 it opens HomeActivity.
                    // When parsing fails or the reply is no "success", the stored status is still
                    // 2. This call then only refills the fields, and the screen stays open.
                    setPreviousValuesIfAny(true)
                }
            }
        })
    }

    /**
     * Checks name, address, size and type in that order and stops at the first empty one, so only
     * that field gets the "Required" error. The case-ignoring comparison with "" is just an
     * emptiness test, and whitespace is not trimmed.
     */
    private fun isValidated(): Boolean {
        val edt_farm_name = findViewById<EditText>(R.id.edt_step2_farm_name)
        if (edt_farm_name.text.toString().equals("", ignoreCase = true)) {
            edt_farm_name.error = "Required"
            return false
        }

        val edt_farm_address = findViewById<EditText>(R.id.edt_step2_farm_address)
        if (edt_farm_address.text.toString().equals("", ignoreCase = true)) {
            edt_farm_address.error = "Required"
            return false
        }

        val edtfarmSize = findViewById<EditText>(R.id.edt_step2_farm_size)
        if (edtfarmSize.text.toString().equals("", ignoreCase = true)) {
            edtfarmSize.error = "Required"
            return false
        }

        val edt_farm_type = findViewById<EditText>(R.id.edt_step2_farm_type)
        if (edt_farm_type.text.toString().equals("", ignoreCase = true)) {
            edt_farm_type.error = "Required"
            return false
        }

        return true
    }

    /**
     * TargetApi only silences lint for this method and does not change behaviour on older devices.
     * Any request code other than REQUEST_ADDRESS goes only to super.
     */
    @TargetApi(Build.VERSION_CODES.M)
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            REQUEST_ADDRESS -> {
                try {
                    // resultCode is not checked. A cancelled pick gives null data, and the null
                    // assertion throws into the catch, so the earlier values stay. Latitude and
                    // longitude accept any type through toString. Address must be a String and city
                    // a String or missing (a place outside a city). Otherwise the cast throws after
                    // the coordinates have already been overwritten.
                    maplatitude = data!!.extras!!.get("latitude").toString()
                    maplongitude = data.extras!!.get("longitude").toString()
                    mapaddress = data.extras!!.get("address") as String
                    mapcity = data.extras!!.get("city") as String? ?: ""
                    findViewById<EditText>(R.id.edt_step2_farm_address).setText(mapaddress)
                } catch (ignore: Exception) {
                }

            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }


    /**
     * Reverse-geocodes at most one result synchronously. An empty result list makes addresses[0]
     * throw, and an unavailable geocoder service throws IOException. Both are caught, and the map
     * fields and the address text stay as they were.
     */
    private fun getAddressFromLatLon(context: Context, point: Location, act: Activity) {
        val geocoder = Geocoder(context, Locale.getDefault())

        try {
            val addresses = geocoder.getFromLocation(point.latitude, point.longitude, 1)
            val resultAddress = addresses[0].getAddressLine(0)
            val city = addresses[0].locality
            val state = addresses[0].adminArea
            val country = addresses[0].countryName
            val postalCode = addresses[0].postalCode
            // Null parts are concatenated as the text "null": with locality null, the address
            // reads "... null ...". fullAddress also adds the postal code and feature name and is
            // kept only in mapaddress; the field below shows four parts.
            val fullAddress = resultAddress + " " + city + " " + state + " " + country + " " + postalCode + " " + addresses[0].featureName
            val latitude = point.latitude
            val longitude = point.longitude

            maplatitude = latitude.toString()
            maplongitude = longitude.toString()
            mapaddress = fullAddress
            // locality may be null. The city then falls back to "", so farm_city is never the text
            // "null".
            mapcity = city ?: ""

            findViewById<EditText>(R.id.edt_step2_farm_address).setText(addresses[0].getAddressLine(0) +
                    " " + addresses[0].locality + " " + addresses[0].adminArea + " " + addresses[0].countryName)

        } catch (e: Exception) {
            e.printStackTrace()

        }

    }

    companion object {

        /**
         * Request code for MapActivity. onActivityResult matches it to read the picked place.
         */
        private var REQUEST_ADDRESS = 204
    }
}
