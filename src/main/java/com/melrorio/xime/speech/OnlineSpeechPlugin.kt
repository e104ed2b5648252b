/*
 * Decides whether online speech can take a language by checking, in order: Chinese, the built-in
 * online service, and the chosen ASR plugin's anyLanguage flag.
 */
package com.melrorio.xime.speech

import android.content.Context
import com.melrorio.xime.plugin.ExtensionManager
import com.melrorio.xime.settings.InputLanguage
import com.melrorio.xime.settings.SettingsPreferences

/**
 * 在线语音识别的语言支持判断。
 */
abstract class OnlineSpeechPlugin /* 仅作一族「在线语音识别」能力的命名空间 */ {
    companion object {
        /** 在线语音能否识别该语言：中文恒支持，选中内置在线语音时也放行；否则看当前 ASR 插件是否支持任意语言 */
        @JvmStatic
        fun supports(context: Context, language: InputLanguage): Boolean {
            if (language == InputLanguage.CHINESE) return true
            if (OnlineSpeechApi.isSelected(context)) return true
            val plugins = ExtensionManager.getEnabledAsrPlugins(context)
            val selectedStt = SettingsPreferences.getSttOnlinePluginId(context)
            // Uses the plugin with the selected id if it is among the enabled ones, otherwise the
            // first enabled plugin; with no enabled plugins the answer is false.
            val current = plugins.find { it.first == selectedStt } ?: plugins.firstOrNull()
            return current?.second?.capabilities?.anyLanguage == true
        }
    }
}
