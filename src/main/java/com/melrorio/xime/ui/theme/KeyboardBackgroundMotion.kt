/*
 * Drives the timed background motion. KeyboardBackgroundMotion holds elapsed time, the slide index
 * and a covered flag as Compose state. runKeyboardBackgroundMotion is the coroutine that advances
 * the elapsed time on frame ticks, derives the slide from it, and waits whenever the keyboard is
 * covered. withCurrentSlide reads the slide index to swap a custom-image config for the current
 * slide, so any composition reading it follows the slideshow. Two composables keep the motion
 * settings and the system's motion allowance up to date through preference, broadcast and settings
 * listeners, and each unregisters its listeners in onDispose.
 */
package com.melrorio.xime.ui.theme

import android.animation.ValueAnimator
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.database.ContentObserver
import android.os.Handler
import android.os.Looper
import android.os.PowerManager
import android.provider.Settings
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.runtime.withFrameMillis
import androidx.compose.ui.platform.LocalContext
import com.melrorio.xime.settings.BackgroundConfig
import com.melrorio.xime.settings.BackgroundMotionEffect
import com.melrorio.xime.settings.BackgroundMotionPreferences
import com.melrorio.xime.settings.BackgroundMotionSettings
import com.melrorio.xime.settings.isCustomImage
import kotlin.math.abs
import kotlin.math.max
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first

/**
 * 背景动效时间轴：按 [effect] 与每段时长 [shotMs] 推进；[elapsed] 为已推进的毫秒数，[slide] 为当前图片序号。
 */
class KeyboardBackgroundMotion(
    val effect: BackgroundMotionEffect,
    val shotMs: Long,
    val slides: List<String>,
    val placements: Map<String, String>,
) {
    /**
     * Written by runKeyboardBackgroundMotion; readers of longValue are invalidated on each step.
     */
    val elapsed = androidx.compose.runtime.mutableLongStateOf(0L)
    val slide = androidx.compose.runtime.mutableIntStateOf(0)
    /**
     * While true, runKeyboardBackgroundMotion stops advancing elapsed until it becomes false
     * again.
     */
    var covered by mutableStateOf(false)

    /** 当前时刻的动效变换。 */
    val transform: BackgroundMotionTransform
        get() = effect.at(elapsed.longValue, shotMs)

    /**
     * 以 50ms 为步长向前看 100–400ms，返回画面位移不超过半个像素的最长帧间隔；
     * 淡入淡出期间固定 50ms。
     */
    internal fun nextFrameIntervalMs(widthPx: Float, heightPx: Float): Long {
        // The result is a multiple of 50 between 50 and 400. The 50ms step itself is never tested;
        // the loop stops at the first look-ahead that enters a fade or moves more than half a
        // pixel.
        val now = elapsed.longValue
        val current = effect.at(now, shotMs)
        if (current.fadeTo != null) {
            return 50L
        }
        var interval = 50L
        for (ahead in 100L..400L step 50L) {
            val next = effect.at(now + ahead, shotMs)
            if (next.fadeTo != null) {
                break
            }
            val scaleDelta = abs(next.scale - current.scale)
            // A scale change adds half of the size times the scale delta. For example, at width
            // 1000 a scale change of 0.0004 adds 0.2px, which stays under 0.5, so that look-ahead
            // is accepted.
            val dx = abs(next.shiftX - current.shiftX) * widthPx + scaleDelta * widthPx / 2f
            val dy = abs(next.shiftY - current.shiftY) * heightPx + scaleDelta * heightPx / 2f
            if (max(dx, dy) > 0.5f) {
                break
            }
            interval = ahead
        }
        return interval
    }
}

val LocalKeyboardBackgroundMotion: ProvidableCompositionLocal<KeyboardBackgroundMotion?> =
    staticCompositionLocalOf { null }

/**
 * Background motion settings, re-read whenever they change in SharedPreferences.
 */
@Composable
fun rememberBackgroundMotionSettings(): BackgroundMotionSettings {
    val context = LocalContext.current
    // Keyed by context, so a new context reads the preferences again.
    val settings = remember(context) { mutableStateOf(BackgroundMotionPreferences.read(context)) }
    DisposableEffect(context) {
        val preferences = context.getSharedPreferences(BackgroundMotionPreferences.PREFS_NAME, Context.MODE_PRIVATE)
        // The value is written only when it differs, so readers are not invalidated by an equal
        // value.
        val sync = {
            val latest = BackgroundMotionPreferences.read(context)
            if (settings.value != latest) settings.value = latest
        }
        // A null key arrives when the preferences are cleared, which is why it also triggers a
        // sync; changes to other keys are ignored.
        val listener = SharedPreferences.OnSharedPreferenceChangeListener { _, key ->
            if (key == null || key == BackgroundMotionPreferences.KEY_ENABLED ||
                key == BackgroundMotionPreferences.KEY_RESPECT_POWER_SAVER
            ) {
                sync()
            }
        }
        preferences.registerOnSharedPreferenceChangeListener(listener)
        onDispose {
            preferences.unregisterOnSharedPreferenceChangeListener(listener)
        }
    }
    return settings.value
}

/**
 * Tracks [systemAllowsMotion], refreshing it when power-saver mode or the animator duration scale
 * changes.
 */
