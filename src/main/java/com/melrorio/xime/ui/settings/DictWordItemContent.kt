/*
 * Renders one row of the dictionary contribution word list for the word at the lazy item's index.
 * The row is checked unless the word sits in excludedWords, and it shows a translated count label.
 * SettingsGroupRow places it by its index among groupItems.size entries. Its inner content is a
 * remembered lambda that also receives excludedWords, the context and the two other states.
 */
package com.melrorio.xime.ui.settings

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScopeImpl
import androidx.compose.runtime.Composer
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.internal.Thread_jvmKt
import com.melrorio.xime.settings.DictContributionRules.Word
import com.melrorio.xime.ui.i18n.tr

/** Lazy list item body for each word in DictContributeScreen. */
class DictWordItemContent(
    private val words: List<Word>,
    private val groupItems: List<*>,
    private val excludedWords: MutableState<Set<Word>>,
    private val firstState: MutableState<*>,
    private val context: Context,
    private val secondState: MutableState<*>,
) : Function4<LazyItemScopeImpl, Int, Composer, Int, Unit> {
    override fun invoke(
        scope: LazyItemScopeImpl,
        index: Int,
        composer: Composer,
        changed: Int,
    ) {
        val gapComposer = composer as GapComposer
        var changed: Int = changed
        if ((changed and 0x6) == 0) {
            changed = changed or (if (gapComposer.changed(scope)) 0x4 else 0x2)
        }
        if ((changed and 0x30) == 0) {
            changed = changed or (if (gapComposer.changed(index)) 0x20 else 0x10)
        }
        if (gapComposer.shouldExecute(changed and 0x1, (changed and 0x93) != 0x92)) {
            val word = words[index]
            gapComposer.startReplaceGroup(1906991661)
            // An empty excludedWords set leaves every row checked.
            val checked = !excludedWords.value.contains(word)
            // The count is inserted before translation, so tr receives, for example, "3 次" for a
            // count of 3.
            val countText = tr("${word.count} 次", gapComposer, 0)
            // The flags move index's change bits into slot 0, because index is the first argument
            // here: with scope and index both unchanged (0x12), 0x12 and 0x7e shr 3 and 0xe gives
            // 0x2, then or 0xc00 gives 0xc02.
            PluginEntries.SettingsGroupRow(
                index,
                groupItems.size,
                null,
                Thread_jvmKt.rememberComposableLambda(
                    -1604396232,
                    DictWordRowContent(word, countText, checked, firstState, excludedWords, context, secondState),
                    gapComposer,
                ),
                gapComposer,
                (changed and 0x7e) shr 3 and 0xe or 0xc00,
                4,
            )
            gapComposer.end(false)
        } else {
            gapComposer.skipToGroupEnd()
        }
    }
}
