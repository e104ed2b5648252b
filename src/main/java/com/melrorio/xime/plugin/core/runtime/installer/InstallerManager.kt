/*
 * Unpacks a zip package into a randomly named staging directory under pluginsDir and checks its
 * manifest. It then writes an origin record and swaps the staging directory in as
 * `<pluginsDir>/<id>`, moving any earlier copy aside and putting it back if the swap fails.
 * Listing and reading use the same manifest parse plus the origin record to build PluginInfo, and
 * trust comes only from the recorded source. The toModel extension then normalizes the declared
 * capabilities.
 */
package com.melrorio.xime.plugin.core.runtime.installer

import com.melrorio.xime.plugin.core.api.ToolResult
import com.melrorio.xime.plugin.core.model.PluginCapabilities
import com.melrorio.xime.plugin.core.model.PluginInfo
import com.melrorio.xime.plugin.core.model.PluginSource
import com.melrorio.xime.plugin.core.model.TrustLevel
import java.io.File
import java.io.IOException
import java.util.UUID
import java.util.zip.ZipInputStream
import kotlin.collections.distinct
import kotlin.ranges.coerceIn
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

/**
 * Installs plugin packages (.xipk: a zip with `manifest.json`, the Lua entry script and its
 * files) into `<pluginsDir>/<id>`, and reads back what is installed.
 */
class InstallerManager(private val pluginsDir: File) {
    /**
     * Result of installPlugin; a Failure carries a message meant for the user.
     */
    sealed class InstallResult {
        data class Success(val plugin: PluginInfo) : InstallResult()
        data class Failure(val reason: String) : InstallResult()
    }

    /** `manifest.json` of a package. */
    @Serializable
    internal data class Manifest(
        val id: String,
        val name: String = "",
        val version: String = "",
        val description: String = "",
        val author: String = "",
        val type: String = "tool",
        val entry: String = "main.lua",
        val icon: String? = null,
        val capabilities: CapabilitiesConfig = CapabilitiesConfig(),
        val network: NetworkConfig? = null,
        @SerialName("toolbar_buttons") val toolbarButtons: List<Button> = emptyList(),
    )

    @Serializable
    internal data class Button(val id: String, val label: String = "", val icon: String? = null, val action: String = "")

    /** Where and how a plugin was installed, kept beside its files. */
    @Serializable
    internal data class Origin(val source: PluginSource, val imported: Boolean)

    /**
     * ignoreUnknownKeys lets a manifest or origin file carry extra fields without failing to
     * decode.
     */
    private val json = Json { ignoreUnknownKeys = true }

