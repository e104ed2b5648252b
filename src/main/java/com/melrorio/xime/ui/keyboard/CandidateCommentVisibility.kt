/*
 * Decides whether candidate comments fit in the candidate bar, and exposes the comment mode and
 * candidate text size as Compose state that follows Settings. Each remember function reads its
 * value once, then a listener on the same SharedPreferences rereads it after any key change until
 * the composable is disposed.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import com.melrorio.xime.settings.CandidateCommentMode
import com.melrorio.xime.settings.SettingsPreferences
import kotlin.math.max

/**
 * 判断候选项注释是否显示：宽度无效或 HIDE 模式时隐藏，SHOW 模式时显示；
 * 自动模式下宽度需达到 480 乘以缩放系数（不小于 1）的阈值。
 */
fun candidateCommentsVisible(
    widthPx: Float,
    density: Float,
    keyboardTextScale: Float,
    mode: CandidateCommentMode,
): Boolean {
    if (widthPx <= 0f) return false
    if (mode == CandidateCommentMode.HIDE) return false
    if (mode == CandidateCommentMode.SHOW) return true
    // The threshold grows only once density times text scale passes 19: density 3 at scale 1 gives
    // about 0.16, so it stays at 480px, while a product of 38 gives scale 2 and a 960px minimum.
    val scale = max(1f, density * keyboardTextScale / 19f)
    val minimumWidthForCommentMode = 480f * scale
    return widthPx >= minimumWidthForCommentMode
}

/** 监听 Settings 中候选注释模式的变化并返回当前模式。 */
@Composable
fun rememberCandidateCommentsAllowed(): CandidateCommentMode {
    val context = LocalContext.current
    val prefs = remember(context) { SettingsPreferences.getPrefsPublic(context) }
    // Keyed on prefs, so a new context rebuilds the state with a fresh read.
    val visible = remember(prefs) { mutableStateOf(SettingsPreferences.candidateCommentMode(context)) }
    DisposableEffect(prefs) {
        // Ignores which key changed and rereads the mode on every change.
        val listener = android.content.SharedPreferences.OnSharedPreferenceChangeListener { _, _ ->
            visible.value = SettingsPreferences.candidateCommentMode(context)
        }
        prefs.registerOnSharedPreferenceChangeListener(listener)
        // Stops the listener from writing into the state after the composable leaves.
        onDispose { prefs.unregisterOnSharedPreferenceChangeListener(listener) }
    }
    return visible.value
}

/** 监听 Settings 中候选文字大小的变化并返回当前值。 */
@Composable
fun rememberCandidateTextSize(): Int {
    val context = LocalContext.current
    val prefs = remember(context) { SettingsPreferences.getPrefsPublic(context) }
    val sizeSp = remember(prefs) { mutableStateOf(SettingsPreferences.getCandidateTextSize(context)) }
    DisposableEffect(prefs) {
        val listener = android.content.SharedPreferences.OnSharedPreferenceChangeListener { _, _ ->
            sizeSp.value = SettingsPreferences.getCandidateTextSize(context)
        }
        prefs.registerOnSharedPreferenceChangeListener(listener)
        onDispose { prefs.unregisterOnSharedPreferenceChangeListener(listener) }
    }
    return sizeSp.value
}
