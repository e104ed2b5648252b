/*
 * Holds the eight values a finish step needs and, on each invoke, passes all of them unchanged to
 * SideSymbolEditor$lambda$22$finish in constructor order.
 */
package com.melrorio.xime.ui.settings

import android.content.Context

import androidx.compose.runtime.MutableState

import com.melrorio.xime.ui.keyboard.SideSymbolTarget

import kotlin.jvm.functions.Function0

internal class SideSymbolFinishAction(
    private val flag: Boolean,
    private val target: SideSymbolTarget,
    private val list: List<String>,
    private val index: Int,
    private val textState: MutableState<Any?>,
    private val keyState: MutableState<Any?>,
    private val context: Context,
    private val indexState: MutableState<Any?>,
) : Function0<Unit> {
    override fun invoke() {
        PluginEntries.`SideSymbolEditor$lambda$22$finish`(flag, target, list, index, textState, keyState, context, indexState)
    }
}
