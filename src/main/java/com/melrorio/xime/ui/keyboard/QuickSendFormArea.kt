/*
 * Draws the quick-send form and keeps no state of its own. The caller holds the text and the focus
 * flag, and must feed each onTextChange value back in as text, or the field will not show the
 * typing. The text box and the button row share that one text value, so the send button always
 * sends exactly what the box shows.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import com.melrorio.xime.ui.i18n.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * The quick-send text area: an editable text over its actions ([trailingContent], cancel, confirm, send).
 * [focused] draws the area's rim in [accentColor]; the send button hands [onSend] the text and false.
 */
@Composable
fun QuickSendFormArea(
    background: Color,
    textColor: Color,
    accentColor: Color,
    focused: Boolean,
    text: String,
    hintColor: Color,
    onSend: (String, Boolean) -> Unit,
    onCancel: () -> Unit,
    onTextChange: (String) -> Unit,
    onFocusChanged: (Boolean) -> Unit,
    trailingContent: (@Composable () -> Unit)?,
    onConfirm: () -> Unit,
) {
    // The outer column spans the full width, and its background colour sits behind both the text
    // box and the button row.
    Column(Modifier.fillMaxWidth().background(background).padding(8.dp)) {
        // The box is at least 56dp tall and grows with the text beyond that. Its 1dp rim uses the
        // accent colour only while focused is true; otherwise it uses the hint colour at 40%
        // alpha.
        Box(
            Modifier
                .fillMaxWidth()
                .heightIn(min = 56.dp)
                .border(1.dp, if (focused) accentColor else hintColor.copy(alpha = 0.4f), RoundedCornerShape(8.dp))
                .padding(8.dp),
        ) {
            // The hint is shown only while the text is empty. The Box draws its children in order,
            // so the field drawn next lies over the hint at the same top-start spot.
            if (text.isEmpty()) Text("输入要发送的文字", color = hintColor, fontSize = 16.sp)
            // The field is controlled: every edit goes to onTextChange and appears only once the
            // caller passes it back as value. The focus it gains or loses is reported as a
            // boolean, which the caller can pass back as focused to recolour the rim. Tests can
            // find the field by its tag.
            BasicTextField(
                value = text,
                onValueChange = onTextChange,
                modifier = Modifier.fillMaxWidth().testTag("quick-send-text").onFocusChanged { onFocusChanged(it.isFocused) },
                textStyle = TextStyle(color = textColor, fontSize = 16.sp),
                cursorBrush = SolidColor(accentColor),
            )
        }
        // The End alignment packs the buttons against the right edge with 4dp between them.
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(4.dp, Alignment.End),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // When it is given, the trailing content comes first, at the left of the group; when
            // it is null, the row holds only the three buttons.
            trailingContent?.invoke()
            TextButton(onClick = onCancel) { Text("取消", color = textColor) }
            TextButton(onClick = onConfirm) { Text("确定", color = textColor) }
            // This button is disabled while the text is blank, such as "" or "  ", so it never
            // sends a blank text, and its second argument here is always false.
            TextButton(onClick = { onSend(text, false) }, enabled = text.isNotBlank()) { Text("发送", color = accentColor) }
        }
    }
}
