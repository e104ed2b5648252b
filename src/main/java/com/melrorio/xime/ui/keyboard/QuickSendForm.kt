package com.melrorio.xime.ui.keyboard

import androidx.compose.foundation.layout.fillMaxWidth
import com.melrorio.xime.ui.i18n.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.sp

/**
 * The quick-send form over the keys: the phrase the keys type into ([text]), cancel (back to the
 * clipboard board), confirm (save it as a clip, or into the clip being edited) and send (into the
 * editor). A save that fails shows why beside the buttons.
 */
@Composable
fun QuickSendForm(
    text: String,
    focused: Boolean,
    callbacks: KeyboardCallbacks,
    backgroundColor: Color,
    textColor: Color,
    accentColor: Color,
    modifier: Modifier = Modifier,
) {
    val error = remember { mutableStateOf<String?>(null) }
    androidx.compose.foundation.layout.Box(modifier.fillMaxWidth().testTag("quick-send-form")) {
        QuickSendFormArea(
            background = backgroundColor,
            textColor = textColor,
            accentColor = accentColor,
            focused = focused,
            text = text,
            hintColor = textColor.copy(alpha = 0.5f),
            onSend = { value, _ -> callbacks.onQuickSendSend?.invoke(value) },
            onCancel = { callbacks.onHideQuickSendForm?.invoke() },
            onTextChange = {
                error.value = null
                callbacks.onQuickSendTextChange?.invoke(it)
            },
            onFocusChanged = {},
            trailingContent = error.value?.let { message -> { Text(message, color = Color(0xFFD32F2F), fontSize = 12.sp) } },
            onConfirm = { callbacks.onQuickSendSave?.invoke { error.value = it } },
        )
    }
}
