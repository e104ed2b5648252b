/*
 * Builds the strip above the keyboard keys, plus the toolbar icons and labels other menus reuse.
 * CandidateBar picks its content from the CandidateBarState case. When idle it shows the Toolbar
 * row. For candidates it shows a cancel button, the composition or its caret editor,
 * CandidateStrip and an expand button. For associations it shows the same strip without long press
 * or paging, and for the clipboard a single chip. End buttons go through BarButton, which drops
 * any button whose callback is null, so the bar's layout depends on which callbacks the caller
 * sets. stateLabel, ToolbarButtonIcon and toolbarButtonIcon turn a ToolbarButtonItem into the text
 * and picture shown for it.
 */
@file:JvmName("CandidateBarKt")

package com.melrorio.xime.ui.keyboard

import android.graphics.BitmapFactory
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.FormatListBulleted
import androidx.compose.material.icons.filled.Adjust
import androidx.compose.material.icons.filled.Apps
import androidx.compose.material.icons.filled.BlurOn
import androidx.compose.material.icons.filled.ClosedCaption
import androidx.compose.material.icons.filled.ContentPaste
import androidx.compose.material.icons.filled.Dialpad
import androidx.compose.material.icons.filled.DocumentScanner
import androidx.compose.material.icons.filled.Draw
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.EmojiEmotions
import androidx.compose.material.icons.filled.Extension
import androidx.compose.material.icons.filled.FormatSize
import androidx.compose.material.icons.filled.Gesture
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.KeyboardArrowLeft
import androidx.compose.material.icons.filled.Language
import androidx.compose.material.icons.filled.Lightbulb
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material.icons.filled.MusicNote
import androidx.compose.material.icons.filled.PictureInPicture
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.Swipe
import androidx.compose.material.icons.filled.Tag
import androidx.compose.material.icons.filled.Translate
import androidx.compose.material.icons.filled.ViewModule
import androidx.compose.material.icons.filled.Vibration
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.sp
import com.melrorio.xime.keyboard.KeyboardPage
import com.melrorio.xime.keyboard.ToolbarAction
import com.melrorio.xime.keyboard.ToolbarButton
import com.melrorio.xime.keyboard.ToolbarButtonItem
import com.melrorio.xime.rime.PinyinEditSession

