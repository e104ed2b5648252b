/*
 * Stores the ten arguments of one PluginEntries.SetupMoreContent call, from facts through
 * scrollState, and runs that call again with a supplied Composer. The items list and callbacks are
 * kept with loose types and passed through untouched.
 */
package com.melrorio.xime.ui.settings

import androidx.compose.foundation.ScrollState
import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import com.melrorio.xime.model.SetupMoreChoices
import com.melrorio.xime.model.SetupMoreFacts

private class SetupMoreContentInvoker(
    private val facts: SetupMoreFacts?,
    private val choices: SetupMoreChoices?,
    private val items: List<*>?,
    private val onChoicesChange: ((Any?) -> Unit)?,
    private val onBack: (() -> Unit)?,
    private val onApply: (() -> Unit)?,
    private val onDiscard: (() -> Unit)?,
    private val onDismiss: (() -> Unit)?,
    private val onItemClick: ((Any?) -> Unit)?,
    private val scrollState: ScrollState?,
    private val changed: Int
) : (Composer, Int) -> Unit {
    /**
     * force is not read. The single changed word gets its lowest bit set and goes through
     * updateChangedFlags; there is no defaults or second flag word here.
     */
    override fun invoke(composer: Composer, force: Int) {
        PluginEntries.SetupMoreContent(
            facts,
            choices,
            items,
            onChoicesChange,
            onBack,
            onApply,
            onDiscard,
            onDismiss,
            onItemClick,
            scrollState,
            composer,
            updateChangedFlags(changed or 1)
        )
    }
}
