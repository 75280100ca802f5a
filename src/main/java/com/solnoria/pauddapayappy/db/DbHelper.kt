package com.solnoria.pauddapayappy.db

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteConstraintException
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteException
import android.database.sqlite.SQLiteOpenHelper

import com.solnoria.pauddapayappy.db.dom.ImageModel
import com.solnoria.pauddapayappy.db.dom.UserModel

class DbHelper(context: Context?) : SQLiteOpenHelper(context, DbHelper.DATABASE_NAME, null, DbHelper.DATABASE_VERSION) {
    companion object {
        /**
         * SQLiteOpenHelper compares this with the version stored on the device; raising it runs
         * onUpgrade, which discards all stored rows.
         */
        val DATABASE_VERSION = 1
        val DATABASE_NAME = "PaudaPay.db"
        /**
         * IMEI is the primary key, so the table holds at most one row per IMEI; insertUser relies
         * on this to overwrite an existing profile.
         */
        private val SQL_CREATE_USER_TABLE =
                "CREATE TABLE " + DBContract.UserDataEntry.TABLE_NAME + " (" +
                        DBContract.UserDataEntry.COLUMN_IMEI + " TEXT PRIMARY KEY," +
                        DBContract.UserDataEntry.COLUMN_USER_ID + " INTEGER," +
                        DBContract.UserDataEntry.COLUMN_PRIMARY_EMAIL + " TEXT," +
                        DBContract.UserDataEntry.COLUMN_LOCATION + " TEXT," +
                        DBContract.UserDataEntry.COLUMN_CITY_NAME + " TEXT," +
                        DBContract.UserDataEntry.COLUMN_PHONE_MODEL + " TEXT," +
                        DBContract.UserDataEntry.COLUMN_NAME + " TEXT," +
                        DBContract.UserDataEntry.COLUMN_AGE + " INTEGER," +
                        DBContract.UserDataEntry.COLUMN_PHONE_NO + " TEXT," +
                        DBContract.UserDataEntry.COLUMN_FARM_NAME + " TEXT," +
                        DBContract.UserDataEntry.COLUMN_FARM_ADDRESS + " TEXT," +
                        DBContract.UserDataEntry.COLUMN_FARM_SIZE + " TEXT," +
                        DBContract.UserDataEntry.COLUMN_FARM_CROP_TYPE + " TEXT," +
                        DBContract.UserDataEntry.COLUMN_DEVICE_TOKEN + " TEXT," +
                        DBContract.UserDataEntry.COLUMN_PROFILE_PIC + " TEXT," +
                        DBContract.UserDataEntry.COLUMN_STATUS + " INTEGER)"

        /**
         * AUTOINCREMENT keeps SQLite from reusing the id of a deleted row, so an id held in an
         * ImageModel cannot later point at a different image.
         */
        private val SQL_CREATE_IMAGE_TABLE =
                "CREATE TABLE " + DBContract.ImageData.TABLE_NAME + " (" +
                        DBContract.ImageData.COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                        DBContract.ImageData.COLUMN_IMAGE_URL + " TEXT," +
                        DBContract.ImageData.COLUMN_FILE_NAME + " TEXT," +
                        DBContract.ImageData.COLUMN_IMEI + " TEXT," +
                        DBContract.ImageData.COLUMN_STATUS + " TEXT," +
                        DBContract.ImageData.COLUMN_IMAGE_CROP_TYPE + " TEXT," +
                        DBContract.ImageData.COLUMN_TIMESTAMP + " TEXT)"

        private val SQL_DELETE_USER_TABLE =
                "DROP TABLE IF EXISTS " + DBContract.UserDataEntry.TABLE_NAME
        private val SQL_DELETE_IMAGE_TABLE =
                "DROP TABLE IF EXISTS " + DBContract.ImageData.TABLE_NAME
    }

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL(SQL_CREATE_USER_TABLE)
        db.execSQL(SQL_CREATE_IMAGE_TABLE)
    }

    /**
     * The upgrade is destructive for every version pair: both tables are dropped and rebuilt
     * empty, with no data carried across.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        db.execSQL(SQL_DELETE_USER_TABLE)
        db.execSQL(SQL_DELETE_IMAGE_TABLE)
        onCreate(db)
    }

    /**
     * Builds a full row from the model, so every column, including those left null, is rewritten
     * on replace.
     */
    @Throws(SQLiteConstraintException::class)
    fun insertUser(user: UserModel): Boolean {
        val db = writableDatabase
        val values = ContentValues()
        values.put(DBContract.UserDataEntry.COLUMN_IMEI, user.imei)
        values.put(DBContract.UserDataEntry.COLUMN_USER_ID, user.farmerId)
        values.put(DBContract.UserDataEntry.COLUMN_LOCATION, user.location)
        values.put(DBContract.UserDataEntry.COLUMN_PRIMARY_EMAIL, user.primaryEmail)
        values.put(DBContract.UserDataEntry.COLUMN_PHONE_MODEL, user.phoneModel)
        values.put(DBContract.UserDataEntry.COLUMN_NAME, user.name)
        values.put(DBContract.UserDataEntry.COLUMN_AGE, user.age)
        values.put(DBContract.UserDataEntry.COLUMN_PHONE_NO, user.phoneNumber)
        values.put(DBContract.UserDataEntry.COLUMN_FARM_NAME, user.farmName)
        values.put(DBContract.UserDataEntry.COLUMN_FARM_ADDRESS, user.farmAddress)
        values.put(DBContract.UserDataEntry.COLUMN_FARM_CROP_TYPE, user.farmCropType)
        values.put(DBContract.UserDataEntry.COLUMN_FARM_SIZE, user.farmSize)
        values.put(DBContract.UserDataEntry.COLUMN_STATUS, user.status)
        values.put(DBContract.UserDataEntry.COLUMN_DEVICE_TOKEN, user.deviceToken)
        values.put(DBContract.UserDataEntry.COLUMN_CITY_NAME, user.cityName)
        values.put(DBContract.UserDataEntry.COLUMN_PROFILE_PIC, user.picture)

        // With CONFLICT_REPLACE, inserting an IMEI that already exists deletes the old row and
        // inserts this one instead of throwing a constraint error. For example, saving the same
        // IMEI twice with ages 30 and then 31 leaves one row with age 31.
        db.insertWithOnConflict(DBContract.UserDataEntry.TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE)

        db.close()

        // The row id returned by insertWithOnConflict is not consulted, so the result is true
        // whenever the call above returns.
        return true
    }

    fun readUsers(): ArrayList<UserModel> {
        var users = ArrayList<UserModel>()
        // A writable handle is taken even for reading because the catch branch below may need to
        // run CREATE TABLE.
        val db = writableDatabase
        var cursor: Cursor?
        try {

            // The query has no ORDER BY, so the order of the returned users is not defined by the
            // query.
            cursor = db.rawQuery("select * from " + DBContract.UserDataEntry.TABLE_NAME, null)
        } catch (e: SQLiteException) {

            // if table not yet present, create it
            db.execSQL(SQL_CREATE_USER_TABLE)
            return ArrayList()
        }

        var location: String
        var email: String
        var phoneModel: String
        var name: String
        var age: Int
        var phoneNo: String
        var farmName: String
        var farmAddress: String
        var farmSize: String
        var farmCropType: String
        var status: Int
        var imei: String
        var deviceToken: String
        var cityName: String
        var userId: Int
        var profilePic: String

        // moveToFirst returns false on an empty table, which skips the loop and yields an empty
        // list.
        if (cursor!!.moveToFirst()) {
            while (cursor.isAfterLast == false) {
                imei = cursor.getString(cursor.getColumnIndex(DBContract.UserDataEntry.COLUMN_IMEI))
                location = cursor.getString(cursor.getColumnIndex(DBContract.UserDataEntry.COLUMN_LOCATION))
                email = cursor.getString(cursor.getColumnIndex(DBContract.UserDataEntry.COLUMN_PRIMARY_EMAIL))
                phoneModel = cursor.getString(cursor.getColumnIndex(DBContract.UserDataEntry.COLUMN_PHONE_MODEL))
                name = cursor.getString(cursor.getColumnIndex(DBContract.UserDataEntry.COLUMN_NAME))
                age = cursor.getInt(cursor.getColumnIndex(DBContract.UserDataEntry.COLUMN_AGE))
                phoneNo = cursor.getString(cursor.getColumnIndex(DBContract.UserDataEntry.COLUMN_PHONE_NO))
                farmName = cursor.getString(cursor.getColumnIndex(DBContract.UserDataEntry.COLUMN_FARM_NAME))
                farmAddress = cursor.getString(cursor.getColumnIndex(DBContract.UserDataEntry.COLUMN_FARM_ADDRESS))
                farmSize = cursor.getString(cursor.getColumnIndex(DBContract.UserDataEntry.COLUMN_FARM_SIZE))
                farmCropType = cursor.getString(cursor.getColumnIndex(DBContract.UserDataEntry.COLUMN_FARM_CROP_TYPE))
                status = cursor.getInt(cursor.getColumnIndex(DBContract.UserDataEntry.COLUMN_STATUS))
                deviceToken = cursor.getString(cursor.getColumnIndex(DBContract.UserDataEntry.COLUMN_DEVICE_TOKEN))
                cityName = cursor.getString(cursor.getColumnIndex(DBContract.UserDataEntry.COLUMN_CITY_NAME))
                userId = cursor.getInt(cursor.getColumnIndex(DBContract.UserDataEntry.COLUMN_USER_ID))
                profilePic = cursor.getString(cursor.getColumnIndex(DBContract.UserDataEntry.COLUMN_PROFILE_PIC))
                // Arguments are positional and must follow UserModel's constructor order, which
                // differs from the column order here: for example, farmSize comes before
                // farmAddress.
                users.add(UserModel(userId, imei,email,location,phoneModel,profilePic,name,age,phoneNo,farmName,farmSize,farmAddress,farmCropType,status,deviceToken,cityName))
                cursor.moveToNext()
            }
        }
        // Each call closes its own handle, so the next call to any method reopens the database
        // through writableDatabase.
        db.close()
        cursor.close()
        return users
    }

    @Throws(SQLiteConstraintException::class)
    fun insertImage(imageData: ImageModel): Int {
        val db = writableDatabase
        val values = ContentValues()
        values.put(DBContract.ImageData.COLUMN_IMEI, imageData.imei)
        values.put(DBContract.ImageData.COLUMN_FILE_NAME, imageData.fileName)
        values.put(DBContract.ImageData.COLUMN_IMAGE_URL, imageData.imageUrl)
        values.put(DBContract.ImageData.COLUMN_TIMESTAMP, imageData.timesStamp)
        values.put(DBContract.ImageData.COLUMN_STATUS, imageData.status)
        values.put(DBContract.ImageData.COLUMN_IMAGE_CROP_TYPE, imageData.imageCropType)

        // The id column is left out of values, so SQLite assigns the next autoincrement id. The
        // caller receives that id and needs it later for insertedImageUpdate.
        val newRowId = db.insert(DBContract.ImageData.TABLE_NAME, null, values).toInt()
        db.close()

        return newRowId
    }

    @Throws(SQLiteConstraintException::class)
    fun insertedImageUpdate(imageData: ImageModel): Int {
        val db = writableDatabase
        val values = ContentValues()
        values.put(DBContract.ImageData.COLUMN_IMEI, imageData.imei)
        values.put(DBContract.ImageData.COLUMN_FILE_NAME, imageData.fileName)
        values.put(DBContract.ImageData.COLUMN_IMAGE_URL, imageData.imageUrl)
        values.put(DBContract.ImageData.COLUMN_TIMESTAMP, imageData.timesStamp)
        values.put(DBContract.ImageData.COLUMN_STATUS, imageData.status)
        values.put(DBContract.ImageData.COLUMN_IMAGE_CROP_TYPE, imageData.imageCropType)

        // The id is written directly into the where clause, so an ImageModel with id 5 produces
        // the condition COLUMN_ID=5. The where-argument array is null because there are no
        // placeholders.
        val count = db.update(DBContract.ImageData.TABLE_NAME, values, "${DBContract.ImageData.COLUMN_ID}=${imageData.id}", null)
        db.close()

        return count
    }

    /**
     * Returns only images whose status is 0 or 2, in whatever order the unordered query yields.
     * Like readUsers, it creates the table and returns an empty list if the query throws.
     */
    fun readImaages(): ArrayList<ImageModel> {
        var imageList = ArrayList<ImageModel>()
        val db = writableDatabase
        var cursor: Cursor?
        try {

            cursor = db.rawQuery("select * from " + DBContract.ImageData.TABLE_NAME, null)
        } catch (e: SQLiteException) {

            // if table not yet present, create it
            db.execSQL(SQL_CREATE_IMAGE_TABLE)
            return ArrayList()
        }

        if (cursor!!.moveToFirst()) {
            while (cursor.isAfterLast == false) {
                val imei = cursor.getString(cursor.getColumnIndex(DBContract.ImageData.COLUMN_IMEI))
                val id = cursor.getInt(cursor.getColumnIndex(DBContract.ImageData.COLUMN_ID))
                val fileName = cursor.getString(cursor.getColumnIndex(DBContract.ImageData.COLUMN_FILE_NAME))
                // The status column is declared TEXT, but it is read here as an int, relying on
                // SQLite's type conversion of stored values.
                val status = cursor.getInt(cursor.getColumnIndex(DBContract.ImageData.COLUMN_STATUS))
                val timesStamp = cursor.getString(cursor.getColumnIndex(DBContract.ImageData.COLUMN_TIMESTAMP))
                val imageUrl = cursor.getString(cursor.getColumnIndex(DBContract.ImageData.COLUMN_IMAGE_URL))
                val imageCropType = cursor.getString(cursor.getColumnIndex(DBContract.ImageData.COLUMN_IMAGE_CROP_TYPE))

                // Rows with any other status are skipped. For example, rows with statuses 0, 1 and
                // 2 produce a list of two images, the ones with status 0 and status 2.
                if (status == 0 || status == 2)
                    imageList.add(ImageModel(id = id, imei = imei, fileName = fileName, timesStamp = timesStamp, imageUrl = imageUrl, status = status, imageCropType = imageCropType))

                cursor.moveToNext()
            }
        }
        db.close()
        cursor.close()
        return imageList
    }
}
