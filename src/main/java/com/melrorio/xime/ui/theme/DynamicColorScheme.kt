package com.melrorio.xime.ui.theme

import android.content.Context
import androidx.compose.ui.graphics.Color
import com.melrorio.xime.platform.AndroidPlatform

/**
 * The scheme that takes the system's wallpaper colours (Material You) where the platform has
 * them; elsewhere the built-in scheme of the same id.
 */
internal fun create(context: Context, id: String, label: String): KeyboardColorScheme {
	if (!AndroidPlatform.dynamicColor) {
		// Both paths replace the label for the id "dynamic" with the same fixed label.
		return KeyboardThemes.getThemeById(id).copy(id = id, name = if (id != "dynamic") label else "莫奈取色")
	}
	val system = SystemPalette(context)
	val accentDark = system.accent1(600)
	val accent = system.accent1(200)
	return KeyboardColorScheme(
		id,
		if (id != "dynamic") label else "莫奈取色",
		system.accent1(200),
		softDarkKeyContainer(accent),
		accentDark,
		accent,
		accentDark,
		accent,
		system.accent1(100),
		softDarkKeyContainer(accent),
		system.neutral1(100),
		system.neutral1(900),
		system.neutral1(100),
		system.neutral1(900),
		system.neutral1(0),
		system.neutral1(800),
		system.neutral1(100),
		system.neutral1(900),
		system.neutral1(900),
		system.neutral1(100),
		system.accent1(700),
		accent,
		accentDark,
		accent,
		system.resolve(Color(0xFF3C4043), "system_neutral2_100"),
		system.resolve(Color(0xFF3C4043), "system_neutral2_700"),
	)
}

/** The system's tonal palettes (android.R.color.system_*), looked up by resource name. */
private class SystemPalette(private val context: Context) {
	fun accent1(shade: Int): Color = resolve(Color.Gray, "system_accent1_$shade")

	fun neutral1(shade: Int): Color = resolve(Color.Gray, "system_neutral1_$shade")

	fun resolve(fallback: Color, name: String): Color {
		val id = context.resources.getIdentifier(name, "color", "android")
		return if (id == 0) fallback else Color(context.getColor(id))
	}
}
