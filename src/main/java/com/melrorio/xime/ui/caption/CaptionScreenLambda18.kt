/*
 * Draws the caption search dialog: a title, a single-line query field, a not-found message, a
 * scrolling list of matches and a back button. The query lives in state, and the matches live in
 * state1 as pairs of an optional SavedCaption and its line. A tapped match is handed, with state2,
 * to CaptionScreenKtExternalSyntheticLambda59. An instance whose classId is not 0 supplies the
 * dialog-sized Surface and builds a classId 0 instance for its body.
 */
package com.melrorio.xime.ui.caption

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.melrorio.xime.ui.i18n.Text
import java.text.SimpleDateFormat
import java.util.Date

/**
 * state1 must hold a List of Pair<SavedCaption?, String> and state2 a MutableState<SavedCaption?>,
 * because the body casts them to those types when it reads them.
 */
class CaptionScreenLambda18(
    val format: SimpleDateFormat,
    val onBack: () -> Unit,
    val state: MutableState<String>,
    val state1: MutableState<List<*>>,
    val state2: MutableState<*>,
    val classId: Int,
) {

    // classId 0 renders the search body, any other value wraps it in the dialog surface
    @Suppress("UNCHECKED_CAST")
    @Composable
    operator fun invoke() {
        when (classId) {
            0 -> {
                Column(
                    modifier = Modifier.padding(20.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                    horizontalAlignment = Alignment.Start
                ) {
                    Text(
                        "搜索字幕",
                        fontSize = 26.sp,
                        fontWeight = FontWeight.Bold
                    )
                    // Each keystroke writes straight into state, which recomposes the field; the
                    // list reads state again when it highlights matches.
                    OutlinedTextField(
                        value = state.value,
                        onValueChange = { state.value = it },
                        modifier = Modifier.fillMaxWidth(),
                        textStyle = TextStyle(fontSize = 20.sp),
                        singleLine = true
                    )
                    // The message shows only when the query has non-whitespace text and the result
                    // list is empty; a blank query never shows it, whatever state1 holds.
                    if (state.value.isNotBlank() && (state1.value as List<*>).isEmpty()) {
                        Text("没有找到。", fontSize = 18.sp)
                    }
                    // The content lambda is remembered with only format as its key, so one
                    // instance survives recompositions. It holds the state holders rather than
                    // their values, so it reads the current query and results each time it runs.
                    // weight(1f) gives the list whatever height the other rows leave.
                    LazyColumn(
                        modifier = Modifier.weight(1f).fillMaxWidth(),
                        verticalArrangement = Arrangement.spacedBy(8.dp),
                        content = remember<LazyListScope.() -> Unit>(format) {
                            {
                                // One result is its caption's date ("这次" for this session's) over the line,
                                // each case-insensitive match of the trimmed query bold in the accent colour;
                                // a tap opens the saved caption.
                                items((state1.value as List<Pair<SavedCaption?, String>>).size) { index ->
                                    val (caption, text) = (state1.value as List<Pair<SavedCaption?, String>>)[index]
                                    // The theme colour is read here, in composable scope, because
                                    // the buildAnnotatedString block below is not composable and
                                    // cannot read MaterialTheme itself.
                                    val accent = MaterialTheme.colorScheme.primary
                                    Column(
                                        Modifier.fillMaxWidth().clip(RoundedCornerShape(14.dp))
                                            .background(MaterialTheme.colorScheme.surfaceContainerHigh)
                                            .clickable { CaptionScreenKtExternalSyntheticLambda59(caption, state2 as MutableState<SavedCaption?>, 0)() }
                                            .padding(12.dp)
                                    ) {
                                        Text(caption?.let { format.format(Date(it.modifiedMs)) } ?: "这次",
                                            color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 14.sp)
                                        val query = state.value.trim()
                                        Text(buildAnnotatedString {
                                            var start = 0
                                            // Example: with text "Hello hello" and query "hello",
                                            // match 0 appends "" and then bold "Hello", and start
                                            // becomes 5. The next match, 6, appends " " and then
                                            // bold "hello", and start becomes 11. No further match
                                            // is found, so the empty tail is appended. Bold parts
                                            // are cut from text, so they keep its case. An empty
                                            // query skips the loop, which also stops indexOf from
                                            // matching "" at start forever.
                                            while (query.isNotEmpty()) {
                                                val match = text.indexOf(query, start, ignoreCase = true)
                                                if (match < 0) break
                                                append(text.substring(start, match))
                                                withStyle(SpanStyle(color = accent, fontWeight = FontWeight.Bold)) { append(text.substring(match, match + query.length)) }
                                                start = match + query.length
                                            }
                                            append(text.substring(start))
                                        }, fontSize = 19.sp, lineHeight = 26.sp)
                                    }
                                }
                            }
                        }
                    )
                    BigButton("返回", Modifier.fillMaxWidth(), primary = true, onClick = onBack)
                }
            }
            else -> {
                // fillMaxHeight(0.90f) bounds the height, which lets the body's weighted list fill
                // the space instead of growing with its items.
                Surface(
                    modifier = Modifier.fillMaxWidth(0.94f).fillMaxHeight(0.90f),
                    shape = RoundedCornerShape(28.dp),
                    color = captionDialogColor(),
                    contentColor = MaterialTheme.colorScheme.onSurface,
                    content = { CaptionScreenLambda18(format, onBack, state, state1, state2, 0)() }
                )
            }
        }
    }
}
