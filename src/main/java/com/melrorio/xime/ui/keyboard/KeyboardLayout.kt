package com.melrorio.xime.ui.keyboard

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.boundsInRoot
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.layout.positionInRoot
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.sp
import com.melrorio.xime.glide.GlideCandidate
import com.melrorio.xime.glide.GlideLexicon
import com.melrorio.xime.keyboard.LetterKeyRect
import com.melrorio.xime.rime.merged14Groups
import com.melrorio.xime.settings.DoublePinyinSchemes
import com.melrorio.xime.settings.InputLanguage
import com.melrorio.xime.settings.InputLayout
import com.melrorio.xime.settings.KeysConfigHelper
import com.melrorio.xime.settings.InputScheme
import com.melrorio.xime.ui.theme.KeyboardThemes
import com.melrorio.xime.viewmodel.KeyboardUiState
import com.melrorio.xime.viewmodel.KeyboardViewModel
import com.melrorio.xime.viewmodel.ShiftMode
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.launch

/** The letter rows of the QWERTY layout, top to bottom. */
internal val QwertyLetterRows = listOf("qwertyuiop", "asdfghjkl", "zxcvbnm")

/** The keys' colours of [uiState]'s theme: the letter keys, their text and the special keys. */
internal data class KeyColors(val key: Color, val text: Color, val special: Color)

internal fun keyColorsOf(uiState: KeyboardUiState): KeyColors {
    val theme = KeyboardThemes.getThemeById(uiState.themeId)
    val dark = uiState.isDarkTheme
    return KeyColors(
        KeyboardThemes.getKeyBgColorOverride(uiState.themeId, dark) ?: Color.White,
        KeyboardThemes.getKeyTextColorOverride(uiState.themeId, dark) ?: Color.Black,
        if (dark) theme.specialKeyDark else theme.specialKeyLight,
    )
}

/**
 * The letter keyboard (Chinese pinyin or English): three letter rows, shift and delete beside
 * the last, and a bottom row of the number key, the Chinese/English mode key, a comma, space, a
 * full stop and enter. Every key hands its code to [onInput]: the letter itself, "shift",
 * "delete", "number", "mode_switch", "space", "enter" or the punctuation mark. Labels follow the
 * shift state of [viewModel]; [isEnglish] gives the half-width marks. [inputState] is the text
 * being composed, when the caller has it. With glide typing on (English words, or pinyin while
 * Chinese is typed), a finger drawn across the letters is decoded when it lifts and handed to
 * [callbacks] (onGlideEnglishWords / onGlideWord); its trail is drawn while it moves. A key going
 * down tells [callbacks] (its sound and vibration).
 */
