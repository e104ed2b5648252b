/*
 * Runs photo OCR. A Session loads the OpenCV native library, picks a source for the PP-OCRv5
 * detection model, recognition model and character list, and wraps them in a DocumentOcrPipeline.
 * The pipeline gets lambdas that create the ONNX Runtime sessions. recognize checks frame quality,
 * converts the bitmap into an OpenCV BGR matrix, and hands it to the pipeline as a table or as
 * plain text. The library load state lives in OcrEngine.loaded and is guarded by a lock on
 * OcrEngine, so a successful load is not repeated by later sessions. Callers must close the
 * Session to release the pipeline.
 */
package com.melrorio.xime.ocr

import ai.onnxruntime.OrtEnvironment
import android.content.Context
import android.graphics.Bitmap
import android.util.AtomicFile
import android.util.Log
import com.melrorio.xime.model.ModelManager
import java.io.File
import org.opencv.core.Core
import org.opencv.core.CvType
import org.opencv.core.Mat
import org.opencv.imgproc.Imgproc

internal object DocumentOcrEngine {
    /**
     * Photo OCR session backed by the PP-OCRv5 text detection and recognition models.
     *
     * Models come from a downloaded model set, the packaged assets, or a copy of the packaged assets on disk.
     */
    class Session(context: Context) : AutoCloseable {
        /**
         * Built eagerly in the constructor, so creating a Session throws OcrModelMissingException
         * or IllegalStateException instead of returning an unusable object.
         */
        private val engine = run {
            val nativeLibraryDir = context.applicationInfo.nativeLibraryDir
            // Fails early only when neither the library shipped in the APK nor a downloaded copy
            // exists.
            if ((nativeLibraryDir == null || !File(nativeLibraryDir, "libopencv_java4.so").isFile) &&
                OcrEngine.downloaded(context) == null
            ) {
                throw OcrModelMissingException()
            }
            // The flag is read and written only inside the lock, so two sessions created at once
            // cannot both load the library.
            val loaded = synchronized(OcrEngine) {
                if (OcrEngine.loaded) return@synchronized true
                // A failed load leaves the flag false, so the next Session tries again.
                OcrEngine.loaded = try {
                    val libraryDir = context.applicationInfo.nativeLibraryDir
                    if (libraryDir != null && File(libraryDir, "libopencv_java4.so").isFile) {
                        System.loadLibrary("opencv_java4")
                    } else {
                        // Returning here skips the assignment, so the flag keeps its previous
                        // false value and the check below fails.
                        val file = OcrEngine.downloaded(context) ?: return@synchronized false
                        // The downloaded library is made read-only before it is loaded.
                        file.setWritable(false, false)
                        System.load(file.absolutePath)
                    }
                    true
                } catch (failure: Throwable) {
                    // Throwable is caught so that UnsatisfiedLinkError and other link errors
                    // become a false flag instead of a crash.
                    Log.e("OcrEngine", "加载拍照识别引擎失败", failure)
                    false
                }
                OcrEngine.loaded
            }
            check(loaded) { "Cannot load OCR image processing" }
            // This is a process-wide OpenCV setting, so it affects every OpenCV caller, not just
            // this session.
            Core.setNumThreads(1)

            // A downloaded model set takes precedence over the bundled copy.
            val extracted = if (ModelManager.isModelDownloaded(context, "ocr-ppocr-v5")) {
                ModelManager.getModel("ocr-ppocr-v5")?.let { ModelManager.getModelStorageDir(context, it) }
            } else {
                null
            }
            // Sources are tried in order: downloaded directory, memory-mapped assets, an earlier
            // on-disk copy, then a fresh copy. Each step that yields null falls through to the
            // next.
            val source: OcrModelFiles.Source = extracted?.let { OcrModelFiles.Source.Directory(it) }
                ?: run {
                    if (!OcrModelFiles.bundled(context)) return@run null
                    // Bundled models are memory-mapped straight from the APK.
                    val det = OcrModelFiles.map(context, "ch_PP-OCRv5_det_mobile.onnx")
                    // Recognition is mapped only after detection succeeds.
                    val rec = det?.let { OcrModelFiles.map(context, "ch_PP-OCRv5_rec_mobile.onnx") }
                    if (det != null && rec != null) {
                        // The dictionary is read once here, and the lambda below returns this same
                        // list each time it is called.
                        val dict = context.assets.open("ocr/ppocr-v5/ppocrv5-characters.txt")
                            .bufferedReader(Charsets.UTF_8)
                            .use { it.readLines() }
                        OcrModelFiles.Source.Packaged(det, rec, dict)
                    } else {
                        null
                    }
                }
                ?: OcrModelFiles.extractedDir(context)?.let { OcrModelFiles.Source.Directory(it) }
                ?: run {
                    if (!OcrModelFiles.bundled(context)) return@run null
                    // The bundled assets could not be mapped, so they are copied to disk instead.
                    val dir = File(context.noBackupFilesDir, "ocr-ppocr-v5-1")
                    // mkdirs returns false when the directory already exists, so isDirectory
                    // accepts that case.
                    check(dir.mkdirs() || dir.isDirectory)
                    for (name in OcrModelFiles.names) {
                        val target = File(dir, name)
                        // Missing or empty files are copied again; AtomicFile keeps partial copies out of place.
                        if (target.length() <= 0L) {
                            val staging = AtomicFile(target)
                            val output = staging.startWrite()
                            try {
                                context.assets.open(
                                    "ocr/ppocr-v5/$name",
                                ).use { input -> input.copyTo(output) }
                                staging.finishWrite(output)
                            } catch (failure: Exception) {
                                // Discards the partial copy and rethrows, so construction fails
                                // instead of using an incomplete file.
                                staging.failWrite(output)
                                throw failure
                            }
                        }
                    }
                    OcrModelFiles.Source.Directory(dir)
                }
                ?: throw OcrModelMissingException()

            when (source) {
                is OcrModelFiles.Source.Packaged -> {
                    val detection = source.detection
                    val recognition = source.recognition
                    val characters = source.characters
                    DocumentOcrPipeline(
                        { OrtEnvironment.getEnvironment().createSession(detection) },
                        { OrtEnvironment.getEnvironment().createSession(recognition) },
                        { characters },
                    )
                }
                is OcrModelFiles.Source.Directory -> {
                    // For a directory source, the character file is read from disk each time its
                    // lambda runs.
                    val detectionPath = File(source.dir, "ch_PP-OCRv5_det_mobile.onnx").absolutePath
                    val recognitionPath = File(source.dir, "ch_PP-OCRv5_rec_mobile.onnx").absolutePath
                    val charactersPath = File(source.dir, "ppocrv5-characters.txt").absolutePath
                    DocumentOcrPipeline(
                        { OrtEnvironment.getEnvironment().createSession(detectionPath) },
                        { OrtEnvironment.getEnvironment().createSession(recognitionPath) },
                        { File(charactersPath).readLines() },
                    )
                }
            }
        }

