/*
 * Composes a floating text editor: a Popup placed by QuickSendPopupPositionProvider holds an
 * optional title row, a PopupSelectableEditText wrapped in AndroidView, and a bottom row of
 * buttons. Three passed-in holders carry the shared state: editTextRef[0] holds the live EditText
 * so the buttons can act on it, showActionsState is written by the EditText when its selection
 * actions change and picks which bottom row is shown, and onFocusChangedState receives its focus
 * changes. The text is set only when the view is built, and onConfirm and onSecondaryAction take
 * no argument, so the text is reachable only through editTextRef.
 */
package com.melrorio.xime.ui.keyboard

import android.text.InputType
import android.view.Gravity
import android.view.inputmethod.EditorInfo
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.key
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import com.melrorio.xime.R
import com.melrorio.xime.settings.FrostedGlassConfig

// 快捷发送编辑器弹窗：宽度为可用宽度减去两侧边距，最大 640dp。
class QuickSendPopupContent(
    private val positionProvider: QuickSendPopupPositionProvider,
    private val keyboardBackground: Color,
    private val titleText: String?,
    private val resetKey: Long?,
    private val textColor: Color,
    private val onClose: () -> Unit,
    private val availableHeight: Float,
    private val initialText: String,
    private val showActionsState: MutableState<Boolean>,
    private val editTextRef: Array<PopupSelectableEditText?>,
    private val onSecondaryAction: (() -> Unit)?,
    private val onFocusChangedState: MutableState<(Boolean) -> Unit>,
    private val singleLine: Boolean,
    private val accentColor: Color,
    private val onConfirm: () -> Unit,
) : @Composable (BoxWithConstraintsScope) -> Unit
{
                    // The class has the type of a BoxWithConstraints content lambda, so the popup
                    // width comes from that box's constraints, which are read again on every
                    // composition.
                    @Composable
                    override fun invoke(scope: BoxWithConstraintsScope) {
                    val widthDp = scope.maxWidth
                    // Examples: a 400dp box gives 384dp, an 800dp box gives 784dp capped to 640dp,
                    // and a 10dp box gives -6dp raised to the 1dp floor.
                    val maxWidth = (widthDp.value - 16f).coerceAtLeast(1f).let { if (it > 640f) 640f else it }
                    // The popup takes no window focus and ignores back presses and outside taps,
                    // so it stays until the caller stops composing it, for example from onClose.
                    // Its offset comes from positionProvider, and clipping is off so that offset
                    // is not clamped by the popup window.
                    androidx.compose.ui.window.Popup(
                        popupPositionProvider = positionProvider,
                        onDismissRequest = null,
                        properties = androidx.compose.ui.window.PopupProperties(
                            focusable = false,
                            dismissOnBackPress = false,
                            dismissOnClickOutside = false,
                            clippingEnabled = false,
                        ),
                    ) {
                        // Modifier order matters: clipping comes before the background so the
                        // background is drawn with the rounded corners, and padding comes last so
                        // the 12dp inset is inside the coloured area.
                        Column(
                            modifier = Modifier
                                    .width(maxWidth.dp)
                                    .clip(RoundedCornerShape(16.dp))
                                    .keyboardPanelBackground(keyboardBackground)
                                    .testTag("clipboard-text-editor")
                                .padding(12.dp),
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.Start,
                        ) {
                            // With no title there is no close icon, and in selection-action mode
                            // the bottom row has no cancel button either.
                            if (titleText != null) {
                                Row(
                                    modifier = Modifier.fillMaxWidth(),
                                    verticalAlignment = Alignment.CenterVertically,
                                ) {
                                    // weight(1f) takes all width the icon button does not use,
                                    // which pushes the close icon to the end of the row.
                                    Text(
                                        text = titleText,
                                        modifier = Modifier.weight(1f),
                                        color = textColor.copy(alpha = 0.75f),
                                        style = MaterialTheme.typography.labelMedium,
                                    )
                                    // Calls the same onClose as the bottom cancel button.
                                    IconButton(
                                        onClick = onClose,
                                        modifier = Modifier.size(32.dp),
                                    ) {
                                        Icon(
                                            painter = painterResource(R.drawable.ic_cancel),
                                            contentDescription = stringResource(R.string.deletehz_cancel),
                                            tint = textColor.copy(alpha = 0.6f),
                                            modifier = Modifier.size(18.dp),
                                        )
                                    }
                                }
                            }

                            // A new resetKey throws away the AndroidView and builds a new
                            // EditText, so initialText is applied again. onRelease clears
                            // editTextRef when the old view goes, if it still holds that view.
                            key(resetKey) {
                                Column(
                                    modifier = Modifier.fillMaxWidth(),
                                    verticalArrangement = Arrangement.Top,
                                    horizontalAlignment = Alignment.Start,
                                ) {
                                    // When availableHeight is at least 32, min and max are equal,
                                    // so the editor is pinned to exactly that height; for example,
                                    // 300 gives a fixed 300dp box whatever the text length.
                                    AndroidView(
                                        modifier = Modifier
                                            .fillMaxWidth()
                                            .heightIn(
                                                min = availableHeight.coerceAtLeast(32f).dp,
                                                max = availableHeight.dp,
                                            ),
                                        factory = { context ->
                                            PopupSelectableEditText(context).apply {
                                                // Runs only when the view is created, so a new
                                                // initialText passed without a new resetKey never
                                                // reaches the EditText.
                                                setText(initialText)
                                                // The multi-line flag lets Enter insert line breaks;
                                                // setSingleLine below can still change this.
                                                inputType = InputType.TYPE_CLASS_TEXT or
                                                    InputType.TYPE_TEXT_FLAG_MULTI_LINE
                                                imeOptions = EditorInfo.IME_ACTION_DONE
                                                // Called after inputType because
                                                // TextView.setSingleLine adjusts the multi-line flag
                                                // of the input type; in the other order the
                                                // inputType assignment would overwrite what
                                                // setSingleLine set.
                                                setSingleLine(singleLine)
                                                // Clearing the background removes the default
                                                // EditText drawable, and the transparent colour then
                                                // lets the panel background show through.
                                                background = null
                                                gravity = Gravity.TOP or Gravity.START
                                                setBackgroundColor(android.graphics.Color.TRANSPARENT)
                                                // Sized in sp so the text follows the user's font
                                                // scale.
                                                setTextSize(
                                                    android.util.TypedValue.COMPLEX_UNIT_SP,
                                                    17f,
                                                )
                                                // Focusable in touch mode so a tap gives it focus,
                                                // which also fires the focus listener set below.
                                                isFocusable = true
                                                isFocusableInTouchMode = true
                                                // 12dp converted to pixels, e.g. a density of 2.75
                                                // gives 33 px on every side.
                                                val pad = (12f * context.resources.displayMetrics.density).toInt()
                                                setPadding(pad, pad, pad, pad)
                                                // Writing the state makes the composition read
                                                // showActionsState again, which switches the bottom
                                                // row between the edit actions and the send row.
                                                onSelectionActionsChanged = { showActionsState.value = it }
                                                // The listener is given the state holder rather than
                                                // the current callback, since the factory runs only
                                                // once per view while onFocusChangedState may change
                                                // later.
                                                setOnFocusChangeListener(QuickSendFocusListener(onFocusChangedState))
                                                // Published so the bottom-row buttons, which sit
                                                // outside the AndroidView, can act on the live
                                                // EditText; onRelease below clears it again.
                                                editTextRef[0] = this
                                            }
                                        },
                                        onRelease = { view -> if (editTextRef[0] === view) editTextRef[0] = null },
                                        update = { view ->
                                            view.setTextColor(textColor.toArgb())
                                            view.setHintTextColor(textColor.copy(alpha = 0.4f).toArgb())
                                            view.setHandleColor(accentColor.toArgb())
                                            view.setHighlightColor(
                                                accentColor.copy(alpha = 0.3f).toArgb(),
                                            )
                                        },
                                    )
                                }
                            }

                            // A fixed 36dp height keeps the editor's size the same when the row
                            // switches between its two button sets.
                            Row(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .height(36.dp),
                                horizontalArrangement = Arrangement.End,
                                verticalAlignment = Alignment.CenterVertically,
                            ) {
                                // Each action button does nothing while editTextRef[0] is null,
                                // which is the case before the view is created and after it is
                                // released. Select all requests focus first so the selection is
                                // made on a focused view.
                                if (showActionsState.value) {
                                    // 编辑选区操作模式：全选/复制/剪切/粘贴
                                    TextButton(
                                        onClick = {
                                            val e = editTextRef[0] ?: return@TextButton
                                            e.requestFocus(); e.selectAll()
                                        },
                                    ) { Text(stringResource(R.string.edittext_select_all), color = textColor) }
                                    // onTextContextMenuItem returns true only when the copy was
                                    // handled, and only then is the selection dropped.
                                    TextButton(
                                        onClick = {
                                            val e = editTextRef[0] ?: return@TextButton
                                            if (e.onTextContextMenuItem(android.R.id.copy)) {
                                                // maxOf covers selections made backwards: for a
                                                // selection from 8 back to 3, selectionStart is 8
                                                // and selectionEnd is 3, and the caret still ends at
                                                // 8, right after the copied text.
                                                e.setSelection(maxOf(e.selectionStart, e.selectionEnd))
                                            }
                                        },
                                    ) { Text(stringResource(R.string.edittext_copy), color = textColor) }
                                    // Needs no follow-up step, since cut removes the selected text
                                    // itself.
                                    TextButton(
                                        onClick = { editTextRef[0]?.onTextContextMenuItem(android.R.id.cut) },
                                    ) { Text(stringResource(R.string.edittext_cut), color = textColor) }
                                    // The paste result is not checked, so pasteOffered is cleared
                                    // and notifyActions runs even when nothing was pasted.
                                    TextButton(
                                        onClick = {
                                            val e = editTextRef[0] ?: return@TextButton
                                            e.onTextContextMenuItem(android.R.id.paste)
                                            e.pasteOffered = false
                                            e.notifyActions()
                                        },
                                    ) { Text(stringResource(R.string.edittext_paste), color = textColor) }
                                } else {
                                    // 普通模式：次要操作（可选）| ……扩张空白…… | 取消 | 确认
                                    if (onSecondaryAction != null) {
                                        // Shown only when a secondary action is given; the spacer
                                        // after it then pushes cancel and send to the right edge
                                        // while this button stays on the left.
                                        TextButton(onClick = onSecondaryAction) {
                                            Text(stringResource(R.string.edittext_edit), color = textColor)
                                        }
                                        Spacer(modifier = Modifier.weight(1f))
                                    }
                                    // Without the spacer above, Arrangement.End packs cancel and
                                    // send against the right edge.
                                    TextButton(onClick = onClose) {
                                        Text(stringResource(R.string.deletehz_cancel), color = textColor)
                                    }
                                    // The send label uses accentColor to set it apart from the
                                    // plain textColor buttons; onConfirm is called with no text,
                                    // just like onSecondaryAction.
                                    TextButton(onConfirm) {
                                        Text(stringResource(R.string.quick_send_send), color = accentColor)
                                    }
                                }
                            }

                        }
                    }

                        }

}