@Composable
fun KeyboardLayout(
    onInput: (String) -> Unit,
    viewModel: KeyboardViewModel,
    callbacks: KeyboardCallbacks,
    uiState: KeyboardUiState,
    isEnglish: Boolean,
    modifier: Modifier = Modifier,
    inputState: State<String>? = null,
) {
    val shiftMode by viewModel.shiftMode.collectAsState()
    val dark = uiState.isDarkTheme
    val (keyColor, textColor, specialColor) = keyColorsOf(uiState)
    val enterColor = KeyboardThemes.getEnterKeyColor(uiState.themeId, dark)
    val halfWidth = isEnglish || uiState.isAsciiMode
    val composing = inputState?.value.orEmpty().isNotEmpty()
    val preferences = LocalKeyboardInputPreferences.current
    val profile = uiState.inputProfile
    val doublePinyin = if (profile.scheme == InputScheme.DOUBLE_PINYIN) DoublePinyinSchemes.find(uiState.currentSchemaId) else null
    // Chinese glides read pinyin (full or double); other letters glide English words.
    val chineseGlide = !halfWidth && profile.language == InputLanguage.CHINESE &&
        (profile.scheme == InputScheme.PINYIN || doublePinyin != null)
    val glideOn = preferences.cursorGesture != CursorGestureMode.KEYBOARD &&
        (if (chineseGlide) preferences.chineseGlideTyping else halfWidth && preferences.glideTyping)
    // The letters' bounds are kept whether or not glide is on, so turning it on finds them laid out.
    val geometry = remember { LetterGeometry {} }
    val trail = remember { GlideTrail() }
    val previewJob = remember { GlidePreviewJob() }
    val scope = rememberCoroutineScope()
    val appContext = LocalContext.current.applicationContext
    // Where the letters sit in the window: the glide's points are moved by it into the keys' space.
    val origin = remember { arrayOf(Offset.Zero) }
    // The letter layout of the schema or chosen for its language (a merged key types its first
    // letter), else the 14-key layout's paired letters for its schemas, else a letter language's own
    // letter rows (Korean jamo, Russian ...); QWERTY for the rest.
    val fourteenKeys = !halfWidth && profile.layout == InputLayout.MERGED14
    val letterLayout = KeysConfigHelper.letterLayout(uiState.currentSchemaId, halfWidth)
    val letterRows = letterLayout?.typingRows()
        ?: if (fourteenKeys) QwertyLetterRows.map { row -> merged14Groups.filter { it[0] in row } }
        else KeysConfigHelper.getKeyRows(uiState.currentSchemaId, halfWidth)
    LaunchedEffect(glideOn) { if (glideOn) GlideLexicon.preload(appContext) }
    // The bubble over a letter pressed (with press bubbles on) or swiped; each letter's bounds in the window.
    val bubble = rememberSwipeBubbleController()
    val letterBounds = remember { HashMap<String, Rect>() }
    // The light between the keys (key_gap_light_enabled): the keys are its sources, drawn under them.
    val gapLight = rememberKeyGapLight()

    @Composable
    fun RowScope.Letter(key: String) {
        val code = key.take(1)
        KeyButton(
            text = if (shiftMode.isShifted) key.uppercase() else key,
            onClick = { onInput(code) },
            backgroundColor = keyColor,
            textColor = textColor,
            modifier = Modifier.weight(letterLayout?.widthOf(key) ?: 1f).fillMaxHeight().testTag("letter-key:$key")
                .onGloballyPositioned { c ->
                    // Each letter's bounds in the window, where the glide's points are taken.
                    val bounds = c.boundsInRoot()
                    geometry.keys.put(key[0], LetterKeyRect(bounds.left, bounds.top, bounds.width, bounds.height))
                    letterBounds[key] = bounds
                },
            onPress = { callbacks.onKeyPressDown?.invoke(code) },
            pointerHandler = rememberLetterKeyHandler(code, isEnglish, viewModel, callbacks, onInput) { state ->
                letterBounds[key]?.let { bubble.update(state, it.translate(-origin[0])) }
            },
        )
    }

    // Split, each letter row parts at its middle by the gap, cut out of the background.
    val rowWidthPx = remember { mutableIntStateOf(0) }
    val splitGap = splitGapWidth(uiState, rowWidthPx.intValue)

    @Composable
    fun RowScope.Letters(row: Int, keys: List<String>) = keys.forEachIndexed { i, key ->
        if (splitGap != null && i == splitLetterIndex(row, keys.joinToString(""), preferences.splitKeyboardRightG)) SplitGapSpacer(row, splitGap)
        Letter(key)
    }

    @Composable
    fun RowScope.Special(label: String, code: String, weight: Float, fontSize: Int = 14) {
        KeyButton(
            text = label,
            onClick = { onInput(code) },
            backgroundColor = specialColor,
            textColor = textColor,
            modifier = Modifier.weight(weight).fillMaxHeight().testTag("key:$code"),
            fontSize = fontSize.sp,
            onPress = { callbacks.onKeyPressDown?.invoke(code) },
        )
    }

    CompositionLocalProvider(LocalKeyGapLight provides gapLight) {
        Box(modifier = modifier.fillMaxWidth().onSizeChanged { rowWidthPx.intValue = it.width }) {
            KeyGapLightLayer(gapLight, Modifier.matchParentSize())
            Column(
                modifier = Modifier.fillMaxSize().onGloballyPositioned { origin[0] = it.positionInRoot() }.glideTyping(
                    glideOn, geometry, { origin[0] }, trail,
                    onTrace = { xs, ys ->
                        val keys = geometry.keys.toMap()
                        val shift = viewModel.shiftMode.value
                        // The preview shown for this glide is held, so the release takes it over.
                        val held = callbacks.holdGlidePreview?.invoke()
                        scope.launch {
                            glideTraceUpdate(
                                keys, xs, ys, held, viewModel, chineseGlide, EmptyCoroutineContext, callbacks, appContext,
                                doublePinyin, previewJob.left, uiState.isAsciiMode, shift, onInput,
                            )
                        }
                    },
                    // While the finger moves, the trail so far is decoded and its word previewed; one
                    // decoding runs at a time, a move meanwhile runs it again on the newer trail.
                    onProgress = { tracker ->
                        val gesture = trail.gesture
                        if (previewJob.gesture != gesture) {
                            previewJob.job?.cancel(null)
                            previewJob.job = null
                            previewJob.gesture = gesture
                            previewJob.moved = false
                            @Suppress("UNCHECKED_CAST")
                            previewJob.english = if (chineseGlide) null else runCatching {
                                callbacks.glidePreviewer?.invoke() as ((List<GlideCandidate>, (String) -> String) -> GlideEnglishPreview?)?
                            }.getOrNull()
                            previewJob.left = if (chineseGlide) runCatching { callbacks.t9LeftContext() }.getOrNull() else null
                        }
                        previewJob.points = { tracker().let { it.pointsX.toFloatArray() to it.pointsY.toFloatArray() } }
                        if (previewJob.job?.isActive == true) {
                            previewJob.moved = true
                        } else {
                            val shift = viewModel.shiftMode.value
                            val case: (String) -> String = { word ->
                                if (shift.isShifted) word.replaceFirstChar { it.uppercaseChar() } else word
                            }
                            previewJob.job = scope.launch {
                                glideProgressUpdate(
                                    previewJob, geometry, trail, gesture, chineseGlide, callbacks, uiState,
                                    previewJob.left, appContext, doublePinyin, previewJob.english, case,
                                )
                            }
                        }
                    },
                    // A glide given up without a release ends its preview.
                    onEnd = { callbacks.onEndGlidePreview?.invoke() },
                ),
            ) {
                letterRows.forEachIndexed { index, letters ->
                    Row(modifier = Modifier.fillMaxWidth().weight(1f)) {
                        when (index) {
                            // The middle row is half a key narrower on each side.
                            1 -> {
                                Spacer(Modifier.weight(0.5f))
                                Letters(index, letters)
                                Spacer(Modifier.weight(0.5f))
                            }
                            2 -> {
                                val shiftLabel = when (shiftMode) {
                                    ShiftMode.CAPS -> "⇪"
                                    else -> "⇧"
                                }
                                KeyButton(
                                    text = shiftLabel,
                                    onClick = { onInput("shift") },
                                    backgroundColor = if (shiftMode.isShifted) enterColor else specialColor,
                                    textColor = textColor,
                                    modifier = Modifier.weight(1.5f).fillMaxHeight().testTag("key:shift"),
                                    onLongClick = { onInput("shift_caps") },
                                    onPress = { callbacks.onKeyPressDown?.invoke("shift") },
                                    pointerHandler = rememberShiftKeyHandler(viewModel, callbacks, onInput),
                                )
                                Letters(index, letters)
                                ActionKeyButton(
                                    text = "删除",
                                    onClick = { onInput("delete") },
                                    backgroundColor = specialColor,
                                    contentColor = textColor,
                                    modifier = Modifier.weight(1.5f).fillMaxHeight().testTag("key:delete"),
                                    onLongClick = { onInput("delete") },
                                    pointerHandler = rememberDeleteKeyHandler(onInput, callbacks),
                                )
                            }
                            else -> Letters(index, letters)
                        }
                    }
                }
                Row(modifier = Modifier.fillMaxWidth().weight(1f)) {
                    Special("123", "number", 1.3f)
                    // The mode key names the language keys type in now.
                    Special(LocalTextModeLabel.current, "mode_switch", 1f, 14)
                    val comma = if (halfWidth) "," else "，"
                    Special(comma, comma, 1f, 18)
                    SpaceKeyButton(
                        onClick = { onInput("space") },
                        backgroundColor = keyColor,
                        textColor = textColor,
                        label = if (composing) "选定" else uiState.inputProfile.language.displayName,
                        modifier = Modifier.weight(4f).fillMaxHeight().testTag("key:space")
                            .spaceCursorDrag(preferences, callbacks.onCursorMove)
                            // A dictation hold slid to a lock target locks on, slid up cancels.
                            .spaceVoiceHold(
                                LocalSpaceVoiceLock.current, uiState.isVoiceMode && !uiState.voiceSticky, uiState.isVoiceMode && uiState.voiceSticky,
                                preferences.voiceSwipeCancel, callbacks.onVoiceStickyToggle, callbacks.onVoiceHoldCancel, callbacks.onVoiceStickyToggle,
                            ),
                        // Held, it does the space hold the settings chose: spaces while held, or a dictation until the finger lifts.
                        pointerHandler = rememberSpaceKeyHandler({ onInput("space") }, uiState.isVoiceMode, callbacks),
                    )
                    val stop = if (halfWidth) "." else "。"
                    Special(stop, stop, 1f, 18)
                    ActionKeyButton(
                        text = uiState.enterKeyText.ifEmpty { "回车" },
                        onClick = { onInput("enter") },
                        backgroundColor = enterColor,
                        contentColor = Color.White,
                        modifier = Modifier.weight(1.7f).fillMaxHeight().testTag("key:enter"),
                    )
                }
            }
            if (glideOn) GlideTrailOverlay(trail, enterColor, Modifier.matchParentSize())
            SwipeBubble(bubble, keyColor)
            SpaceVoiceLockLayer(LocalSpaceVoiceLock.current, enterColor, keyColor, Modifier.matchParentSize())
        }
    }
}
