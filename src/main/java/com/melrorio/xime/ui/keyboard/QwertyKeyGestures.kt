package com.melrorio.xime.ui.keyboard

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.platform.LocalViewConfiguration
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.coroutineScope
import androidx.compose.ui.unit.toSize
import com.melrorio.xime.keyboard.GestureAction
import com.melrorio.xime.keyboard.OverlayRoute
import com.melrorio.xime.settings.KeysConfigHelper
import com.melrorio.xime.settings.LetterSwipeBindings
import com.melrorio.xime.viewmodel.KeyboardViewModel
import kotlin.jvm.internal.Ref

/**
 * The letter keyboard's delete key: a tap deletes, a hold repeats at the set delete speed, a swipe
 * up clears and a swipe down takes the clear back (the other way round when the delete swipe is
 * reversed), and, while the keyboard offers it, a sideways drag deletes by distance.
 */
@Composable
internal fun rememberDeleteKeyHandler(onInput: (String) -> Unit, callbacks: KeyboardCallbacks): PointerInputEventHandler {
    val preferences = LocalKeyboardInputPreferences.current
    val deleteDrag = LocalDeleteDrag.current
    val reversed = preferences.deleteSwipeReversed
    val actions = rememberUpdatedState(
        RepeatingKeyActions(
            onPress = { callbacks.onKeyPressDown?.invoke("delete") },
            onTap = { onInput("delete") },
            onRepeat = { onInput("delete") },
            onRelease = { callbacks.onKeyRelease?.invoke("delete") },
            onUp = { onInput(if (reversed) "undo" else "clear") },
            onDown = { onInput(if (reversed) "clear" else "undo") },
            upLabel = if (reversed) "上滑撤回" else "上滑清空",
            downLabel = if (reversed) "下滑清空" else "下滑撤回",
            swappedVertical = reversed,
            startDeleteDrag = deleteDrag,
            repeatIntervalMs = preferences.deleteRepeatSpeed.intervalMs,
        ),
    )
    return remember { repeatingKeyHandler { actions.value } }
}

/**
 * The letter keyboard's space bar, run by [SpaceKeyButtonPointerHandler]: a tap types a space
 * ([onClick]), held it does the space hold the settings chose (repeat: spaces while held; voice:
 * a dictation until let go, [voiceOn] when one is on; cursor: cursor mode, the drag itself
 * being [spaceCursorDrag]'s).
 */
@Composable
internal fun rememberSpaceKeyHandler(onClick: () -> Unit, voiceOn: Boolean, callbacks: KeyboardCallbacks): PointerInputEventHandler {
    val preferences = LocalKeyboardInputPreferences.current
    val voiceLock = LocalSpaceVoiceLock.current
    val view = LocalView.current
    val scope = rememberCoroutineScope()
    val cursorUnitPx = rememberCursorUnitPx()
    val click = remember { mutableStateOf(onClick) }.apply { value = onClick }
    val voice = remember { mutableStateOf(voiceOn) }.apply { value = voiceOn }
    val press = remember { mutableStateOf<Any?>(null) }.apply { value = { callbacks.onKeyPressDown?.invoke("space") } }
    val release = remember { mutableStateOf<Any?>(null) }.apply { value = { callbacks.onKeyRelease?.invoke("space") } }
    val voiceStart = remember { mutableStateOf<(() -> Unit)?>(null) }.apply { value = { callbacks.onVoiceHoldStart(false) } }
    val voiceEnd = remember { mutableStateOf<(() -> Unit)?>(null) }.apply { value = callbacks.onVoiceHoldEnd }
    val voiceCancel = remember { mutableStateOf<(() -> Unit)?>(null) }.apply { value = callbacks.onVoiceHoldCancel }
    return remember(preferences, voiceLock, cursorUnitPx) {
        SpaceKeyButtonPointerHandler(
            preferences, cursorUnitPx, voiceLock, scope, preferences.effectiveSpaceHold, FloatArray(2), view, false,
            KeyGapLightTrigger(), mutableStateOf(false), press, voice, mutableStateOf<Any?>(null), mutableStateOf(false),
            mutableStateOf<((Boolean) -> Unit)?>(null), click, voiceStart, mutableStateOf(false), mutableFloatStateOf(0f), mutableStateOf(false),
            mutableStateOf<Rect?>(null), mutableStateOf(false), mutableFloatStateOf(0f), mutableStateOf(false), mutableFloatStateOf(0f),
            mutableStateOf<Any?>(null), mutableStateOf<Any?>(null), voiceEnd, voiceCancel, release,
        )
    }
}

