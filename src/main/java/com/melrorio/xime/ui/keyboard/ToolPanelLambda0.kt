/*
 * Builds the tool panel's text view for an AndroidView factory by calling toolPanelEditText with
 * true in the fourth argument and autoFocusOnAttach set, then aligning its text.
 */
package com.melrorio.xime.ui.keyboard

import android.content.Context
import android.view.Gravity
import android.widget.TextView
import androidx.compose.ui.graphics.Color

class ToolPanelLambda0(
    private val color: Color,
    private val text: String,
    private val focusWanted: Boolean,
    private val onChange: (String) -> Unit,
    private val onAction: (String) -> Unit,
) : Function1<Context, TextView> {
    override fun invoke(ctx: Context): TextView =
        toolPanelEditText(ctx, color, text, true, focusWanted, onChange, onAction, autoFocusOnAttach = true).apply {
            // Text sits at the start edge and is centred vertically.
            gravity = Gravity.CENTER_VERTICAL or Gravity.START
        }
}
