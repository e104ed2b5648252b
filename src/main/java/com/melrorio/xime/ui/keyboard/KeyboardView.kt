/*
 * Builds the keyboard's root view and the cards laid over it. KeyboardView collects the view
 * model's flows (layout state, page, candidate page, strip and view state) and derives from them
 * the layout to show, the colours, the width, the split-gap state and the punctuation mode. It
 * hands all of this to KeyboardViewContent, some as composition locals and the rest as arguments.
 * Side effects report each composed layout back to the callbacks, attach the T9 controller, and
 * reset or sync the layout when the session, schema or ASCII mode changes. ForgetLearningConfirm
 * chooses between the plain KeyboardConfirmCard and CandidatePinCard, and both draw on
 * keyboardCardColors, which reads the palette that KeyboardView provides. Small helpers set the
 * floating width, panel reveal, handwriting slot, text locale and split gap.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.runtime.produceState
import com.melrorio.xime.settings.NineKeyFuzzyReadings
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import android.content.res.Configuration
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.rememberTransition
import androidx.compose.animation.core.snap
import androidx.compose.animation.core.tween
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import com.melrorio.xime.settings.BackgroundConfig
import com.melrorio.xime.settings.InputScheme
import android.content.Context
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.MutableTransitionState
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.MaterialTheme
import com.melrorio.xime.ui.i18n.Text
import com.melrorio.xime.ui.i18n.tr
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.intl.LocaleList
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.melrorio.xime.clipboard.ClipboardItem
import com.melrorio.xime.clipboard.ClipboardLiveQuery
import com.melrorio.xime.clipboard.ClipboardManager
import com.melrorio.xime.keyboard.KeyboardPage
import com.melrorio.xime.keyboard.MainType
import com.melrorio.xime.keyboard.OverlayRoute
import com.melrorio.xime.keyboard.textMainType
import com.melrorio.xime.keyboard.underlyingPage
import com.melrorio.xime.service.CandidateState
import com.melrorio.xime.service.shownPreedit
import com.melrorio.xime.settings.InputLanguage
import com.melrorio.xime.settings.InputModes
import com.melrorio.xime.settings.InputLayout
import com.melrorio.xime.settings.InputProfile
import com.melrorio.xime.settings.InputProfiles
import com.melrorio.xime.settings.KeysConfigHelper
import com.melrorio.xime.settings.LayoutKind
import com.melrorio.xime.settings.SettingsPreferences
import com.melrorio.xime.speech.RecognitionState
import com.melrorio.xime.ui.menubar.ConnectedClipboardBoard
import com.melrorio.xime.ui.theme.BackgroundImageSlot
import com.melrorio.xime.ui.theme.KeyboardThemes
import com.melrorio.xime.ui.theme.LocalKeyboardBackgroundMotion
import com.melrorio.xime.ui.theme.LocalMaterialPalette
import com.melrorio.xime.ui.theme.MaterialPalette
import com.melrorio.xime.ui.theme.keyboardBackground
import com.melrorio.xime.ui.theme.resolveKeyboardPalette
import com.melrorio.xime.viewmodel.KeyboardUiState
import com.melrorio.xime.viewmodel.KeyboardViewModel
import com.melrorio.xime.rime.RimeProcessResult

/**
 * Uses compositionLocalOf, so a change recomposes only the readers. The default of 1f holds
 * wherever no ancestor provides a value, and the provider list in KeyboardView does not set this
 * local.
 */
val LocalStretchFactor = compositionLocalOf { 1f }

/**
 * Defaults to false when no ancestor provides it. KeyboardView's provider list does not set it, so
 * its value comes only from a provider placed around or inside this view.
 */
val LocalSuppressCursorMove = compositionLocalOf { false }


// ── 固定按键 chip 动作菜单 ──
// 全屏 scrim 居中的键盘内卡片，点击空白处关闭。

@Composable
fun CandidatePinCard(
    title: String,
    subtitle: String?,
    actions: List<PinCardAction>,
    modifier: Modifier,
    onDismiss: () -> Unit,
    chips: List<String>,
    onChipClick: (String) -> Unit,
) {
    // The colours follow LocalMaterialPalette when it is present, so a card shown inside
    // KeyboardView takes that palette's surface brightness and accent. The Box below fills the
    // modifier's area with the scrim, and a tap on it calls onDismiss with no ripple, because
    // indication is null. Its test tag is the same one the plain forget card uses.
    val colors = keyboardCardColors()
    // 全屏 scrim 居中
    Box(
        modifier = modifier
            .background(colors.scrim, RectangleShape)
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null,
                onClick = onDismiss,
            )
            .testTag("forget-learning-confirm"),
        contentAlignment = Alignment.Center,
    ) {
        // Capped at 360dp, wider than KeyboardConfirmCard's 300dp cap, and centred by the scrim
        // Box's alignment.
        Card(
            modifier = Modifier.widthIn(max = 360.dp),
            shape = RoundedCornerShape(16.dp),
            colors = CardDefaults.cardColors(containerColor = colors.card),
        ) {
            Column(modifier = Modifier.padding(16.dp)) {
                // The title is the word passed in, drawn with the fully qualified material3 Text
                // rather than the imported i18n Text that the subtitle and buttons use.
                androidx.compose.material3.Text(
                    text = title,
                    style = MaterialTheme.typography.titleMedium,
                    modifier = Modifier.fillMaxWidth(),
                    textAlign = TextAlign.Center,
                )
                // A null subtitle drops its spacer as well, so the title is not followed by an
                // empty gap.
                if (subtitle != null) {
                    Spacer(Modifier.height(8.dp))
                    Text(
                        text = subtitle,
                        style = MaterialTheme.typography.labelMedium,
                        color = colors.secondaryText,
                        modifier = Modifier.fillMaxWidth(),
                        textAlign = TextAlign.Center,
                    )
                }
                // The chip row appears only when the list is non-empty. Each chip sends its own
                // string to onChipClick, and ConfirmCardButtons right-aligns the chips and wraps
                // them onto more lines when they overflow.
                if (chips.isNotEmpty()) {
                    Spacer(Modifier.height(8.dp))
                    ConfirmCardButtons {
                        chips.forEach { chip ->
                            androidx.compose.material3.Text(
                                text = chip,
                                color = colors.text,
                                modifier = Modifier
                                    .clickable { onChipClick(chip) }
                                    .padding(horizontal = 10.dp, vertical = 6.dp),
                            )
                        }
                    }
                }
                // This fixed 16dp gap separates the content from the action row whether or not a
                // subtitle or chips were drawn.
                Spacer(Modifier.height(16.dp))
                // 按钮区域 — FlowRow 支持动态数量的动作
                ConfirmCardButtons {
                    // Cancel always comes first and calls the same onDismiss as a tap on the
                    // scrim.
                    Text(
                        text = "取消",
                        color = colors.accent,
                        fontWeight = FontWeight.Bold,
                        modifier = Modifier
                            .clickable(onClick = onDismiss)
                            .padding(horizontal = 14.dp, vertical = 10.dp),
                    )
                    // The actions render in the caller's list order. Those flagged isDanger take
                    // the red actionDanger colour and the rest take the palette accent, and each
                    // one carries its own test tag.
                    actions.forEach { action ->
                        Text(
                            text = action.label,
                            color = if (action.isDanger) colors.actionDanger else colors.accent,
                            fontWeight = FontWeight.Bold,
                            modifier = Modifier
                                .testTag(action.testTag)
                                .clickable(onClick = action.onClick)
                                .padding(horizontal = 14.dp, vertical = 10.dp),
                        )
                    }
                }
            }
        }
    }
}

