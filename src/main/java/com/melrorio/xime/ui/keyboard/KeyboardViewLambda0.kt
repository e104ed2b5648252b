/*
 * Lays out the keyboard's outer frame from the size of the enclosing box. It turns that size and
 * the dp values in the UI state into pixel rectangles, either a floating card or a docked
 * keyboard, and passes them with many captured values to FloatingKeyboardContainer, which hosts
 * the keyboard body built by KeyboardViewLambda6. A few remembered states (rectangle, bottom
 * padding, rotation), all keyed on the same resize inputs, hold the live geometry of a resize
 * session. When a resize overlay is supplied, KeyboardResizeControlsHost gets those same states
 * plus viewport bounds, a height limit, optional square-snap settings and split-gap handlers,
 * whose edits go to splitGapOverride until committed.
 */
package com.melrorio.xime.ui.keyboard

import android.content.Context
import androidx.compose.animation.core.MutableTransitionState
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import com.melrorio.xime.keyboard.KeyboardPage
import com.melrorio.xime.rime.T9InputController
import com.melrorio.xime.settings.KeyboardKeyConfig
import com.melrorio.xime.settings.KeyboardShadowConfig
import com.melrorio.xime.ui.theme.BackgroundImageSlot
import com.melrorio.xime.ui.theme.KeyboardBackgroundMotion
import com.melrorio.xime.viewmodel.KeyboardUiState
import com.melrorio.xime.viewmodel.KeyboardViewModel
import kotlin.collections.ArrayDeque
import kotlin.math.roundToInt
import kotlin.ranges.IntRange
import kotlinx.coroutines.flow.StateFlow

/**
 * Holds values captured at construction; the only captured state written here is splitGapOverride,
 * through the split-gap change handler.
 */
