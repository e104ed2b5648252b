/*
 * Keeps the arguments of either the settings group title or a performance cost note and composes
 * that one again when invoked with a composer. classId 0 selects the title; 1 and every other
 * value select the note, both with the same arguments. The target field holds a Modifier or an
 * Item depending on the constructor, so the constructor used decides which cast in invoke
 * succeeds.
 */
package com.melrorio.xime.ui.settings

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.ui.Modifier
import com.melrorio.xime.settings.PerformanceCosts.Item
import com.melrorio.xime.ui.i18n.invokeComposable

/**
 * Recompose callback shared by the settings group title and the performance cost note;
 * [classId] selects which composable is invoked again.
 */
class SettingsComponentsLambda3 : Function2<Any?, Any?, Any?> {
    @JvmField val classId: Int
    /**
     * A Modifier for id 0 and a PerformanceCosts item otherwise; if it does not match classId, the
     * cast in invoke throws ClassCastException.
     */
    @JvmField val target: Any?
    @JvmField val text: String
    @JvmField val changed: Int
    @JvmField val defaults: Int

    /**
     * Always builds id 0 and stores the modifier in target.
     */
    constructor(text: String, modifier: Modifier, changed: Int, defaults: Int) {
        this.classId = 0
        this.text = text
        this.target = modifier
        this.changed = changed
        this.defaults = defaults
    }

    /**
     * The caller chooses classId; any value other than 0 leads to the cost note.
     */
    constructor(item: Item, text: String, changed: Int, defaults: Int, classId: Int) {
        this.classId = classId
        this.target = item
        this.text = text
        this.changed = changed
        this.defaults = defaults
    }

    override fun invoke(composerArg: Any?, changedArg: Any?): Any? {
        val unit = Unit
        when (classId) {
            0 -> {
                val modifier = target as Modifier
                val composer = composerArg as Composer
                val updateChangedFlags = updateChangedFlags(changed or 1)
                invokeComposable(composer) { PluginEntries.SettingsGroupTitle(text, modifier) }
                return unit
            }
            1 -> {
                val item = target as Item
                val composer = composerArg as Composer
                val updateChangedFlags = updateChangedFlags(changed or 1)
                // The note gets the bare Modifier companion, not a stored modifier, together with
                // the item and text.
                invokeComposable(composer) { PerformanceCostNote(item, Modifier, text) }
                return unit
            }
            else -> {
                val item = target as Item
                val composer = composerArg as Composer
                val updateChangedFlags = updateChangedFlags(changed or 1)
                invokeComposable(composer) { PerformanceCostNote(item, Modifier, text) }
                return unit
            }
        }
    }
}