/**
 * What a swipe [direction] ("up" or "down") on letter [key] does: the user's letter swipe binding
 * (text typed as it is, or an editing action), else the symbol set on the key for that direction;
 * null when it does nothing.
 */
private fun letterSwipeAction(
    key: String,
    direction: String,
    english: Boolean,
    bindings: Map<String, String>,
    callbacks: KeyboardCallbacks,
    viewModel: KeyboardViewModel,
    onInput: (String) -> Unit,
): (() -> Unit)? {
    val type = { text: String -> callbacks.onCommitText?.invoke(text) ?: onInput(text) }
    val binding = bindings["${key.lowercase()}.$direction"]
    if (binding != null) {
        return when {
            binding.startsWith("text:") -> ({ type(binding.removePrefix("text:")) })
            binding == "clipboard" -> ({ viewModel.showOverlay(OverlayRoute.Clipboard()) })
            else -> ({ callbacks.onToolbarEditingAction?.invoke(binding) })
        }
    }
    val symbol = if (direction == "up") {
        KeysConfigHelper.getSwipeUpCommitValue(key, english)
    } else {
        KeysConfigHelper.getKeyGesture(key, english)?.swipeDown
            ?.takeIf { it.action == GestureAction.COMMIT }?.let { it.value.ifEmpty { it.label } }?.takeIf { it.isNotEmpty() }
    }
    return symbol?.let { { type(it) } }
}

/**
 * A letter key's gestures, run by [ExclusiveKeyGestureLambda]: a tap types the letter through
 * [onInput] (a press still held when another key is pressed is typed first, and a second finger on
 * the same key types it again); up and down type what [letterSwipeAction] finds for them. What the
 * key shows while pressed or swiped goes to [onBubble].
 */
@Composable
internal fun rememberLetterKeyHandler(
    key: String,
    english: Boolean,
    viewModel: KeyboardViewModel,
    callbacks: KeyboardCallbacks,
    onInput: (String) -> Unit,
    onBubble: ((SwipeState) -> Unit)? = null,
): PointerInputEventHandler {
    val preferences = LocalKeyboardInputPreferences.current
    val bindings = if (english) preferences.letterSwipeBindingsAlt else preferences.letterSwipeBindings
    val up = letterSwipeAction(key, "up", english, bindings, callbacks, viewModel, onInput)
    val down = letterSwipeAction(key, "down", english, bindings, callbacks, viewModel, onInput)
    // Held: with the letter bubble on, the letter's cases and tones to slide across (a letter is
    // typed as its key, a toned vowel committed as it is); with corner symbols on long press, the
    // upper one.
    val choices = if (preferences.letterLongPressMenu) letterLongPressChoices(key) else emptyList()
    val symbol = up.takeIf { preferences.symbolInputMode == SymbolInputMode.LONG_PRESS }
    val menu = remember { mutableStateOf(SwipeState()) }
    val menuCells = remember { mutableStateOf<LongPressMenuCells?>(null) }
    val cellPx = with(LocalDensity.current) { LongPressMenuCell.toPx() }
    val actions = rememberUpdatedState(
        KeyGestureActions(
            text = key,
            onPress = { callbacks.onKeyPressDown?.invoke(key) },
            onTap = { onInput(key) },
            onUp = up?.let { { _: String -> it() } },
            onDown = down?.let { { _: String -> it() } },
            upText = bindings["${key.lowercase()}.up"]?.let { LetterSwipeBindings.label(it) },
            downText = bindings["${key.lowercase()}.down"]?.let { LetterSwipeBindings.label(it) },
            onPreview = { menu.value = it; onBubble?.invoke(it) },
            longPressDelayMs = if (choices.isNotEmpty()) LocalViewConfiguration.current.longPressTimeoutMillis
                else symbol?.let { (preferences.symbolLongPressSeconds * 1000).toLong() },
            longPressItems = choices,
            // The menu opens on the letter, a cell per item to its right (where the key draws it).
            longPressMenuCells = { x, count -> LongPressMenuCells(x - cellPx / 2f, cellPx * count, cellPx).also { menuCells.value = it } },
            keyWidth = cellPx,
            onLongPressSelect = LongPressChoiceHandler(null, null, callbacks.onCommitText, onInput, english),
            onLongPress = symbol,
        ),
    )
    return remember {
        object : PointerInputEventHandler, LongPressMenuHolder {
            override val longPressMenu get() = menu.value
            override val longPressMenuCells get() = menuCells.value

            override suspend fun PointerInputScope.invoke() = coroutineScope {
                val gesture = ExclusiveKeyGestureLambda(Ref.ObjectRef(), { actions.value }, this, false, false, 24.dp.toPx())
                awaitPointerEventScope { with(gesture) { invoke() } }
            }
        }
    }
}

