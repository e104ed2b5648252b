package com.melrorio.xime.service

import android.content.Context
import android.content.res.Configuration
import android.graphics.Point
import android.graphics.Rect
import android.inputmethodservice.InputMethodService
import android.inputmethodservice.InputMethodService.Insets
import android.content.pm.ApplicationInfo
import android.hardware.input.InputManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.text.InputType
import android.view.KeyEvent
import android.view.View
import android.util.Size
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InlineSuggestionsRequest
import android.view.inputmethod.InlineSuggestionsResponse
import android.widget.inline.InlinePresentationSpec
import android.view.inputmethod.InputConnection
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.unit.Constraints
import com.melrorio.xime.platform.AndroidPlatform
import com.melrorio.xime.ui.keyboard.HardwareToolbarPosition
import com.melrorio.xime.ui.i18n.ProvideUiTranslations
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.compose.ui.unit.Density
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.setViewTreeLifecycleOwner
import androidx.lifecycle.setViewTreeViewModelStoreOwner
import androidx.savedstate.SavedStateRegistry
import androidx.savedstate.SavedStateRegistryController
import androidx.savedstate.SavedStateRegistryOwner
import androidx.savedstate.setViewTreeSavedStateRegistryOwner
import com.melrorio.xime.association.AssociationManager
import com.melrorio.xime.calculator.CalculatorEngine
import com.melrorio.xime.clipboard.ClipboardItem
import com.melrorio.xime.clipboard.ClipboardLinkChoices
import com.melrorio.xime.clipboard.ClipboardManager
import com.melrorio.xime.clipboard.sync.ClipboardSyncBridge
import com.melrorio.xime.gloss.CandidateGlossary
import com.melrorio.xime.keyboard.KeyboardPanelLaunch
import com.melrorio.xime.keyboard.MainType
import com.melrorio.xime.keyboard.OverlayRoute
import com.melrorio.xime.keyboard.ToolbarButtonItem
import com.melrorio.xime.keyboard.textMainType
import com.melrorio.xime.plugin.ExtensionManager
import com.melrorio.xime.plugin.core.runtime.PluginManager
import com.melrorio.xime.rime.InputCommandQueue
import com.melrorio.xime.rime.PinyinEditSession
import com.melrorio.xime.rime.RimeCandidate
import com.melrorio.xime.rime.RimeEngine
import com.melrorio.xime.rime.RimeProcessResult
import com.melrorio.xime.rime.SchemaChangeApplier
import com.melrorio.xime.rime.T9InputController
import com.melrorio.xime.settings.HardwareKeyboardOptions
import com.melrorio.xime.settings.HardwareKeyboardPreferences
import com.melrorio.xime.settings.HardwareToolbarEdge
import com.melrorio.xime.settings.InputProfiles
import com.melrorio.xime.settings.InputLanguage
import com.melrorio.xime.settings.LetterLanguage
import com.melrorio.xime.settings.SettingsPreferences
import com.melrorio.xime.settings.XimeIndexSource
import com.melrorio.xime.stats.TypingStats
import com.melrorio.xime.stats.TypingStatsCombo
import com.melrorio.xime.stats.TypingStatsData
import com.melrorio.xime.ui.keyboard.KeyboardCallbacks
import com.melrorio.xime.ui.keyboard.KeyboardDockTarget
import com.melrorio.xime.ui.keyboard.ProtectedKeyboardSize
import com.melrorio.xime.ui.keyboard.SplitKeyboardGap
import com.melrorio.xime.ui.keyboard.floatingFooterHeightDp
import com.melrorio.xime.ui.theme.PreferenceChangeDispatcher
import com.melrorio.xime.util.FileLogger
import com.melrorio.xime.viewmodel.KeyboardViewModel
import java.util.concurrent.Executors
import kotlin.math.roundToInt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The keyboard: an input method service whose input view is the Compose keyboard. Key presses
 * come in through [keyboardCallbacks] (and [onKeyDown] for hardware keys), go through [keyRouter]
 * to the Rime engine on the key-processing thread, and come back as [candidateState] and as text
 * committed into [getCurrentInputConnection].
 */
