package com.melrorio.xime.ui.theme

import android.content.Context

/** The launcher icon the user chose: its style, whether it sits on a plate, and what it follows. */
object IconAppearance {
    private const val STYLE = "cyime_icon_style"
    private const val FRAMED = "cyime_icon_framed"
    private const val FOLLOW_THEME = "cyime_icon_follow_theme"
    private const val LINKED = "cyime_icon_linked"

    var style: VisualStyle = VisualStyle.ORIGINAL
    var framed: Boolean = true
    var followTheme: Boolean = true
    var linked: Boolean = false

    /** The style the icon shows: the keyboard's style when linked, else the chosen one. */
    val effective: VisualStyle
        get() = if (linked && !followTheme) VisualStyles.current else style

    fun reload(context: Context) {
        val prefs = prefs(context)
        style = VisualStyle.entries.firstOrNull { it.id == prefs.getString(STYLE, null) } ?: VisualStyle.ORIGINAL
        framed = prefs.getBoolean(FRAMED, true)
        followTheme = prefs.getBoolean(FOLLOW_THEME, true)
        linked = prefs.getBoolean(LINKED, false)
    }

    /** Shows [style] on the launcher and stores it. */
    fun setIconStyle(context: Context, style: VisualStyle) {
        LauncherIcons.apply(context, style, framed)
        this.style = style
        prefs(context).edit().putString(STYLE, style.id).apply()
    }

    fun setStyle(context: Context, style: VisualStyle) = setIconStyle(context, style)

    fun setFramed(context: Context, framed: Boolean) {
        LauncherIcons.apply(context, effective, framed)
        this.framed = framed
        prefs(context).edit().putBoolean(FRAMED, framed).apply()
    }

    fun setDesktopIcon(context: Context, choice: DesktopIconChoice) {
        followTheme = choice == DesktopIconChoice.THEME
        linked = choice == DesktopIconChoice.VISUAL_STYLE
        prefs(context).edit().putBoolean(FOLLOW_THEME, followTheme).putBoolean(LINKED, linked).apply()
        LauncherIcons.apply(context, effective, framed)
    }

    private fun prefs(context: Context) = context.getSharedPreferences("kime_settings", Context.MODE_PRIVATE)

}
