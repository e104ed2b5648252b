package com.melrorio.xime.model

import android.content.Context
import android.net.ConnectivityManager
import com.melrorio.xime.settings.SettingsPreferences
import com.melrorio.xime.speech.SpeechModelSelection
import com.melrorio.xime.util.FileLogger
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Installs the models a fresh install starts with (the device's default voice model) and the ones
 * the setup guide or a pack asked for. A model is fetched once: after that, or once the guide
 * said it isn't wanted, it is "handled" and never installed again by this class. Over a metered
 * network nothing downloads unless allowed: the bytes waiting for Wi-Fi are published instead.
 */
object DefaultModelInstaller {
    private const val PREFS = "default_models"
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val lock = Mutex()

    /** Bytes waiting for an unmetered network; 0 when nothing waits. */
    val waiting = MutableStateFlow(0L)
    val waitingForWifiBytes: StateFlow<Long> = waiting.asStateFlow()

    private fun prefs(context: Context) = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    private fun set(context: Context, key: String) = prefs(context).getStringSet(key, null)?.toSet() ?: emptySet()

    /** The device's default voice model, chosen on the first run; none on installs that predate it. */
    private fun defaults(context: Context): Set<String> =
        setOfNotNull(SettingsPreferences.getPrefsPublic(context).getString("device_default_voice_model", null)
            ?.let { SpeechModelSelection.primaryOf(it) })

    fun markHandled(context: Context, id: String) {
        prefs(context).edit()
            .putStringSet("handled", set(context, "handled") + id)
            .putStringSet("guided", set(context, "guided") - id)
            .commit()
    }

    /** The guide (or a pack) wants [ids]; [allowMetered] lets them download over mobile data. */
    fun requestGuided(context: Context, ids: Set<String>, allowMetered: Boolean) {
        val editor = prefs(context).edit()
            .putStringSet("guided", set(context, "guided") + ids)
            .putStringSet("handled", set(context, "handled") - ids)
        if (allowMetered) editor.putBoolean("allow_metered", true)
        editor.commit()
    }

    /** Whether the default offline voice model is on the phone. */
    fun isInstalled(context: Context): Boolean {
        val ids = defaults(context).ifEmpty { return false }
        return ids.all { ModelManager.isModelDownloaded(context, it) }
    }

    fun start(context: Context): Job {
        val app = context.applicationContext ?: context
        return scope.launch { lock.withLock { install(app) } }
    }

    private suspend fun install(context: Context) {
        ModelManager.initialize()
        val handled = set(context, "handled")
        val wanted = (defaults(context) + set(context, "guided")).filter { it !in handled }
        val pending = ArrayList<ModelInfo>()
        for (id in wanted) {
            val model = ModelManager.getModel(id) ?: continue
            if (ModelManager.isModelDownloaded(context, model)) markHandled(context, id) else pending += model
        }
        // Models the package carries are unpacked without the network.
        val packaged = pending.filter { m ->
            val source = m.resolvedVersion()?.let { BundledModelInstaller.packagedSource(context, m, it) } ?: return@filter false
            runCatching { source() }.onFailure { FileLogger.e("DefaultModelInstaller", "解压 ${m.id} 失败", it) }.isSuccess
        }
        val net = pending.filter { it !in packaged && !ModelManager.isModelDownloaded(context, it) }
        val cm = context.getSystemService(ConnectivityManager::class.java)
        if (net.isEmpty() || cm?.activeNetwork == null) {
            waiting.value = 0L
            finish(context, pending)
            return
        }
        if (cm.isActiveNetworkMetered && !prefs(context).getBoolean("allow_metered", false)) {
            waiting.value = net.sumOf { bytesOf(it) }
            FileLogger.i("DefaultModelInstaller", "等 Wi-Fi 再下载：${net.map { it.id }}")
            return
        }
        waiting.value = 0L
        for (model in net) ModelManager.downloadModel(context, model)
        finish(context, pending)
    }

    private fun finish(context: Context, models: List<ModelInfo>) {
        for (m in models) if (ModelManager.isModelDownloaded(context, m)) markHandled(context, m.id)
    }

    /** The catalog's byte total, else the first size in its size text ("226 MB"). */
    private fun bytesOf(m: ModelInfo): Long {
        m.files.sumOf { it.sizeBytes }.takeIf { it > 0L }?.let { return it }
        val hit = Regex("([0-9.]+)\\s*([KMG]B)", RegexOption.IGNORE_CASE)
            .find(m.resolvedVersion()?.size.orEmpty().ifEmpty { m.size }) ?: return 0L
        val unit = when (hit.groupValues[2].uppercase(Locale.ROOT)) {
            "KB" -> 1024L
            "MB" -> 1024L * 1024L
            else -> 1024L * 1024L * 1024L
        }
        return (hit.groupValues[1].toDouble() * unit).toLong()
    }
}
