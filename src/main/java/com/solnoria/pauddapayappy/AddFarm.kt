/*
 * Collects a farm's name, address, size and crop type, stores them on the first locally saved
 * user, and posts them to the add-farm endpoint along with the user's and the farm's coordinates.
 * onCreate wires the activity itself as the focus, click and key listener for the form and builds
 * the crop picker. It then reverse-geocodes the GPS fix to prefill the address. Tapping the
 * address opens MapActivity instead, and its result overwrites the same maplatitude, maplongitude
 * and mapcity fields that uploadData later sends. While the activity is resumed, a local broadcast
 * receiver shows a notification popup whose buttons answer through sendnotify.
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
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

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

import kotlinx.android.synthetic.main.add_farm.*

import java.util.Locale

/**
 * The activity is the listener for all three interfaces, so onFocusChange, onClick and onKey each
 * branch on the view id. onClick serves both the form's views and the crop dialog's containers.
 */
class AddFarm : AppCompatActivity(), View.OnFocusChangeListener, View.OnClickListener, View.OnKeyListener {
    private var type: String? = null
    private var croptypeid: String? = null
    private var typeid: String? = null
    private var croptdialog: AlertDialog? = null
    private var imageData: ImageModel? = null
    private var imageFilePath: String? = null
    private var timeStamp: String? = null
    private var user: UserModel? = null
    private var pathTypeLocal = true

    lateinit var Profilepic: String
    lateinit var mCurrentPhotoPath: String

    /**
     * Farm coordinates and city, kept as strings. They are empty until getAddressFromLatLon or a
     * map result fills them, and whichever of the two runs last decides what uploadData sends.
     */
    var maplatitude = ""
    var maplongitude = ""
    lateinit var mapaddress: String
    var mapcity = ""

    /**
     * Assigned in onCreate just before getLocation is called on it. The returned location goes
     * straight to the geocoder.
     */
    lateinit var gpsTracker: GPSTracker

    /**
     * Only handles the KEY_NOTIFICATION_MESSAGE action. The popup text, push id, farm name and
     * popup type are read from preferences, not from the intent, so it shows whatever those
     * preferences hold when the broadcast arrives.
     */
    var notificationReiver: BroadcastReceiver = object : BroadcastReceiver() {

        override fun onReceive(context: Context?, intent: Intent?) {
            if (KeyPreferences.KEY_NOTIFICATION_MESSAGE == intent?.action) {
                val inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                val builder = AlertDialog.Builder(this@AddFarm, R.style.MyDialogTheme)
                val customView = inflater.inflate(R.layout.activity_pop_up_message_dialog, null)
                val tv_body = customView.findViewById<TextView>(R.id.tv_popup_id)
                val buttonpush = customView.findViewById<Button>(R.id.btnpush)
                val tv_title = customView.findViewById<TextView>(R.id.tv_popup_title)
                val buttonpushno = customView.findViewById<Button>(R.id.btn_push_no)

                tv_body.text = PreferenceManager(this@AddFarm).getStringPreference(KeyPreferences.KEY_NOTIFICATION_MESSAGE)
                builder.setView(customView)
                builder.setCancelable(false)
                val pushid = PreferenceManager(this@AddFarm).getStringPreference(KeyPreferences.KEY_PUSH_ID)
                val helpdialog = builder.create()
                val farmname = PreferenceManager(this@AddFarm).getStringPreference(KeyPreferences.KEY_FARM_NAME)
                val type = PreferenceManager(this@AddFarm).getStringPreference(KeyPreferences.KEY_TYPE)
                // Type 1 shows YES plus the no button and answers 1 or 2 on the push endpoint.
                // Type 2 offers VIEW, which opens HomeActivity. Type 3 is a plain OK. Type 4 shows
                // accept and reject and answers 1 or 0 on the invitation endpoint.
                if (type == "1") {
                    tv_title.text = farmname
                    buttonpushno.visibility = View.VISIBLE
                    buttonpush.visibility = View.VISIBLE
                    buttonpush.text = "YES"

                    buttonpush.setOnClickListener {
                        helpdialog.dismiss()
                        sendnotify(1, pushid, true)
                    }
                    buttonpushno.setOnClickListener {
                        helpdialog.dismiss()
                        sendnotify(2, pushid, true)
                    }
                } else if (type == "2") {
                    buttonpushno.visibility = View.GONE
                    buttonpush.visibility = View.VISIBLE
                    buttonpush.text = "VIEW"
                    buttonpush.setOnClickListener {
                        val intent = Intent(this@AddFarm, HomeActivity::class.java)
                        // Tags the launch so HomeActivity receives from=AddFarm.
                        intent.putExtra("from", "AddFarm")
                        startActivity(intent)
                        helpdialog.dismiss()
                    }
                } else if (type == "3") {
                    buttonpushno.visibility = View.GONE
                    buttonpush.visibility = View.VISIBLE
                    buttonpush.text = "OK"
                    buttonpush.setOnClickListener {
                        helpdialog.dismiss()
                    }

                } else if (type == "4") {
                    buttonpushno.visibility = View.VISIBLE
                    buttonpush.visibility = View.VISIBLE
                    buttonpush.text = this@AddFarm.resources.getString(R.string.accept)
                    buttonpushno.text = this@AddFarm.resources.getString(R.string.reject)
                    buttonpush.setOnClickListener {
                        helpdialog.dismiss()
                        sendnotify(1, pushid, false)
                    }
                    buttonpushno.setOnClickListener {
                        helpdialog.dismiss()
                        sendnotify(0, pushid, false)
                    }
                }
                helpdialog.show()
            }
        }
    }

