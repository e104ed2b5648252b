/*
 * Builds download URL lists across mirrors. orderedBases normalizes base URLs and puts domestic or
 * other hosts first, depending on DownloadMirrors.prefersDomestic. fileCandidates derives mirror
 * copies of a file URL from the configured bases and the built-in prefixes, then hands them to
 * DownloadMirrors.candidates together with the original URL.
 */
package com.melrorio.xime.settings

import android.content.Context
import com.melrorio.xime.model.DownloadMirrors
import java.util.Locale

abstract class StoreMirrors {
    companion object {
        fun orderedBases(context: Context, bases: List<String>): List<String> {
            val domestic = DownloadMirrors.prefersDomestic(context)
            val clean = bases.filter { it.isNotBlank() }
                .map { it.trimEnd('/') + "/" }
                .distinct()
            val (domesticBases, otherBases) = clean.partition { base ->
                val host = base.substringAfter("://")
                    .substringBefore('/')
                    .substringBefore(':')
                    .lowercase(Locale.ROOT)
                host in DownloadMirrors.domesticHosts
            }
            return if (domestic) domesticBases + otherBases else otherBases + domesticBases
        }
        val ownStorePrefixes = listOf(
            "https://raw.githubusercontent.com/example-owner/example-keyboard/main/store/",
            "https://cdn.jsdelivr.net/gh/example-owner/example-keyboard@main/store/",
            "https://fastly.jsdelivr.net/gh/example-owner/example-keyboard@main/store/",
            "https://www.modelscope.cn/models/example-owner/example-models/resolve/master/store/"
        )

        fun fileCandidates(context: Context, url: String, sha256: String?): List<String> {
            val bases = KeysConfigHelper.loadXimeIndexConfig(context).baseUrls
            val domestic = DownloadMirrors.prefersDomestic(context)
            if (url.isBlank()) return emptyList()
            // Without a 64-hex-digit hash no mirror URLs are added, and only the original URL is
            // returned.
            if (sha256.isNullOrBlank() || !sha256.trim().matches(Regex("[a-fA-F0-9]{64}"))) return listOf(url)

            val extras = mutableListOf<String>()

            val ownPrefix = ownStorePrefixes.firstOrNull { url.startsWith(it) }
            if (ownPrefix != null) {
                // Own store URL: rebuild the same relative path under every configured base and the built-in mirror.
                val rest = url.removePrefix(ownPrefix)
                for (base in (bases + "https://www.modelscope.cn/models/example-owner/example-models/resolve/master/store/")) {
                    extras.add(base.trimEnd('/') + "/" + rest)
                }
            } else {
                // Other URL: for allowed origins, map host/path onto the built-in mirror (mirror/host/path).
                val origins = setOf("raw.githubusercontent.com", "github.com")
                val rest = url.substringAfter("https://", "").takeIf { it.isNotBlank() }
                val origin = rest?.substringBefore('/', rest)?.takeIf { it in origins }
                val path = rest?.substringAfter('/', "")?.substringBefore('?')?.substringBefore('#')
                    ?.takeIf { it.isNotBlank() && ".." !in it }
                if (origin != null && path != null) {
                    extras.add("https://www.modelscope.cn/models/example-owner/example-models/resolve/master/store/mirror/${origin}/${path}")
                }
                // raw.githubusercontent.com URLs also get the matching cdn.jsdelivr.net URL.
                if (url.startsWith("https://raw.githubusercontent.com/")) {
                    val parts = url.removePrefix("https://raw.githubusercontent.com/").split('/', limit = 4)
                    if (parts.size >= 4 && parts.all { it.isNotBlank() }) {
                        val legacy = "https://cdn.jsdelivr.net/gh/${parts[0]}/${parts[1]}@${parts[2]}/${parts[3]}"
                        extras.add(legacy)
                    }
                }
            }
            // Final ordering and merging with the original url are decided by
            // DownloadMirrors.candidates, using the domestic preference.
            return DownloadMirrors.candidates(url, extras, domestic)
        }
    }
}