class XimeInputMethodService : InputMethodService(), LifecycleOwner, ViewModelStoreOwner,
    SavedStateRegistryOwner {

    companion object {
        private const val TAG = "XimeInputMethodService"

        /** The running service, if any. */
        @Volatile
        @JvmStatic
        var instance: XimeInputMethodService? = null
            private set

        @JvmStatic
        val isAlive: Boolean get() = instance != null
    }

    // Lifecycle owners the ComposeView of the input view needs.
    private val lifecycleRegistry = LifecycleRegistry(this)
    private val savedStateController = SavedStateRegistryController.create(this)
    private val store = ViewModelStore()
    override val lifecycle: Lifecycle get() = lifecycleRegistry
    override val viewModelStore: ViewModelStore get() = store
    override val savedStateRegistry: SavedStateRegistry get() = savedStateController.savedStateRegistry

    val serviceScope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    val mainHandler = Handler(Looper.getMainLooper())

    /** The single thread all engine work runs on, in order. */
    @Volatile var keyProcessingThread: Thread? = null
    private val keyProcessingExecutor =
        Executors.newSingleThreadExecutor(XimeInputMethodServiceThreadFactory(0, this))
    val keyProcessingDispatcher = keyProcessingExecutor.asCoroutineDispatcher()

    // ── State ────────────────────────────────────────────────────────────────────────────────
    val uiState = MutableStateFlow(InputUIState())
    val candidateState = mutableStateOf(CandidateState())
    /** The candidate the nine-key pad's swipes moved to, while the candidates it was taken from still show. */
    val candidateFocus = mutableStateOf<CandidateFocus?>(null)
    val previewCandidates = CandidateState(candidates = listOf("\u4f60\u597d", "\u4f60", "\u59ae"))
    val clipboardItemsState = mutableStateOf<List<ClipboardItem>>(emptyList())
    val quickSendItemsState = mutableStateOf<List<ClipboardItem>>(emptyList())
    val recentClipboardItemsState = mutableStateOf<List<ClipboardItem>>(emptyList())
    val clipboardManager: ClipboardManager get() = ClipboardManager.getInstance(this)
    /** The plugin clipboard sync joined to this keyboard, while one runs. */
    @Volatile var clipboardSyncBridge: ClipboardSyncBridge? = null
    val glideCandidatePreview = mutableStateOf("")
    val voiceAmplitudeState = mutableFloatStateOf(0f)
    val voiceSpectrumState = mutableStateOf(FloatArray(0))
    val voiceRecognitionHandler by lazy { VoiceRecognitionHandler(this) }
    /** Set from a voice session's start until it is asked to stop. */
    @Volatile var voiceRecordingStarted = false

    val glideRimePreview = mutableStateOf<RimeProcessResult?>(null)
    val glideEnglishPreview = mutableStateOf<String?>(null)
    @Volatile var glidePreviewSequence = 0L
    /**
     * A glide's preview written into the editor (where the input text shows in the input box): over the
     * composition shown there, which comes back when the preview ends.
     */
    val glideInputPreview = GlideInputPreview(
        { currentInputConnection }, { uiState.value.inputSessionId },
        { inlineComposition.text?.takeIf { inlineComposition.active } }, { !editorSecret },
        { text -> inlineComposition.active = true; inlineComposition.text = text; inlineComposition.caret = text.length },
        { text -> inlineComposition.active && inlineComposition.text == text },
        { currentInputConnection?.setComposingText("", 1); inlineComposition.ended() },
    )
    var hardwareKeyboardDisplay by mutableStateOf(HardwareKeyboardDisplayState(false, false))
    private val hardwareInputListener = HardwareInputListener(this)
    /** Whether keys go to the app untouched (games): the screen keyboard then never stays up. */
    var hardwareGamePassthrough = false
    val splitKeyboardGap = SplitKeyboardGap()
    var voicePillOnScreen = false
    /** Set while the voice pill went on listening by itself, until its notice has been seen. */
    val voicePillAutoResumed = mutableStateOf(false)
    var voicePillMoving = false
    var floatingWindowMoving = false

    /** The schema name shown is out of date and is rebuilt on the next start of input. */
    var schemaNameStale = false

    val rimeEngine: RimeEngine get() = RimeEngine.getInstance()
    val inputReadiness = InputReadiness()
    internal val editorInputPolicy = EditorSessionInputPolicy()
    val inlineComposition = InlineCompositionTracker()
    internal val preeditEditor = ImePreeditEditor(this)
    internal val sentenceEditor = ImeSentenceEditor(this)
    internal val pinyinSyllableSelector = ImePinyinSyllableSelector(this)
    val t9PartialSegments = ArrayList<String>()

    /** The nine-key keyboard's controller, once the keyboard has bound one. */
    var t9Controller: T9InputController? = null
        private set

    /** The plugins' rewriting of the candidates shown. */
    val candidateTransform = CandidateTransform()

    /** The arithmetic typed into the editor, offered back as its value while it is a calculation. */
    val calculatorEngine = CalculatorEngine()

    lateinit var keyboardViewModel: KeyboardViewModel
        private set
    lateinit var keyRouter: ImeKeyRouter
        private set
    lateinit var schemaController: ImeSchemaController
        private set
    lateinit var sessionController: ImeSessionController
        private set
    lateinit var feedbackManager: FeedbackManager
        private set
    lateinit var textCommit: ImeTextCommit
        private set
    lateinit var privacy: InputPrivacy
        private set
    lateinit var inputCommands: InputCommandQueue
        private set
    internal lateinit var predictionManager: PredictionManager
        private set
    lateinit var keyboardCallbacks: KeyboardCallbacks
    /** Each delete drag's number: a drag's end clears [deleteDragActive] only while it is the latest. */
    var deleteDragGeneration = 0L
    /** Set while a drag from the delete key deletes. */
    val deleteDragActive = MutableStateFlow(false)

    /** The tool panel's generation whose results the panel shows: an older run stops writing them. */
    @Volatile var toolPanelGenerationId = 0L
    /** The running poll of a tool plugin's generation. */
    var toolPanelPollJob: Job? = null
    /** The live-translate toolbar: a LIVE tool panel's translation of its field, written into the editor. */
    internal val liveToolBar by lazy { LiveToolBar(this) }
    /** The input admission the tool panel was opened under: its writes go to the editor while it is accepted. */
    @Volatile var toolPanelAdmission: Long? = null

    /** The window content the input view lives in. */
    var keyboardContainer: View? = null
    /** Where the cursor is put back over the resize overlay (screen px), once remembered. */
    var overlayCursorPosition: Point? = null
    var rimeInitializationJob: Job? = null

    /** Set while the editor is a password field or asks for no personalized learning. */
    val editorSecret: Boolean
        get() = editorInputPolicy.field.kind == EditorFieldPolicy.Kind.PASSWORD ||
            editorInputPolicy.field.kind == EditorFieldPolicy.Kind.VISIBLE_PASSWORD ||
            editorInputPolicy.field.kind == EditorFieldPolicy.Kind.NUMBER_PASSWORD ||
            ((currentInputEditorInfo?.imeOptions ?: 0) and EditorInfo.IME_FLAG_NO_PERSONALIZED_LEARNING) != 0

    /** Set while a voice recognition drag holds the text being typed in the candidate bar. */
    @Volatile var recognitionDragOwned = false

    /**
     * Keep the running keyboard and its key feedback on what the settings say (held here: the
     * preferences hold their listeners only weakly).
     */
    private val settingsListener = PreferenceChangeDispatcher(4, this)
    private lateinit var feedbackSettingsListener: PreferenceChangeDispatcher

    /** True inside the settings app's keyboard preview, which commits nothing. */
    var settingsPreviewEditor = false

    /** What the settings preview shows of the keyboard (its editor's private option names it). */
    internal var settingsExample = KeyboardPanelLaunch.Example.Keyboard

    /** The keyboard panel a settings page asks for through its preview editor (resize, arrangement); null otherwise. */
    internal var settingsPreviewPanel: KeyboardPanelLaunch.Panel? = null

    /** The keyboard's size (dp) as the input view last laid it out; null until it has. */
    var currentResolvedKeyboardSize: ProtectedKeyboardSize? = null

    private var nextInputSessionId = 0L

    // ── Lifecycle ────────────────────────────────────────────────────────────────────────────
    override fun onCreate() {
        super.onCreate()
        savedStateController.performRestore(null)
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE)
        instance = this
        keyboardViewModel = KeyboardViewModel(this)
        feedbackManager = FeedbackManager(this)
        feedbackSettingsListener = PreferenceChangeDispatcher(3, feedbackManager)
        SettingsPreferences.getPrefsPublic(this).registerOnSharedPreferenceChangeListener(feedbackSettingsListener)
        SettingsPreferences.getPrefsPublic(this).registerOnSharedPreferenceChangeListener(settingsListener)
        inputCommands = InputCommandQueue(serviceScope, keyProcessingDispatcher)
        keyRouter = ImeKeyRouter(this)
        schemaController = ImeSchemaController(this)
        sessionController = ImeSessionController(this)
        textCommit = ImeTextCommit(this)
        privacy = InputPrivacy(this)
        predictionManager = PredictionManager(this, serviceScope, ::showPredictions,
            { uiState.value.inputProfile.language }, { null })
        keyboardCallbacks = imeKeyboardCallbacks(this)
        keyboardViewModel.currentKeyboardCallbacks = keyboardCallbacks
        keyboardViewModel.onClearComposition = { keyRouter.clearInputStateForKeys() }
        uiState.value = uiState.value.copy(
            darkMode = SettingsPreferences.getDarkMode(this),
            themeId = SettingsPreferences.getKeyboardTheme(this),
            isSttEnabled = SettingsPreferences.isSttEnabled(this),
            currentSchemaId = SettingsPreferences.getCurrentSchema(this).orEmpty(),
            // The toolbar and menu as the arrangement page (or the keyboard's own) saved them.
            toolbarButtons = SettingsPreferences.getToolbarButtons(this),
            menuButtons = SettingsPreferences.getMenuButtons(this),
            hardwareOptions = HardwareKeyboardPreferences.read(this),
        )
        loadDarkModePreference()
        privacy.incognito = SettingsPreferences.isIncognito(this)
        loadFloatingGeometry()
        TypingStats.init(this)
        initRimeEngine(false)
        initClipboardManager()
        serviceScope.launch(Dispatchers.IO) { AssociationManager.initialize(this@XimeInputMethodService) }
        getSystemService(InputManager::class.java)?.registerInputDeviceListener(hardwareInputListener, mainHandler)
        hardwareInputListener.refresh()
        serviceScope.launch { clipboardManager.clipboardItems.collect { onCreateCollect(1, it) } }
        serviceScope.launch { clipboardManager.quickSendItems.collect { onCreateCollect(2, it) } }
        serviceScope.launch { PluginManager.getPluginInstancesFlow().collect { onCreateCollect(3, it) } }
        serviceScope.launch { SchemaChangeApplier.finished.collect { onCreateCollect(5, it) } }
        serviceScope.launch {
            combine(clipboardManager.clipboardItems, clipboardManager.verificationCode, clipboardManager.images.preview) { clipboard, verification, preview ->
                Triple(clipboard, verification, preview)
            }.collect { onCreateCollect(6, it) }
        }
        FileLogger.i(TAG, "onCreate")
    }

    override fun onCreateInputView(): View {
        window?.window?.decorView?.let { decor ->
            decor.setViewTreeLifecycleOwner(this)
            decor.setViewTreeViewModelStoreOwner(this)
            decor.setViewTreeSavedStateRegistryOwner(this)
        }
        val view = ComposeView(this)
        view.setViewTreeLifecycleOwner(this)
        view.setViewTreeViewModelStoreOwner(this)
        view.setViewTreeSavedStateRegistryOwner(this)
        view.setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnDetachedFromWindow)
        view.setContent { ProvideUiTranslations { XimeInputMethodServiceContent(this, view, 0).Content() } }
        keyboardContainer = view
        return view
    }

    override fun onStartInput(attribute: EditorInfo?, restarting: Boolean) {
        super.onStartInput(attribute, restarting)
        editorInputPolicy.field = fieldPolicyOf(attribute)
        val options = attribute?.privateImeOptions.orEmpty()
        settingsPreviewEditor = options.startsWith(KeyboardPanelLaunch.PREVIEW_OPTION)
        settingsExample = KeyboardPanelLaunch.Example.entries.firstOrNull { it.option == options }
            ?: KeyboardPanelLaunch.Example.Keyboard
        settingsPreviewPanel = KeyboardPanelLaunch.editorPanel(attribute)
        calculatorEngine.clear()
        hardwareGamePassthrough = attribute?.packageName?.let(::passesHardwareKeysThrough) == true
        if (!restarting) {
            nextInputSessionId++
            uiState.value = uiState.value.copy(inputSessionId = nextInputSessionId)
        }
        privacy.apply()
        // A new field starts with nothing composed.
        if (!restarting) {
            keyRouter.clearInputStateForKeys()
        }
    }

    override fun onStartInputView(info: EditorInfo?, restarting: Boolean) {
        super.onStartInputView(info, restarting)
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME)
        updateEnterKey(info)
        // The glossary's model folder is known from here on; its table loads once the model is in place.
        CandidateGlossary.ensureLoaded(this)
        // A new field (or a restarted number field) opens on its keys: number, phone and date fields on the number pad.
        if (!restarting || editorInputPolicy.field.scoped) {
            keyboardViewModel.resetKeyboard(uiState.value.currentSchemaId, uiState.value.isAsciiMode, editorInputPolicy.field.kind in keyRouter.keyEventFieldKinds)
        }
        // The keyboard-size page's editor opens the resize mode over the keys.
        if (settingsPreviewPanel == KeyboardPanelLaunch.Panel.RESIZE) {
            ImeKeyboardSizeCallback(this, CANDIDATE_BAR_DP, resources.configuration.floatingFooterHeightDp)()
        }
    }

    // The keyboard shows: the contacts are indexed afresh (their permission or plugin may have come on since).
    override fun onWindowShown() {
        super.onWindowShown()
        CpuUsageLog.executor.execute(CpuUsageLogTask(this, 4))
    }

    override fun onFinishInputView(finishingInput: Boolean) {
        super.onFinishInputView(finishingInput)
        if (settingsPreviewPanel == KeyboardPanelLaunch.Panel.RESIZE) setKeyboardInteractionMode(0)
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    }

    override fun onFinishInput() {
        super.onFinishInput()
        // Whatever is still composing is left in the editor as typed.
        inlineComposition.ended()
        keyRouter.clearInputStateForKeys()
    }

    override fun onUpdateSelection(
        oldSelStart: Int, oldSelEnd: Int, newSelStart: Int, newSelEnd: Int,
        candidatesStart: Int, candidatesEnd: Int,
    ) {
        super.onUpdateSelection(oldSelStart, oldSelEnd, newSelStart, newSelEnd, candidatesStart, candidatesEnd)
        // A cursor moved away from the composing region ends the composition where it is.
        val composing = candidatesStart >= 0 && candidatesEnd >= 0
        inlineComposition.selectionReported(newSelStart, newSelEnd, candidatesStart, candidatesEnd)
        if (!composing && inlineComposition.active && (newSelStart != oldSelStart || newSelEnd != oldSelEnd)) {
            endComposingInputBox()
        }
    }

    // A hardware keyboard types while the screen keyboard is hidden: keys are routed whenever an
    // editor is bound.
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        hardwareCapsLockState.value = event.isCapsLockOn
        if (!hardwareGamePassthrough && currentInputConnection != null && keyRouter.handleHardwareKey(event)) return true
        return super.onKeyDown(keyCode, event)
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        if (!hardwareGamePassthrough && currentInputConnection != null && keyRouter.consumesHardwareKeyUp(event)) return true
        return super.onKeyUp(keyCode, event)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        applyCompactMode()
        // Each orientation keeps its own floating keyboard.
        loadFloatingGeometry()
        // A keyboard plugged in or out (or its cover opened) comes as a configuration change.
        hardwareInputListener.refresh()
    }

    /** With a hardware keyboard the input view shows its toolbar and candidates (nothing while keys pass through to a game). */
    override fun onEvaluateInputViewShown(): Boolean =
        super.onEvaluateInputViewShown() || hardwareKeyboardDisplay.connected && !hardwareGamePassthrough

    override fun onDestroy() {
        clipboardManager.stopListening()
        getSystemService(InputManager::class.java)?.unregisterInputDeviceListener(hardwareInputListener)
        clipboardSyncBridge?.stop()
        voiceRecognitionHandler.release()
        SettingsPreferences.getPrefsPublic(this).unregisterOnSharedPreferenceChangeListener(settingsListener)
        SettingsPreferences.getPrefsPublic(this).unregisterOnSharedPreferenceChangeListener(feedbackSettingsListener)
        instance = null
        inputReadiness.closed = true
        serviceScope.cancel()
        feedbackManager.release()
        keyProcessingExecutor.shutdown()
        store.clear()
        // The input view, still shown, is finished (paused) first.
        super.onDestroy()
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    }

    // ── Startup ──────────────────────────────────────────────────────────────────────────────
    /** Starts recording what is copied while the keyboard runs. */
    fun initClipboardManager() {
        clipboardManager.startListening()
    }

    /** Starts (again) the engine's preparation and the session's schema. */
    fun initRimeEngine(quiet: Boolean) {
        rimeInitializationJob?.cancel()
        val startedAt = SystemClock.elapsedRealtime()
        val resident = RimeEngine.isInitialized()
        val generation = if (resident) rimeEngine.liveSchemaGeneration() else null
        rimeInitializationJob = serviceScope.launch(Dispatchers.IO) {
            initRimeEngineBody(quiet, generation, startedAt, resident)
        }
    }

    /** The engine has a session: bring the editor's schema up and open input. */
    fun onEditCursorEngineReady(
        liveSchemaGeneration: Long?,
        initSequenceStartTime: Long,
        engineAlreadyResident: Boolean,
    ) {
        FileLogger.i(TAG, "engine ready after ${SystemClock.elapsedRealtime() - initSequenceStartTime} ms (resident=$engineAlreadyResident)")
        keyRouter.postRimeJob("init") {
            val saved = SettingsPreferences.getCurrentSchema(this).orEmpty()
            val schemas = rimeEngine.getAvailableSchemas()
            val target = saved.takeIf { it in schemas } ?: schemas.firstOrNull().orEmpty()
            if (target.isNotEmpty() && target != rimeEngine.getCurrentSchema()) rimeEngine.switchSchema(target)
            applyRimeOptions()
            val ascii = editorInputPolicy.asciiOverride ?: rimeEngine.isAsciiMode()
            withContext(Dispatchers.Main) {
                uiState.value = uiState.value.copy(
                    // A letter language has no Rime schema: the saved one stays chosen over the engine's.
                    currentSchemaId = saved.takeIf { LetterLanguage.ofSchema(it) != null } ?: rimeEngine.getCurrentSchema(),
                    isAsciiMode = ascii, isDeploying = false,
                )
                sessionController.updateSchemaName()
                // Under the lock, readiness is set only while the session is still open.
                synchronized(inputReadiness) {
                    if (!inputReadiness.closed) {
                        inputReadiness.startupComplete = true
                        inputReadiness.readySince = SystemClock.elapsedRealtime()
                        inputReadiness.ready = true
                    }
                }
                // A switch asked for while the dictionaries were prepared goes on once the engine is ready.
                schemaController.resumePendingSwitch()
            }
        }
    }

    /** Retries the start of input after a failed preparation. */
    fun onStartInputViewLocked() {
        initRimeEngine(true)
    }

    fun notifyDeploymentStatus(message: String) {
        uiState.value = uiState.value.copy(deploymentMessage = message)
    }

    val deploymentProgressCallback = object : DeploymentProgress {
        override fun onProgress(step: Int, progress: Int) {
            uiState.value = uiState.value.copy(
                isDeploying = progress < 100,
                deploymentMessage = "\u6b63\u5728\u51c6\u5907\u8bcd\u5e93 $progress%",
            )
        }
    }

    /** Reports preparation progress, 0..100. */
    fun interface DeploymentProgress {
        fun onProgress(step: Int, progress: Int)
    }

    /** Runs [block] on the main thread with this service. */
    fun imeKeyboardCallback(block: XimeInputMethodService.() -> Unit) {
        mainHandler.post { block() }
    }

    fun updateSchemaName() = sessionController.updateSchemaName()

    /**
     * Makes the controller of the nine-key keyboard shown with [callbacks]: its digits go to the
     * engine on the key-processing thread, in order with every other key.
     */
    fun bindT9Controller(callbacks: KeyboardCallbacks): T9InputController {
        val controller = T9InputController(rimeEngine, serviceScope, keyProcessingDispatcher, mainHandler)
        attachT9Controller(controller, callbacks) { emptyList() }
        t9Controller = controller
        return controller
    }

    /** Joins [controller] to this session: its admission, the text before the caret, its results. */
    fun attachT9Controller(
        controller: T9InputController,
        callbacks: KeyboardCallbacks,
        fuzzyReadings: (String) -> List<String>,
    ) {
        controller.admissionTicket = { inputReadiness.ticket() ?: -1L }
        controller.isAdmitted = { inputReadiness.accepts(it) }
        controller.leftContext = callbacks.t9LeftContext
        controller.fuzzyReadings = fuzzyReadings
        controller.onResult = { result -> keyRouter.showResult(result) }
    }

    // ── Output ───────────────────────────────────────────────────────────────────────────────
    /** Commits [text] into the editor; false when there is no editor or it refused. */
    fun commitText(text: String): Boolean {
        if (settingsPreviewEditor) return false
        // While the quick-send form is open the keys type into it.
        if (typesInQuickSendForm) {
            typeInQuickSendForm(text)
            return true
        }
        // While the live toolbar's field is focused the keys type into it.
        if (typesInToolPanelField) {
            typeInToolPanelField(text)
            return true
        }
        // While the clipboard search is open the keys type its query.
        if (typesInClipboardSearch) {
            clipboardManager.boardQuery.value += text
            return true
        }
        val ic = currentInputConnection ?: return false
        inlineComposition.ended()
        if (!ic.commitText(text, 1)) return false
        countCommit(text)
        return true
    }

    /** Counts [text] in the typing stats under the way it was typed: a keyboard, handwriting or voice. */
    private fun countCommit(text: String) {
        val profile = uiState.value.inputProfile
        val language = if (uiState.value.isAsciiMode) InputLanguage.ENGLISH else profile.language
        when (keyboardViewModel.page.value.textMainType()) {
            MainType.VOICE -> TypingStats.onCommit(text, false, TypingStatsData.Source.VOICE, false)
            MainType.HANDWRITING -> TypingStats.onCommit(text, false, TypingStatsData.Source.HANDWRITING, false,
                TypingStatsCombo("hw/${language.id}", language.displayName + "\u624b\u5199"))
            else -> TypingStats.onCommit(text, false, TypingStatsData.Source.KEYBOARD, true,
                TypingStatsCombo("kb/${language.id}/${profile.layout.id}", language.displayName + profile.layout.displayName))
        }
    }

    /**
     * Commits [text] and learns it ([learn]); after a candidate ([fromCandidate]) the words that
     * may follow it are offered.
     */
    fun commitTextAndPredict(text: String, fromCandidate: Boolean, learn: Boolean = true): TextCommitResult {
        if (currentInputConnection == null) return TextCommitResult.NO_CONNECTION
        if (!commitText(text)) return TextCommitResult.REJECTED
        if (learn) predictionManager.recordInput(text)
        predictionManager.replaceCommittedText(text)
        if (fromCandidate) {
            val latest = predictionManager.latest
            val generation = synchronized(latest) {
                latest.invalidate()
                latest.reservation = latest.generation
                latest.transition.value = true
                latest.generation
            }
            mainHandler.post(XimeInputMethodServicePredictionRunnable(
                inputReadiness.ticket(), this, uiState.value.inputSessionId, generation, text, false,
            ))
        }
        return TextCommitResult.ACCEPTED_HOST
    }

    /**
     * Commits [text] as [commitTextAndPredict] does but shows no predictions after it: [learn]
     * records it for later ones and [fromCandidate] lets them follow on from it. [caret]'s overtype
     * is typed over where it follows the cursor, and the cursor steps back by its caretBack.
     */
    fun commitTextSilently(text: String, fromCandidate: Boolean, learn: Boolean, caret: CommitCaret): TextCommitResult {
        val ic = currentInputConnection ?: return TextCommitResult.NO_CONNECTION
        ic.beginBatchEdit()
        try {
            caret.overtype?.let { after ->
                if (ic.getTextAfterCursor(after.length, 0)?.toString() == after) ic.deleteSurroundingText(0, after.length)
            }
            if (!commitText(text)) return TextCommitResult.REJECTED
            repeat(caret.caretBack) { sendDownUpKeyEvents(KeyEvent.KEYCODE_DPAD_LEFT) }
        } finally {
            ic.endBatchEdit()
        }
        if (learn) predictionManager.recordInput(text)
        if (fromCandidate) predictionManager.replaceCommittedText(text)
        return TextCommitResult.ACCEPTED_HOST
    }

    /** Shows [words] as the associations of the last commit while nothing is composed. */
    private fun showPredictions(words: List<String>) {
        val state = candidateState.value
        if (state.inputText.isNotEmpty()) return
        candidateState.value = state.copy(associationCandidates = words, isAssociationMode = words.isNotEmpty())
    }

    fun commitSpace(): Boolean = commitText(" ")

    /** The enter key: the editor's action where it has one, else a new line. */
    fun commitEnter() {
        val info = currentInputEditorInfo
        val action = (info?.imeOptions ?: 0) and EditorInfo.IME_MASK_ACTION
        val noEnterAction = ((info?.imeOptions ?: 0) and EditorInfo.IME_FLAG_NO_ENTER_ACTION) != 0
        val multiLine = ((info?.inputType ?: 0) and InputType.TYPE_TEXT_FLAG_MULTI_LINE) != 0
        if (!noEnterAction && !multiLine && action != EditorInfo.IME_ACTION_NONE &&
            action != EditorInfo.IME_ACTION_UNSPECIFIED
        ) {
            currentInputConnection?.performEditorAction(action)
        } else {
            sendDownUpKeyEvents(KeyEvent.KEYCODE_ENTER)
        }
    }

    /** Deletes the selection, or the one character (or surrogate pair) before the cursor. */
    fun deleteBackward() {
        if (typesInQuickSendForm) return deleteInQuickSendForm()
        if (typesInToolPanelField) return keyRouter.deleteInToolPanelField()
        if (typesInClipboardSearch) return clipboardManager.boardQuery.update { it.dropLast(1) }
        val ic = currentInputConnection ?: return
        val selected = ic.getSelectedText(0)
        if (!selected.isNullOrEmpty()) {
            ic.commitText("", 1)
            return
        }
        // With nothing before the cursor the editor gets the key itself (it may act on it).
        if (ic.getTextBeforeCursor(1, 0).isNullOrEmpty()) {
            sendDownUpKeyEvents(KeyEvent.KEYCODE_DEL)
        } else {
            ic.deleteSurroundingTextInCodePoints(1, 0)
        }
    }

    /** Replaces [old] just before the cursor with [replacement], if [old] is what is there. */
    fun replaceBeforeCursor(old: String, replacement: String): Boolean {
        val ic = currentInputConnection ?: return false
        if (ic.getTextBeforeCursor(old.length, 0)?.toString() != old) return false
        ic.beginBatchEdit()
        ic.deleteSurroundingText(old.length, 0)
        ic.commitText(replacement, 1)
        ic.endBatchEdit()
        return true
    }

    /** Ends the composition shown inside the editor, leaving its text. */
    fun endComposingInputBox() {
        inlineComposition.ended()
        currentInputConnection?.finishComposingText()
    }

    /** Puts the caret of the composition shown inside the editor where [session]'s editor has it. */
    fun showInlineEditCaret(session: PinyinEditSession) {
        val text = inlineComposition.text ?: return
        if (!inlineComposition.active) return
        inlineComposition.caret = (text.length - session.text.length + session.caret).coerceIn(0, text.length)
        val start = inlineComposition.start
        if (start >= 0) currentInputConnection?.setSelection(start + inlineComposition.caret, start + inlineComposition.caret)
    }

    /** Shows [text] as the editor's composing text. */
    fun markInputBoxComposing(text: String) {
        val ic = currentInputConnection ?: return
        inlineComposition.active = true
        inlineComposition.text = text
        inlineComposition.caret = text.length
        ic.setComposingText(text, 1)
    }

    fun hideKeyboard() {
        requestHideSelf(0)
    }

    // ── Hardware keyboard ──────────────────────────────────────────────────────────────────────
    /** Reads whether a hardware keyboard is attached; a request for the screen keyboard ends with it. */
    fun updateHardwareKeyboardConnection() {
        val config = resources.configuration
        val connected = config.keyboard != Configuration.KEYBOARD_NOKEYS &&
            config.hardKeyboardHidden != Configuration.HARDKEYBOARDHIDDEN_YES
        val display = hardwareKeyboardDisplay
        if (display.connected != connected) {
            hardwareKeyboardDisplay = HardwareKeyboardDisplayState(connected, connected && display.screenKeyboardRequested)
        }
    }

    /** The candidate bar is compact in a low landscape window. */
    fun applyCompactMode() {
        uiState.value = uiState.value.copy(isCompact = isLandscape() && resources.configuration.screenHeightDp < 400)
    }

    /** With a hardware keyboard the candidate window follows the cursor, so the editor reports it. */
    fun requestHardwareCursorUpdates() {
        val mode = if (hardwareKeyboardDisplay.connected) {
            InputConnection.CURSOR_UPDATE_MONITOR or InputConnection.CURSOR_UPDATE_IMMEDIATE
        } else 0
        currentInputConnection?.requestCursorUpdates(mode)
    }

    /** Whether [packageName]'s hardware keys go to it untouched: a game, or an app listed for it in the settings. */
    private fun passesHardwareKeysThrough(packageName: String): Boolean =
        SettingsPreferences.getPrefsPublic(this).getStringSet("hardware_keyboard_passthrough_apps", null)?.contains(packageName) == true ||
            runCatching { packageManager.getApplicationInfo(packageName, 0) }.getOrNull()?.let { info ->
                info.category == ApplicationInfo.CATEGORY_GAME || (info.flags and ApplicationInfo.FLAG_IS_GAME) != 0
            } == true

    /** Caps lock as the hardware keyboard's last key reported it (the toolbar's language key marks it). */
    val hardwareCapsLockState = mutableStateOf(false)
    /** Where the hardware toolbar was left (fractions of the window), while no edge fixes it. */
    private var hardwareToolbarPosition by mutableStateOf<HardwareToolbarPosition?>(null)
    /** The room the hardware toolbar was last laid out in. */
    var hardwareToolbarConstraints: Constraints? = null
        private set

    fun updateHardwareToolbarConstraints(constraints: Constraints) {
        hardwareToolbarConstraints = constraints
    }

    /** The hardware toolbar's place: at the edge [options] fix, else where it was moved to (bottom centre at first). */
    fun hardwareToolbarPositionFor(options: HardwareKeyboardOptions): HardwareToolbarPosition {
        options.fixedEdge?.let { return HardwareToolbarPosition(0.5f, if (it == HardwareToolbarEdge.TOP) 0f else 1f) }
        return hardwareToolbarPosition ?: SettingsPreferences.getPrefsPublic(this).let {
            HardwareToolbarPosition(it.getFloat("hardware_toolbar_x", 0.5f), it.getFloat("hardware_toolbar_y", 1f))
        }.also { hardwareToolbarPosition = it }
    }

    /** Keeps the hardware toolbar where it was dragged to, for the next start too. */
    fun moveHardwareToolbar(position: HardwareToolbarPosition) {
        hardwareToolbarPosition = position
        SettingsPreferences.getPrefsPublic(this).edit()
            .putFloat("hardware_toolbar_x", position.xFraction).putFloat("hardware_toolbar_y", position.yFraction).apply()
    }

    /** Keeps the hardware toolbar (and the voice pill in its place) docked along the bottom edge, or floating. */
    fun setHardwareToolbarDockAtEdge(dockAtEdge: Boolean) {
        SettingsPreferences.getPrefsPublic(this).edit().putBoolean(HardwareKeyboardPreferences.PREFIX + "dock_edge", dockAtEdge).apply()
        uiState.value = uiState.value.copy(hardwareOptions = uiState.value.hardwareOptions.copy(dockAtEdge = dockAtEdge))
    }

    /** Picks candidate [index] of the hardware candidate window: a prediction goes in as it is. */
    internal fun selectHardwareCandidate(
        presentation: HardwareCandidatePresentation, index: Int, directTyping: Boolean, state: InputUIState,
        candidates: CandidateState, windowStart: Int,
    ) {
        if (presentation.association) {
            presentation.words.getOrNull(index)?.let { commitTextAndPredict(it, true) }
        } else {
            keyRouter.selectCandidate(windowStart + index)
        }
    }

    fun previousCandidatePage(state: CandidateState) = keyRouter.turnHardwarePage(-1)

    fun nextCandidatePage(state: CandidateState) = keyRouter.turnHardwarePage(1)

    /** The schema list, on the screen keyboard. */
    fun openSchemaPicker() = showScreenKeyboardFromHardware(OverlayRoute.SchemaList)

    /** Switches between the schema's letters and English ones. */
    fun toggleLetterLanguage() = toggleInputMode()

    /** Types with [layoutId]: English letters, or a schema (left ASCII mode). */
    fun selectInputLayout(layoutId: String) {
        val english = layoutId == InputProfiles.ENGLISH_SCHEMA
        if (english != uiState.value.isAsciiMode) toggleInputMode()
        if (!english && layoutId != uiState.value.currentSchemaId) schemaController.switchSchema(layoutId)
    }

    /** Shows the screen keyboard while a hardware keyboard is attached, on [route] if one is given. */
    fun showScreenKeyboardFromHardware(route: OverlayRoute?) {
        hardwareKeyboardDisplay = HardwareKeyboardDisplayState(hardwareKeyboardDisplay.connected, true)
        if (route != null) keyboardViewModel.showOverlay(route)
        updateInputViewShown()
        requestShowSelf(0)
    }

    // ── Modes ────────────────────────────────────────────────────────────────────────────────
    /** Chinese (native) input: not ASCII mode. */
    /**
     * Reads the engine's whole candidate list (up to 500; [loaded] is what the page holds) for the
     * expanded page, while the composition it was read for still shows.
     */
    fun loadExpandedCandidates(loaded: List<RimeCandidate>) {
        keyRouter.postRimeJob("expand") {
            // Read on the queue, once the keys typed before are shown.
            val revision = candidateState.value.engineRevision
            val all = loaded + rimeEngine.getCandidates(500).drop(loaded.size)
            keyRouter.withEditor {
                if (candidateState.value.engineRevision == revision) {
                    candidateState.value = candidateState.value.copy(expandedCandidates = all, expandedCandidatesLoaded = true)
                }
            }
        }
    }

    fun isChineseMode(): Boolean = !uiState.value.isAsciiMode

    fun isLandscape(): Boolean =
        resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    /** Switches between the schema's native mode and ASCII letters. */
    fun toggleInputMode() {
        val ascii = !uiState.value.isAsciiMode
        keyRouter.postRimeJob {
            rimeEngine.setOption("ascii_mode", ascii)
            sessionController.persistSchemaOption("ascii_mode", ascii)
            mainHandler.post {
                uiState.value = uiState.value.copy(isAsciiMode = ascii)
            }
        }
        keyRouter.clearInputStateForKeys()
    }

    /** Republishes the engine's current composition. */
    fun updateUI() {
        keyRouter.postRimeJob {
            val result = rimeEngine.getComposition()
            mainHandler.post { sessionController.applyComposition(result) }
        }
    }

    /** The enter key's label follows the editor's action. */
    private fun updateEnterKey(info: EditorInfo?) {
        val action = (info?.imeOptions ?: 0) and EditorInfo.IME_MASK_ACTION
        val label = when (action) {
            EditorInfo.IME_ACTION_GO -> "\u524d\u5f80"
            EditorInfo.IME_ACTION_SEARCH -> "\u641c\u7d22"
            EditorInfo.IME_ACTION_SEND -> "\u53d1\u9001"
            EditorInfo.IME_ACTION_NEXT -> "\u4e0b\u4e00\u6b65"
            EditorInfo.IME_ACTION_DONE -> "\u5b8c\u6210"
            else -> "\u6362\u884c"
        }
        uiState.value = uiState.value.copy(enterKeyText = label)
    }

    /** The policy of the focused field, from its input type. */
    private fun fieldPolicyOf(info: EditorInfo?): EditorFieldPolicy {
        val type = info?.inputType ?: return EditorFieldPolicy.Default
        val variation = type and InputType.TYPE_MASK_VARIATION
        val kind = when (type and InputType.TYPE_MASK_CLASS) {
            InputType.TYPE_CLASS_NUMBER ->
                if (variation == InputType.TYPE_NUMBER_VARIATION_PASSWORD) EditorFieldPolicy.Kind.NUMBER_PASSWORD
                else EditorFieldPolicy.Kind.NUMBER
            InputType.TYPE_CLASS_PHONE -> EditorFieldPolicy.Kind.PHONE
            InputType.TYPE_CLASS_DATETIME -> when (variation) {
                InputType.TYPE_DATETIME_VARIATION_DATE -> EditorFieldPolicy.Kind.DATE
                InputType.TYPE_DATETIME_VARIATION_TIME -> EditorFieldPolicy.Kind.TIME
                else -> EditorFieldPolicy.Kind.DATETIME
            }
            InputType.TYPE_CLASS_TEXT -> when (variation) {
                InputType.TYPE_TEXT_VARIATION_PASSWORD, InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD ->
                    EditorFieldPolicy.Kind.PASSWORD
                InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD -> EditorFieldPolicy.Kind.VISIBLE_PASSWORD
                InputType.TYPE_TEXT_VARIATION_URI, InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS,
                InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS -> EditorFieldPolicy.Kind.ADDRESS
                else -> {
                    val hint = info.hintText?.toString().orEmpty()
                    if (EditorFieldPolicy.addressOnlyHint.matches(hint)) EditorFieldPolicy.Kind.ADDRESS
                    else EditorFieldPolicy.Kind.TEXT
                }
            }
            else -> EditorFieldPolicy.Kind.TEXT
        }
        val signed = (type and InputType.TYPE_NUMBER_FLAG_SIGNED) != 0
        val decimal = (type and InputType.TYPE_NUMBER_FLAG_DECIMAL) != 0
        return EditorFieldPolicy(kind, kind == EditorFieldPolicy.Kind.NUMBER && signed,
            kind == EditorFieldPolicy.Kind.NUMBER && decimal)
    }

    // ── Collectors ───────────────────────────────────────────────────────────────────────────
    /** Handles one value of the collector [kind] started in [onCreate]. */
    fun onCreateCollect(kind: Int, value: Any?) {
        when (kind) {
            0 -> sessionController.updateSchemaName()
            1 -> clipboardItemsState.value = value as List<ClipboardItem>
            2 -> quickSendItemsState.value = value as List<ClipboardItem>
            // The plugins running changed: their toolbar buttons are built again.
            3 -> serviceScope.launch(Dispatchers.IO) { buildToolbarButtons() }
            // The schemas were deployed again (the new session keeps the schema the keyboard had): a schema
            // picked while they deployed is switched to.
            5 -> SettingsPreferences.getCurrentSchema(this).let {
                if (value == true && it != uiState.value.currentSchemaId) schemaController.switchSchema(it, quiet = true)
            }
            6 -> showRecentClipboard()
            else -> Unit
        }
    }

    /** The clips copied in the last seconds (and a newer screenshot) shown in the candidate bar while nothing is composed. */
    private fun showRecentClipboard() {
        val showInCandidateBar = getSharedPreferences("clipboard_board", Context.MODE_PRIVATE)
            .getBoolean("show_in_candidate_bar", true)
        val items = clipboardManager.getRecentItems(showInCandidateBar)
        val cs = candidateState.value
        // While composing or with pending text or commands, nothing changes, not even the stored
        // recent items; pending commands are waited for, so what came meanwhile (an SMS code) is not lost.
        if (cs.isComposing || cs.pendingEnglishText.isNotEmpty()) return
        if (inputCommands.hasPendingCommands) {
            serviceScope.launch { inputCommands.execute("clipboard") {}; showRecentClipboard() }
            return
        }
        recentClipboardItemsState.value = items
        // The preview must be allowed in the bar and no older than the newest text item. With no
        // items the bound is 0.
        val preview = clipboardManager.images.preview.value?.takeIf {
            if (!showInCandidateBar) return@takeIf false
            it.timestamp >= (items.maxOfOrNull { item -> item.timestamp } ?: 0L)
        }
        // A code from a new SMS is offered with them (ahead of them in the bar) until it is used or expires.
        val smsCode = clipboardManager.verificationCode.value?.takeIf { it.sms }?.text
        if (items.isEmpty() && preview == null && smsCode == null) {
            // Clears only when clipboard entries are showing, so ordinary candidates stay.
            if (cs.isShowingRecentClipboard) {
                candidateState.value = candidateState.value.copy(
                    candidates = emptyList(), comments = emptyList(), isShowingRecentClipboard = false,
                    clipboardRecentItems = emptyList(), clipboardImagePreview = null,
                )
            }
            return
        }
        // Keeps the engine in step with the empty composing text set below.
        rimeEngine.clearComposition()
        candidateState.value = candidateState.value.copy(
            candidates = clipboardBarTexts(items),
            comments = emptyList(),
            inputText = "", preedit = "",
            isShowingVerificationClipboard = false,
            linkCandidates = emptyList(),
            isShowingRecentClipboard = true,
            clipboardRecentItems = items,
            linkChoiceCount = ClipboardLinkChoices.extractedCount(items),
            verificationCode = clipboardManager.verificationCode.value?.text,
            smsVerificationCode = smsCode,
            clipboardImagePreview = preview,
        )
    }

    /** The texts of [items] as the candidate bar shows them: one line each. */
    private fun clipboardBarTexts(items: List<ClipboardItem>): List<String> = items.map { it.text.replace('\n', ' ') }


    /** The toolbar buttons of the plugins turned on; a newly active plugin's are placed at the end of the menu. */
    suspend fun buildToolbarButtons() {
        val service = this
        val plugins = ExtensionManager.getAllInstalledPlugins()
            .filter { SettingsPreferences.isPluginEnabled(service, it.id) }

        // A blank label falls back to the button id, and a button icon that cannot be extracted
        // falls back to the plugin's manifest icon.
        val pluginButtons = plugins.flatMap { plugin ->
            plugin.toolbarButtons.map { button ->
                ToolbarButtonItem.Plugin(
                    id = button.id,
                    label = button.label.ifBlank { button.id },
                    icon = ExtensionManager.extractToolbarButtonIcon(
                        service,
                        plugin.id,
                        plugin,
                        button.icon
                    ) ?: ExtensionManager.extractPluginManifestIcon(service, plugin),
                    pluginId = plugin.id,
                    action = button.action
                )
            }
        }

        // Only buttons of plugins that are not retired take part in placement.
        val activeIds = pluginButtons
            .filterNot { it.pluginId in XimeIndexSource.RETIRED_PLUGIN_IDS }
            .map { it.id }
        // menuIds is read from settings only when placeNewPluginButtons returns true; otherwise
        // showPluginButtons receives null.
        val menuIds: List<String>?
        if (SettingsPreferences.placeNewPluginButtons(service, activeIds)) {
            menuIds = SettingsPreferences.getMenuButtons(service)
        } else {
            menuIds = null
        }

        withContext(Dispatchers.Main) {
            // pluginButtons still holds buttons of retired plugins here; only the placement step
            // above leaves them out.
            showPluginButtons(service, pluginButtons, menuIds)
        }
    }

    /** A snapshot of what the collector [kind] watches. */
    fun snapshotState(kind: Int): Any? = when (kind) {
        8 -> SettingsPreferences.isIncognito(this)
        else -> null
    }

    // ── The keyboard view's hooks ────────────────────────────────────────────────────────────
    /** The host that lays the Compose keyboard into the input view. */
    val keyboardConfig = KeyboardHostConfig(this)

    /** The editor's inline (autofill) suggestions shown in the candidate bar; none until the system offers some. */
    var inlineSuggestionManager: InlineSuggestionManager? = null

    /** The editor's autofill asks what can show inline: suggestions as high as the candidate bar, up to three. */
    override fun onCreateInlineSuggestionsRequest(uiExtras: Bundle): InlineSuggestionsRequest? {
        if (!AndroidPlatform.inlineSuggestions) return null
        if (inlineSuggestionManager == null) inlineSuggestionManager = InlineSuggestionManager()
        val height = (44 * resources.displayMetrics.density).toInt()
        val spec = InlinePresentationSpec.Builder(Size(0, height), Size(resources.displayMetrics.widthPixels, height)).build()
        return InlineSuggestionsRequest.Builder(listOf(spec)).setMaxSuggestionCount(3).build()
    }

    /** The suggestions autofill offers, shown in the candidate bar in place of the ones before. */
    override fun onInlineSuggestionsResponse(response: InlineSuggestionsResponse): Boolean {
        val manager = inlineSuggestionManager ?: return false
        InlineSuggestionViews.releaseAll()
        manager.suggestions = response.inlineSuggestions
        return true
    }

    /** Set while a finger is on one of the keyboard's modules (panels, bars) rather than its keys. */
    var moduleTouchInKeyboard = false

    /** Where the floating keyboard docks when dropped: the docked keyboard's width, height and place. */
    fun resolveKeyboardDockTarget(bottomInsetDp: Int, state: InputUIState): KeyboardDockTarget {
        val width = state.fixedWidthDp.takeIf { it > 0 } ?: resources.configuration.screenWidthDp
        return KeyboardDockTarget(width, state.keyboardHeightDp, state.keyboardHorizontalOffsetDp,
            state.keyboardBottomPaddingDp, bottomInsetDp)
    }

    /**
     * The floating keyboard's card was laid out at ([x], [y]), [width] x [height] px in the input
     * view: the window takes touches on it only (see [onComputeInsets]). A docked keyboard has none.
     */
    fun onFloatingKeyboardMoved(
        state: InputUIState,
        panelState: MutableState<KeyboardPanelState?>,
        isDocked: Boolean,
        anchorX: Int,
        anchorY: Int,
        density: Density,
        x: Float,
        y: Float,
        width: Float,
        height: Float,
    ) {
        floatingCardBounds = if (isDocked || !state.isFloatingMode) null
        else Rect(x.roundToInt(), y.roundToInt(), (x + width).roundToInt(), (y + height).roundToInt())
    }

    /** Where the floating card lies in the input view, px; null while docked. */
    var floatingCardBounds: Rect? = null

    /**
     * While the keyboard floats, the app under the input view keeps its whole size and takes every
     * touch beside the card.
     */
    override fun onComputeInsets(outInsets: Insets) {
        super.onComputeInsets(outInsets)
        // The voice pill takes only its own touches; the app keeps the rest of the window.
        if (uiState.value.voiceCollapsed) voiceRecognitionHandler.pillBounds?.let { pill ->
            outInsets.touchableInsets = Insets.TOUCHABLE_INSETS_REGION
            outInsets.touchableRegion.set(pill)
            return
        }
        val view = keyboardContainer ?: return
        val card = floatingCardBounds?.takeIf { uiState.value.isFloatingMode } ?: return
        val location = IntArray(2)
        view.getLocationInWindow(location)
        outInsets.contentTopInsets = location[1] + view.height
        outInsets.visibleTopInsets = outInsets.contentTopInsets
        outInsets.touchableInsets = Insets.TOUCHABLE_INSETS_REGION
        outInsets.touchableRegion.set(card.left + location[0], card.top + location[1], card.right + location[0], card.bottom + location[1])
    }

    // ── Floating keyboard ────────────────────────────────────────────────────────────────────
    // The card's drag along each axis, in dp: what a step moves under a dp is carried to the next.
    private val floatingDragX = FloatingDragAxis()
    private val floatingDragY = FloatingDragAxis()

    /** The toolbar's floating button: the keyboard floats, or docks again. */
    fun toggleFloating() = setFloatingMode(!uiState.value.isFloatingMode)

    /** Floats or docks the keyboard, as the setting of the current orientation keeps it. */
    fun setFloatingMode(floating: Boolean) {
        SettingsPreferences.setFloatingMode(this, isLandscape(), floating)
        uiState.value = uiState.value.copy(isFloatingMode = floating)
    }

    /**
     * The docked keyboard was pulled off by its handle and let go [x] px across and [y] px up from
     * its place: it floats there, and the place is kept for this orientation.
     */
    fun undockKeyboard(x: Float, y: Float) {
        val density = resources.displayMetrics.density
        setFloatingMode(true)
        uiState.value = uiState.value.copy(floatingOffsetX = (x / density).roundToInt(), floatingOffsetY = (y / density).roundToInt())
        SettingsPreferences.setFloatingOffset(this, isLandscape(), uiState.value.floatingOffsetX.toFloat(), uiState.value.floatingOffsetY.toFloat())
    }

    /** Reads the floating keyboard's mode, place and size, and the docked keyboard's height, stored for the current orientation. */
    fun loadFloatingGeometry() {
        val landscape = isLandscape()
        uiState.value = uiState.value.copy(
            keyboardHeightDp = SettingsPreferences.getDefaultKeyboardHeightDp(this, landscape),
            isFloatingMode = SettingsPreferences.isFloatingMode(this, landscape),
            floatingOffsetX = SettingsPreferences.getFloatingOffsetX(this, landscape).roundToInt(),
            floatingOffsetY = SettingsPreferences.getFloatingOffsetY(0f, this, landscape).roundToInt(),
            floatingWidthDp = SettingsPreferences.getFloatingWidthDp(this, landscape),
            floatingHeightDp = SettingsPreferences.getFloatingHeightDp(this, landscape),
        )
    }

    /** The floating keyboard dragged by ([dx], [dy]) px (dy down the screen): its offsets follow, in dp. */
    fun moveFloatingKeyboard(dx: Float, dy: Float) {
        val density = resources.displayMetrics.density
        val state = uiState.value
        uiState.value = state.copy(
            floatingOffsetX = floatingDragX.move(state.floatingOffsetX, dx / density, Int.MIN_VALUE, Int.MAX_VALUE),
            floatingOffsetY = floatingDragY.move(state.floatingOffsetY, -dy / density, Int.MIN_VALUE, Int.MAX_VALUE),
        )
    }

    /** The drag of the floating keyboard ended: its place is kept for this orientation. */
    fun endFloatingMove() {
        floatingWindowMoving = false
        val state = uiState.value
        SettingsPreferences.setFloatingOffset(this, isLandscape(), state.floatingOffsetX.toFloat(), state.floatingOffsetY.toFloat())
    }

    /**
     * The floating keyboard was resized to [width] x [height] px, placed [x] px across from the
     * centre and [y] px up from the bottom: its size and place are kept for this orientation.
     */
    fun resizeFloatingKeyboard(x: Float, y: Float, width: Float, height: Float) {
        val density = resources.displayMetrics.density
        val landscape = isLandscape()
        val state = uiState.value.copy(
            floatingOffsetX = (x / density).roundToInt(),
            floatingOffsetY = (y / density).roundToInt(),
            floatingWidthDp = (width / density).roundToInt(),
            floatingHeightDp = (height / density).roundToInt(),
        )
        uiState.value = state
        SettingsPreferences.setFloatingSize(this, landscape, state.floatingWidthDp, state.floatingHeightDp)
        SettingsPreferences.setFloatingOffset(this, landscape, state.floatingOffsetX.toFloat(), state.floatingOffsetY.toFloat())
    }

    // ── Resize mode ──────────────────────────────────────────────────────────────────────────
    private val resizeDragAxis = FloatingDragAxis()

    /** The resize frame dragged [dy] px down the screen: the key height previewed follows its top edge. */
    fun previewKeyboardHeightBy(dy: Float) {
        val state = uiState.value
        val from = state.resizePreviewHeightDp.takeIf { it > 0 } ?: currentResolvedKeyboardSize?.height ?: state.keyboardHeightDp
        val bounds = keyHeightBounds(state.isFloatingMode, CANDIDATE_BAR_DP + state.keyboardBottomPaddingDp)
        setKeyboardHeightPreviewDp(resizeDragAxis.move(from, -dy / resources.displayMetrics.density, bounds.first, bounds.last))
    }

    /** Keeps [heightDp] as the keys' height, the floating card's while floating, else the docked keyboard's. */
    fun keepKeyboardHeight(heightDp: Int) {
        val landscape = isLandscape()
        val state = uiState.value.copy(resizePreviewHeightDp = 0)
        uiState.value = if (state.isFloatingMode) {
            SettingsPreferences.setFloatingSize(this, landscape, state.floatingWidthDp, heightDp + CANDIDATE_BAR_DP)
            state.copy(floatingHeightDp = heightDp + CANDIDATE_BAR_DP)
        } else {
            SettingsPreferences.setKeyboardHeightDp(this, landscape, heightDp)
            state.copy(keyboardHeightDp = heightDp)
        }
    }

    fun onModuleTouchInKeyboard(touching: Boolean) {
        moduleTouchInKeyboard = touching
    }

    /** Closes what lies over the keys (tool panel, clipboard search, quick-send form) when input starts afresh. */
    fun dismissKeyboardUiOverlaysForInputReset(view: View) {
        val state = uiState.value
        if (state.toolPanelVisible || state.clipboardSearchVisible || state.showQuickSendForm) {
            uiState.value = state.copy(
                toolPanelVisible = false, clipboardSearchVisible = false, clipboardSearchFocused = false, showQuickSendForm = false,
            )
        }
        view.clearFocus()
    }

    /** The settings preview's schema picker: the preview shows [schemaId]'s keyboard. */
    fun selectPreviewSchema(schemaId: String) {
        schemaController.switchSchema(schemaId, quiet = true)
    }
}

/** Shows the plugins' [buttons] on the keyboard; [menuIds], when given, is the menu with the newly placed ones. */
private fun showPluginButtons(service: XimeInputMethodService, buttons: List<ToolbarButtonItem.Plugin>, menuIds: List<String>?) {
    val state = service.uiState.value
    service.uiState.value = state.copy(toolbarPluginButtons = buttons, menuButtons = menuIds ?: state.menuButtons)
}
