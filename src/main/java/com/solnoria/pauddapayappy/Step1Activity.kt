/*
 * Collects a user's name, age, phone number, email and profile picture on a first setup screen,
 * writes them into the first stored user record and moves on to Step2Activity. The values come
 * from the form when the next button passes validation, or from a Facebook Graph "me" request
 * after login; both paths fill the same UserModel fields, set status to 1 and call
 * DbHelper.insertUser before finishing. A picture comes from the camera or the gallery, is shown
 * scaled and turned by its EXIF orientation, and is uploaded as multipart with Ion. imageFilePath
 * is the state these steps share, so it must point to the picture before it is decoded. While the
 * screen is resumed, a local broadcast opens a message dialog.
 */
package com.solnoria.pauddapayappy

import android.annotation.TargetApi
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.graphics.drawable.BitmapDrawable
import android.media.ExifInterface
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.provider.Settings
import android.support.v4.content.FileProvider
import android.support.v4.content.LocalBroadcastManager
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.telephony.TelephonyManager
import android.text.TextUtils
import android.util.Log
import android.util.Patterns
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
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.FacebookSdk
import com.facebook.GraphRequest
import com.facebook.appevents.AppEventsLogger
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.facebook.login.widget.LoginButton
import com.karumi.dexter.Dexter
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionDeniedResponse
import com.karumi.dexter.listener.PermissionGrantedResponse
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.single.PermissionListener
import com.koushikdutta.async.http.BasicNameValuePair
import com.koushikdutta.ion.Ion
import com.koushikdutta.ion.ProgressCallback
import com.koushikdutta.ion.builder.Builders

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Arrays
import java.util.Calendar
import java.util.Date

import org.json.JSONObject

/**
 * The activity is its own focus, click and key listener for the form fields, the picture views and
 * the picker dialog's two rows, so each handler branches on the view id.
 */