/**
 * The strip above the keys. With nothing typed it is the toolbar: the menu button, then one button
 * per [toolbarActions] entry, then the hide-keyboard button. With candidates or associations it is a
 * scrolling strip of them (a tap picks one through [callbacks], a long press reports it), with the
 * cancel button in front and the expand button behind. A fresh clipboard entry shows as one chip
 * that opens the clipboard.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun CandidateBar(
    state: CandidateBarState,
    page: KeyboardPage,
    expanded: Boolean,
    visuals: CandidateBarVisuals,
    callbacks: CandidateBarCallbacks,
    toolbarActions: List<ToolbarAction>,
    modifier: Modifier = Modifier,
    compositionText: String = "",
    preeditEditing: PinyinEditSession? = null,
    onOpenPreeditEditor: ((Int?) -> Unit)? = null,
    onMovePreeditCaret: ((Int) -> Unit)? = null,
) {
    ScaledCandidateBar(1.0f) {
        // The caller's modifier comes first, then full width and height, the bar background and
        // the candidate-bar tag.
        Row(
            modifier = modifier.fillMaxWidth().fillMaxHeight().background(visuals.backgroundColor)
                .testTag("candidate-bar"),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            when (state) {
                // Idle shows the toolbar; each other case fills the row with its own buttons and
                // content.
                CandidateBarState.Idle -> Toolbar(page, expanded, visuals, callbacks, toolbarActions)
                is CandidateBarState.ChineseCandidates -> {
                    BarButton("cancel", callbacks.onCancelInput) { CandidateBarCloseIcon(false, visuals) }
                    // A tap on the composition opens its editor: the code with its caret, edited in place.
                    if (preeditEditing != null) {
                        // A tap in the code puts the caret there (the caret mark itself not counted).
                        val editorLayout = remember { mutableStateOf<TextLayoutResult?>(null) }
                        // Tap slop of 6 dp, converted to pixels for this density and handed to
                        // snapPreeditTap.
                        val slopPx = with(LocalDensity.current) { 6.dp.toPx() }
                        // The code is shown with U+2038 inserted at the caret: text ni'hao with
                        // caret 2 shows as ni‸'hao.
                        Text(
                            preeditEditing.text.take(preeditEditing.caret) + "\u2038" + preeditEditing.text.drop(preeditEditing.caret),
                            Modifier.padding(horizontal = 4.dp).pointerInput(preeditEditing, onMovePreeditCaret) {
                                // Keyed on the session and the callback, so the detector restarts
                                // with each new editing session. A tap before any layout exists is
                                // ignored.
                                detectTapGestures { offset ->
                                    val at = snapPreeditTap(editorLayout.value ?: return@detectTapGestures, offset, slopPx) { it == '\'' }
                                    // The caret mark takes one place in the shown text, so
                                    // positions after it are one more than in the code. For nihao
                                    // with caret 2, shown as ni‸hao, a snapped position of 4 moves
                                    // the caret to 3, while a position of 1 stays 1.
                                    onMovePreeditCaret?.invoke(if (at > preeditEditing.caret) at - 1 else at)
                                }
                            }.testTag("preedit-editor"), color = visuals.accentColor,
                            fontSize = 13.sp, maxLines = 1, onTextLayout = { editorLayout.value = it },
                        )
                    } else if (compositionText.isNotEmpty()) {
                        // Without an editing session, a non-empty composition is shown as a label
                        // whose tap opens the editor through onOpenPreeditEditor.
                        PreeditLabel(
                            compositionText, visuals, onOpenPreeditEditor, Modifier.padding(horizontal = 4.dp).testTag("preedit"),
                            visuals.dividerColor,
                        )
                    }
                    // inputText is the strip's load key, so asking for more starts over with each
                    // new input. Paging is on only when state.hasMore, sentence selection only
                    // when onSentenceSelection is set, and pulling to expand only while not
                    // expanded.
                    CandidateStrip(
                        state.candidates, state.highlightIndex, state.inputText, visuals,
                        callbacks.onCandidateSelect, callbacks.onCandidateLongPress,
                        callbacks.onCandidateStripNearEnd.takeIf { state.hasMore },
                        callbacks.takeIf { it.onSentenceSelection != null },
                        callbacks.onShowMoreCandidates.takeUnless { expanded },
                    )
                    // The toggle icon follows expanded; with onShowMoreCandidates null the button
                    // is absent.
                    BarButton("expand", callbacks.onShowMoreCandidates) { CandidateBarToggleIcon(expanded, visuals) }
                }
                is CandidateBarState.AssociationOnly -> {
                    BarButton("cancel", callbacks.onClearAssociation) { CandidateBarCloseIcon(true, visuals) }
                    // Associations use an empty load key and have no long press and no near-end
                    // loading. A null onAssociationSelect falls back to onCandidateSelect.
                    CandidateStrip(
                        state.associations, state.highlightIndex, "", visuals,
                        callbacks.onAssociationSelect ?: callbacks.onCandidateSelect, null, null,
                    )
                    BarButton("expand", callbacks.onShowMoreCandidates) { CandidateBarToggleIcon(expanded, visuals) }
                }
                is CandidateBarState.ClipboardDisplay -> {
                    BarButton("back", callbacks.onDismissClipboardPreview) {
                        Icon(Icons.Default.KeyboardArrowLeft, "关闭", tint = visuals.textColor)
                    }
                    // The single clip is wrapped in a list for ClipboardPreviewItemContent, whose
                    // result is called with the item scope and the index.
                    val clips = listOf(state.text)
                    LazyRow(Modifier.weight(1f).fillMaxHeight(), verticalAlignment = Alignment.CenterVertically) {
                        items(clips.size) { ClipboardPreviewItemContent(clips, visuals, callbacks, 4.dp)(this, it) }
                    }
                    // The clip is pasted by a tap; the board opens from the button after it.
                    BarButton("clipboard", callbacks.onOpenClipboard) {
                        Icon(Icons.AutoMirrored.Filled.FormatListBulleted, "打开剪贴板", tint = visuals.accentColor)
                    }
                }
            }
        }
    }
}

/**
 * The composition as typed. A tap hands [onTap] the number of letters before it (null when the tap
 * could not be placed), where the editor puts its caret.
 */