@Composable
fun rememberSystemAllowsBackgroundMotion(): Boolean {
    val context = LocalContext.current
    // Keyed by context, like the settings state.
    val allowed = remember(context) { mutableStateOf(systemAllowsMotion(context)) }
    DisposableEffect(context) {
        val refresh = { allowed.value = systemAllowsMotion(context) }
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) = refresh()
        }
        val observer = object : ContentObserver(Handler(Looper.getMainLooper())) {
            override fun onChange(selfChange: Boolean) = refresh()
        }
        // registerReceiver can throw, and unregistering a receiver that was never registered
        // throws, so each success flag decides what onDispose undoes.
        val receiverRegistered = runCatching {
            context.registerReceiver(receiver, IntentFilter(PowerManager.ACTION_POWER_SAVE_MODE_CHANGED))
        }.isSuccess
        val observerRegistered = runCatching {
            context.contentResolver.registerContentObserver(
                Settings.Global.getUriFor(Settings.Global.ANIMATOR_DURATION_SCALE),
                false,
                observer,
            )
        }.isSuccess
        onDispose {
            if (receiverRegistered) {
                runCatching { context.unregisterReceiver(receiver) }
            }
            if (observerRegistered) {
                runCatching { context.contentResolver.unregisterContentObserver(observer) }
            }
        }
    }
    return allowed.value
}

/** System response for power-saver mode and developer/accessibility animation scales. */
fun systemAllowsMotion(context: Context): Boolean {
    // A missing service or a failed query counts as no power saver; if areAnimatorsEnabled throws,
    // animators count as enabled.
    val powerSaver = runCatching { context.getSystemService(PowerManager::class.java)?.isPowerSaveMode == true }.getOrDefault(false)
    return !powerSaver && runCatching { ValueAnimator.areAnimatorsEnabled() }.getOrDefault(true)
}

/**
 * Swaps a custom background image for the slide currently shown by [motion], applying that
 * slide's saved placement. Without at least two slides the config is returned unchanged.
 */
@Composable
fun withCurrentSlide(config: BackgroundConfig?, motion: KeyboardBackgroundMotion?): BackgroundConfig? {
    if (motion == null) return config
    val slides = motion.slides
    // The index is clamped so an out-of-range slide value still picks a real slide.
    val slide = (if (slides.size < 2) null else slides[motion.slide.intValue.coerceIn(0, slides.size - 1)])
        ?: return config
    // Null when no placement is saved for this slide.
    val placement = motion.placements[slide]?.let(ThemeImagePlacement.Companion::decode)
    return remember(config, slide, placement) {
        // Only custom-image configs are swapped; when the slide is already the config's src, the
        // config keeps its own placement.
        if (config != null && config.isCustomImage && slide != config.src) {
            val value = placement ?: ThemeImagePlacement.DEFAULT
            if (value == ThemeImagePlacement.DEFAULT) {
                // The default placement resets the image to cover, with no zoom or alignment.
                config.copy(src = slide, fit = "cover", zoom = null, alignX = null, alignY = null)
            } else {
                config.copy(src = slide, fit = value.fit, zoom = value.zoom, alignX = value.alignX, alignY = value.alignY)
            }
        } else {
            config
        }
    }
}

/**
 * Reads the motion from LocalKeyboardBackgroundMotion instead of taking it as a parameter.
 */
@Composable
fun withCurrentSlide(config: BackgroundConfig?): BackgroundConfig? =
    withCurrentSlide(config, LocalKeyboardBackgroundMotion.current)

/**
 * Frame clock of the background motion: advances [KeyboardBackgroundMotion.elapsed] each tick and
 * selects the current slide from it. The clock pauses while the keyboard is covered.
 */
suspend fun runKeyboardBackgroundMotion(
    running: Boolean,
    motion: KeyboardBackgroundMotion,
    framePx: Float,
) {
    // Returns at once when not running; otherwise it loops until the coroutine is cancelled.
    if (!running) return
    while (true) {
        // Suspends until the keyboard is uncovered.
        snapshotFlow { motion.covered }.first { !it }
        // Time base for the first step after each resume, so time spent covered is not counted.
        var lastFrame = withFrameMillis { it }
        var targetInterval = motion.nextFrameIntervalMs(framePx, framePx)
        while (!motion.covered) {
            // Waking 10ms early lets withFrameMillis land near the target; for example, a 50ms
            // interval delays 40ms.
            delay(targetInterval - 10L)
            val tick = withFrameMillis { it }
            // Cap a single step so a long stall does not jump through several slides at once.
            motion.elapsed.longValue += (tick - lastFrame).coerceIn(0L, targetInterval + 50L)
            // Example of the step cap: with a 100ms target a step adds at most 150ms, even after a
            // 2s stall, and a clock going backwards adds 0.
            val size = motion.slides.size
            val slide = if (size < 2) {
                0
            } else {
                val elapsed = motion.elapsed.longValue.coerceAtLeast(0L)
                val shotMs = motion.shotMs.coerceAtLeast(1L)
                // For example, with shotMs 3000, elapsed 13000 and 3 slides: Slide has a period of
                // 6000, so 13000/6000=2 and 2%3 gives slide 2. Zoom has a period of 3800, so
                // 13000/3800=3 and 3%3 gives slide 0.
                val period = when (motion.effect) {
                    BackgroundMotionEffect.Zoom, BackgroundMotionEffect.Blur -> shotMs + 800L
                    BackgroundMotionEffect.Slide -> 2L * shotMs
                    BackgroundMotionEffect.Carousel -> 3L * shotMs
                }
                (elapsed / period % size).toInt()
            }
            // Written only on change, so readers of the slide index are not invalidated every
            // tick.
            if (slide != motion.slide.intValue) motion.slide.intValue = slide
            lastFrame = tick
            // framePx is passed as both width and height when the next interval is worked out.
            targetInterval = motion.nextFrameIntervalMs(framePx, framePx)
        }
    }
}
