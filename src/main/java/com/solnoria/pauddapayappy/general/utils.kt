/*
 * Wraps a nullable Context in device and UI helpers: network and Play Services checks,
 * permission-gated device identifiers, the device name, an account email, a non-cancellable
 * progress dialog, a cache file writer and a stored last-sync time. Most helpers read the context
 * given to the constructor. getDeviceIMEI takes its own context for system services but still asks
 * checkPermission, which uses the constructor's. The snackbar field is shared state that
 * showSnackBar sets and its Ok action reads back. A top-level function turns a server reply string
 * into a JSON object.
 */
package com.solnoria.pauddapayappy.general

import android.Manifest
import android.accounts.Account
import android.accounts.AccountManager
import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.os.Build
import android.provider.Settings
import android.support.design.widget.Snackbar
import android.support.v7.app.AlertDialog
import android.telephony.TelephonyManager
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import android.widget.Toast

import com.solnoria.pauddapayappy.R
import com.solnoria.pauddapayappy.SplashActivity
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

import org.json.JSONException
import org.json.JSONObject

class utils(val context: Context?) {
    lateinit var snackbar: Snackbar

    fun checkInternet(): Boolean {
        // Needs a non-null context, because a null one makes the cast throw instead of returning
        // false.
        val connectivityManager: ConnectivityManager = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val networkInfo = connectivityManager.activeNetworkInfo
        // Connecting counts as online, so a network that is still coming up reports true.
        return if (networkInfo != null && networkInfo.isConnectedOrConnecting) {
            true
        } else {
            false
        }
    }

    fun showSnackBar(message: String, view: View) {
        // Stored in the field before show so the Ok action can reach it; with LENGTH_INDEFINITE
        // the snackbar stays up until it is dismissed.
        snackbar = Snackbar
                .make(view, message, Snackbar.LENGTH_INDEFINITE)
                .setAction("Ok") {
                    snackbar.dismiss()
                }
        snackbar.show()
    }

    // Falls back to ANDROID_ID when no telephony identifier is available
    fun getDeviceIMEI(context: Context): String {
        // Without READ_PHONE_STATE the result is an empty string, not the ANDROID_ID fallback.
        if (checkPermission(Manifest.permission.READ_PHONE_STATE)) {
            var deviceUniqueIdentifier = ""
            val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            // From API 26 the IMEI is tried first and then the MEID; older releases use deviceId.
            if (null != tm && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    deviceUniqueIdentifier = tm.imei ?: ""
                if (deviceUniqueIdentifier == "") {
                    deviceUniqueIdentifier = tm.meid ?: ""
                }
            } else if (null != tm) {
                deviceUniqueIdentifier = tm.deviceId ?: ""
            }
            if (deviceUniqueIdentifier == "" || deviceUniqueIdentifier.isEmpty()) {
                deviceUniqueIdentifier = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
            }

            return deviceUniqueIdentifier
        } else {
            return ""
        }
    }

    fun getDeviceName(): String {
        val manufacturer = Build.MANUFACTURER
        val model = Build.MODEL
        // Avoids repeating the maker: manufacturer "maker" with model "maker z1" gives "MAKER Z1",
        // while model "z1" gives "MAKER z1", because the model keeps its own case in this branch.
        return if (model.startsWith(manufacturer))
            model.toUpperCase()
        else
            manufacturer.toUpperCase() + " " + model
    }


    fun getPrimaryEmail(): String {
        var email = ""
        val emailPattern = Patterns.EMAIL_ADDRESS
        val manager = AccountManager.get(context)
        val accounts = manager.accounts
        val emailSet = ArrayList<Account>()
        // Keeps only accounts whose name matches the email pattern; the second loop overwrites on
        // each match, so the result is the last such account in AccountManager order, or empty if
        // there is none.
        for (account in accounts) {
            if (emailPattern.matcher(account.name).matches()) {
                emailSet.add(account)
            }
        }
        for (account in emailSet) {
            email = account.name
        }
        return email
    }

    fun checkPlayServices(): Boolean {
        try{

            val googleAPI = GoogleApiAvailability.getInstance()
            val result = googleAPI.isGooglePlayServicesAvailable(context)
            // Any code other than success returns false after telling the user. A resolvable code
            // shows the Play Services error dialog, which needs the context to be a
            // SplashActivity; any other code shows a toast.
            if (result != ConnectionResult.SUCCESS) {
                if (googleAPI.isUserResolvableError(result)) {
                    googleAPI.getErrorDialog(context as SplashActivity,result,0).show();
                } else {
                    Toast.makeText(context,"This device is not supported.",Toast.LENGTH_LONG).show();
                }
                return false;
            }
            return true;
        }catch (e: Exception){
            return true
        }
    }

    fun createProgressDialog(messageText: String): AlertDialog {
        val alertDailog = AlertDialog.Builder(context!!)
        val inflater = context!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val dialogView = inflater.inflate(R.layout.dialog_view, null)
        val progressMessage = dialogView.findViewById<TextView>(R.id.progress_message)
        progressMessage.text = messageText
        alertDailog.setView(dialogView)
        // Not cancellable, so the caller must dismiss the returned dialog itself.
        alertDailog.setCancelable(false)
        return alertDailog.create()
    }

    fun checkPermission(permission: String): Boolean {
        return if (context != null) {
            // Below API 23 permissions are granted at install, so any permission counts as held; a
            // null context counts as not held.
            Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                    || context!!.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED
        } else {
            false
        }
    }


    @Throws(IOException::class)
    fun stream2file(data: ByteArray): File {
        val path = context!!.cacheDir
        // The file name is fixed, so each call overwrites the same cache file. A write error is
        // printed and thrown on to the caller.
        val imgPath = File(path, ".jpg")
            try {
                imgPath.createNewFile()
                val fileOutputStream = FileOutputStream(imgPath)
                // use closes the stream even when write throws.
                fileOutputStream.use {
                    fileOutputStream.write(data)
                    fileOutputStream.flush()
                }
            } catch (e: IOException) {
                e.printStackTrace()
                throw e
            }
        return imgPath
    }


    // Stores the current time, formatted for display, as the last sync time
    fun saveLastSyncToPref() {
        val cal = Calendar.getInstance()
        val day = cal.get(Calendar.DAY_OF_MONTH)
        val month = cal.get(Calendar.MONTH) + 1
        val year = cal.get(Calendar.YEAR)
        val hour = cal.get(Calendar.HOUR_OF_DAY)
        val minute = cal.get(Calendar.MINUTE)
        // The fields are joined without zero padding, so a day of 5 and a minute of 7 appear as 5
        // and 7. The dd and mm parse still reads them, and seconds are dropped, so the stored text
        // has minute precision in the default locale.
        val strDate = "$day/$month/$year-$hour:$minute"

        val sdf = SimpleDateFormat("dd/MM/yyyy-HH:mm", Locale.getDefault())
        val date = sdf.parse(strDate)
        val s = SimpleDateFormat("MMM dd,yyyy hh:mm a", Locale.getDefault())
        val convertedDate = s.format(date)

        // With a null context the formatted time is dropped without being saved.
        if (context != null)
            PreferenceManager(context).saveStringPreference(KeyPreferences.KEY_LAST_SYNC, convertedDate)

    }

}

/**
 * Reads a server reply as a JSON object; a body that is not JSON, such as an error page, reads as an
 * empty object, so its status is no "success".
 */
fun jsonOrEmpty(result: String?): JSONObject = try { JSONObject(result) } catch (e: JSONException) { JSONObject() }
