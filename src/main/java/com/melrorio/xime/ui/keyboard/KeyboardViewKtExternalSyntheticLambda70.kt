/*
 * Renders the keyboard's overlay area as a composable body. invoke builds one full-size Box layout
 * node, with a fade-in modifier except for the symbol route under the transparent_glass theme.
 * Inside it, it draws the single panel chosen by the route in overlayState: menu, OCR camera,
 * schema list, clipboard, toolbar customization, layout editor, emoji, symbols, word splitting or
 * tool panel. Each panel takes colors, padding and modifiers from the captured fields and data
 * from uiState. Event handlers are kept in composer slots and rebuilt only when an input they
 * capture changes. Every composer start must be paired with an end, in the same order on every
 * pass, because groups and slots are matched by position between recompositions.
 */
package com.melrorio.xime.ui.keyboard

import android.content.Context
import androidx.compose.foundation.`GestureNodeKt$$ExternalSyntheticLambda0`
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.maybeCachedBoxMeasurePolicy
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composer
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.Updater
import androidx.compose.runtime.internal.Thread_jvmKt
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.ZIndexModifierKt
import androidx.compose.ui.input.key.`Key$$ExternalSyntheticOutline0`
import androidx.compose.ui.layout.RulerKt
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.unit.dp
import com.melrorio.xime.keyboard.KeyboardPage
import com.melrorio.xime.keyboard.OverlayRoute
import com.melrorio.xime.model.`ModelImporter$$ExternalSyntheticLambda2`
import com.melrorio.xime.ocr.OcrCameraPanelKt
import com.melrorio.xime.settings.InputModes
import com.melrorio.xime.settings.KeyboardKeyConfig
import com.melrorio.xime.settings.KeyboardShadowConfig
import com.melrorio.xime.settings.`SpellingPatches$$ExternalSyntheticLambda0`
import com.melrorio.xime.viewmodel.KeyboardUiState
import com.melrorio.xime.viewmodel.KeyboardViewModel
import com.melrorio.xime.viewmodel.`KeyboardViewModel$$ExternalSyntheticLambda0`
import com.melrorio.xime.viewmodel.`KeyboardViewModel$$ExternalSyntheticLambda1`
import com.melrorio.xime.util.ClipboardView_6tB2RBY
import com.melrorio.xime.ui.theme.ExceptionsKt
import kotlin.UnsignedKt
import kotlin.collections.MapsKt__MapsKt

/**
 * Holds every value the overlay content needs, fixed at construction as private vals. The
 * exceptions are overlayState and toggleState, whose contents are MutableState and are read when
 * used. A new colour, config or callbacks object therefore only reaches the panels through a new
 * instance of this class.
 */
