package com.melrorio.xime.ui.keyboard

import android.content.res.AssetManager
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import com.melrorio.xime.settings.KeyboardFontConfig
import java.io.File

/**
 * The font families the keyboard draws with. A family named in [fontConfig] is the font file of
 * that name in the Rime user folder or the app's files; an empty name, or one with no such file,
 * is the system font.
 */
object AppFonts {
    var initialized: Boolean = false
    var assetManager: AssetManager? = null
    var filesDir: File? = null
    var rimeDir: File? = null

    var fontConfig: KeyboardFontConfig? = null
        set(value) {
            field = value
            synchronized(cache) { cache.clear() }
        }

    private val cache = HashMap<String, FontFamily>()

    val keyFontFamily: FontFamily get() = family(fontConfig?.keyFont)
    val keyLabelFontFamily: FontFamily get() = family(fontConfig?.keyLabelFont)
    val candidateFontFamily: FontFamily get() = family(fontConfig?.candidateFont)
    val commentFontFamily: FontFamily get() = family(fontConfig?.commentFont)

    private fun family(name: String?): FontFamily {
        if (name.isNullOrBlank()) return FontFamily.Default
        return synchronized(cache) {
            cache.getOrPut(name) {
                listOfNotNull(rimeDir, filesDir)
                    .map { File(it, name) }
                    .firstOrNull { it.isFile }
                    ?.let { FontFamily(Font(it)) }
                    ?: FontFamily.Default
            }
        }
    }
}
