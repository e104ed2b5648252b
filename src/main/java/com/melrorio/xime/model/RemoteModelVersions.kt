/*
 * Fetches a remote model index from configured mirrors, caches it in app storage, and merges its
 * versions into the bundled model list. refresh tries each base URL in turn, keeps the first body
 * that parses to a non-empty model list, saves it through a temp file and returns the parsed
 * models. merge then adds only remote versions that pass the HTTPS, SHA-256, size and code-asset
 * checks. lastFetch is shared by all callers and throttles refresh.
 */
package com.melrorio.xime.model

import android.content.Context
import android.os.SystemClock
import android.util.Log
import com.melrorio.xime.settings.KeysConfigHelper
import com.melrorio.xime.util.FileLogger
import java.io.File

abstract class RemoteModelVersions private constructor() {

  companion object {

    private const val TAG = "ModelIndexLoader"
    private const val POLL_INTERVAL_MS = 10 * 60 * 1000L

    @Volatile var lastFetch = 0L

    /**
     * Matches only a trailing extension, in any case: "lib.SO" matches, but "x.so.bak" does not.
     */
    val CODE = Regex("\\.(so|dex|jar|apk|odex|vdex|oat)$", RegexOption.IGNORE_CASE)

    fun refresh(context: Context): List<ModelInfo>? {
      val now = SystemClock.elapsedRealtime()
      // lastFetch is set before any network work, so a failed attempt also blocks retries. For
      // example, a fetch at 1,000,000 ms makes a call at 1,300,000 ms return null, because 300,000
      // is less than 600,000.
      if (lastFetch != 0L && now - lastFetch < POLL_INTERVAL_MS) return null
      lastFetch = now

      val client = ModelIndexLoader.client
      val config = KeysConfigHelper.loadXimeIndexConfig(context)
      var body: String? = null

      for (baseUrl in config.baseUrls) {
        val host = baseUrl.substringAfter("://", baseUrl).substringBefore("/")
        try {
          val normalized = baseUrl.trimEnd('/')
          val indexUrl = "$normalized/models/index.yaml"
          val text = ModelIndexLoader.fetchText(indexUrl)
          if (text != null) {
            val models = ModelIndexLoader.parseModelsIndex(text)
            if (models.isNotEmpty()) {
              FileLogger.i(TAG, "Loaded model index from $host")
              body = text
              break
            }
          }
        } catch (e: Exception) {
          Log.w(TAG, "Failed to fetch from $host: ${e.message}")
        }
      }

      if (body == null) {
        FileLogger.w(TAG, "All mirrors failed for model index")
        return null
      }
      val models = ModelIndexLoader.parseModelsIndex(body).takeIf { it.isNotEmpty() } ?: return null

      try {
        val cacheFile = File(context.filesDir, "remote_models_index.yaml")
        val tmp = File(context.filesDir, "remote_models_index.yaml.tmp")
        tmp.writeText(body)
        // If the rename onto an existing file fails, the old cache is deleted and the rename is
        // tried once more. Write errors are swallowed, so they never change the returned list.
        if (!tmp.renameTo(cacheFile)) {
          cacheFile.delete()
          tmp.renameTo(cacheFile)
        }
      } catch (_: Throwable) {}

      return models
    }

    fun merge(bundled: List<ModelInfo>, remote: List<ModelInfo>): List<ModelInfo> {
      val remoteByModel = remote.groupBy { it.id }

      return bundled.map { base ->
        val baseVersions = base.versions
        // 本地版本已带代码资产时原样保留，不并入远端版本
        if (baseVersions.any { carriesCode(it) }) return@map base
        val baseVersionIds = baseVersions.map { it.version }.toHashSet()
        // Keeps a remote version only if its id is new and non-blank, it has files, and it is not
        // retired. Any archive URL, archive mirror, file download URL and file mirror must be
        // HTTPS. Download URLs are not checked when an archive is present. Every hash must be
        // valid, sizes must be positive, and there must be no code files. distinctBy keeps the
        // first entry for each id.
        val newVersions = remoteByModel[base.id].orEmpty()
          .flatMap { it.versions }
          .filter { version ->
            version.version.isNotBlank() &&
                version.version !in baseVersionIds &&
                version.files.isNotEmpty() &&
                !version.retired &&
                (version.archiveUrl?.let {
                  it.startsWith("https://") &&
                      sha(version.sha256) &&
                      version.archiveMirrors.all { m -> m.startsWith("https://") }
                } ?: true) &&
                version.files.all {
                  sha(it.sha256) &&
                      it.sizeBytes > 0 &&
                      (version.archiveUrl != null || it.downloadUrl.startsWith("https://")) &&
                      it.mirrors.all { m -> m.startsWith("https://") }
                } &&
                !carriesCode(version)
          }
          .distinctBy { it.version }
        // Accepted versions are placed before the bundled ones. Remote ids that have no bundled
        // entry are dropped.
        if (newVersions.isEmpty()) base
        else
          ModelInfo(base.id, base.name, base.description, base.category, newVersions + baseVersions, base.size)
      }
    }

    /**
     * 代码载荷守卫：版本携带任何代码资产（.so/.dex/.jar/.apk/.odex/.vdex/.oat）→ 拒绝；
     * 模型包只能带纯数据/词典。
     */
    internal fun carriesCode(version: ModelVersion): Boolean =
        version.files.any { CODE.containsMatchIn(it.name) }

    /**
     * Checks only the format, 64 hex digits in either case. No hash is computed.
     */
    fun sha(value: String): Boolean =
        value.length == 64 && value.all { it in '0'..'9' || it in 'a'..'f' || it in 'A'..'F' }
  }
}
