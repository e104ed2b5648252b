package com.melrorio.xime.ui.theme

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.platform.LocalContext
import com.melrorio.xime.settings.SettingsPreferences
import com.melrorio.xime.ui.keyboard.LocalKeyboardInputPreferences

/**
 * Liquid Glass（液态玻璃）效果开关，全局单例。
 *
 * 开关存于首选项（默认关）；仅当"磨砂玻璃"自身开启时，磨砂面板才会叠加液态光效。
 * 首选项变化经 [listener] 写回 [on] 与 [level]，无需重启。
 */
object LiquidGlass {
    /** 已注册的首选项监听器；非空即表示已绑定。 */
    @Volatile
    var listener: PreferenceChangeDispatcher? = null

    val on = mutableStateOf(false)
    val level = mutableStateOf(LiquidGlassStrength.STANDARD)

    @Synchronized
    fun bind(context: Context) {
        if (listener != null) return
        val prefsPublic = SettingsPreferences.getPrefsPublic(context)
        on.value = context.getSharedPreferences("kime_settings", Context.MODE_PRIVATE)
            .getBoolean("glass_liquid", false)
        val id = SettingsPreferences.glassLiquidStrength(context)
        // An unknown strength id falls back to STANDARD.
        level.value = LiquidGlassStrength.entries.firstOrNull { it.id == id }
            ?: LiquidGlassStrength.STANDARD
        val dispatcher = PreferenceChangeDispatcher(0, context)
        // Kept in a field because SharedPreferences holds its listeners only weakly. A non-null
        // value also marks the object as bound.
        listener = dispatcher
        prefsPublic.registerOnSharedPreferenceChangeListener(dispatcher)
    }

    /** 当前是否开启液态光效（读 state，供 Compose 重组）。  */
    @Composable
    fun surfacesOn(): Boolean =
        LocalKeyboardInputPreferences.current.frostedGlass.enabled && enabled(LocalContext.current)

    fun enabled(context: Context): Boolean {
        // Binds lazily on first read, preferring the application context so the singleton does not
        // keep a shorter-lived one.
        if (listener == null) bind(context.applicationContext ?: context)
        return on.value
    }
}