// ── 剪贴板搜索结果 ──

/**
 * 以剪贴板面板展示搜索结果；查询词取剪贴板搜索框内容与当前输入串。
 */
@Composable
fun ClipboardSearchResults(
    clipboardManager: ClipboardManager,
    candidateState: State<CandidateState>,
    includePreedit: Boolean,
    profile: InputProfile,
    items: List<ClipboardItem>,
    callbacks: KeyboardCallbacks,
    onItemClick: (ClipboardItem) -> Unit,
    modifier: Modifier,
    active: Boolean,
) {
    // The search box text is collected lifecycle-aware, so typing in the board's search field
    // recomposes this panel and rebuilds the query.
    val boardQuery by clipboardManager.boardQuery.collectAsStateWithLifecycle()
    // Reading .value here subscribes this composable to candidate changes, so the preedit part of
    // the query follows typing.
    val state = candidateState.value
    // The preedit counts only while composing; otherwise it is an empty string and the query
    // depends on the board text and includePreedit alone.
    val preedit = if (state.isComposing) shownPreedit(state, profile) else ""
    // A new ClipboardLiveQuery is built only when includePreedit, the board text or the shown
    // preedit changes, and the same instance is reused on any other recomposition.
    val liveQuery = remember(includePreedit, boardQuery, preedit) {
        ClipboardLiveQuery(boardQuery, preedit, includePreedit)
    }
    // 弹出时的进入动画
    val enter = remember { Animatable(0f) }
    // The effect keyed on Unit runs once each time this panel enters composition, fading alpha
    // from 0 to 1. Leaving composition drops the remembered Animatable, so the next entry starts
    // again from 0.
    LaunchedEffect(Unit) { enter.animateTo(1f) }
    // clipToBounds keeps the board and its fade inside the area that the modifier gives.
    Box(modifier = modifier.clipToBounds()) {
        // Only commit, delete and edit are wired here. The clear, settings, pin, copy,
        // search-change and paste callbacks are no-ops and onSearchRequest is null, while
        // searchOpen is fixed true and embedded is set.
        ConnectedClipboardBoard(
            items,
            searchOpen = true,
            backdropAttached = false,
            onClearUnpinned = {},
            onOpenSettings = {},
            onCommit = { callbacks.onClipboardCommit(it) },
            onRemove = { callbacks.onClipboardDelete(it) },
            onEdit = onItemClick,
            onPin = { _, _ -> },
            onCopy = {},
            onSearchChange = { _, _ -> },
            onPasteFallback = {},
            onSearchRequest = null,
            modifier = Modifier
                .fillMaxSize()
                .graphicsLayer { alpha = enter.value },
            embedded = true,
            liveQuery = liveQuery,
            active = active,
        )
    }
}

/** 确认卡底部按钮行：右对齐，放不下时自动换行。 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun ConfirmCardButtons(content: @Composable () -> Unit) {
    // Arrangement.End pushes the children to the right edge, and FlowRow moves the ones that do
    // not fit onto a new line instead of squeezing them.
    FlowRow(
        horizontalArrangement = Arrangement.End,
        verticalArrangement = Arrangement.Center,
    ) {
        content()
    }
}

// ===== 忘记学习确认卡 =====

/**
 * 忘记学习 / 固定候选的长按确认卡。
 *
 * - [pinned] 为 null：只显示忘记学习确认卡。
 * - [pinned] 非空：显示固定/取消固定、固定当前位置与忘记等动作。
 */
@Composable
fun ForgetLearningConfirm(
    word: String,
    message: String?,
    modifier: Modifier,
    onDismiss: () -> Unit,
    onForget: () -> Unit,
    pinned: Boolean?,
    onTogglePin: () -> Unit,
    chips: List<String>,
    onChipClick: (String) -> Unit,
    pinnedPosition: Int,
    currentPosition: Int,
    onPinAtCurrent: () -> Unit,
) {
    // With no pin state there is only the forget card. The caller's message replaces the default
    // text when it is non-null, and the return keeps the pin card from also being drawn.
    if (pinned == null) {
        KeyboardConfirmCard(
            "忘掉学习",
            message ?: "忘掉「$word」的学习记录？词库里本来有的词会回到原来的位置，自己打出来的新词会消失。",
            "忘掉",
            true,
            "forget-learning-confirm",
            modifier,
            onDismiss,
            onForget,
            items = chips,
            onItemSelected = onChipClick,
        )
        return
    }
    // 已在首位时“固定首位”即可，不再单独提供当前位置
    val canPinHere = !pinned && currentPosition >= 2
    // The list is built in a fixed order: the pin or unpin toggle, then the optional pin-here
    // action, then forget.
    val actions = buildList {
        if (pinned) {
            // Unpin and 固定首位 share the "-extra" test tag because only one of them is ever in the
            // list.
            add(PinCardAction("取消固定", "forget-learning-confirm-extra", PinCardIcon.Unpin, false, onTogglePin))
        } else {
            add(PinCardAction("固定首位", "forget-learning-confirm-extra", PinCardIcon.Pin, false, onTogglePin))
            // Adds a PinAt icon that carries the same position shown in the label, and the click
            // goes to onPinAtCurrent rather than the toggle.
            if (canPinHere) {
                add(
                    PinCardAction(
                        "固定当前位置($currentPosition)",
                        "forget-learning-confirm-extra2",
                        PinCardIcon.PinAt(currentPosition),
                        false,
                        onPinAtCurrent,
                    ),
                )
            }
        }
        // Forget is always the last action and the only one flagged as danger, so it is drawn in
        // the red action colour.
        add(PinCardAction("忘记", "forget-learning-confirm-forget", PinCardIcon.Forget, true, onForget))
    }
    // The elvis binds around the whole if, so a non-null message always wins. Otherwise a pinned
    // word with pinnedPosition 2 gets "已固定在第 2 位", and an unpinned word or a position below 1 gets
    // null, which hides the subtitle.
    val subtitle = message ?: if (pinned && pinnedPosition >= 1) "已固定在第 $pinnedPosition 位" else null
    // The word is the card's title, and the chips pass through unchanged.
    CandidatePinCard(word, subtitle, actions, modifier, onDismiss, chips, onChipClick)
}

/**
 * Holds a starter for a delete-drag session rather than a session. KeyboardView provides
 * callbacks.startDeleteDrag here only off handwriting and with swipe-distance delete on; otherwise
 * readers get null.
 */
val LocalDeleteDrag = staticCompositionLocalOf<(() -> DeleteDragSession?)?> { null }

/**
 * Top of the keyboard UI. It reads the view model's flows and the ui state, derives the visible
 * page, layout, colours, width, punctuation and split gap, and provides them as composition
 * locals. It then passes everything positionally to KeyboardViewContent. In preview mode it shows
 * the full main page with the schema's initial layout and sends no layout reports to the
 * callbacks.
 */
