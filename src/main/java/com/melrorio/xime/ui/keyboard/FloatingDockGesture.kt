/*
 * Accumulates a drag inside a dock zone and decides when it arms: move adds horizontal and
 * downward-only motion, derives pull progress, and arms once the downward lead is clear. Leaving
 * the zone, losing the lead, or calling cancel resets the offsets. Each arm change bumps the epoch
 * so a hold timer started for the old epoch stops.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import kotlin.math.abs
import kotlin.math.max

class FloatingDockGesture {
  var x: Float = 0f
  var y: Float = 0f
  val pullState = mutableFloatStateOf(0f)
  val holdState = mutableFloatStateOf(0f)
  val armedState = mutableStateOf(false)
  val epochState = mutableIntStateOf(0)

  fun cancel() {
    x = 0f
    y = 0f
    pullState.floatValue = 0f
    holdState.floatValue = 0f
    armedState.value = false
    epochState.intValue += 1
  }

  val armed: Boolean
    get() = armedState.value

  val progress: Float
    get() = if (armed) maxOf(pullState.floatValue, holdState.floatValue) else 0f

  fun move(dragX: Float, dragY: Float, inDockZone: Boolean) {
    if (!inDockZone) {
      x = 0f
      y = 0f
      pullState.floatValue = 0f
      if (armed) {
        armedState.value = false
        holdState.floatValue = 0f
        epochState.intValue += 1
      }
      return
    }

    x += dragX
    // Upward drags add nothing, so y only grows while the finger stays in the zone.
    y += max(dragY, 0f)
    pullState.floatValue = modeSwitchPullProgress(y, x)
    // Arming needs a clear downward lead; once armed, it only needs to stay non-negative.
    val shouldArm = if (armed) y - abs(x) >= 0f else y - abs(x) >= 8f
    if (armed == shouldArm) return
    if (!shouldArm) {
      x = 0f
      y = 0f
      pullState.floatValue = 0f
    }
    armedState.value = shouldArm
    holdState.floatValue = 0f
    epochState.intValue += 1
  }
}
