/*
 * Saves an edited symbol snapshot through one of three savers, picked by which keyboard is being
 * edited.
 */
package com.melrorio.xime.ui.settings

import android.content.Context
import com.melrorio.xime.settings.CornerVariant
import com.melrorio.xime.settings.CustomKeyboardLayout
import com.melrorio.xime.settings.FourteenKeySymbols
import com.melrorio.xime.settings.QwertySwipeSymbols
import kotlin.collections.MapsKt__MapsKt

private fun persistSymbols(
    board: Boolean,
    context: Context,
    snapshot: LinkedHashMap<String, LinkedHashMap<String, List<String>>>,
    custom: CustomKeyboardLayout?,
    en: Boolean,
    nextSwipes: Map<String, List<String>>,
    kind: CornerVariant,
    nextFollows: Map<String, Map<String, List<String>>>,
) {
    // Branch order decides the saver: board wins even when custom is set, and nextSwipes, kind and
    // nextFollows reach only QwertySwipeSymbols.
    when {
        board -> FourteenKeySymbols.save(context, snapshot)
        // A non-null custom layout is passed with the snapshot.
        custom != null -> MapsKt__MapsKt.save(context, custom, snapshot)
        else -> QwertySwipeSymbols.save(context, en, snapshot, nextSwipes, kind, nextFollows)
    }
}