    /**
     * isPush picks the endpoint: true posts to POST_PUSHID, false to POST_INVITATION. The response
     * and any error are ignored, and the progress dialog is dismissed either way.
     */
    private fun sendnotify(rep: Int, pushid: String, isPush: Boolean) {
        val progressDialog = utils(this).createProgressDialog("Please wait...")
        progressDialog.show()
        val db = DbHelper(this)
        val usersList = db.readUsers()
        var url = ""
        if (isPush) {
            url = Urls.BASE_URL + Urls.POST_PUSHID
        } else {
            url = Urls.BASE_URL + Urls.POST_INVITATION

        }
        // The key travels as a "Key" header, while rep and pushid go as form body parameters.
        val listForHeaders = ArrayList<BasicNameValuePair>()
        listForHeaders.add(BasicNameValuePair("Key", Urls.KEY))

        val list = ArrayList<BasicNameValuePair>()
        list.add(BasicNameValuePair("rep", rep.toString()))
        list.add(BasicNameValuePair("pushid", pushid))

        val b = Ion.with(this)
                .load(url)
        for (header in listForHeaders) {
            b.addHeader(header.name, header.value)
        }
        for (data in list) {
            b.setBodyParameter(data.name, data.value)
        }
        // noCache makes Ion skip its response cache, so each answer reaches the server. The
        // callback runs once, whether the request succeeds or fails.
        b.noCache().asString().setCallback(object : FutureCallback<String> {
            override fun onCompleted(e: Exception?, result: String?) {
                progressDialog.dismiss()
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before addListeners, because the synthetic view properties look
        // up views in it.
        setContentView(R.layout.add_farm)
        addListeners()
        gpsTracker = GPSTracker(this);
        // cropTypeDialog is lateinit and is assigned here, before any later focus or click on the
        // type field can call show on it.
        cropTypeDialog = getCropDialog()
        val location: Location = gpsTracker.getLocation()
        // Geocoding runs synchronously here, on the main thread, during creation.
        getAddressFromLatLon(this, location, this)


    }

    override fun onResume() {
        super.onResume()
        // Registered on each resume, as onPause unregisters the receiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(notificationReiver,
                IntentFilter(KeyPreferences.KEY_NOTIFICATION_MESSAGE))
    }

    override fun onDestroy() {
        // onPause has normally unregistered the receiver already. LocalBroadcastManager ignores a
        // receiver it no longer holds, so this second call then does nothing.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(notificationReiver)
        super.onDestroy()
    }

    override fun onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(notificationReiver)
        super.onPause()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.home, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Only the settings item is handled here, by opening ChangeLanguageActivity. Every other
        // item goes to the default handling.
        return if (item.itemId == R.id.action_settings) {
            startActivity(Intent(this, ChangeLanguageActivity::class.java))
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    private fun setPreviousValuesIfAny(firstLoad: Boolean) {

        val db = DbHelper(this@AddFarm)
        val users = db.readUsers()

        if (users.size > 0) {
            if (users[users.size - 1].status == 2 || users[users.size - 1].status == 3) {
                edt_step2_farm_name.setText(users[users.size - 1].farmName)
                edt_step2_farm_address.setText(users[users.size - 1].farmAddress)
                edt_step2_farm_size.setText(users[users.size - 1].farmSize)
                edt_step2_farm_type.setText(users[users.size - 1].farmCropType)
                if (users[users.size - 1].status == 3) {
                    val intent: Intent
                    if (firstLoad) {
                        intent = Intent(this@AddFarm, HomeActivity::class.java)
                    } else {
                        intent = Intent(this@AddFarm, HomeActivity::class.java)
                        intent.putExtra("first_load", false)
                    }
                    finish()
                    startActivity(intent)
                }
            }
        }
    }

    /**
     * Name, size and type get focus listeners, but the address does not, so its icon turns on
     * through its click in onClick. The type field has both a focus and a click listener: the tap
     * that gives it focus shows the crop dialog via onFocusChange, and later taps while it is
     * focused show it via onClick.
     */
    private fun addListeners() {
        edt_step2_farm_name.onFocusChangeListener = this
        edt_step2_farm_size.onFocusChangeListener = this
        edt_step2_farm_type.onFocusChangeListener = this
        edt_step2_farm_type.isClickable = true
        edt_step2_farm_type.setOnClickListener(this)

        btn_step2_next.setOnClickListener(this)
        edt_step2_farm_address.setOnClickListener(this)

        edt_step2_farm_name.setOnKeyListener(this)
        edt_step2_farm_size.setOnKeyListener(this)
        edt_step2_farm_type.setOnKeyListener(this)
        edt_step2_farm_address.setOnKeyListener(this)

    }

    /**
     * The handler returns false, so the field still gets its normal Enter handling. The order is
     * name to address to size to type. Enter on the type field moves nothing.
     */
    override fun onKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            if (v != null) {
                // Move focus on to the next field of the form
                when (v.id) {
                    R.id.edt_step2_farm_address -> edt_step2_farm_size.requestFocus()
                    R.id.edt_step2_farm_name -> edt_step2_farm_address.requestFocus()
                    R.id.edt_step2_farm_size -> edt_step2_farm_type.requestFocus()
                    else -> {
                    }
                }
            }
        }
        return false
    }

    /**
     * Each field's icon is switched to its grey drawable when focus leaves and to the coloured one
     * when focus arrives. Gaining focus on the type field also opens the crop dialog.
     */
    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        if (!hasFocus) {
            if (v != null && v.id == R.id.edt_step2_farm_name) {
                iv_step2_farm_name.setImageResource(R.drawable.ic_flag_grey)
            }

            if (v != null && v.id == R.id.edt_step2_farm_address) {
                iv_step2_farm_address.setImageResource(R.drawable.ic_location_on_grey)

            }
            if (v != null && v.id == R.id.edt_step2_farm_type) {
                iv_step2_farm_type.setImageResource(R.drawable.ic_local_florist_grey)
            }
            if (v != null && v.id == R.id.edt_step2_farm_size) {
                iv_step2_farm_size.setImageResource(R.drawable.ic_photo_size_select_small_grey)

            }
        } else {
            if (v != null && v.id == R.id.edt_step2_farm_name) {
                iv_step2_farm_name.setImageResource(R.drawable.ic_flag)
            }

            if (v != null && v.id == R.id.edt_step2_farm_address) {
                iv_step2_farm_address.setImageResource(R.drawable.ic_location_on)
            }
            if (v != null && v.id == R.id.edt_step2_farm_type) {
                iv_step2_farm_type.setImageResource(R.drawable.ic_local_florist)
                cropTypeDialog.show()
            }
            if (v != null && v.id == R.id.edt_step2_farm_size) {
                iv_step2_farm_size.setImageResource(R.drawable.ic_photo_size_select_small)
            }
        }
    }

