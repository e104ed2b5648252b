/*
 * Drives the scheme market. It loads the catalog from XimeIndexSource, and for a chosen scheme it
 * fetches the scheme, installs it, records the installed version and applies it to the keyboard.
 * Each scheme's installed version is kept in a private SharedPreferences file under the key
 * scheme: plus the scheme ID, and is read back when the catalog loads. runSchemeDownload is the
 * path a download takes from the screen, and its outcome reaches the screen as one toast message
 * that stays until clearToast.
 */
package com.melrorio.xime.viewmodel

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.melrorio.xime.rime.SchemaChangeApplier
import com.melrorio.xime.settings.InstallResult
import com.melrorio.xime.settings.MarketSchemeItem
import com.melrorio.xime.settings.SchemaManager
import com.melrorio.xime.settings.XimeIndexParser
import com.melrorio.xime.settings.XimeIndexSource
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** 方案市场：读商店的方案目录，下载、校验并安装所选版本。 */
class SchemaMarketViewModel(application: Application) : AndroidViewModel(application) {
    val context: Context = application.applicationContext

    val _uiState = MutableStateFlow(SchemaMarketUiState())
    val uiState: StateFlow<SchemaMarketUiState> = _uiState.asStateFlow()

    /**
     * Opened anew on each use; entries survive restarts and supply installedVersion whenever the
     * catalog reloads.
     */
    private val installed get() = context.getSharedPreferences("market_installed_versions", Context.MODE_PRIVATE)

    init {
        loadSchemes()
    }

    fun loadSchemes() {
        // A second load started while one runs is ignored.
        if (_uiState.value.isLoading) return
        _uiState.update { it.copy(isLoading = true, errorMessage = null) }
        viewModelScope.launch {
            // Any exception becomes null and shows the generic error; on success the pair carries
            // the source label first and the scheme list second.
            val loaded = withContext(Dispatchers.IO) { runCatching { XimeIndexSource.loadSchemes(context) }.getOrNull() }
            _uiState.update { s ->
                if (loaded == null) {
                    s.copy(isLoading = false, errorMessage = "读取方案目录失败，请检查网络连接")
                } else {
                    // Each scheme is checked against the app version string written here and
                    // paired with the version stored for it, or null if none was recorded.
                    s.copy(
                        isLoading = false,
                        source = loaded.first,
                        schemes = loaded.second.map { scheme ->
                            MarketSchemeItem(
                                scheme,
                                XimeIndexParser.isCompatible("1.15.108", scheme.appVersion),
                                XimeIndexParser.minAppVersionLabel(scheme.appVersion),
                                installed.getString("scheme:" + scheme.id, null),
                            )
                        },
                    )
                }
            }
        }
    }

    fun selectVersion(schemeId: String, version: String) {
        _uiState.update { it.copy(selectedVersions = it.selectedVersions + (schemeId to version)) }
    }

    fun downloadScheme(item: MarketSchemeItem, version: String?) {
        viewModelScope.launch { runSchemeDownload(item, version) }
    }

    fun fetchScheme(item: MarketSchemeItem, version: String?): InstallResult =
        XimeIndexSource.downloadScheme(context, item.scheme, version)

    fun installScheme(item: MarketSchemeItem): InstallResult = XimeIndexSource.installFromMarket(context, item.scheme)

    /**
     * apply() writes in the background; a null version removes the key.
     */
    fun recordInstalledVersion(item: MarketSchemeItem, version: String?) {
        installed.edit().putString("scheme:" + item.scheme.id, version).apply()
    }

    /** Fetches, checks and installs [item] at [version] (else the selected, else the current one), then applies it. */
    suspend fun runSchemeDownload(item: MarketSchemeItem, version: String?) {
        val id = item.scheme.id
        _uiState.update { it.copy(selectedId = id, progress = 0f) }
        // A null choice is passed on, which leaves the version to downloadScheme.
        val chosen = version ?: _uiState.value.selectedVersions[id]
        val fetched = withContext(Dispatchers.IO) { fetchScheme(item, chosen) }
        // Installing runs only after a successful fetch; otherwise deployed stays null.
        val deployed = if (!fetched.success) null else withContext(Dispatchers.IO) { installScheme(item) }
        val ok = deployed?.success == true
        // Example: with no chosen version and a scheme whose resolvedVersion() is null,
        // currentVersion is recorded.
        val installedVersion = if (!ok) null else chosen ?: item.scheme.resolvedVersion()?.version ?: item.scheme.currentVersion
        if (ok) withContext(Dispatchers.IO) { recordInstalledVersion(item, installedVersion) }
        _uiState.update { s ->
            s.copy(
                downloadedIds = if (ok) s.downloadedIds + id else s.downloadedIds,
                downloadedVersions = if (installedVersion != null) s.downloadedVersions + (id to installedVersion) else s.downloadedVersions,
                schemes = s.schemes.map { if (it.scheme.id == id && installedVersion != null) it.copy(installedVersion = installedVersion) else it },
                sha256Status = s.sha256Status + (id to fetched.sha256Status),
                selectedId = null,
                progress = 0f,
            )
        }
        if (ok) {
            // The schemas it holds are turned on, so the deployment lists them for the keyboard.
            SchemaManager.setEnabledSchemas(context, SchemaManager.getEnabledSchemas(context) + deployed!!.schemaIds)
            SchemaChangeApplier.request(context)
        }
        showToast(
            when {
                // A failed checksum is tested first, so it wins over any other failure reason; a
                // null sha256Status is not treated as a mismatch.
                !fetched.success && fetched.sha256Status == false -> "sha256 校验不通过，文件可能不完整，请重新下载"
                !fetched.success -> fetched.failureReason ?: "下载失败"
                // Unresolved dependencies are appended on a new line, joined with 、, only when
                // there are any.
                ok -> "已安装「${item.scheme.name}」，正在应用，稍等就能在键盘上用" +
                    deployed!!.unresolvedDeps.takeIf { it.isNotEmpty() }?.let { "\n依赖未完整：${it.joinToString("、")}" }.orEmpty()
                else -> "已下载「${item.scheme.name}」但没装上：${deployed?.failureReason ?: "未知原因"}。可到「已安装的方案」页重新安装"
            },
        )
    }

    fun showToast(message: String) {
        _uiState.update { it.copy(toastMessage = message) }
    }

    fun clearToast() {
        _uiState.update { it.copy(toastMessage = null) }
    }
}
