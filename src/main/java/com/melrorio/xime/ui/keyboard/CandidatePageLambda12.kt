/*
 * Builds a semantics or click callback whose behavior is chosen by classId. With 0 it marks a
 * button that gets a click action when active and is disabled otherwise. With 1 it marks a
 * selectable tab whose click always runs function. With any other value it ignores its argument
 * and calls function only while active is false.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.disabled
import androidx.compose.ui.semantics.onClick
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.selected

internal class CandidatePageLambda12(private val active: Boolean, private val function: () -> Unit, private val classId: Int) : (Any?) -> Unit {
    override fun invoke(value: Any?) {
        when (classId) {
            0 -> {
                val receiver: SemanticsPropertyReceiver = value as SemanticsPropertyReceiver
                receiver.role = Role.Button
                if (active) {
                    receiver.onClick {
                        function()
                        // Returning true reports the accessibility click as handled.
                        true
                    }
                } else {
                    receiver.disabled()
                }
            }
            1 -> {
                val receiver: SemanticsPropertyReceiver = value as SemanticsPropertyReceiver
                receiver.selected = active
                receiver.role = Role.Tab
                receiver.onClick {
                    function()
                    true
                }
            }
            else -> {
                // This branch never casts value, so any argument, including null, is accepted.
                if (!active) {
                    function()
                }
            }
        }
    }
}