/** A held letter's choices: the letter, its capital, and for a pinyin vowel (v for ü) its four tones. */
internal fun letterLongPressChoices(key: String): List<String> {
    val tones = mapOf("a" to "āáǎà", "e" to "ēéěè", "i" to "īíǐì", "o" to "ōóǒò", "u" to "ūúǔù", "v" to "ǖǘǚǜ")
    val letter = key.lowercase()
    if (letter.length != 1 || !letter[0].isLetter()) return emptyList()
    return listOf(letter, letter.uppercase()) + tones[letter].orEmpty().map { it.toString() }
}

/**
 * Types a long-press choice: a letter (one of [letters], or any ASCII letter) as its key through
 * [commitTarget], anything else (a toned vowel, a symbol) as it is through [commitFallback], or
 * through the target when there is none.
 */
internal fun commitLongPressChoice(
    choice: String,
    commitFallback: ((String) -> Unit)?,
    commitTarget: ((String) -> Unit)?,
    letters: String,
) {
    val letter = choice.length == 1 && (choice[0].lowercaseChar() in letters.lowercase() || choice[0] in 'a'..'z' || choice[0] in 'A'..'Z')
    (if (letter) commitTarget else commitFallback ?: commitTarget)?.invoke(choice)
}

/** A key's pointer handler whose long-press menu the key draws while it is open. */
internal interface LongPressMenuHolder {
    val longPressMenu: SwipeState

    /** Where the open menu's cells lie across the key (px from its left edge), as a slide picks them; null: centred. */
    val longPressMenuCells: LongPressMenuCells?
}

/**
 * The shift key's touches as [shiftCapsPointerHandler] takes them: a tap gives one capital, a
 * second tap within the double-tap time locks capitals, and held, shift stays on for the keys
 * typed meanwhile. Its shift actions go to [onInput], its going down and up to [callbacks].
 */
@Composable
internal fun rememberShiftKeyHandler(
    viewModel: KeyboardViewModel,
    callbacks: KeyboardCallbacks,
    onInput: (String) -> Unit,
): PointerInputEventHandler {
    val press = rememberUpdatedState(callbacks.onKeyPressDown)
    val release = rememberUpdatedState(callbacks.onKeyRelease?.let { r -> { r("shift") } })
    val click = rememberUpdatedState(onInput)
    return remember(viewModel) {
        val lastTap = Ref.LongRef().apply { element = Long.MIN_VALUE }
        val bounds = mutableStateOf(Rect.Zero)
        val none: State<Nothing?> = mutableStateOf(null)
        PointerInputEventHandler {
            awaitEachGesture {
                // The key's own bounds: a finger leaving them drags, which no tap follows.
                bounds.value = Rect(Offset.Zero, size.toSize())
                shiftCapsPointerHandler(
                    mutableStateOf(false), viewModel, lastTap, null, mutableStateOf(false), press, none, none,
                    bounds, none, release, click, none, mutableStateOf(false),
                )
            }
        }
    }
}
