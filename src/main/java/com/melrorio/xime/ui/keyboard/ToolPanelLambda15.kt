/*
 * Creates the tool-panel EditText for an AndroidView factory by calling toolPanelEditText with the
 * caller's compact flag and false as the last argument. ToolPanelLambda4 remembers one instance
 * per set of these inputs.
 */
package com.melrorio.xime.ui.keyboard

import android.content.Context
import android.widget.EditText
import androidx.compose.ui.graphics.Color

class ToolPanelLambda15(
    private val color: Color,
    private val text: String,
    private val compact: Boolean,
    private val focusWanted: Boolean,
    private val onChange: (String) -> Unit,
    private val onAction: (String) -> Unit,
) : Function1<Context, EditText> {
    override fun invoke(ctx: Context): EditText =
        toolPanelEditText(ctx, color, text, compact, focusWanted, onChange, onAction, false)
}
