package com.solnoria.pauddapayappy

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import com.solnoria.pauddapayappy.db.DbHelper
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class LaunchTest {
    @get:Rule
    val app = AppRule()

    @Test
    fun firstLaunchStoresTheDeviceAndOpensStep1() {
        val launch = app.context.packageManager.getLaunchIntentForPackage(app.context.packageName)!!
        assertEquals(SplashActivity::class.java.name, launch.component!!.className)
        val splash = Robolectric.buildActivity(SplashActivity::class.java, launch).setup().get()

        val asked = shadowOf(splash).lastRequestedPermission
        shadowOf(app.context as android.app.Application).grantPermissions(*asked.requestedPermissions)
        splash.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                IntArray(asked.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
        ShadowLooper.idleMainLooper(6, java.util.concurrent.TimeUnit.SECONDS)

        val next = shadowOf(splash).nextStartedActivity
        assertEquals(Step1Activity::class.java.name, next.component!!.className)
        val user = DbHelper(app.context).readUsers()[0]
        assertEquals("24.5,46.25", user.location)
        assertEquals("N/A", user.cityName)
    }
}
