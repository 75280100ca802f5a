/*
 * Checks that a crop photo taken from Home is stored as a pending image row, and that SyncService
 * uploads the rows it can while keeping the ones it cannot. It also checks that the sync stops
 * when offline or when the server fails. Before each test the seed farmer is registered,
 * phone-state permission is granted and SyncService is listed as running. Photos are small JPEGs
 * written with ImageIO into the Pictures folder. The end of a sync is detected either by
 * KEY_LAST_SYNC being written or by the service stopping itself.
 */
package com.solnoria.pauddapayappy

import android.Manifest
import android.app.Activity
import android.app.ActivityManager
import android.app.Application
import android.app.Service
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.provider.MediaStore
import android.support.design.widget.NavigationView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.solnoria.pauddapayappy.db.DbHelper
import com.solnoria.pauddapayappy.db.dom.ImageModel
import com.solnoria.pauddapayappy.db.dom.UserModel
import com.solnoria.pauddapayappy.general.KeyPreferences
import com.solnoria.pauddapayappy.general.PreferenceManager
import com.solnoria.pauddapayappy.general.Urls
import com.solnoria.pauddapayappy.services.BackGroundService
import com.solnoria.pauddapayappy.sync.SyncService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBitmapFactory
import org.robolectric.shadows.ShadowLooper
import java.awt.image.BufferedImage
import java.io.File
import java.net.ServerSocket
import java.util.concurrent.TimeUnit
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
class CropPhotoSyncTest {
    @get:Rule
    val app = AppRule()

