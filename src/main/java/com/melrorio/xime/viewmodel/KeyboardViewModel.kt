package com.melrorio.xime.viewmodel

import android.view.KeyEvent
import androidx.compose.runtime.MutableState
import android.content.Context
import android.content.Intent
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.melrorio.xime.MainActivity
import com.melrorio.xime.keyboard.KeyboardPage
import com.melrorio.xime.keyboard.MainType
import com.melrorio.xime.keyboard.OverlayRoute
import com.melrorio.xime.keyboard.PanelType
import com.melrorio.xime.keyboard.textMainType
import com.melrorio.xime.keyboard.underlyingPage
import com.melrorio.xime.rime.RimeEngine
import com.melrorio.xime.rime.T9InputController
import com.melrorio.xime.service.XimeInputMethodService
import com.melrorio.xime.ui.keyboard.AsciiKeyboardContext
import com.melrorio.xime.ui.keyboard.KeyboardCallbacks
import com.melrorio.xime.ui.keyboard.KeyboardDispatchAction
import com.melrorio.xime.ui.keyboard.KeyboardLayoutState
import com.melrorio.xime.ui.keyboard.KeyboardViewState
import com.melrorio.xime.ui.keyboard.initialKeyboardLayoutState
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * The keyboard's page and layout state: which main keyboard, panel or overlay shows, the letter
 * layout, shift, the candidate page, and the per-context ASCII memory. The input method service
 * owns one; the keyboard view reads its flows and calls its actions.
 */
class KeyboardViewModel(val context: Context) : ViewModel() {

    /** Which of the ASCII keyboard contexts last had ASCII on, so returning restores it. */
    class AsciiStateMachine {
        var firstContextAscii: Boolean? = null
        var secondContextAscii: Boolean? = null
        var thirdContextAscii: Boolean? = null

        /** The ASCII mode to switch to on entering [context], or null to keep [current]. */
        fun targetFor(context: AsciiKeyboardContext, current: Boolean): Boolean? {
            val remembered = when (context.ordinal) {
                0 -> firstContextAscii
                1 -> secondContextAscii
                else -> thirdContextAscii
            }
            return remembered?.takeIf { it != current }
        }
    }

    /** The shift key's mode; [entry] is written by the shift keys. */
    class ShiftState {
        val entry = MutableStateFlow(ShiftMode.OFF)
        /** Set while shift is held down and another key was typed meanwhile. */
        var typedWhileHeld = false
        var heldFrom: ShiftMode? = null
    }

    val _page = MutableStateFlow<KeyboardPage>(KeyboardPage.Main(MainType.FULL))
    val page: StateFlow<KeyboardPage> = _page.asStateFlow()

    private val _keyboardState = MutableStateFlow<KeyboardLayoutState>(KeyboardLayoutState.Chinese)
    val keyboardState: StateFlow<KeyboardLayoutState> = _keyboardState.asStateFlow()

    private val _lastMainLayout = MutableStateFlow<KeyboardLayoutState>(KeyboardLayoutState.Chinese)
    val lastMainLayout: StateFlow<KeyboardLayoutState> = _lastMainLayout.asStateFlow()

    val shiftState = ShiftState()
    val shiftMode: StateFlow<ShiftMode> = shiftState.entry.asStateFlow()

    val _singleCharFilter = MutableStateFlow(false)
    val singleCharFilter: StateFlow<Boolean> = _singleCharFilter.asStateFlow()

    private val _candidatePageExpanded = MutableStateFlow(false)
    val candidatePageExpanded: StateFlow<Boolean> = _candidatePageExpanded.asStateFlow()

    val _candidateStripExtended = MutableStateFlow(false)
    val candidateStripExtended: StateFlow<Boolean> = _candidateStripExtended.asStateFlow()

    private val _viewState = MutableStateFlow<KeyboardViewState?>(null)
    internal val viewState: StateFlow<KeyboardViewState?> = _viewState.asStateFlow()

    val _expandedPageScrollEvents = MutableSharedFlow<Int>(extraBufferCapacity = 8)
    val expandedPageScrollEvents = _expandedPageScrollEvents

    val asciiStateMachine = AsciiStateMachine()

    /** The main keyboard to return to after a handwriting lookup, if one is open. */
    var handwritingReturn: MainType? = null

