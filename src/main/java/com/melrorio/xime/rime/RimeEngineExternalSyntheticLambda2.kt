/*
 * Produces a value or runs a side effect on demand, with one branch per classId. The branches
 * forward to RimeEngine, ClipboardSyncSession, T9InputController and loop helpers, read clocks and
 * flags, log messages, or build a Compose state, a main-thread Handler, an executor, an HTTP
 * client and serializers. Nothing is cached, so each invoke builds a fresh object, and callers
 * that need one shared instance must keep the result themselves. Any id above 28 returns a list
 * serializer for InstalledCellDictionary.
 */
package com.melrorio.xime.rime

import android.animation.ValueAnimator
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.system.Os
import android.system.OsConstants
import androidx.compose.runtime.mutableStateOf
import com.melrorio.xime.plugin.core.sync.ClipboardSyncSession
import com.melrorio.xime.runtime.adaptation.CpuBenchmarkRunner
import com.melrorio.xime.service.HeapReclaim
import com.melrorio.xime.settings.InstalledCellDictionary
import com.melrorio.xime.stats.TypingStatsExternalSyntheticLambda0
import com.melrorio.xime.util.FileLogger
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer
import okhttp3.OkHttpClient

// One Function0 class shared by many lambdas; classId picks the body.
class RimeEngineExternalSyntheticLambda2(val classId: Int) : Function0<Any?> {

    override fun invoke(): Any? {
        return when (classId) {
            0 -> RimeEngine.`initWithExistingSession$lambda$15`()
            1 -> ClipboardSyncSession.`syncDeviceConfig$lambda$21$lambda$18`()
            2 -> ClipboardSyncSession.`syncDeviceConfig$lambda$21$lambda$20`()
            3 -> `loop$lambda$6`()
            4 -> `loop$lambda$9`()
            5 -> RimeEngine.`canHandleCarouselAction$lambda$4`()
            6 -> RimeEngine.`regenerateCandidates$lambda$3`()
            7 -> RimeEngine.`clearComposition$lambda$2`()
            8 -> RimeEngine.`startPinWordSwipe$lambda$9`()
            9 -> RimeEngine.`startRimeSchemaDeploy$lambda$44`()
            10 -> T9InputController.`onKey$lambda$5$lambda$3`()
            11 -> T9InputController.`onKey$lambda$5$lambda$4`()
            12 -> T9InputController.`onKey$lambda$7$lambda$6`()
            // This reflects the system animator duration scale and is false when animations are
            // switched off.
            13 -> ValueAnimator.areAnimatorsEnabled()
            14 -> false
            15 -> CpuBenchmarkRunner.keyboardShown
            // Each call returns a new state holder that starts at false.
            16 -> mutableStateOf(false)
            17 -> {
                FileLogger.i(
                    "AsrInferenceService",
                    "idle ladder: second pass released, streaming model kept"
                )
                Unit
            }
            18 -> {
                // Clock ticks per second; 100 when unavailable or not positive.
                val clockTicks = runCatching { Os.sysconf(OsConstants._SC_CLK_TCK) }.getOrDefault(100L)
                // For example, a result of -1 fails the check and yields 100, while 250 passes
                // through unchanged.
                clockTicks.takeIf { it > 0L } ?: 100L
            }
            // Milliseconds taken from nanoTime are monotonic and ignore wall-clock changes. For
            // example, 5_000_000_000 ns becomes 5000.
            19 -> System.nanoTime() / 1000000L
            // Work posted to this handler runs on the main thread.
            20 -> Handler(Looper.getMainLooper())
            21 -> {
                val residentMb = HeapReclaim.residentMb()
                // Resident size is sampled before and after the collection request. Because gc is
                // only a hint, the two numbers may be equal.
                Runtime.getRuntime().gc()
                FileLogger.w(
                    "HeapReclaim",
                    "keyboard hidden: rss " + residentMb + " -> " + HeapReclaim.residentMb() + " MB"
                )
                Unit
            }
            22 -> System.nanoTime() / 1000000L
            // The single worker runs tasks one at a time in submission order, using threads from
            // the given factory.
            23 -> Executors.newSingleThreadExecutor(TypingStatsExternalSyntheticLambda0(3))
            24 -> System.nanoTime() / 1000000L
            // Uptime milliseconds stop advancing during deep sleep, unlike the nanoTime-based
            // branches.
            25 -> SystemClock.uptimeMillis()
            26 -> ListSerializer(Long.serializer())
            27 -> ListSerializer(Long.serializer())
            28 -> {
                val builder = OkHttpClient.Builder()
                val unit = TimeUnit.SECONDS
                builder.connectTimeout(15L, unit)
                builder.readTimeout(30L, unit)
                // callTimeout limits the whole call, including redirects and reading the body, so
                // it can end a call before the 15 s connect and 30 s read limits add up.
                builder.callTimeout(60L, unit)
                // Redirects that switch between HTTPS and HTTP are not followed.
                builder.followSslRedirects(false)
                builder.build()
            }
            else -> ListSerializer(InstalledCellDictionary.serializer())
        }
    }
}