class KeyboardViewLambda0(
    private val density: Density,
    private val screenWidthDp: Int,
    private val screenHeightDp: Int,
    private val heightBounds: IntRange?,
    private val uiState: KeyboardUiState,
    private val widthFraction: Float,
    private val headerHeightDp: Int,
    private val bottomInsetDp: Int,
    private val isResizing: Boolean,
    private val preferences: KeyboardInputPreferences,
    private val callbacks: KeyboardCallbacks,
    private val floatingScale: Float,
    private val backgroundColor: Color,
    private val surfaceColor: Color,
    private val onFloatingDrag: (Float, Float, Float, Float) -> Unit,
    private val dockTarget: KeyboardDockTarget,
    private val dockProgressState: MutableFloatState,
    private val onKeyboardBoundsChange: (ResizeRect) -> Unit,
    private val resizeOverlay: (@Composable () -> Unit)?,
    private val rootModifier: Modifier,
    private val containerModifier: Modifier,
    private val quickActionEditor: InlineQuickActionEditor,
    private val toolbarHeightDp: Int,
    private val backgroundMotion: KeyboardBackgroundMotion,
    private val backgroundSlot: BackgroundImageSlot,
    private val splitGap: SplitKeyboardGap,
    private val rimeStatus: State<*>,
    private val viewModel: KeyboardViewModel,
    private val currentPage: KeyboardPage,
    private val onPageSelected: (KeyboardPage) -> Unit,
    private val previousPage: KeyboardPage,
    private val handwritingSlot: HandwritingPanelSlot,
    private val panelTransition: MutableTransitionState<Boolean>,
    private val revealState: KeyboardPanelRevealState,
    private val panelColor: Color,
    private val panelBorderColor: Color,
    private val panelTint: Color,
    private val onPanelDismiss: () -> Unit,
    private val layoutState: KeyboardLayoutState,
    private val onLayoutReset: () -> Unit,
    private val isEditing: Boolean,
    private val editorAccentColor: Color,
    private val clipboardState: State<*>,
    private val clipboardResults: State<*>,
    private val clipboardQuery: State<*>,
    private val selectedIndex: Int?,
    private val statusFlow: StateFlow<*>,
    private val voiceState: MutableState<*>,
    private val candidatesState: State<*>,
    private val spaceState: State<*>,
    private val isExpanded: Boolean,
    private val keyboardHeightState: State<*>,
    private val widthState: State<*>,
    private val windowColor: Color,
    private val shadowColor: Color,
    private val typedKeys: List<*>,
    private val indexState: MutableIntState,
    private val controller: T9InputController,
    private val contentModifier: Modifier,
    private val showPanel: Boolean,
    private val panelRevealState: KeyboardPanelRevealState,
    private val isHighlighted: Boolean,
    private val spaceVoiceLockState: SpaceVoiceLockState,
    private val topColor: Color,
    private val bottomColor: Color,
    private val keyConfig: KeyboardKeyConfig,
    private val useKeyConfig: Boolean,
    private val shadowConfig: KeyboardShadowConfig,
    private val shadowOffset: Long,
    private val shadowState: MutableState<*>,
    private val isLiftCursor: Boolean,
    private val context: Context,
    private val historyDeque: ArrayDeque<*>,
    private val sizeState: MutableState<*>,
    private val splitGapOverride: MutableState<Float?>
) {
    // Reads the box's maximum size in dp and converts it to pixels with the captured density. The
    // dp values taken from uiState are scaled by multiplying with density.density, so every
    // rectangle built below is in pixels.
    @Composable
    operator fun invoke(boxScope: BoxWithConstraintsScope) {
        val maxWidth = boxScope.maxWidth
        val maxHeight = boxScope.maxHeight
        val densityScale = density.density
        val widthPx = with(density) { maxWidth.toPx() }
        val heightPx = with(density) { maxHeight.toPx() }
        val headerHeightPx = with(density) { headerHeightDp.dp.toPx() }
        // Uses the captured screen dimensions; it only matters when no explicit heightBounds were
        // passed in.
        val isLandscape = screenWidthDp > screenHeightDp
        maxHeight.value.roundToInt()
        // An explicit heightBounds wins; otherwise the bounds come from the screen height, this
        // floor and the orientation.
        val heightFloor = rememberKeyboardHeightFloorDp()
        val bounds = heightBounds
            ?: keyboardHeightBounds(screenHeightDp, heightFloor, isLandscape = isLandscape)

        val keyboardHeightDp = uiState.keyboardHeightDp
        val keyboardBottomPaddingDp = uiState.keyboardBottomPaddingDp
        val isFloatingMode = uiState.isFloatingMode
        val clipboardSearchVisible = uiState.clipboardSearchVisible
        val clipboardSearchInline = uiState.clipboardSearchInline
        val floatingOffsetXDp = uiState.floatingOffsetX.toFloat()
        val floatingOffsetYDp = uiState.floatingOffsetY.toFloat()
        // A negative minimum offset is clamped to zero before scaling; for example 24 dp at
        // density 2.5 gives 60 px.
        val minOffsetPx = densityScale * uiState.floatingMinOffsetY.coerceAtLeast(0).toFloat()
        // A zero or negative stored width counts as unset, so the fallbacks below apply.
        val keyboardWidthDp = uiState.keyboardWidthDp.takeIf { it > 0 }

        // Width falls back to a fraction of the box width, and the header height is added to the
        // keyboard height. Example at density 2: a 400 dp box with widthFraction 0.9 gives 720 px,
        // and a 250 dp keyboard with a 32 dp header gives 564 px.
        val defaultFloatingRect = floatingCardRect(
            widthPx,
            heightPx,
            densityScale * (keyboardWidthDp?.toFloat() ?: (maxWidth.value * widthFraction)),
            densityScale * keyboardHeightDp + headerHeightPx,
            densityScale * floatingOffsetXDp,
            densityScale * floatingOffsetYDp,
            minOffsetPx,
        )
        // Only computed in floating mode. It takes the default card's pixel size but the offsets,
        // minimum offset and header in dp, together with the density.
        val rotatedFloatingRect = if (isFloatingMode) {
            floatingRotatedCardRect(
                widthPx,
                heightPx,
                defaultFloatingRect.width,
                defaultFloatingRect.height,
                floatingOffsetXDp,
                floatingOffsetYDp,
                uiState.floatingMinOffsetY.coerceAtLeast(0).toFloat(),
                uiState.floatingRotation,
                densityScale,
                headerHeightDp,
            )
        } else {
            null
        }
        val initialRect = if (isFloatingMode) {
            // If the rotated rect cannot be produced, the unrotated card is used.
            rotatedFloatingRect ?: defaultFloatingRect
        } else {
            // Bottom padding and inset are clamped at zero; the width falls back to the resolved
            // fixed width for the rounded box width.
            fixedKeyboardRect(
                widthPx,
                heightPx,
                densityScale * keyboardHeightDp,
                densityScale * keyboardBottomPaddingDp.coerceAtLeast(0),
                bottomInsetDp.coerceAtLeast(0) * densityScale,
                densityScale * (keyboardWidthDp
                    ?: resolvedFixedKeyboardWidth(maxWidth.value.roundToInt(), uiState.fixedWidthDp)),
                densityScale * uiState.fixedOffsetX,
                densityScale,
            )
        }

        // Rect the resize controls fall back to; the floating one only exists once a width is known.
        val resizeDefaultRect = if (isFloatingMode) {
            // A positive preview width is preferred over the stored floating width. When neither
            // is positive the fallback rect is null.
            val previewWidthDp = uiState.resizePreviewWidthDp.takeIf { it > 0 }
                ?: uiState.floatingWidthDp.takeIf { it > 0 }
            previewWidthDp?.let {
                floatingCardRect(
                    widthPx,
                    heightPx,
                    densityScale * it.toFloat(),
                    densityScale * keyboardHeightDp + headerHeightPx,
                    densityScale * floatingOffsetXDp,
                    densityScale * floatingOffsetYDp,
                    minOffsetPx,
                )
            }
        } else {
            // Unlike initialRect, this always uses the resolved fixed width, so the two rects
            // differ when uiState.keyboardWidthDp is set.
            fixedKeyboardRect(
                widthPx,
                heightPx,
                densityScale * keyboardHeightDp,
                keyboardBottomPaddingDp.coerceAtLeast(0) * densityScale,
                bottomInsetDp.coerceAtLeast(0) * densityScale,
                resolvedFixedKeyboardWidth(maxWidth.value.roundToInt(), uiState.fixedWidthDp) * densityScale,
                densityScale * uiState.fixedOffsetX,
                densityScale,
            )
        }

        // Resize session state is reset whenever any of these inputs change.
        val resizeKeys = listOf(
            isResizing,
            isFloatingMode,
            maxWidth,
            maxHeight,
            bottomInsetDp,
            keyboardBottomPaddingDp,
        )
        // Taken once per key set. Later changes to initialRect, such as a new keyboard height,
        // don't reach it until a key changes; the list compares by element, so an equal new list
        // keeps it.
        val rememberedRect = remember(resizeKeys) { initialRect }
        val rememberedBottomPadding = remember(resizeKeys) { keyboardBottomPaddingDp }
        // Mutable copy handed to the container and the resize controls, while rememberedRect keeps
        // the session's starting value.
        val resizeRect = remember(resizeKeys) { mutableStateOf(rememberedRect) }
        val resizeBottomPadding = remember(resizeKeys) { mutableIntStateOf(rememberedBottomPadding) }
        val localFloatingRotation = remember(resizeKeys) {
            // Starts at the stored rotation only in floating mode, otherwise at zero.
            mutableFloatStateOf(if (isFloatingMode) uiState.floatingRotation else 0f)
        }
        // While a docked keyboard is resized, the session's live padding drives the content;
        // otherwise the stored padding is used.
        val actualBottomPadding = if (isResizing && !isFloatingMode) {
            resizeBottomPadding.intValue
        } else {
            keyboardBottomPaddingDp
        }
        val splitKeyboardEnabled = preferences.splitKeyboardEnabled
        // Lifting the cursor is turned off while resizing and in floating mode.
        val effectiveBottomLiftCursor = preferences.bottomLiftCursor &&
            !isResizing &&
            !isFloatingMode
        // Adds clipboard search room only for a floating keyboard with search shown: 48 inline or
        // 96 otherwise, plus the results height. Example: inline, results 120, keyboard 250,
        // preedit 20 gives 48+120+250+20 = 438.
        val panelHeightPadding = (if (uiState.isFloatingMode && clipboardSearchVisible) {
            (if (clipboardSearchInline) 48 else 96) + uiState.clipboardSearchResultsHeight
        } else {
            0
        }) + keyboardHeightDp + uiState.preeditStripDp
        // Same clipboard and preedit room, but without the keyboard height, because the resize
        // rect carries that.
        val resizePanelHeightPadding = (if (isFloatingMode && clipboardSearchVisible) {
            (if (clipboardSearchInline) 48 else 96) + uiState.clipboardSearchResultsHeight
        } else {
            0
        }) + uiState.preeditStripDp
        val resizeDefaultWidthDp = uiState.fixedWidthDp
        val resizeDefaultOffsetX = uiState.fixedOffsetX
        val resizeKeyboardWidth = uiState.keyboardWidthDp

        // Switching to floating is unavailable where a fixed keyboard already spans a phone's full width.
        val switchToFloatingHandler = callbacks.onFloatingModeChange?.let { handler ->
            val configuration = LocalConfiguration.current
            val resolvedKeyboardWidthDp = keyboardWidthDp
                ?: resolvedFixedKeyboardWidth(configuration.screenWidthDp, uiState.fixedWidthDp)
            // The 1 dp slack lets a width rounded just below the screen still count as full width;
            // for example 410 on a 411 dp phone.
            val isFullWidthPhone = configuration.smallestScreenWidthDp < 600 &&
                resolvedKeyboardWidthDp >= configuration.screenWidthDp - 1
            // The handler is dropped while floating, resizing, in handwriting mode or on a
            // full-width phone, so the grip gets no long-press action.
            handler.takeUnless {
                isFloatingMode || isResizing || uiState.isHandwritingMode || isFullWidthPhone
            }
        }
        // Adapts the handler so the grip's long press always requests floating mode.
        val gripLongPressSwitchHandler = switchToFloatingHandler?.let { handler ->
            { handler(true) }
        }
        val rotationZ = uiState.floatingRotation
        // The rotation state and live rect reach the container only during a resize (the rotation
        // also needs floating mode); otherwise null.
        val floatingRotationForController = localFloatingRotation.takeIf { isResizing && isFloatingMode }
        val resizeRectForController = resizeRect.takeIf { isResizing }
        // Floating resize is offered only when floating, not already resizing, with clipboard
        // search hidden and handwriting not expanded.
        val floatingResizeHandler = callbacks.onFloatingKeyboardResize?.takeIf {
            isFloatingMode && !isResizing && !clipboardSearchVisible && !uiState.handwritingExpanded
        }
        // Unpacks the rect into the four-argument callback.
        val floatingResizeCallback = floatingResizeHandler?.let { handler ->
            { rect: ResizeRect -> handler(rect.x, rect.y, rect.width, rect.height) }
        }
        // Built with split off, unlike the resize height limit below, which uses the real split
        // state and resolved gap.
        val densityInfo = forLayout(uiState.inputProfile.layout.kind, false, 0.1f)
        // Split controls need both the preference and a schema and ASCII mode that support
        // splitting.
        val splitControlsEnabled = splitKeyboardEnabled &&
            supportsSplitKeyboard(uiState.currentSchemaId, uiState.isAsciiMode)
        val keyboardResizeHandler = callbacks.onKeyboardResize
        // Blank-area filling is suppressed while handwriting is expanded.
        val fillBlankAreas = preferences.fillBlankAreas &&
            !uiState.handwritingExpanded
        val resizeContentColor = surfaceColor
        // These three just forward drag events to the callbacks.
        val onFloatingMove = { dx: Float, dy: Float -> callbacks.onFloatingKeyboardMove(dx, dy) }
        val onFloatingMoveStart = { callbacks.onFloatingKeyboardMoveStart() }
        val onFloatingMoveEnd = { callbacks.onFloatingKeyboardMoveEnd() }
        // Built here but invoked inside the container's content slot. It receives the padding and
        // lift-cursor values derived above rather than the raw preferences.
        val keyboardContent = KeyboardViewLambda6(
            uiState,
            preferences,
            rootModifier,
            containerModifier,
            quickActionEditor,
            density,
            actualBottomPadding,
            toolbarHeightDp,
            screenWidthDp,
            backgroundMotion,
            backgroundSlot,
            splitGap,
            rimeStatus,
            callbacks,
            viewModel,
            currentPage,
            resizeOverlay,
            onPageSelected,
            backgroundColor,
            previousPage,
            handwritingSlot,
            panelTransition,
            revealState,
            panelColor,
            panelBorderColor,
            panelTint,
            onPanelDismiss,
            layoutState,
            onLayoutReset,
            isEditing,
            editorAccentColor,
            clipboardState,
            clipboardResults,
            clipboardQuery,
            selectedIndex,
            statusFlow,
            voiceState,
            candidatesState,
            spaceState,
            isExpanded,
            keyboardHeightState,
            widthState,
            windowColor,
            shadowColor,
            typedKeys,
            indexState,
            controller,
            contentModifier,
            showPanel,
            panelRevealState,
            isHighlighted,
            spaceVoiceLockState,
            topColor,
            bottomColor,
            effectiveBottomLiftCursor,
            keyConfig,
            useKeyConfig,
            shadowConfig,
            shadowOffset,
            shadowState,
            isLiftCursor,
            context,
            historyDeque,
            sizeState,
        )
        // Receives the stored offsets in dp, both padding sums and the optional handlers, which
        // are null whenever their conditions above fail.
        FloatingKeyboardContainer(
            uiState.isFloatingMode,
            widthFraction,
            floatingScale,
            uiState.floatingOffsetX,
            uiState.floatingOffsetY,
            uiState.floatingMinOffsetY,
            uiState.floatingScreenHeightDp,
            panelHeightPadding,
            resizePanelHeightPadding,
            backgroundColor,
            resizeContentColor,
            onFloatingMove,
            onFloatingMoveStart,
            onFloatingMoveEnd,
            resizeRectForController,
            onFloatingDrag,
            resizeDefaultWidthDp,
            resizeDefaultOffsetX,
            resizeKeyboardWidth,
            dockTarget,
            actualBottomPadding,
            dockProgressState,
            rotationZ,
            floatingRotationForController,
            gripLongPressSwitchHandler,
            floatingResizeCallback,
            densityInfo,
            splitControlsEnabled,
            keyboardResizeHandler,
            onKeyboardBoundsChange,
            fillBlankAreas,
        ) {
            keyboardContent()
        }
        // The controls are composed after the container, so in the enclosing box they draw over
        // it.
        if (resizeOverlay != null) {
            // Same test as splitControlsEnabled.
            val effectiveSplitKeyboardEnabled = splitKeyboardEnabled &&
                supportsSplitKeyboard(uiState.currentSchemaId, uiState.isAsciiMode)
            val configuration = LocalConfiguration.current
            // Orientation here comes from the configuration; it picks which gap preference is read
            // and which one the commit writes.
            val isLandscapeConfiguration = configuration.screenWidthDp > configuration.screenHeightDp
            val configurationContext = LocalContext.current
            val displayContext = LocalContext.current
            val display = LocalView.current.display
            val displayConfiguration = LocalConfiguration.current
            val displayDensity = LocalDensity.current.density
            // Split gap derived from the physical size of the display, if it is known.
            val physicalSplitGapDp: Float? = remember(displayContext, display, displayConfiguration, displayDensity) {
                KeyboardDisplayMetricsCache.read(displayContext, display, displayDensity)
                    ?.dpFromMillimeters(17.586529115738674)
            }
            // A live override from dragging wins over the stored gap for the current orientation.
            val splitGapDp = splitGapOverride.value
                ?: if (isLandscapeConfiguration) {
                    preferences.splitGapLandscape
                } else {
                    preferences.splitGapPortrait
                }
            // derivedStateOf lets readers recompose only when the width changes, not other rect
            // fields. Keying on resizeKeys rebuilds it when resizeRect itself is replaced.
            val resizeWidthPx = remember(resizeKeys) {
                derivedStateOf { resizeRect.value.width }
            }
            // The live width is converted back to dp so the gap is resolved against the keyboard's
            // dp width and the mode's gutter.
            val resolvedSplitGapDp = SplitKeyboardGeometry.resolvedGap(
                splitGapDp,
                resizeWidthPx.value / densityScale,
                SplitKeyboardGeometry.gutterDp(isFloatingMode),
                physicalSplitGapDp,
            )
            // A docked keyboard may use the full width and the height above the bottom inset, at
            // least 1 px. Example: 2000 px with a 48 dp inset at density 2.5 gives 1880.
            val viewportBounds = if (isFloatingMode) {
                floatingViewportBounds(widthPx, heightPx, minOffsetPx)
            } else {
                ResizeRect(
                    0f,
                    0f,
                    widthPx,
                    (heightPx - densityScale * bottomInsetDp).coerceAtLeast(1f),
                )
            }
            // Unlike densityInfo, this uses the actual split state and the resolved gap.
            val resizeKeyboardHeightLimit = forLayout(
                uiState.inputProfile.layout.kind,
                effectiveSplitKeyboardEnabled,
                resolvedSplitGapDp,
            )
            // Square snapping exists only for the first two layout kinds.
            val resizeSquareSnap = when (uiState.inputProfile.layout.kind.ordinal) {
                // Rows are 4 plus the number row: 1 at full height, 0.8 otherwise, 0 without it;
                // for example 4.8.
                0 -> KeyboardSquareSnap(
                    columns = 10f,
                    split = effectiveSplitKeyboardEnabled,
                    keypad = false,
                    gapFraction = resolvedSplitGapDp,
                    wideKeys = preferences.wideKeys,
                    rows = (
                        if (preferences.numberRow) {
                            if (preferences.numberRowFullHeight) 1f else 0.8f
                        } else {
                            0f
                        }
                    ) + 4f,
                )
                // Keypad snap never splits and leaves the gap fraction and rows at their defaults.
                1 -> KeyboardSquareSnap(
                    columns = 4.4117646f,
                    split = false,
                    keypad = true,
                    wideKeys = preferences.wideKeys,
                )
                else -> null
            }?.let { snap ->
                val candidateScale = (rememberCandidateTextSize() / 22f).coerceAtLeast(1f)
                // Rebuilt with a candidate scale of candidate text size over 22, at least 1: 27.5
                // gives 1.25, and 18 gives 1.
                KeyboardSquareSnap(
                    snap.columns,
                    snap.split,
                    snap.keypad,
                    snap.gapFraction,
                    snap.wideKeys,
                    snap.rows,
                    candidateScale,
                )
            }
            // Writing the override makes the next composition's splitGapDp use it immediately.
            val onSplitGapChange = { gap: Float -> splitGapOverride.value = gap }
            // Commit gets the context, the orientation and the override state.
            val onSplitGapCommit = {
                commitSplitGap(configurationContext, isLandscapeConfiguration, splitGapOverride)
            }
            // The host gets both live and starting values; rotation only in floating mode, and
            // resizeDefaultRect can be null there.
            KeyboardResizeControlsHost(
                resizeRect,
                rememberedRect,
                resizeBottomPadding,
                bounds,
                bottomInsetDp,
                viewportBounds,
                rememberedBottomPadding,
                dockProgressState,
                density,
                resizeKeyboardHeightLimit,
                resizeSquareSnap,
                splitGapDp,
                physicalSplitGapDp,
                onSplitGapChange,
                onSplitGapCommit,
                if (isFloatingMode) localFloatingRotation else null,
                resizeDefaultRect,
                resizeOverlay,
            )
        }
    }
}
