/*
 * Effect body that registers a callback on follow which clears the Long state. On dispose, it
 * removes that callback only if it is still the one registered.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState

internal class ResizeFollowEffect(
    private val follow: KeyboardUndockFollow,
    private val state: MutableState<Long?>,
    private val mode: Int
) : (DisposableEffectScope) -> DisposableEffectResult {
    override fun invoke(scope: DisposableEffectScope): DisposableEffectResult {
        if (mode == 0) {
            val finish: () -> Unit = { state.value = null }
            follow.onFinish = finish
            return scope.onDispose {
                // The identity check means that when a newer effect has already registered its own
                // callback, disposing this older one leaves the newer callback in place.
                if (follow.onFinish === finish) {
                    follow.onFinish = null
                }
            }
        } else {
            val finish: () -> Unit = { state.value = null }
            follow.onFinish = finish
            return scope.onDispose {
                if (follow.onFinish === finish) {
                    follow.onFinish = null
                }
            }
        }
    }
}
