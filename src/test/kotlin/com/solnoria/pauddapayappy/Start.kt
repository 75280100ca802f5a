package com.solnoria.pauddapayappy

import android.app.Activity
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.util.concurrent.TimeUnit

/**
 * Starts the app as its host would: the launcher activity, the permissions it asks for granted, a GPS fix,
 * and each activity the app starts brought up in turn until it settles. Prints where it ended and writes
 * target/start.png. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Start {
    @get:Rule
    val app = AppRule()

    @Test
    fun start() {
        val launch = app.context.packageManager.getLaunchIntentForPackage(app.context.packageName)!!
        var activity: Activity = Robolectric.buildActivity(SplashActivity::class.java, launch).setup().get()
        var answered: Any? = null
        while (true) {
            val asked = shadowOf(activity).lastRequestedPermission
            if (asked != null && asked !== answered) {
                answered = asked
                shadowOf(activity.application).grantPermissions(*asked.requestedPermissions)
                activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                        IntArray(asked.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
            }
            ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS)
            val next = shadowOf(activity).nextStartedActivity ?: break
            // Another app's screen, such as a system setting, leaves this one in place
            if (next.component == null) continue
            val type = Class.forName(next.component!!.className).asSubclass(Activity::class.java)
            activity = Robolectric.buildActivity(type, next).setup().get()
        }

        println("Activity: " + activity.javaClass.name)
        printTexts(activity.window.decorView)
        val screen = activity.window.decorView
        val bitmap = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        screen.draw(Canvas(bitmap))
        File("target").mkdirs()
        File("target/start.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screen: target/start.png")
    }

    private fun printTexts(view: View) {
        if (!view.isShown) return
        if (view is TextView && (view.text.isNotEmpty() || !view.hint.isNullOrEmpty())) {
            println("  " + (if (view.text.isNotEmpty()) view.text else "[" + view.hint + "]"))
        }
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i))
    }
}
