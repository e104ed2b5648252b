/*
 * Wraps a single word row in UntranslatedContent and passes every argument through unchanged. It
 * receives the calling Column's scope, and the row is emitted inside the UntranslatedContent
 * block.
 */
package com.melrorio.xime.ui.settings

import android.content.Context
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.melrorio.xime.settings.DictContributionRules.Word
import com.melrorio.xime.ui.i18n.UntranslatedContent

internal class DictContributeWordSection(
    private val word: Word,
    private val countText: String,
    private val checked: Boolean,
    private val busy: MutableState<Boolean>,
    private val unchecked: MutableState<Set<Word>>,
    private val app: Context,
    private val excluded: MutableState<Set<Word>>,
) {
    @Composable
    operator fun invoke(scope: ColumnScope) {
        // excluded is whatever set the caller supplies; DictContributeItemsBuilder passes its
        // selected state here.
        UntranslatedContent {
            DictContributeWordRow(
                word = word,
                countText = countText,
                checked = checked,
                busy = busy,
                unchecked = unchecked,
                app = app,
                excluded = excluded,
            )()
        }
    }
}