    /**
     * Every click passes through all three blocks in turn. The first block handles the form's own
     * views, the second and third map the crop containers to names, and the last handles the
     * address field.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.edt_step2_farm_type -> {
                cropTypeDialog.show()
            }
            R.id.btn_step2_next -> {
                postRequestAndContinue()
            }
        }

        // The "Crop" default is never written to the field, because the text is only set for the
        // six container ids, each of which overrides it. For example, tapping ll_container_rice
        // sets the type field to "Rice" and dismisses the dialog.
        var cropTypeString = "Crop"
        when (v?.id) {
            R.id.ll_container_other -> cropTypeString = "Other"
            R.id.ll_container_maize -> cropTypeString = "Maize"
            R.id.ll_container_sugarcane -> cropTypeString = "Sugarcane"
            R.id.ll_container_wheat -> cropTypeString = "Wheat"
            R.id.ll_container_rice -> cropTypeString = "Rice"
            R.id.ll_container_cotton -> cropTypeString = "Cotton"
        }
        if (v != null) {
            if (v.id == R.id.ll_container_other || v.id == R.id.ll_container_maize || v.id == R.id.ll_container_cotton || v.id == R.id.ll_container_wheat || v.id == R.id.ll_container_rice || v.id == R.id.ll_container_sugarcane) {
                edt_step2_farm_type.setText(cropTypeString)
                // The crop dialog is built non-cancelable, so picking one of the six crops is how
                // it closes.
                if (cropTypeDialog.isShowing) {
                    cropTypeDialog.dismiss()
                }
            }
        }

        if (v != null) {
            if (v.id == R.id.edt_step2_farm_address) {
                iv_step2_farm_address.setImageResource(R.drawable.ic_location_on)
                // REQUEST_ADDRESS ties this launch to the branch in onActivityResult that reads
                // the chosen place.
                startActivityForResult(Intent(applicationContext, MapActivity::class.java), REQUEST_ADDRESS)
            }
        }
    }

    /**
     * Expects at least one stored user, because the first user in readUsers receives the form
     * values. Nothing is sent unless all four fields pass isValidated.
     */
    private fun postRequestAndContinue() {
        if (isValidated()) {

            val farmName = edt_step2_farm_name.text.toString()
            val farmSize = edt_step2_farm_size.text.toString()
            val farmAddress = edt_step2_farm_address.text.toString()
            val cropType = edt_step2_farm_type.text.toString()

            // Save to db
            val db = DbHelper(this@AddFarm)
            val users = db.readUsers()
            val user = users[0]
            user.farmName = farmName
            user.farmAddress = farmAddress
            user.farmSize = farmSize
            user.farmCropType = cropType
            db.insertUser(user)

            // When offline, the values are only kept locally: a snackbar is shown and the activity
            // moves to HomeActivity without calling uploadData.
            if (!utils(this).checkInternet()) {
                utils(this).showSnackBar("No Internet Available",
                        main_step2)
                finish()
                startActivity(Intent(this@AddFarm, HomeActivity::class.java))

            } else
                uploadData(user)

        }
    }

