/*
 * Turns a number picked in a clipboard history limit setting into new limits and saves them. The
 * pick is merged with the current limits, and saveHistoryLimits then runs in a coroutine on the
 * given scope with both states.
 */
package com.melrorio.xime.ui.settings

import androidx.compose.runtime.MutableState

import com.melrorio.xime.clipboard.ClipboardHistoryLimits
import com.melrorio.xime.clipboard.ClipboardManager

import kotlin.Unit
import kotlin.jvm.functions.Function1

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class ClipboardHistoryLimitsSettingsHandler(
    private val limits: ClipboardHistoryLimits,
    private val scope: CoroutineScope,
    private val manager: ClipboardManager,
    private val state: MutableState<ClipboardHistoryLimits>,
    private val optionsState: MutableState<Any?>,
    private val classId: Int
) : Function1<Any?, Any?> {

    override fun invoke(value: Any?): Any? {
        // The picked value must be an Int; anything else throws ClassCastException here.
        val selected = value as Int
        when (classId) {
            // Limits are built from the ones the page hands over at the pick. Id 0 replaces
            // maxCount and keeps keepDays; other ids replace keepDays and keep maxCount.
            0 -> {
                val limits1 = ClipboardHistoryLimits(selected, limits.keepDays)
                // The save is only launched, so invoke returns Unit before the save finishes.
                scope.launch {
                    saveHistoryLimits(manager, limits1, state, optionsState)
                }
                return Unit
            }
            else -> {
                val limits1 = ClipboardHistoryLimits(limits.maxCount, selected)
                scope.launch {
                    saveHistoryLimits(manager, limits1, state, optionsState)
                }
                return Unit
            }
        }
    }
}