@Composable
fun KeyboardView(
    model: KeyboardViewModel,
    state: KeyboardUiState,
    callbacks: KeyboardCallbacks,
    modifier: Modifier,
    inlineSuggestions: List<*>,
    contentSlot: (@Composable () -> Unit)?,
    onFloatingMoved: (Float, Float, Float, Float) -> Unit,
    onModuleTouch: (Boolean) -> Unit,
    candidateState: State<CandidateState>,
    transitionPending: Boolean?,
    glideCandidatePreview: State<String>,
    glideRimePreview: State<RimeProcessResult?>,
    glideEnglishPreview: State<String?>,
    voiceAmplitude: State<Float>,
    voiceSpectrum: State<FloatArray>,
    onResetTransientUi: () -> Unit,
    keyboardHeightPx: Int,
    rowRange: IntRange,
    followSchemaLayout: Boolean,
    hardwareSelectedCandidate: Int?,
    hardwareKeyboardConnected: Boolean,
    dockTarget: KeyboardDockTarget?,
    onPreviewSchemaSelected: ((String) -> Unit)?,
    isPreview: Boolean,
) {
    // The lambda looks up callbacks.onHideKeyboard only when it is invoked, so it always reaches
    // the callbacks object passed in this composition.
    val onHideKeyboard: () -> Unit = { callbacks.onHideKeyboard() }
    // Recompose whenever the key configuration is reloaded.
    KeysConfigHelper.configVersion.collectAsStateWithLifecycle().value
    // This is the layout the model holds. Before it is shown, it may be replaced by the schema's
    // initial layout below.
    val keyboardLayoutState by model.keyboardState.collectAsStateWithLifecycle()
    // Following the schema layout replaces only the plain English and Chinese states, and only
    // once a schema id is known. Other layout states, such as Stroke, pass through unchanged.
    val resetToInitialLayout = followSchemaLayout &&
        state.currentSchemaId.isNotEmpty() &&
        (keyboardLayoutState == KeyboardLayoutState.English || keyboardLayoutState == KeyboardLayoutState.Chinese)
    // Preview mode, or the reset case above, shows the layout that initialKeyboardLayoutState
    // gives for the schema and ASCII mode, in place of the model's state.
    val effectiveKeyboardState = if (!isPreview && !resetToInitialLayout) {
        keyboardLayoutState
    } else {
        initialKeyboardLayoutState(state.currentSchemaId, state.isAsciiMode)
    }
    // Keyed on inputSessionId, so each new input session starts with a fresh empty queue and
    // nothing queued in the previous session carries over.
    val pendingInputs = remember(state.inputSessionId) { ArrayDeque<Any>() }
    val pageHierarchy by model.page.collectAsStateWithLifecycle()
    // Preview always shows the full main page and ignores the model's page hierarchy.
    val keyboardPage = if (isPreview) {
        KeyboardPage.Main(MainType.FULL)
    } else {
        pageHierarchy
    }
    // This is the page under any overlay. It is what the layout callback reports and what
    // KeyboardViewContent draws beneath the overlay.
    val basePage = keyboardPage.underlyingPage()
    // The transition starts hidden. Setting its targetState each composition drives the overlay's
    // show and hide animation.
    val layersVisible = remember { MutableTransitionState(false) }
    val isOverlayPage = keyboardPage is KeyboardPage.Overlay
    layersVisible.targetState = isOverlayPage
    // This stays true while the overlay is shown, while it is heading to shown, and while any
    // transition is still running. When an overlay closes, current is still true until the exit
    // finishes, so layers count as animating throughout.
    val animatingLayers = layersVisible.currentState || layersVisible.targetState || !layersVisible.isIdle
    // Holds the last overlay page shown. It is kept after keyboardPage leaves the overlay, so the
    // reveal source and KeyboardViewContent still have that overlay's route while it closes.
    var activeOverlay by remember { mutableStateOf<KeyboardPage.Overlay?>(null) }
    val overlay = keyboardPage as? KeyboardPage.Overlay
    // The write happens only when the overlay differs, because writing state during composition
    // schedules another pass and an unconditional write would repeat it.
    if (overlay != null && activeOverlay != overlay) {
        activeOverlay = overlay
    }
    val lastMainLayout by model.lastMainLayout.collectAsStateWithLifecycle()
    val candidatePageExpanded by model.candidatePageExpanded.collectAsStateWithLifecycle()
    // The candidate area's height in px, starting at 0. KeyboardViewContent receives the holder
    // itself, so whatever writes it is read by the same object.
    val candidateAreaHeightPx = remember { mutableIntStateOf(0) }
    val candidateStripExtended by model.candidateStripExtended.collectAsStateWithLifecycle()
    // Uses the current overlay or, once it has closed, the last one, so the symbol-panel check
    // holds through the exit too.
    val overlayRevealSource = keyboardPage as? KeyboardPage.Overlay ?: activeOverlay
    val symbolPanelExpanded = overlayRevealSource?.route is OverlayRoute.Symbol
    // Shares layersVisible with animatingLayers, so the reveal progress and the layer flag follow
    // one transition. The symbol panel snaps instead of tweening.
    val overlayRevealState = rememberKeyboardPanelRevealState(
        panelVisible = isOverlayPage,
        visibility = layersVisible,
        immediate = symbolPanelExpanded,
    )
    // The candidate page gets its own remembered visibility, separate from the overlay's.
    val candidatePageRevealState = rememberKeyboardPanelRevealState(
        panelVisible = candidatePageExpanded,
    )
    val singleCharFilter by model.singleCharFilter.collectAsStateWithLifecycle()
    // Folds the expanded candidate page when the candidates run out. The model's setter is the
    // only way it closes here.
    CollapseEmptyCandidatePage(
        expanded = candidatePageExpanded,
        collapseSignal = candidateState,
        deleteDragging = callbacks.isDeleteDragging,
        onCollapse = { model.setCandidatePageExpanded(false) },
    )
    val viewState by model.viewState.collectAsStateWithLifecycle()
    if (!state.isFloatingMode) {
        LocalConfiguration.current.orientation
    }
    // Runs after every successful composition and reports the page under any overlay together with
    // the layout actually shown. It is skipped in preview, so a preview never changes the
    // service's layout.
    SideEffect {
        if (!isPreview) callbacks.onKeyboardLayoutChanged(basePage, effectiveKeyboardState)
    }
    // Created once per model, with the callbacks of the first composition; later compositions
    // reuse it.
    val t9InputController = remember(model) { model.bindT9Controller(callbacks) }
    val fuzzyReadings = rememberNineKeyFuzzyReadings(state.currentSchemaId, state.inputProfile)
    // Re-attaches the controller after every composition with the current callbacks and
    // fuzzy-reading lookup. rememberNineKeyFuzzyReadings returns a new lambda on each call, so the
    // latest readings reach the model.
    SideEffect {
        model.attachT9Controller(t9InputController, callbacks, fuzzyReadings)
    }
    // Resets the layout when a new input session starts or the T9 reset signal changes, and only
    // while the layout follows the schema.
    LaunchedEffect(followSchemaLayout, state.inputSessionId, state.t9ResetSignal) {
        if (followSchemaLayout) model.resetKeyboardLayout(state)
    }
    // Restarts when ASCII mode, schema or preview changes. It passes the layout, page and view
    // state captured when the effect launched.
    LaunchedEffect(state.isAsciiMode, state.currentSchemaId, isPreview) {
        if (!isPreview) model.syncKeyboardLayout(state, effectiveKeyboardState, keyboardPage, viewState)
    }
    // A holder that survives recompositions. The model gets the holder itself, so it can compare
    // each new view state with the one it stored before.
    val previousViewState = remember { mutableStateOf<KeyboardViewState?>(null) }
    val hasPreviewSchemaPicker = onPreviewSchemaSelected != null
    // Whether a preview schema picker is present is a key, so adding or removing the picker
    // re-runs the view-state handling.
    LaunchedEffect(viewState, hasPreviewSchemaPicker) {
        model.onViewStateChanged(viewState, previousViewState, hasPreviewSchemaPicker, state, callbacks)
    }
    // Runs whenever the layout actually shown changes, including changes that come from the
    // preview or schema-follow override.
    LaunchedEffect(effectiveKeyboardState) {
        model.onLayoutStateShown(effectiveKeyboardState, keyboardPage, state, viewState)
    }
    // Both are read from KeysConfigHelper on every composition. The configVersion read above
    // recomposes this function after a reload, so these pick up the new config.
    val keyboardShadowConfig = KeysConfigHelper.keyboardShadowConfig
    val keyboardKeyConfig = KeysConfigHelper.getKeyboardKeyConfig()
    val palette = resolveKeyboardPalette(state.themeId, state.isDarkTheme)
    val backgroundColor = palette.background
    val keyColor = palette.key

    val textColor = palette.text
    val accentColor = palette.accent

    // The same theme lookup supplies the keyboard background config and, by dark mode, the
    // special-key colour.
    val keyTheme = KeyboardThemes.getThemeById(state.themeId)
    val keyboardBackgroundConfig = keyTheme.keyboardBackground
    val specialKeyColor = if (state.isDarkTheme)
        KeyboardThemes.getThemeById(state.themeId).specialKeyDark
    else
        KeyboardThemes.getThemeById(state.themeId).specialKeyLight

    // Midpoint between the keyboard background (averaged over gradient colors) and the text color.
    val mixedColor = remember(state.isDarkTheme, keyTheme, backgroundColor, textColor) {
        // Only a gradient background contributes its own colours. In dark mode colorsDark is used,
        // falling back to colors, and any other background type leaves this null.
        val bgColors = if (keyboardBackgroundConfig?.type == "gradient") {
            if (state.isDarkTheme)
                keyboardBackgroundConfig.colorsDark ?: keyboardBackgroundConfig.colors
            else
                keyboardBackgroundConfig.colors
        } else {
            null
        }
        // Each colour is ORed with an opaque alpha before its channels are averaged. A gradient of
        // 0xFF0000 and 0x0000FF averages to red 0.5, green 0, blue 0.5.
        val bgAvgColor = if (bgColors?.isNotEmpty() == true) {
            val avgR = bgColors.map { Color(it or 0xFF000000).red }.average().toFloat()
            val avgG = bgColors.map { Color(it or 0xFF000000).green }.average().toFloat()
            val avgB = bgColors.map { Color(it or 0xFF000000).blue }.average().toFloat()
            Color(avgR, avgG, avgB)
        } else {
            // Without gradient colours the palette background is used with its alpha forced to 1,
            // so a translucent background does not thin the mix.
            backgroundColor.copy(alpha = 1f)
        }
        // This takes the halfway point to the opaque text colour. Mixing the averaged (0.5, 0,
        // 0.5) with white text gives (0.75, 0.5, 0.75).
        lerp(bgAvgColor, textColor.copy(alpha = 1f), 0.5f)
    }
    val functionKeyColor = palette.function
    val functionKeyTextColor = palette.functionText
    val candidateTextColor = palette.candidateText
    val selectedTextColor = palette.selectedText
    val dividerColor = Color(if (state.isDarkTheme) 0xFF3C4043 else 0xFFDADCE0)
    val clipboardOverlay = keyboardPage as? KeyboardPage.Overlay
    val clipboardTab = (clipboardOverlay?.route as? OverlayRoute.Clipboard)?.tab
    // This comes from the extension below: 28dp when the smallest screen width is at least 600dp,
    // otherwise 22dp.
    val fullHeightDp = LocalConfiguration.current.floatingFooterHeightDp
    val screenWidthDp = LocalConfiguration.current.screenWidthDp
    val screenHeightDp = LocalConfiguration.current.screenHeightDp
    // A nine-key schema, the kana keypad and the stroke layout never count as split layouts, and
    // this choice widens the default floating width.
    val isRimeNineKeySchema = isT9Schema(state.currentSchemaId)
    val hasSplitLayout = !isRimeNineKeySchema &&
        state.inputProfile.layout.kind != LayoutKind.KANA_KEYPAD &&
        effectiveKeyboardState !is KeyboardLayoutState.Stroke
    val context = LocalContext.current
    SettingsPreferences.getKeyboardHeightDp(LocalContext.current, false)
    // A positive keyboardWidthDp wins outright. Otherwise the floating width is resolved,
    // preferring a live resize preview over the saved floating width whenever the preview is
    // positive.
    val effectiveWidthDp = state.keyboardWidthDp.takeIf { it > 0 }
    val resolvedWidthDp = if (effectiveWidthDp == null) {
        LocalClipboardPanelExpansion.current
        resolvedFloatingWidth(
            screenWidthDp,
            screenHeightDp,
            if (state.resizePreviewWidthDp <= 0) state.floatingWidthDp else state.resizePreviewWidthDp,
            hasSplitLayout,
        )
    } else {
        effectiveWidthDp
    }
    // Floating mode divides the resolved width by the screen width, so 340dp on a 400dp screen
    // gives 0.85. A docked keyboard always uses 0.85.
    val widthFraction = if (state.isFloatingMode) resolvedWidthDp.toFloat() / screenWidthDp else 0.85f
    val hasContentSlot = contentSlot != null
    // Keyed on whether a content slot exists, so adding or removing the slot resets the editing
    // flag to false.
    val resizeOpacityEditing = remember(hasContentSlot) { mutableStateOf(false) }
    val density = LocalDensity.current
    val localPreferences = rememberKeyboardInputPreferences(state.isDarkTheme)
    val isWideScreen = LocalConfiguration.current.screenWidthDp >= 600
    // The split keyboard needs a screen at least 600dp wide.
    val inputPreferences = remember(localPreferences, isWideScreen) {
        // Only the copy passed down changes; localPreferences itself keeps split enabled, so a
        // wider configuration turns split back on.
        if (localPreferences.splitKeyboardEnabled && !isWideScreen) {
            localPreferences.copy(splitKeyboardEnabled = false)
        } else {
            localPreferences
        }
    }
    // Pushes the flag into KeysConfigHelper's shared state on first composition and again each
    // time the preference changes.
    LaunchedEffect(inputPreferences.doublePinyinSemicolonOnShift) {
        KeysConfigHelper.applyDoublePinyinSemicolonOnShift(inputPreferences.doublePinyinSemicolonOnShift)
    }
    // An enclosing provider's gap is reused when there is one; otherwise this view keeps its own
    // gap for its lifetime.
    val splitGap = LocalSplitKeyboardGap.current ?: remember { SplitKeyboardGap() }
    val splitGapPreview = remember(hasContentSlot) { mutableStateOf<Float?>(null) }
    val cardDensity = LocalDensity.current
    // 16dp in px at the current density; at density 2.75 this is 44px. splitGap.update applies it
    // only when a corner is rounded.
    val cardCornerRadiusPx = with(cardDensity) { 16.dp.toPx() }
    val roundedTop = rememberRoundedKeyboardTop()
    val roundedBottom = rememberRoundedKeyboardBottom()
    // Updating after composition keeps composition itself free of writes to the gap. The gap is
    // read only by the drawing and layout that follow.
    SideEffect {
        splitGap.update(
            animatingLayers,
            inputPreferences,
            cardCornerRadiusPx,
            state,
            roundedTop,
            roundedBottom,
            candidatePageExpanded,
        )
    }
    val keyboardOpacity = state.keyboardOpacity
    // The opacity is applied here only when docked with a content slot; every other case leaves
    // the keyboard at full alpha through this modifier.
    val opacityModifier: Modifier = if (contentSlot != null && !state.isFloatingMode) {
        Modifier.graphicsLayer { alpha = keyboardOpacity }
    } else {
        Modifier
    }
    // Background motion is turned off while handwriting is expanded, even when a provider supplies
    // it.
    val backgroundMotion = LocalKeyboardBackgroundMotion.current?.takeIf { !state.handwritingExpanded }
    // Keyed on whether motion exists rather than on the motion object, so one slot survives
    // changes to that object and is dropped when motion goes away.
    val backgroundSlot = remember(backgroundMotion != null) {
        if (backgroundMotion != null) BackgroundImageSlot() else null
    }
    // Marks the moving background as covered while overlay layers animate or the candidate page is
    // open, and clears it otherwise.
    if (backgroundMotion != null) {
        SideEffect {
            backgroundMotion.covered = animatingLayers || candidatePageExpanded
        }
    }
    // The moving background gets its own graphics layer.
    val motionLayerModifier: Modifier = if (backgroundMotion != null) Modifier.graphicsLayer() else Modifier
    // Expanded handwriting drops the motion layer and keeps only the opacity modifier.
    val keyboardModifier = if (!state.handwritingExpanded) motionLayerModifier.then(opacityModifier) else opacityModifier
    // Expanded handwriting draws no keyboard background. Otherwise the theme background is drawn
    // first, then the split-gap cutout applied after it in the chain.
    val backgroundModifier = if (state.handwritingExpanded) {
        null
    } else {
        Modifier
            .keyboardBackground(keyTheme.keyboardBackground, state.isDarkTheme, backgroundColor, slot = backgroundSlot)
            .splitGapCutout(splitGap)
    }
    // Panels inherit the keyboard background except under expanded handwriting, where they get a
    // plain Modifier.
    val panelBackgroundModifier: Modifier = if (!state.handwritingExpanded) InheritedKeyboardBackground else Modifier
    val panelUsesKeyboardBackground = panelSeesKeyboardBackground(
        keyboardBackgroundConfig,
        inputPreferences.frostedGlass.enabled,
    )
    // Zero or negative stored sizes fall back to the keyboard's, as handwritingPanelSlot shows
    // below.
    val handwritingSlot = handwritingPanelSlot(
        state.handwritingNormalHeightDp,
        state.handwritingControlsWidthDp,
        state.handwritingControlsOffsetX,
        state.keyboardWidthDp,
        state.keyboardHeightDp,
        state.handwritingExpanded,
    )
    // Reset to 0 whenever floating mode toggles, and provided to descendants only while floating.
    val floatingBottomOffset = remember(state.isFloatingMode) { mutableFloatStateOf(0f) }
    val keyboardUndockFollow = remember { KeyboardUndockFollow() }
    // rememberUpdatedState lets the lambda remembered below read the current listening flag
    // without being rebuilt.
    val isListening = rememberUpdatedState(state.voiceRecognitionState == RecognitionState.LISTENING)
    // The key-gap light follows the voice level while listening.
    val keyGapLightVoice = remember(voiceAmplitude) { { if (isListening.value) voiceAmplitude.value else 0f } }
    val scope = rememberCoroutineScope()
    // Both the editor and its dismissed flag are new for each input session.
    val inlineQuickActionEditor = remember(state.inputSessionId) { InlineQuickActionEditor(scope) }
    val quickActionDismissed = remember(state.inputSessionId) { mutableStateOf(false) }
    // Clears the dismissed flag each time the editor stops being active.
    LaunchedEffect(inlineQuickActionEditor.active) {
        if (!inlineQuickActionEditor.active) quickActionDismissed.value = false
    }
    // Tells the editor about every page change, overlays included.
    LaunchedEffect(keyboardPage) {
        inlineQuickActionEditor.onPageChanged(keyboardPage)
    }
    val inlineQuickActionEditing = rememberInlineQuickActionEditing()
    // Finishes any edit when the preference reads off. The preference is read once per context, so
    // this restarts only when the context changes.
    LaunchedEffect(inlineQuickActionEditing) {
        if (!inlineQuickActionEditing) inlineQuickActionEditor.finish()
    }
    // Full-width punctuation follows the schema's "full_shape" switch, falling back to the saved setting.
    val fullWidthPunctuation = if (!state.isAsciiMode && !state.inputProfile.language.typesLettersDirectly) {
        // The schema's full_shape switch at index 1 means full width and any other index means
        // half width. Without that switch, the saved "punctuation_full_width" setting is used,
        // defaulting to true; ASCII mode and direct-letter languages are always half width.
        state.schemaSwitches.firstOrNull { it.name == "full_shape" }?.let { it.currentIndex == 1 }
            ?: LocalContext.current.getSharedPreferences("kime_settings", Context.MODE_PRIVATE)
                .getBoolean("punctuation_full_width", true)
    } else {
        false
    }
    // Written to KeysConfigHelper's shared field on every composition, not only on change.
    KeysConfigHelper.cornerFullWidth = fullWidthPunctuation
    val spaceVoiceLock = remember { SpaceVoiceLockState() }
    // The narrow 0.5 slot needs all four: not handwriting, a last main layout of Chinese or
    // English, ASCII or a non-kana layout, and no active split. Any miss gives 0.8, which is also
    // the local's default.
    val modeSlotWeight = if (
        keyboardPage.textMainType() != MainType.HANDWRITING &&
        (lastMainLayout is KeyboardLayoutState.Chinese || lastMainLayout is KeyboardLayoutState.English) &&
        (state.isAsciiMode || state.inputProfile.layout.kind != LayoutKind.KANA_KEYPAD) &&
        (!inputPreferences.splitKeyboardEnabled || !supportsSplitKeyboard(state.currentSchemaId, state.isAsciiMode))
    ) {
        0.5f
    } else {
        0.8f
    }
    // The mode key's language: its name, or where the app language renames it (中文 → Chinese, too
    // long for the key) its badge as the hardware toolbar shows it (中 → CN).
    val language = state.inputProfile.language
    // If tr returns the display name unchanged, the name is shown; if it returns anything else,
    // the badge is shown instead.
    val languageFace = if (tr(language.displayName) == language.displayName) language.displayName else language.badge()
    // tickInputFeedback forwards the key code together with the current callbacks to the model.
    val tickInputFeedback: (Int) -> Unit = { keyCode -> model.tickInputFeedback(keyCode, callbacks) }
    val onVoiceHoldStart: (Boolean) -> Unit = { sticky -> callbacks.onVoiceHoldStart(sticky) }
    // Every value here is scoped to KeyboardViewContent. Explicit width is true for a positive
    // keyboardWidthDp, or when docked with a positive fixedWidthDp or a content slot. The text
    // style gains a locale list only when inputTextLocaleTag returns a tag, and that list is
    // remembered per tag.
    CompositionLocalProvider(
        LocalInlineQuickActionEditor provides inlineQuickActionEditor,
        LocalSpaceVoiceLock provides spaceVoiceLock,
        LocalKeyGapLightVoice provides keyGapLightVoice,
        LocalKeyboardUndockFollow provides keyboardUndockFollow,
        LocalKeyboardResizeOpacityEditing provides if (hasContentSlot) resizeOpacityEditing else null,
        LocalSplitKeyboardGap provides splitGap,
        LocalDpPerMillimeter provides rememberDpPerMillimeter(),
        LocalSplitGapPreview provides if (hasContentSlot) splitGapPreview else null,
        LocalFloatingBottomClearance provides if (state.isFloatingMode) floatingBottomOffset else null,
        LocalMaterialPalette provides MaterialPalette(backgroundColor, accentColor),
        LocalKeyboardExplicitWidth provides
            (state.keyboardWidthDp > 0 || (!state.isFloatingMode && (state.fixedWidthDp > 0 || hasContentSlot))),
        LocalModeSlotWeight provides modeSlotWeight,
        LocalKeyCornerRadius provides keyboardKeyConfig.cornerRadius.dp,
        LocalTextStyle provides LocalTextStyle.current.let { style ->
            inputTextLocaleTag(
                state.inputProfile.language,
                state.inputProfile.scheme,
                inputPreferences.traditionalOutput,
            )?.let { tag ->
                style.copy(localeList = remember(tag) { LocaleList(tag) })
            } ?: style
        },
        LocalTextModeLabel provides
            tr(when {
                // Handwriting shows the language face, checked before the English layout.
                keyboardPage.textMainType() == MainType.HANDWRITING -> languageFace
                // The English main layout shows "ABC" regardless of language.
                lastMainLayout is KeyboardLayoutState.English -> "ABC"
                // Non-kana layouts ask the schema's capabilities: kanaCase gives the fixed escaped
                // label, and otherwise the language face is shown.
                state.inputProfile.layout.kind != LayoutKind.KANA_KEYPAD -> {
                    val capabilities = InputProfiles.describe(state.currentSchemaId).capabilities
                    if (capabilities.kanaCase) "\u3042\u3044\u3046" else languageFace
                }
                else -> "\u3042\u3044\u3046"
            }),
        LocalKeyboardPunctuation provides
            if (state.isCalculatorMode && state.inputProfile.language != InputLanguage.JAPANESE) {
                // Calculator mode provides no punctuation, except for Japanese.
                null
            } else {
                // The flags passed are full-width punctuation, whether the language is Japanese,
                // and whether Chinese is typed outside ASCII mode.
                KeyboardPunctuation(
                    fullWidthPunctuation,
                    state.inputProfile.language == InputLanguage.JAPANESE,
                    !state.isAsciiMode && state.inputProfile.language == InputLanguage.CHINESE,
                )
            },
        LocalKeyboardInputPreferences provides inputPreferences,
        LocalDeleteDrag provides callbacks.startDeleteDrag.takeIf {
            // Off handwriting and with swipe-distance delete on, keys get the delete-drag starter;
            // otherwise they get null.
            keyboardPage.textMainType() != MainType.HANDWRITING && inputPreferences.swipeDistanceDelete
        },
        LocalEnterKeyColors provides KeyboardKeyColors(
            KeyboardThemes.getEnterKeyColor(state.themeId, state.isDarkTheme),
            functionKeyTextColor,
        ),
        LocalFunctionKeyColors provides KeyboardKeyColors(
            functionKeyColor,
            functionKeyTextColor,
        ),
        LocalKeyboardInputActions provides KeyboardInputActions(
            state.isAsciiMode,
            tickInputFeedback,
            callbacks.onCursorMove,
            callbacks.onCursorMoveVertical,
            onVoiceHoldStart,
            callbacks.onVoiceModeChange,
            callbacks.onVoiceStickyToggle,
            callbacks.onVoiceHoldEnd,
            callbacks.onVoiceHoldCancel,
            state.isSttEnabled,
            InputModes.available(state.schemas).map { it.schemaId },
            InputModes.selectedId(state.currentSchemaId, state.isAsciiMode),
            state.currentSchemaId.takeIf { state.isAddressField },
            callbacks.onSwitchSchema,
            callbacks.onCommitText,
            state.isVoiceMode,
            state.voiceSticky,
            callbacks.onCommitExactText,
        ),
    ) {
        // Every argument is positional, so its order must match KeyboardViewContent's parameter
        // list exactly. Adding or moving one means changing both places in step.
        KeyboardViewContent(
            keyboardUndockFollow,
            modifier,
            density,
            screenWidthDp,
            screenHeightDp,
            rowRange,
            state,
            widthFraction,
            fullHeightDp,
            keyboardHeightPx,
            hasContentSlot,
            inputPreferences,
            callbacks,
            keyboardOpacity,
            backgroundColor,
            mixedColor,
            onFloatingMoved,
            dockTarget,
            floatingBottomOffset,
            onModuleTouch,
            contentSlot,
            backgroundModifier,
            keyboardModifier,
            inlineQuickActionEditor,
            resolvedWidthDp,
            backgroundMotion,
            backgroundSlot,
            splitGap,
            candidateState,
            model,
            basePage,
            onPreviewSchemaSelected,
            keyboardPage,
            handwritingSlot,
            layersVisible,
            overlayRevealState,
            keyColor,
            textColor,
            accentColor,
            onResetTransientUi,
            effectiveKeyboardState,
            onHideKeyboard,
            inlineQuickActionEditing,
            candidateTextColor,
            singleCharFilter,
            glideRimePreview,
            glideEnglishPreview,
            hardwareSelectedCandidate,
            transitionPending,
            candidatePageExpanded,
            candidateStripExtended,
            glideCandidatePreview,
            hardwareKeyboardConnected,
            voiceAmplitude,
            voiceSpectrum,
            dividerColor,
            selectedTextColor,
            inlineSuggestions,
            candidateAreaHeightPx,
            t9InputController,
            panelBackgroundModifier,
            panelUsesKeyboardBackground,
            candidatePageRevealState,
            animatingLayers,
            spaceVoiceLock,
            functionKeyColor,
            functionKeyTextColor,
            keyboardKeyConfig,
            isPreview,
            keyboardShadowConfig,
            specialKeyColor,
            activeOverlay,
            symbolPanelExpanded,
            context,
            pendingInputs,
            quickActionDismissed,
            splitGapPreview,
        )
    }
}