    lateinit var cropTypeDialog: AlertDialog
    /**
     * Builds the crop picker from crop_type_dialog. It hides the farm, new-crop and new-harvest
     * containers, leaving six crop choices that all route to onClick.
     */
    private fun getCropDialog(): AlertDialog {
        val builder = AlertDialog.Builder(this)
        val view = layoutInflater.inflate(R.layout.crop_type_dialog, null)
        val containerFarm = view.findViewById<LinearLayout>(R.id.ll_container_farm)
        val containerNewCrop = view.findViewById<LinearLayout>(R.id.ll_container_new_crop)
        val containerNewHarvest = view.findViewById<LinearLayout>(R.id.ll_container_new_harvest)
        val containerOther = view.findViewById<LinearLayout>(R.id.ll_container_other)
        val containerCotton = view.findViewById<LinearLayout>(R.id.ll_container_cotton)
        val containerMaize = view.findViewById<LinearLayout>(R.id.ll_container_maize)
        val containerSugarcane = view.findViewById<LinearLayout>(R.id.ll_container_sugarcane)
        val containerWheat = view.findViewById<LinearLayout>(R.id.ll_container_wheat)
        val containerRice = view.findViewById<LinearLayout>(R.id.ll_container_rice)

        containerNewCrop.visibility = View.GONE
        containerFarm.visibility = View.GONE
        containerNewHarvest.visibility = View.GONE

        containerOther.setOnClickListener(this)
        containerCotton.setOnClickListener(this)
        containerMaize.setOnClickListener(this)
        containerSugarcane.setOnClickListener(this)
        containerWheat.setOnClickListener(this)
        containerRice.setOnClickListener(this)


        builder.setView(view)
        builder.setCancelable(false)
        return builder.create()
    }

