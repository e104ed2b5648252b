/*
 * Single-argument functions chosen by id: id 0 casts its argument to String? and returns Unit, id
 * 1 tests for an Activity, and every other id turns a number into a Compose Color.
 */
package com.melrorio.xime.ui.settings

import android.app.Activity
import androidx.compose.ui.graphics.Color

class PluginMarketTabFunction(private val id: Int) : Function1<Any?, Any?> {
    override fun invoke(p1: Any?): Any? {
        when (id) {
            0 -> {
                p1 as String?
                return Unit
            }

            1 -> {
                return p1 is Activity
            }

            2 -> {
                // Values up to 0xFFFFFF get a full alpha byte, so 0x336699 becomes 0xFF336699;
                // larger values are used as given.
                val argb = (p1 as Number).toLong().let { value ->
                    if (value <= 0xFF_FF_FFL) value or 0xFF00_0000L else value
                }
                return Color(argb)
            }

            else -> {
                val argb = (p1 as Number).toLong().let { value ->
                    if (value <= 0xFF_FF_FFL) value or 0xFF000000L else value
                }
                return Color(argb)
            }
        }
    }

    companion object {
        val ignoreString = PluginMarketTabFunction(0)

        val isActivity = PluginMarketTabFunction(1)

        val colorFromLong = PluginMarketTabFunction(2)

        val colorFromLongAlt = PluginMarketTabFunction(3)
    }
}