// ── What the keyboard view provides to its keys and panels ──

/** The voice level the key-gap light follows; null without voice. */
val LocalKeyGapLightVoice = staticCompositionLocalOf<(() -> Float)?> { null }

/** Millimetres of the screen in dp, for keys sized in real length. */
val LocalDpPerMillimeter = staticCompositionLocalOf { 160f / 25.4f }

/** The floating keyboard's lift above its lowest place, in px; null while docked. */
val LocalFloatingBottomClearance = staticCompositionLocalOf<MutableFloatState?> { null }

/** Whether the keyboard was given its width rather than filling the window. */
val LocalKeyboardExplicitWidth = staticCompositionLocalOf { false }

/** Set while the resize overlay edits the keyboard's opacity; null without the overlay. */
val LocalKeyboardResizeOpacityEditing = staticCompositionLocalOf<MutableState<Boolean>?> { null }

/** Follows the finger while the keyboard is dragged off its dock. */
internal val LocalKeyboardUndockFollow = staticCompositionLocalOf<KeyboardUndockFollow?> { null }

/** The width of the mode key's slot in the bottom row, in key widths. */
val LocalModeSlotWeight = staticCompositionLocalOf { 0.8f }

/**
 * Converts physical dpi to dp per millimetre: xdpi 420 and density 2.625 give 420 / 25.4 / 2.625 ≈
 * 6.30. It is recomputed only when either metric changes.
 */
