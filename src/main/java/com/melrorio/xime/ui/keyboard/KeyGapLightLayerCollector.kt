/*
 * Handles the two flows that KeyGapLightLayer collects. Kind 0 passes each voice level to the
 * field, and any other kind drives a per-frame loop while field.running stays true. Each frame
 * stores now, starts new pulses, bands, holds and ticks, drops the ones past their duration, turns
 * finished holds into pulses, and times out the bead and voice-glide states. When nothing remains,
 * the loop clears running and exits.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.runtime.withFrameNanos
import com.melrorio.xime.settings.KeyGapLightStyle
import kotlinx.coroutines.flow.FlowCollector

internal class KeyGapLightLayerCollector(
    val field: KeyGapLightField,
    private val kind: Int,
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        when (kind) {
            0 -> {
                val level = (value as Number).toFloat()
                field.voice(level)
            }
            else -> {
                if (value as Boolean) {
                    // The loop runs inside emit and rechecks running once per frame.
                    while (field.running) {
                        // Advance every animation by one frame and stop once nothing is left to draw.
                        withFrameNanos { now ->
                            val ticks = field.ticks
                            val holds = field.holds
                            val bands = field.bands
                            field.now = now
                            val pulses = field.pulses
                            // Lists are walked from the end so that removeAt(i) does not shift
                            // entries still to be visited.
                            for (i in pulses.size - 1 downTo 0) {
                                val pulse = pulses[i]
                                val start = pulse.start
                                if (start < 0L) {
                                    // A negative start marks an item not seen yet. Setting it
                                    // 8,000,000 ns before now gives it elapsed time on its first
                                    // frame.
                                    pulse.start = now - 8_000_000L
                                } else if (now - start >= pulse.durationNanos) {
                                    pulses.removeAt(i)
                                }
                            }
                            for (i in bands.size - 1 downTo 0) {
                                val band = bands[i]
                                val start = band.start
                                if (start < 0L) {
                                    band.start = now - 8_000_000L
                                } else if (now - start - band.delayNanos >= band.durationNanos) {
                                    bands.removeAt(i)
                                }
                            }
                            for (i in holds.size - 1 downTo 0) {
                                val hold = holds[i]
                                val start = hold.start
                                if (start < 0L) {
                                    // Holds start exactly at now, so the full requested duration
                                    // passes before the pulse appears.
                                    hold.start = now
                                } else if (now - start >= hold.durationNanos) {
                                    holds.removeAt(i)
                                    val config = field.config
                                    // Without a net, or without a live key id for the token, a
                                    // finished hold is dropped and no pulse is made.
                                    val net = field.net ?: continue
                                    val unit = net.unit
                                    val id = field.netKeys[hold.token] ?: continue
                                    if (!net.has(id)) continue
                                    // Example: reach 2 and unit 40 give 120, which also limits the
                                    // routes. Routes are computed only for the TRACE style.
                                    val reach = config.reach * unit * 1.5f
                                    val routes = if (config.style == KeyGapLightStyle.TRACE) {
                                        net.routes(id, reach)
                                    } else {
                                        emptyList()
                                    }
                                    // Pulses are capped at 8, and the oldest gives way.
                                    if (pulses.size >= 8) {
                                        pulses.removeAt(0)
                                    }
                                    // The tail is (tail × 0.9 + 0.45) × unit, so tail 1 and unit
                                    // 40 give 54. The duration comes from scaled(200f, scale),
                                    // with a missing motion scale counted as 1.
                                    val pulse = KeyGapLightField.Pulse(
                                        false,
                                        hold.left,
                                        hold.top,
                                        hold.right,
                                        hold.bottom,
                                        routes,
                                        reach,
                                        (config.tail * 0.9f + 0.45f) * unit,
                                        field.scaled(200f, field.motionScale?.scaleFactor ?: 1f),
                                    )
                                    pulse.start = now - 8_000_000L
                                    pulses.add(pulse)
                                }
                            }
                            for (i in ticks.size - 1 downTo 0) {
                                val tick = ticks[i]
                                val start = tick.start
                                if (start < 0L) {
                                    tick.start = now - 8_000_000L
                                } else if (now - start >= tick.durationNanos) {
                                    ticks.removeAt(i)
                                }
                            }
                            // Bead state 2 lasts 120,000,000 ns from the first frame that sees it,
                            // then returns to 0.
                            if (field.beadState == 2) {
                                val beadEndStart = field.beadEndStart
                                if (beadEndStart < 0L) {
                                    field.beadEndStart = now
                                } else if (now - beadEndStart >= 120_000_000L) {
                                    field.beadState = 0
                                }
                            }
                            if (field.voiceGliding) {
                                val voiceGlideStart = field.voiceGlideStart
                                if (voiceGlideStart < 0L) {
                                    field.voiceGlideStart = now
                                } else if (now - voiceGlideStart >= 80_000_000L) {
                                    // After 80,000,000 ns the glide ends, and voiceActive is true
                                    // only if some voice level is non-zero.
                                    field.voiceGliding = false
                                    field.voiceActive = field.voiceLevels.any { it != 0 }
                                }
                            }
                            // Clearing running ends the while loop after this frame. A later true
                            // value from running starts it again.
                            if (pulses.isEmpty() && bands.isEmpty() && holds.isEmpty() && ticks.isEmpty() &&
                                field.beadState != 2 && !field.voiceGliding
                            ) {
                                field.running = false
                            }
                            // stamp changes on every frame, including the last, so its readers see
                            // the final state.
                            field.stamp.intValue++
                        }
                    }
                }
            }
        }
    }
}
