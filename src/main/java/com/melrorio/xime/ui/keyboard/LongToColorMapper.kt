/*
 * Converts a numeric value to a Compose Color. Any value up to 0xFFFFFF gets a full alpha byte
 * added. Plain and Alternate are shared instances for modes 0 and 1.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.ui.graphics.Color

internal class LongToColorMapper(
    private val mode: Int,
) : Function1<Any?, Color> {
    override fun invoke(value: Any?): Color =
        when (mode) {
            0 -> {
                // RRGGBB values without an alpha byte become fully opaque.
                val raw = (value as Number).toLong()
                // For example, 0x336699 becomes 0xFF336699, while 0x80336699 is above the limit
                // and keeps its own alpha.
                val argb64 = if (raw <= 0xFFFFFFL) raw or 0xFF000000L else raw
                Color(argb64)
            }
            else -> {
                val raw = (value as Number).toLong()
                val argb64 = if (raw <= 0xFFFFFFL) raw or 0xFF000000L else raw
                Color(argb64)
            }
        }

    companion object {
        val Plain = LongToColorMapper(0)
        val Alternate = LongToColorMapper(1)
    }
}
