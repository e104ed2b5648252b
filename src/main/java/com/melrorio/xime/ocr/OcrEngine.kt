package com.melrorio.xime.ocr

import android.content.Context
import com.melrorio.xime.model.ModelManager
import java.io.File

object OcrEngine {
    @Volatile
    var loaded: Boolean = false
        private set

    /**
     * Returns null if the model is not downloaded, not registered, or the library file is missing.
     */
    fun downloaded(context: Context): File? {
        if (!ModelManager.isModelDownloaded(context, "ocr-engine")) return null
        val dir = ModelManager.getModel("ocr-engine")?.let { ModelManager.getModelStorageDir(context, it) } ?: return null
        // Searches the model directory recursively.
        return dir.walk().firstOrNull { it.isFile && it.name == "libopencv_java4.so" }
    }
}