@Composable
fun rememberDpPerMillimeter(): Float {
    val metrics = LocalContext.current.resources.displayMetrics
    return remember(metrics.xdpi, metrics.density) { metrics.xdpi / 25.4f / metrics.density }
}

/** The strip under the floating keyboard that holds its move handle, in dp. */
val Configuration.floatingFooterHeightDp: Int
    get() = if (smallestScreenWidthDp >= 600) 28 else 22

/**
 * The floating keyboard's width in dp: the saved [savedWidthDp] within the screen, or without
 * one 85% of the shorter screen side (90% for a layout that can split).
 */
fun resolvedFloatingWidth(screenWidthDp: Int, screenHeightDp: Int, savedWidthDp: Int, hasSplitLayout: Boolean): Int {
    // A positive saved width is clamped to the screen width, so 500 on a 400dp screen gives 400.
    if (savedWidthDp > 0) return savedWidthDp.coerceAtMost(screenWidthDp)
    // On a 400 × 800dp screen the shorter side is 400, which gives 360 for a split-capable layout
    // and 340 otherwise. toInt truncates any fraction.
    val shorter = minOf(screenWidthDp, screenHeightDp)
    return (shorter * (if (hasSplitLayout) 0.9f else 0.85f)).toInt()
}

/**
 * Reads the flag once per context, defaulting to false; a later change is seen only when the
 * context changes.
 */
