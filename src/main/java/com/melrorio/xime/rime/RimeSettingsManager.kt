package com.melrorio.xime.rime

import android.content.Context

/** Brings the Rime engine up at app start, off the main thread. */
object RimeSettingsManager {
    /** Prepares the user folder and deploys it; false when deployment fails. */
    suspend fun collectLaunchIn(context: Context): Boolean = RimeConfigHelper.prepareAutomatically(context)
}
