/*
 * Wraps one activity-result launcher as a no-argument callback, and classId, fixed at
 * construction, picks which input is sent each time it runs.
 */
package com.melrorio.xime.ui.settings

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

// Launches the given launcher with the input that belongs to the selected call site.
class ModelLocalScreenKtExternalSyntheticLambda25(private val launcher: ManagedActivityResultLauncher<Any?, *>, private val classId: Int) : Function0<Unit> {
    override fun invoke() {
        // Cases 0, 2, 3, 7, 9, 10, 11 and 13 send the same wildcard MIME array. The launcher's
        // input type is Any?, so nothing at compile time checks that the launcher matches the
        // input its case sends.
        when (classId) {
            0 -> launcher.launch(arrayOf("*/*"))
            1 -> {
                // The date is formatted as year-month-day with the default locale and put into the
                // suggested zip file name.
                val timestamp = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date())
                launcher.launch("CyIME备份-" + timestamp + ".zip")
            }
            2 -> launcher.launch(arrayOf("*/*"))
            3 -> launcher.launch(arrayOf("*/*"))
            4 -> launcher.launch(arrayOf("text/*", "application/json", "application/octet-stream"))
            5 -> launcher.launch(arrayOf("text/*"))
            6 -> launcher.launch(arrayOf("text/*", "application/octet-stream", "*/*"))
            7 -> launcher.launch(arrayOf("*/*"))
            // Case 8 sends no input, for a launcher whose contract takes none.
            8 -> launcher.launch(null)
            9 -> launcher.launch(arrayOf("*/*"))
            10 -> launcher.launch(arrayOf("*/*"))
            11 -> launcher.launch(arrayOf("*/*"))
            12 -> launcher.launch("CyIME-personal-learning.json")
            13 -> launcher.launch(arrayOf("*/*"))
            // Cases 14 to 16 send a default request, which asks for images and video.
            14 -> launcher.launch(PickVisualMediaRequest())
            15 -> launcher.launch(PickVisualMediaRequest())
            16 -> launcher.launch(PickVisualMediaRequest())
            // Case 17 sends one permission name, so its launcher must request a single permission.
            17 -> launcher.launch("android.permission.CAMERA")
            else -> launcher.launch("image/*")
        }
    }
}
