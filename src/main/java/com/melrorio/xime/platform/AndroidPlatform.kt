package com.melrorio.xime.platform

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.content.Context
import android.os.Build
import com.melrorio.xime.util.FileLogger
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** What this device is and which platform APIs it has; read once per process. */
object AndroidPlatform {
    @JvmField val sdk: Int = Build.VERSION.SDK_INT

    @JvmStatic
    val vendor: DeviceVendor = DeviceVendor.of(Build.MANUFACTURER, Build.BRAND)

    /** The vendor ROM and its version, or null on a ROM that names none. */
    val rom: OemRom? by lazy { readRom() }

    val deviceLabel: String get() = "${Build.MANUFACTURER} ${Build.MODEL}".trim()

    val versionLabel: String get() = "Android ${Build.VERSION.RELEASE} (API $sdk)"

    @JvmField val audioRecordingCallback = has(PlatformFeature.AUDIO_RECORDING_CALLBACK)
    @JvmField val foregroundServiceType = has(PlatformFeature.FOREGROUND_SERVICE_TYPE)
    @JvmField val gestureExclusion = has(PlatformFeature.GESTURE_EXCLUSION)
    @JvmField val mediaStoreDownloads = has(PlatformFeature.MEDIA_STORE_DOWNLOADS)
    @JvmField val textCursorDrawable = has(PlatformFeature.TEXT_CURSOR_DRAWABLE)
    @JvmField val thermalStatus = has(PlatformFeature.THERMAL_STATUS)
    @JvmField val hapticQuery = has(PlatformFeature.HAPTIC_QUERY)
    @JvmField val inlineSuggestions = has(PlatformFeature.INLINE_SUGGESTIONS)
    @JvmField val processExitReasons = has(PlatformFeature.PROCESS_EXIT_REASONS)
    @JvmField val windowMetrics = has(PlatformFeature.WINDOW_METRICS)
    @JvmField val callAudioRoute = has(PlatformFeature.CALL_AUDIO_ROUTE)
    @JvmField val dynamicColor = has(PlatformFeature.DYNAMIC_COLOR)
    @JvmField val gpuFrameMetric = has(PlatformFeature.GPU_FRAME_METRIC)
    @JvmField val socInfo = has(PlatformFeature.SOC_INFO)
    @JvmField val vibratorManager = has(PlatformFeature.VIBRATOR_MANAGER)
    @JvmField val windowBlur = has(PlatformFeature.WINDOW_BLUR)
    @JvmField val batchComponentState = has(PlatformFeature.BATCH_COMPONENT_STATE)
    @JvmField val cursorAnchorFilter = has(PlatformFeature.CURSOR_ANCHOR_FILTER)
    @JvmField val perAppLanguage = has(PlatformFeature.PER_APP_LANGUAGE)
    @JvmField val readMediaImages = has(PlatformFeature.READ_MEDIA_IMAGES)
    @JvmField val runtimeShader = has(PlatformFeature.RUNTIME_SHADER)
    @JvmField val currentInputMethod = has(PlatformFeature.CURRENT_INPUT_METHOD)
    @JvmField val cursorAnchorLines = has(PlatformFeature.CURSOR_ANCHOR_LINES)
    @JvmField val motionEventNanos = has(PlatformFeature.MOTION_EVENT_NANOS)
    @JvmField val partialPhotoAccess = has(PlatformFeature.PARTIAL_PHOTO_ACCESS)
    @JvmField val windowVisibilityListener = has(PlatformFeature.WINDOW_VISIBILITY_LISTENER)

    private fun has(feature: PlatformFeature) = Build.VERSION.SDK_INT >= feature.minSdk

    /** One line for logs: SDK, vendor, ROM and the platform features this device lacks. */
    fun summary(): String {
        val missing = PlatformFeature.entries.filter { !has(it) }
        return buildString {
            append("sdk=").append(sdk).append(" vendor=").append(vendor.name.lowercase(Locale.ROOT))
            rom?.let { append(" rom=").append(it.name).append(' ').append(it.version) }
            append(" missing=").append(if (missing.isEmpty()) "none" else missing.joinToString(",") { it.name.lowercase(Locale.ROOT) })
        }
    }

    /**
     * Whether the vendor's own setting says gesture navigation is on, through [read] (global
     * table or not, setting name); null when the vendor has no such setting or it can't be read.
     */
    fun vendorGestureNavigationOn(vendor: DeviceVendor, read: (Boolean, String) -> Int?): Boolean? = when (vendor) {
        DeviceVendor.XIAOMI -> read(true, "force_fsg_nav_bar")?.let { it == 1 }
        DeviceVendor.HUAWEI, DeviceVendor.HONOR -> read(false, "secure_gesture_navigation")?.let { it == 1 }
        DeviceVendor.VIVO -> read(false, "navigation_gesture_on")?.let { it != 0 }
        DeviceVendor.OPPO -> read(false, "hide_navigationbar_enable")?.let { it != 0 }
        DeviceVendor.SAMSUNG -> read(true, "navigation_bar_gesture_while_hidden")?.let { it == 1 }
        DeviceVendor.OTHER -> null
    }

    /** Writes why the previous process of this app ended to the log. */
    fun logProcessExitReasons(context: Context) {
        if (!processExitReasons) return
        runCatching {
            val am = context.getSystemService(ActivityManager::class.java) ?: return
            val time = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
            am.getHistoricalProcessExitReasons(context.packageName, 0, 1).forEach {
                FileLogger.i(
                    "ProcessExit",
                    "${time.format(Date(it.timestamp))} ${it.processName} reason=${it.reason} " +
                        "status=${it.status} importance=${it.importance} ${it.description.orEmpty()}"
                )
            }
        }.onFailure { FileLogger.w("ProcessExit", "Unable to read process exit reasons", it) }
    }

    private fun readRom(): OemRom? {
        val known = listOf(
            "HyperOS" to "ro.mi.os.version.name",
            "MIUI" to "ro.miui.ui.version.name",
            "HarmonyOS" to "hw_sc.build.platform.version",
            "EMUI" to "ro.build.version.emui",
            "MagicOS" to "ro.build.version.magic",
            "ColorOS" to "ro.build.version.opporom",
            "OriginOS" to "ro.vivo.os.version",
            "One UI" to "ro.build.version.oneui",
        )
        for ((name, key) in known) {
            val value = systemProperty(key)
            if (value.isNotEmpty()) return OemRom(name, value)
        }
        return null
    }

    @SuppressLint("PrivateApi")
    private fun systemProperty(key: String): String = runCatching {
        Class.forName("android.os.SystemProperties").getMethod("get", String::class.java).invoke(null, key) as? String
    }.getOrNull().orEmpty()
}
