/*
 * Supplies the pieces of the hardware-keyboard toolbar: a docking test, the text locale for the
 * typed script, icon and language buttons, a candidate row and the toolbar itself. The toolbar
 * measures the window with BoxWithConstraints and turns the stored fractional position into a
 * pixel offset through HardwareToolbarGeometry. It then draws either full width at the bottom when
 * docked, or floating at that offset. One gesture handler is built once and reads settings through
 * states that current() refreshes on every composition. While a drag runs, the handler's offset
 * overrides the stored position and undocks the toolbar. Only the docked form shows the status or
 * preedit line and the candidate accessory.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowLeft
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material3.Icon
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalViewConfiguration
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.intl.LocaleList
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.melrorio.xime.service.HardwareCursorAnchor
import com.melrorio.xime.settings.FrostedGlassConfig
import com.melrorio.xime.settings.InputLanguage
import com.melrorio.xime.settings.InputScheme
import com.melrorio.xime.ui.i18n.tr
import kotlin.math.roundToInt

/** Whether the toolbar at [position] sits docked along the bottom edge. */
fun isBottomDocked(position: HardwareToolbarPosition, dockAtEdge: Boolean): Boolean =
    dockAtEdge && position.yFraction >= 1f

/** Text under [content] takes the locale of what is typed, so CJK glyphs are drawn in its own forms. */
@Composable
fun ProvideInputTextLocale(
    language: InputLanguage,
    scheme: InputScheme,
    traditional: Boolean,
    content: @Composable () -> Unit,
) {
    // Only Japanese, Korean and Chinese get a tag. Chinese gets zh-TW when traditional is set or
    // the scheme is CANGJIE; Chinese with traditional false and any other scheme gets zh-CN.
    val tag = when {
        language == InputLanguage.JAPANESE -> "ja"
        language == InputLanguage.KOREAN -> "ko"
        language == InputLanguage.CHINESE && (traditional || scheme == InputScheme.CANGJIE) -> "zh-TW"
        language == InputLanguage.CHINESE -> "zh-CN"
        else -> null
    }
    // With no tag the inherited text style is left untouched; otherwise copy changes only
    // localeList and keeps the rest of the current style.
    if (tag == null) content()
    else CompositionLocalProvider(LocalTextStyle provides LocalTextStyle.current.copy(localeList = LocaleList(tag)), content = content)
}

/** One icon button of the hardware-keyboard toolbar. */
@Composable
fun HardwareToolbarAction(
    icon: ImageVector,
    description: String,
    tag: String,
    tint: Color,
    size: Dp = 40.dp,
    selected: Boolean = false,
    onClick: () -> Unit,
) {
    // A selected button gets the tint at 16% alpha behind an 8 dp rounded shape, and an unselected
    // one a transparent fill, so size and shape are the same either way.
    Box(
        Modifier.size(size).testTag(tag)
            .background(if (selected) tint.copy(alpha = 0.16f) else Color.Transparent, RoundedCornerShape(8.dp))
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        // The icon stays 20 dp whatever size is given, so smaller buttons such as the 32 dp page
        // arrows shrink only the touch area.
        Icon(icon, description, Modifier.size(20.dp), tint = tint)
    }
}