    /** Handwriting is showing only for a lookup, not as the chosen main keyboard. */
    val hasTemporaryHandwriting: Boolean get() = handwritingReturn != null

    /** Commits what the handwriting pad still holds; installed by the handwriting keyboard. */
    var confirmPendingHandwriting: (() -> Unit)? = null

    /** The callbacks of the keyboard now shown. */
    var currentKeyboardCallbacks: KeyboardCallbacks? = null

    /** A settings route (a plugin's page) the next [openFullSettings] opens above the home page. */
    var settingsEntry: String? = null

    /** Receives the actions the keyboard dispatches to the service. */
    var dispatchHandler: ((KeyboardDispatchAction) -> Unit)? = null

    fun dispatch(action: KeyboardDispatchAction) {
        dispatchHandler?.invoke(action)
    }

    fun switchMain(type: MainType) {
        handwritingReturn = null
        if (_page.value is KeyboardPage.Panel) _keyboardState.value = _lastMainLayout.value
        _page.value = KeyboardPage.Main(type)
    }

    /** The main keyboard a panel returns to. */
    private var panelReturn: MainType = MainType.FULL

    fun enterPanel(type: PanelType) {
        panelReturn = mainTypeOf(_page.value)
        _page.value = KeyboardPage.Panel(type)
        // The number panel's keys are typed as they are: its layout state tells the service so.
        if (type == PanelType.NUMBER) _keyboardState.value = KeyboardLayoutState.Number
    }

    fun closePanel() {
        if (_page.value is KeyboardPage.Panel) {
            _page.value = KeyboardPage.Main(panelReturn)
            _keyboardState.value = _lastMainLayout.value
        }
    }

    /**
     * Shows [route] over the page. Opened from another overlay, that overlay is kept to go back
     * to, unless [backStack] is given.
     */
    internal fun showOverlay(route: OverlayRoute, backStack: List<OverlayRoute>? = null) {
        val current = _page.value
        val stack = backStack
            ?: if (current is KeyboardPage.Overlay) current.backStack + current.route else emptyList()
        _page.value = KeyboardPage.Overlay(route, current.underlyingPage(), stack)
    }

    /** Goes back one overlay, or leaves the overlays for the page under them. */
    fun closeOverlay() {
        val current = _page.value as? KeyboardPage.Overlay ?: return
        _page.value = if (current.backStack.isNotEmpty()) {
            KeyboardPage.Overlay(current.backStack.last(), current.base, current.backStack.dropLast(1))
        } else {
            current.base
        }
    }

    /** Leaves every overlay and panel for the main keyboard, in its last letter layout. */
    fun returnToTextKeyboard() {
        _page.value = KeyboardPage.Main(mainTypeOf(_page.value))
        _keyboardState.value = _lastMainLayout.value
    }

    fun setKeyboardState(state: KeyboardLayoutState) {
        _keyboardState.value = state
        if (state is KeyboardLayoutState.Chinese || state is KeyboardLayoutState.English ||
            state is KeyboardLayoutState.T9Pinyin || state is KeyboardLayoutState.Stroke
        ) {
            _lastMainLayout.value = state
        }
    }

    fun setCandidatePageExpanded(expanded: Boolean) {
        _candidatePageExpanded.value = expanded
        // The single-character filter belongs to one look at the expanded page.
        if (!expanded) _singleCharFilter.value = false
    }

    /** Shift pressed down: remembers the mode to fall back to when it is let go. */
    fun beginShiftHold() {
        shiftState.heldFrom = shiftState.entry.value
        shiftState.typedWhileHeld = false
        shiftState.entry.value = ShiftMode.HELD
    }

    /**
     * Shift let go. Returns true when keys were typed while it was held: shift then turns off and
     * the release is not a tap.
     */
    fun endShiftHold(): Boolean {
        val from = shiftState.heldFrom ?: return false
        shiftState.heldFrom = null
        if (shiftState.typedWhileHeld) {
            shiftState.entry.value = ShiftMode.OFF
            return true
        }
        shiftState.entry.value = from
        return false
    }

    /** A character was typed: a single shift is used up, a held shift records the use. */
    fun onCharacterTyped() {
        when (shiftState.entry.value) {
            ShiftMode.SINGLE -> shiftState.entry.value = ShiftMode.OFF
            ShiftMode.HELD -> shiftState.typedWhileHeld = true
            else -> Unit
        }
    }