@Composable
internal fun PreeditLabel(
    displayText: String,
    visuals: CandidateBarVisuals,
    onTap: ((Int?) -> Unit)?,
    modifier: Modifier = Modifier,
    textColor: Color = visuals.dividerColor,
    maxLines: Int = 1,
) {
    // One tap recorder per label, kept across recompositions and shared by the click, the
    // recording modifier and the layout callback.
    val tap = remember { PreeditTapPoint() }
    val slopPx = with(LocalDensity.current) { 6.dp.toPx() }
    // onTap receives what tap.lettersBefore gives for the recorded point and the 6 dp slop. With
    // onTap null the label is not clickable.
    Text(
        displayText,
        // The down is recorded inside the click, which would take it first.
        Modifier.clickable(enabled = onTap != null) { onTap?.invoke(tap.lettersBefore(slopPx)) }
            .then(tap.record()).then(modifier).then(tap.textModifier()),
        color = textColor, fontSize = 13.sp, maxLines = maxLines,
        onTextLayout = { tap.textLayout = it },
    )
}

/**
 * The idle row has the menu button, one equal-width slot per action, then the hide button. An
 * action without a press menu uses a plain click and long click.
 */
@Composable
private fun RowScope.Toolbar(
    page: KeyboardPage,
    expanded: Boolean,
    visuals: CandidateBarVisuals,
    callbacks: CandidateBarCallbacks,
    actions: List<ToolbarAction>,
) {
    // onLogoClick wins over onLeadingAction, and with both null there is no menu button. The icon
    // is 22 dp times LocalCandidateSizeFactor, for example 26.4 dp at factor 1.2.
    BarButton("menu", callbacks.onLogoClick ?: callbacks.onLeadingAction) {
        Icon(Icons.Default.Apps, "菜单", Modifier.size((LocalCandidateSizeFactor.current * 22f).dp), tint = visuals.textColor)
    }
    // Takes the width the end buttons leave, split evenly because each slot has weight 1: five
    // actions get a fifth each.
    Row(Modifier.weight(1f).fillMaxHeight(), verticalAlignment = Alignment.CenterVertically) {
        for (action in actions) {
            // A button with a press menu opens it on a long press; the finger then slides to an option.
            // The gesture reads the latest action, so a new one does not cut short a press under way.
            val menu = action.pressMenu
            // The remembered values here belong to the loop position, not to the action.
            // Reordering the actions therefore leaves each slot's menu state and interaction
            // source where they were.
            val latest = rememberUpdatedState(action)
            val menuState = remember { ToolbarPressMenuState() }
            val scope = rememberCoroutineScope()
            val source = remember { MutableInteractionSource() }
            // With a press menu, the slot records its top-left screen position on every placement
            // and runs the press-menu gestures. pointerInput(Unit) never restarts, so the gestures
            // read the action through latest.
            Box(
                Modifier.weight(1f).fillMaxHeight()
                    .then(
                        if (menu == null) Modifier.combinedClickable(onLongClick = action.onLongClick, onClick = action.onClick)
                        else Modifier.onGloballyPositioned { menuState.origin = it.localToScreen(Offset.Zero) }
                            .pointerInput(Unit) {
                                ToolbarPressMenuGestures(source, { latest.value.onClick() }, { latest.value.pressMenu }, {}, menuState, scope).run(this)
                            },
                    )
                    .testTag("toolbar:" + action.item.id)
                    .semantics { contentDescription = action.item.label },
                contentAlignment = Alignment.Center,
            ) {
                // The popup is composed only for actions with a press menu, ahead of the icon.
                if (menu != null) ToolbarPressMenuPopup(menuState)
                ToolbarButtonIcon(
                    action.item, if (action.active) visuals.accentColor else visuals.textColor,
                    Modifier.size((LocalCandidateSizeFactor.current * 22f).dp), active = action.active,
                )
            }
        }
    }
    // The hide button's toggle icon shows expanded only when the page is an overlay.
    BarButton("hide", callbacks.onHideKeyboard) { CandidateBarToggleIcon(expanded && page is KeyboardPage.Overlay, visuals) }
}

/** A square button at either end of the bar; without [onClick] it is left out. */
@OptIn(ExperimentalFoundationApi::class)
@Composable
private fun BarButton(tag: String, onClick: (() -> Unit)?, icon: @Composable () -> Unit) {
    // Returning before the Box removes the slot entirely, so the bar's ends shrink when a callback
    // is absent.
    if (onClick == null) return
    // At least 40 dp wide and the bar's full height, so the whole end is the touch target.
    Box(
        Modifier.fillMaxHeight().widthIn(min = 40.dp).combinedClickable(onClick = onClick).testTag("bar:$tag"),
        contentAlignment = Alignment.Center,
    ) { icon() }
}

