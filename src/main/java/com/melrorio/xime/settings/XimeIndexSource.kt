package com.melrorio.xime.settings

import android.content.Context
import android.util.Log
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.security.MessageDigest
import java.util.concurrent.TimeUnit
import java.util.zip.ZipInputStream
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * The store's market indexes (`plugins/index.yaml`, `schemes/index.yaml` under each base URL of
 * xime.custom.yaml's store_index, domestic mirrors first where preferred), the catalog bundled in
 * assets, and fetching and installing what they list. Every package is checked against its SHA-256.
 */
object XimeIndexSource {
    private const val TAG = "XimeIndexSource"
    const val BUNDLED_SOURCE = "随包目录"

    val client: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(60, TimeUnit.SECONDS)
        .build()

    /** Plugins no longer offered: hidden from the market and the toolbar even when still listed. */
    val RETIRED_PLUGIN_IDS: Set<String> = emptySet()

    private fun fetchIndex(context: Context, path: String): Pair<String, String>? {
        for (base in StoreMirrors.orderedBases(context, KeysConfigHelper.loadXimeIndexConfig(context).baseUrls)) {
            try {
                val text = client.newCall(Request.Builder().url(base + path).build()).execute().use { response ->
                    if (response.isSuccessful) response.body.string() else null
                } ?: continue
                return base.substringAfter("://").substringBefore('/') to text
            } catch (e: Exception) {
                Log.w(TAG, "$base$path: ${e.message}")
            }
        }
        return null
    }

    /** The plugin catalog bundled in assets (`plugin-market/index.yaml`); empty when there is none. */
    fun bundledPlugins(context: Context): PluginsDirectIndex = runCatching {
        context.assets.open("plugin-market/index.yaml").bufferedReader().use { it.readText() }
    }.getOrNull()?.let { parsePlugins(it) } ?: PluginsDirectIndex()

    fun parsePlugins(text: String): PluginsDirectIndex =
        XimeIndexParser.yaml.decodeFromString(PluginsDirectIndex.serializer(), text)

    fun parseSchemes(text: String): SchemesMarketIndex =
        XimeIndexParser.yaml.decodeFromString(SchemesMarketIndex.serializer(), text)

    /** The remote catalog with the bundled plugins it doesn't list added after it. */
    fun withBundledPlugins(remote: PluginsDirectIndex, bundled: PluginsDirectIndex): PluginsDirectIndex {
        val ids = remote.plugins.mapTo(HashSet()) { it.id }
        return remote.copy(plugins = remote.plugins + bundled.plugins.filter { it.id !in ids })
    }

    /** (where it came from, the catalog): the store's when it can be read, else the bundled one. */
    fun load(context: Context): Pair<String, PluginsDirectIndex> {
        val bundled = bundledPlugins(context)
        val (host, text) = fetchIndex(context, "plugins/index.yaml") ?: return BUNDLED_SOURCE to bundled
        val remote = runCatching { parsePlugins(text) }
            .onFailure { Log.w(TAG, "plugin index unreadable: ${it.message}") }
            .getOrNull() ?: return BUNDLED_SOURCE to bundled
        return host to withBundledPlugins(remote, bundled)
    }

    /** (where it came from, the schemes), or null when no store could be read. */
    fun loadSchemes(context: Context): Pair<String, List<MarketScheme>>? {
        val (host, text) = fetchIndex(context, "schemes/index.yaml") ?: return null
        return host to parseSchemes(text).schemes.filter { it.id.isNotBlank() }
    }

    /** Copies [input] to [target], and fails (leaving no file) unless its SHA-256 is [sha256]. */
    fun copyPlugin(target: File, input: InputStream, sha256: String) {
        val digest = MessageDigest.getInstance("SHA-256")
        target.parentFile?.mkdirs()
        try {
            target.outputStream().use { out ->
                val buf = ByteArray(64 * 1024)
                while (true) {
                    val n = input.read(buf)
                    if (n < 0) break
                    digest.update(buf, 0, n)
                    out.write(buf, 0, n)
                }
            }
        } catch (e: Exception) {
            target.delete()
            throw e
        }
        val actual = digest.digest().joinToString("") { "%02x".format(it) }
        if (!actual.equals(sha256.trim(), ignoreCase = true)) {
            target.delete()
            throw IOException("sha256 校验不通过")
        }
    }

