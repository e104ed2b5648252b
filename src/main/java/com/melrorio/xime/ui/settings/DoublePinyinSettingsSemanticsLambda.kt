/*
 * Sets the accessibility description for one key: its uppercase letter, then the optional text and
 * each list entry mapped through doublePinyinFinalLabel, joined by the Chinese enumeration comma.
 */
package com.melrorio.xime.ui.settings

import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription
import com.melrorio.xime.ui.keyboard.doublePinyinFinalLabel

class DoublePinyinSettingsSemanticsLambda(
    private val char: Char,
    private val text: String?,
    private val list: List<String>
) : (SemanticsPropertyReceiver) -> Unit {
    override fun invoke(semantics: SemanticsPropertyReceiver) {
        val keyLabel = char.uppercaseChar()
        // A null text adds nothing, so only the final labels remain, for example "Q键：" followed by
        // those labels.
        val descriptions = text?.let(::listOf).orEmpty() +
                list.map(::doublePinyinFinalLabel)
        semantics.contentDescription = "${keyLabel}键：${descriptions.joinToString("、")}"
    }
}
