/*
 * Loads the QWERTY symbol editor's data into Compose state, in a fixed order. The selected
 * keyboard comes from mergedState: null is the built-in QWERTY, "qwerty_14" is the fourteen-key
 * board, and any other value is a custom layout id. After loading custom layouts on the IO
 * dispatcher, it loads values, base overrides, follow overrides and versions for that keyboard.
 * loadedState is false for the whole load and becomes true only once every step has finished.
 */
package com.melrorio.xime.ui.settings

import android.content.Context

import androidx.compose.runtime.MutableState

import com.melrorio.xime.settings.CornerVariant
import com.melrorio.xime.settings.CustomKeyboardLayout
import com.melrorio.xime.settings.FourteenKeySymbols
import com.melrorio.xime.settings.LetterSwipeBindings
import com.melrorio.xime.settings.QwertySwipeSymbols

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun loadQwertySymbols(
    context: Context,
    variant: CornerVariant,
    mergedState: MutableState<String?>,
    englishState: MutableState<Boolean>,
    swipesState: MutableState<Map<*, *>>,
    loadedState: MutableState<Boolean>,
    customLayoutsState: MutableState<List<CustomKeyboardLayout>>,
    valuesState: MutableState<Map<*, *>>,
    originalOverridesState: MutableState<Map<*, *>>,
    followOverridesState: MutableState<Map<*, *>>,
    editingState: MutableState<String?>,
    versionsState: MutableState<Map<*, *>>,
    originalValuesState: MutableState<Map<*, *>>,
) {
    // Letter swipe bindings apply only to the built-in keyboard, so other selections get an empty
    // map.
    swipesState.value = if (mergedState.value == null) {
        LetterSwipeBindings.load(context, englishState.value)
    } else {
        emptyMap<Any?, Any?>()
    }
    loadedState.value = false

    val customLayouts = withContext(Dispatchers.IO) {
        CustomKeyboardLayouts.loadAll(context)
    }
    customLayoutsState.value = customLayouts

    val selectedLayout = customLayouts.find { it.id == mergedState.value }
    // A selected custom layout that no longer exists falls back to the built-in keyboard
    if (mergedState.value != null && mergedState.value != "qwerty_14" && selectedLayout == null) {
        mergedState.value = null
        // This returns before any values load, so loadedState stays false and the later states
        // keep their earlier contents.
        return
    }

    valuesState.value = withContext(Dispatchers.IO) {
        loadQwertySymbolValues(context, selectedLayout, variant, mergedState, englishState)
    }

    originalOverridesState.value = when {
        mergedState.value == "qwerty_14" -> FourteenKeySymbols.load(context)
        selectedLayout != null -> loadLayoutOverrides(context, selectedLayout)
        else -> QwertySwipeSymbols.load(
            context,
            englishState.value,
            variant,
        )
    }

    // Follow overrides exist only for the built-in keyboard.
    followOverridesState.value = if (mergedState.value == null) {
        QwertySwipeSymbols.loadFollows(context, englishState.value, variant)
    } else {
        emptyMap<Any?, Any?>()
    }

    val keys = when {
        mergedState.value == "qwerty_14" -> FourteenKeySymbols.keys
        selectedLayout != null -> loadLayoutRows(selectedLayout).flatten()
        else -> QwertySwipeSymbols.keys.map { it.toString() }
    }
    // Clears the key being edited when the selected keyboard has no key of that name.
    if (editingState.value !in keys) editingState.value = null

    versionsState.value = withContext(Dispatchers.IO) {
        loadQwertySymbolVersions(context, englishState)
    }
    // Records the loaded values as the unedited baseline, next to originalOverridesState.
    originalValuesState.value = valuesState.value
    loadedState.value = true
}
