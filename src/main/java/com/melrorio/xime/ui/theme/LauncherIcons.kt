package com.melrorio.xime.ui.theme

import android.content.ComponentName
import android.content.Context
import android.content.pm.PackageManager

/**
 * Switches the launcher entry between the activity aliases named `.launcher.<style>` and
 * `.launcher.<style>_framed`; exactly one of them is enabled.
 */
object LauncherIcons {
    fun aliasName(context: Context, style: VisualStyle, framed: Boolean): String =
        "${context.packageName}.launcher.${style.id}${if (framed) "_framed" else ""}"

    fun apply(context: Context, style: VisualStyle, framed: Boolean = IconAppearance.framed) {
        val pm = context.packageManager
        val wanted = aliasName(context, style, framed)
        for (s in VisualStyle.entries) {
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
