/*
 * Defines two composable slots that render the same caption-record panel: Dialog wraps it in a
 * rounded Surface with the caption dialog colour, while Sheet draws the bare column. In both, text
 * is the name of the saved transcript file, and null means nothing has been saved yet. The search
 * and older-captions buttons do not close the panel. They only set the shared MutableState flags
 * to true, so whoever owns those states reacts to them and later resets them. The OK button and
 * the copy and share actions end by calling, or begin by calling, onClose.
 */
package com.melrorio.xime.ui.caption

import android.content.Context

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight

import com.melrorio.xime.ui.i18n.Text

import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Callers pick one implementation and call it like a composable function. Because the interface is
 * sealed, only these two nested classes can implement it.
 */
internal sealed interface CaptionScreenSlot {
    @Composable
    operator fun invoke()

    class Dialog(private val text: String?, private val context: Context,
                 private val controller: CaptionController,
                 private val onClose: () -> Unit,
                 private val searchState: MutableState<Boolean>,
                 private val oldState: MutableState<Boolean>) : CaptionScreenSlot {
        @Composable
        override fun invoke() {
            // The Surface supplies the 28dp rounded shape, the background and the onSurface
            // content colour, and the inner Text and buttons inherit that colour.
            Surface(shape = RoundedCornerShape(28.dp),
                color = captionDialogColor(),
                contentColor = MaterialTheme.colorScheme.onSurface) {
                Column(Modifier.padding(24.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
                horizontalAlignment = Alignment.Start) {
                    Text("字幕记录", fontSize = 26.sp, fontWeight = FontWeight.Bold)
                    Text(
                        text?.let {
                            buildString {
                                append("这次的字幕已保存在“$it”，边听边更新，一次只有这一个文件。")
                                // The keep_three_days preference (default true) is read each time
                                // this text is built, so the three-day retention note follows the
                                // current setting, not a value captured when the slot was created.
                                val keepThreeDays = context.getSharedPreferences("caption_mode", android.content.Context.MODE_PRIVATE)
                                    .getBoolean("keep_three_days", true)
                                if (keepThreeDays) append("字幕记录保留 3 天。")
                            }
                        } ?: "这次还没有字幕。",
                        fontSize = 18.sp,
                        lineHeight = 26.sp,
                    )
                    if (text != null) {
                        // Copy acts before onClose is called, whereas share below closes the panel
                        // first and only then calls shareTranscript.
                        CaptionButton("复制全部", Modifier.fillMaxWidth()) {
                            controller.copyAll(context)
                            onClose()
                        }
                        CaptionButton("分享", Modifier.fillMaxWidth()) {
                            onClose()
                            controller.shareTranscript(context)
                        }
                    }
                    // Only sets searchState to true; nothing here sets it back to false, so the
                    // owner of the state must do that.
                    CaptionButton("搜索字幕", Modifier.fillMaxWidth()) { searchState.value = true }
                    CaptionButton("以前的字幕", Modifier.fillMaxWidth()) { oldState.value = true }
                    BigButton("好", Modifier.fillMaxWidth(), primary = true, onClick = onClose)
                }
            }
        }
    }

    /**
     * Same content and behaviour as Dialog, but without a Surface, so the shape and background
     * come from whatever container it is placed in.
     */
    class Sheet(private val text: String?, private val context: Context,
                private val controller: CaptionController,
                private val onClose: () -> Unit,
                private val searchState: MutableState<Boolean>,
                private val oldState: MutableState<Boolean>): CaptionScreenSlot {
        @Composable
        override fun invoke() {
            Column(Modifier.padding(24.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
                horizontalAlignment = Alignment.Start) {
                Text("字幕记录", fontSize = 26.sp, fontWeight = FontWeight.Bold)
                Text(
                    text?.let {
                        buildString {
                            append("这次的字幕已保存在“$it”，边听边更新，一次只有这一个文件。")
                            val keepThreeDays = context.getSharedPreferences("caption_mode", android.content.Context.MODE_PRIVATE)
                                .getBoolean("keep_three_days", true)
                            if (keepThreeDays) append("字幕记录保留 3 天。")
                        }
                    } ?: "这次还没有字幕。",
                    fontSize = 18.sp,
                    lineHeight = 26.sp,
                )
                // When text is null, copy and share are hidden, which leaves only search, older
                // captions and OK.
                if (text != null) {
                    CaptionButton("复制全部", Modifier.fillMaxWidth()) {
                        controller.copyAll(context)
                        onClose()
                    }
                    CaptionButton("分享", Modifier.fillMaxWidth()) {
                        onClose()
                        controller.shareTranscript(context)
                    }
                }
                CaptionButton("搜索字幕", Modifier.fillMaxWidth()) { searchState.value = true }
                CaptionButton("以前的字幕", Modifier.fillMaxWidth()) { oldState.value = true }
                BigButton("好", Modifier.fillMaxWidth(), primary = true, onClick = onClose)
            }
        }
    }
}
