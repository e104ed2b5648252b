/*
 * Keeps installed models up to date by upgrading each one to the first version in its downloadable
 * list, and only while auto update is enabled and the active network is unmetered. start throttles
 * calls with an in-memory elapsed-time stamp, which a persisted wall-clock stamp backs up, and
 * then launches one scan at a time on a background scope that the running flag guards. scan
 * refreshes the model list. For each eligible model it checks pinning, free space and a persisted
 * per-version attempt record before it downloads and confirms the install.
 */
package com.melrorio.xime.model

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.SystemClock
import com.melrorio.xime.handwriting.HandwritingTemplates
import com.melrorio.xime.util.FileLogger
import java.io.File
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

object ModelAutoUpdater {

    private const val PREFS = "model_auto_update"

    /**
     * Six hours (6 × 3,600,000 ms), the minimum gap between scans unless start is forced.
     */
    private const val MIN_INTERVAL_MS = 6 * 60 * 60_000L

    private const val STARTUP_DELAY_MS = 30_000L

    /**
     * Once a version has this many recorded attempts, scan stops trying it.
     */
    private const val MAX_ATTEMPTS = 3

    /**
     * Minimum wait between two attempts at the same version while it is still under the attempt
     * limit.
     */
    private const val RETRY_BACKOFF_MS = 6 * 60 * 60_000L

    /**
     * Usable space that must remain after the new files are written: 500 MiB.
     */
    private const val MIN_FREE_AFTER_INSTALL = 500L * 1024 * 1024

    /**
     * SupervisorJob keeps the scope usable after a launched scan fails.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * start sets this with compareAndSet and the coroutine clears it in finally, so at most one
     * scan runs at a time.
     */
    private val running = AtomicBoolean(false)

    /**
     * Elapsed-realtime stamp of the last scan, or zero before the first one in this process.
     */
    @Volatile private var lastScan = 0L
    /**
     * Only the first scan in a process waits STARTUP_DELAY_MS.
     */
    @Volatile private var firstScanDone = false

    /**
     * Auto update stays on unless the flag has been stored as false.
     */
    fun isEnabled(context: Context): Boolean =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean("enabled", true)