@Composable
private fun rememberKeyboardPreference(key: String): Boolean {
    val context = LocalContext.current
    return remember(context) {
        context.getSharedPreferences("kime_settings", Context.MODE_PRIVATE).getBoolean(key, false)
    }
}

/** Whether the keyboard's top corners are rounded (setting "rounded_keyboard_top"). */
@Composable
fun rememberRoundedKeyboardTop(): Boolean = rememberKeyboardPreference("rounded_keyboard_top")

/** Whether the keyboard's bottom corners are rounded (setting "rounded_keyboard_bottom"). */
@Composable
fun rememberRoundedKeyboardBottom(): Boolean = rememberKeyboardPreference("rounded_keyboard_bottom")

/** Whether quick actions are being arranged in place on the toolbar (setting "toolbar_inline_edit"). */
@Composable
fun rememberInlineQuickActionEditing(): Boolean = rememberKeyboardPreference("toolbar_inline_edit")

/**
 * The reveal of a panel over the keys: [visibility] follows [panelVisible], and the progress
 * runs from 0 (hidden) to 1 (shown), at once when [immediate].
 */
@Composable
fun rememberKeyboardPanelRevealState(
    panelVisible: Boolean,
    visibility: MutableTransitionState<Boolean> = remember { MutableTransitionState(panelVisible) },
    immediate: Boolean = false,
): KeyboardPanelRevealState {
    // Assigning the target during composition is what starts the transition. The default
    // visibility starts at the first panelVisible, so a panel visible from the start does not
    // animate in.
    visibility.targetState = panelVisible
    val transition = rememberTransition(visibility, "panel-reveal")
    // Maps shown to 1 and hidden to 0. Immediate snaps to the target, and otherwise a 180ms tween
    // runs.
    val progress = transition.animateFloat(
        transitionSpec = { if (immediate) snap() else tween(180) },
        label = "panel-reveal-progress",
    ) { shown -> if (shown) 1f else 0f }
    // A new state object is made only when the visibility or the progress state changes.
    return remember(visibility, progress) { KeyboardPanelRevealState(visibility, progress) }
}

