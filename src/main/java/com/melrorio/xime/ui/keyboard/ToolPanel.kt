@file:JvmName("ToolPanelKt")

package com.melrorio.xime.ui.keyboard

import android.content.Context
import android.icu.text.BreakIterator
import android.util.TypedValue
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import com.melrorio.xime.ui.i18n.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.boundsInParent
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import com.melrorio.xime.viewmodel.KeyboardViewModel
import java.util.Locale

/**
 * The words of [text] in order, as the platform's word breaker splits it (Chinese by its
 * dictionary); spaces and other blank pieces are left out.
 */
fun splitWords(text: String): List<String> {
    val breaker = BreakIterator.getWordInstance(Locale.CHINESE)
    breaker.setText(text)
    val words = ArrayList<String>()
    var start = breaker.first()
    var end = breaker.next()
    while (end != BreakIterator.DONE) {
        val piece = text.substring(start, end)
        if (piece.isNotBlank()) words += piece
        start = end
        end = breaker.next()
    }
    return words
}

/** The chip under [position] (the one found last is tried first), kept in [hoveredState]; null between chips. */
internal fun findChipAt(boundsByIndex: Map<Int, Rect>, hoveredState: MutableState<Int?>, position: Offset): Int? {
    val last = hoveredState.value
    val index = if (last != null && boundsByIndex[last]?.contains(position) == true) {
        last
    } else {
        boundsByIndex.entries.firstOrNull { it.value.contains(position) }?.key
    }
    hoveredState.value = index
    return index
}

/**
 * Split words: [text] cut into its words, each a chip; a tap picks or drops one, a drag across
 * them picks (or drops) the whole run ([selectSplitChips]). The picked words, in the text's order,
 * go out through [onChange] when confirmed, then [onConfirm]; [onCancel] leaves without.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun SplitWordsView(
    text: String,
    textColor: Color,
    model: KeyboardViewModel,
    onConfirm: () -> Unit,
    onCancel: () -> Unit,
    onChange: (String) -> Unit,
    padding: Int,
    modifier: Modifier = Modifier,
) {
    val words = remember(text) { splitWords(text) }
    val selected = remember(text) { mutableStateListOf<Int>() }
    val bounds = remember(text) { HashMap<Int, Rect>() }
    val hovered = remember(text) { mutableStateOf<Int?>(null) }
    val scroll = rememberScrollState()
    Column(modifier.padding(bottom = padding.dp).testTag("split-words")) {
        FlowRow(
            Modifier.fillMaxWidth().weight(1f).verticalScroll(scroll).padding(8.dp)
                .pointerInput(words) { awaitEachGesture { selectSplitChips(selected, scroll, bounds, hovered) } },
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            words.forEachIndexed { index, word ->
                val on = index in selected
                androidx.compose.material3.Text(
                    word,
                    Modifier.onGloballyPositioned { bounds[index] = it.boundsInParent() }
                        .clip(RoundedCornerShape(8.dp))
                        .background(textColor.copy(alpha = if (on) 0.3f else 0.08f))
                        .padding(horizontal = 10.dp, vertical = 6.dp)
                        .testTag("split-word:$index"),
                    color = textColor, fontSize = 16.sp,
                )
            }
        }
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End, verticalAlignment = Alignment.CenterVertically) {
            TextButton(onClick = onCancel, Modifier.testTag("split-cancel")) { Text("取消", color = textColor) }
            TextButton(
                onClick = {
                    val chosen = selected.joinToString("") { words[it] }
                    if (chosen.isNotEmpty()) onChange(chosen)
                    onConfirm()
                },
                Modifier.testTag("split-confirm"),
                enabled = selected.isNotEmpty(),
            ) { Text("确定", color = textColor) }
        }
    }
}

/**
 * The tool panel's text field: [text] to start with, in [color]; each edit goes out whole through
 * [onChange], the field's enter through [onAction] ("generate"). While it is shown it is the
 * keyboard's own field ([com.melrorio.xime.util.editText]), which the panel's plugin reads.
 */
fun toolPanelEditText(
    context: Context,
    color: Color,
    text: String,
    compact: Boolean,
    focusWanted: Boolean,
    onChange: (String) -> Unit,
    onAction: (String) -> Unit,
    autoFocusOnAttach: Boolean,
): EditText = EditText(context).apply {
    setText(text)
    setSelection(text.length)
    setTextColor(color.toArgb())
    setHintTextColor(color.copy(alpha = 0.5f).toArgb())
    setTextSize(TypedValue.COMPLEX_UNIT_SP, if (compact) 14f else 16f)
    setSingleLine(compact)
    imeOptions = EditorInfo.IME_ACTION_GO
    setOnEditorActionListener { _, _, _ -> onAction("generate"); true }
    addTextChangedListener(ToolPanelTextWatcher(onChange))
    isCursorVisible = focusWanted
    if (autoFocusOnAttach) post(ToolPanelFocusRunnable(this, 0))
    com.melrorio.xime.util.editText = this
}

/**
 * The tool panel's field over its results: the text the plugin works on ([text] at first; [live]
 * gives the one-line bar of the live toolbar, focused on opening), and a line that tells whether
 * it is [generating]. Focus changes go out through [onFocus].
 */
@Composable
fun ToolPanelInput(
    text: String,
    color: Color,
    live: Boolean,
    generating: Boolean,
    onChange: (String) -> Unit,
    onAction: (String) -> Unit,
    onFocus: (Boolean) -> Unit,
) {
    Column(Modifier.fillMaxWidth().padding(horizontal = 8.dp).testTag("tool-panel-input")) {
        AndroidView(
            factory = { context ->
                (if (live) ToolPanelLambda0(color, text, true, onChange, onAction) else ToolPanelLambda15(color, text, false, true, onChange, onAction))(context)
                    .apply { onFocusChangeListener = ToolPanelFocusListener(false, onFocus) }
            },
            modifier = Modifier.fillMaxWidth().padding(vertical = 2.dp),
            onRelease = { if (com.melrorio.xime.util.editText === it) com.melrorio.xime.util.editText = null },
        )
        Text(
            if (generating) "生成中..." else "输入上下文后按回车生成",
            color = color.copy(alpha = 0.5f), fontSize = 11.sp,
        )
    }
}
