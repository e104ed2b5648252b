/*
 * Wraps one PluginEntries.GuideOption call as a (Composer, Int) function, keeping all nine of its
 * arguments so the same call can be run again with just a Composer.
 */
package com.melrorio.xime.ui.settings

import androidx.compose.runtime.Composer
import androidx.compose.runtime.Updater

private class GuideOptionInvoker(
    private val checked: Boolean,
    private val title: String?,
    private val subtitle: String?,
    private val detail: String?,
    private val enabled: Boolean,
    private val content: ((Any?, Composer, Int) -> Unit)?,
    private val onClick: (() -> Unit)?,
    private val changed: Int,
    private val defaults: Int
) : (Composer, Int) -> Unit {
    /**
     * The force argument is never read; changed gets its lowest bit set and goes through
     * updateChangedFlags, while defaults is passed on as stored.
     */
    override fun invoke(composer: Composer, force: Int) {
        PluginEntries.GuideOption(
            checked,
            title,
            subtitle,
            detail,
            enabled,
            content,
            onClick,
            composer,
            Updater.updateChangedFlags(changed or 1),
            defaults
        )
    }
}