class `KeyboardViewKt$$ExternalSyntheticLambda70`(private val uiState: KeyboardUiState,
                                                  private val animateSwap: Boolean,
                                                  private val overlayState: MutableState<KeyboardPage.Overlay?>,
                                                  private val textColor: Long,
                                                  private val iconColor: Long,
                                                  private val accentColor: Long,
                                                  private val baseModifier: Modifier,
                                                  private val menuItems: ArrayList<Any?>,
                                                  private val menuExtras: List<Any?>,
                                                  private val page: KeyboardPage,
                                                  private val dividerColor: Long,
                                                  private val model: KeyboardViewModel,
                                                  private val callbacks: KeyboardCallbacks,
                                                  private val padding: Int,
                                                  private val clipboardContext: Context,
                                                  private val onPositioned: ((Any?) -> Unit)?,
                                                  private val layoutState: KeyboardLayoutState,
                                                  private val context: Context,
                                                  private val showPreview: Boolean,
                                                  private val showHints: Boolean,
                                                  private val preferences: KeyboardInputPreferences,
                                                  private val toggleStates: QuickToggleStates,
                                                  private val toggleState: MutableState<*>,
                                                  private val expanded: Boolean,
                                                  private val onBack: () -> Unit,
                                                  private val keyConfig: KeyboardKeyConfig,
                                                  private val shadowConfig: KeyboardShadowConfig,
                                                  private val onDismiss: () -> Unit,
                                                  private val emojiHistory: ArrayDeque<Any?>,
                                                  private val symbolColor: Long,
                                                  private val symbolBackground: Long) : Function2<Composer, Int, Unit> {
    // Draws the overlay area for one composition pass; changed carries the caller's change flags
    // for this call.
    override fun invoke(composer: Composer, changed: Int) {
        // The cast is unchecked, so a Composer that is not a GapComposer makes this throw
        // ClassCastException before anything is emitted.
        val gapComposer = composer as GapComposer
        // The second argument is true unless the two low bits of changed equal 2. For changed = 2
        // it is false and the composer may skip the whole body (the else at the end calls
        // skipToGroupEnd). For changed = 3 it is true.
        if (gapComposer.shouldExecute(changed and 1, (changed and 3) != 2)) {
            // The outer box always fills all available width and height; the fade modifier is
            // appended after it.
            val fillModifier: Modifier = Modifier.fillMaxSize(1.0f)
            val isAsciiMode = uiState.isAsciiMode
            val currentSchemaId = uiState.currentSchemaId
            // Exact string comparison, so only a theme id of exactly transparent_glass disables
            // the fade for the symbol overlay.
            val isTransparentGlass = uiState.themeId == "transparent_glass"
            val fadeModifier: Modifier
            // Reading overlayState.value here subscribes this scope to overlay changes. Under the
            // glass theme with the symbol route open, no fade is applied. The empty group keeps
            // this branch's group shape paired with the other branch.
            if (isTransparentGlass && overlayState.value?.route is OverlayRoute.Symbol) {
                gapComposer.startReplaceGroup(1319691490)
                gapComposer.end(false)
                fadeModifier = Modifier
            } else {
                gapComposer.startReplaceGroup(1319692319)
                // routeClass is the route's Kotlin class, or null when no overlay is shown. Two
                // routes of the same class compare equal here, so changing only the tab of a
                // Clipboard route leaves this argument unchanged.
                val routeClass = overlayState.value?.route?.let { it::class }
                // The fade is built from the bare Modifier, keyed on the route class and on
                // animateSwap. Its result is combined with the fill modifier at the next step.
                fadeModifier = UnsignedKt.cySwapFadeIn(Modifier, routeClass, null, animateSwap, gapComposer, 2)
                gapComposer.end(false)
            }
            // Fill is applied first and the fade second, so the fade works on the already
            // full-size box.
            val boxModifier = fillModifier.then(fadeModifier)

            // Box(boxModifier, Alignment.TopStart) layout node
            val measurePolicy = maybeCachedBoxMeasurePolicy(Alignment.TopStart, false)
            // The composite key hash is reduced to an Int and stored on the node by
            // SetCompositeKeyHash below.
            val compositeKeyHash = gapComposer.compositeKeyHashCode.hashCode()
            val localMap = gapComposer.currentCompositionLocalScope()
            // Resolves boxModifier against this composer into the form stored on the node by
            // SetModifier.
            val materializedModifier = ZIndexModifierKt.materializeModifier(gapComposer, boxModifier)
            val nodeConstructor = ComposeUiNode.Constructor
            // Opens the layout node, closed by end(true) at the end of the body. The first pass
            // creates a fresh ComposeUiNode; later passes reuse the existing one.
            gapComposer.startReusableNode()
            if (gapComposer.inserting) {
                gapComposer.createNode(nodeConstructor)
            } else {
                gapComposer.useNode()
            }
            // Each set writes to the node only when inserting or when the value differs from the
            // one held in the slot, so unchanged values cost no node update.
            Updater<ComposeUiNode>(gapComposer).set(measurePolicy, ComposeUiNode.SetMeasurePolicy)
            Updater<ComposeUiNode>(gapComposer).set(localMap, ComposeUiNode.SetResolvedCompositionLocals)
            Updater<ComposeUiNode>(gapComposer).set(compositeKeyHash, ComposeUiNode.SetCompositeKeyHash)
            // Unlike the set calls, reconcile runs its callback on every pass, whether or not
            // anything changed.
            Updater<ComposeUiNode>(gapComposer).reconcile(ComposeUiNode.ApplyOnDeactivatedNodeAssertion)
            Updater<ComposeUiNode>(gapComposer).set(materializedModifier, ComposeUiNode.SetModifier)

            // Re-reads the overlay inside the box. A null overlay leaves the box with no children.
            val overlay = overlayState.value
            if (overlay != null) {
                val route = overlay.route
                // This outer group wraps the route switch and is closed after it. Each route
                // branch opens and closes its own replace group with a distinct key, so changing
                // routes replaces only the inner group.
                gapComposer.startReplaceGroup(-2232414)
                // Composer.Empty marks a slot that was never written. Every remembered handler
                // below compares against it by identity to detect its first pass.
                val empty = Composer.Empty
                // One empty list is shared as the extra-modes argument for InputModes.available
                // and as the fallback for missing tool panel nodes.
                val noItems: List<Any?> = emptyList()
                // Dispatches on the route's type. Any route subtype not listed reaches the else
                // branch, which throws whatever the helper call there builds.
                when (route) {
                    is OverlayRoute.Menu -> {
                        gapComposer.startReplaceGroup(-2570252)
                        // The menu state is rebuilt on every pass from the current uiState fields
                        // and colours; nothing about it is remembered.
                        val menuBarState = MenuBarState(uiState.isDarkTheme, uiState.darkMode, textColor, iconColor,
                            accentColor, uiState.isFloatingMode, uiState.schemaSwitches, uiState.isAsciiMode)
                        val menuModifier = baseModifier.fillMaxWidth(1.0f).fillMaxHeight(1.0f)
                        MenuBarKt.MenuBar(menuBarState, menuItems, menuModifier, menuExtras, gapComposer, 8)
                        gapComposer.end(false)
                    }

                    is OverlayRoute.Ocr -> {
                        gapComposer.startReplaceGroup(1523966096)
                        // ocrActive is true only when page is itself an Overlay whose route equals
                        // OverlayRoute.Ocr. The camera panel can therefore be drawn from
                        // overlayState while page reports something else, and then it receives
                        // false.
                        val ocrActive = (page as? KeyboardPage.Overlay)?.route == OverlayRoute.Ocr
                        // Remember pattern: if model is a different instance from the last pass,
                        // or the slot is still Empty, a new close handler is built and stored.
                        // Otherwise the stored lambda is reused. The change check and the
                        // rememberedValue read both use slots in order, so such blocks must not be
                        // reordered or made conditional.
                        val closeChanged = gapComposer.changedInstance(model)
                        var onClose = gapComposer.rememberedValue()
                        if (closeChanged || onClose === empty) {
                            onClose = `KeyboardViewKt$$ExternalSyntheticLambda55`(model, 8)
                            gapComposer.updateRememberedValue(onClose)
                        }
                        val resultChanged = gapComposer.changedInstance(callbacks)
                        var onResult = gapComposer.rememberedValue()
                        if (resultChanged || onResult === empty) {
                            onResult = `KeyboardViewKt$$ExternalSyntheticLambda20`(callbacks, 5)
                            gapComposer.updateRememberedValue(onResult)
                        }
                        // The panel fills the overlay but is inset at the bottom by padding,
                        // converted to dp.
                        OcrCameraPanelKt.OcrCameraPanel_dH6d5Fo(ocrActive, textColor, accentColor, dividerColor,
                            onClose as Function0<*>, onResult as Function1<*, *>,
                            Modifier.fillMaxSize(1.0f).padding(bottom = padding.dp), gapComposer, 0)
                        gapComposer.end(false)
                    }

                    is OverlayRoute.SchemaList -> {
                        gapComposer.startReplaceGroup(-1080051)
                        val schemas = uiState.schemas
                        // ASCII mode overrides the schema selection with the id __xime_english.
                        // With isAsciiMode true, languageOf is asked about that id rather than
                        // currentSchemaId.
                        val selectedSchemaId = if (isAsciiMode) "__xime_english" else currentSchemaId
                        // Modes are derived from uiState.schemas plus an empty extra list. Only
                        // modes whose language equals the selected id's language are listed, so
                        // switching here stays within one language.
                        val availableModes = InputModes.available(schemas, noItems)
                        val language = InputModes.languageOf(selectedSchemaId, availableModes)
                        val sameLanguageModes = availableModes.filter { it.language == language }
                        val schemaModifier = baseModifier.fillMaxSize(1.0f).padding(bottom = padding.dp)
                        // onSelect and onToggle depend on the same two inputs but are built with
                        // different trailing arguments and live in separate slots. Each is rebuilt
                        // whenever callbacks or model changes identity.
                        val selectChanged = gapComposer.changedInstance(callbacks) or gapComposer.changedInstance(model)
                        var onSelect = gapComposer.rememberedValue()
                        if (selectChanged || onSelect === empty) {
                            onSelect = `KeyboardViewKt$$ExternalSyntheticLambda42`(callbacks, model, 1)
                            gapComposer.updateRememberedValue(onSelect)
                        }
                        val toggleChanged = gapComposer.changedInstance(callbacks) or gapComposer.changedInstance(model)
                        var onToggle = gapComposer.rememberedValue()
                        if (toggleChanged || onToggle === empty) {
                            onToggle = `KeyboardViewKt$$ExternalSyntheticLambda42`(callbacks, model, 2)
                            gapComposer.updateRememberedValue(onToggle)
                        }
                        val closeChanged = gapComposer.changedInstance(model)
                        var onClose = gapComposer.rememberedValue()
                        if (closeChanged || onClose === empty) {
                            onClose = `KeyboardViewKt$$ExternalSyntheticLambda55`(model, 14)
                            gapComposer.updateRememberedValue(onClose)
                        }
                        // The view gets both the language-filtered modes and the full schema list,
                        // with the boolean flag fixed to true.
                        ExceptionsKt.SchemaListView_qsJVsY8(sameLanguageModes, selectedSchemaId, textColor, dividerColor,
                            accentColor, iconColor, onSelect as Function1<*, *>, schemaModifier, schemas,
                            onToggle as Function1<*, *>, true, onClose as Function0<*>, gapComposer, 0)
                        gapComposer.end(false)
                    }

                    is OverlayRoute.Clipboard -> {
                        gapComposer.startReplaceGroup(1524031889)
                        val clipboardItems = uiState.clipboardItems
                        val quickSendItems = uiState.quickSendItems
                        // route is smart-cast to the Clipboard route here, so its tab comes from
                        // the current route value on each pass.
                        val tab = route.tab
                        // The paste handler captures callbacks, clipboardContext and model, so a
                        // new instance of any one of them rebuilds it.
                        val pasteChanged = gapComposer.changedInstance(callbacks) or
                                gapComposer.changedInstance(clipboardContext) or gapComposer.changedInstance(model)
                        var onPaste = gapComposer.rememberedValue()
                        if (pasteChanged || onPaste === empty) {
                            onPaste = `SpellingPatches$$ExternalSyntheticLambda0`(callbacks, clipboardContext, model, 22)
                            gapComposer.updateRememberedValue(onPaste)
                        }
                        val modelAction2Changed = gapComposer.changedInstance(model)
                        var onItemAction = gapComposer.rememberedValue()
                        if (modelAction2Changed || onItemAction === empty) {
                            onItemAction = `KeyboardViewModel$$ExternalSyntheticLambda0`(model, 1)
                            gapComposer.updateRememberedValue(onItemAction)
                        }
                        val clearChanged = gapComposer.changedInstance(model)
                        var onClear = gapComposer.rememberedValue()
                        if (clearChanged || onClear === empty) {
                            onClear = `KeyboardViewKt$$ExternalSyntheticLambda55`(model, 15)
                            gapComposer.updateRememberedValue(onClear)
                        }
                        val deleteChanged = gapComposer.changedInstance(model)
                        var onDelete = gapComposer.rememberedValue()
                        if (deleteChanged || onDelete === empty) {
                            onDelete = `KeyboardViewModel$$ExternalSyntheticLambda1`(model, 1)
                            gapComposer.updateRememberedValue(onDelete)
                        }
                        val clipboardModifier = baseModifier.fillMaxWidth(1.0f).fillMaxHeight(1.0f)
                        val closeChanged = gapComposer.changedInstance(model) or gapComposer.changedInstance(callbacks)
                        var onClose = gapComposer.rememberedValue()
                        if (closeChanged || onClose === empty) {
                            onClose = `KeyboardViewKt$$ExternalSyntheticLambda16`(model, callbacks, 3)
                            gapComposer.updateRememberedValue(onClose)
                        }
                        val importChanged = gapComposer.changedInstance(model) or gapComposer.changedInstance(callbacks)
                        var onImport = gapComposer.rememberedValue()
                        if (importChanged || onImport === empty) {
                            onImport = `ModelImporter$$ExternalSyntheticLambda2`(model, callbacks, 7)
                            gapComposer.updateRememberedValue(onImport)
                        }
                        // Callback properties read straight off callbacks are passed as they are
                        // on this pass without remembering. Their identity depends on what
                        // callbacks holds.
                        val onClipboardPullRemote = callbacks.onClipboardPullRemote
                        val clipboardSyncEnabled = uiState.clipboardSyncEnabled
                        val syncChanged = gapComposer.changedInstance(callbacks)
                        var onSyncChange = gapComposer.rememberedValue()
                        if (syncChanged || onSyncChange === empty) {
                            onSyncChange = `KeyboardViewKt$$ExternalSyntheticLambda20`(callbacks, 3)
                            gapComposer.updateRememberedValue(onSyncChange)
                        }
                        val onClipboardImageShare = callbacks.onClipboardImageShare
                        val onClipboardImageSystemPaste = callbacks.onClipboardImageSystemPaste
                        val clipboardImagesExpanded = uiState.clipboardImagesExpanded
                        val onExpandClipboardImages = callbacks.onExpandClipboardImages
                        val onCollapseClipboardImages = callbacks.onCollapseClipboardImages
                        val searchCloseChanged = gapComposer.changedInstance(model)
                        var onSearchClose = gapComposer.rememberedValue()
                        if (searchCloseChanged || onSearchClose === empty) {
                            onSearchClose = `KeyboardViewKt$$ExternalSyntheticLambda55`(model, 9)
                            gapComposer.updateRememberedValue(onSearchClose)
                        }
                        val onClipboardSearchOpen = callbacks.onClipboardSearchOpen
                        val onClipboardTranslate = callbacks.onClipboardTranslate
                        // Translation is offered only when onClipboardTranslate is non-null and
                        // clipboardTranslateAvailable() returns true on this pass; otherwise the
                        // view receives null.
                        ClipboardView_6tB2RBY(clipboardItems, quickSendItems, tab, textColor, accentColor,
                            iconColor, model, onPaste as Function1<*, *>, onItemAction as Function2<*, *, *>,
                            onClear as Function0<*>, onDelete as Function1<*, *>, padding, clipboardModifier,
                            onClose as Function0<*>, onImport as Function3<*, *, *, *>, onClipboardPullRemote,
                            clipboardSyncEnabled, onSyncChange as Function1<*, *>, onClipboardImageShare,
                            onClipboardImageSystemPaste, clipboardImagesExpanded, onExpandClipboardImages,
                            onCollapseClipboardImages, onSearchClose as Function0<*>, onClipboardSearchOpen,
                            if (onClipboardTranslate != null && callbacks.clipboardTranslateAvailable()) onClipboardTranslate else null,
                            gapComposer, 2097152)
                        gapComposer.end(false)
                    }

                    is OverlayRoute.ToolbarCustomize -> {
                        gapComposer.startReplaceGroup(3117256)
                        val toolbarButtons = uiState.toolbarButtons
                        val menuButtons = uiState.menuButtons
                        val toolbarPluginButtons = uiState.toolbarPluginButtons
                        val onUpdateQuickActions = callbacks.onUpdateQuickActions
                        val sizeModifier = baseModifier.fillMaxWidth(1.0f).fillMaxHeight(1.0f)
                        var positionModifier: Modifier = Modifier
                        // With no onPositioned callback, the empty group keeps the slot layout
                        // aligned and positionModifier stays the bare Modifier.
                        val positionCallback = onPositioned
                        if (positionCallback == null) {
                            gapComposer.startReplaceGroup(1524148988)
                            gapComposer.end(false)
                        } else {
                            gapComposer.startReplaceGroup(1524150048)
                            // This input uses changed, which compares by equality, unlike the
                            // identity checks on model and callbacks elsewhere.
                            val callbackChanged = gapComposer.changed(positionCallback)
                            var onGloballyPositioned = gapComposer.rememberedValue()
                            if (callbackChanged || onGloballyPositioned === empty) {
                                onGloballyPositioned = `GestureNodeKt$$ExternalSyntheticLambda0`(10, positionCallback)
                                gapComposer.updateRememberedValue(onGloballyPositioned)
                            }
                            // The positioning listener is attached to a bare Modifier and then
                            // appended after the full-size modifier, so it reports the box that
                            // already fills the overlay.
                            positionModifier = RulerKt.onGloballyPositioned(Modifier, onGloballyPositioned as Function1<*, *>)
                            gapComposer.end(false)
                        }
                        val toolbarModifier = sizeModifier.then(positionModifier)
                        val closeChanged = gapComposer.changedInstance(model)
                        var onClose = gapComposer.rememberedValue()
                        if (closeChanged || onClose === empty) {
                            onClose = `KeyboardViewKt$$ExternalSyntheticLambda55`(model, 10)
                            gapComposer.updateRememberedValue(onClose)
                        }
                        // The action handler captures thirteen inputs, and a change in any one of
                        // them rebuilds it. Booleans, toggleState and onBack are compared with
                        // changed; the object inputs use changedInstance. A new captured value
                        // must be added both here and to the constructor call below, or the
                        // handler keeps the stale one.
                        val actionChanged = gapComposer.changedInstance(uiState) or gapComposer.changedInstance(model) or
                                gapComposer.changedInstance(callbacks) or gapComposer.changedInstance(layoutState) or
                                gapComposer.changedInstance(context) or gapComposer.changed(showPreview) or
                                gapComposer.changed(showHints) or gapComposer.changedInstance(preferences) or
                                gapComposer.changedInstance(toggleStates) or gapComposer.changed(toggleState) or
                                gapComposer.changed(expanded) or gapComposer.changed(onBack) or
                                gapComposer.changedInstance(page)
                        var onAction = gapComposer.rememberedValue()
                        if (actionChanged || onAction === empty) {
                            // The constructor arguments are the same thirteen values checked
                            // above, in a different order.
                            onAction = `KeyboardViewKt$$ExternalSyntheticLambda139`(uiState, context, showPreview, showHints,
                                preferences, expanded, page, model, toggleStates, callbacks, layoutState, toggleState, onBack)
                            gapComposer.updateRememberedValue(onAction)
                        }
                        MapsKt__MapsKt.ToolbarCustomizeView_lA2hU1M(toolbarButtons, menuButtons, toolbarPluginButtons,
                            accentColor, textColor, dividerColor, iconColor, onUpdateQuickActions, onClose as Function0<*>,
                            padding, toolbarModifier, onAction as Function1<*, *>, gapComposer, 0)
                        gapComposer.end(false)
                    }

                    is OverlayRoute.Edit -> {
                        gapComposer.startReplaceGroup(4444769)
                        val commitChanged = gapComposer.changedInstance(callbacks)
                        var onCommit = gapComposer.rememberedValue()
                        if (commitChanged || onCommit === empty) {
                            onCommit = `KeyboardViewKt$$ExternalSyntheticLambda20`(callbacks, 4)
                            gapComposer.updateRememberedValue(onCommit)
                        }
                        // The corner radius and shadow settings are read from the key and shadow
                        // configs on every pass and passed as plain values.
                        val cornerRadius = keyConfig.cornerRadius
                        val shadowEnabled = shadowConfig.enabled
                        val shadowElevation = shadowConfig.elevation
                        val shadowShapeRadius = shadowConfig.shapeRadius
                        val editModifier = baseModifier.fillMaxWidth(1.0f).fillMaxHeight(1.0f)
                        val enterKeyText = uiState.enterKeyText
                        // Closing the editor captures both onBack and model, so the handler is
                        // rebuilt when either changes.
                        val closeChanged = gapComposer.changed(onBack) or gapComposer.changedInstance(model)
                        var onClose = gapComposer.rememberedValue()
                        if (closeChanged || onClose === empty) {
                            onClose = `KeyboardViewKt$$ExternalSyntheticLambda87`(onBack, model, 1)
                            gapComposer.updateRememberedValue(onClose)
                        }
                        EditKeyboardLayoutKt.EditKeyboardLayout_isgjQCo(onCommit as Function1<*, *>, onClose as Function0<*>,
                            textColor, accentColor, dividerColor, iconColor, padding, false, cornerRadius, shadowEnabled,
                            shadowElevation, shadowShapeRadius, editModifier, enterKeyText, gapComposer, 12582912)
                        gapComposer.end(false)
                    }

                    is OverlayRoute.Emoji -> {
                        gapComposer.startReplaceGroup(5983857)
                        val onDeleteKaomoji = callbacks.onDeleteKaomoji
                        val onCommitImage = callbacks.onCommitImage
                        val emojiModifier = baseModifier.fillMaxWidth(1.0f).fillMaxHeight(1.0f)
                        // The emoji handler captures onDismiss and callbacks. onDismiss is also
                        // passed directly to the layout, so the view has it both inside the
                        // handler and on its own.
                        val emojiChanged = gapComposer.changed(onDismiss) or gapComposer.changedInstance(callbacks)
                        var onEmoji = gapComposer.rememberedValue()
                        if (emojiChanged || onEmoji === empty) {
                            onEmoji = `MenuBarKt$$ExternalSyntheticLambda7`(onDismiss, callbacks, 19)
                            gapComposer.updateRememberedValue(onEmoji)
                        }
                        val closeChanged = gapComposer.changedInstance(model)
                        var onClose = gapComposer.rememberedValue()
                        if (closeChanged || onClose === empty) {
                            onClose = `KeyboardViewKt$$ExternalSyntheticLambda55`(model, 11)
                            gapComposer.updateRememberedValue(onClose)
                        }
                        // emojiHistory is passed as the same ArrayDeque instance this object
                        // holds, not a copy.
                        GapLightNetKt.EmojiKeyboardLayout_y9RizIQ(onEmoji as Function1<*, *>, onCommitImage,
                            onClose as Function0<*>, textColor, accentColor, dividerColor, padding, emojiModifier,
                            onDismiss, onDeleteKaomoji, emojiHistory, gapComposer, 0)
                        gapComposer.end(false)
                    }

                    is OverlayRoute.Symbol -> {
                        gapComposer.startReplaceGroup(1524257500)
                        // callbacks.onKeyRelease is provided as LocalKeyReleaseFeedback to
                        // everything composed inside the symbol content. The content lambda comes
                        // from rememberComposableLambda, which keeps one lambda instance across
                        // passes and updates its captured block.
                        Updater.CompositionLocalProvider(LocalKeyReleaseFeedback provides callbacks.onKeyRelease,
                            Thread_jvmKt.rememberComposableLambda(-720636927,
                                `KeyboardViewKt$$ExternalSyntheticLambda145`(callbacks, uiState, shadowConfig, baseModifier,
                                    model, textColor, accentColor, dividerColor, iconColor, padding, onDismiss,
                                    symbolColor, symbolBackground), gapComposer),
                            gapComposer, 56)
                        gapComposer.end(false)
                    }

                    is OverlayRoute.SplitWords -> {
                        gapComposer.startReplaceGroup(1524323456)
                        // route is smart-cast to the SplitWords route, and its text is passed to
                        // the view as the words to split.
                        val text = route.text
                        // Confirm and cancel both capture only model but are built with different
                        // arguments into separate slots; onChange captures only callbacks.
                        val confirmChanged = gapComposer.changedInstance(model)
                        var onConfirm = gapComposer.rememberedValue()
                        if (confirmChanged || onConfirm === empty) {
                            onConfirm = `KeyboardViewKt$$ExternalSyntheticLambda55`(model, 12)
                            gapComposer.updateRememberedValue(onConfirm)
                        }
                        val cancelChanged = gapComposer.changedInstance(model)
                        var onCancel = gapComposer.rememberedValue()
                        if (cancelChanged || onCancel === empty) {
                            onCancel = `KeyboardViewKt$$ExternalSyntheticLambda55`(model, 13)
                            gapComposer.updateRememberedValue(onCancel)
                        }
                        val changeChanged = gapComposer.changedInstance(callbacks)
                        var onChange = gapComposer.rememberedValue()
                        if (changeChanged || onChange === empty) {
                            onChange = `KeyboardViewKt$$ExternalSyntheticLambda20`(callbacks, 6)
                            gapComposer.updateRememberedValue(onChange)
                        }
                        ToolPanelKt.SplitWordsView_Y2L_72g(text, textColor, model, onConfirm as Function0<*>,
                            onCancel as Function0<*>, onChange as Function1<*, *>, padding,
                            baseModifier.fillMaxWidth(1.0f).fillMaxHeight(1.0f), gapComposer, 512)
                        gapComposer.end(false)
                    }

                    is OverlayRoute.ToolPanel -> {
                        gapComposer.startReplaceGroup(1524344182)
                        val toolPanelTitle = uiState.toolPanelTitle
                        // A null toolPanelUiNodes becomes the shared empty list, so InfoPanel
                        // always gets a non-null list.
                        val toolPanelUiNodes = uiState.toolPanelUiNodes ?: noItems
                        val toolPanelItems = uiState.toolPanelItems
                        val toolPanelLoading = uiState.toolPanelLoading
                        // All three tool panel handlers capture only callbacks, so a new callbacks
                        // object rebuilds all of them together.
                        val refreshChanged = gapComposer.changedInstance(callbacks)
                        var onRefresh = gapComposer.rememberedValue()
                        if (refreshChanged || onRefresh === empty) {
                            onRefresh = `KeyboardViewKt$$ExternalSyntheticLambda4`(callbacks, 2)
                            gapComposer.updateRememberedValue(onRefresh)
                        }
                        val itemChanged = gapComposer.changedInstance(callbacks)
                        var onToolPanelItem = gapComposer.rememberedValue()
                        if (itemChanged || onToolPanelItem === empty) {
                            onToolPanelItem = `KeyboardViewKt$$ExternalSyntheticLambda20`(callbacks, 7)
                            gapComposer.updateRememberedValue(onToolPanelItem)
                        }
                        val closeChanged = gapComposer.changedInstance(callbacks)
                        var onToolPanelClose = gapComposer.rememberedValue()
                        if (closeChanged || onToolPanelClose === empty) {
                            onToolPanelClose = `KeyboardViewKt$$ExternalSyntheticLambda20`(callbacks, 8)
                            gapComposer.updateRememberedValue(onToolPanelClose)
                        }
                        InfoPanelKt.InfoPanel_G2s_tkQ(toolPanelTitle, toolPanelUiNodes, toolPanelItems, toolPanelLoading,
                            textColor, accentColor, dividerColor, iconColor, padding, onRefresh as Function0<*>,
                            onToolPanelItem as Function1<*, *>, onToolPanelClose as Function1<*, *>,
                            baseModifier.fillMaxWidth(1.0f).fillMaxHeight(1.0f), gapComposer, 0)
                        gapComposer.end(false)
                    }

                    else -> throw `Key$$ExternalSyntheticOutline0`.m(gapComposer, 1523948640, false)
                }
                // Closes the outer route group opened before the switch.
                gapComposer.end(false)
            } else {
                // With no overlay, an empty group stands in for the route group, so the box keeps
                // the same group shape whether an overlay is present or not.
                gapComposer.startReplaceGroup(10935084)
                gapComposer.end(false)
            }
            // end(true) closes the layout node opened by startReusableNode; every branch above has
            // already closed its own groups.
            gapComposer.end(true)
        } else {
            // Skipping leaves the previously emitted box and its panel untouched until an input
            // change triggers a real pass.
            gapComposer.skipToGroupEnd()
        }
    }
}