    /**
     * The folder that TakePhotoActivity.createImageFile writes into, so the file the camera is
     * told to fill lies here.
     */
    private val pictures get() = app.context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)!!
    /**
     * Empty until a sync run writes it; tests wait for it to change.
     */
    private val lastSync get() = PreferenceManager(app.context).getStringPreference(KeyPreferences.KEY_LAST_SYNC)

    @Before
    fun registeredFarmer() {
        app.registerFarmer()
        shadowOf(app.context as Application).grantPermissions(Manifest.permission.READ_PHONE_STATE)
        // The OS lists the app's running services; Ion drops a service's answers when it is not listed
        shadowOf(app.context.getSystemService(ActivityManager::class.java)).setServices(listOf(
                ActivityManager.RunningServiceInfo().apply { service = ComponentName(app.context, SyncService::class.java) }))
    }

    @Test
    fun aCropPhotoIsStoredPendingAndTheSyncStarted() {
        // Home's photo button and the drawer's gallery item must both put TakePhotoActivity in the
        // frame; the instance opened from the drawer is the one used.
        val home = app.startHome()
        home.findViewById<View>(R.id.btn_take_photo).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(home.supportFragmentManager.findFragmentById(R.id.frame) is TakePhotoActivity)
        home.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.nav_gallery, 0)
        shadowOf(Looper.getMainLooper()).idle()
        val screen = home.supportFragmentManager.findFragmentById(R.id.frame) as TakePhotoActivity

        // openCamera starts nothing when no activity resolves ACTION_IMAGE_CAPTURE, so a camera is
        // registered first.
        shadowOf(app.context.packageManager).addResolveInfoForIntent(Intent(MediaStore.ACTION_IMAGE_CAPTURE),
                ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "com.example.camera"; name = "Camera" } })
        screen.view!!.findViewById<View>(R.id.ll_container_wheat).performClick()
        val camera = shadowOf(home).nextStartedActivityForResult.intent
        // The photo is written under the last segment of the EXTRA_OUTPUT URI, which is where the
        // fragment's imageFilePath points.
        val photo = File(pictures, camera.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!.lastPathSegment!!)
        jpeg(photo)
        // An empty result intent is enough, because the fragment builds the row from its stored
        // path and not from the returned data.
        shadowOf(home).receiveResult(camera, Activity.RESULT_OK, Intent())

        val row = DbHelper(app.context).readImaages().single()
        // Status 0 is STATUS_PENDING.
        assertEquals(listOf("Wheat", photo.absolutePath, "0"), listOf(row.imageCropType, row.imageUrl, "${row.status}"))
        // Started services are expected in order: BackGroundService from Home's start, then
        // SyncService from the stored photo.
        assertEquals(listOf(BackGroundService::class.java.name, SyncService::class.java.name),
                generateSequence { shadowOf(app.context as Application).nextStartedService }.map { it.component!!.className }.toList())
    }

    @Test
    fun homeSyncsPendingRowsAndTheFarmUpdatesShowThem() {
        ShadowBitmapFactory.setAllowInvalidImageData(false) // a device's decoder gives nothing for a broken file
        val broken = File(pictures, "broken.jpg").apply { writeText("not a photo") }
        val photo = File(pictures, "wheat.jpg").also { jpeg(it) }
        val earlier = Urls.BASE_URL + "uploads/earlier.jpg"
        val db = DbHelper(app.context)
        db.insertImage(ImageModel(imageUrl = broken.absolutePath, imageCropType = "Maize"))
        db.insertImage(ImageModel(imageUrl = photo.absolutePath, imageCropType = "Wheat"))
        db.insertImage(ImageModel(imageUrl = earlier, status = 2, imageCropType = "Rice"))

        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        // Home starts BackGroundService, which starts SyncService; each is run here by hand, in
        // that order.
        assertTrue(startNextService() is BackGroundService)
        assertTrue(startNextService() is SyncService)
        app.waitUntil(20000) { lastSync != "" }

        val uploads = app.server.cropUploads()
        assertEquals(listOf("Wheat", "Rice"), uploads.map { it.cropType })
        assertTrue(uploads[0].image, uploads[0].image.startsWith(Urls.BASE_URL + "uploads/"))
        assertEquals(earlier, uploads[1].image)
        assertEquals(listOf(broken.absolutePath), db.readImaages().map { it.imageUrl })

        // The sync icon reloads the farm updates, which must then list both crop types that were
        // uploaded.
        home.findViewById<View>(R.id.ivSync).performClick()
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS)
        app.waitUntil { ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS); texts(home.findViewById(R.id.rvFarmUpdateList)).containsAll(listOf("Wheat", "Rice")) }
    }

    @Test
    fun offlineTheSyncStopsAndRowsStayPending() {
        val db = DbHelper(app.context)
        db.insertImage(ImageModel(imageUrl = File(pictures, "wheat.jpg").also { jpeg(it) }.absolutePath, imageCropType = "Wheat"))
        db.insertImage(ImageModel(imageUrl = Urls.BASE_URL + "uploads/earlier.jpg", status = 2, imageCropType = "Rice"))
        shadowOf(app.context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)

        val sync = Robolectric.buildService(SyncService::class.java).create().startCommand(0, 1).get()
        app.waitUntil { shadowOf(sync).isStoppedBySelf }
        assertTrue(app.server.cropUploads().isEmpty())
        assertEquals(listOf(0, 2), db.readImaages().map { it.status })
        assertEquals("", lastSync)
    }

    @Test
    fun onServerErrorsEachRowStaysOnceAsItWasAndTheSyncEnds() {
        val db = DbHelper(app.context)
        db.insertImage(ImageModel(imageUrl = Urls.BASE_URL + "uploads/earlier.jpg", status = 2, imageCropType = "Rice"))
        db.insertImage(ImageModel(imageUrl = File(pictures, "wheat.jpg").also { jpeg(it) }.absolutePath, imageCropType = "Wheat"))
        val asked = app.answerAll("java.sql.SQLException: server busy")
        Robolectric.buildService(SyncService::class.java).create().startCommand(0, 1)
        app.waitUntil { lastSync != "" }
        assertEquals(listOf(Urls.FARMER_CROP_UPLOAD, Urls.CROP_IMAGE_UPLOAD), asked.toList())
        // The server can't be reached at all
        Urls.BASE_URL = "http://127.0.0.1:${ServerSocket(0).use { it.localPort }}/api/"
        val sync = Robolectric.buildService(SyncService::class.java).create().startCommand(0, 1).get()
        app.waitUntil { shadowOf(sync).isStoppedBySelf }
        // After both failures each row keeps its status, with no row dropped or duplicated.
        assertEquals(listOf("Rice" to 2, "Wheat" to 0), db.readImaages().map { it.imageCropType to it.status })
    }

    // Runs the service the app last started, as Android would
    private fun startNextService(): Service {
        // Takes the oldest started intent not yet taken, so repeated calls run services in the
        // order they were started.
        val intent = shadowOf(app.context as Application).nextStartedService
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<Service>
        return Robolectric.buildService(type, intent).create().startCommand(0, 1).get()
    }

    /**
     * Writes an 8x8 black RGB JPEG that a bitmap decoder can read.
     */
    private fun jpeg(file: File) = ImageIO.write(BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", file)
}
