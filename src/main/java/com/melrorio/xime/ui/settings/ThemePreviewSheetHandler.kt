/*
 * Single-argument callback whose behavior classId picks: 0 folds a FrostedGlassConfig into a
 * FrostedGlassProfiles state, any other value fills in button semantics whose long press flips a
 * Boolean state.
 */
package com.melrorio.xime.ui.settings

import androidx.compose.runtime.MutableState
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.onLongClick
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.stateDescription

import com.melrorio.xime.settings.FrostedGlassConfig
import com.melrorio.xime.settings.FrostedGlassProfiles

private class ThemePreviewSheetHandler(
    private val flag: Boolean,
    private val state: MutableState<*>,
    private val classId: Int,
) : Function1<Any, Unit> {

    /**
     * The casts follow classId alone, so a mismatched o or state value ends in a
     * ClassCastException.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(o: Any) {
        when (classId) {
            0 -> {
                val config = o as FrostedGlassConfig
                val profiles = state as MutableState<FrostedGlassProfiles>
                // Assigns a new value rather than mutating the old one, so Compose readers of the
                // state see the change.
                profiles.value = profiles.value.withAppearance(config, flag)
            }
            else -> {
                val semantics = o as SemanticsPropertyReceiver
                val locked = state as MutableState<Boolean>
                semantics.role = Role.Button
                semantics.contentDescription = "悬浮键盘底部拖动条"
                // Labels follow flag as captured at construction, not locked.value, so they change
                // only when a new handler is built.
                semantics.stateDescription = if (flag) "已锁定" else "可移动"
                // Long press toggles the lock state.
                semantics.onLongClick(if (flag) "解锁" else "锁定") {
                    locked.value = !locked.value
                    true
                }
            }
        }
    }
}
