/*
 * Records the digits a finger swipes over, given each key's rectangle. Construction fixes a
 * sampling step from the smallest key and a bounding grid. Each move clamps the point into that
 * grid and samples the path from the previous point, appending keys it crosses. Reach keeps the
 * farthest unclamped distance from the start.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.lerp
import kotlin.math.ceil
import kotlin.math.max
import kotlin.math.min

class DigitStroke(val keys: Map<Char, Rect>, val start: Offset, first: Char) {
    val digits: StringBuilder
    var previous: Offset = start
    var reach: Float = 0f
    val grid: Rect
    val keySize: Float
    val step: Float

    init {
        // Keys must not be empty, or minOf and reduce throw. With an 80 px smallest key the step
        // is 20 px, so a 100 px move takes 5 samples.
        keySize = keys.values.minOf { it.minDimension }
        step = max(keySize / 4.0f, 1.0f)
        grid = keys.values.reduce { bounds, rect ->
            Rect(min(bounds.left, rect.left), min(bounds.top, rect.top), max(bounds.right, rect.right), max(bounds.bottom, rect.bottom))
        }
        digits = StringBuilder().append(first)
    }

    /** The position with x and y each clamped into grid. */
    fun clamp(position: Offset): Offset =
        Offset(position.x.coerceIn(grid.left, grid.right), position.y.coerceIn(grid.top, grid.bottom))

    fun move(position: Offset) {
        reach = max(reach, (position - start).getDistance())
        val clamped = clamp(position)
        // Walk from the previous point in small steps so fast moves don't skip keys.
        // A zero-length move still samples the endpoint once.
        val stepCount = max(ceil((clamped - previous).getDistance() / step).toInt(), 1)
        for (i in 1..stepCount) {
            val point = lerp(previous, clamped, i.toFloat() / stepCount)
            val entry = keys.entries.firstOrNull { it.value.contains(point) }
            // A sample must fall 18% of the key's smaller side inside its edge (14.4 px for 80 px)
            // and differ from the last digit, so a key repeats only with another key between.
            if (entry != null && entry.key != digits.last() &&
                entry.value.inflate(-(entry.value.minDimension * 0.18f)).contains(point)
            ) {
                digits.append(entry.key)
            }
        }
        previous = clamped
    }
}
