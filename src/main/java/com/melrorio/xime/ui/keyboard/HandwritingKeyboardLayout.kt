/*
 * Builds the handwriting keyboard around HandwritingPanelContent and keeps the pad's latest
 * candidates in a state owned by this layout. While the layout is composed, it installs a hook on
 * the model. The hook commits the first candidate and bumps a reset counter that is handed to the
 * panel. Every commit goes through one lambda: it sends the text to the field and passes the
 * trimmed text to HandwritingTemplates.learnSelection. The back key runs the hook before it
 * leaves, so a pending best candidate is committed first.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.padding
import com.melrorio.xime.ui.i18n.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.melrorio.xime.handwriting.HandwritingTemplates
import com.melrorio.xime.keyboard.MainType
import com.melrorio.xime.settings.InputLanguage
import com.melrorio.xime.viewmodel.KeyboardUiState
import com.melrorio.xime.viewmodel.KeyboardViewModel

/**
 * 手写键盘：the handwriting pad of the language typed now (English while in ASCII mode), its
 * candidates committed into the field; a row of keys to leave, delete, type a space or enter, and
 * the handwriting symbols below. The pad's best candidate is what [KeyboardViewModel.confirmPendingHandwriting]
 * commits when the keyboard leaves handwriting.
 */
@Composable
fun HandwritingKeyboardLayout(
    state: KeyboardUiState,
    callbacks: KeyboardCallbacks,
    model: KeyboardViewModel,
    panelColor: Color,
    textColor: Color,
    candidateTextColor: Color,
    accentColor: Color,
    keyColor: Color,
    modifier: Modifier,
) {
    val context = LocalContext.current
    val language = if (state.isAsciiMode) InputLanguage.ENGLISH else state.inputProfile.language
    val script = HandwritingTemplates.Script.forLanguage(language)
    // Keyed on the input session id, so a new session gets a fresh state holding an empty list;
    // the DisposableEffect below is keyed on this state, so it reinstalls the hook to read the new
    // one.
    val candidates = remember(state.inputSessionId) { mutableStateOf(emptyList<String>()) }
    // Each increment gives the panel a different resetRequest value; the count only grows and its
    // size has no other meaning.
    val resetRequest = remember { mutableIntStateOf(0) }
    val commit: (String) -> Unit = { text ->
        callbacks.onCommitText?.invoke(text)
        // The picked character teaches the templates the ink it was read from.
        HandwritingTemplates.learnSelection(context, text.trim())
    }
    // The hook is installed once per model and candidates state, so it reads the commit lambda
    // through this updated state to reach the latest callbacks and context rather than those of
    // the first composition.
    val latestCommit = rememberUpdatedState(commit)
    DisposableEffect(model, candidates) {
        model.confirmPendingHandwriting = {
            candidates.value.firstOrNull()?.let { best ->
                latestCommit.value(best)
                // The counter is bumped only when there was a candidate to commit; with an empty
                // list the hook does nothing.
                resetRequest.intValue++
            }
        }
        // Removing the hook on dispose leaves confirmPendingHandwriting null whenever this layout
        // is not composed, so the back key's ?.invoke does nothing then.
        onDispose { model.confirmPendingHandwriting = null }
    }
    // The panel only reports candidates, and this layout shows them back to it; the highlighted
    // candidate is always the first, at most 10 are shown, and colors go over as ARGB Longs.
    HandwritingPanelContent(
        panelColor = panelColor,
        onCommit = commit,
        onClear = { candidates.value = emptyList() },
        onCandidatesChanged = { candidates.value = it },
        onComposingChanged = {},
        onWritingChanged = {},
        language = language,
        script = script,
        sessionId = state.inputSessionId,
        sessionLanguage = language,
        resetRequest = resetRequest.intValue,
        modifier = modifier,
        compact = state.isFloatingMode,
        bottomInset = 0,
        highlightedCandidate = 0,
        candidateLimit = 10,
        hintTextColorArgb = textColor.copy(alpha = 0.6f).toArgb().toLong(),
        candidateTextColorArgb = candidateTextColor.toArgb().toLong(),
        candidateBackgroundColorArgb = accentColor.copy(alpha = 0.2f).toArgb().toLong(),
        candidates = candidates.value,
        keyBackgroundColorArgb = keyColor.toArgb().toLong(),
        footer = {
            HandwritingFooterKey("返回", "handwriting-key-back", textColor) {
                model.confirmPendingHandwriting?.invoke()
                // When exitTemporaryHandwriting returns false, the main keyboard is switched to
                // FULL instead.
                if (!model.exitTemporaryHandwriting()) model.switchMain(MainType.FULL)
            }
            HandwritingFooterKey("⌫", "handwriting-key-delete", textColor) { callbacks.onKeyPress("delete", false) }
            HandwritingFooterKey("空格", "handwriting-key-space", textColor) { callbacks.onKeyPress("space", false) }
            HandwritingFooterKey("⏎", "handwriting-key-enter", textColor) { callbacks.onKeyPress("enter", false) }
        },
        shortcuts = SideSymbolTarget.HANDWRITING.resolve(null),
        onKey = { key ->
            if (key == "delete" || key == "space" || key == "enter") callbacks.onKeyPress(key, false)
            else callbacks.onCommitText?.invoke(key)
        },
    )
}

@Composable
private fun HandwritingFooterKey(label: String, tag: String, color: Color, onClick: () -> Unit) {
    Text(
        text = label,
        color = color,
        modifier = Modifier.testTag(tag).clickable(onClick = onClick).padding(horizontal = 12.dp, vertical = 6.dp),
    )
}