    /** Clears the composition; installed by the input method service. */
    var onClearComposition: (() -> Unit)? = null

    fun toggleSchemaSwitch(name: String) {
        currentKeyboardCallbacks?.onSchemaSwitchToggle?.invoke(name)
    }

    fun clearComposition() {
        onClearComposition?.invoke()
    }

    /** The nine-key keyboard's controller, made by the input method service that shows it. */
    fun bindT9Controller(callbacks: KeyboardCallbacks): T9InputController =
        (context as? XimeInputMethodService)?.bindT9Controller(callbacks)
            ?: T9InputController(RimeEngine.getInstance(), viewModelScope)

    /** Hands [controller] the latest [callbacks] and fuzzy readings. */
    fun attachT9Controller(
        controller: T9InputController,
        callbacks: KeyboardCallbacks,
        fuzzyReadings: (String) -> List<String>,
    ) {
        val service = context as? XimeInputMethodService
        if (service != null) service.attachT9Controller(controller, callbacks, fuzzyReadings)
        else controller.fuzzyReadings = fuzzyReadings
    }

    /** The letter layout to return to when voice input closes. */
    var savedKbStateBeforeVoice: KeyboardLayoutState? = null

    /** The input session and T9 reset the layout was last set up for. */
    private var syncedSession: Pair<Long, Long>? = null

    /** Sets the layout a new field opens on: the number pad for number fields, else the schema's. */
    fun resetKeyboard(schemaId: String, isAsciiMode: Boolean, numberField: Boolean) {
        if (_page.value is KeyboardPage.Panel) _page.value = KeyboardPage.Main(panelReturn)
        setKeyboardState(
            if (numberField) KeyboardLayoutState.Number else initialKeyboardLayoutState(schemaId, isAsciiMode)
        )
    }

    /** Puts the layout back to the schema's own after a T9 reset or a new session; the number pad a field opened on ([resetKeyboard]) stays. */
    fun resetKeyboardLayout(state: KeyboardUiState) {
        if (_keyboardState.value != KeyboardLayoutState.Number) setKeyboardState(initialKeyboardLayoutState(state.currentSchemaId, state.isAsciiMode))
    }

    /** Follows a schema or ASCII switch on the letter layouts; other layouts stay. */
    internal fun syncKeyboardLayout(
        state: KeyboardUiState,
        layoutState: KeyboardLayoutState,
        page: KeyboardPage,
        viewState: KeyboardViewState?,
    ) {
        if (page.underlyingPage() !is KeyboardPage.Main || viewState != null) return
        if (layoutState == KeyboardLayoutState.Number || layoutState == KeyboardLayoutState.Symbol ||
            layoutState == KeyboardLayoutState.CommonSymbol
        ) return
        setKeyboardState(initialKeyboardLayoutState(state.currentSchemaId, state.isAsciiMode))
    }

    /** Records the layout shown, so leaving a panel returns to it. */
    internal fun onLayoutStateShown(
        layoutState: KeyboardLayoutState,
        page: KeyboardPage,
        state: KeyboardUiState,
        viewState: KeyboardViewState?,
    ) {
        if (page is KeyboardPage.Main && layoutState != KeyboardLayoutState.Number &&
            layoutState != KeyboardLayoutState.Symbol && layoutState != KeyboardLayoutState.CommonSymbol
        ) {
            _lastMainLayout.value = layoutState
        }
    }

    /** A new input session (or T9 reset) with [schemaId] in [isAsciiMode]: start from its layout. */
    fun synchronizeInputSession(sessionId: Long, t9ResetSignal: Long, schemaId: String, isAsciiMode: Boolean) {
        val key = sessionId to t9ResetSignal
        if (syncedSession == key) return
        syncedSession = key
        if (_keyboardState.value == KeyboardLayoutState.English || _keyboardState.value == KeyboardLayoutState.Chinese) {
            setKeyboardState(initialKeyboardLayoutState(schemaId, isAsciiMode))
        }
    }

    /** Derives the view state from the page: panels and overlays, or null for a main keyboard. */
    fun _syncViewState() {
        _viewState.value = viewStateOf(_page.value)
    }

