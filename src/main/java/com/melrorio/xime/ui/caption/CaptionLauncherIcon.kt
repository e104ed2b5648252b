/*
 * Shows or hides the caption launcher entry. It prefers a pinned shortcut with id "caption" and
 * falls back to one activity alias picked by the keyboard theme. setEnabled drives the flow: it
 * builds the shortcut, then refreshes an existing pin, requests a new one, or enables the theme's
 * alias through setAlias. aliases builds its names the same way aliasFor does, so the alias
 * setAlias targets is always among the entries it compares.
 */
package com.melrorio.xime.ui.caption

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ShortcutManager

import androidx.core.content.pm.ShortcutInfoCompat
import androidx.core.content.pm.ShortcutManagerCompat
import androidx.core.graphics.drawable.IconCompat

import com.melrorio.xime.R
import com.melrorio.xime.platform.AndroidPlatform
import com.melrorio.xime.settings.SettingsPreferences
import com.melrorio.xime.ui.theme.ThemeIconColors

/**
 * 字幕启动图标的启用/禁用：优先使用固定快捷方式，不可用时按主题启用对应的 `<activity-alias>`。
 */
internal object CaptionLauncherIcon {

    fun shortcut(context: Context, theme: String): ShortcutInfoCompat {
        // Theme color ids without a dedicated mipmap, unknown ones included, fall back to the
        // lavender icon.
        val iconRes = when (ThemeIconColors.forTheme(theme)) {
            "aurora" -> R.mipmap.caption_launcher_aurora
            "desert" -> R.mipmap.caption_launcher_desert
            "sakura" -> R.mipmap.caption_launcher_sakura
            "sunset" -> R.mipmap.caption_launcher_sunset
            "mint" -> R.mipmap.caption_launcher_mint
            "mono" -> R.mipmap.caption_launcher_mono
            "cream" -> R.mipmap.caption_launcher_cream
            "softblue" -> R.mipmap.caption_launcher_softblue
            else -> R.mipmap.caption_launcher_lavender
        }
        // The id "caption" must match the lookup in pinned and the id disabled in setEnabled, or
        // an existing pin would not be found again.
        return ShortcutInfoCompat.Builder(context, "caption")
            .setShortLabel("字幕")
            .setIcon(IconCompat.createWithResource(context, iconRes))
            .setIntent(
                Intent(Intent.ACTION_MAIN)
                    .setClass(context, CaptionActivity::class.java)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            )
            .build()
    }

    /** 是否有任一字幕 alias 处于 ENABLED 状态。 */
    fun aliasEnabled(context: Context): Boolean =
        aliases(context).any {
            // Only an explicit ENABLED counts; an alias left at DEFAULT is not reported, whatever
            // its manifest state.
            context.packageManager.getComponentEnabledSetting(it) ==
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED
        }

    /** 主题对应的 alias 组件名：CaptionLauncher + 首字母大写的主题色名。 */
    fun aliasFor(context: Context, theme: String): ComponentName {
        val color = ThemeIconColors.forTheme(theme)
        // Only the first letter is upper-cased, e.g. "softblue" gives CaptionLauncherSoftblue; an
        // empty color gives the bare CaptionLauncher.
        val name = "com.melrorio.xime.ui.caption.CaptionLauncher"
            .plus(if (color.isNotEmpty()) color[0].uppercaseChar() + color.substring(1) else color)
        return ComponentName(context.packageName, name)
    }

    /** 全部字幕 alias：无后缀的默认款 + 每个主题色对应的一款。 */
    fun aliases(context: Context): List<ComponentName> {
        // The empty suffix puts the bare default alias in the list, so setAlias also resets it.
        val suffixes = listOf("") + ThemeIconColors.ids.map { s ->
            if (s.isNotEmpty()) s[0].uppercaseChar() + s.substring(1) else s
        }
        return suffixes.map { s ->
            ComponentName(context.packageName, "com.melrorio.xime.ui.caption.CaptionLauncher$s")
        }
    }

    fun isEnabled(context: Context): Boolean =
        aliasEnabled(context) || pinned(context)?.isEnabled == true

    /** 已固定的字幕快捷方式；查询失败时返回 null。 */
    fun pinned(context: Context): ShortcutInfoCompat? =
        runCatching {
            // Any exception from the query is swallowed and reported as null, the same as having
            // no pinned shortcut.
            ShortcutManagerCompat.getShortcuts(context, ShortcutManagerCompat.FLAG_MATCH_PINNED)
                .firstOrNull { it.id == "caption" }
        }.getOrNull()

    fun setEnabled(context: Context, enabled: Boolean) {
        if (!enabled) {
            setAlias(context, SettingsPreferences.getKeyboardTheme(context), false)
            // Aliases are reset first; a failure to disable the shortcut is ignored, and the text
            // is the message attached to the disabled pin.
            runCatching {
                ShortcutManagerCompat.disableShortcuts(
                    context, listOf("caption"), "字幕图标已关闭，可长按移除"
                )
            }
        } else {
            val compat = shortcut(context, SettingsPreferences.getKeyboardTheme(context))
            // An existing pin is re-enabled and updated so its icon follows the current theme;
            // success only means neither call threw.
            val submitted = if (pinned(context) != null) {
                runCatching {
                    ShortcutManagerCompat.enableShortcuts(context, listOf(compat))
                    ShortcutManagerCompat.updateShortcuts(context, listOf(compat))
                }.isSuccess
            } else if (context.getSystemService(ShortcutManager::class.java)!!.isRequestPinShortcutSupported) {
                // A true result only means the pin request was sent; a thrown exception counts as
                // false, so the alias fallback runs.
                runCatching {
                    context.getSystemService(ShortcutManager::class.java)!!
                        .requestPinShortcut(compat.toShortcutInfo(), null)
                }.getOrDefault(false)
            } else {
                false
            }
            // 快捷方式生效时收起 alias，否则改用当前主题对应的 alias
            if (submitted) {
                setAlias(context, SettingsPreferences.getKeyboardTheme(context), false)
            } else {
                setAlias(context, SettingsPreferences.getKeyboardTheme(context), true)
            }
        }
    }

    /**
     * shown 为 true 时启用 [theme] 对应的 alias，其余 alias 若为 ENABLED 则复位为 DEFAULT；
     * 只写状态有变的条目。
     */
    fun setAlias(context: Context, theme: String, shown: Boolean) {
        val pm = context.packageManager
        val target = if (shown) aliasFor(context, theme) else null
        // Pairs each alias with its wanted state and keeps only real changes. The target is kept
        // unless it is already ENABLED; the others are kept only if they are currently ENABLED.
        // With shown false, no alias is the target.
        val changes = aliases(context)
            .map { cn ->
                cn to if (cn == target) PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                else PackageManager.COMPONENT_ENABLED_STATE_DEFAULT
            }
            .filter { (cn, state) ->
                val current = pm.getComponentEnabledSetting(cn)
                if (state == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT)
                    current == PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                else current != state
            }
        if (changes.isEmpty()) return
        // The flag selects the list-based PackageManager call, which writes all changes in one
        // call.
        if (AndroidPlatform.batchComponentState) {
            pm.setComponentEnabledSettings(changes.map { (cn, state) ->
                PackageManager.ComponentEnabledSetting(cn, state, PackageManager.DONT_KILL_APP)
            })
            return
        }
        // 不支持批量写入时逐条写入
        for ((cn, state) in changes.sortedBy { it.second != PackageManager.COMPONENT_ENABLED_STATE_ENABLED }) {
            pm.setComponentEnabledSetting(cn, state, PackageManager.DONT_KILL_APP)
        }
    }
}
