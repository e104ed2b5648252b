/*
 * Builds the candidate bar's accessibility actions for a semantics block. At most one custom
 * action is set, chosen from the two flags. Its callback is read from the matching state only when
 * the action fires, so later changes to that state are picked up without rebuilding this object.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.runtime.MutableState
import androidx.compose.ui.semantics.CustomAccessibilityAction
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.customActions

/**
 * 候选栏的无障碍语义：可收回时提供"收回候选"，否则可展开时提供"展开候选"。
 */
class CandidateActionsSemantics(
    private val collapsible: Boolean,
    private val expandable: Boolean,
    private val collapseState: MutableState<(() -> Unit)?>,
    private val expandState: MutableState<(() -> Unit)?>,
) : (SemanticsPropertyReceiver) -> Unit {
    override fun invoke(receiver: SemanticsPropertyReceiver) {
        // Collapse wins when both flags are true. When neither is true, customActions is left
        // untouched. Each action reports success even when its state holds null.
        when {
            collapsible -> receiver.customActions =
                listOf(
                    CustomAccessibilityAction(
                        label = "收回候选",
                        action = { collapseState.value?.invoke(); true },
                    ),
                )
            expandable -> receiver.customActions =
                listOf(
                    CustomAccessibilityAction(
                        label = "展开候选",
                        action = { expandState.value?.invoke(); true },
                    ),
                )
        }
    }
}
