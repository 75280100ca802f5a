package com.solnoria.pauddapayappy.services

import android.app.Service
import android.content.Intent
import android.os.IBinder

import com.solnoria.pauddapayappy.sync.SyncService

/**
 * Started by HomeActivity: hands the photos left pending (e.g. taken offline) to SyncService,
 * then stops itself.
 */
class BackGroundService : Service() {

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        startService(Intent(this, SyncService::class.java))
        stopSelf(startId)
        return START_NOT_STICKY
    }
}