    private fun uploadData(user: UserModel) {
        val progressDialog = utils(this).createProgressDialog("Please wait...")
        progressDialog.show()
        val url = Urls.BASE_URL + Urls.ADD_FARM
        val loc = user.location
        // user.location is expected as "lat,lng". For example, "12.5,77.3" gives latitude "12.5"
        // and longitude "77.3". Anything with fewer than two parts sends both as empty strings,
        // and parts after the second are ignored.
        val locArray = loc.split(",")
        var latitude = ""
        var longitude = ""
        if (locArray.size > 1) {
            latitude = locArray[0]
            longitude = locArray[1]
        }
        val db = DbHelper(this@AddFarm)
        // The users are read again here, and userid comes from the first stored user's farmerId,
        // not from the user parameter.
        val usersList = db.readUsers()

        val listForHeaders = ArrayList<BasicNameValuePair>()
        listForHeaders.add(BasicNameValuePair("Key", Urls.KEY))

        val list = ArrayList<BasicNameValuePair>()
        list.add(BasicNameValuePair("userid", usersList[0].farmerId.toString()))
        list.add(BasicNameValuePair("latitude", latitude))
        list.add(BasicNameValuePair("longitude", longitude))
        list.add(BasicNameValuePair("phone_model", user.phoneModel))
        list.add(BasicNameValuePair("farm_name", user.farmName))
        list.add(BasicNameValuePair("farm_address", user.farmAddress))
        list.add(BasicNameValuePair("farm_size", user.farmSize))
        list.add(BasicNameValuePair("crop", user.farmCropType))
        list.add(BasicNameValuePair("device_token", user.deviceToken))
        list.add(BasicNameValuePair("city", user.cityName))
        // The farm coordinates come from the map screen or the geocoder, not from user.location.
        // They stay empty when neither getAddressFromLatLon nor onActivityResult has set them.
        list.add(BasicNameValuePair("farm_latitude", maplatitude))
        list.add(BasicNameValuePair("farm_longitude", maplongitude))
        list.add(BasicNameValuePair("farm_city", mapcity))


        val b = Ion.with(this)
                .load(url)
        for (header in listForHeaders) {
            b.addHeader(header.name, header.value)
        }
        for (data in list) {
            b.setBodyParameter(data.name, data.value)
        }
        b.noCache().asString().setCallback(object : FutureCallback<String> {
            override fun onCompleted(e: Exception?, result: String?) {
                progressDialog.dismiss()
                // status 3 is set on the passed object whatever the outcome. Only a request
                // without an exception finishes the form and opens HomeActivity; after an error
                // the form stays open for another attempt.
                user.status = 3
                if (e == null) {
                    finish()
                    startActivity(Intent(this@AddFarm, HomeActivity::class.java))

                }
            }
        })
    }

