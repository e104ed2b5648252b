/*
 * Creates a new Compose boolean state that starts true only when the initial value is true; null
 * and false both start false.
 */
package com.melrorio.xime.ui.settings

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

private class BooleanStateInitializer(
    private val initial: Boolean?,
) : () -> MutableState<Boolean> {
    override fun invoke(): MutableState<Boolean> = mutableStateOf(initial == true)
}
