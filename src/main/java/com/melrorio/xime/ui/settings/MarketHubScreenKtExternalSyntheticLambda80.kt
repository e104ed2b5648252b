package com.melrorio.xime.ui.settings

import androidx.compose.runtime.Composer
import com.melrorio.xime.ui.i18n.invokeComposable

/** Composable selector wrapper; [classId] picks category chips or the version selector. */
class MarketHubScreenKtExternalSyntheticLambda80(
    private val list: List<*>,
    private val selectedCategoryId: String,
    private val onSelect: Function1<*, *>,
    changed: Int,
    private val classId: Int
) : Function2<Any?, Any?, Any?> {

    @Suppress("UNCHECKED_CAST")
    override fun invoke(composer: Any?, changed: Any?): Any? {
        // The changed constructor argument is not kept. Every call composes the selector again in
        // full.
        when (classId) {
            0 -> invokeComposable(composer as Composer) { CategoryChips(list as List<String>, selectedCategoryId, onSelect as (String) -> Unit) }
            // classId 1 and all other values show the version selector. selectedCategoryId goes in
            // as its second argument.
            1 -> invokeComposable(composer as Composer) { GuideText.MarketVersionSelector(list as List<String>, selectedCategoryId, onSelect as (String) -> Unit) }
            else -> invokeComposable(composer as Composer) { GuideText.MarketVersionSelector(list as List<String>, selectedCategoryId, onSelect as (String) -> Unit) }
        }
        return Unit
    }
}