        /**
         * Delegates to the pipeline.
         */
        override fun close() = engine.close()

        /**
         * Returns an empty string for frames whose verdict is not READY. Otherwise it returns the
         * table text when a format is given, or assembled lines when it is not.
         */
        fun recognize(bitmap: Bitmap, format: OcrTableLayout.Format?): String {
            // Frames that are not suitable for recognition yield no text.
            if (OcrTableLayout.assess(bitmap) != OcrFrameQuality.Verdict.READY) return ""
            val rgba = Mat()
            val bgr = Mat()
            return try {
                // The pixels are copied in Java: desktop builds of the native library have no bitmap bridge.
                val pixels = IntArray(bitmap.width * bitmap.height)
                bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
                val bytes = ByteArray(pixels.size * 4)
                for (i in pixels.indices) {
                    val p = pixels[i]
                    // An ARGB pixel packs alpha in the top byte, and toByte keeps only the low 8
                    // bits. For example, 0x80FF4020 becomes the bytes FF, 40, 20, 80, which is R,
                    // G, B, A order.
                    bytes[i * 4] = (p shr 16).toByte()
                    bytes[i * 4 + 1] = (p shr 8).toByte()
                    bytes[i * 4 + 2] = p.toByte()
                    bytes[i * 4 + 3] = (p ushr 24).toByte()
                }
                // Rows are the bitmap height and columns its width, with 4 bytes per pixel to
                // match the array filled above.
                rgba.create(bitmap.height, bitmap.width, CvType.CV_8UC4)
                rgba.put(0, 0, bytes)
                // Drops alpha and reorders the channels to BGR.
                Imgproc.cvtColor(rgba, bgr, Imgproc.COLOR_RGBA2BGR)
                // Without a table format the recognized lines are assembled into plain text.
                if (format != null) {
                    engine.recognizeTable(bgr, format)
                } else {
                    DocumentOcrPipeline.assemble(engine.recognize(bgr, 64, true))
                }
            } finally {
                // Frees the native matrix memory even when recognition throws.
                bgr.release()
                rgba.release()
            }
        }
    }
}