    suspend fun installMarketPlugin(context: Context, pluginId: String, version: PluginVersion): Boolean? =
        installMarketPlugin(context, version, pluginId)

    private fun packageFile(context: Context, schemeId: String) =
        File(File(context.filesDir, "market/schemes"), "$schemeId.zip")

    /** Downloads [version] (else the scheme's current one) of [scheme] and checks its SHA-256. */
    fun downloadScheme(context: Context, scheme: MarketScheme, version: String? = null): InstallResult {
        val target = (if (version != null) scheme.versions.firstOrNull { it.version == version } else null)
            ?: scheme.resolvedVersion()
            ?: return InstallResult(false, "没有可下载的版本")
        var reason = "没有下载地址"
        var shaStatus: Boolean? = null
        for (url in target.downloadUrls) {
            for (candidate in StoreMirrors.fileCandidates(context, url, target.sha256)) {
                try {
                    client.newCall(Request.Builder().url(candidate).build()).execute().use { response ->
                        if (!response.isSuccessful) throw IOException("下载失败(HTTP ${response.code})")
                        response.body.byteStream().use { copyPlugin(packageFile(context, scheme.id), it, target.sha256) }
                    }
                    return InstallResult(true, sha256Status = true)
                } catch (e: IOException) {
                    if (e.message == "sha256 校验不通过") shaStatus = false
                    reason = e.message ?: "下载失败"
                }
            }
        }
        return InstallResult(false, reason, shaStatus)
    }

    /**
     * Unpacks the downloaded package of [scheme] into the Rime folder. Entries that would land
     * outside it are refused. Reports the schemas it holds and the dependencies not present.
     */
    fun installFromMarket(context: Context, scheme: MarketScheme): InstallResult {
        val zip = packageFile(context, scheme.id)
        if (!zip.isFile) return InstallResult(false, "方案包还没下载")
        val rimeDir = SchemaManager.getRimeDir(context).apply { mkdirs() }
        val root = rimeDir.canonicalFile
        val schemas = ArrayList<File>()
        try {
            ZipInputStream(zip.inputStream()).use { input ->
                while (true) {
                    val entry = input.nextEntry ?: break
                    val out = File(rimeDir, entry.name).canonicalFile
                    if (!out.path.startsWith(root.path + File.separator)) throw IOException("方案包里有越界路径：${entry.name}")
                    if (entry.isDirectory) { out.mkdirs(); continue }
                    out.parentFile?.mkdirs()
                    out.outputStream().use { input.copyTo(it) }
                    if (out.name.endsWith(".schema.yaml")) schemas += out
                }
            }
        } catch (e: IOException) {
            return InstallResult(false, e.message ?: "解压失败")
        }
        if (schemas.isEmpty()) return InstallResult(false, "方案包里没有 .schema.yaml")
        val ids = schemas.map { it.name.removeSuffix(".schema.yaml") }
        val deps = schemas.flatMap { dependencies(it.readText()) }.distinct()
            .filter { !File(rimeDir, "$it.schema.yaml").isFile }
        return InstallResult(true, unresolvedDeps = deps, schemaIds = ids)
    }

    /** The ids under `schema/dependencies` of a schema file. */
    private fun dependencies(text: String): List<String> {
        val lines = text.lines()
        val start = lines.indexOfFirst { it.trim() == "dependencies:" }
        if (start < 0) return emptyList()
        return lines.drop(start + 1)
            .takeWhile { it.trimStart().startsWith("- ") || it.isBlank() }
            .mapNotNull { it.trim().removePrefix("- ").trim().trim('"', '\'').takeIf(String::isNotEmpty) }
    }
}