/** The toolbar's language key: [label] names the language typed; [compact] (caps lock on) adds ⇪. */
@Composable
fun HardwareToolbarLanguageKey(
    tint: Color,
    actions: KeyboardInputActions,
    label: String,
    onClick: () -> Unit,
    size: Dp = 40.dp,
    compact: Boolean = false,
    languageTint: Color = tint,
) {
    // The description uses label as given and, with compact, adds the caps wording; the visible
    // text passes label through tr instead.
    Box(
        Modifier.size(size).semantics { contentDescription = if (compact) "$label，大写状态" else label }
            .testTag("hardware-toolbar-language").clickable(onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        Text(tr(label), color = languageTint, fontSize = 18.sp)
        if (compact) {
            // The ⇪ mark is drawn over the label in the top-end corner, smaller and in tint rather
            // than languageTint.
            Text("\u21EA", Modifier.align(Alignment.TopEnd).padding(top = 3.dp, end = 4.dp).testTag("hardware-toolbar-caps"),
                color = tint, fontSize = 12.sp, lineHeight = 12.sp)
        }
    }
}

/**
 * The candidates of the hardware keyboard in one row, each with the digit that picks it; the
 * highlighted one ([selected]) is what space picks.
 */
@Composable
fun HardwareCandidateRow(
    candidates: List<String>,
    comments: List<String>,
    selected: Int,
    visuals: CandidateBarVisuals,
    onSelect: (Int) -> Unit,
    hasPreviousPage: Boolean,
    hasNextPage: Boolean,
    onPrevious: (() -> Unit)?,
    onNext: (() -> Unit)?,
) {
    Row(Modifier.testTag("hardware-candidates"), verticalAlignment = Alignment.CenterVertically) {
        candidates.forEachIndexed { index, word ->
            val highlighted = index == selected
            Row(
                Modifier.testTag("hardware-candidate-$index")
                    .background(if (highlighted) visuals.accentColor else Color.Transparent, RoundedCornerShape(6.dp))
                    .clickable { onSelect(index) }.padding(horizontal = 6.dp, vertical = 4.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                val color = if (highlighted) visuals.selectedTextColor else visuals.textColor
                // The digit wraps at ten: index 0 shows 1, index 8 shows 9, index 9 shows 0, and
                // an index of 10 or more would repeat digits.
                Text("${(index + 1) % 10}", color = color.copy(alpha = 0.6f), fontSize = 12.sp)
                Text(word, Modifier.padding(start = 2.dp), color = color, fontSize = 18.sp)
                // Comments match candidates by index; a shorter list or an empty string shows no
                // comment, and never an error.
                comments.getOrNull(index)?.takeIf { it.isNotEmpty() }?.let {
                    Text(it, Modifier.padding(start = 2.dp), color = color.copy(alpha = 0.6f), fontSize = 12.sp)
                }
            }
        }
        // A page arrow appears only when both its callback and its page flag are present; either
        // one alone shows nothing.
        if (onPrevious != null && hasPreviousPage) {
            HardwareToolbarAction(Icons.AutoMirrored.Filled.KeyboardArrowLeft, "上一页", "hardware-candidates-previous", visuals.textColor, 32.dp, onClick = onPrevious)
        }
        if (onNext != null && hasNextPage) {
            HardwareToolbarAction(Icons.AutoMirrored.Filled.KeyboardArrowRight, "下一页", "hardware-candidates-next", visuals.textColor, 32.dp, onClick = onNext)
        }
    }
}

/**
 * The toolbar shown in place of the screen keyboard while a hardware keyboard types: the keyboard
 * key, the language key and, docked along an edge ([useEdge]), the preedit, status and candidates
 * ([accessory]) in one strip. It sits at [position] (fractions of the window) or docked at the bottom.
 */
@Composable
fun HardwareKeyboardToolbar(
    toggleInputMode: () -> Unit,
    onKeyboardKey: () -> Unit,
    openSchemaPicker: () -> Unit,
    openLanguagePicker: () -> Unit,
    background: Color,
    textColor: Color,
    insertText: (String) -> Unit,
    position: HardwareToolbarPosition,
    onPositionChange: (HardwareToolbarPosition) -> Unit,
    cursorAnchor: HardwareCursorAnchor?,
    editorBounds: HardwareCursorAnchor?,
    keepTypingVisible: Boolean,
    dockAtEdge: Boolean,
    actions: KeyboardInputActions,
    backdrop: () -> Color,
    useEdge: Boolean,
    accessory: (@Composable () -> Unit)?,
    association: Boolean,
    loadingMore: Boolean,
    candidatesVisible: Boolean,
    engineRevision: Long,
    badge: String,
    frostedGlass: FrostedGlassConfig,
    selectedColor: Color,
    accentColor: Color,
    onToggleSpeech: (() -> Unit)?,
    isVoiceMode: Boolean,
    bottomBar: Boolean,
    toggleFloating: () -> Unit,
    statusText: String?,
    capsLock: Boolean,
    hasExplicitPosition: Boolean,
    preedit: String,
    menuExpanded: Boolean,
    onCandidateLeftPressed: (Boolean) -> Unit,
) {
    // Shared by the gesture handler and the toolbar row, so both read and change the same expanded
    // flag.
    val moreExpanded = remember { mutableStateOf(false) }
    // Dragged by hand (unless its position is locked), the toolbar follows the finger inside the
    // window and is kept where it is let go; the bottom bar stays put.
    val dragging = remember { mutableStateOf<HardwareToolbarOffset?>(null) }
    BoxWithConstraints(Modifier.fillMaxSize()) {
        // Docking is dropped while a drag runs, so a docked toolbar leaves the edge and follows
        // the finger.
        val docked = (useEdge || bottomBar) && dragging.value == null
        // Built from the box's size in pixels, a width of 90% of the maximum width and a 48 dp
        // height, all converted with the current density.
        val geometry = with(LocalDensity.current) { HardwareToolbarGeometry(maxWidth.toPx(), maxHeight.toPx(), (maxWidth * 0.9f).toPx(), 48.dp.toPx()) }
        // A drag offset, while present, wins over the offset computed from the stored position.
        val at = dragging.value ?: geometry.offsetOf(position)
        val touchSlop = LocalViewConfiguration.current.touchSlop
        // The handler below is remembered without keys, so it would keep first-composition values;
        // each current() state is rewritten on every composition so the handler reads fresh ones.
        val locked = current(hasExplicitPosition)
        val resting = current(geometry.offsetOf(position))
        val currentGeometry = current(geometry)
        val onMoved = current(onPositionChange)
        val currentPosition = current(position)
        val dock = current(dockAtEdge)
        // Created once for the life of this composition; its fresh mutableStateOf(null) is state
        // that only the handler holds.
        val gesture = remember {
            HardwareToolbarGestureHandler(
                moreExpanded, touchSlop, locked, resting, mutableStateOf(null), currentGeometry, dragging, onMoved,
                currentPosition, dock,
            )
        }
        // Docked, the column sits at bottom center with a zero offset, full width and square
        // corners. Floating, it sits at top start, offset by the pixel position rounded to ints,
        // with 12 dp corners; the bottom bar never gets the drag gesture.
        Column(
            Modifier.align(if (docked) Alignment.BottomCenter else Alignment.TopStart)
                .offset { if (docked) IntOffset.Zero else IntOffset(at.x.roundToInt(), at.y.roundToInt()) }
                .then(if (bottomBar) Modifier else Modifier.pointerInput(Unit, gesture))
                .then(if (docked) Modifier.fillMaxWidth() else Modifier)
                .background(backdrop(), RoundedCornerShape(if (docked) 0.dp else 12.dp))
                .testTag("hardware-toolbar"),
        ) {
            // The line is shown only when docked; statusText, when present, takes the place of the
            // preedit.
            if (docked && (preedit.isNotEmpty() || statusText != null)) {
                Text(statusText ?: preedit, Modifier.padding(horizontal = 8.dp).testTag("hardware-toolbar-status"),
                    color = textColor, fontSize = 13.sp)
            }
            Row(verticalAlignment = Alignment.CenterVertically) {
                HardwareKeyboardToolbarRow(
                    textColor, onKeyboardKey, false,
                    {
                        // The microphone, where voice input is on: lit while a dictation runs.
                        if (onToggleSpeech != null) {
                            HardwareToolbarAction(Icons.Filled.Mic, "语音输入", "hardware-toolbar-voice", textColor, selected = isVoiceMode, onClick = onToggleSpeech)
                        }
                    },
                    actions, badge, toggleInputMode, capsLock, accentColor, moreExpanded,
                )
                // Candidates join the strip only when docked, shown, and not in association;
                // otherwise the row holds only the toolbar keys.
                if (docked && candidatesVisible && !association) accessory?.invoke()
            }
        }
    }
}

/** A state holding [value] as of the last composition, for a gesture that reads it when it runs. */
@Composable
private fun <T> current(value: T): MutableState<T> = remember { mutableStateOf(value) }.apply { this.value = value }