/** Folds the expanded candidate page once it has no candidates left, unless a delete drag runs. */
@Composable
fun CollapseEmptyCandidatePage(
    expanded: Boolean,
    collapseSignal: State<CandidateState>,
    deleteDragging: () -> Boolean,
    onCollapse: () -> Unit,
) {
    // Reading .value subscribes to candidate changes, so the effect re-keys when the list becomes
    // empty or filled.
    val empty = collapseSignal.value.candidates.isEmpty()
    LaunchedEffect(expanded, empty) {
        // The drag check runs only when the effect launches. If a drag ends while the page is
        // still expanded and empty, nothing collapses until expanded or empty changes.
        if (expanded && empty && !deleteDragging()) onCollapse()
    }
}

/**
 * Whether panels over the keys let the keyboard's background show through: an image or gradient
 * background, or frosted glass.
 */
fun panelSeesKeyboardBackground(config: BackgroundConfig?, frostedGlass: Boolean): Boolean =
    frostedGlass || (config != null && config.type != "solid")

/**
 * Where the handwriting panel sits: expanded, over the whole keyboard; otherwise its normal
 * height and the controls' width and offset (each falling back to the keyboard's).
 */
fun handwritingPanelSlot(
    normalHeightDp: Int,
    controlsWidthDp: Int,
    controlsOffsetXDp: Int,
    keyboardWidthDp: Int,
    keyboardHeightDp: Int,
    expanded: Boolean,
): HandwritingPanelSlot =
    if (expanded) {
        // Expanded handwriting takes the keyboard's full width and height with no offset.
        HandwritingPanelSlot(keyboardWidthDp, keyboardHeightDp, 0)
    } else {
        // Non-positive sizes fall back to the keyboard's, so a width of 0 on a 360dp keyboard
        // gives 360. The offset is passed through as is.
        HandwritingPanelSlot(
            if (controlsWidthDp > 0) controlsWidthDp else keyboardWidthDp,
            if (normalHeightDp > 0) normalHeightDp else keyboardHeightDp,
            controlsOffsetXDp,
        )
    }

/**
 * The locale the typed text is drawn in, so shared Han characters take the right regional form:
 * Chinese in simplified or [traditional] script, Japanese, Korean; null for the others.
 */
fun inputTextLocaleTag(language: InputLanguage, scheme: InputScheme, traditional: Boolean): String? = when (language) {
    // Cangjie always gets the traditional-script locale, even with traditional output off.
    InputLanguage.CHINESE -> if (traditional || scheme == InputScheme.CANGJIE) "zh-Hant" else "zh-Hans"
    InputLanguage.JAPANESE -> "ja"
    InputLanguage.KOREAN -> "ko"
    else -> null
}

/**
 * Takes the keyboard's current look: the gap shows only on a split keyboard while no layer
 * animates over it and the candidate page is closed; blank areas filled hide the hole.
 */
fun SplitKeyboardGap.update(
    animatingLayers: Boolean,
    preferences: KeyboardInputPreferences,
    cornerRadiusPx: Float,
    state: KeyboardUiState,
    roundedTop: Boolean,
    roundedBottom: Boolean,
    candidatePageExpanded: Boolean,
) {
    // Exposing the gap needs split enabled, a schema and mode that support split, no layer
    // animating and the candidate page closed. Opening an overlay hides the gap until its
    // transition is idle.
    exposed = preferences.splitKeyboardEnabled &&
        supportsSplitKeyboard(state.currentSchemaId, state.isAsciiMode) &&
        !animatingLayers && !candidatePageExpanded
    // Fill-blank-areas is copied straight from the preferences.
    filled = preferences.fillBlankAreas
    // A floating keyboard rounds both edges; docked, each edge follows its own setting.
    cornerTop = state.isFloatingMode || roundedTop
    cornerBottom = state.isFloatingMode || roundedBottom
    // With neither edge rounded the radius is 0, whatever radius was passed in.
    cornerRadius = if (cornerTop || cornerBottom) cornerRadiusPx else 0f
}

/**
 * The pinyin syllables a nine-key digit span reads as under the fuzzy-pinyin settings, built off
 * the main thread; none until built, or when no fuzzy rule is on.
 */
@Composable
fun rememberNineKeyFuzzyReadings(schemaId: String, profile: InputProfile): (String) -> List<String> {
    val context = LocalContext.current
    // Restarts when the context, schema or profile changes, and gives null until the build
    // finishes.
    val readings by produceState<NineKeyFuzzyReadings?>(null, context, schemaId, profile) {
        // The build runs on Dispatchers.Default, keeping it off the main thread.
        value = withContext(Dispatchers.Default) {
            NineKeyFuzzyReadingsLambda(context, null, 0).invoke(this) as NineKeyFuzzyReadings?
        }
    }
    // The lambda returns an empty list while the readings are null or the digit span has no entry,
    // and otherwise the pinyin of each reading.
    return { digits -> readings?.index?.get(digits)?.map { it.pinyin }.orEmpty() }
}

