/*
 * Fills a lazy list with one item per entry in keys, each composed by T9KeyboardContentItem with
 * its index and the shared keyboard values. When isEditable is false, it appends one extra item
 * keyed "edit".
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.State
import androidx.compose.runtime.currentComposer
import com.melrorio.xime.rime.T9InputController

class T9KeyboardContentLambda(
    val keys: List<*>,
    val isEditable: Boolean,
    val symbols: List<*>,
    val controller: T9InputController,
    val candidates: List<*>,
    val metrics: T9CandidateMetrics,
    val heightDp: Float,
    val callbacks: KeyboardCallbacks,
    val onTap: (Int) -> Unit,
    val onLongPress: (Int) -> Unit,
    val onSwipe: (SideSymbolTarget) -> Unit,
    val colorA: Long,
    val colorB: Long,
    val colorC: Long,
    val state: State<*>,
) : Function1<LazyListScope, Unit> {
    override operator fun invoke(lazyListScope: LazyListScope) {
        // An empty keys list adds no key items, which leaves only the edit item when isEditable is
        // false.
        lazyListScope.items(keys.size) { index ->
            T9KeyboardContentItem(
                index,
                keys,
                symbols,
                controller,
                isEditable,
                candidates,
                metrics,
                heightDp,
                callbacks,
                onTap,
                onLongPress,
                onSwipe,
                colorA,
                colorB,
                colorC,
                state
            )
        }
        if (!isEditable) {
            lazyListScope.item(key = "edit") {
                // A new T9EditItemLambda is built each time this item composes and is invoked with
                // changed 0, so its body always runs; onSwipe becomes its tap callback.
                T9EditItemLambda(colorA, colorB, heightDp, onSwipe, metrics).invoke(this, currentComposer, 0)
            }
        }
    }
}
