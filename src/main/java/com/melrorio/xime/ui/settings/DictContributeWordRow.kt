/*
 * Renders one contribution word as a clickable settings row whose click toggles the word in
 * unchecked. Its trailing content comes from T9SuppressionRowLambda, which gets the same busy,
 * excluded and unchecked states.
 */
package com.melrorio.xime.ui.settings

import android.content.Context
import androidx.compose.foundation.clickable
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.melrorio.xime.settings.DictContributionRules.Word

internal class DictContributeWordRow(
    private val word: Word,
    private val countText: String,
    private val checked: Boolean,
    private val busy: MutableState<Boolean>,
    private val unchecked: MutableState<Set<Word>>,
    private val app: Context,
    private val excluded: MutableState<Set<Word>>,
) {
    @Composable
    operator fun invoke() {
        val title = word.text
        // Empty parts are dropped, so pinyin "ni hao" with an empty count gives "ni hao", and both
        // empty give an empty subtitle.
        val subtitle = listOf(word.pinyin, countText).filter { it.isNotEmpty() }.joinToString(" · ")
        val enabled = !busy.value
        // Keyed on checked and word, so a new action is built whenever the row's checked state
        // flips; the unchecked holder is not a key.
        val onClick = remember(checked, word) {
            DictContributeToggleAction(
                checked = checked,
                value = word,
                state = unchecked,
            )
        }
        // Clicks are ignored while busy, so the set cannot change during a share or upload.
        SettingsListRow(
            title = title,
            subtitle = subtitle,
            modifier = Modifier.clickable(enabled = enabled, onClick = onClick),
        ) {
            T9SuppressionRowLambda(checked, word, app, busy, excluded, unchecked)()
        }
    }
}
