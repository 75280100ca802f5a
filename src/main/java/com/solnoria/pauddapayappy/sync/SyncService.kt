/*
 * Uploads locally stored crop images and their crop details to a server on a background
 * IntentService thread, one image at a time. onHandleIntent reads the image list from the
 * database, prepares the progress notification and starts recursiveUploads, which uses the shared
 * countIndex to pick the current item. Items with status 2 go straight to uploadCropInfo; others
 * are decoded, compressed and sent by uploadPhotoToServer, which on success stores the server path
 * and then calls uploadCropInfo. After an item is handled, countIndex is incremented and
 * recursiveUploads is called again, until the index reaches the list size or the network check
 * fails.
 */
package com.solnoria.pauddapayappy.sync

import android.app.IntentService
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.support.v4.app.NotificationCompat
import android.util.Log
import android.widget.Toast

import com.solnoria.pauddapayappy.R
import com.solnoria.pauddapayappy.TakePhotoActivity
import com.solnoria.pauddapayappy.db.DbHelper
import com.solnoria.pauddapayappy.db.dom.ImageModel
import com.solnoria.pauddapayappy.general.Urls
import com.solnoria.pauddapayappy.general.utils
import com.koushikdutta.async.http.BasicNameValuePair
import com.koushikdutta.ion.Ion
import com.koushikdutta.ion.ProgressCallback

import java.io.ByteArrayOutputStream

import org.json.JSONObject

class SyncService : IntentService(SyncService::class.java.name) {

  /**
   * Index of the item being uploaded, shared by all the recursive calls; reset to 0 when the list
   * is finished.
   */
  var countIndex = 0
  val STATUS_FINISHED = 1
  val STATUS_ERROR = 2
  var STATUS_RUNNING = 0
    private set

  val TAG = "SYNC_SERVICE"
  /**
   * Set to false once a photo upload returns a server path.
   */
  var pathTypeLocal = true

  private lateinit var mBuilder: NotificationCompat.Builder
  private lateinit var mNotifyManager: NotificationManager
  var notificationId = 1

  override fun onHandleIntent(intent: Intent?) {
    Toast.makeText(this, "PaudaPay Sync Starting", Toast.LENGTH_LONG).show()
    // Read the stored images into a list
    val listImages = DbHelper(this).readImaages()
    // Must run before recursiveUploads, because it initializes the lateinit mNotifyManager and
    // mBuilder that the uploads and the progress callback use.
    generateNotification(listImages)
    recursiveUploads(listImages)
  }

  /**
   * Each step advances countIndex, then recurses, so every image adds stack frames.
   */
  private fun recursiveUploads(listImages: ArrayList<ImageModel>) {
    if (utils(this).checkInternet()) {
      // With an empty list the size is 0, so the first call cancels the notification, saves the
      // sync time and stops at once.
      if (countIndex == listImages.size) {
        countIndex = 0
        mNotifyManager.cancel(notificationId)
        utils(this).saveLastSyncToPref()
        this@SyncService.stopSelf()
        return
      }

      val currentUploadItem = listImages[countIndex]
      // Items with status 2 skip the photo upload and only send their crop details.
      if (currentUploadItem.status == 2) {
        uploadCropInfo(currentUploadItem, listImages)
      } else {
        val options: BitmapFactory.Options
        try {
          options = BitmapFactory.Options()
          // Decodes the full pixels, not just the bounds; a null or failed decode throws inside
          // this try, and the catch skips the item.
          options.inJustDecodeBounds = false
          val bitmap = BitmapFactory.decodeFile(
            currentUploadItem.imageUrl, options)
          uploadPhotoToServer(currentUploadItem, bitmap, listImages)
        } catch (e: Exception) {
          e.printStackTrace()

          countIndex++
          recursiveUploads(listImages)
        }
      }
    } else {
      // Without a connection the run stops without saving the last sync time and without resetting
      // countIndex.
      mNotifyManager.cancel(notificationId)
      stopSelf()
    }
  }