    /**
     * Unpacks the package [chunked] and replaces any installed copy of the same id. A package
     * whose id or version differs from [expectedPluginId]/[expectedVersion], whose id is not a plain
     * name, or whose entry script is missing, is refused and nothing installed changes.
     */
    fun installPlugin(
        chunked: File,
        isImportPlugin: Boolean,
        source: PluginSource,
        expectedPluginId: String? = null,
        expectedVersion: String? = null,
    ): InstallResult {
        pluginsDir.mkdirs()
        // The leading dot keeps installedPlugins from listing this directory, and the UUID gives
        // each install its own directory.
        val staging = File(pluginsDir, ".staging-${UUID.randomUUID()}")
        try {
            unzip(chunked, staging)
            // A missing manifest and one that fails to decode both end here, since readManifest
            // returns null for either.
            val manifest = readManifest(staging) ?: return InstallResult.Failure("插件包缺少 manifest.json")
            // The pattern must match the whole id and start with a letter or digit, so
            // "my.plugin-2" passes while "..", ".hidden" or "a/b" fail; the target therefore stays
            // one level under pluginsDir and outside the dot-prefixed names.
            if (!ID.matches(manifest.id)) return InstallResult.Failure("插件 ID 无效：${manifest.id}")
            if (expectedPluginId != null && manifest.id != expectedPluginId) {
                return InstallResult.Failure("插件 ID 不符：${manifest.id}")
            }
            if (expectedVersion != null && manifest.version != expectedVersion) {
                return InstallResult.Failure("插件版本不符：${manifest.version}")
            }
            // The entry is resolved against the unpacked root; a directory of that name also fails
            // the isFile check.
            if (!File(staging, manifest.entry).isFile) return InstallResult.Failure("插件包缺少 ${manifest.entry}")
            // Written into staging before the move so the record travels with the files; read()
            // takes the plugin's source from it.
            File(staging, ORIGIN).writeText(json.encodeToString(Origin.serializer(), Origin(source, isImportPlugin)))
            val target = File(pluginsDir, manifest.id)
            val backup = File(pluginsDir, ".backup-${UUID.randomUUID()}")
            // An earlier copy is renamed aside rather than deleted so it can be restored; if this
            // rename fails, nothing installed has changed yet.
            if (target.exists() && !target.renameTo(backup)) return InstallResult.Failure("无法安装插件")
            if (!staging.renameTo(target)) {
                // Puts the earlier copy back; when there was none, the backup path does not exist
                // and this rename just returns false.
                backup.renameTo(target)
                return InstallResult.Failure("无法安装插件")
            }
            // The old copy is removed only once the new one is in place.
            backup.deleteRecursively()
            // Reads from the final location so PluginInfo.dir points at the installed directory
            // rather than at staging.
            return InstallResult.Success(read(target) ?: return InstallResult.Failure("无法读取插件"))
        } catch (e: Exception) {
            // Exceptions from unzipping or file access become a Failure, using the exception
            // message when there is one.
            return InstallResult.Failure(e.message ?: "插件包无法解开")
        } finally {
            // After a successful swap the staging path no longer exists; this only clears a
            // refused or failed attempt.
            staging.deleteRecursively()
        }
    }

    /**
     * Ids failing the same pattern are refused so deletion cannot reach outside pluginsDir;
     * returns false when nothing is installed under that id.
     */
    fun uninstallPlugin(pluginId: String): Boolean {
        if (!ID.matches(pluginId)) return false
        val dir = File(pluginsDir, pluginId)
        return dir.exists() && dir.deleteRecursively()
    }

    /** Every installed plugin whose manifest reads. */
    fun installedPlugins(): List<PluginInfo> =
        pluginsDir.listFiles { f -> f.isDirectory && !f.name.startsWith(".") }.orEmpty()
            .sortedBy { it.name }
            .mapNotNull { read(it) }

    /**
     * Returns null only when the manifest is missing or unreadable; a blank name falls back to the
     * id.
     */
    private fun read(dir: File): PluginInfo? {
        val m = readManifest(dir) ?: return null
        // A missing or undecodable origin record does not reject the plugin; it only loses the
        // recorded source.
        val origin = File(dir, ORIGIN).takeIf { it.isFile }
            ?.let { runCatching { json.decodeFromString(Origin.serializer(), it.readText()) }.getOrNull() }
        // Without a record the plugin counts as LOCAL, and below only a SYSTEM source yields
        // TRUSTED.
        val source = origin?.source ?: PluginSource.LOCAL
        return PluginInfo(
            id = m.id,
            name = m.name.ifBlank { m.id },
            versionName = m.version,
            description = m.description,
            author = m.author,
            type = m.type,
            entry = m.entry,
            icon = m.icon,
            capabilities = m.capabilities.toModel(),
            network = m.network,
            toolbarButtons = m.toolbarButtons.map { PluginInfo.ToolbarButton(it.id, it.label, it.icon, it.action) },
            source = source,
            trustLevel = if (source == PluginSource.SYSTEM) TrustLevel.TRUSTED else TrustLevel.UNTRUSTED,
            dir = dir,
        )
    }

