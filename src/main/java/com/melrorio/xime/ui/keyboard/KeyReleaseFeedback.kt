@file:JvmName("KeyReleaseFeedbackKt")

package com.melrorio.xime.ui.keyboard

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf

/**
 * 提供按键放手反馈的 CompositionLocal。
 */
val LocalKeyReleaseFeedback = staticCompositionLocalOf<((String) -> Unit)?> { null }

/**
 * 键自带的放手回调优先；没有时若允许共享且存在共享反馈，返回包装共享反馈的回调（按反馈记住），否则返回 null。
 */
@Composable
fun keyReleaseOrShared(keyRelease: (() -> Unit)?, shared: Boolean): (() -> Unit)? {
    val sharedFeedback = LocalKeyReleaseFeedback.current
    // Remembered by the feedback, so callers get the same callback across recompositions.
    val wrapped = remember(sharedFeedback) { sharedFeedback?.let { feedback -> { feedback("") } } }
    return keyRelease ?: if (shared) wrapped else null
}
