/*
 * Holds every argument of one PluginEntries.SetupGuideContent call, eighteen values plus two flag
 * words, so the call can be run again with only a Composer supplied. Callbacks and the selection
 * are kept with loose types such as Any? and Set<*> and passed through unchanged. This means
 * SetupGuideContent must accept these exact types in this order.
 */
package com.melrorio.xime.ui.settings

import androidx.compose.foundation.ScrollState
import androidx.compose.runtime.Composer
import androidx.compose.runtime.Updater
import com.melrorio.xime.model.SetupFacts
import com.melrorio.xime.model.SetupGuide
import com.melrorio.xime.model.SetupPlan

private class SetupGuideContentInvoker(
    private val facts: SetupFacts?,
    private val plan: SetupPlan?,
    private val removeSelection: Set<*>?,
    private val inputChecked: Boolean,
    private val allowMetered: Boolean,
    private val result: SetupGuide.Result?,
    private val applying: Boolean,
    private val onAnswerChange: ((Any?) -> Unit)?,
    private val onRemoveToggle: ((Any?, Any?) -> Unit)?,
    private val onInputChange: ((Any?) -> Unit)?,
    private val onApply: (() -> Unit)?,
    private val onDeviceAction: (() -> Unit)?,
    private val onResultDone: (() -> Unit)?,
    private val showMore: Boolean,
    private val onAllowMeteredChange: ((Any?) -> Unit)?,
    private val onMore: (() -> Unit)?,
    private val onBack: (() -> Unit)?,
    private val scrollState: ScrollState?,
    private val changed: Int,
    private val changed1: Int
) : (Composer, Int) -> Unit {
    /**
     * force is not used. Only changed gets its lowest bit set; changed1 goes through
     * updateChangedFlags as stored.
     */
    override fun invoke(composer: Composer, force: Int) {
        PluginEntries.SetupGuideContent(
            facts,
            plan,
            removeSelection,
            inputChecked,
            allowMetered,
            result,
            applying,
            onAnswerChange,
            onRemoveToggle,
            onInputChange,
            onApply,
            onDeviceAction,
            onResultDone,
            showMore,
            onAllowMeteredChange,
            onMore,
            onBack,
            scrollState,
            composer,
            Updater.updateChangedFlags(changed or 1),
            Updater.updateChangedFlags(changed1)
        )
    }
}
