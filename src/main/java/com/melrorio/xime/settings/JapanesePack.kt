/*
 * Works out which Japanese add-on parts (engine library, dictionary, kana handwriting model) are
 * absent, installs the dictionary from APK assets or a downloaded zip, and queues downloads for
 * the rest. The readiness checks feed missing(). request() runs missing() on the shared IO scope
 * only after installDictionary(), so the dictionary check sees anything just unpacked.
 * exportLibraryPath points the engine at the downloaded library through an environment variable.
 */
package com.melrorio.xime.settings

import android.content.Context
import android.system.Os
import com.melrorio.xime.handwriting.HandwritingAssets
import com.melrorio.xime.model.DefaultModelInstaller
import com.melrorio.xime.model.ModelInfo
import com.melrorio.xime.model.ModelManager
import com.melrorio.xime.util.FileLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import java.io.File
import java.io.IOException
import java.security.NoSuchAlgorithmException

/**
 * 日语附加包：引擎库、词库与假名手写模型，缺什么按需下载。
 */
object JapanesePack {

    /**
     * SupervisorJob keeps one failed launch from cancelling the scope, so later request() calls
     * still run.
     */
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    fun dictionaryBundled(context: Context): Boolean =
        runCatching { context.assets.open("azookey/dictionary.version").close() }.isSuccess

    /**
     * True only when the marker file under filesDir/rime exists and its text equals the fixed
     * expected string exactly; a missing or unreadable file yields false.
     */
    fun dictionaryUnpacked(context: Context): Boolean = runCatching {
        File(
            File(context.filesDir, "rime"),
            "azookey/dictionary/.cyime-version",
        ).readText() == "7776faa0dc60bea48b2e24824d6e45924bed3a85a0b8263d7d4859d39f9a9745"
    }.getOrDefault(false)

    /** 引擎库是否已就位（随 APK 的原生库，或引擎模型包已下载） */
    fun engineReady(context: Context): Boolean {
        // With no engine entry in the catalogue there is nothing to fetch, so the engine counts as
        // ready.
        if (ModelManager.getModel("japanese-engine") == null) return true
        val nativeDir = context.applicationInfo.nativeLibraryDir
        return (nativeDir != null && File(nativeDir, "libCyAzooKey.so").isFile) || ModelManager.isModelDownloaded(context, "japanese-engine")
    }

    /**
     * Each entry stays only when its catalogue model exists and its readiness check fails;
     * listOfNotNull drops the rest, so an empty list means nothing needs fetching.
     */
    fun missing(context: Context): List<ModelInfo> =
        listOfNotNull(
            ModelManager.getModel("japanese-engine")?.takeUnless { engineReady(context) },
            ModelManager.getModel("japanese-dictionary")
                ?.takeUnless { dictionaryBundled(context) || dictionaryUnpacked(context) || ModelManager.isModelDownloaded(context, it) },
            ModelManager.getModel("japanese-handwriting")?.takeUnless {
                HandwritingAssets.bundled(context, "kana_default_och.bin") ||
                    ModelManager.isModelDownloaded(context, "japanese-handwriting")
            },
        )

    /** 删除下载的日语组件与解压出的词库（词库内置时不动） */
    internal fun removeDownloads(context: Context) {
        // With the dictionary bundled, nothing is deleted, including downloaded engine and
        // handwriting models.
        if (dictionaryBundled(context)) return
        for (id in listOf("japanese-dictionary", "japanese-engine", "japanese-handwriting")) {
            val model = ModelManager.getModel(id) ?: continue
            ModelManager.deleteModel(context, model)
        }
        // Removing the unpacked directory makes dictionaryUnpacked return false afterwards.
        File(File(context.filesDir, "rime"), "azookey/dictionary")
            .deleteRecursively()
    }

    /** 告诉引擎去哪里取库 */
    fun exportLibraryPath(context: Context) {
        val path = File(
            File(File(context.filesDir, "models"), "japanese-engine"),
            "libCyAzooKey.so",
        ).absolutePath
        runCatching {
            // Sets the variable only when it differs, and overwrite=true replaces an older value;
            // failures are logged, not thrown.
            if (Os.getenv("CYIME_AZOOKEY_LIBRARY") != path) Os.setenv("CYIME_AZOOKEY_LIBRARY", path, true)
        }.onFailure { FileLogger.e("JapanesePack", "设置日语引擎路径失败", it) }
    }

    /** 词库就绪：内置包开箱即用；否则把下载下来的压缩包解压进去 */
    @Throws(IOException::class, NoSuchAlgorithmException::class)
    fun installDictionary(context: Context) {
        val rimeDir = File(context.filesDir, "rime")
        // The bundled branch reinstalls from assets each time, without the version check applied
        // to the downloaded archive.
        if (dictionaryBundled(context)) {
            JapaneseSchemas.installAzooKeyDictionary(rimeDir) { context.assets.open(it) }
            return
        }
        if (dictionaryUnpacked(context)) return  // 已解压且版本对得上
        // Every early return below is silent, so the caller gets no error when the archive or its
        // storage directory is unavailable.
        if (!ModelManager.isModelDownloaded(context, "japanese-dictionary")) return
        val model = ModelManager.getModel("japanese-dictionary") ?: return
        val archive = ModelManager.getModelStorageDir(context, model)?.let { File(it, "dictionary.zip") } ?: return
        JapaneseSchemas.installAzooKeyDictionary(rimeDir) { archive.inputStream() }
    }

    /** 申请缺失的组件 */
    fun request(context: Context) {
        // Using the application context keeps the coroutine from holding an Activity.
        val app = context.applicationContext ?: context
        scope.launch {
            runCatching { installDictionary(app) }
                .onFailure { FileLogger.e("JapanesePack", "日语词库解压失败", it) }
            val missing = missing(app)
            if (missing.isEmpty()) return@launch
            // The guided request gets the full set of missing ids before any background download
            // starts.
            DefaultModelInstaller.requestGuided(app, missing.map { it.id }.toSet(), false)
            missing.forEach { ModelManager.downloadModelInBackground(app, it) }
        }
    }

    /** 下载规模（字节） */
    fun downloadBytes(missing: List<ModelInfo>): Long = missing.sumOf { model ->
        val version = model.resolvedVersion() ?: return@sumOf 0L
        // The size text is parsed as megabytes, so "12.5 MB" gives 12.5 and then 12.5 × 1024 ×
        // 1024 = 13107200 bytes. Text that does not parse, or a version without an archive URL,
        // falls back to summing the per-file sizes.
        val archive = if (version.archiveUrl != null) version.size.substringBefore(" MB").trim().toDoubleOrNull() else null
        if (archive != null) (archive * 1024 * 1024).toLong() else version.files.sumOf { it.sizeBytes }
    }
}
