package com.melrorio.xime.update

import android.content.Context
import android.os.Build
import com.melrorio.xime.model.DownloadMirrors
import com.melrorio.xime.model.ModelDownloader
import com.melrorio.xime.model.sha256Of
import java.io.File
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Checks the release feed (at most once a day) and downloads the APK of a newer release. The feed
 * address is the `feed_url` setting in the `app_update` preferences, defaulting to the project's
 * releases list. Installs from an app store are left to that store.
 */
object AppUpdater {
    private const val PREFS = "app_update"
    private const val DEFAULT_FEED = "https://api.github.com/repos/example-user/example-app/releases"
    private const val CHECK_INTERVAL_MS = 24 * 60 * 60_000L

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private var job: Job? = null
    private val client = OkHttpClient.Builder().connectTimeout(15, TimeUnit.SECONDS).readTimeout(60, TimeUnit.SECONDS).build()

    private val _state = MutableStateFlow<AppUpdateState>(AppUpdateState.Idle)
    val state: StateFlow<AppUpdateState> = _state.asStateFlow()

    /** Clears APKs left from earlier downloads once their version is installed. */
    fun init(context: Context) {
        val current = currentVersion(context)
        File(context.cacheDir, "updates").listFiles().orEmpty().forEach { apk ->
            if (AppUpdateCatalog.apkName.matches(apk.name)) {
                val version = AppUpdateCatalog.parseVersion(apk.name.removePrefix("CyIME-")).joinToString(".")
                if (!AppUpdateCatalog.isNewer(current, version)) apk.delete()
            }
        }
    }

    /** Starts a check when the last one is a day old; returns the running check, if any. */
    fun checkIfDue(context: Context): Job? {
        val app = context.applicationContext
        if (fromStore(app)) return null
        val prefs = app.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        val now = System.currentTimeMillis()
        val last = prefs.getLong("last_check_at", 0L)
        if (last in 1..now && now - last < CHECK_INTERVAL_MS) return null
        job?.takeIf { it.isActive }?.let { return it }
        prefs.edit().putLong("last_check_at", now).apply()
        return scope.launch { check(app) }.also { job = it }
    }

    /** Reads the feed now and sets [state] to what it says. */
    fun check(context: Context) {
        _state.value = AppUpdateState.Checking
        val current = currentVersion(context)
        _state.value = try {
            val feed = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("feed_url", null) ?: DEFAULT_FEED
            val body = client.newCall(Request.Builder().url(feed).build()).execute().use { response ->
                if (!response.isSuccessful) error("检查更新失败(HTTP ${response.code})")
                response.body.string()
            }
            val latest = AppUpdateCatalog.latest(body, Build.SUPPORTED_ABIS.toList())
            if (latest != null && AppUpdateCatalog.isNewer(current, latest.version)) {
                AppUpdateState.Available(AppUpdateCatalog.withMirror(latest, !DownloadMirrors.prefersDomestic(context)))
            } else {
                AppUpdateState.UpToDate(latest?.version)
            }
        } catch (e: Exception) {
            AppUpdateState.Failed(e.message ?: "检查更新失败", null)
        }
    }

    /** Downloads the APK of [release] (its address, then its mirrors) and checks its SHA-256 when the feed gives one. */
    fun download(context: Context, release: AppRelease) {
        val asset = release.asset ?: run {
            _state.value = AppUpdateState.Failed("这个版本没有适合本机的安装包", release)
            return
        }
        if (job?.isActive == true && _state.value is AppUpdateState.Downloading) return
        val app = context.applicationContext
        job = scope.launch {
            var done = 0L
            _state.value = AppUpdateState.Downloading(release, 0L, asset.sizeBytes)
            _state.value = try {
                val target = File(File(app.cacheDir, "updates"), asset.name)
                ModelDownloader.fetch(listOf(asset.url) + asset.mirrors, target, asset.sha256.orEmpty()) { n ->
                    done += n
                    _state.value = AppUpdateState.Downloading(release, done, asset.sizeBytes)
                }
                if (asset.sha256 != null && sha256Of(target) != asset.sha256) error("安装包校验失败")
                AppUpdateState.ReadyToInstall(release, target)
            } catch (e: Exception) {
                AppUpdateState.Failed(e.message ?: "下载失败", release)
            }
        }
    }

    private fun currentVersion(context: Context): String =
        runCatching { context.packageManager.getPackageInfo(context.packageName, 0).versionName }.getOrNull() ?: ""

    private fun fromStore(context: Context): Boolean = runCatching {
        val installer = if (Build.VERSION.SDK_INT >= 30) {
            context.packageManager.getInstallSourceInfo(context.packageName).installingPackageName
        } else {
            @Suppress("DEPRECATION") context.packageManager.getInstallerPackageName(context.packageName)
        }
        installer in AppUpdateCatalog.STORE_INSTALLERS
    }.getOrDefault(false)
}