    private fun viewStateOf(page: KeyboardPage): KeyboardViewState? = when (page) {
        is KeyboardPage.Main -> null
        is KeyboardPage.Panel -> when (page.type) {
            PanelType.NUMBER -> KeyboardViewState.NumberPanel(panelReturn)
            PanelType.COMMON_SYMBOL -> KeyboardViewState.CommonSymbolPanel(panelReturn)
        }
        // Over a main keyboard the view stays that keyboard's; over a panel it records both.
        is KeyboardPage.Overlay -> viewStateOf(page.base)?.let { KeyboardViewState.Overlay(page.route, page.backStack, it) }
    }

    /** Handwriting shown only for a lookup, returning to the current main keyboard after. */
    fun enterTemporaryHandwriting() {
        if (handwritingReturn == null) handwritingReturn = mainTypeOf(_page.value)
        _page.value = KeyboardPage.Main(MainType.HANDWRITING)
    }

    /** Leaves a handwriting lookup for the main keyboard it was opened over; false when none is open. */
    fun exitTemporaryHandwriting(): Boolean {
        val back = handwritingReturn ?: return false
        handwritingReturn = null
        _page.value = KeyboardPage.Main(back)
        return true
    }

    /**
     * Leaves a handwriting lookup when the clipboard opens over it; true when [route] should
     * show again over the returned-to keyboard.
     */
    internal fun leaveHandwritingForClipboard(route: OverlayRoute): Boolean {
        val back = handwritingReturn ?: return true
        handwritingReturn = null
        _page.value = KeyboardPage.Main(back)
        return route is OverlayRoute.Clipboard
    }

    /**
     * Opens what a toolbar or menu button asks for: [page] 2 text recognition, 3 the schema list,
     * 4 the clipboard, 5 emoji, 6 symbols, 7 the edit pad and 21 the toolbar arrangement over the
     * keys (a second tap on the button closes its panel again); any other page (1, the settings
     * button's) opens the settings app at its home page, as the keyboard's (back leaves the app).
     * A [settingsEntry] set before opens above that home page.
     */
    fun openFullSettings(page: Int = 1) {
        val route = when (page) {
            2 -> OverlayRoute.Ocr
            3 -> OverlayRoute.SchemaList
            4 -> OverlayRoute.Clipboard()
            5 -> OverlayRoute.Emoji
            6 -> OverlayRoute.Symbol
            7 -> OverlayRoute.Edit
            21 -> OverlayRoute.ToolbarCustomize
            else -> null
        }
        if (route != null) {
            val shown = (_page.value as? KeyboardPage.Overlay)?.route
            if (shown != null && shown::class == route::class) closeOverlay() else showOverlay(route)
            return
        }
        val intent = Intent().setClassName(context, "com.melrorio.xime.MainActivity")
            .putExtra(MainActivity.EXTRA_PAGE, "main")
            .putExtra(MainActivity.EXTRA_DETAIL, settingsEntry.also { settingsEntry = null })
            .putExtra(MainActivity.EXTRA_FROM_KEYBOARD, true)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        context.startActivity(intent)
    }

    private fun mainTypeOf(page: KeyboardPage): MainType = page.textMainType() ?: panelReturn

    /** The key sound of a key typed through the keyboard's input actions ([keyCode] as KeyEvent's). */
    fun tickInputFeedback(keyCode: Int, callbacks: KeyboardCallbacks) {
        val name = when (keyCode) {
            KeyEvent.KEYCODE_SPACE -> "space"
            KeyEvent.KEYCODE_DEL -> "delete"
            KeyEvent.KEYCODE_ENTER -> "enter"
            else -> "standard"
        }
        (context as? XimeInputMethodService)?.feedbackManager?.playKeySound(name, false)
    }

    /** A panel or overlay opening over the keys folds the candidate page; [previous] keeps the last one seen. */
    internal fun onViewStateChanged(
        viewState: KeyboardViewState?,
        previous: MutableState<KeyboardViewState?>,
        hasPreviewSchemaPicker: Boolean,
        state: KeyboardUiState,
        callbacks: KeyboardCallbacks,
    ) {
        if (viewState != null && previous.value == null) setCandidatePageExpanded(false)
        previous.value = viewState
    }
}
