/*
 * Fills a lazy list with one layout-choice row per input language, then an optional management
 * entry. Each row takes its key and content type from LicensesItemsA objects and its content from
 * a LayoutChoiceRowItems. That object receives the shared scroll, scroll state, colors, selection
 * and select callback. The management entry is added only when onManage is non-null, and it comes
 * after the language rows, so it sits at the end.
 */
package com.melrorio.xime.ui.settings

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.State
import androidx.compose.ui.graphics.Color
import com.melrorio.xime.settings.InputLanguage

private class LayoutChoiceItemsBuilder(
    private val languages: List<InputLanguage>,
    private val onManage: (() -> Unit)?,
    private val title: String,
    private val language: InputLanguage,
    private val selected: Boolean,
    private val scroll: ChoiceRowScroll,
    private val scrollState: State<Float>,
    private val slideOffset: Float,
    private val slideDistance: Float,
    private val highlight: Color,
    private val accent: Color,
    private val background: Color,
    private val label: String,
    private val onSelect: (InputLanguage) -> Unit,
    private val keys: Set<String>,
    private val values: Map<String, String>,
    private val compact: Boolean,
    private val padding: Float,
    private val spacing: Float,
) : (LazyListScope) -> Unit {

    override fun invoke(scope: LazyListScope) {
        // The row count comes from languages alone, so an empty list adds no rows, while the
        // management entry may still be added.
        scope.items(
            count = languages.size,
            key = LicensesItemsA(GlidePracticeLambda27(28), languages, 28),
            contentType = LicensesItemsA(29, languages),
            itemContent = LayoutChoiceRowItems(
                languages, title, language, selected, scroll, scrollState, slideOffset, slideDistance, highlight, accent, background, label, onSelect, keys, values, compact, padding,
            ),
        )

        // Lazy list keys must be unique, so this fixed key must not equal any key produced for a
        // language row.
        onManage?.let { callback ->
            scope.item(key = "layout-management") {
                // The item content runs with a LazyItemScope receiver, which is passed straight on
                // to the management item.
                LayoutManagementItem(
                    scroll = scroll, slideDistance = spacing,
                    slideOffset = slideDistance, highlight = highlight,
                    accent = accent, background = background,
                    onManage = callback,
                ).invoke(this)
            }
        }
    }
}
