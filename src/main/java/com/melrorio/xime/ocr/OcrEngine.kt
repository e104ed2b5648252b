/*
 * Reports whether OCR can run here and runs one blocking recognition. Readiness needs a model
 * source plus the native library, taken from the app's library directory or a downloaded engine
 * model.
 */
package com.melrorio.xime.ocr

import android.content.Context
import android.graphics.Bitmap
import com.melrorio.xime.model.ModelManager
import java.io.File
import kotlinx.coroutines.runBlocking

object OcrEngine {
    @Volatile
    var loaded: Boolean = false

    /**
     * Returns null unless the engine model is downloaded and registered; otherwise returns the
     * first matching file anywhere under its storage directory, or null if there is none.
     */
    fun downloaded(context: Context): File? {
        if (!ModelManager.isModelDownloaded(context, "ocr-engine")) return null
        val dir = ModelManager.getModel("ocr-engine")?.let { ModelManager.getModelStorageDir(context, it) } ?: return null
        return dir.walk().firstOrNull { it.isFile && it.name == "libopencv_java4.so" }
    }

    /** Whether both the recognition models and the image-processing library are on the device. */
    fun isModelReady(context: Context): Boolean {
        val model = ModelManager.isModelDownloaded(context, "ocr-ppocr-v5") ||
            OcrModelFiles.extractedDir(context) != null || OcrModelFiles.bundled(context)
        val nativeDir = context.applicationInfo.nativeLibraryDir
        // && binds tighter than ||, so a missing or fileless native directory still passes when a
        // downloaded copy exists.
        val engine = nativeDir != null && File(nativeDir, "libopencv_java4.so").isFile || downloaded(context) != null
        return model && engine
    }

    /** Recognises [bitmap] in OcrRecognitionService; blocks, so it runs off the main thread. */
    fun recognize(context: Context, bitmap: Bitmap, format: OcrTableLayout.Format?): String =
        OcrRecognitionClient(context.applicationContext).use { client -> runBlocking { client.recognize(bitmap, format) } }
}
