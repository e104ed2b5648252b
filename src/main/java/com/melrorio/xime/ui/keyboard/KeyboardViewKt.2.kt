package com.melrorio.xime.ui.keyboard

import android.content.Context
import androidx.compose.animation.core.MutableTransitionState
import androidx.compose.material3.LocalTextStyle
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.intl.LocaleList
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.melrorio.xime.keyboard.KeyboardPage
import com.melrorio.xime.keyboard.MainType
import com.melrorio.xime.keyboard.OverlayRoute
import com.melrorio.xime.keyboard.textMainType
import com.melrorio.xime.keyboard.underlyingPage
import com.melrorio.xime.settings.InputLanguage
import com.melrorio.xime.settings.InputModes
import com.melrorio.xime.settings.InputProfiles
import com.melrorio.xime.settings.KeysConfigHelper
import com.melrorio.xime.settings.LayoutKind
import com.melrorio.xime.settings.SettingsPreferences
import com.melrorio.xime.speech.RecognitionState
import com.melrorio.xime.ui.theme.BackgroundImageSlot
import com.melrorio.xime.ui.theme.KeyboardThemes
import com.melrorio.xime.ui.theme.LocalKeyboardBackgroundMotion
import com.melrorio.xime.ui.theme.LocalMaterialPalette
import com.melrorio.xime.ui.theme.MaterialPalette
import com.melrorio.xime.ui.theme.keyboardBackground
import com.melrorio.xime.ui.theme.resolveKeyboardPalette
import com.melrorio.xime.viewmodel.KeyboardUiState
import com.melrorio.xime.viewmodel.KeyboardViewModel
import kotlinx.coroutines.flow.StateFlow

/**
 * Null means delete drag is unavailable.
 */
val LocalDeleteDrag = staticCompositionLocalOf<(() -> Unit)?> { null }

