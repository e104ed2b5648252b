/*
 * One branch stores the language in firstState and resets secondState to false. The other branch
 * returns true only when firstState is true, secondState is false and the language is Chinese or
 * Japanese.
 */
package com.melrorio.xime.ui.settings

import androidx.compose.runtime.MutableState
import com.melrorio.xime.settings.InputLanguage

/** 两个 lambda 共用的实现，由 classId 选择执行哪一个。 */
class LayoutMenuManagementLambda10(
    val language: InputLanguage,
    val firstState: MutableState<Any?>,
    val secondState: MutableState<Any?>,
    val classId: Int,
) : () -> Any {
    override fun invoke(): Any = when (classId) {
        // The other branch casts both states to Boolean, so it needs both to hold Booleans.
        0 -> {
            firstState.value = language
            secondState.value = false
            Unit
        }
        else -> firstState.value as Boolean && !(secondState.value as Boolean) &&
            (language == InputLanguage.CHINESE || language == InputLanguage.JAPANESE)
    }
}
