/*
 * Supplies the table and column name strings for two database tables, user profile data and image
 * records, as values in companion objects of nested classes.
 */
package com.solnoria.pauddapayappy.db

import android.provider.BaseColumns

internal class DBContract {
    /**
     * Column names for the user profile table, read as UserDataEntry.COLUMN_NAME and so on. These
     * are plain vals, not const, so each one is read at runtime.
     */
    class UserDataEntry : BaseColumns {
        companion object {
            val TABLE_NAME = "dataformuser"
            val COLUMN_USER_ID = "userid"
            val COLUMN_IMEI = "imei"
            val COLUMN_LOCATION = "location"
            val COLUMN_PRIMARY_EMAIL = "primaryEmail"
            val COLUMN_PHONE_MODEL = "phoneModel"
            val COLUMN_NAME = "name"
            val COLUMN_AGE = "age"
            val COLUMN_PHONE_NO = "phoneNo"
            val COLUMN_FARM_NAME = "farmName"
            val COLUMN_FARM_ADDRESS = "farmAddress"
            val COLUMN_FARM_SIZE = "farmSize"
            val COLUMN_FARM_CROP_TYPE = "farmCropType"
            val COLUMN_STATUS = "status"
            /**
             * Unlike its siblings, this is typed String?, so callers must treat it as nullable
             * even though it always holds a value.
             */
            val COLUMN_DEVICE_TOKEN:String? = "deviceToken"
            val COLUMN_CITY_NAME = "cityName"
            val COLUMN_PROFILE_PIC = "ProfilePic"

        }
    }
    /**
     * Column names for the image table. Its "imei" and "status" names are the same strings the
     * user table uses.
     */
    class ImageData : BaseColumns {
        companion object {
            val TABLE_NAME = "imageData"
            val COLUMN_ID = "id"
            val COLUMN_IMAGE_URL = "imageUrl"
            val COLUMN_TIMESTAMP = "timestamp"
            val COLUMN_STATUS = "status"
            val COLUMN_FILE_NAME = "fileName"
            val COLUMN_IMEI = "imei"
            val COLUMN_IMAGE_CROP_TYPE = "cropType"

        }
    }
}
