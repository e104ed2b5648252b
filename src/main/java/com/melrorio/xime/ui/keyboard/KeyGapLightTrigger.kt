/*
 * Passes one key's touches to the gap light of a KeyGapLightField, once bind has joined it under a
 * token. While the finger moves the cursor, cursorAt puts the bead over the key and cursorStep
 * leaves a trail of ticks behind it; cursorEnd lets it go, and tap hands a plain tap to the field
 * with this trigger's kind.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.ui.geometry.Offset

class KeyGapLightTrigger {
    var field: KeyGapLightField? = null
    var token: Any? = null
    var kind: GapLightKind = GapLightKind.NONE

    /** Joins this trigger to [field] as the key [token]. */
    fun bind(field: KeyGapLightField, token: Any?) {
        this.field = field
        this.token = token
    }

    /** Lets go of the field, if [token] is still the key this trigger speaks for. */
    fun unbind(token: Any?) {
        // Checked by identity, so a late unbind from a key that lost the trigger leaves the newer
        // binding alone.
        if (this.token === token) {
            field = null
            this.token = null
        }
    }

    fun cursorAt(localX: Float) {
        val field = field ?: return
        val token = token ?: return
        val config = field.config
        if (!config.enabled || !config.space) return
        val scaleFactor = field.motionScale?.scaleFactor ?: 1f
        if (scaleFactor <= 0f) return
        val net = field.ensureNet() ?: return
        val netIndex = field.netKeys[token] ?: return
        if (!net.has(netIndex)) return
        val spot = field.spots[token] ?: return
        val layer = field.layer?.takeIf { it.isAttached } ?: return
        val layerSize = layer.size
        // The wave starts only when the bead first enters state 1, not on every move.
        val startBead = field.beadState != 1
        // For example, a caps value of 120, a first pad of 6 and localX 30 put the bead at 144,
        // then clamped to the layer's width.
        val beadX = field.caps[netIndex * 4] - (spot.pads?.get(0) ?: 0f) + localX
        field.beadX = beadX.coerceIn(0f, layerSize.width.toFloat())
        field.beadY = net.top(netIndex)
        field.beadState = 1
        if (startBead) {
            val waveY = (net.bottom(netIndex) + net.top(netIndex)) / 2f
            field.wave(Offset(field.beadX, waveY), true, layerSize.width, layerSize.height, scaleFactor)
        }
        field.stamp.intValue++
    }

    fun cursorEnd() {
        val field = field ?: return
        if (field.beadState == 1) {
            field.beadState = 2
            field.beadEndStart = -1L
            field.running = true
            field.stamp.intValue++
        }
    }

    fun cursorStep() {
        val field = field ?: return
        val list = field.ticks
        if (field.beadState != 1) return
        // Keeps at most 16 ticks, dropping the oldest first.
        if (list.size >= 16) list.removeAt(0)
        list.add(KeyGapLightField.Tick(field.beadX, field.beadY, field.scaled(260f, field.motionScale?.scaleFactor ?: 1f)))
        field.running = true
        field.stamp.intValue++
    }

    fun tap() {
        val field = field ?: return
        val token = token ?: return
        field.tap(token, kind)
    }
}