    lateinit var openGalleryDialog: AlertDialog

    /**
     * Checks the fields in the order name, address, size, type, marks only the first empty one
     * with "Required" and stops there. With both name and size empty, only the name is flagged. A
     * value of spaces counts as filled.
     */
    private fun isValidated(): Boolean {
        var isValid: Boolean
        if (edt_step2_farm_name.text.toString().equals("", true)) {
            edt_step2_farm_name.error = "Required"
            isValid = false
        } else if (edt_step2_farm_address.text.toString().equals("", true)) {
            edt_step2_farm_address.error = "Required"
            isValid = false
        } else if (edt_step2_farm_size.text.toString().equals("", true)) {
            edt_step2_farm_size.error = "Required"
            isValid = false
        } else if (edt_step2_farm_type.text.toString().equals("", true)) {
            edt_step2_farm_type.error = "Required"
            isValid = false
        } else {
            isValid = true
        }
        return isValid
    }


    /**
     * Only REQUEST_ADDRESS is handled, and resultCode is not checked, so any returned data is used
     * whatever its code. Latitude and longitude go through toString, so they work whatever type
     * the map screen put in the extras. super runs for every request code.
     */
    @TargetApi(Build.VERSION_CODES.M)
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        if (requestCode == REQUEST_ADDRESS) {
            try {
                if (data == null) {
                    throw NullPointerException()
                }

                // The fields are assigned in order, so a failure partway leaves the earlier ones
                // updated. A null intent or a missing extra other than the city (a place outside a
                // city has none) lands in the empty catch and leaves the typed address unchanged.
                maplatitude = data.extras.get("latitude").toString()
                maplongitude = data.extras.get("longitude").toString()
                mapaddress = data.extras.get("address") as String
                // A missing city becomes an empty string rather than failing.
                mapcity = data.extras.get("city") as String? ?: ""


                edt_step2_farm_address.setText(mapaddress)


            } catch (e: Exception) {
            }


        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Asks the geocoder for at most one address. An empty result makes addresses[0] throw, and the
     * catch then leaves the map fields and the address field as they were. A geocoder I/O failure
     * takes the same path.
     */
    private fun getAddressFromLatLon(context: Context, location: Location, activity: Activity) {
        val geocoder: Geocoder

        geocoder = Geocoder(context, Locale.getDefault())
        try{
            val addresses = geocoder.getFromLocation(location.latitude, location.longitude, 1)

            val thoroughfare = addresses[0].getAddressLine(0)
            val city = addresses[0].getLocality()
            val state = addresses[0].getAdminArea()
            val country = addresses[0].getCountryName()
            val postalCode = addresses[0].getPostalCode()
            val featureName = addresses[0].getFeatureName()

            maplatitude = location.latitude.toString()
            maplongitude = location.longitude.toString()
            // Null parts of the address print as "null" in these templates, which is why mapcity
            // alone falls back to an empty string. mapaddress keeps six parts, while the field
            // shows only the first four.
            mapaddress = "$thoroughfare $city $state $country $postalCode $featureName"
            mapcity = city ?: ""

            // The text set here is what postRequestAndContinue later reads as the farm address,
            // unless the user picks a place on the map.
            edt_step2_farm_address.setText("${addresses[0].getAddressLine(0)} ${addresses[0].getLocality()} ${addresses[0].getAdminArea()} ${addresses[0].getCountryName()}")
        }catch (e : Exception){
            e.printStackTrace()
        }
    }


    companion object {
        /**
         * Request code that onActivityResult compares against to recognise the map screen's
         * result.
         */
        private var REQUEST_ADDRESS = 204
    }
}