  private fun uploadCropInfo(imageData: ImageModel, listImages: ArrayList<ImageModel>) {
    val farmerdetail = ArrayList<BasicNameValuePair>()
    // The key goes as a request header; the user and crop fields go as form body parameters.
    farmerdetail.add(BasicNameValuePair("Key", Urls.KEY))

    val user = DbHelper(this).readUsers()
    // With no stored user nothing is sent and the run does not move on to the next item.
    if (user.size > 0) {
      val crop_params = ArrayList<BasicNameValuePair>()
      crop_params.add(BasicNameValuePair("userid", user[0].farmerId.toString()))
      crop_params.add(BasicNameValuePair("croptype", imageData.imageCropType))
      // When reached from uploadPhotoToServer, imageUrl already holds the server path written
      // there.
      crop_params.add(BasicNameValuePair("image", imageData.imageUrl))

      val builder = Ion.with(this)
        .load(Urls.BASE_URL + Urls.FARMER_CROP_UPLOAD)

      for (basicNameValuePair in farmerdetail) {
        builder.addHeader(basicNameValuePair.name, basicNameValuePair.value)
      }

      for (basicNameValuePair in crop_params) {
        builder.setBodyParameter(basicNameValuePair.name, basicNameValuePair.value)
      }
      // get() blocks the IntentService worker thread until the reply arrives; a failed request
      // gives its exception's text, which is taken as an error reply.
      val result = try { builder.noCache().asString().get() as String } catch (e: Exception) { e.toString() }
      // A reply containing "Exception" leaves the item at its status and moves on for this run.
      if (result.contains("Exception") == false) {
        Log.d("result", result)
        Toast.makeText(this, "Upload success", Toast.LENGTH_LONG).show()
        val dh = DbHelper(this)
        // The uploaded status is stored only when the reply contains no "Exception" text.
        imageData.status = TakePhotoActivity.STATUS_UPLOADED
        dh.insertedImageUpdate(imageData)
      }
      countIndex++
      recursiveUploads(listImages)

    }
  }

  private fun uploadPhotoToServer(imageData: ImageModel, bm: Bitmap, listImages: ArrayList<ImageModel>) {

    val bos = ByteArrayOutputStream()
    // Re-encodes the decoded image in memory as JPEG at quality 70 before sending.
    bm.compress(Bitmap.CompressFormat.JPEG, 70, bos)
    val bytArray = bos.toByteArray()


    val users = DbHelper(this).readUsers()
    // With no stored user this throws outside this method's try; the caller's catch then skips the
    // item.
    val user = users[0]
    val url = Urls.BASE_URL + Urls.CROP_IMAGE_UPLOAD
    val crop_params = ArrayList<BasicNameValuePair>()
    crop_params.add(BasicNameValuePair("imei", user.imei))

    try {
      val builder = Ion
        .with(this@SyncService).load(url)
        .addHeader("Key", Urls.KEY)
        .uploadProgress(object : ProgressCallback {
          override fun onProgress(downloaded: Long, total: Long) {
            mBuilder.setContentText(
              "Uploading " + (countIndex + 1) + " of " + listImages.size
                + " images")
            // Progress is scaled to thousands of bytes so the values fit in Int, e.g. 2,500,000 of
            // 5,000,000 bytes gives 2500 of 5000.
            mBuilder.setProgress((total / 1000).toInt(), (downloaded / 1000).toInt(),
              false)
            mNotifyManager.notify(notificationId, mBuilder.build())
          }
        })
      val util = utils(this@SyncService)

      // upload multipart parameters.
      val uploadReq = builder.setMultipartFile("crop_image",
        util.stream2file(bytArray))

      for (param in crop_params) {
        uploadReq.setMultipartParameter(param.name,
          param.value)
      }


      // go ahead with upload.
      val result = uploadReq.asString().get() as String
      // A reply that is not JSON makes JSONObject throw; the catch below then skips the item
      // without marking it pending.
      if (result.contains("Exception") == false) {
        val currentTimestamp = (System.currentTimeMillis() / 1000).toString()
        val repsonseFromServer = JSONObject(result)
        if (repsonseFromServer.get("status") == "success") {
          val path = repsonseFromServer
            .getString("path")
          pathTypeLocal = false
          val nameFile = repsonseFromServer.getString("filename")
          imageData.imageUrl = path
          imageData.fileName = nameFile
          imageData.status = TakePhotoActivity.STATUS_ONLY_CROPTYPE
          DbHelper(this@SyncService)
            .insertedImageUpdate(imageData)
          // uploadCropInfo advances countIndex itself, so it is not incremented here.
          uploadCropInfo(imageData, listImages)
        } else {
          // A non-success reply stores the item as pending and moves on to the next one.
          imageData.status = TakePhotoActivity.STATUS_PENDING
          DbHelper(this@SyncService)
            .insertedImageUpdate(imageData)
          countIndex++
          recursiveUploads(listImages)
        }
      } else {
        imageData.status = TakePhotoActivity.STATUS_PENDING
        val db = DbHelper(this@SyncService)
        db.insertedImageUpdate(imageData)
        countIndex++
        recursiveUploads(listImages)
      }

    } catch (e: Exception) {
      e.printStackTrace()
      countIndex++
      recursiveUploads(listImages)
    }

  }


  private fun generateNotification(listImages: ArrayList<ImageModel>) {
    mNotifyManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    // The notification is only shown once the progress callback first calls notify.
    mBuilder = NotificationCompat.Builder(this, "PaudaPay")
    mBuilder.setContentTitle("PaudaPay Sync in progress")
      .setSmallIcon(R.drawable.logo_wizard).setOngoing(true)


  }

}
