/*
 * Puts three unrelated actions behind one no-argument function. Each constructor's arguments are
 * stored in shared untyped fields and cast back in invoke. The field names fit kind 0 only: for
 * kind 1, context holds the KeyboardCallbacks, and for kind 2, prefs holds the CoroutineScope
 * while lists, editingKey and targets hold the three states. Each public constructor fixes kind,
 * so the casts in invoke match what was stored.
 */
package com.melrorio.xime.ui.settings

import android.content.Context
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.melrorio.xime.settings.SettingsPreferences
import com.melrorio.xime.ui.keyboard.KeyboardCallbacks
import com.melrorio.xime.ui.keyboard.KeyboardInputPreferences
import com.melrorio.xime.ui.keyboard.KeyboardViewKt
import com.melrorio.xime.ui.keyboard.SideSymbolTarget
import com.melrorio.xime.ui.keyboard.ToolPanelKt
import kotlinx.coroutines.CoroutineScope

// kind selects the referenced function: 0 resets side symbols, 1 ends a sentence drag, 2 runs a dictionary search
class SideSymbolEditorReference private constructor(
    val kind: Int,
    val context: Any?,
    val prefs: Any?,
    val lists: Any?,
    val editingKey: Any?,
    val targets: Any?,
) : (() -> Unit) {
    /**
     * Kind 0 stores preferences in prefs, the map state in lists, the editing state in editingKey
     * and the targets to reset in targets.
     */
    constructor(
        context: Context,
        preferences: KeyboardInputPreferences,
        list: List<SideSymbolTarget>,
        state: MutableState<Map<SideSymbolTarget, List<String>>>,
        state1: MutableState<SideSymbolTarget?>,
    ) : this(0, context, preferences, state, state1, list)

    constructor(
        callbacks: KeyboardCallbacks,
        state: MutableIntState,
        state1: MutableState<List<String>>,
        state2: MutableState<Int>,
        state3: MutableState<Int?>,
    ) : this(1, callbacks, state, state1, state2, state3)

    /**
     * Kind 2 stores its arguments in an order different from its parameter order; invoke casts
     * each field back to match.
     */
    constructor(
        context: Context,
        lists: MutableState<Boolean>,
        editingKey: MutableState<Int?>,
        targets: MutableState<Int?>,
        scope: CoroutineScope,
    ) : this(2, context, scope, lists, editingKey, targets)

    override fun invoke() {
        when (kind) {
            0 -> {
                val preferences = prefs as KeyboardInputPreferences
                val list = targets as List<SideSymbolTarget>
                val editor = SettingsPreferences.getPrefsPublic(context as Context).edit()
                val list1 = preferences.symbols()
                // The shared symbols are copied into qualifying targets only when symbols()
                // returns a list, and fixed_symbols is then overwritten. For example, [a, b] is
                // stored as "a\nb".
                if (list1 != null) {
                    val list3 = ArrayList<SideSymbolTarget>()
                    for (target in SideSymbolTarget.entries) {
                        // A target qualifies if it is not being reset, is neither NUMBER_ROW nor
                        // NUMBER, and its own sideSymbols entry does not parse.
                        if (!list.contains(target) &&
                            target != SideSymbolTarget.NUMBER_ROW &&
                            target != SideSymbolTarget.NUMBER &&
                            ToolPanelKt.parse(preferences.sideSymbols[target.key]) == null) {
                            list3.add(target)
                        }
                    }
                    for (target in list3) {
                        editor.putString(target.prefKey, list1.joinToString("\n"))
                    }
                    editor.putString("fixed_symbols", "")
                }
                // The removals and the copies above go into one editor and are committed together
                // by apply().
                for (target in list) {
                    editor.remove(target.prefKey)
                }
                editor.apply()
                // The whole map is replaced by one holding only the reset targets, and editingKey
                // is cleared afterwards.
                val map = list.associateWith { it: SideSymbolTarget -> it.resolve(null) }
                (lists as MutableState<Map<SideSymbolTarget, List<String>>>).value = map
                (editingKey as MutableState<SideSymbolTarget?>).value = null
            }
            // Kind 1 forwards the stored values, cast back, to KeyboardViewKt.endSentenceDrag.
            1 -> KeyboardViewKt.endSentenceDrag(
                context as KeyboardCallbacks,
                prefs as MutableIntState,
                lists as MutableState<List<String>>,
                editingKey as MutableState<Int>,
                targets as MutableState<Int?>)
            else -> AboutScreenKt.dictionaryLookupPanelSearch(
                context as Context,
                lists as MutableState<Boolean>,
                editingKey as MutableState<Int?>,
                targets as MutableState<Int?>,
                prefs as CoroutineScope)
        }
    }
}
