/*
 * Saves the symbol map to one of three targets: the fourteen-key symbols when stayInHandwriting is
 * set, the layout-specific fourteen-key save when a custom layout is given, and otherwise the
 * QWERTY swipe symbols with quiet, variant and two empty maps.
 */
package com.melrorio.xime.service

import android.content.Context
import com.melrorio.xime.settings.CornerVariant
import com.melrorio.xime.settings.CustomKeyboardLayout
import com.melrorio.xime.settings.FourteenKeySymbols
import com.melrorio.xime.settings.QwertySwipeSymbols

internal class SwitchSchemaSymbols(
    private val context: Context,
    private val stayInHandwriting: Boolean,
    private val map: Map<String, Any?>,
    private val layout: CustomKeyboardLayout?,
    private val quiet: Boolean,
    private val variant: CornerVariant?,
) {
    suspend fun run() {
        when {
            // stayInHandwriting is checked first, so a non-null layout is ignored whenever it is
            // set.
            stayInHandwriting -> FourteenKeySymbols.save(context, map)
            layout != null -> FourteenKeySymbols.save(context, layout, map)
            else -> QwertySwipeSymbols.save(context, quiet, map, emptyMap(), variant, emptyMap())
        }
    }
}
