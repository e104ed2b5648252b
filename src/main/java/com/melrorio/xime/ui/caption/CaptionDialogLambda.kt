/*
 * Shows one saved caption in a rounded dialog card, with its text and three actions. CaptionDialog
 * stacks a bold title, a scrollable body of selectable text and a row of buttons. The copy and
 * share buttons pass the same text to the two private helpers, which give it to the clipboard or
 * to a system chooser, and back calls onBack. The caller supplies the Context that both helpers
 * use.
 */
package com.melrorio.xime.ui.caption

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.melrorio.xime.ui.i18n.Text
import kotlin.text.removeSuffix

/** Sends [text] to the system chooser under [title]; a chooser that can't start is let go. */
private fun shareText(context: Context, text: String, title: String) {
    // ACTION_SEND with a text/plain type and EXTRA_TEXT offers the text to any app that accepts
    // plain text.
    val intent = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text)
    // NEW_TASK is needed when context is not an Activity, because startActivity from such a
    // context throws without it. runCatching drops that error and any missing-handler error, so a
    // failed share does nothing.
    runCatching { context.startActivity(Intent.createChooser(intent, title).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)) }
}

/** Puts [text] on the system clipboard under [label]. */
private fun copyText(context: Context, text: String, label: String) {
    // If the service is not a ClipboardManager, the safe cast yields null and the copy quietly
    // does nothing.
    val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager ?: return
    clipboard.setPrimaryClip(ClipData.newPlainText(label, text))
}

/**
 * Lays out the title, body and buttons inside a Surface that takes 94% of the available width and
 * 90% of the height.
 */
@Composable
internal fun CaptionDialog(caption: SavedCaption, text: String, context: Context, onBack: () -> Unit) {
    Surface(
        modifier = Modifier.fillMaxWidth(0.94f).fillMaxHeight(0.9f),
        shape = RoundedCornerShape(28.dp),
        color = captionDialogColor(),
        contentColor = MaterialTheme.colorScheme.onSurface,
    ) {
        Column(
            Modifier.padding(20.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            // Only one trailing ".txt" is removed, so "talk.txt" shows as "talk", and a name
            // without that suffix shows as it is.
            Text(caption.name.removeSuffix(".txt"), fontSize = 20.sp, fontWeight = FontWeight.Bold)
            // weight(1f) gives the body all the height left between the title and the buttons, so
            // long text scrolls inside it and the button row stays on screen.
            SelectionContainer(Modifier.weight(1f).fillMaxWidth()) {
                Text(
                    text,
                    Modifier.verticalScroll(rememberScrollState()),
                    color = MaterialTheme.colorScheme.onSurface,
                    fontSize = 15.sp,
                )
            }
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                // Copy-all puts the text on the clipboard; the share button opens the chooser.
                CaptionButton("复制全部", Modifier.weight(1f), onClick = remember(context, text) { { copyText(context, text, "复制字幕") } })
                // Remember keys are compared by position within each call site, so listing them in
                // a different order from the copy button changes nothing.
                CaptionButton("分享", Modifier.weight(1f), onClick = remember(text, context) { { shareText(context, text, "分享字幕") } })
                // All three buttons carry weight(1f), so the row splits into equal widths.
                CaptionButton("返回", Modifier.weight(1f), onClick = onBack)
            }
        }
    }
}
