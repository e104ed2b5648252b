/*
 * Packs up to six captured values and an action number into one no-argument callback, so many
 * keyboard and settings handlers share a single class. Each secondary constructor fixes a slot
 * layout by reordering its arguments into the six fields, and most of them also fix the action
 * number. invoke then switches on classId, casts each slot back to the type that branch expects,
 * and runs that branch. Branches mostly write Compose state, and some persist settings or launch a
 * coroutine. Every branch but one returns Unit, and a slot holding the wrong type for its classId
 * fails with a ClassCastException only when invoked.
 */
package com.melrorio.xime.ui.keyboard

import android.content.Context
import android.content.Intent
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import androidx.camera.camera2.adapter.SupportedSurfaceCombination
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.saveable.SaveableHolder
import androidx.compose.runtime.saveable.SaveableStateRegistry
import androidx.compose.runtime.saveable.Saver
import androidx.compose.runtime.snapshots.SnapshotStateMap
import com.melrorio.xime.plugin.core.config.PluginConfigStore
import com.melrorio.xime.service.SentenceEditSession
import com.melrorio.xime.settings.CustomKeyboardLayout
import com.melrorio.xime.settings.DoublePinyinScheme
import com.melrorio.xime.settings.QwertySwipeSymbols
import com.melrorio.xime.settings.SettingsPreferences
import com.melrorio.xime.ui.i18n.UiTexts
import com.melrorio.xime.ui.settings.GlideChoice
import com.melrorio.xime.ui.settings.GlideContributeMode
import com.melrorio.xime.ui.settings.PluginEntries
import com.melrorio.xime.ui.settings.doublePinyinSettingsContentCopyOf
import com.melrorio.xime.ui.settings.keyboardSettingsScaffoldLambda2
import com.melrorio.xime.ui.settings.rimeFileBrowserContentRefresh
import com.melrorio.xime.viewmodel.KeyboardViewModel
import java.io.File
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Shared no-argument callback: [classId] selects which action runs, and the six
 * captured values are read in the slots that action expects.
 */
