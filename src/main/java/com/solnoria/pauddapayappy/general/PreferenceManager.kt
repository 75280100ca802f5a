/*
 * Wraps the app's private shared preferences, named after the package. Values are stored as
 * strings, so doubles are saved as their text, and a key never written reads back as an empty
 * string.
 */
package com.solnoria.pauddapayappy.general

import android.content.Context

class PreferenceManager(context: Context) {
    private val preferences = context.getSharedPreferences(context.packageName, Context.MODE_PRIVATE)

    fun getStringPreference(key: String): String = preferences.getString(key, "") ?: ""

    fun saveStringPreference(key: String, value: String) {
        preferences.edit().putString(key, value).apply()
    }

    fun saveDoublePreference(key: String, value: Double) {
        preferences.edit().putString(key, value.toString()).apply()
    }
}
