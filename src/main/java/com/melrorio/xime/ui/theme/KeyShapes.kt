package com.melrorio.xime.ui.theme

import android.content.Context
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.unit.Dp
import com.melrorio.xime.settings.SettingsPreferences

/** How round the keys are, as a factor on the theme's corner radius. */
enum class KeyShape(val id: String, val title: String, private val factor: Float) {
    SHARP("sharp", "直角", 0f),
    SQUARE("square", "方正", 0.5f),
    ROUNDED("rounded", "圆角", 1f),
    ROUNDER("rounder", "更圆", 1.8f);

    fun radius(base: Dp): Dp = base * factor

    fun radius(base: Int): Float = base * factor
}

/** The key shape the whole process draws with. */
object KeyShapes {
    var current: KeyShape by mutableStateOf(KeyShape.ROUNDED)

    /** Draws with [shape] from now on and stores it. */
    fun select(context: Context, shape: KeyShape) {
        current = shape
        SettingsPreferences.getPrefsPublic(context).edit().putString("cyime_key_shape", shape.id).apply()
    }
}
