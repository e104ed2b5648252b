/*
 * Decides whether an image looks like a screenshot, first by its folder name, then by any segment
 * of its path, then by a dated display name, comparing lowercased text under Locale.ROOT.
 */
package com.melrorio.xime.clipboard

import java.util.Locale

object ScreenshotImageSource {
    val pinnedMediaUri = Regex(
        "^content://media/(?:external|external_primary)/images/media/([1-9][0-9]*)$"
    )
    val folders = listOf(
        "screenshots",
        "screenshot",
        "screen captures",
        "screen capture",
        "截图",
        "截屏",
        "屏幕截图",
        "螢幕截圖",
        "螢幕擷取畫面",
        "スクリーンショット",
    )
    val namePrefixes = listOf(
        "screenshot",
        "screen shot",
        "screen_shot",
        "screen-shot",
        "截图",
        "截屏",
        "屏幕截图",
        "螢幕截圖",
        "螢幕擷取畫面",
        "スクリーンショット",
    )

    // A screenshot name prefix followed by a date such as 2024-01-31 or 20240131.
    val datedName = Regex(
        "^(?:${namePrefixes.joinToString("|") { Regex.escape(it) }})" +
            "[ _-]*[0-9]{4}[-_.]?[0-9]{2}[-_.]?[0-9]{2}" +
            "(?=[ _t.-]|[0-9]|$)"
    )

    fun matches(displayName: String?, folderName: String?, path: String?): Boolean {
        if (folderName?.trim()?.lowercase(Locale.ROOT) in folders) return true
        // Backslashes become slashes so Windows-style paths split too, and segments are not
        // trimmed before comparing.
        if (path.orEmpty().replace('\\', '/').split('/').any {
                it.lowercase(Locale.ROOT) in folders
            }
        ) return true
        // The regex is anchored at ^, so the prefix must start the name:
        // "Screenshot_20240131-1015.png" matches, and a null name gives false.
        return displayName?.lowercase(Locale.ROOT)?.contains(datedName) == true
    }

    data class PinnedMediaImage(val id: Long, val uri: String)
}
