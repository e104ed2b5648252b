/*
 * Lays out the tool panel's input area as a column: an embedded Android EditText on top, with an
 * optional status line below. A remembered ToolPanelLambda15 factory creates the EditText. A
 * remembered ToolPanelLambda1 with id 5 refreshes its focus flag and hint on each update pass. The
 * status row shows the given status, or a fallback chosen by generating when status is null.
 */
package com.melrorio.xime.ui.keyboard

import android.widget.EditText
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView

class ToolPanelLambda4(
    private val compact: Boolean,
    private val text: String,
    private val color: Color,
    private val focusWanted: Boolean,
    private val onChange: (String) -> Unit,
    private val onAction: (String) -> Unit,
    private val hint: String,
    private val status: String?,
    private val generating: Boolean,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            val editHi = if (compact) 36.dp else 52.dp
            // Keyed on every factory input, so a change gives a new factory instance. AndroidView
            // still runs its factory only when the view is first created.
            val editFactory = remember(color, text, compact, focusWanted, onChange, onAction) {
                ToolPanelLambda15(
                    color = color,
                    text = text,
                    compact = compact,
                    focusWanted = focusWanted,
                    onChange = onChange,
                    onAction = onAction,
                )
            }
            // Re-created only when the focus flag or the hint changes.
            val editUpdate = remember(focusWanted, hint) {
                ToolPanelLambda1(focusWanted = focusWanted, desc = hint, classId = 5)
            }
            // ToolPanelLambda1 is typed (Any?) -> Any?, so it is cast to the update signature; its
            // id 5 branch returns Unit.
            @Suppress("UNCHECKED_CAST")
            AndroidView(
                factory = editFactory,
                modifier = Modifier.fillMaxWidth().height(editHi),
                update = editUpdate as (EditText) -> Unit,
            )

            // An empty status hides the row completely, while a null status still shows the row
            // with a fallback message.
            if (status != "") {
                Row(
                    modifier = Modifier.fillMaxWidth().padding(top = 4.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // A null status shows a generating-in-progress message when generating is
                    // true, and otherwise a prompt to enter context and press Enter to generate.
                    Text(
                        text = status ?: if (generating) "生成中..." else "输入上下文后按回车生成",
                        color = color.copy(alpha = 0.5f),
                        fontSize = 11.sp,
                    )
                }
            }
        }
    }
}