    /**
     * True only when the active network has both the internet and not-metered capabilities; any
     * exception counts as false.
     */
    fun onUnmeteredNetwork(context: Context): Boolean = try {
        val cm = context.getSystemService(ConnectivityManager::class.java)
        val caps = cm?.activeNetwork?.let { cm.getNetworkCapabilities(it) }
        caps != null &&
            caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) &&
            caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED)
    } catch (_: Exception) {
        false
    }

    fun start(context: Context, force: Boolean = false) {
        val app = context.applicationContext
        val now = SystemClock.elapsedRealtime()
        // This cheap in-memory check runs before preferences or the network are read.
        if (!force && lastScan != 0L && now - lastScan < MIN_INTERVAL_MS) return
        if (!isEnabled(app) || !onUnmeteredNetwork(app)) return
        val nowMs = System.currentTimeMillis()
        val prefs = app.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        val lastAt = prefs.getLong("last_scan_at", 0L)
        // The persisted stamp covers process restarts, and nowMs >= lastAt ignores stamps from a
        // clock set backwards. For example, a scan 2 h ago gives an age of 2 h, so lastScan
        // becomes now minus 2 h and the in-memory check blocks the remaining 4 h.
        if (!force && lastAt > 0L && nowMs >= lastAt) {
            val age = nowMs - lastAt
            if (age < MIN_INTERVAL_MS) {
                lastScan = now - age
                return
            }
        }
        if (!running.compareAndSet(false, true)) return
        // Both stamps are written before the scan runs, so a failed scan still waits a full
        // interval.
        lastScan = now
        prefs.edit().putLong("last_scan_at", nowMs).apply()
        scope.launch {
            try {
                if (!firstScanDone) {
                    delay(STARTUP_DELAY_MS)
                    firstScanDone = true
                }
                scan(app)
            } catch (e: Exception) {
                // The failure is only logged; finally clears running so a later start can try
                // again.
                FileLogger.w(TAG, "自动更新模型失败，下次联网重试：${e.message}")
            } finally {
                running.set(false)
            }
        }
    }

    /**
     * Refreshes the model catalogue, then walks every model in turn.
     */
    private suspend fun scan(context: Context) {
        ModelManager.initialize()
        ModelManager.loadFromRemote(context)
        for (model in ModelManager.allModels()) {
            // These checks run again for each model, so turning the option off or leaving the
            // unmetered network ends the whole scan.
            if (!isEnabled(context) || !onUnmeteredNetwork(context)) return
            if (ModelManager.downloadStates.value[model.id] is ModelDownloadState.Downloading) continue
            // 只升级已安装的模型，目标为可下载版本中的第一个。
            val localInfo = ModelManager.installedVersionOf(context, model) ?: continue
            val latest = model.downloadableVersions.firstOrNull() ?: continue
            val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            // 用户固定了当前安装的版本时不更新。
            val ignored = prefs.getString("pinned_${model.id}", null)
            // A pin blocks updates only while it equals the installed version; isNewer decides by
            // position in the model's version list.
            if ((ignored == null || ignored != localInfo.version) && isNewer(model, latest, localInfo)) {
                val need = latest.files.sumOf { it.sizeBytes }
                val free = File(context.filesDir, "models").apply { mkdirs() }.usableSpace
                // For example, files totalling 120 MiB need at least 620 MiB usable in the models
                // directory.
                if (free < need + MIN_FREE_AFTER_INSTALL) continue
                val key = "attempt_${model.id}"
                // 记录格式：版本|尝试次数|时间戳
                val token = prefs.getString(key, null)
                val now = System.currentTimeMillis()
                if (token != null) {
                    val parts = token.split('|')
                    // A record for a different version is ignored, so a new release starts a fresh
                    // count.
                    if (parts.size == 3 && parts[0] == latest.version) {
                        val n = parts[1].toIntOrNull()
                        val last = parts[2].toLongOrNull()
                        // Skips when the limit is reached or the last try was under six hours ago;
                        // a stamp in the future does not count as recent.
                        if (n != null && last != null &&
                            (n >= MAX_ATTEMPTS || (now - last < RETRY_BACKOFF_MS && now >= last))) {
                            continue
                        }
                    }
                }
                // The incremented count is written synchronously before the download. For example,
                // "2.1|2|t" with latest 2.1 becomes "2.1|3|now", after which that version is not
                // tried again; a record for 2.0 restarts the count at 1.
                prefs.edit().putString(key,
                    latest.version + "|" +
                        ((token?.split('|')
                            ?.takeIf { it.size == 3 && it[0] == latest.version }
                            ?.get(1)?.toIntOrNull() ?: 0) + 1) + "|" + now
                ).commit()
                FileLogger.i(TAG, "${model.id}: ${localInfo.version}${latest.version}")
                ModelManager.downloadModel(context, model, { _, _ -> }, latest)
                // Success is judged by reading the installed version again, not by the result of
                // the download call.
                val installedNow = ModelManager.installedVersionOf(context, model)
                if (installedNow?.version == latest.version) {
                    // 安装成功后清除重试记录。
                    prefs.edit().remove(key).commit()
                    // 没有个人手写模型文件时，清除假名默认模板。
                    if (model.id == "" &&
                        !File(context.getExternalFilesDir(null) ?: context.filesDir,
                            "handwriting_models/ochwpro-personal.onnx").isFile) {
                        // For that model id, when no personal handwriting file exists, the kana
                        // entry is removed from the default templates while the
                        // HandwritingTemplates lock is held.
                        synchronized(HandwritingTemplates) {
                            HandwritingTemplates.defaults.remove(HandwritingTemplates.Script.KANA)
                        }
                    }
                    FileLogger.i(TAG, "${model.id}${latest.version}")
                }
            }
        }
    }

    private const val TAG = "ModelAutoUpdate"

    /**
     * A lower index in info.versions means newer. For example, with versions [3.0, 2.0, 1.0],
     * latest 3.0 (index 0) and local 1.0 (index 2) give true; a version missing from the list
     * gives false.
     */
    internal fun isNewer(
        info: ModelInfo, latest: ModelVersion, local: ModelVersion,
    ): Boolean {
        val order = info.versions
        val iLatest = order.indexOfFirst { it.version == latest.version }
        val iLocal = order.indexOfFirst { it.version == local.version }
        return iLatest >= 0 && iLocal >= 0 && iLatest < iLocal
    }
}
