/*
 * Draws the dialog that lists saved captions: a title, an empty-list message, a list capped at 420
 * dp tall with one button per caption, and a back button. A tapped caption goes, with state, to
 * CaptionScreenKtExternalSyntheticLambda59. An instance whose classId is not 0 wraps a classId 0
 * instance in a rounded Surface.
 */
package com.melrorio.xime.ui.caption

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.melrorio.xime.ui.i18n.Text
import java.text.SimpleDateFormat
import java.util.Date

class CaptionScreenLambda19(
    val list: List<*>,
    val format: SimpleDateFormat,
    val onBack: () -> Unit,
    val state: MutableState<*>,
    val classId: Int,
) {
    // classId 0 renders the saved list body, any other value wraps it in the dialog surface
    @Suppress("UNCHECKED_CAST")
    @Composable
    operator fun invoke() {
        when (classId) {
            0 -> {
                Column(
                    modifier = Modifier.padding(24.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                    horizontalAlignment = Alignment.Start
                ) {
                    Text(
                        "以前的字幕",
                        fontSize = 26.sp,
                        fontWeight = FontWeight.Bold
                    )
                    // With an empty list, the message shows above a LazyColumn that has no items.
                    if (list.isEmpty()) {
                        Text("还没有保存过的字幕。", fontSize = 18.sp)
                    }
                    // Unlike the search screen, this list is captured by value, so it is a
                    // remember key along with format, and a new list rebuilds the lambda. The 420
                    // dp cap keeps the list bounded because this dialog's Surface sets no height.
                    LazyColumn(
                        modifier = Modifier.fillMaxWidth().heightIn(max = 420.dp),
                        verticalArrangement = Arrangement.spacedBy(8.dp),
                        content = remember<LazyListScope.() -> Unit>(list, format) {
                            {
                                // Each saved caption is one button, its date and size; a tap opens it.
                                items(list.size) { index ->
                                    val caption = list[index] as SavedCaption
                                    // The size is rounded up to whole KB, with an ideographic
                                    // space before it: 0 bytes gives 0 KB, 1 and 1024 bytes give 1
                                    // KB, and 1025 bytes give 2 KB.
                                    CaptionButton(format.format(Date(caption.modifiedMs)) + "\u3000" + (caption.sizeBytes + 1023L) / 1024L + " KB",
                                        Modifier.fillMaxWidth()) { CaptionScreenKtExternalSyntheticLambda59(caption, state as MutableState<SavedCaption?>, 1)() }
                                }
                            }
                        }
                    )
                    BigButton("返回", Modifier.fillMaxWidth(), primary = true, onClick = onBack)
                }
            }
            else -> {
                // No size modifier is set here, so the Surface wraps its content.
                Surface(
                    shape = RoundedCornerShape(28.dp), color = captionDialogColor(),
                    contentColor = MaterialTheme.colorScheme.onSurface,
                    content = { CaptionScreenLambda19(list, format, onBack, state, 0)() }
                )
            }
        }
    }
}
