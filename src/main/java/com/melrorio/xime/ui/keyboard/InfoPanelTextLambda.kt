/*
 * Renders one text value in a style chosen by an integer kind, using Material3 Text or settings UI
 * helpers, so one class can fill many text slots.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.melrorio.xime.settings.LetterSwipeBindings
import androidx.compose.material3.Text as I18nText
import com.melrorio.xime.ui.settings.DictionaryEmptyLine
import com.melrorio.xime.ui.settings.HapticModeIllustration
import com.melrorio.xime.ui.settings.MarketSectionLabel
import com.melrorio.xime.ui.settings.SettingsGroupTitle
import com.melrorio.xime.ui.settings.SettingsNote

// Shared by row, column and lazy-item content slots; the receiver is not used.
class InfoPanelTextLambda(private val kind: Int, private val text: String) : @Composable (Any) -> Unit {
    @Composable
    override fun invoke(scope: Any) {
        // Kinds 9 and 10, and kinds 12 and 13, render identically, and a kind outside 0 to 14
        // shows error-colored padded text, the same as kind 5.
        when (kind) {
            0 -> Text(text = text, fontSize = 14.sp)
            1 -> Text(text = text, maxLines = 1)
            2 -> Text(text = text)
            3 -> SettingsGroupTitle(text, Modifier.padding(top = 8.dp))
            // I18nText is an import alias of Material3 Text, not a separate composable.
            4 -> I18nText(text = text, fontSize = 14.sp, maxLines = 1)
            5 -> I18nText(text = text, color = MaterialTheme.colorScheme.error, modifier = Modifier.padding(vertical = 16.dp))
            // The text is placed inside a fixed message rather than shown on its own.
            6 -> DictionaryEmptyLine("词库里没有“$text”")
            // A fixed 48 dp tall box centers a single unwrapped line, so long text is cut off
            // rather than wrapped.
            7 -> Box(modifier = Modifier.height(48.dp).padding(horizontal = 4.dp), contentAlignment = Alignment.Center) {
                I18nText(text = text, style = MaterialTheme.typography.titleSmall, softWrap = false, maxLines = 1)
            }

            8 -> HapticModeIllustration(text)
            9 -> MarketSectionLabel(text)
            10 -> MarketSectionLabel(text)
            11 -> I18nText(text = text)
            12 -> SettingsNote(text)
            13 -> SettingsNote(text)
            // Looks text up in LetterSwipeBindings.actions, and if it is absent shows one fixed
            // label for "text:" keys and another for all other keys.
            14 -> I18nText(
                text =
                    LetterSwipeBindings.actions[text] ?: if (text.startsWith("text:")) "输入文字" else "沿用原动作"
            )

            else -> I18nText(
                text = text,
                color = MaterialTheme.colorScheme.error,
                modifier = Modifier.padding(vertical = 16.dp),
            )
        }
    }
}
