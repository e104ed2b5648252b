package com.melrorio.xime.ui.theme

import android.content.ComponentName
import android.content.Context
import android.content.pm.PackageManager
import com.melrorio.xime.settings.SettingsPreferences

/**
 * Switches the launcher entry between the activity aliases named `.launcher.<name>` and
 * `.launcher.<name>_framed`, where the name is a visual style's id, or the icon colour of
 * [currentTheme] while the icon follows the theme; exactly one of them is enabled.
 */
object LauncherIcons {
    fun aliasName(context: Context, name: String, framed: Boolean): String =
        "${context.packageName}.launcher.$name${if (framed) "_framed" else ""}"

    fun apply(
        context: Context,
        style: VisualStyle,
        framed: Boolean = IconAppearance.framed,
        currentTheme: String = SettingsPreferences.getKeyboardTheme(context),
    ) {
        val pm = context.packageManager
        val wanted = aliasName(
            context, if (IconAppearance.followTheme) ThemeIconColors.forTheme(currentTheme) else style.id, framed
        )
        for (s in VisualStyle.entries.map { it.id } + ThemeIconColors.ids) {
            for (f in listOf(true, false)) {
                val name = aliasName(context, s, f)
                val state = if (name == wanted) {
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                } else {
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED
                }
                pm.setComponentEnabledSetting(ComponentName(context, name), state, PackageManager.DONT_KILL_APP)
            }
        }
    }
}
