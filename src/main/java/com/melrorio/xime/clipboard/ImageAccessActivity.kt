/*
 * Shows a short-lived screen that either asks for photo permissions or opens the system image
 * picker, then always finishes. onCreate chooses the branch; the permission callback sets recent
 * screenshots from the resulting access, and the picker callback imports the chosen image first.
 */
package com.melrorio.xime.clipboard

import android.Manifest
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.lifecycleScope
import com.melrorio.xime.platform.AndroidPlatform
import kotlinx.coroutines.launch

/**
 * Requests photo access for the clipboard, or, with the `pick_image` extra, lets the user pick an
 * image to import.
 */
class ImageAccessActivity : ComponentActivity() {
    /**
     * Both launchers are registered as fields, since AndroidX requires registration before the
     * activity is started.
     */
    val permission =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) {
            val images = ClipboardImages.getInstance(this)
            // Reads access through hasPhotoAccess instead of the callback's grant map.
            images.enableRecentScreenshots(images.hasPhotoAccess())
            finish()
        }

    val picker =
        registerForActivityResult(ActivityResultContracts.GetContent()) { uri ->
            if (uri != null) {
                lifecycleScope.launch {
                    ClipboardImages.getInstance(this@ImageAccessActivity).importPickedImage(uri)
                    // Finishing inside the coroutine keeps the activity open until the import
                    // returns.
                    finish()
                }
            } else {
                finish()
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A recreated instance has already launched its request.
        if (savedInstanceState != null) return
        if (intent.getBooleanExtra("pick_image", false)) {
            picker.launch("image/*")
            return
        }
        // The newest branch adds user-selected access, so granting only some photos still counts.
        val perms = if (AndroidPlatform.partialPhotoAccess) {
            arrayOf(
                Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED,
            )
        } else if (AndroidPlatform.readMediaImages) {
            arrayOf(Manifest.permission.READ_MEDIA_IMAGES)
        } else {
            arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)
        }
        permission.launch(perms)
    }
}