// A confirmation card laid over a scrim; tapping the scrim dismisses it.
@Composable
fun KeyboardConfirmCard(
    title: String,
    message: String,
    confirmText: String,
    destructive: Boolean,
    testTag: String,
    modifier: Modifier,
    onDismiss: () -> Unit,
    onConfirm: () -> Unit,
    onSecondary: () -> Unit = {},
    onTertiary: () -> Unit = {},
    items: List<String>? = null,
    onItemSelected: (String) -> Unit = {},
) {
    // Shares keyboardCardColors with CandidatePinCard, so both cards follow the provided palette.
    val colors = keyboardCardColors()
    // The scrim fills the given modifier's area. A tap on it calls onDismiss with no ripple, and
    // the caller's testTag marks the scrim.
    Box(
        modifier = modifier
            .background(colors.scrim)
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null,
                onClick = onDismiss,
            )
            .testTag(testTag),
        contentAlignment = Alignment.Center,
    ) {
        // Capped at 300dp, narrower than the pin card's 360dp.
        Card(
            modifier = Modifier.widthIn(max = 300.dp),
            shape = RoundedCornerShape(16.dp),
            colors = CardDefaults.cardColors(containerColor = colors.card),
        ) {
            // The same testTag is passed in, and the body derives its item and confirm tags from
            // it.
            KeyboardConfirmCardContent(
                colors = colors,
                title = title,
                items = items,
                testTag = testTag,
                onItemSelected = onItemSelected,
                message = message,
                onDismiss = onDismiss,
                onSecondary = onSecondary,
                onTertiary = onTertiary,
                onConfirm = onConfirm,
                confirmText = confirmText,
                destructive = destructive,
            )
        }
    }
}

/** The body of [KeyboardConfirmCard]: title, message, the optional choices, then cancel and confirm. */
@Composable
fun KeyboardConfirmCardContent(
    colors: KeyboardCardColors,
    title: String,
    items: List<String>?,
    testTag: String,
    onItemSelected: (String) -> Unit,
    message: String,
    onDismiss: () -> Unit,
    onSecondary: () -> Unit,
    onTertiary: () -> Unit,
    onConfirm: () -> Unit,
    confirmText: String,
    destructive: Boolean,
) {
    // The content is laid out top to bottom: title, message, optional item row, then the button
    // row.
    Column(modifier = Modifier.padding(16.dp)) {
        Text(
            text = title,
            style = MaterialTheme.typography.titleMedium,
            color = colors.text,
            modifier = Modifier.fillMaxWidth(),
            textAlign = TextAlign.Center,
        )
        Spacer(Modifier.height(8.dp))
        Text(
            text = message,
            style = MaterialTheme.typography.bodyMedium,
            color = colors.secondaryText,
            modifier = Modifier.fillMaxWidth(),
        )
        // Null and empty lists are treated alike, and both skip the item row together with its
        // spacer.
        if (!items.isNullOrEmpty()) {
            Spacer(Modifier.height(8.dp))
            // All items share the tag "$testTag-item", and a click sends the item's own string to
            // onItemSelected.
            ConfirmCardButtons {
                items.forEach { item ->
                    androidx.compose.material3.Text(
                        text = item,
                        color = colors.text,
                        modifier = Modifier
                            .testTag("$testTag-item")
                            .clickable { onItemSelected(item) }
                            .padding(horizontal = 10.dp, vertical = 6.dp),
                    )
                }
            }
        }
        // This fixed gap comes before the button row whether or not items were drawn.
        Spacer(Modifier.height(16.dp))
        ConfirmCardButtons {
            // Cancel calls the same onDismiss as a tap on the scrim.
            Text(
                text = "取消",
                color = colors.accent,
                fontWeight = FontWeight.Bold,
                modifier = Modifier
                    .clickable(onClick = onDismiss)
                    .padding(horizontal = 14.dp, vertical = 10.dp),
            )
            // Confirm is tagged "$testTag-confirm" and turns red when destructive.
            Text(
                text = confirmText,
                color = if (destructive) colors.actionDanger else colors.accent,
                fontWeight = FontWeight.Bold,
                modifier = Modifier
                    .testTag("$testTag-confirm")
                    .clickable(onClick = onConfirm)
                    .padding(horizontal = 14.dp, vertical = 10.dp),
            )
        }
    }
}

/** The colours of the cards laid over the keyboard. */
data class KeyboardCardColors(
    val card: Color,
    val text: Color,
    val scrim: Color,
    val secondaryText: Color,
    val accent: Color,
    val actionDanger: Color,
)

/** Card colours for the keyboard's surface: a light or dark card after its luminance, its accent. */
@Composable
fun keyboardCardColors(): KeyboardCardColors {
    /**
     * Outside KeyboardView no palette is provided, so the theme's surface and primary colours
     * stand in.
     */
    val palette = LocalMaterialPalette.current
        ?: MaterialPalette(MaterialTheme.colorScheme.surface, MaterialTheme.colorScheme.primary)
    /**
     * The card's mode is chosen from surface luminance: below 0.5 counts as dark, so a black
     * surface gives dark cards.
     */
    val dark = palette.surface.luminance() < 0.5f
    val text = if (dark) Color(0xFFE8EAED) else Color(0xFF202124)
    /**
     * The scrim is 32% black and the secondary text is the main text at 70% alpha. The card and
     * danger colours are fixed; only the accent comes from the palette.
     */
    return KeyboardCardColors(
        card = if (dark) Color(0xFF2D2F33) else Color.White,
        text = text,
        scrim = Color.Black.copy(alpha = 0.32f),
        secondaryText = text.copy(alpha = 0.7f),
        accent = palette.accent,
        actionDanger = Color(0xFFD93025),
    )
}

/** One action of the candidate pin card. */
data class PinCardAction(
    val label: String,
    val testTag: String,
    val icon: PinCardIcon,
    val isDanger: Boolean,
    val onClick: () -> Unit,
)

/** The icon shown beside a pin card action. */
sealed interface PinCardIcon {
    data object Pin : PinCardIcon
    data object Unpin : PinCardIcon
    data object Forget : PinCardIcon
    /**
     * Carries the position the action pins to; ForgetLearningConfirm builds it as
     * PinAt(currentPosition).
     */
    data class PinAt(val position: Int) : PinCardIcon
}

/** 全拼/双拼在字母键盘、MERGED14 或单字母分区的合并键盘上用拖选改句。 */
fun usesSentenceDragEdit(profile: InputProfile): Boolean {
    val layout = profile.layout
    val kind = layout.kind
    val scheme = profile.scheme
    // Any scheme other than full or double pinyin never uses drag editing.
    if (scheme != InputScheme.DOUBLE_PINYIN && scheme != InputScheme.PINYIN) {
        return false
    }
    // The alphabetic kind and the MERGED14 layout always qualify.
    if (kind == LayoutKind.ALPHABETIC || layout == InputLayout.MERGED14) {
        return true
    }
    // Any remaining kind other than MERGED, such as a nine-key pad, returns false.
    if (kind != LayoutKind.MERGED) {
        return false
    }
    // A merged layout qualifies only when KeysConfigHelper reports single-letter sections for its
    // id.
    return KeysConfigHelper.isSingleLetterSection(layout.id)
}
