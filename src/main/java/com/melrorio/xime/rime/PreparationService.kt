package com.melrorio.xime.rime

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.IBinder
import android.os.PowerManager

import androidx.core.app.NotificationCompat
import androidx.core.app.ServiceCompat

import com.melrorio.xime.R
import com.melrorio.xime.platform.AndroidPlatform
import com.melrorio.xime.util.FileLogger

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.flow.first

/**
 * Keeps CyIME's process alive while the dictionary is being prepared in the background,
 * and shows that it is working.
 *
 * The service runs in the foreground with a progress notification driven by
 * [PreparationProgress], and holds a partial wake lock. Once preparation reaches
 * [PreparationProgress.Step.DONE] the notification is removed and the service stops.
 *
 * It also gives up after [MAX_MS] as a last resort, so a stuck preparation can never pin
 * the process forever. Every exit writes a log line so it is always clear why the wake lock
 * was released. The foreground service is started with the `dataSync` type.
 */
class PreparationService : Service() {

    /**
     * PARTIAL_WAKE_LOCK only keeps the CPU awake; the foreground service is what keeps
     * the process from being demoted while the dictionary is prepared.
     */
    private var wakeLock: PowerManager.WakeLock? = null
    private var watcher: Job? = null
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        try {
            // A type of 0 passes no foreground service type when the platform flag is off.
            val type = if (AndroidPlatform.foregroundServiceType) ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC else 0
            ServiceCompat.startForeground(this, NOTIFICATION_ID, notification(PreparationProgress.state.value), type)
        } catch (e: Exception) {
            FileLogger.w(TAG, "Cannot start the preparation foreground service: ${e.message}")
            stopSelf()
            return START_NOT_STICKY
        }
        // startForeground runs on every start command, even when a watcher is already active,
        // because each startForegroundService call must be answered with startForeground in time;
        // later starts only refresh the notification.
        if (watcher?.isActive == true) return START_NOT_STICKY
        acquireWakeLock()
        FileLogger.w(TAG, "Keeping CyIME awake while the dictionary is prepared")
        watcher = scope.launch {
            val nm = getSystemService(NotificationManager::class.java)
            val updater = launch {
                PreparationProgress.state.collect { p ->
                    try { nm?.notify(NOTIFICATION_ID, notification(p)) } catch (_: Throwable) {}
                    // Waiting inside collect limits notification posts to at most one per second.
                    delay(1000)
                }
            }
            // Null only when MAX_MS passes before a DONE state is seen.
            val outcome = withTimeoutOrNull(MAX_MS) {
                PreparationProgress.state.first { it.step == PreparationProgress.Step.DONE }
            }
            // The updater is cancelled before finish so it cannot post the notification again
            // after stopForeground has removed it.
            updater.cancelAndJoin()
            // With MAX_MS = 1,200,000, this logs "time limit 20 min reached".
            finish(if (outcome != null) "preparation done" else "time limit ${MAX_MS / 60000} min reached")
        }
        return START_NOT_STICKY
    }

    /** Called by the system when the foreground service has hit its time limit. */
    override fun onTimeout(startId: Int, fgsType: Int) = finish("system time limit")

    private fun finish(why: String) {
        FileLogger.w(TAG, "Stop keeping CyIME awake: $why")
        releaseWakeLock()
        stopForeground(STOP_FOREGROUND_REMOVE)
        stopSelf()
    }

    override fun onDestroy() {
        releaseWakeLock()
        // Cancelling the scope stops the watcher, so finish is not called after the service is
        // destroyed.
        scope.cancel()
        super.onDestroy()
    }

    private fun acquireWakeLock() {
        if (wakeLock?.isHeld == true) return
        wakeLock = runCatching {
            (getSystemService(Context.POWER_SERVICE) as PowerManager)
                .newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "CyIME:prepare-dictionary")
                .apply {
                    // Not reference counted, so the single release in releaseWakeLock drops it
                    // however often acquire was reached.
                    setReferenceCounted(false)
                    // The timeout releases the lock after MAX_MS even if neither finish nor
                    // onDestroy runs.
                    acquire(MAX_MS) // safety net in case the service is ever killed
                }
        }
            .onFailure { FileLogger.w(TAG, "No wake lock: ${it.message}") }
            .getOrNull()
    }

    private fun releaseWakeLock() {
        runCatching { wakeLock?.takeIf { it.isHeld }?.release() }
        wakeLock = null
    }

    private fun notification(p: PreparationProgress.State): Notification {
        val nm = getSystemService(NotificationManager::class.java)
        if (nm?.getNotificationChannel(CHANNEL) == null) {
            nm?.createNotificationChannel(
                NotificationChannel(CHANNEL, "准备词库", NotificationManager.IMPORTANCE_LOW)
                    .apply { description = "首次使用时准备词库，完成后通知自动消失"; setShowBadge(false) }
            )
        }
        // Null when the package has no launch intent, leaving the notification without a tap
        // action.
        val launch = packageManager.getLaunchIntentForPackage(packageName)?.let {
            PendingIntent.getActivity(this, 0, it, PendingIntent.FLAG_IMMUTABLE)
        }
        val (title, text) = PreparationProgress.notificationText(p)
        // Truncates toward zero, e.g. a fraction of 0.375 gives 37.
        val pct = (PreparationProgress.fraction(p) * 100).toInt()

        // The progress bar is indeterminate while the step is null.
        return NotificationCompat.Builder(this, CHANNEL)
            .setSmallIcon(R.drawable.cyime_mark_facet)
            .setContentTitle(title)
            .setContentText(text)
            .setProgress(100, pct, p.step == null)
            .setOngoing(true)
            .setOnlyAlertOnce(true)
            .setSilent(true)
            .setCategory(NotificationCompat.CATEGORY_PROGRESS)
            .setContentIntent(launch)
            .build()
    }

    companion object {
        private const val TAG = "PreparationService"
        private const val CHANNEL = "dictionary_preparation"
        private const val NOTIFICATION_ID = 24186
        /** Last-resort ceiling so a wedged preparation can never pin the process forever. */
        const val MAX_MS = 20 * 60 * 1000L

        fun start(context: Context) {
            try {
                context.startForegroundService(Intent(context, PreparationService::class.java))
            } catch (e: Exception) {
                // The system may refuse to start a foreground service; log and carry on.
                FileLogger.w(TAG, "Preparation service not started: ${e.message}")
            }
        }

        fun stop(context: Context) {
            runCatching { context.stopService(Intent(context, PreparationService::class.java)) }
        }
    }
}
