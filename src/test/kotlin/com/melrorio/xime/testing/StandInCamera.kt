package com.melrorio.xime.testing

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.ImageFormat
import android.graphics.Rect
import android.graphics.SurfaceTexture
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CameraMetadata
import android.hardware.camera2.CaptureRequest
import android.hardware.camera2.CaptureResult
import android.media.Image
import android.media.ImageReader
import android.os.Handler
import android.util.Size
import android.view.Surface
import android.view.TextureView
import java.lang.ref.WeakReference
import java.nio.ByteBuffer
import java.util.Collections
import java.util.WeakHashMap
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executor
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowCameraCaptureSessionImpl
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.robolectric.shadows.ShadowNativeSurface
import org.robolectric.shadows.ShadowTextureView
import org.robolectric.shadows.StreamConfigurationMapBuilder
import org.robolectric.shadows.TotalCaptureResultBuilder
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter
import org.robolectric.util.reflector.Direct
import org.robolectric.util.reflector.ForType
import org.robolectric.util.reflector.Reflector.reflector

/**
 * Stand-in camera (a device: not rebuilt). A back camera added to Robolectric's camera shadows whose
 * frames are a picture: the capture session sends, while a repeating request runs, a frame of [picture]
 * to each target every 50 ms, as YUV_420_888 images into ImageReaders and onto the preview's texture,
 * with capture results carrying the frame's timestamp. The preview's TextureView gets its SurfaceTexture
 * when attached (no hardware drawing here) and draws the latest frame; the surfaces made on it and the
 * ImageReaders' count as valid; CameraX's YUV-to-bitmap conversion, a JNI library built only for
 * Android, is done here in Kotlin. The host (the tests and the start) lists the five shadows here in
 * its @Config and calls [install].
 */
object StandInCamera {
    /** What the camera sees, upright (the sensor is mounted upright). */
    @Volatile var picture: Bitmap? = null

    private val size = Size(320, 240)
    private val readers: MutableMap<Surface, ImageReader> = Collections.synchronizedMap(WeakHashMap())
    private val surfaces: MutableSet<Surface> = Collections.synchronizedSet(Collections.newSetFromMap(WeakHashMap()))
    private val textures: MutableSet<TextureView> = Collections.synchronizedSet(Collections.newSetFromMap(WeakHashMap()))

    /** The picture's YUV planes by frame size, made once per picture (each image copies them). */
    private val frames = ConcurrentHashMap<Size, Array<ByteArray>>()

    /** Frames that reached the preview. */
    @Volatile var previewFrames = 0
        private set

