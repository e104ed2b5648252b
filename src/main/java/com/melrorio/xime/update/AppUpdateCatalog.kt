/*
 * Turns a releases JSON array into one update candidate and compares version strings. latest drops
 * drafts, prereleases and tags that are not three-part versions, and picks an APK for each release
 * by ABI preference. It then keeps the highest version. withMirror then adds a fallback download
 * URL to the chosen release.
 */
package com.melrorio.xime.update

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.longOrNull

object AppUpdateCatalog {
  // Installer package names of F-Droid style app stores.
  val STORE_INSTALLERS = setOf(
    "org.fdroid.fdroid",
    "org.fdroid.basic",
    "org.fdroid.fdroid.privileged",
    "com.looker.droidify",
    "com.machiav3lli.fdroid",
  )

  val json = Json { ignoreUnknownKeys = true }
  fun isNewer(currentVersion: String, candidateVersion: String): Boolean {
    val current = parseVersion(currentVersion)
    // An unparseable current version never reports an update; an unparseable candidate counts as
    // all zeros, so "x" against "1.0" is false.
    if (current.isEmpty()) return false
    return compareVersions(candidateVersion, currentVersion) > 0
  }

  /**
   * Group 1 marks full builds and group 2 is the ABI: "CyIME-1.2.3-arm64-v8a.apk" yields
   * "arm64-v8a".
   */
  val apkName = Regex("""^CyIME-\d+(?:\.\d+)*(-full)?-(.+)\.apk$""")
  /**
   * Exactly three numeric parts with an optional v: "v1.2.3" gives "1.2.3", while "1.2" and
   * "v1.2.3-rc" are rejected.
   */
  val androidTag = Regex("""^v?(\d+\.\d+\.\d+)$""")

  fun latest(releasesJson: String, preferredAbis: List<String>): AppRelease? {
    val releases = json.parseToJsonElement(releasesJson) as? JsonArray ?: return null
    // Releases without a matching asset still compete, and among equal versions maxWithOrNull
    // keeps the first one listed.
    return releases.mapNotNull { item ->
      val release = item as? JsonObject ?: return@mapNotNull null
      if (release.flag("draft") || release.flag("prerelease")) return@mapNotNull null
      val tag = release.text("tag_name") ?: return@mapNotNull null
      val version = androidTag.find(tag)?.groupValues?.get(1) ?: return@mapNotNull null
      val pageUrl = release.text("html_url")
        ?: "https://github.com/example-user/example-app/releases/tag/$tag"
      val candidates = (release["assets"] as? JsonArray).orEmpty().mapNotNull { candidate ->
        val asset = candidate as? JsonObject ?: return@mapNotNull null
        val name = asset.text("name") ?: return@mapNotNull null
        val match = apkName.find(name) ?: return@mapNotNull null
        if (match.groupValues[1] == "-full") return@mapNotNull null
        val url = asset.text("browser_download_url") ?: return@mapNotNull null
        // Only digests prefixed sha256: survive, lowercased; other algorithms leave sha256 null.
        val digest = asset.text("digest")?.takeIf { it.startsWith("sha256:") }
          ?.removePrefix("sha256:")
          ?.lowercase()
        val abi = match.groupValues[2]
        abi to AppReleaseAsset(
          sizeBytes = runCatching { asset["size"]?.jsonPrimitive?.longOrNull }.getOrNull() ?: 0L,
          name = name,
          url = url,
          sha256 = digest,
          mirrors = emptyList(),
        )
      }
      // Preference order beats asset order: with preferred [arm64-v8a, armeabi-v7a] and assets for
      // armeabi-v7a and universal, armeabi-v7a wins; no match leaves asset null.
      val selected = (preferredAbis + "universal").firstNotNullOfOrNull { abi ->
        candidates.firstOrNull { it.first == abi }?.second
      }
      AppRelease(version = version, tag = tag, pageUrl = pageUrl, asset = selected)
    }.maxWithOrNull { a, b -> compareVersions(a.version, b.version) }
  }

  fun withMirror(release: AppRelease, useGithub: Boolean): AppRelease {
    val asset = release.asset ?: return release
    val githubUrl = asset.url
    val fileName = asset.name
    val tag = release.tag
    val mirror = if (useGithub) {
      "https://github.com/example-user/example-app/releases/download/$tag/$fileName"
    } else {
      "https://www.modelscope.cn/models/example-user/example-model/resolve/master/app/$tag/$fileName"
    }
    // Existing mirrors come first and the new one last; a built URL equal to asset.url is filtered
    // out, so the primary URL never repeats.
    val mirrors = buildList {
      addAll(asset.mirrors)
      add(mirror)
    }.filter { it != githubUrl }.distinct()
    return release.copy(
      asset = asset.copy(
        url = githubUrl,
        mirrors = mirrors,
      ),
    )
  }

  /**
   * JSON null and non-primitive values both give null, the latter through the exception that
   * jsonPrimitive throws.
   */
  fun JsonObject.text(key: String): String? = runCatching {
    this[key]?.jsonPrimitive?.takeIf { it !is JsonNull }?.contentOrNull
  }.getOrNull()

  /**
   * Only the text true or false counts, in any case, quoted or not; missing keys and other values
   * count as false.
   */
  fun JsonObject.flag(key: String): Boolean = runCatching {
    this[key]?.jsonPrimitive?.content?.let {
      when {
        it.equals("true", ignoreCase = true) -> true
        it.equals("false", ignoreCase = true) -> false
        else -> null
      }
    }
  }.getOrNull() ?: false

  fun compareVersions(first: String, second: String): Int {
    val a = parseVersion(first)
    val b = parseVersion(second)
    val max = maxOf(a.size, b.size)
    for (index in 0 until max) {
      // Shorter lists are padded with zeros: "1.2" against "1.2.0" returns 0, and "1.10" against
      // "1.9.3" is positive because 10 > 9.
      val diff = a.getOrElse(index) { 0 }.compareTo(b.getOrElse(index) { 0 })
      if (diff != 0) return diff
    }
    return 0
  }

  fun parseVersion(version: String): List<Int> {
    val value = version.trim()
    // Only the leading numeric run counts: "v1.2.3-beta" gives [1, 2, 3], a part too large for Int
    // becomes 0, and text without digits gives an empty list.
    val match = Regex("""^v?(\d+(?:\.\d+)*)""").find(value) ?: return emptyList()
    return match.groupValues[1].split('.').map { it.toIntOrNull() ?: 0 }
  }
}
