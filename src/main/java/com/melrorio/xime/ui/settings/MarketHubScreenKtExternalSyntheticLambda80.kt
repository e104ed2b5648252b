package com.melrorio.xime.ui.settings

import androidx.compose.runtime.Composer
import androidx.compose.runtime.Updater

/** Composable selector wrapper; [classId] picks category chips or the version selector. */
class MarketHubScreenKtExternalSyntheticLambda80(
    private val list: List<*>,
    private val selectedCategoryId: String,
    private val onSelect: Function1<*, *>,
    changed: Int,
    private val classId: Int
) : Function2<Any?, Any?, Any?> {

    override fun invoke(composer: Any?, changed: Any?): Any? {
        // The changed constructor argument is not kept. Every call forces recomposition through
        // updateChangedFlags(1).
        when (classId) {
            0 -> GuideText.CategoryChips(list, selectedCategoryId, onSelect, composer as Composer,
                    Updater.updateChangedFlags(1))
            // classId 1 and all other values show the version selector. selectedCategoryId goes in
            // as its second argument.
            1 -> GuideText.MarketVersionSelector(list, selectedCategoryId, onSelect, composer as Composer,
                    Updater.updateChangedFlags(1))
            else -> GuideText.MarketVersionSelector(list, selectedCategoryId, onSelect, composer as Composer,
                    Updater.updateChangedFlags(1))
        }
        return Unit
    }
}
