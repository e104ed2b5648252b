package com.melrorio.xime.ui.keyboard

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Keyboard
import androidx.compose.material.icons.filled.KeyboardHide
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.melrorio.xime.keyboard.KeyboardPage
import com.melrorio.xime.keyboard.MainType
import com.melrorio.xime.keyboard.OverlayRoute
import com.melrorio.xime.settings.CandidateCommentMode
import com.melrorio.xime.speech.RecognitionState

/**
 * Draws one candidate bar row from a fixed snapshot of state and callbacks. Left to right: the
 * cancel control, the leading toolbar slot, the plain item strip, the candidate area or toolbar,
 * then one trailing control.
 */
private class CandidateBarContent(
    private val density: Density,
    private val skipFade: Boolean,
    private val state: CandidateBarState,
    private val sizeState: MutableState<Dp>,
    private val showCancel: Boolean,
    private val isAssociation: Boolean,
    private val callbacks: CandidateBarCallbacks,
    private val buttonBackground: Color,
    private val buttonForeground: Color,
    private val buttonWidth: Dp?,
    private val buttonHeight: Dp?,
    private val gapWidth: Dp,
    private val visuals: CandidateBarVisuals,
    private val showLeading: Boolean,
    private val page: KeyboardPage,
    private val leadingBackground: Color,
    private val leadingSize: Dp?,
    private val items: List<CandidateUi>,
    private val isAssociationPanel: Boolean,
    private val splitGeometry: Pair<Dp, Dp>?,
    private val isExpanded: Boolean,
    private val selectState: MutableState<Int?>,
    private val startState: MutableState<Int?>,
    private val isExpandable: Boolean,
    private val onPullExpand: () -> Unit,
    private val onPullCollapse: (() -> Unit)?,
    private val toolbarItems: List<KeyActionItem>,
    private val hideEnabled: Boolean,
    private val associationList: List<CandidateUi>,
    private val isCompact: Boolean,
    private val isFloating: Boolean,
    private val showCloseRight: Boolean,
    private val showMoreButton: Boolean,
    private val showCancelCross: MutableState<Boolean>,
    private val tintColor: Color,
    private val associationVisible: MutableState<Boolean>,
    private val candidateItems: List<CandidateUi>,
    private val columns: Int,
    private val isHorizontal: Boolean,
    private val pinnedItems: List<CandidateUi>,
    private val showFull: Boolean,
    private val cellWidth: Float,
    private val commentMode: CandidateCommentMode,
    private val itemDensity: Density,
    private val maxItems: Int?,
    private val fontFamily: FontFamily,
    private val expandedState: MutableState<Boolean>,
    private val listState: LazyListState,
    private val symbolFontFamily: FontFamily?,
    private val labelSize: Float,
    private val recognitionState: RecognitionState,
    private val expansionScale: State<Float>,
) {
    @Composable
    operator fun invoke() {
        val onCancelInput = callbacks.onCancelInput
        val onClearAssociation = callbacks.onClearAssociation
        val onHideKeyboard = callbacks.onHideKeyboard
        val onBack = callbacks.onBack
        // Local copies let the `is` checks below smart-cast, for example to reach
        // `barState.hasMore` and `barPage.route`.
        val barState = this.state
        val barPage = this.page
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .onSizeChanged { size -> sizeState.value = with(density) { size.width.toDp() } }
                .then(
                    if (this.skipFade) {
                        Modifier
                    } else {
                        // Fades in when the bar switches into or out of Idle. `skipFade` leaves
                        // the row without any fade.
                        Modifier.cySwapFadeIn(barState is CandidateBarState.Idle, null, false)
                    }
                ),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Cancel / close-association button on the left edge
            if (this@CandidateBarContent.showCancel && this@CandidateBarContent.isAssociation && showCancelCross.value) {
                KeyboardToolbarButton(
                    onClick = { callbacks.onClearAssociation?.invoke() },
                    background = buttonBackground,
                    modifier = Modifier.testTag("association-cancel-cross"),
                    foreground = buttonForeground,
                    size = buttonWidth,
                    height = buttonHeight,
                    elevated = true,
                ) {
                    Icon(
                        imageVector = Icons.Default.Close,
                        contentDescription = "关闭联想",
                        tint = visuals.textColor,
                    )
                }
                // With no gap, this 4 dp strip still gives a tap target between the cancel button
                // and the candidates.
                if (gapWidth == 0.dp) {
                    // Tappable strip standing in for the missing gap
                    Spacer(Modifier.width(4.dp).fillMaxHeight().candidateGapTaps())
                }
            } else if (this@CandidateBarContent.showCancel) {
                KeyboardBackButton(
                    onClick = { (callbacks.onCancelInput ?: callbacks.onClearAssociation)?.invoke() },
                    background = buttonBackground,
                    foreground = visuals.textColor,
                    modifier = if (isAssociation) Modifier.testTag("association-cancel") else Modifier,
                    symbol = if (isAssociation) "关闭联想" else "取消输入",
                    size = buttonWidth,
                    iconColor = buttonForeground,
                    height = buttonHeight,
                    elevated = true,
                )
                if (gapWidth == 0.dp) {
                    Spacer(Modifier.width(4.dp).fillMaxHeight().candidateGapTaps())
                }
            }

            // Leading toolbar slot
            if (showLeading) {
                if (barState is CandidateBarState.Idle) {
                    // Only these overlay routes count as sub-pages that get a back button. Other
                    // overlays keep the menu button.
                    val isSubPage = barPage is KeyboardPage.Overlay && barPage.route.let { route ->
                        route is OverlayRoute.Menu || route is OverlayRoute.SchemaList
                            || route is OverlayRoute.Edit || route is OverlayRoute.Emoji
                            || route is OverlayRoute.Clipboard
                    }
                    // `&&` binds tighter than `||`, so this reads as (handwriting main page or
                    // sub-page), and in both cases `onBack` must be present. Otherwise the menu
                    // button is shown.
                    if ((barPage is KeyboardPage.Main && barPage.type == MainType.HANDWRITING || isSubPage)
                        && onBack != null
                    ) {
                        KeyboardBackButton(
                            onClick = onBack,
                            background = leadingBackground,
                            foreground = visuals.textColor,
                            modifier = Modifier.testTag("toolbar-leading"),
                            size = leadingSize,
                        )
                    } else {
                        KeyboardToolbarButton(
                            onClick = { callbacks.onLeadingAction?.invoke() },
                            background = leadingBackground,
                            modifier = Modifier.testTag("toolbar-leading"),
                            size = leadingSize,
                        ) {
                            Icon(
                                imageVector = Icons.Default.Menu,
                                contentDescription = null,
                                tint = tintColor,
                            )
                        }
                    }
                    Spacer(Modifier.width(4.dp))
                } else if (barState is CandidateBarState.ClipboardDisplay) {
                    Row(
                        modifier = Modifier.padding(end = 4.dp),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Icon(
                            imageVector = Icons.Default.ContentCopy,
                            contentDescription = "剪切板",
                            modifier = Modifier.size((LocalCandidateSizeFactor.current * 16.0f).dp),
                            tint = visuals.accentColor,
                        )
                    }
                }
            }

            if (items.isNotEmpty()) {
                // Takes the remaining width and clips so long items cannot overlap the trailing
                // buttons. When a weighted candidate area is also present, Row weights split the
                // free width equally between them.
                LazyRow(modifier = Modifier.weight(1.0f).clipToBounds()) {
                    items(items) { item ->
                        Text(text = item.text, color = visuals.textColor)
                    }
                }
            }

            // The panel row is used for Chinese candidates, association-only panels, any non-idle
            // state with split geometry, and an expanded association state that has more entries.
            // Every other non-idle state uses the plain `CandidateRow`.
            val showsCandidatePanel = barState is CandidateBarState.ChineseCandidates
                || (isAssociationPanel && barState is CandidateBarState.AssociationOnly)
                || (splitGeometry != null && barState !is CandidateBarState.Idle)
                || (isExpanded && barState is CandidateBarState.AssociationOnly && barState.hasMore)
            if (!showsCandidatePanel) {
                // When the state is Idle and there is no panel, nothing is drawn here, so the
                // toolbar below can take the space.
                if (barState !is CandidateBarState.Idle) {
                    PullToExpandCandidates(
                        isExpandable = isExpandable,
                        onExpand = { onPullExpand() },
                        pullLabelColor = visuals.textColor,
                        modifier = Modifier.weight(1.0f),
                        edgeLabelWidth = gapWidth,
                    ) {
                        CandidateRow(
                            density = itemDensity,
                            columns = columns,
                            commentMode = commentMode,
                            cellWidth = cellWidth,
                            visuals = visuals,
                            candidates = candidateItems,
                            maxItems = maxItems,
                            associations = associationList,
                            fontFamily = fontFamily,
                            showFull = showFull,
                            state = barState,
                            expandedState = expandedState,
                            listState = listState,
                            callbacks = callbacks,
                            symbolFontFamily = symbolFontFamily,
                            pinnedItems = pinnedItems,
                            associationVisible = associationVisible,
                        )
                    }
                }
            } else {
                val associationOnlyPanel = isAssociationPanel && barState is CandidateBarState.AssociationOnly
                // An association panel disables long press and delete. Selection goes to
                // `onAssociationSelect` only when the state is AssociationOnly, and to the normal
                // candidate select otherwise.
                val panelCallbacks = if (isAssociationPanel) {
                    val onSelect: (Int) -> Unit = if (associationOnlyPanel) {
                        { index -> callbacks.onAssociationSelect?.invoke(index) }
                    } else {
                        callbacks.onCandidateSelect
                    }
                    callbacks.copy(
                        onCandidateSelect = onSelect,
                        onCandidateLongPress = null,
                        onCandidateDelete = null,
                    )
                } else if (associationVisible.value) {
                    callbacks.copy(
                        onCandidateLongPress = { index -> selectState.value = index },
                        onCandidateDelete = { index -> startState.value = index },
                    )
                } else {
                    callbacks
                }
                // Unlike the plain row, the panel fills the height and supports pull-to-collapse.
                PullToExpandCandidates(
                    isExpandable = isExpandable,
                    onExpand = { onPullExpand() },
                    pullLabelColor = visuals.textColor,
                    modifier = Modifier.weight(1.0f).fillMaxHeight(),
                    onCollapse = onPullCollapse,
                    edgeLabelWidth = gapWidth,
                ) {
                    CandidatePanelRow(
                        associationOnly = associationOnlyPanel,
                        associations = associationList,
                        candidates = candidateItems,
                        columns = columns,
                        isHorizontal = isHorizontal,
                        state = barState,
                        isAssociationPanel = isAssociationPanel,
                        callbacks = callbacks,
                        pinnedItems = pinnedItems,
                        visuals = visuals,
                        panelCallbacks = panelCallbacks,
                        showFull = showFull,
                        splitGeometry = splitGeometry,
                        cellWidth = cellWidth,
                        commentMode = commentMode,
                        associationVisible = associationVisible,
                    )
                }
            }

            val isIdle = barState is CandidateBarState.Idle
            // Keeps 8 dp between the candidate area and the trailing controls whenever candidates
            // are shown.
            if (!isIdle) {
                Spacer(Modifier.width(8.dp))
            }

            if (isIdle) {
                // With split geometry, the toolbar is divided into a leading and a trailing half
                // around the gap. Its position is reported so the inline quick-action editor can
                // track it.
                if (items.isEmpty() && splitGeometry != null) {
                    val splitEditor = LocalInlineQuickActionEditor.current
                    SplitGapRow(
                        splitGeometry,
                        Modifier
                            .weight(1.0f)
                            .fillMaxHeight()
                            .onGloballyPositioned { coordinates -> splitEditor?.onToolbarPositioned(coordinates) },
                        {
                            SplitToolbarSide(
                                toolbarItems, visuals, tintColor, labelSize, recognitionState, callbacks,
                                leading = true,
                            )
                        },
                        {
                            SplitToolbarSide(
                                toolbarItems, visuals, tintColor, labelSize, recognitionState, callbacks,
                                leading = false,
                            )
                        },
                    )
                } else if (items.isEmpty()) {
                    val toolbarEditor = LocalInlineQuickActionEditor.current
                    ReorderableToolbar(
                        toolbarItems,
                        visuals.accentColor,
                        callbacks.onReorderToolbar,
                        Modifier
                            .weight(1.0f)
                            .onGloballyPositioned { coordinates -> toolbarEditor?.onToolbarPositioned(coordinates) },
                    ) { item ->
                        ToolbarActionIcon(item, visuals, tintColor, labelSize, recognitionState)
                    }
                }
                val editor = LocalInlineQuickActionEditor.current
                val onSaveQuickActions = callbacks.onSaveQuickActions
                val onEditQuickActions = callbacks.onEditQuickActions
                // Only one trailing button is shown in Idle. Save wins while the editor is active,
                // then edit on the menu overlay, then hide.
                if (editor != null && editor.active && onSaveQuickActions != null) {
                    Spacer(Modifier.width(4.dp))
                    KeyboardToolbarButton(
                        onClick = onSaveQuickActions,
                        background = leadingBackground,
                        modifier = Modifier
                            .testTag("toolbar-save")
                            .onGloballyPositioned { coordinates -> editor.onSaveButtonPositioned(coordinates) },
                        size = leadingSize,
                    ) {
                        Icon(
                            imageVector = Icons.Default.Check,
                            contentDescription = null,
                            tint = visuals.textColor,
                        )
                    }
                } else if (barPage is KeyboardPage.Overlay && barPage.route is OverlayRoute.Menu
                    && onEditQuickActions != null
                ) {
                    Spacer(Modifier.width(4.dp))
                    KeyboardToolbarButton(
                        onClick = onEditQuickActions,
                        background = leadingBackground,
                        modifier = Modifier.testTag("toolbar-edit"),
                        size = leadingSize,
                    ) {
                        Icon(
                            imageVector = Icons.Default.Edit,
                            contentDescription = null,
                            tint = visuals.textColor,
                        )
                    }
                } else if (onHideKeyboard != null) {
                    Spacer(Modifier.width(4.dp))
                    HideKeyboardButton(onHideKeyboard, leadingBackground, hideEnabled, visuals.textColor, leadingSize)
                }
            } else if (!isExpanded && associationList.isNotEmpty() && onClearAssociation != null
                && onCancelInput == null
            ) {
                // The remembered source keeps the pressed state across recompositions. The
                // indication is null because the pressed background below replaces the ripple.
                val interactionSource = remember { MutableInteractionSource() }
                val isPressed by interactionSource.collectIsPressedAsState()
                Spacer(Modifier.width(4.dp))
                // Divider in front of the clear button
                Box(
                    Modifier
                        .width(1.dp)
                        .height(28.dp)
                        .background(visuals.dividerColor, RectangleShape)
                        .padding(end = 1.dp)
                )
                // The pressed tint is a light overlay on dark themes and a dark overlay on light
                // themes. It is transparent when not pressed.
                val pressedBackground = if (isPressed) {
                    if (visuals.isDarkTheme) {
                        Color.White.copy(alpha = 0.15f)
                    } else {
                        Color.Black.copy(alpha = 0.1f)
                    }
                } else {
                    Color.Transparent
                }
                Box(
                    modifier = Modifier
                        .width(30.dp)
                        .height(24.dp)
                        .clip(RoundedCornerShape(6.dp))
                        .background(pressedBackground, RectangleShape)
                        .clickable(interactionSource = interactionSource, indication = null) {
                            callbacks.onClearAssociation?.invoke()
                        },
                    contentAlignment = Alignment.Center,
                ) {
                    Text(
                        text = "清空",
                        color = if (isPressed) visuals.textColor.copy(alpha = 0.6f) else visuals.textColor,
                        fontSize = 11.sp,
                    )
                }
            }

            // Used only to stop the compact and floating hide button from appearing next to the
            // clear button.
            val hasClearButton = !isExpanded && associationList.isNotEmpty() && onClearAssociation != null
                && onCancelInput == null
            // Docked full-size bars get the expand and collapse button. Compact or floating bars
            // get a close or hide button instead.
            if (!isCompact && !isFloating) {
                if (!isIdle && (isExpanded || showMoreButton || isAssociationPanel)) {
                    // Expanded: collapse via back; otherwise open more candidates
                    val expansionAction = if (isExpanded) onBack else callbacks.onShowMoreCandidates
                    if (expansionAction != null) {
                        // An association panel without a more button still reserves the button's
                        // width (`buttonWidth`, or 40 dp if unset) so the candidate area does not
                        // shift.
                        if (isAssociationPanel && !isExpanded && !showMoreButton) {
                            Spacer(Modifier.width(buttonWidth ?: 40.dp))
                        } else {
                            CandidateExpansionButton(
                                expansionAction,
                                buttonBackground,
                                visuals.accentColor,
                                isExpanded,
                                expansionScale.value,
                                buttonForeground,
                                buttonWidth,
                                buttonHeight,
                                true,
                            )
                        }
                    }
                }
            } else {
                if (showCloseRight) {
                    KeyboardToolbarButton(
                        onClick = { (callbacks.onClearAssociation ?: callbacks.onCancelInput)?.invoke() },
                        background = buttonBackground,
                        modifier = Modifier.testTag("candidate-close-right"),
                        foreground = buttonForeground,
                        size = buttonWidth,
                        height = buttonHeight,
                        elevated = true,
                    ) {
                        Icon(
                            imageVector = Icons.Default.Close,
                            contentDescription = if (isAssociation) "关闭联想" else "取消输入",
                            tint = visuals.textColor,
                        )
                    }
                } else if (!isIdle && !hasClearButton && onHideKeyboard != null) {
                    KeyboardToolbarButton(
                        onClick = onHideKeyboard,
                        background = buttonBackground,
                        modifier = Modifier.testTag("candidate-hide"),
                        foreground = buttonForeground,
                        size = buttonWidth,
                        height = buttonHeight,
                        elevated = true,
                    ) {
                        Icon(
                            imageVector = if (hideEnabled) Icons.Default.KeyboardHide else Icons.Default.Keyboard,
                            contentDescription = null,
                            tint = visuals.textColor,
                        )
                    }
                }
            }
        }
    }
}
