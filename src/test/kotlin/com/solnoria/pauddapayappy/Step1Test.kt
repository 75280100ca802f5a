/*
 * Drives Step1Activity under Robolectric the way a user does, then checks what the activity
 * started and the single user row DbHelper reads back. Every test calls open() first: it prepares
 * the rule's state, a phone line number and an account, builds the activity, and keeps the profile
 * image's first drawable. Photo tests register an app for the action, click through the source
 * dialog, and answer the recorded request with receiveResult. So tap must run before pick reads
 * the started intents.
 */
package com.solnoria.pauddapayappy

import android.Manifest
import android.accounts.Account
import android.accounts.AccountManager
import android.app.Activity
import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.provider.MediaStore
import android.telephony.TelephonyManager
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import com.karumi.dexter.DexterActivity
import com.solnoria.pauddapayappy.db.DbHelper
import org.json.JSONObject
import org.junit.Assert.*
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowDialog
import java.awt.image.BufferedImage
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.URL
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
class Step1Test {
    @get:Rule
    val app = AppRule()

    /**
     * Set by open(); reading either before open() runs throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var step1: Step1Activity
    private lateinit var placeholder: Drawable

    // Opened as the splash leaves it: permissions granted, the device row stored, a phone number and an account
    private fun open() {
        app.grantAll()
        app.storeUser(0)
        // The cell field is expected to show this number, and the stored phoneNumber must equal
        // it.
        shadowOf(app.context.getSystemService(TelephonyManager::class.java)).setLine1Number("0500000042")
        // The account's name is what the email field must show and what primaryEmail must hold.
        shadowOf(AccountManager.get(app.context)).addAccount(Account("owner@example.com", "com.google"))
        step1 = Robolectric.buildActivity(Step1Activity::class.java).setup().get()
        // Captured before any photo is picked, so a later identity check can tell whether this
        // same Drawable object is still showing.
        placeholder = step1.findViewById<ImageView>(R.id.profile_image).drawable
    }

    private fun text(id: Int) = step1.findViewById<EditText>(id)

    private fun next(name: String) {
        // The name is set right before each click, so every call overwrites what was typed; an
        // empty name is how the first test triggers the Required error.
        text(R.id.edt_step1_name).setText(name)
        step1.findViewById<View>(R.id.btn_step1_next).performClick()
    }

    // The user taps the photo and a source; an app for that action is installed
    private fun tap(source: Int, action: String) {
        val photos = ComponentName("com.example.photos", "com.example.photos.Pick")
        // Added only if absent, so tap can run more than once in a test without duplicating the
        // component.
        shadowOf(step1.packageManager).addActivityIfNotPresent(photos)
        shadowOf(step1.packageManager).addIntentFilterForActivity(photos, IntentFilter(action).apply {
            addCategory(Intent.CATEGORY_DEFAULT); if (action == Intent.ACTION_GET_CONTENT) addDataType("image/*") })
        step1.findViewById<View>(R.id.profile_image).performClick()
        // The source dialog is the latest dialog the photo click opened; source is the id of its
        // gallery or camera row.
        ShadowDialog.getLatestDialog().findViewById<View>(source).performClick()
    }

    // ... and the app's request returned
    private fun pick(source: Int, action: String): ShadowActivity.IntentForResult {
        tap(source, action)
        // The activity may start other intents too, so this drains the for-result intents until
        // one carries the action; if none does, first throws NoSuchElementException and the test
        // fails.
        return generateSequence { shadowOf(step1).nextStartedActivityForResult }.first { it.intent.action == action }
    }

    /**
     * A blank 40 by 30 RGB image encoded as JPEG through ImageIO, so the app gets real image bytes
     * to decode and upload.
     */
    private fun jpeg() = ByteArrayOutputStream().also { ImageIO.write(BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", it) }.toByteArray()

    // The photo replaces the placeholder, the upload's progress dialog closes, and Next stores the server's copy
    private fun shownUploadedAndStored() {
        assertNotSame(placeholder, step1.findViewById<ImageView>(R.id.profile_image).drawable)
        app.waitUntil { !ShadowDialog.getLatestDialog().isShowing }
        next("Amina")
        // single() fails unless exactly one row exists, so Next must update the row open() stored;
        // opening the picture as a URL and reading bytes shows the server holds the file.
        assertTrue(URL(DbHelper(app.context).readUsers().single().picture).readBytes().isNotEmpty())
    }

    @Test
    fun nameIsRequiredThenNextStoresTheOwnerAndOpensStep2() {
        open()
        // Both are filled on open from the line number and account that open() set.
        assertEquals("0500000042", text(R.id.edt_step1_cell).text.toString())
        assertEquals("owner@example.com", text(R.id.edt_step2_farm_email).text.toString())

        next("")
        assertEquals("Required", text(R.id.edt_step1_name).error)
        // started() is read before any valid Next, so finding Step2 here would mean the empty name
        // got through.
        assertFalse(Step2Activity::class.java.name in step1.started())

        text(R.id.edt_step1_age).setText("52")
        next("Amina")
        assertTrue(Step2Activity::class.java.name in step1.started())
        val user = DbHelper(app.context).readUsers().single()
        // Status 1, the typed name and age, the number and account from open(), and an empty
        // picture because no photo was picked.
        assertEquals(listOf(1, "Amina", 52, "0500000042", "owner@example.com", ""),
                listOf(user.status, user.name, user.age, user.phoneNumber, user.primaryEmail, user.picture))
    }

    @Test
    fun galleryPhotoIsShownUploadedAndStoredAsThePicture() {
        open()
        val pick = pick(R.id.ll_gallery, Intent.ACTION_GET_CONTENT)
        val image = Uri.parse("content://media/external/images/media/7")
        // No provider serves this URI; registerInputStream makes the content resolver return the
        // JPEG bytes when the app opens it.
        shadowOf(step1.contentResolver).registerInputStream(image, ByteArrayInputStream(jpeg()))
        shadowOf(step1).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(image))
        shownUploadedAndStored()
    }

    @Test
    fun cameraPhotoComesThroughTheFileProviderAndIsUploaded() {
        open()
        val shot = pick(R.id.ll_camera, MediaStore.ACTION_IMAGE_CAPTURE)
        // The camera request names its output file through EXTRA_OUTPUT; the test writes the JPEG
        // into external Pictures under that URI's last segment, as a camera app would.
        val output = shot.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        assertEquals("com.solnoria.pauddapayappy.provider", output.authority)
        File(step1.getExternalFilesDir(Environment.DIRECTORY_PICTURES), output.lastPathSegment!!).writeBytes(jpeg())
        // The result carries no data intent, so the app must read back the file it named itself.
        shadowOf(step1).receiveResult(shot.intent, Activity.RESULT_OK, null)
        shownUploadedAndStored()
    }

    @Test
    fun aCameraDeniedBeforeIsAskedForAgainAndOpensOnlyOnceGranted() {
        open()
        // Denied with a rationale to show, so the tap goes through Dexter's permission activity
        // instead of straight to the camera.
        shadowOf(app.context as Application).denyPermissions(Manifest.permission.CAMERA)
        shadowOf(step1.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true)
        tap(R.id.ll_camera, MediaStore.ACTION_IMAGE_CAPTURE)
        // Dexter asks from its own activity, so its started intent is built and set up to get at
        // the request.
        val dexter = Robolectric.buildActivity(DexterActivity::class.java, shadowOf(step1).nextStartedActivity).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        // startedActions drains the started queue, so the later check sees only what started after
        // the grant.
        assertFalse(MediaStore.ACTION_IMAGE_CAPTURE in startedActions())

        val asked = shadowOf(dexter).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.CAMERA), asked.requestedPermissions.toList())
        // Granted in the shadow application too, so later permission checks agree with the result
        // handed to Dexter.
        shadowOf(app.context as Application).grantPermissions(Manifest.permission.CAMERA)
        dexter.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(MediaStore.ACTION_IMAGE_CAPTURE in startedActions())
    }

    /**
     * Consumes every queued started intent; a second call returns only intents started since the
     * first.
     */
    private fun startedActions() = generateSequence { shadowOf(step1).nextStartedActivity }.map { it.action }.toList()

    @Test
    fun facebookProfileFillsTheSameUser() {
        open()
        text(R.id.edt_step1_age).setText("34")
        // Called directly with a profile JSON, skipping any login flow; the picture URL sits at
        // picture.data.url.
        step1.handleSignInResutFacebook(JSONObject("""{"id": "10", "name": "Amina K", "email": "amina@fb.example",
            "picture": {"data": {"url": "https://graph.example/10/picture"}}}"""))

        assertTrue(Step2Activity::class.java.name in step1.started())
        val user = DbHelper(app.context).readUsers().single()
        // Name, email and picture come from the JSON, while the typed age and the number from
        // open() survive; single() shows the row was updated, not added.
        assertEquals(listOf(1, "Amina K", "amina@fb.example", "https://graph.example/10/picture", 34, "0500000042"),
                listOf(user.status, user.name, user.primaryEmail, user.picture, user.age, user.phoneNumber))
    }
}
