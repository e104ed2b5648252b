/*
 * Applies a switch change for one layout. The change is ignored while a drag is in progress.
 * Otherwise the code locks on LayoutMenuPreferences.Companion, rereads the stored preferences for
 * the language and writes the new hidden set under "layout_menu_hidden_" plus the language id.
 */
package com.melrorio.xime.ui.settings

import android.content.Context
import com.melrorio.xime.settings.ImportManager
import com.melrorio.xime.settings.InputLanguage
import com.melrorio.xime.settings.InputLayout
import com.melrorio.xime.settings.LayoutMenuPreferences
import com.melrorio.xime.settings.SettingsPreferences
import com.melrorio.xime.ui.menubar.DragOrderState

class LayoutVisibilityToggle(
    val drag: DragOrderState,
    val context: Context,
    val language: InputLanguage,
    val layouts: ArrayList<InputLayout>,
    val layout: InputLayout,
) : (Boolean) -> Unit {
    override fun invoke(checked: Boolean) {
        if (drag.dragging != null) {
            return
        }
        val id = layout.id
        // The lock serializes this read-modify-write with any other code that locks the same
        // object.
        synchronized(LayoutMenuPreferences.Companion) {
            // If the layout is no longer listed, nothing is written.
            if (!layouts.any { it.id == id }) {
                return
            }
            val prefsPublic = SettingsPreferences.getPrefsPublic(context)
            val preferences = ImportManager.read(prefsPublic, language)
            val shownIds = preferences.shown(preferences.ordered(layouts)).map { it.id }
            // 不允许隐藏唯一仍显示的布局
            if (checked || shownIds != listOf(id)) {
                // Ids that are currently shown are dropped from the stored hidden set. For
                // example, hidden {a, c} with shown [b, c] gives {a}, and unchecking b then stores
                // {a, b}.
                val hidden = preferences.hidden - shownIds.toSet()
                prefsPublic.edit()
                    .putStringSet(
                        "layout_menu_hidden_" + language.id,
                        if (checked) hidden - id else hidden + id,
                    )
                    .apply()
            }
        }
    }
}