/**
 * The scrolling candidates. [highlight] is drawn in the accent colour. Reaching the end asks for
 * more through [onNearEnd] once per [loadKey].
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
private fun RowScope.CandidateStrip(
    candidates: List<String>,
    highlight: Int,
    loadKey: String,
    visuals: CandidateBarVisuals,
    onSelect: (Int) -> Unit,
    onLongPress: ((Int) -> Unit)?,
    onNearEnd: (() -> Unit)?,
    sentenceSelection: CandidateBarCallbacks? = null,
    onPullExpand: (() -> Unit)? = null,
) {
    val listState = rememberLazyListState()
    val textSize = rememberCandidateTextSize()
    // Pulled past either end, the strip expands the candidate page.
    PullToExpandCandidates(onPullExpand != null, { onPullExpand?.invoke() }, visuals.dividerColor, Modifier.weight(1f).fillMaxHeight()) {
    // Pulling is enabled only when onPullExpand is set. The LazyRow fills the area the pull
    // wrapper takes.
    LazyRow(Modifier.fillMaxSize(), state = listState, verticalAlignment = Alignment.CenterVertically) {
        itemsIndexed(candidates) { index, text ->
            // A drag along the first candidate (a sentence) picks its characters, reported by index.
            val textLayout = remember { mutableStateOf<TextLayoutResult?>(null) }
            // Only the first candidate gets the drag, and only when sentence callbacks are given;
            // the other candidates get no extra modifier.
            val sentenceDrag = if (index == 0 && sentenceSelection != null) {
                Modifier.pointerInput(sentenceSelection) {
                    // Returns the index of the first character whose box ends right of x, else the
                    // last index; with no layout yet it is 0. With right edges 20, 40 and 60, x =
                    // 45 gives 2 and x = 70 also gives 2. Empty text gives -1.
                    fun charAt(x: Float): Int = textLayout.value?.let { layout ->
                        (0 until layout.layoutInput.text.length).firstOrNull { x < layout.getBoundingBox(it).right }
                            ?: (layout.layoutInput.text.length - 1)
                    } ?: 0
                    // The start reports the character under the touch. Each move is consumed and
                    // reports the character under the finger, and end and cancel both report the
                    // end.
                    detectHorizontalDragGestures(
                        onDragStart = { sentenceSelection.onSentenceSelection?.invoke(charAt(it.x)) },
                        onDragEnd = { sentenceSelection.onSentenceSelectionEnd?.invoke() },
                        onDragCancel = { sentenceSelection.onSentenceSelectionEnd?.invoke() },
                    ) { change, _ ->
                        change.consume()
                        sentenceSelection.onSentenceSelectionChange?.invoke(charAt(change.position.x))
                    }
                }
            } else Modifier
            // The click area includes the 10 dp padding, while the sentence drag, placed after the
            // padding, covers only the inner text area.
            Box(
                Modifier.fillMaxHeight()
                    .combinedClickable(
                        onLongClick = onLongPress?.let { { it(index) } },
                        onClick = { onSelect(index) },
                    )
                    .padding(horizontal = 10.dp)
                    .then(sentenceDrag)
                    .testTag("candidate:$index"),
                contentAlignment = Alignment.Center,
            ) {
                // material3 Text is used directly, so candidates never go through translation. The
                // font comes from AppFonts and the shadow from visuals.
                Text(
                    text,
                    color = if (index == highlight) visuals.accentColor else visuals.textColor,
                    fontSize = textSize.sp,
                    fontFamily = AppFonts.candidateFontFamily,
                    style = androidx.compose.ui.text.TextStyle(shadow = visuals.textShadow),
                    maxLines = 1,
                    onTextLayout = { textLayout.value = it },
                )
            }
        }
    }
    }
    if (onNearEnd != null) {
        // Re-evaluated as the visible items change, and true once the last visible index is within
        // three of the end: with 20 candidates, last index 17 counts. An empty list counts at
        // once, since -1 >= -3.
        val nearEnd = remember(listState, candidates) {
            androidx.compose.runtime.derivedStateOf {
                val last = listState.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: -1
                last >= candidates.size - 3
            }
        }
        // Runs again whenever the load key, the count or the flag changes, and asks for more only
        // while the flag is true. So a load that grows the list while its end is still visible
        // asks again.
        LaunchedEffect(loadKey, candidates.size, nearEnd.value) {
            if (nearEnd.value) onNearEnd()
        }
    }
}

/** The label a menu shows for [item]: its own name, or for a toggle its name with on or off. */
fun stateLabel(item: ToolbarButtonItem, active: Boolean): String {
    // Only built-in buttons listed in ToolbarButton.TOGGLES get a state suffix; a plugin item
    // always shows its bare label.
    val button = (item as? ToolbarButtonItem.Builtin)?.button
    return if (button != null && button in ToolbarButton.TOGGLES) {
        // A toggle labelled X that is active reads X：开.
        item.label + if (active) "：开" else "：关"
    } else {
        item.label
    }
}

