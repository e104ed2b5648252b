/*
 * Scrolls a settings card into view and pulses its highlight when a pending search-focus request
 * names its key. It waits for the request to settle, then checks that the shared
 * SettingsSearchFocus request is still the same object. It clears that request so only one card
 * handles it, and launches the scroll and glow in the given scope.
 */
package com.melrorio.xime.ui.settings

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal suspend fun CoroutineScope.animateSearchAnchorFocus(
    request: SettingsSearchFocus.Request?,
    key: String,
    scope: CoroutineScope,
    density: Density,
    requester: BringIntoViewRequester,
    // 命中后给这张卡叠加的高亮脉冲
    glow: Animatable<Float, AnimationVector1D>,
    sizeState: MutableState<IntSize>,
) {
    request ?: return
    // 只接包含自己 anchor key 的请求;别的 anchor 的请求不归自己管。
    if (key !in request.keys) return

    // 等到请求发出 360ms 之后再动。
    val wait = request.at + 360L - System.nanoTime() / 1_000_000L
    // request.at uses the same millisecond clock as nanoTime/1_000_000, so a request sent at 1000
    // checked at 1200 waits 160 ms; a negative wait skips the delay.
    if (wait > 0L) delay(wait)
    withFrameNanos { }  // 再等一帧,让布局落定。

    // 用 request 自身作哨兵:只处理仍是当前、且发出不到 8 秒的请求。
    if (SettingsSearchFocus.request !== request || System.nanoTime() / 1_000_000L - request.at >= 8_000L) return
    val targetIdx = request.keys.indexOf(key)
    if (targetIdx < 0) return
    // 排在自己前面的子内容 tile 已在屏内就别再举着 parent
    if (request.keys.take(targetIdx).any { SettingsSearchFocus.shown.containsKey(it) }) return

    // Clearing the shared request consumes it, so every later call fails the identity check above
    // and returns.
    SettingsSearchFocus.request = null
    scope.launch {
        // The rectangle extends 28 dp above the card's top, leaving that margin when scrolled; at
        // density 2 this is 56 px.
        val top = with(density) { 28.dp.toPx() }
        val size = sizeState.value
        requester.bringIntoView(Rect(0f, -top, size.width.toFloat(), size.height.toFloat()))
        // Snapping to 0 first makes each pulse start from zero, even if an earlier pulse stopped
        // midway.
        glow.snapTo(0f)
        glow.animateTo(1f)
        glow.animateTo(0f)
    }
}