@Composable
fun KeyboardView(
    model: KeyboardViewModel,
    state: KeyboardUiState,
    callbacks: KeyboardCallbacks,
    modifier: Modifier,
    panelItems: List<*>,
    contentSlot: (@Composable () -> Unit)?,
    floatingFrame: @Composable (Modifier, Boolean) -> Unit,
    onFloatingResize: (Int) -> Unit,
    collapseSignal: State<Boolean>?,
    hintFlow: StateFlow<*>,
    candidateState: State<*>,
    panelState: State<*>,
    toolbarState: State<*>,
    voiceHoldState: State<Boolean>,
    resizeState: State<*>,
    onDismiss: () -> Unit,
    keyboardHeightDp: Int,
    heightRangeDp: IntRange,
    followSchemaLayout: Boolean,
    previewWidthDp: Int?,
    showFloatingHandle: Boolean,
    dockTarget: KeyboardDockTarget,
    onDockTargetChange: ((KeyboardDockTarget) -> Unit)?,
    isPreview: Boolean,
) {
    val onHideKeyboard: () -> Unit = { callbacks.onHideKeyboard() }
    // Recompose whenever the key configuration is reloaded.
    KeysConfigHelper.configVersion.collectAsStateWithLifecycle().value
    val keyboardLayoutState by model.keyboardState.collectAsStateWithLifecycle()
    // With schema-following on, plain English or Chinese layouts are rebuilt from the schema and
    // ASCII flag. Other layout states keep the model's value. An empty schema id also keeps the
    // model's value.
    val resetToInitialLayout = followSchemaLayout &&
        state.currentSchemaId.isNotEmpty() &&
        (keyboardLayoutState == KeyboardLayoutState.English || keyboardLayoutState == KeyboardLayoutState.Chinese)
    val effectiveKeyboardState = if (!isPreview && !resetToInitialLayout) {
        keyboardLayoutState
    } else {
        initialKeyboardLayoutState(state.currentSchemaId, state.isAsciiMode)
    }
    // A new queue is created when the input session changes, so queued inputs never carry over to
    // another session.
    val pendingInputs = remember(state.inputSessionId) { ArrayDeque<Any>() }
    val pageHierarchy by model.page.collectAsStateWithLifecycle()
    // Preview always renders the full main page, whatever the model's page is.
    val keyboardPage = if (isPreview) {
        KeyboardPage.Main(MainType.FULL)
    } else {
        pageHierarchy
    }
    val basePage = keyboardPage.underlyingPage()
    val layersVisible = remember { MutableTransitionState(false) }
    val isOverlayPage = keyboardPage is KeyboardPage.Overlay
    // Set on every composition, so the transition always follows the current page.
    layersVisible.targetState = isOverlayPage
    // Stays true through the whole exit animation, not just while an overlay page is current. The
    // transition is idle only once current and target are both false.
    val animatingLayers = layersVisible.currentState || layersVisible.targetState || !layersVisible.isIdle
    // Holds the last overlay after the page leaves the overlay, so the exit animation still has
    // content to draw. It is replaced only by a different overlay and never cleared here.
    var activeOverlay by remember { mutableStateOf<KeyboardPage.Overlay?>(null) }
    val overlay = keyboardPage as? KeyboardPage.Overlay
    if (overlay != null && activeOverlay != overlay) {
        activeOverlay = overlay
    }
    val lastMainLayout by model.lastMainLayout.collectAsStateWithLifecycle()
    val candidatePageExpanded by model.candidatePageExpanded.collectAsStateWithLifecycle()
    val candidateAreaHeightPx = remember { mutableIntStateOf(0) }
    val candidateStripExtended by model.candidateStripExtended.collectAsStateWithLifecycle()
    // While the overlay is leaving, the remembered overlay decides the reveal style.
    val overlayRevealSource = keyboardPage as? KeyboardPage.Overlay ?: activeOverlay
    val symbolPanelExpanded = overlayRevealSource?.route is OverlayRoute.Symbol
    val overlayRevealState = rememberKeyboardPanelRevealState(
        panelVisible = isOverlayPage,
        visibility = layersVisible,
        immediate = symbolPanelExpanded,
    )
    val candidatePageRevealState = rememberKeyboardPanelRevealState(
        panelVisible = candidatePageExpanded,
    )
    val singleCharFilter by model.singleCharFilter.collectAsStateWithLifecycle()
    CollapseEmptyCandidatePage(
        expanded = candidatePageExpanded,
        collapseSignal = collapseSignal,
        deleteDragging = callbacks.isDeleteDragging,
        onCollapse = { model.setCandidatePageExpanded(false) },
    )
    val viewState by model.viewState.collectAsStateWithLifecycle()
    if (!state.isFloatingMode) {
        // The value is discarded. Reading the composition local ties this scope to configuration
        // changes while docked.
        LocalConfiguration.current.orientation
    }
    // Runs after every committed composition. Preview never reports layout changes.
    SideEffect {
        if (!isPreview) callbacks.onKeyboardLayoutChanged(basePage, effectiveKeyboardState)
    }
    // Bound once per model. The SideEffect below reattaches it after every composition with the
    // latest callbacks and fuzzy readings.
    val t9InputController = remember(model) { model.bindT9Controller(callbacks) }
    val fuzzyReadings = rememberNineKeyFuzzyReadings(state.currentSchemaId, state.inputProfile)
    SideEffect {
        model.attachT9Controller(t9InputController, callbacks, fuzzyReadings)
    }
    // Re-runs on a new input session or a T9 reset signal, but only resets while schema-following
    // is on.
    LaunchedEffect(followSchemaLayout, state.inputSessionId, state.t9ResetSignal) {
        if (followSchemaLayout) model.resetKeyboardLayout(state)
    }
    // Only schema, ASCII mode and preview restart this effect. The layout state, page and view
    // state it passes are those captured at launch.
    LaunchedEffect(state.isAsciiMode, state.currentSchemaId, isPreview) {
        if (!isPreview) model.syncKeyboardLayout(state, effectiveKeyboardState, keyboardPage, viewState)
    }
    // Survives recomposition so the model can compare against the previously handled view state.
    val previousViewState = remember { mutableStateOf<KeyboardViewState?>(null) }
    val hasDockHandler = onDockTargetChange != null
    // Keyed on a Boolean rather than the lambda, so a new callback instance alone does not
    // relaunch the effect.
    LaunchedEffect(viewState, hasDockHandler) {
        model.onViewStateChanged(viewState, previousViewState, hasDockHandler, state, callbacks)
    }
    LaunchedEffect(effectiveKeyboardState) {
        model.onLayoutStateShown(effectiveKeyboardState, keyboardPage, state, viewState)
    }
    val keyboardShadowConfig = KeysConfigHelper.keyboardShadowConfig
    val keyboardKeyConfig = KeysConfigHelper.getKeyboardKeyConfig()
    val palette = resolveKeyboardPalette(state.themeId, state.isDarkTheme)
    val backgroundColor = palette.background
    val keyColor = palette.key

    val textColor = palette.text
    val accentColor = palette.accent

    val keyTheme = KeyboardThemes.getThemeById(state.themeId)
    val keyboardBackgroundConfig = keyTheme.keyboardBackground
    val specialKeyColor = if (state.isDarkTheme)
        KeyboardThemes.getThemeById(state.themeId).specialKeyDark
    else
        KeyboardThemes.getThemeById(state.themeId).specialKeyLight

    // Midpoint between the keyboard background (averaged over gradient colors) and the text color.
    val mixedColor = remember(state.isDarkTheme, keyTheme, backgroundColor, textColor) {
        val bgColors = if (keyboardBackgroundConfig?.type == "gradient") {
            if (state.isDarkTheme)
                keyboardBackgroundConfig.colorsDark ?: keyboardBackgroundConfig.colors
            else
                keyboardBackgroundConfig.colors
        } else {
            null
        }
        // An empty gradient list or a non-gradient background falls back to the opaque palette
        // background.
        val bgAvgColor = if (bgColors?.isNotEmpty() == true) {
            // Stored gradient colors may lack an alpha byte, so alpha is forced to 0xFF before
            // reading channels. Otherwise a value such as 0x0000FF would become a fully
            // transparent color.
            val avgR = bgColors.map { Color(it or 0xFF000000).red }.average().toFloat()
            val avgG = bgColors.map { Color(it or 0xFF000000).green }.average().toFloat()
            val avgB = bgColors.map { Color(it or 0xFF000000).blue }.average().toFloat()
            Color(avgR, avgG, avgB)
        } else {
            backgroundColor.copy(alpha = 1f)
        }
        // Both ends are opaque, so the mix is opaque. Gradient 0xFF0000 and 0x0000FF average to
        // (0.5, 0, 0.5); mixed with white text that gives (0.75, 0.5, 0.75).
        lerp(bgAvgColor, textColor.copy(alpha = 1f), 0.5f)
    }
    val functionKeyColor = palette.function
    val functionKeyTextColor = palette.functionText
    val candidateTextColor = palette.candidateText
    val selectedTextColor = palette.selectedText
    // Divider colors are fixed per light or dark mode and ignore the theme palette.
    val dividerColor = Color(if (state.isDarkTheme) 0xFF3C4043 else 0xFFDADCE0)
    val clipboardOverlay = keyboardPage as? KeyboardPage.Overlay
    val clipboardTab = (clipboardOverlay?.route as? OverlayRoute.Clipboard)?.tab
    val fullHeightDp = LocalConfiguration.current.floatingFooterHeightDp
    val screenWidthDp = LocalConfiguration.current.screenWidthDp
    val screenHeightDp = LocalConfiguration.current.screenHeightDp
    val isRimeNineKeySchema = isT9Schema(state.currentSchemaId)
    // Split layouts are excluded for T9 schemas, the kana keypad and the stroke layout.
    val hasSplitLayout = !isRimeNineKeySchema &&
        state.inputProfile.layout.kind != LayoutKind.KANA_KEYPAD &&
        effectiveKeyboardState !is KeyboardLayoutState.Stroke
    val context = LocalContext.current
    SettingsPreferences.getKeyboardHeightDp(LocalContext.current, false)
    // A width of zero or less means no explicit width, so the floating width is resolved from the
    // screen. A resize preview width above zero takes precedence over the saved floating width.
    val effectiveWidthDp = state.keyboardWidthDp.takeIf { it > 0 }
    val resolvedWidthDp = if (effectiveWidthDp == null) {
        // The value is discarded. The read only subscribes this scope to the clipboard expansion
        // local.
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
    // Floating width is a share of the screen, e.g. 360dp on a 400dp screen gives 0.9. Docked mode
    // always uses 0.85.
    val widthFraction = if (state.isFloatingMode) resolvedWidthDp.toFloat() / screenWidthDp else 0.85f
    val hasContentSlot = contentSlot != null
    // Reset whenever the content slot appears or disappears.
    val resizeOpacityEditing = remember(hasContentSlot) { mutableStateOf(false) }
    val density = LocalDensity.current
    val localPreferences = rememberKeyboardInputPreferences(state.isDarkTheme)
    val isWideScreen = LocalConfiguration.current.screenWidthDp >= 600
    // The split keyboard needs a screen at least 600dp wide.
    val inputPreferences = remember(localPreferences, isWideScreen) {
        if (localPreferences.splitKeyboardEnabled && !isWideScreen) {
            // Only the effective copy is changed; the stored preference keeps its value.
            localPreferences.copy(splitKeyboardEnabled = false)
        } else {
            localPreferences
        }
    }
    LaunchedEffect(inputPreferences.doublePinyinSemicolonOnShift) {
        KeysConfigHelper.applyDoublePinyinSemicolonOnShift(inputPreferences.doublePinyinSemicolonOnShift)
    }
    // Reuses a gap holder supplied from above so both levels share one instance.
    val splitGap = LocalSplitKeyboardGap.current ?: remember { SplitKeyboardGap() }
    val splitGapPreview = remember(hasContentSlot) { mutableStateOf<Float?>(null) }
    val cardDensity = LocalDensity.current
    val cardCornerRadiusPx = with(cardDensity) { 16.dp.toPx() }
    val roundedTop = rememberRoundedKeyboardTop()
    val roundedBottom = rememberRoundedKeyboardBottom()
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
    // Alpha is applied only when docked with a content slot. Otherwise no graphics layer is added.
    val opacityModifier: Modifier = if (contentSlot != null && !state.isFloatingMode) {
        Modifier.graphicsLayer { alpha = keyboardOpacity }
    } else {
        Modifier
    }
    // An expanded handwriting panel turns off background motion entirely.
    val backgroundMotion = LocalKeyboardBackgroundMotion.current?.takeIf { !state.handwritingExpanded }
    // Keyed on presence only, so the slot persists while motion stays available.
    val backgroundSlot = remember(backgroundMotion != null) {
        if (backgroundMotion != null) BackgroundImageSlot() else null
    }
    if (backgroundMotion != null) {
        SideEffect {
            // Motion pauses while overlay layers animate or the candidate page is open.
            backgroundMotion.paused = animatingLayers || candidatePageExpanded
        }
    }
    // The moving background gets its own graphics layer.
    val motionLayerModifier: Modifier = if (backgroundMotion != null) Modifier.graphicsLayer() else Modifier
    // With handwriting expanded, the motion layer is dropped and only opacity applies.
    val keyboardModifier = if (!state.handwritingExpanded) motionLayerModifier.then(opacityModifier) else opacityModifier
    // No keyboard background is drawn while handwriting is expanded.
    val backgroundModifier = if (state.handwritingExpanded) {
        null
    } else {
        Modifier
            .keyboardBackground(keyTheme.keyboardBackground, state.isDarkTheme, backgroundColor, null, backgroundSlot)
            .splitGapCutout(splitGap)
    }
    val panelBackgroundModifier: Modifier = if (!state.handwritingExpanded) InheritedKeyboardBackground else Modifier
    val panelUsesKeyboardBackground = panelSeesKeyboardBackground(
        keyboardBackgroundConfig,
        inputPreferences.frostedGlass.enabled,
    )
    val handwritingSlot = handwritingPanelSlot(
        state.handwritingNormalHeightDp,
        state.handwritingControlsWidthDp,
        state.handwritingControlsOffsetX,
        state.keyboardWidthDp,
        state.keyboardHeightDp,
        state.handwritingExpanded,
    )
    val floatingBottomOffset = remember(state.isFloatingMode) { mutableFloatStateOf(0f) }
    val keyboardUndockFollow = remember { KeyboardUndockFollow() }
    // The lambda below reads the latest listening flag without being recreated. It changes only
    // when the hold state object changes.
    val isListening = rememberUpdatedState(state.voiceRecognitionState == RecognitionState.LISTENING)
    val keyGapLightVoice = remember(voiceHoldState) { { isListening.value || voiceHoldState.value } }
    val scope = rememberCoroutineScope()
    // A new editor per input session; the dismissed flag below is reset alongside it.
    val inlineQuickActionEditor = remember(state.inputSessionId) { InlineQuickActionEditor(scope) }
    val quickActionDismissed = remember(state.inputSessionId) { mutableStateOf(false) }
    // Clears the dismissed flag each time the editor becomes inactive.
    LaunchedEffect(inlineQuickActionEditor.active) {
        if (!inlineQuickActionEditor.active) quickActionDismissed.value = false
    }
    LaunchedEffect(keyboardPage) {
        inlineQuickActionEditor.onPageChanged(keyboardPage)
    }
    val inlineQuickActionEditing = rememberInlineQuickActionEditing()
    LaunchedEffect(inlineQuickActionEditing) {
        // Ending inline editing also finishes the editor.
        if (!inlineQuickActionEditing) inlineQuickActionEditor.finish()
    }
    // Full-width punctuation follows the schema's "full_shape" switch, falling back to the saved setting.
    val fullWidthPunctuation = if (!state.isAsciiMode && !state.inputProfile.language.typesLettersDirectly) {
        // Switch index 1 means full width. Without the switch, the saved preference applies,
        // defaulting to full width. ASCII mode and languages that type letters directly are always
        // half width.
        state.schemaSwitches.firstOrNull { it.name == "full_shape" }?.let { it.currentIndex == 1 }
            ?: LocalContext.current.getSharedPreferences("kime_settings", Context.MODE_PRIVATE)
                .getBoolean("punctuation_full_width", true)
    } else {
        false
    }
    // Written on every composition, so the shared helper always matches the value computed here.
    KeysConfigHelper.cornerFullWidth = fullWidthPunctuation
    val spaceVoiceLock = remember { SpaceVoiceLockState() }
    // The narrower mode slot applies only off handwriting, after a Chinese or English main layout,
    // outside the kana keypad (unless ASCII), and when the split keyboard is not in use.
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
    val tickInputFeedback: (Int) -> Unit = { keyCode -> model.tickInputFeedback(keyCode, callbacks) }
    val onVoiceHoldStart: (Boolean) -> Unit = { sticky -> callbacks.onVoiceHoldStart(sticky) }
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
            when {
                // Handwriting takes precedence over the English label; the kana label appears for
                // the kana keypad or kana-case schemas.
                keyboardPage.textMainType() == MainType.HANDWRITING -> state.inputProfile.language.displayName
                lastMainLayout is KeyboardLayoutState.English -> "ABC"
                state.inputProfile.layout.kind != LayoutKind.KANA_KEYPAD -> {
                    val capabilities = InputProfiles.describe(state.currentSchemaId).capabilities
                    if (capabilities.kanaCase) "\u3042\u3044\u3046" else state.inputProfile.language.displayName
                }
                else -> "\u3042\u3044\u3046"
            },
        LocalKeyboardPunctuation provides
            if (state.isCalculatorMode && state.inputProfile.language != InputLanguage.JAPANESE) {
                null
            } else {
                KeyboardPunctuation(
                    fullWidthPunctuation,
                    state.inputProfile.language == InputLanguage.JAPANESE,
                    !state.isAsciiMode && state.inputProfile.language == InputLanguage.CHINESE,
                )
            },
        LocalKeyboardInputPreferences provides inputPreferences,
        LocalDeleteDrag provides callbacks.startDeleteDrag.takeIf {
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
            InputModes.available(state.schemas),
            InputModes.selectedId(state.currentSchemaId, state.isAsciiMode),
            state.currentSchemaId.takeIf { state.isAddressField },
            callbacks.onSwitchSchema,
            callbacks.onCommitText,
            state.isVoiceMode,
            state.voiceSticky,
            callbacks.onCommitExactText,
        ),
    ) {
        // Arguments are positional, and many share a type such as Color or Boolean. Reordering
        // either side silently swaps values.
        KeyboardViewContent(
            keyboardUndockFollow,
            modifier,
            density,
            screenWidthDp,
            screenHeightDp,
            heightRangeDp,
            state,
            widthFraction,
            fullHeightDp,
            keyboardHeightDp,
            hasContentSlot,
            inputPreferences,
            callbacks,
            keyboardOpacity,
            backgroundColor,
            mixedColor,
            floatingFrame,
            dockTarget,
            floatingBottomOffset,
            onFloatingResize,
            contentSlot,
            backgroundModifier,
            keyboardModifier,
            inlineQuickActionEditor,
            resolvedWidthDp,
            backgroundMotion,
            backgroundSlot,
            splitGap,
            collapseSignal,
            model,
            basePage,
            onDockTargetChange,
            keyboardPage,
            handwritingSlot,
            layersVisible,
            overlayRevealState,
            keyColor,
            textColor,
            accentColor,
            onDismiss,
            effectiveKeyboardState,
            onHideKeyboard,
            inlineQuickActionEditing,
            candidateTextColor,
            singleCharFilter,
            panelState,
            toolbarState,
            previewWidthDp,
            hintFlow,
            candidatePageExpanded,
            candidateStripExtended,
            candidateState,
            showFloatingHandle,
            voiceHoldState,
            resizeState,
            dividerColor,
            selectedTextColor,
            panelItems,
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