/** The picture of a toolbar button: a plugin's own icon file, or the built-in button's symbol. */
@Composable
fun ToolbarButtonIcon(
    item: ToolbarButtonItem,
    tint: Color,
    modifier: Modifier = Modifier,
    secondaryColor: Color = Color.Unspecified,
    active: Boolean = false,
) {
    // secondaryColor replaces the tint only for an active button, and only when it is specified.
    val iconTint = if (active && secondaryColor != Color.Unspecified) secondaryColor else tint
    when (item) {
        is ToolbarButtonItem.Builtin -> Icon(toolbarButtonIcon(item.button), item.label, modifier, tint = iconTint)
        is ToolbarButtonItem.Plugin -> {
            // A plugin icon is decoded once per file and kept while the file reference stays the
            // same. A missing file or a failed decode gives null.
            val file = item.icon?.file
            val bitmap = remember(file) {
                file?.takeIf { it.isFile }?.let { BitmapFactory.decodeFile(it.path) }?.asImageBitmap()
            }
            if (bitmap != null) {
                Image(bitmap, item.label, modifier)
            } else {
                // Without a usable bitmap the plugin shows a generic extension icon, tinted like
                // the built-in ones.
                Icon(Icons.Default.Extension, item.label, modifier, tint = iconTint)
            }
        }
    }
}

/** The symbol of each built-in button. */
fun toolbarButtonIcon(button: ToolbarButton): ImageVector = when (button) {
    // As a when expression with no else branch, it must cover every ToolbarButton, so adding a
    // button fails to compile until it gets a symbol here.
    ToolbarButton.SETTINGS -> Icons.Default.Settings
    ToolbarButton.SCHEMA -> Icons.Default.Language
    ToolbarButton.CLIPBOARD -> Icons.Default.ContentPaste
    ToolbarButton.EMOJI -> Icons.Default.EmojiEmotions
    ToolbarButton.SYMBOL -> Icons.Default.Tag
    ToolbarButton.FLIP_PANEL -> Icons.Default.Info
    ToolbarButton.ARRANGE -> Icons.Default.ViewModule
    ToolbarButton.EDIT -> Icons.Default.Edit
    ToolbarButton.VOICE -> Icons.Default.Mic
    ToolbarButton.OCR -> Icons.Default.DocumentScanner
    ToolbarButton.CAPTION -> Icons.Default.ClosedCaption
    ToolbarButton.SOUND -> Icons.Default.MusicNote
    ToolbarButton.TRADITIONAL -> Icons.Default.Translate
    ToolbarButton.VIBRATION -> Icons.Default.Vibration
    ToolbarButton.FLOATING -> Icons.Default.PictureInPicture
    ToolbarButton.INCOGNITO -> Icons.Default.VisibilityOff
    ToolbarButton.FULL_SHAPE -> Icons.Default.FormatSize
    ToolbarButton.GLASS -> Icons.Default.BlurOn
    ToolbarButton.GLIDE -> Icons.Default.Gesture
    ToolbarButton.T9_FLICK -> Icons.Default.Dialpad
    ToolbarButton.FOURTEEN_SWIPE -> Icons.Default.Swipe
    ToolbarButton.KANA_HINTS -> Icons.Default.Lightbulb
    ToolbarButton.FLICK_DISC -> Icons.Default.Adjust
    ToolbarButton.HANDWRITING_LOOKUP -> Icons.Default.Draw
}