class Step1Activity : AppCompatActivity(), View.OnFocusChangeListener, View.OnClickListener,
    View.OnKeyListener {

    /**
     * Set only in the upload callback, to the server path of a successfully uploaded picture; null
     * until then.
     */
    var Profilepic:String?=null
    companion object {
        /**
         * Request codes that onActivityResult tests in turn; they must stay distinct or one result
         * would run another branch.
         */
        private const val REQUEST_TAKE_PHOTO = 0
        private var REQUEST_SELECT_IMAGE_IN_ALBUM = 1
        private var OVERLAY_REQUEST = 3
        /**
         * Appended to the external storage root to form the folder saveImage writes gallery copies
         * into.
         */
        private var IMAGE_DIRECTORY = "/demonuts"
    }


    /**
     * Path of the current picture: set by createImageFile before the camera starts, by saveImage
     * after a gallery pick, and replaced by the server path when an upload succeeds.
     */
    private lateinit var imageFilePath: String
    /**
     * Only feeds the name built in createImageFile.
     */
    private lateinit var timeStamp: String

    /**
     * Assigned only in the upload callback; onClick reads imageData.imageUrl inside a try, so with
     * no finished upload the uninitialized-property exception is caught and the picture field
     * becomes "".
     */
    private lateinit var imageData: ImageModel
    private var user: UserModel? = null
    lateinit var mCurrentPhotoPath: String
    /**
     * Built once in onCreate, shown on a profile image tap and dismissed only after a picture
     * result arrives.
     */
    lateinit var openGalleryDialog: AlertDialog

    /**
     * Created in onCreate; onActivityResult forwards results to it so the Facebook login callback
     * can fire.
     */
    lateinit var callbackManager: CallbackManager
    /**
     * True while imageFilePath names a local file, false once a successful upload has replaced it
     * with a server path.
     */
    private var pathTypeLocal = true

    /**
     * The single read permission requested by the login button.
     */
    private val EMAIL = "email"

    /**
     * Shows a non-cancelable dialog when a local broadcast with action KEY_NOTIFICATION_MESSAGE
     * arrives. It is registered in onResume and unregistered in onPause, so messages only appear
     * while the screen is in front.
     */
    var notificationReiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {

            if (intent?.action == KeyPreferences.KEY_NOTIFICATION_MESSAGE) {
                if (this@Step1Activity != null) {
                    val mInflater: LayoutInflater =
                        this@Step1Activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                    val builder: AlertDialog.Builder = AlertDialog.Builder(this@Step1Activity, R.style.MyDialogTheme)
                    val dialogView = mInflater.inflate(R.layout.activity_pop_up_message_dialog, null)

                    val message = dialogView.findViewById<TextView>(R.id.tv_alert_message)
                    val ok: Button = dialogView.findViewById<Button>(R.id.btn_ok)

                    // The text is read from preferences, not from the intent, so the sender must
                    // store it before broadcasting.
                    message.text = PreferenceManager(this@Step1Activity).getStringPreference(KeyPreferences.KEY_NOTIFICATION_MESSAGE)
                    builder.setView(dialogView)
                    // Back and outside taps do not close it; only the OK button's dismiss does.
                    builder.setCancelable(false)

                    val dialog = builder.create()
                    ok.setOnClickListener {
                        dialog.dismiss()
                    }
                    dialog.show()
                }
            }
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_step1)

        FacebookSdk.sdkInitialize(this.applicationContext)
        AppEventsLogger.activateApp(this)
        // On API 23 and up this may open the system overlay settings screen, whose result returns
        // as OVERLAY_REQUEST.
        checkDrawOverlayPermission()
        addListeners()
        // May start Step2Activity and call finish(); finish does not return early, so the rest of
        // onCreate still runs.
        setPreviousValuesIfAny()


        // Must exist before registerCallback below and before any result reaches onActivityResult.
        callbackManager = CallbackManager.Factory.create()

        findViewById<LoginButton>(R.id.loginButton).setReadPermissions(Arrays.asList(EMAIL))


        try {
            // Ends any earlier Facebook session so the login button starts a fresh one; failures
            // are ignored.
            LoginManager.getInstance().logOut()
        } catch (ex: Exception) {
        }
        // Built here so the click handlers can show it later.
        openGalleryDialog = getgalleryimage()
        // Runs after setPreviousValuesIfAny, so it overwrites any stored number with the device
        // number, or with "" when that is unavailable.
        findViewById<EditText>(R.id.edt_step1_cell).setText(getPhoneNumber())
        findViewById<EditText>(R.id.edt_step2_farm_email).setText(utils(this).getPrimaryEmail())

        LoginManager.getInstance().registerCallback(
            callbackManager,
            object : FacebookCallback<LoginResult> {
                // On success a Graph "me" request fetches the profile; handleSignInResutFacebook
                // runs only when the reply has an "id", and any exception it throws is swallowed.
                override fun onSuccess(loginResult: LoginResult) {
                    Log.d("MainActivity", "Facebook token received.")

                    val request =
                        GraphRequest.newMeRequest(loginResult.accessToken) { `object`, response ->
                            try {
                                if (`object` != null && `object`.has("id")) {
                                    handleSignInResutFacebook(`object`)
                                }
                            } catch (e: Exception) {
                            }
                        }
                    val parameters = Bundle()
                    // Asks for name, email, id and a large picture; the picture URL comes back
                    // nested under picture.data.url.
                    parameters.putString("fields", "name,email,id,picture.type(large)")
                    request.parameters = parameters
                    request.executeAsync()

                }

                override fun onCancel() {
                    Log.d("MainActivity", "Facebook onCancel.")
                }

                override fun onError(error: FacebookException) {
                    Log.d("MainActivity", "Facebook onError.")
                }
            })
    }

    /**
     * Fills the stored user from the Graph reply; age and phone number still come from the form.
     * Missing keys leave "", so a reply of {"id":"1","name":"Ann"} stores name "Ann", email "" and
     * picture "".
     */
    fun handleSignInResutFacebook(jsonObject: JSONObject) {


        var name = ""

        var email = ""

        var profileImageURL = ""

        if (jsonObject.has("name"))
            // The cast throws ClassCastException for a non-string value; the caller's catch
            // absorbs it and no user is saved.
            name = jsonObject.get("name") as String

        if (jsonObject.has("email"))
            email = jsonObject.get("email") as String

        if (jsonObject.has("picture")) {
            val picture = jsonObject.getJSONObject("picture")
            val data = picture.getJSONObject("data")
            profileImageURL = data.get("url") as String
        }

        // Taken from the form, not from the login reply.
        var age: Int = enteredAge()
        val phone_number = findViewById<EditText>(R.id.edt_step1_cell).text.toString()
        val imeiCode = utils(this).getDeviceIMEI(this)
        val phoneModel = utils(this).getDeviceName()
        utils(this).getPrimaryEmail()
        val db = DbHelper(this)
        val data = db.readUsers()

        // At least one user row must already exist: the record is read and modified here rather
        // than created.
        val user = data.get(0)
        user.imei = imeiCode
        user.phoneModel = phoneModel
        user.name = name

        user.age = age
        user.phoneNumber = phone_number
        // Status 1 is one of the values setPreviousValuesIfAny treats as finished, so the next
        // launch jumps straight to Step2Activity.
        user.status = 1
        user.deviceToken = PreferenceManager(this).getStringPreference(KeyPreferences.KEY_FB_TOKEN)
        user.primaryEmail = email
        try {
            user.picture = profileImageURL
        } catch (e: Exception) {
            user.picture = ""
        }

        db.insertUser(user)
        // Being offline only shows a snackbar; navigation goes ahead anyway.
        if (!utils(this).checkInternet()) {
            utils(this).showSnackBar(
                "No Internet Available",
                findViewById<RelativeLayout>(R.id.main_step1)
            )
        }
        startActivity(Intent(this, Step2Activity::class.java))
        // Removes this screen from the back stack, so Back from Step2Activity does not return
        // here.
        finish()


    }

    override fun onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(notificationReiver)
        super.onDestroy()
    }

    /**
     * Pairs with the registration in onResume.
     */
    override fun onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(notificationReiver)
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        LocalBroadcastManager.getInstance(this).registerReceiver(
            notificationReiver,
            IntentFilter(KeyPreferences.KEY_NOTIFICATION_MESSAGE)
        )
    }

    /**
     * Below API 23 nothing is checked; on 23 and up, without permission to draw over other apps,
     * this opens the system settings page for this package.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private fun checkDrawOverlayPermission() {
        /** check if we already  have permission to draw over other apps  */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {
                /** if not construct intent to request permission  */
                val intent: Intent = Intent(
                    Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:$packageName")
                )
                /** request permission via start activity for result  */
                startActivityForResult(intent, OVERLAY_REQUEST)
            }
        }

    }

    private
    /**
     * Takes the bitmap now shown in profile_image, so the view must be set first, compresses it as
     * JPEG at quality 70, writes it to a cache file and posts it as multipart part "crop_image"
     * with the first user's "imei" and a Key header. The progress dialog is dismissed in the
     * callback whatever the outcome.
     */
    fun uploadPhotoToServer() {
        val pdialog = utils(this).createProgressDialog("Uploading, Please wait...")
        pdialog.show()
        // The view must hold a BitmapDrawable, which the setImageBitmap calls in onActivityResult
        // provide.
        val bitmap = (findViewById<ImageView>(R.id.profile_image).drawable as BitmapDrawable).bitmap
        val bao = ByteArrayOutputStream()
        bitmap?.compress(Bitmap.CompressFormat.JPEG, 70, bao)
        val img = bao.toByteArray()
        val db = DbHelper(this)
        val dbUsers = db.readUsers()
        val user = dbUsers.get(0);
        val uploadImageUrl = Urls.BASE_URL + Urls.CROP_IMAGE_UPLOAD
        val nameValuePairs: MutableList<BasicNameValuePair> = ArrayList()
        nameValuePairs.add(BasicNameValuePair("imei", user.imei))
        try {
            // configure the requests
            val builder: Builders.Any.B = Ion.with(this)
                .load(uploadImageUrl)
                .addHeader("Key", Urls.KEY)
                .uploadProgress(object : ProgressCallback {
                    override fun onProgress(downloaded: Long, total: Long) {
                        Log.d("File", "${downloaded} / ${total}")
                    }
                })

            // stream2file reuses one cache file, so each upload replaces the previous bytes.
            val ionBuilder: Builders.Any.M = builder.setMultipartFile("crop_image", stream2file(img))

            for (i in nameValuePairs.indices) {
                val basicNameValuePair: BasicNameValuePair = nameValuePairs[i]
                ionBuilder.setMultipartParameter(basicNameValuePair.name, basicNameValuePair.value)
            }


            // Runs when the request completes; e is non-null when it failed, and the progress
            // dialog closes either way.
            ionBuilder.asString().setCallback { e, result ->
                pdialog.dismiss()
                try {
                        // Seconds since the epoch as text, e.g. 12345678 ms gives "12345".
                        val id = (System.currentTimeMillis() / 1000).toString()
                        // Assigned whether or not the server reports success; only a success reply
                        // sets its imageUrl and fileName.
                        imageData = ImageModel(
                            0, user.imei,
                            "", imageFilePath,
                            0, id, ""
                        )

                        if (e == null) {
                            val jsonObject: JSONObject = JSONObject(result)
                            // Kotlin's == calls equals here, so a status that is not the string
                            // "success" never matches and nothing is replaced.
                            if (jsonObject.get("status") == "success") {
                                val imUrl = jsonObject.getString("path")
                                // From here imageFilePath holds the server path instead of a local
                                // file.
                                pathTypeLocal = false
                                val fileName = jsonObject.getString("filename")
                                imageData.imageUrl = imUrl
                                imageFilePath = imUrl
                                imageData.fileName = fileName
                                Profilepic = imUrl
                            }


                        }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        } catch (e: Exception) {
            // Reached only if building the request throws; the path stays treated as local.
            pathTypeLocal = true

        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        /** check if received result code
        is equal our requested code for draw permission  */
        if (requestCode == OVERLAY_REQUEST) {
            if (Activity.RESULT_OK == resultCode) {
                /** if so check once again if we have permission */
                Settings.canDrawOverlays(this)
            }
        }
        // a cancelled capture leaves no picture to show
        if (requestCode == REQUEST_TAKE_PHOTO && resultCode == Activity.RESULT_OK) {
            // The camera wrote the full picture into the file createImageFile made, so it is read
            // from imageFilePath, scaled to the view, then rotated by its EXIF orientation.
            findViewById<ImageView>(R.id.profile_image)
                .setImageBitmap(adjustBitmap(setScaledBitmap()))


            openGalleryDialog.dismiss()
            uploadPhotoToServer()
        }

        // A gallery pick is loaded at full size and saved as a JPEG file so that imageFilePath
        // points to something ExifInterface and decodeFile can read.
        if (requestCode == REQUEST_SELECT_IMAGE_IN_ALBUM) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                val selectedImage: Uri? = data.data
                val bitmap = MediaStore.Images.Media.getBitmap(this.contentResolver, selectedImage)
                imageFilePath = saveImage(bitmap)
                Toast.makeText(this@Step1Activity, "Image Saved!", Toast.LENGTH_SHORT).show()
                findViewById<ImageView>(R.id.profile_image)
                    .setImageBitmap(adjustBitmap(setScaledBitmap()))
                uploadPhotoToServer()
                openGalleryDialog.dismiss()
            }
        } else {
            // Every code but the gallery one, camera and overlay included, reaches the login
            // callbackManager, which handles the Facebook login result.
            callbackManager?.onActivityResult(requestCode, resultCode, data);
        }

        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.home, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        return when (item.itemId) {
            R.id.action_settings -> {
                // The settings item opens the language screen; it does not finish this one.
                startActivity(Intent(this, ChangeLanguageActivity::class.java))
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }


    /**
     * Looks only at the last stored row: with status 1, 2 or 3 it refills the form and jumps to
     * Step2Activity. The save paths modify row 0, which is the same record only when a single row
     * exists.
     */
    private fun setPreviousValuesIfAny() {
        val db = DbHelper(this)
        val data = db.readUsers()

        if (data.size > 0) {
            if (data.get(data.size - 1).status == 1 ||
                data.get(data.size - 1).status == 2 ||
                data.get(data.size - 1).status == 3
            ) {

                findViewById<EditText>(R.id.edt_step1_name)
                    .setText(data.get(data.size - 1).name)
                findViewById<EditText>(R.id.edt_step1_cell)
                    .setText(data.get(data.size - 1).phoneNumber)
                findViewById<EditText>(R.id.edt_step1_age)
                    .setText(data.get(data.size - 1).age.toString())
                startActivity(Intent(this, Step2Activity::class.java))
                finish()

            }
        }
    }

    /**
     * Returns line1Number below API 23, or on 23 and up only when READ_SMS is not granted and
     * READ_PHONE_STATE is; every other case, and any exception such as a SecurityException, gives
     * "".
     */
    fun getPhoneNumber(): String {
        try {
            (getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager).apply {
                return when {
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(android.Manifest.permission.READ_SMS) != PackageManager.PERMISSION_GRANTED &&
                            checkSelfPermission(android.Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED -> line1Number
                    Build.VERSION.SDK_INT < Build.VERSION_CODES.M -> line1Number
                    else -> ""
                }
            }
        } catch (e: Exception) {
        }
        return ""
    }

    /**
     * Focus listeners go on all three fields, key listeners on name and age; the picture views and
     * next button share onClick.
     */
    private fun addListeners() {
        findViewById<EditText>(R.id.edt_step1_name).onFocusChangeListener = this
        findViewById<EditText>(R.id.edt_step1_age).onFocusChangeListener = this
        findViewById<EditText>(R.id.edt_step1_cell).onFocusChangeListener = this
        findViewById<Button>(R.id.btn_step1_next).setOnClickListener(this)

        findViewById<EditText>(R.id.edt_step1_name).setOnKeyListener(this)
        findViewById<EditText>(R.id.edt_step1_age).setOnKeyListener(this)
        findViewById<EditText>(R.id.edt_step1_name).setOnKeyListener(this)
        findViewById<ImageView>(R.id.profile_image).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_helper).setOnClickListener(this)

    }

    /**
     * Swaps each field's icon to its coloured version on focus and back to grey on blur.
     */
    override fun onFocusChange(item: View?, hasFocus: Boolean) {
        if (!hasFocus) {
            if (item?.id == R.id.edt_step1_age) {
                findViewById<ImageView>(R.id.iv_step1_age)
                    .setImageResource(R.drawable.ic_date_range_grey)
            }
            if (item?.id == R.id.edt_step1_name) {
                findViewById<ImageView>(R.id.iv_step1_name)
                    .setImageResource(R.drawable.ic_person_grey)
            }
            if (item?.id == R.id.edt_step1_cell) {
                findViewById<ImageView>(R.id.iv_step1_cell)
                    .setImageResource(R.drawable.ic_local_phone_grey)
            }
        } else {
            if (item?.id == R.id.edt_step1_age) {
                findViewById<ImageView>(R.id.iv_step1_age)
                    .setImageResource(R.drawable.ic_date_range)
            }
            if (item?.id == R.id.edt_step1_name) {
                findViewById<ImageView>(R.id.iv_step1_name)
                    .setImageResource(R.drawable.ic_person)
            }
            if (item?.id == R.id.edt_step1_cell) {
                findViewById<ImageView>(R.id.iv_step1_cell)
                    .setImageResource(R.drawable.ic_local_phone)
            }
        }
    }

    /**
     * The picker dialog's camera and gallery rows also arrive here, registered in getgalleryimage.
     */
    override fun onClick(item: View?) {
        if (item?.id == R.id.profile_image) {
            openGalleryDialog.show()
        }
        if (item?.id == R.id.iv_helper) {
            findViewById<ImageView>(R.id.iv_helper).visibility = View.GONE
        }
        if (item?.id == R.id.ll_camera) {
            // Camera access is checked at each tap. When a rationale is due, the permission is asked
            // for again, and the camera opens only once it is granted.
            Dexter.withActivity(this)
                .withPermission(android.Manifest.permission.CAMERA)
                .withListener(object : PermissionListener {
                    override fun onPermissionGranted(response: PermissionGrantedResponse?) {
                        openCamera()
                    }

                    override fun onPermissionDenied(response: PermissionDeniedResponse?) {
                        Toast.makeText(
                            this@Step1Activity, "Please grant the permission",
                            Toast.LENGTH_SHORT
                        ).show()

                    }

                    override fun onPermissionRationaleShouldBeShown(
                        permission: PermissionRequest?,
                        token: PermissionToken?
                    ) {
                        // Continues the request instead of showing an explanation, so the system
                        // prompt appears again.
                        token?.continuePermissionRequest()
                    }
                }).check()

        }
        // Opens the system picker; its result arrives as REQUEST_SELECT_IMAGE_IN_ALBUM.
        if (item?.id == R.id.ll_gallery) openGallery()
        // isValidated runs only for the next button, because && stops at the id test.
        if (item?.id == R.id.btn_step1_next && isValidated()) {
            val name = findViewById<EditText>(R.id.edt_step1_name).text.toString()
            val phone_number = findViewById<EditText>(R.id.edt_step1_cell).text.toString()
            val email_Id = findViewById<EditText>(R.id.edt_step2_farm_email).text.toString()
            val imeiCode = utils(this).getDeviceIMEI(this)
            val phoneModel = utils(this).getDeviceName()
            utils(this).getPrimaryEmail()
            val db = DbHelper(this)
            val data = db.readUsers()

            // Same precondition as in handleSignInResutFacebook: a stored user row must already
            // exist.
            val user = data.get(0)
            user.imei = imeiCode
            user.phoneModel = phoneModel
            user.name = name
            user.age = enteredAge()
            user.phoneNumber = phone_number
            user.status = 1
            user.deviceToken = PreferenceManager(this).getStringPreference(KeyPreferences.KEY_FB_TOKEN)
            user.primaryEmail = email_Id
            try {
                user.picture = imageData.imageUrl
            } catch (e: Exception) {
                user.picture = ""
            }

            db.insertUser(user)
            if (!utils(this).checkInternet()) {
                utils(this).showSnackBar(
                    "No Internet Available",
                    findViewById<RelativeLayout>(R.id.main_step1)
                )
            }
            startActivity(Intent(this, Step2Activity::class.java))
            finish()
        }
    }
    /**
     * Parses the field only when it has two or more characters: "34" gives 34, while "7" or ""
     * gives 0. Text that is not digits throws NumberFormatException.
     */
    private fun enteredAge(): Int = if(findViewById<EditText>(R.id.edt_step1_age).text.toString().length > 1)
        findViewById<EditText>(R.id.edt_step1_age).text.toString().toInt() else 0

    /**
     * True only for non-empty text matching the platform's EMAIL_ADDRESS pattern.
     */
    fun emailValidator(email: String): Boolean {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(
            email
        ).matches()
    }
    /**
     * A blank name shows "Required" on the field and fails; otherwise the result is
     * validateNumber's.
     */
    private fun isValidated(): Boolean {

        if (findViewById<EditText>(R.id.edt_step1_name).text.toString().equals("", true)) {
            findViewById<EditText>(R.id.edt_step1_name).error = "Required"
            return false
        }
        return validateNumber()
    }

    /**
     * Always returns true, so validation depends only on the name.
     */
    private fun validateNumber(): Boolean {
        return true
    }


    /**
     * On KEYCODE_ENVELOPE moves focus name to age to cell; returning false lets the field handle
     * the key as usual.
     */
    override fun onKey(item: View?, keyCode: Int, evet: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_ENVELOPE) {
            if (item?.id == R.id.edt_step1_name) {
                findViewById<EditText>(R.id.edt_step1_age).requestFocus()
            }
            if (item?.id == R.id.edt_step1_age) {
                findViewById<EditText>(R.id.edt_step1_cell).requestFocus()
            }
            if (item?.id == R.id.edt_step1_cell) {
                validateNumber()
            }
        }

        return false
    }

    /**
     * The file is created first, which sets imageFilePath; the camera app writes the full picture
     * to its content URI, so the result carries no image and onActivityResult reads the file. The
     * authority string must match a FileProvider declared with it.
     */
    private fun openCamera() {

        try {
            val file = createImageFile()
            val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            // With no camera app nothing starts, though the empty file has already been created.
            if (takePictureIntent.resolveActivity(packageManager) != null) {

                val uri = FileProvider.getUriForFile(
                    this,
                    "com.solnoria.pauddapayappy.provider", file
                )
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri)
                startActivityForResult(takePictureIntent, REQUEST_TAKE_PHOTO)
            }
        } catch (ex: IOException) {
            Toast.makeText(this, "Could not create file!", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Builds the picker dialog; both rows send clicks to onClick. It is not cancelable, so only
     * the dismiss calls after a picture result close it.
     */
    private fun getgalleryimage(): AlertDialog {
        var myBuild = AlertDialog.Builder(this)
        val view = layoutInflater.inflate(R.layout.get_galary_image, null)

        val openGallery = view.findViewById<LinearLayout>(R.id.ll_gallery)
        val openCamera = view.findViewById<LinearLayout>(R.id.ll_camera)

        openGallery.setOnClickListener(this)
        openCamera.setOnClickListener(this)
        myBuild.setView(view)
        myBuild.setCancelable(false)
        return myBuild.create()

    }

    private fun openGallery() {

        val pickPhoto = Intent(Intent.ACTION_GET_CONTENT)
        pickPhoto.type = "image/*"
        if (pickPhoto.resolveActivity(packageManager) != null) {
            startActivityForResult(pickPhoto, REQUEST_SELECT_IMAGE_IN_ALBUM)
        }
    }

    /**
     * Draws the source through a rotation matrix into a new filtered bitmap; 90 degrees on a
     * 400x300 image gives 300x400.
     */
    private fun rotateImage(source: Bitmap, angle: Float): Bitmap {

        val matrix = Matrix()
        matrix.postRotate(angle)
        return Bitmap.createBitmap(
            source, 0, 0, source.width, source.height,
            matrix, true
        )
    }

    /**
     * Reads the EXIF orientation of imageFilePath and turns the bitmap by 90, 180 or 270 degrees;
     * normal, undefined and any other tag value return it unchanged.
     */
    private fun adjustBitmap(scaledBitmap: Bitmap): Bitmap {
        var bitmap = scaledBitmap


        val exifInterface = ExifInterface(imageFilePath)
        val orientation = exifInterface.getAttributeInt(
            ExifInterface.TAG_ORIENTATION,
            ExifInterface.ORIENTATION_UNDEFINED
        )

        when (orientation) {
            ExifInterface.ORIENTATION_ROTATE_90 -> {
                bitmap = rotateImage(bitmap, 90f)
            }
            ExifInterface.ORIENTATION_ROTATE_180 -> {
                bitmap = rotateImage(bitmap, 180f)
            }
            ExifInterface.ORIENTATION_ROTATE_270 -> {
                bitmap = rotateImage(bitmap, 270f)
            }
            ExifInterface.ORIENTATION_NORMAL -> {
            }
        }
        return bitmap
    }

    /**
     * Two-pass decode: the first reads only the size, the second decodes with inSampleSize. For a
     * 4000x3000 photo and a 200x200 view the factor is min(20, 15) = 15. The view must already be
     * laid out, since its width and height are divisors.
     */
    private fun setScaledBitmap(): Bitmap {

        // Get the dimensions of the View
        val targetW = findViewById<ImageView>(R.id.profile_image).width
        val targetH = findViewById<ImageView>(R.id.profile_image).height

        val bmOptions = BitmapFactory.Options().apply {

            inJustDecodeBounds = true

            BitmapFactory.decodeFile(imageFilePath, this)

            val photoW: Int = outWidth
            val photoH: Int = outHeight

            val scaleFactor: Int = Math.min(photoW / targetW, photoH / targetH)

            inJustDecodeBounds = false
            inSampleSize = scaleFactor
        }
        return BitmapFactory.decodeFile(imageFilePath, bmOptions)
    }

    /**
     * Writes the bytes into a cache file named ".jpg"; an existing file is truncated and
     * overwritten. An IOException is printed and the file is returned anyway.
     */
    fun stream2file(data: ByteArray): File {
        val mFile: File = File(getCacheDir(), ".jpg");
        try {
            mFile.createNewFile();
            val fos: FileOutputStream = FileOutputStream(mFile);
            fos.write(data);
            fos.flush();
            fos.close();
        } catch (e: IOException) {
            e.printStackTrace();
        }
        return mFile;
    }

    /**
     * Makes a unique JPEG_<timestamp>_ temp file in the app's own pictures folder and points
     * imageFilePath at it. getExternalFilesDir returns null when external storage is unavailable,
     * and the !! then throws.
     */
    @Throws(IOException::class)
    private fun createImageFile(): File {
        // Create an image file name
        timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
        val imageFileName = "JPEG_${timeStamp}_"
        val storageDir: File? = getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        if (!storageDir!!.exists()) {
            storageDir.mkdirs()
        }
        return File.createTempFile(imageFileName, ".jpg", storageDir).apply {

            imageFilePath = absolutePath
            pathTypeLocal = true
        }
    }

    /**
     * Re-encodes the bitmap as JPEG at quality 90 into a file named by the current milliseconds
     * inside the IMAGE_DIRECTORY folder, asks the media scanner to index it and returns its
     * absolute path.
     */
    fun saveImage(myBitmap: Bitmap): String {
        val bytes = ByteArrayOutputStream()
        myBitmap.compress(Bitmap.CompressFormat.JPEG, 90, bytes)
        val wallpaperDirectory = File(
            (Environment.getExternalStorageDirectory()).toString() + IMAGE_DIRECTORY
        );

        Log.d("fee", wallpaperDirectory.toString())
        if (!wallpaperDirectory.exists()) {
            wallpaperDirectory.mkdirs();
        }

        try {
            Log.d("heel", wallpaperDirectory.toString())
            val f = File(wallpaperDirectory, Calendar.getInstance()
                .timeInMillis.toString() + ".jpg");
            f.createNewFile();
            val fo = FileOutputStream(f);
            fo.write(bytes.toByteArray());
            // Passing the path and type lets the media scanner index the new file so that gallery
            // apps list it.
            MediaScannerConnection.scanFile(
                this,
                arrayOf(f.getPath()),
                arrayOf("image/jpeg"), null
            );
            fo.close();
            Log.d("TAG", "File Saved::--->" + f.getAbsolutePath());

            return f.absolutePath;
        } catch (e1: IOException) {
            e1.printStackTrace();
        }

        // Reached only after an IOException; callers then hold "" as the image path.
        return "";
    }
}
