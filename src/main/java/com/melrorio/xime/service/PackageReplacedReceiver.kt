/*
 * Reacts only to the broadcast the system sends after this app is updated, writing one info line
 * through FileLogger under the PackageReplaced tag. Every other intent is ignored.
 */
package com.melrorio.xime.service

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.melrorio.xime.util.FileLogger

class PackageReplacedReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action != Intent.ACTION_MY_PACKAGE_REPLACED) return
        
        FileLogger.i(TAG, "App updated, dictionary preparation started in background")
        
    }

    companion object {
        private const val TAG = "PackageReplaced"
    }
}
