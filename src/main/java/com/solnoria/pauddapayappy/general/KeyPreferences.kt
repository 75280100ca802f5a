package com.solnoria.pauddapayappy.general

object KeyPreferences {
    const val KEY_LANGUAGE = "language"
    const val KEY_LATITUDE = "latitude"
    const val KEY_LONGITUDE = "longitude"
    const val KEY_CITY = "city"
    const val KEY_LAST_SYNC = "last_sync"
    // Also the action of the broadcast that tells open screens a notification arrived
    const val KEY_NOTIFICATION_MESSAGE = "com.solnoria.pauddapayappy.NOTIFICATION_MESSAGE"
    const val KEY_PUSH_ID = "push_id"
    const val KEY_TYPE = "type"
    const val KEY_FARM_NAME = "farm_name"
    const val KEY_FB_TOKEN = "fb_token"
}