    /**
     * Null both when the file is absent and when decoding fails, for example when the required id
     * is missing.
     */
    private fun readManifest(dir: File): Manifest? =
        File(dir, "manifest.json").takeIf { it.isFile }
            ?.let { runCatching { json.decodeFromString(Manifest.serializer(), it.readText()) }.getOrNull() }

    /** Extracts [zip] into [dir]; an entry that would land outside [dir] fails the whole package. */
    private fun unzip(zip: File, dir: File) {
        dir.mkdirs()
        // The trailing separator stops a sibling such as "<dir>-x" from passing the prefix test.
        val root = dir.canonicalPath + File.separator
        ZipInputStream(zip.inputStream().buffered()).use { input ->
            while (true) {
                val entry = input.nextEntry ?: break
                val out = File(dir, entry.name)
                // canonicalPath resolves ".." and links, so an entry "../a" becomes pluginsDir/a,
                // which lacks the root prefix, and the whole package is rejected.
                if (!out.canonicalPath.startsWith(root)) throw IOException("插件包含有越界路径：${entry.name}")
                if (entry.isDirectory) {
                    out.mkdirs()
                } else {
                    // Parents are created because a zip may list files without listing their
                    // directories.
                    out.parentFile?.mkdirs()
                    // copyTo reads only the current entry's bytes, so the loop can move on to the
                    // next entry.
                    out.outputStream().use { input.copyTo(it) }
                }
            }
        }
    }

    private companion object {
        /**
         * Written after unzipping, so any file of this name inside a package is overwritten.
         */
        const val ORIGIN = ".origin.json"
        val ID = Regex("[A-Za-z0-9][A-Za-z0-9._-]*")
    }
}

/**
 * Each optional section is converted only when present, and absent ones stay null.
 */
internal fun CapabilitiesConfig.toModel(): PluginCapabilities {
    return PluginCapabilities(
        emoji = emoji?.let {
            PluginCapabilities.EmojiCapabilities(
                supportsSearch = it.supportsSearch,
                columns = it.columns?.takeIf { c -> c > 0 },
                itemHeightDp = it.itemHeightDp?.takeIf { h -> h > 0 },
            )
        },
        speech = speech?.let {
            PluginCapabilities.SpeechCapabilities(
                inputMode = it.inputMode,
                supportsPartialResults = it.supportsPartialResults,
                requiresNetwork = it.requiresNetwork,
                keepsPunctuation = it.keepsPunctuation,
                supportsAllLanguages = it.languages.equals("any", ignoreCase = true),
            )
        },
        tool = tool?.let {
            PluginCapabilities.ToolCapabilities(
                display = when (it.display?.lowercase()) {
                    "direct" -> ToolResult.DIRECT
                    "select" -> ToolResult.PASSIVE
                    "passive" -> ToolResult.PASSIVE
                    "live" -> ToolResult.LIVE
                    else -> null
                },
                usesCurrentContextOnly = it.context.equals("field", ignoreCase = true),
            )
        },
        clipboardSync = clipboardSync?.let {
            PluginCapabilities.ClipboardSyncCapabilities(
                protocols = it.protocols.filter(String::isNotBlank),
                foregroundPollIntervalMs = if (it.foregroundPollIntervalMs > 0) {
                    it.foregroundPollIntervalMs.coerceIn(2_000L, 60_000L)
                } else {
                    0L
                },
                maxTextBytes = it.maxTextBytes.coerceAtLeast(0),
            )
        },
        backup = backup?.let {
            PluginCapabilities.BackupCapabilities(
                protocols = it.protocols.filter(String::isNotBlank),
            )
        },
        events = events
            .map { it.trim().lowercase() }
            .filter(String::isNotBlank)
            .distinct(),
        candidateTransform = candidateTransform,
        quickSendRead = quickSendRead,
        clipboardRead = clipboardRead,
        contacts = contacts,
        caption = caption,
        offlineTranslate = offlineTranslate,
        japanese = japanese,
    )
}
