/*
 * A preference listener that copies the custom_keyboard_layout_status string into state whenever
 * that key changes, and ignores every other key. It reads the value from the captured preferences,
 * not from the sharedPreferences parameter. A missing value becomes the empty string.
 */
package com.melrorio.xime

import android.content.SharedPreferences
import android.content.SharedPreferences.OnSharedPreferenceChangeListener
import androidx.compose.runtime.MutableState

/**
 * 监听自定义布局状态的变化
 */
internal class CustomLayoutActivityKtLambda50(
    private val preferences: SharedPreferences,
    private val state: MutableState<String>,
    private val classId: Int
) : OnSharedPreferenceChangeListener {
    override fun onSharedPreferenceChanged(
        sharedPreferences: SharedPreferences?,
        key: String?
    ) {
        when (this.classId) {
            0 ->  if (key == "custom_keyboard_layout_status") {
                state.value =
                    preferences.getString(
                        key,
                        ""
                    ) ?: ""
            }

            else -> if (key == "custom_keyboard_layout_status") {
                val orEmpty: String = preferences.getString(
                    key,
                    ""
                ) ?: ""
                // For ids other than 0, a status starting with "布局已应用" that does not start with
                // "已保存，但应用失败" is replaced by a fixed hint. Any other status, including the empty
                // string, is stored unchanged.
                state.value =
                    if (orEmpty.startsWith(
                            prefix = "已保存，但应用失败", ignoreCase = false
                        ) ||
                        !orEmpty.startsWith(prefix = "布局已应用", ignoreCase = false)
                    ) {
                        orEmpty
                    } else {
                        "已应用，可在「语言与方案」的方案一栏选择"
                    }
            }
        }
    }
}