class KeyboardViewKtExternalSyntheticLambda190(
    @JvmField val first: Any?,
    @JvmField val second: Any?,
    @JvmField val third: Any?,
    @JvmField val fourth: Any?,
    @JvmField val fifth: Any?,
    @JvmField val sixth: Any?,
    @JvmField val classId: Int,
) : Function0<Any?> {

    /**
     * Slot layout for action 11: resources goes to sixth and supportedLayoutIds to fourth, where
     * that branch reads them, so the argument order differs from the slot order.
     */
    constructor(
        context: Context,
        pkg: String,
        key: String,
        resources: MutableState<*>,
        supportedLayoutIds: MutableState<*>,
        png: MutableState<*>,
    ) : this(
        first = context,
        second = pkg,
        third = key,
        fourth = supportedLayoutIds,
        fifth = png,
        sixth = resources,
        classId = 11,
    )

    /**
     * Slot layout for action 6: grpcKeyGuideSeq lands in sixth and is read there as a State of
     * GlideContributeMode, so it must hold that type even though the parameter is typed more
     * loosely.
     */
    constructor(
        context: Context,
        grpcKeyGuideSeq: MutableState<*>,
        probe: MutableState<*>,
        confirmGen: MutableIntState,
        rimeKeyReloadNonce: MutableIntState,
        keyguardBusy: MutableState<*>,
    ) : this(
        first = context,
        second = probe,
        third = rimeKeyReloadNonce,
        fourth = keyguardBusy,
        fifth = confirmGen,
        sixth = grpcKeyGuideSeq,
        classId = 6,
    )

    /**
     * Slot layout for action 7: user goes to first, and probe goes last to match the branch that
     * resets it first.
     */
    constructor(
        user: GlideChoice,
        context: Context,
        probe: MutableState<*>,
        aiChoice: MutableState<*>,
        rimeKeyReloadNonce: MutableIntState,
        keyboardCustomLayouts: MutableState<*>,
    ) : this(
        first = user,
        second = context,
        third = aiChoice,
        fourth = keyboardCustomLayouts,
        fifth = rimeKeyReloadNonce,
        sixth = probe,
        classId = 7,
    )

    /**
     * General layout where the caller supplies the action number: lastState always lands in sixth
     * and secondState in second, and the other values keep their order.
     */
    constructor(
        head: Any?,
        lastState: MutableState<*>,
        secondState: MutableState<*>,
        thirdValue: Any?,
        fourthValue: Any?,
        fifthValue: Any?,
        id: Int,
    ) : this(
        first = head,
        second = secondState,
        third = thirdValue,
        fourth = fourthValue,
        fifth = fifthValue,
        sixth = lastState,
        classId = id,
    )

    /**
     * Like the layout above, but the state that ends up in sixth is given third, and the fourth
     * and fifth states keep their positions.
     */
    constructor(
        head: Any?,
        secondValue: Any?,
        lastState: MutableState<*>,
        thirdValue: Any?,
        fourthState: MutableState<*>,
        fifthState: MutableState<*>,
        id: Int,
    ) : this(
        first = head,
        second = secondValue,
        third = thirdValue,
        fourth = fourthState,
        fifth = fifthState,
        sixth = lastState,
        classId = id,
    )

    /**
     * Slot layout for action 10: onComplete and text swap places so the callback sits in first,
     * and keyboardCustomLayouts goes to sixth.
     */
    constructor(
        text: String,
        onComplete: Function0<*>,
        keyboardCustomLayouts: MutableState<*>,
        pluginConfigStore: PluginConfigStore,
        key: String,
        probe: MutableState<*>,
    ) : this(
        first = onComplete,
        second = text,
        third = pluginConfigStore,
        fourth = key,
        fifth = probe,
        sixth = keyboardCustomLayouts,
        classId = 10,
    )

    /**
     * Slot layout for action 9: onDone moves to first, and data, the flag cleared before the
     * launch, goes to sixth.
     */
    constructor(
        scope: CoroutineScope,
        data: MutableState<*>,
        method: MutableState<*>,
        context: Context,
        packageName: String,
        onDone: Function0<*>,
    ) : this(
        first = onDone,
        second = scope,
        third = method,
        fourth = context,
        fifth = packageName,
        sixth = data,
        classId = 9,
    )

    @Suppress("UNCHECKED_CAST")
    override fun invoke(): Any? {
        // Actions 0 to 17 each have their own branch, and any other value, negative ones included,
        // falls through to the online speech choice at the end.
        when (classId) {
            0 -> {
                val onOpenKeyboardSettings = first as Function0<*>
                val viewModel = second as KeyboardViewModel
                val state = third as CandidateBarState
                val callbacks = fourth as KeyboardCallbacks
                val expandedToggleNonce = fifth as MutableIntState
                val sentenceEditSessionState = sixth as State<SentenceEditSession?>
                // The settings callback runs first, then the nonce bump and the expanded flag.
                // Extra candidates are requested only when no sentence edit is active and the bar
                // is not showing association results only, and the request is skipped if that
                // callback is null.
                onOpenKeyboardSettings.invoke()
                expandedToggleNonce.intValue = expandedToggleNonce.intValue + 1
                viewModel.setCandidatePageExpanded(true)
                if (sentenceEditSessionState.value == null && state !is CandidateBarState.AssociationOnly) {
                    callbacks.onRequestExpandedCandidates?.invoke()
                }
                return Unit
            }
            1 -> {
                val supportedSurfaceCombination = first as SupportedSurfaceCombination
                val settings = second as SupportedSurfaceCombination.FeatureSettings
                val primaryPreviewStreams = third as ArrayList<Any?>
                val imageAnalysisToSupportedOutputSizes = fourth as LinkedHashMap<Any?, Any?>
                val attachedSurfaces = fifth as List<Any?>
                val newStreamList = sixth as ArrayList<Any?>
                // This is the only branch that returns something other than Unit: it hands back
                // whatever checkSupported yields.
                return supportedSurfaceCombination.checkSupported(
                    settings,
                    primaryPreviewStreams,
                    imageAnalysisToSupportedOutputSizes,
                    attachedSurfaces,
                    newStreamList,
                )
            }
            2 -> {
                val saveableHolder = first as SaveableHolder<Any?>
                val saver = second as Saver<Any?, Any>
                val registry = third as SaveableStateRegistry?
                val str = fourth as String
                val value = fifth
                val objArr = sixth as Array<Any?>
                // The registry is compared by identity and the key by equality, and either change
                // marks the holder for re-registration. For example, the same key with a new
                // registry object gives changed = true.
                var registryChanged = false
                if (saveableHolder.registry !== registry) {
                    saveableHolder.registry = registry
                    registryChanged = true
                }
                val changed: Boolean
                if (saveableHolder.key != str) {
                    saveableHolder.key = str
                    changed = true
                } else {
                    changed = registryChanged
                }
                // Saver, value and inputs are replaced on every call, whether or not the key or
                // the registry changed.
                saveableHolder.saver = saver
                saveableHolder.value = value
                saveableHolder.inputs = objArr
                val registered = saveableHolder.entry
                // Re-register under the new registry or key.
                if (registered != null && changed) {
                    // A holder whose entry is null is left unregistered here. Otherwise the old
                    // entry is unregistered and cleared before register() runs, so the stale entry
                    // is not kept.
                    registered.unregister()
                    saveableHolder.entry = null
                    saveableHolder.register()
                }
                return Unit
            }
            3 -> {
                val previewScanId = first as Ref.ObjectRef<Any?>
                val gesture = second as FloatingDockGesture
                val morphState = third as State<KeyboardResizePreviewState>
                val keyboardPaintActive = fourth as MutableState<Any?>
                val keyboardResizeBodySpring = fifth as MutableFloatState
                val nudgingInput = sixth as MutableState<Any?>
                // The morph ends before the scan reference and the nudging input are cleared.
                // onDragEnd is read from the morph state's current value, after those resets.
                keyboardResizeOverlayEndMorph(gesture, keyboardPaintActive, keyboardResizeBodySpring)
                previewScanId.element = null
                nudgingInput.value = null
                morphState.value.onDragEnd.invoke()
                return Unit
            }
            4 -> {
                val scheme = first as CoroutineScope
                val futurePickerType = second as MutableState<Any?>
                val futurePickerResult = third as MutableState<Any?>
                val context = fourth as Context
                val data = fifth as ByteArray
                val showFuturePickerDialog = sixth as MutableState<Any?>
                // Dialog and result are reset and the type set to import synchronously, before the
                // coroutine starts, so the pending import shows at once. importData gets the same
                // two states to update later.
                showFuturePickerDialog.value = null
                futurePickerType.value = "import"
                futurePickerResult.value = null
                scheme.launch {
                    importData(context, data, futurePickerType, futurePickerResult)
                }
                return Unit
            }
            5 -> {
                val dpPose = first as DoublePinyinScheme
                val keyboardPaintActive2 = second as MutableState<Any?>
                val keyboardResizeBodySpring2 = third as MutableState<Any?>
                val nudgingInput2 = fourth as MutableState<Any?>
                val keyboardResizePreview = fifth as MutableState<Any?>
                val gestureCaptured = sixth as MutableState<Any?>
                // The copy is computed once and stored in both states, so they hold the same
                // DoublePinyinScheme reference. The preview is then reset to an empty string.
                val nudgingContent: DoublePinyinScheme = doublePinyinSettingsContentCopyOf(gestureCaptured, dpPose)
                keyboardPaintActive2.value = nudgingContent
                keyboardResizeBodySpring2.value = nudgingContent
                nudgingInput2.value = null
                keyboardResizePreview.value = ""
                return Unit
            }
            6 -> {
                val context2 = first as Context
                val probe = second as MutableState<Any?>
                val rimeKeyReloadNonce = third as MutableIntState
                val keyguardBusy = fourth as MutableState<Any?>
                val confirmGen = fifth as MutableIntState
                val grpcKeyGuideSeq = sixth as State<GlideContributeMode>
                // The own text is cleared by passing an empty string, probe and keyguardBusy are
                // reset to empty strings, and both counters rise by one, so each takes a new value
                // even if it was already cleared.
                grpcKeyGuideSeq.value.setOwnText(context2, "")
                probe.value = ""
                confirmGen.intValue = confirmGen.intValue + 1
                rimeKeyReloadNonce.intValue = rimeKeyReloadNonce.intValue + 1
                keyguardBusy.value = ""
                return Unit
            }
            7 -> {
                val user = first as GlideChoice
                val context3 = second as Context
                val aiChoice = third as MutableState<Any?>
                val keyboardCustomLayouts = fourth as MutableState<Any?>
                val rimeKeyReloadNonce2 = fifth as MutableIntState
                val probe2 = sixth as MutableState<Any?>
                // probe is reset on every call, even when the choice is unchanged.
                probe2.value = false
                // Picking the current choice again does nothing more: there is no preference
                // write, no nonce bump and no layout reset.
                if (user != aiChoice.value) {
                    aiChoice.value = user
                    // Mode 0 is Context.MODE_PRIVATE. The enum name is stored under choice, and
                    // apply writes it asynchronously.
                    val prefs = context3.getSharedPreferences("glide_contribute", 0)
                    prefs.edit().putString("choice", user.name).apply()
                    rimeKeyReloadNonce2.intValue = rimeKeyReloadNonce2.intValue + 1
                    keyboardCustomLayouts.value = ""
                }
                return Unit
            }
            8 -> {
                val imm = first as InputMethodManager?
                val context4 = second as Context
                val instructionDialogDismissed = third as MutableState<Any?>
                val engineBinder = fourth as MutableState<Any?>
                val hasPendingPime = fifth as MutableState<Any?>
                val keyguardSecureConfirmed = sixth as MutableState<Boolean>
                // There are three exclusive outcomes: mark the instruction dialog dismissed, show
                // the system input method picker, or open the input method settings screen. With a
                // null imm, the picker branch does nothing.
                if (keyboardSettingsScaffoldLambda2(keyguardSecureConfirmed)) {
                    instructionDialogDismissed.value = true
                } else if (engineBinder.value as Boolean) {
                    imm?.showInputMethodPicker()
                } else {
                    context4.startActivity(Intent("android.settings.INPUT_METHOD_SETTINGS"))
                }
                // Set in all three outcomes.
                hasPendingPime.value = true
                return Unit
            }
            9 -> {
                val onDone = first as Function0<*>
                val scope = second as CoroutineScope
                val method = third as MutableState<Any?>
                val context5 = fourth as Context
                val packageName = fifth as String
                val data = sixth as MutableState<Any?>
                // Both flags are written before the launch, so they are visible before
                // runPackageTask starts. onDone is passed through for the task to use.
                data.value = false
                method.value = true
                scope.launch {
                    runPackageTask(context5, packageName, onDone)
                }
                return Unit
            }
            10 -> {
                val onComplete = first as Function0<*>
                val text = second as String
                val pluginConfigStore = third as PluginConfigStore
                val key = fourth as String
                val probe3 = fifth as MutableState<Any?>
                val keyboardCustomLayouts2 = sixth as MutableState<Any?>
                // The state is written first and then read back for the store, so the persisted
                // value matches the state. onComplete runs before probe is cleared.
                keyboardCustomLayouts2.value = text
                pluginConfigStore.set(key, keyboardCustomLayouts2.value as String)
                onComplete.invoke()
                probe3.value = false
                return Unit
            }
            11 -> {
                val context6 = first as Context
                val pkg2 = second as String
                val key2 = third as String
                val supportedLayoutIds = fourth as MutableState<Set<String>>
                val png = fifth as MutableState<Any?>
                val resources = sixth as MutableState<Set<String>>
                // After authorizing, key2 moves from the supported set into resources. Plus and
                // minus return new sets, so each assignment replaces the state value. For example,
                // resources {a} and supported {b, c} with key2 = b become {a, b} and {c}.
                SettingsPreferences.authorizePluginHost(context6, pkg2, key2)
                resources.value = resources.value + key2
                supportedLayoutIds.value = supportedLayoutIds.value - key2
                png.value = null
                return Unit
            }
            12 -> {
                val context7 = first as Context
                val idsText = second as String
                val backgroundVersions = third as MutableState<Any?>
                val update = fourth as MutableState<Any?>
                val error = fifth as MutableState<Any?>
                val remove = sixth as State<Boolean>
                // Reading the versions and writing them back without idsText runs inside
                // runCatching, so a thrown exception ends up in result instead of propagating.
                val result = runCatching {
                    val booleanValue = remove.value
                    QwertySwipeSymbols.writeVersions(
                        context7,
                        QwertySwipeSymbols.versions(context7, booleanValue) - idsText,
                        booleanValue,
                    )
                }
                if (result.isSuccess) {
                    // The map is re-read only on success, and an empty map also sets update to
                    // false.
                    backgroundVersions.value = QwertySwipeSymbols.versions(context7, remove.value)
                    if ((backgroundVersions.value as Map<*, *>).isEmpty()) {
                        update.value = false
                    }
                }
                val thExceptionOrNull = result.exceptionOrNull()
                if (thExceptionOrNull != null) {
                    // On failure the fixed prefix is joined with the exception message, and
                    // backgroundVersions and update keep their earlier values.
                    error.value = "删除失败：" + thExceptionOrNull.message
                }
                return Unit
            }
            13 -> {
                // The slots are passed through in their stored order.
                PluginEntries.symbolRowsDialogFinish(
                    first as Function1<Any?, Unit>,
                    second as Map<Any?, Any?>,
                    third as List<Any?>,
                    fourth as ArrayList<Any?>,
                    fifth as SnapshotStateMap<Any?, Any?>,
                    sixth as Map<Any?, Any?>,
                )
                return Unit
            }
            14 -> {
                val layout = first as CustomKeyboardLayout
                // sixth goes first here, the flag is fixed to false, the key is null, and the
                // layout id is the final argument.
                PluginEntries.qwertySymbolEditorChangeTab(
                    sixth as MutableState<Any?>,
                    second as MutableState<Any?>,
                    third as MutableState<Any?>,
                    fourth as MutableState<Any?>,
                    fifth as MutableState<Any?>,
                    false,
                    null,
                    layout.id,
                )
                return Unit
            }
            15 -> {
                val target = first as SideSymbolTarget
                val tab = sixth as MutableState<Any?>
                val symbolRows = second as MutableState<Any?>
                // Unlike action 14, the flag is read from tab, the key comes from the target, and
                // the last argument is the current symbolRows value, which must be a String.
                PluginEntries.qwertySymbolEditorChangeTab(
                    tab,
                    third as MutableState<Any?>,
                    symbolRows,
                    fourth as MutableState<Any?>,
                    fifth as MutableState<Any?>,
                    tab.value as Boolean,
                    target.key,
                    symbolRows.value as String,
                )
                return Unit
            }
            16 -> {
                val file = first as File
                val context8 = second as Context
                val scope = third as CoroutineScope
                val currentPath = fourth as MutableState<Any?>
                val fileList = fifth as MutableState<Any?>
                val dirPickerDir = sixth as MutableState<Any?>
                // The selection clears only when removal succeeds; the list refreshes either way
                // and the toast reports the outcome.
                val deleted = if (file.isDirectory) {
                    // deleteRecursively returns false if any entry could not be removed, though
                    // some entries may already be gone.
                    file.deleteRecursively()
                } else {
                    file.delete()
                }
                if (deleted) {
                    dirPickerDir.value = null
                }
                rimeFileBrowserContentRefresh(scope, currentPath, fileList)
                val message = if (deleted) "已删除: " + file.name else "删除失败：" + file.name
                Toast.makeText(context8, UiTexts.text(context8, message), Toast.LENGTH_SHORT).show()
                return Unit
            }
            17 -> {
                val packageName = first as CoroutineScope
                val removeClicked = second as MutableState<Any?>
                val context9 = third as Context
                val ok = fourth as MutableState<Any?>
                val snackbarHostState = fifth as SnackbarHostState
                val xunfeiResult = sixth as MutableState<Any?>
                // Both flags are set before runSnackbarTask is launched in the scope held in
                // first, and removeClicked is also handed to the task.
                xunfeiResult.value = false
                removeClicked.value = true
                packageName.launch {
                    runSnackbarTask(context9, ok, removeClicked, snackbarHostState)
                }
                return Unit
            }
            else -> {
                val s = first as String
                // sixth is passed as the second argument, and the string from first goes last.
                PluginEntries.onlineSpeechApiSectionChoose(
                    second as Context,
                    sixth as MutableState<Any?>,
                    third as List<Any?>,
                    fourth as MutableState<Any?>,
                    fifth as MutableState<Any?>,
                    s,
                )
                return Unit
            }
        }
    }
}
