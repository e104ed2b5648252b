/*
 * Answers whether the record-audio runtime permission is currently granted to the given context.
 */
package com.melrorio.xime.util

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat

/** Runtime-permission checks. */
object PermissionHelper {
    /**
     * Any result other than PERMISSION_GRANTED gives false.
     */
    fun hasRecordAudioPermission(context: Context): Boolean =
        ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED
}