    /** Adds the back camera "0" showing [picture]. */
    fun install(context: Context, picture: Bitmap) {
        this.picture = picture
        frames.clear()
        previewFrames = 0
        val characteristics = ShadowCameraCharacteristics.newCameraCharacteristics()
        val shadow = shadowOf(characteristics)
        shadow.set(CameraCharacteristics.LENS_FACING, CameraMetadata.LENS_FACING_BACK)
        shadow.set(CameraCharacteristics.SENSOR_ORIENTATION, 0)
        shadow.set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL, CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_LIMITED)
        shadow.set(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES, intArrayOf(CameraMetadata.REQUEST_AVAILABLE_CAPABILITIES_BACKWARD_COMPATIBLE))
        shadow.set(
            CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP,
            StreamConfigurationMapBuilder.newBuilder()
                // Formats as the camera service names them: implementation-defined, YUV_420_888, blob (JPEG).
                .addOutputSize(0x22, size)
                .addOutputSize(ImageFormat.YUV_420_888, size)
                .addOutputSize(0x21, size)
                .build(),
        )
        shadowOf(context.getSystemService(CameraManager::class.java)).addCamera("0", characteristics)
    }

    /** One frame: the picture scaled to [width]×[height] as YUV_420_888 planes (full-range BT.601). */
    private fun yuv(width: Int, height: Int): Array<ByteArray> {
        val frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        picture?.let { Canvas(frame).drawBitmap(it, null, Rect(0, 0, width, height), null) }
        val argb = IntArray(width * height).also { frame.getPixels(it, 0, width, 0, 0, width, height) }
        val y = ByteArray(width * height)
        val u = ByteArray(width / 2 * (height / 2))
        val v = ByteArray(width / 2 * (height / 2))
        for (i in argb.indices) {
            val c = argb[i]
            val r = c shr 16 and 0xff
            val g = c shr 8 and 0xff
            val b = c and 0xff
            y[i] = (0.299 * r + 0.587 * g + 0.114 * b).toInt().coerceIn(0, 255).toByte()
            val row = i / width
            val col = i % width
            if (row % 2 == 0 && col % 2 == 0 && row / 2 < height / 2 && col / 2 < width / 2) {
                val at = row / 2 * (width / 2) + col / 2
                u[at] = (-0.168736 * r - 0.331264 * g + 0.5 * b + 128).toInt().coerceIn(0, 255).toByte()
                v[at] = (0.5 * r - 0.418688 * g - 0.081312 * b + 128).toInt().coerceIn(0, 255).toByte()
            }
        }
        return arrayOf(y, u, v)
    }

    private class YuvImage(
        private val w: Int,
        private val h: Int,
        private val time: Long,
        data: Array<ByteArray>,
        private val onClose: () -> Unit,
    ) : Image() {
        private val planes: Array<Plane> = data.mapIndexed { i, bytes ->
            object : Plane() {
                private val buffer = ByteBuffer.allocateDirect(bytes.size).put(bytes).also { it.rewind() }
                override fun getRowStride() = if (i == 0) w else w / 2
                override fun getPixelStride() = 1
                override fun getBuffer(): ByteBuffer = buffer
            }
        }.toTypedArray()

        init {
            mIsImageValid = true
        }

        override fun getFormat() = ImageFormat.YUV_420_888
        override fun getWidth() = w
        override fun getHeight() = h
        override fun getTimestamp() = time
        override fun getPlanes(): Array<Plane> = planes
        override fun getTransform() = 0
        override fun getScalingMode() = 0
        override fun close() {
            if (mIsImageValid) {
                mIsImageValid = false
                onClose()
            }
        }
    }

    /** The ImageReader: its Surface is known to the session, its images are the frames queued to it. */
    @Implements(ImageReader::class)
    class Reader {
        @RealObject lateinit var reader: ImageReader
        private val queue = ArrayDeque<Image>()
        private var held = 0

        @Implementation
        protected fun nativeGetSurface(): Surface = Surface().also {
            readers[it] = reader
            surfaces.add(it)
        }

        @Implementation
        protected fun acquireNextImage(): Image? = synchronized(queue) { queue.removeFirstOrNull() }

        @Implementation
        protected fun acquireLatestImage(): Image? {
            var latest: Image? = null
            while (true) {
                val next = acquireNextImage() ?: return latest
                latest?.close()
                latest = next
            }
        }

        /** Queues a frame unless all the reader's images are taken, then tells its listener. */
        fun deliver(time: Long) {
            synchronized(queue) {
                if (held >= reader.maxImages) return
                held++
                queue.addLast(YuvImage(reader.width, reader.height, time, frames.getOrPut(Size(reader.width, reader.height)) { yuv(reader.width, reader.height) }) { synchronized(queue) { held-- } })
            }
            ReflectionHelpers.callStaticMethod<Unit>(
                ImageReader::class.java, "postEventFromNative", ClassParameter.from(Any::class.java, WeakReference(reader)),
            )
        }
    }

    /** The capture session: a repeating request sends frames until it is stopped or the session closes. */
    @Implements(className = "android.hardware.camera2.impl.CameraCaptureSessionImpl")
    class Session : ShadowCameraCaptureSessionImpl() {
        @RealObject lateinit var session: CameraCaptureSession
        private var timer: ScheduledExecutorService? = null

        private fun repeat(request: CaptureRequest, callback: CameraCaptureSession.CaptureCallback?, executor: Executor): Int {
            stop()
            var frame = 0L
            timer = Executors.newSingleThreadScheduledExecutor { Thread(it, "stand-in camera").apply { isDaemon = true } }.apply {
                scheduleWithFixedDelay({
                    val number = frame++
                    val time = 1_000_000_000L + number * 50_000_000L
                    executor.execute { callback?.onCaptureStarted(session, request, time, number) }
                    for (target in request.targets) {
                        val reader = readers[target]
                        if (reader != null) Shadow.extract<Reader>(reader).deliver(time)
                        else {
                            previewFrames++
                            textures.toList().forEach { it.postInvalidate() }
                        }
                    }
                    val result = TotalCaptureResultBuilder.newBuilder().set(CaptureResult.SENSOR_TIMESTAMP, time).build()
                    executor.execute { callback?.onCaptureCompleted(session, request, result) }
                }, 0, 50, TimeUnit.MILLISECONDS)
            }
            return 1
        }

        private fun stop() {
            timer?.shutdownNow()
            timer = null
        }

        @Implementation
        override fun setRepeatingRequest(request: CaptureRequest, callback: CameraCaptureSession.CaptureCallback?, handler: Handler?): Int =
            repeat(request, callback, handler?.let { h -> Executor { h.post(it) } } ?: Executor { it.run() })

        @Implementation
        override fun setSingleRepeatingRequest(request: CaptureRequest, executor: Executor, callback: CameraCaptureSession.CaptureCallback?): Int =
            repeat(request, callback, executor)

        @Implementation
        protected fun stopRepeating() = stop()

        @Implementation
        protected fun abortCaptures() = stop()

        @Implementation
        override fun close() {
            stop()
            super.close()
        }
    }

    @ForType(Surface::class)
    interface SurfaceReflector {
        @Direct fun isValid(): Boolean
    }

    /**
     * Surfaces: one made on the preview's SurfaceTexture, or an ImageReader's, has no native buffer queue
     * here but is valid, as CameraX asks of a surface it is given.
     */
    @Implements(value = Surface::class, isInAndroidSdk = false, callNativeMethodsByDefault = true)
    class CameraSurface : ShadowNativeSurface() {
        @RealObject lateinit var surface: Surface

        @Implementation
        protected fun __constructor__(texture: SurfaceTexture) {
            Shadow.invokeConstructor(Surface::class.java, surface, ClassParameter.from(SurfaceTexture::class.java, texture))
            surfaces.add(surface)
        }

        @Implementation
        protected fun isValid(): Boolean = surface in surfaces || reflector(SurfaceReflector::class.java, surface).isValid()
    }

    @ForType(TextureView::class)
    interface TextureViewReflector {
        @Direct fun onAttachedToWindow()
        @Direct fun draw(canvas: Canvas)
    }

    /** The preview's TextureView: given its SurfaceTexture when attached, it draws the camera's latest frame. */
    @Implements(TextureView::class)
    class Texture : ShadowTextureView() {
        @RealObject lateinit var view: TextureView

        @Implementation
        protected fun onAttachedToWindow() {
            reflector(TextureViewReflector::class.java, view).onAttachedToWindow()
            textures.add(view)
            if (view.surfaceTexture == null) {
                val texture = SurfaceTexture(false)
                ReflectionHelpers.setField(view, "mSurface", texture)
                view.surfaceTextureListener?.onSurfaceTextureAvailable(texture, view.width, view.height)
            }
        }

        @Implementation
        override fun draw(canvas: Canvas) {
            reflector(TextureViewReflector::class.java, view).draw(canvas)
            val picture = picture ?: return
            if (previewFrames == 0) return
            // As on a device: the frame fills the view, then the view's transform applies.
            canvas.save()
            canvas.concat(view.getTransform(null))
            canvas.drawBitmap(picture, null, Rect(0, 0, view.width, view.height), null)
            canvas.restore()
        }
    }

    /** CameraX's YUV-to-bitmap conversion (its JNI library comes only built for Android). */
    @Implements(className = "androidx.camera.core.ImageProcessingUtil")
    class YuvToBitmap {
        companion object {
            @JvmStatic
            @Implementation
            fun __staticInitializer__() {}

            @JvmStatic
            @Implementation
            fun nativeConvertAndroid420ToBitmap(
                y: ByteBuffer, yRowStride: Int, u: ByteBuffer, uRowStride: Int, v: ByteBuffer, vRowStride: Int,
                yPixelStride: Int, uvPixelStride: Int, bitmap: Bitmap, bitmapStride: Int, width: Int, height: Int,
            ): Int {
                val argb = IntArray(width * height)
                for (row in 0 until height) for (col in 0 until width) {
                    val luma = y.get(row * yRowStride + col * yPixelStride).toInt() and 0xff
                    val cb = (u.get(row / 2 * uRowStride + col / 2 * uvPixelStride).toInt() and 0xff) - 128
                    val cr = (v.get(row / 2 * vRowStride + col / 2 * uvPixelStride).toInt() and 0xff) - 128
                    val r = (luma + 1.402 * cr).toInt().coerceIn(0, 255)
                    val g = (luma - 0.344136 * cb - 0.714136 * cr).toInt().coerceIn(0, 255)
                    val b = (luma + 1.772 * cb).toInt().coerceIn(0, 255)
                    argb[row * width + col] = (0xff shl 24) or (r shl 16) or (g shl 8) or b
                }
                bitmap.setPixels(argb, 0, width, 0, 0, width, height)
                return 0
            }
        }
    }
}
