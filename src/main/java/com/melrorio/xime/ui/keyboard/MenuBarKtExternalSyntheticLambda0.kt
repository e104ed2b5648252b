/*
 * Re-runs MenuBar with the captured state, items, modifier and moreItems when Compose recomposes
 * this scope, using the composer it is handed.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.ui.Modifier

// Recomposition callback for MenuBar; classId tells the sharing call sites apart.
class MenuBarKtExternalSyntheticLambda0(
    val state: MenuBarState,
    val items: List<*>,
    val modifier: Modifier,
    val moreItems: List<*>,
    changed: Int,
    val classId: Int,
) : (Any?, Any?) -> Any? {
    /**
     * The first argument must be a Composer or the cast throws; both classId branches make the
     * same call and pass updateChangedFlags(9), not the second argument.
     */
    override fun invoke(composer: Any?, flags: Any?): Any? {
        when (classId) {
            0 -> {
                val updateChangedFlags = updateChangedFlags(9)
                MenuBar(state, items, modifier, moreItems, composer as Composer, updateChangedFlags)
                return Unit
            }
            else -> {
                val updateChangedFlags = updateChangedFlags(9)
                MenuBar(state, items, modifier, moreItems, composer as Composer, updateChangedFlags)
                return Unit
            }
        }
    }
}
