/*
 * Runs one no-argument action on a bound receiver, choosing the action by an integer passed at
 * construction, so one class can stand in for many separate function references. Each branch of
 * invoke casts the inherited receiver to the type that branch expects, then calls into it or
 * changes its state. Some branches return Unit, and others return a value: a focus result, a
 * content-capture session, a sequence number, a commit lambda or a start flag. The branches cover
 * closing a database, sending focus events up the modifier tree, clearing observed-table flags,
 * IME glide and candidate commits, microphone capture, and view-model actions.
 */
package androidx.room3

import android.media.AudioRecord
import android.os.Build
import android.view.View
import android.view.contentcapture.ContentCaptureSession
import androidx.compose.foundation.FocusableNode
import androidx.compose.foundation.text.contextmenu.provider.TextContextMenuDataProvider
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusEventModifierNode
import androidx.compose.ui.focus.FocusInvalidationManager
import androidx.compose.ui.focus.FocusOwnerImpl
import androidx.compose.ui.focus.FocusStateImpl
import androidx.compose.ui.focus.FocusTargetNode
import androidx.compose.ui.internal.throwIllegalStateException
import androidx.compose.ui.node.LayoutNode
import androidx.compose.ui.node.requireLayoutNode
import androidx.compose.ui.platform.coreshims.ContentCaptureSessionCompat
import androidx.core.os.BuildCompat
import androidx.sqlite.SQLite
import androidx.tracing.TraceApi29Impl
import coil.network.RealNetworkObserver
import com.melrorio.xime.clipboard.ClipboardImages
import com.melrorio.xime.clipboard.sync.DeviceHost
import com.melrorio.xime.service.CandidateState
import com.melrorio.xime.service.GlideInputPreview
import com.melrorio.xime.service.ImeDistanceBackspace
import com.melrorio.xime.service.ImeKeyRouter
import com.melrorio.xime.service.ImeSessionController
import com.melrorio.xime.service.InputCommandOwner
import com.melrorio.xime.service.InputUIState
import com.melrorio.xime.service.PendingCandidateCommit
import com.melrorio.xime.service.XimeInputMethodService
import com.melrorio.xime.speech.caption.CaptionRecorder
import com.melrorio.xime.ui.keyboard.FloatingLockNudge
import com.melrorio.xime.util.FileLogger
import com.melrorio.xime.viewmodel.CellDictionaryViewModel
import com.melrorio.xime.viewmodel.CustomPhraseViewModel
import com.melrorio.xime.viewmodel.PluginMarketViewModel
import com.melrorio.xime.viewmodel.SchemaSettingsViewModel
import java.util.Arrays
import java.util.concurrent.locks.ReentrantLock
import kotlin.jvm.internal.FunctionReferenceImpl
import kotlinx.coroutines.cancel

/**
 * Bound no-argument function reference shared by several receivers; [classId] selects
 * which receiver type and action [invoke] runs.
 */
class RoomDatabaseCloseBarrier : FunctionReferenceImpl, () -> Any? {
    /**
     * Chooses the branch of invoke. It is set only in the constructors and never changes, so one
     * instance always runs the same action.
     */
    private val classId: Int

    /**
     * Binds FloatingLockNudge.trigger with arity 0. classId 20 makes invoke increment the nudge's
     * epoch.
     */
    constructor(nudge: FloatingLockNudge) : super(0, nudge, FloatingLockNudge::class.java, "trigger", "trigger()V", 0) {
        classId = 20
    }

    /**
     * General form used by the other call sites. Any classId outside 0 to 28 reaches the else
     * branch, which requires a SchemaSettingsViewModel receiver.
     */
    constructor(
        arity: Int,
        receiver: Any?,
        owner: Class<*>,
        name: String,
        signature: String,
        flags: Int,
        classId: Int
    ) : super(arity, receiver, owner, name, signature, flags) {
        this.classId = classId
    }

    /**
     * The receiver must match the type the chosen branch casts to, or the cast throws
     * ClassCastException before any work is done.
     */
    public override fun invoke(): Any? {
        when (classId) {
            0 -> {
                val database = (receiver as RoomDatabase)
                // Cancels the scope first, so coroutines still running do not take new connections
                // while the pool below is being closed.
                database.coroutineScope.cancel(null)
                database.invalidationTracker
                database.connectionManager.connectionPool.close()
                return Unit
            }
            1 -> {
                return (receiver as FocusableNode).focusTargetNode.requestFocus()
            }
            2 -> {
                return (receiver as TextContextMenuDataProvider).data()
            }
            3 -> {
                // Sends focus events after focus invalidation. Event nodes found on the ancestor
                // path of the active target get real states, and every event node left in the set
                // is told Inactive.
                val focusInvalidationManager = (receiver as FocusInvalidationManager)
                val invalidatedFocusTargetNodes = focusInvalidationManager.focusTargetNodes
                val inactive = FocusStateImpl.Inactive
                val focusEventNodes = focusInvalidationManager.focusEventNodes
                val focusOwner: FocusOwnerImpl = focusInvalidationManager.focusOwner
                val focusTargetNode: FocusTargetNode? = focusOwner.activeFocusTargetNode
                if (focusTargetNode == null) {
                    // With no active target, every pending event node is told Inactive.
                    focusEventNodes.forEach { (it as FocusEventModifierNode).onFocusEvent(inactive) }
                } else if (focusTargetNode.isAttached) {
                    if (invalidatedFocusTargetNodes.contains(focusTargetNode)) {
                        // The target is refreshed before its focusState is read, so the ancestors
                        // get its current state.
                        focusTargetNode.invalidateFocus()
                    }
                    val focusState = focusTargetNode.focusState
                    if (!focusTargetNode.node.isAttached) {
                        throwIllegalStateException("visitAncestors called on an unattached node")
                    }
                    var parent: Modifier.Node? = focusTargetNode.node
                    var layoutNode: LayoutNode? = focusTargetNode.requireLayoutNode()
                    // Number of focus targets passed so far while walking up the ancestors
                    var targetCount = 0
                    while (layoutNode != null) {
                        // Skips layout nodes whose subtree has none of the masked kinds, so their
                        // modifier chains are not scanned.
                        if ((layoutNode.nodes.head.aggregateChildKindSet and 0x1400) != 0) {
                            while (parent != null) {
                                val kindSet = parent.kindSet
                                if ((kindSet and 0x1400) != 0) {
                                    // Counts focus targets on the way up. The count rises before
                                    // the event check, so an event node on the target's own node
                                    // sees a count of 1.
                                    if ((kindSet and 0x400) != 0) {
                                        targetCount++
                                    }
                                    if (parent is FocusEventModifierNode && focusEventNodes.contains(parent)) {
                                        // A count of 1 or less means no other target lies between,
                                        // so the node gets the target's own state. Example: an
                                        // event node above one more focus target sees a count of 2
                                        // and gets ActiveParent.
                                        if (targetCount <= 1) {
                                            parent.onFocusEvent(focusState)
                                        } else {
                                            parent.onFocusEvent(FocusStateImpl.ActiveParent)
                                        }
                                        // Removing each notified node keeps the later forEach from
                                        // overwriting its state with Inactive.
                                        focusEventNodes.remove(parent)
                                    }
                                }
                                parent = parent.parent
                            }
                        }
                        layoutNode = layoutNode.parent
                        // Moves to the tail of the parent layout node's chain. At the root,
                        // layoutNode becomes null and so does parent, which ends both loops.
                        parent = layoutNode?.nodes?.tail
                    }
                    focusEventNodes.forEach { (it as FocusEventModifierNode).onFocusEvent(inactive) }
                }
                // The owner drops focus when no target is active or the root is inactive.
                if (focusOwner.activeFocusTargetNode == null || focusOwner.rootFocusNode.focusState == inactive) {
                    focusOwner.clearOwnerFocus()
                }
                invalidatedFocusTargetNodes.clear()
                focusEventNodes.clear()
                // All sets are cleared before the flag is reset, so the next invalidation can be
                // scheduled and starts from empty.
                focusInvalidationManager.isInvalidationScheduled = false
                return Unit
            }
            4 -> {
                val target = (receiver as View)
                // Below API 29 neither step runs and null is returned. On API 29 only the session
                // lookup runs, and on API 30 and above both run.
                val sdkInt = Build.VERSION.SDK_INT
                if (sdkInt >= 30) {
                    BuildCompat.Api30Impl.setImportantForContentCapture(target)
                }
                var value: ContentCaptureSessionCompat? = null
                if (sdkInt >= 29) {
                    val contentCaptureSession: ContentCaptureSession? = TraceApi29Impl.getContentCaptureSession(target)
                    if (contentCaptureSession != null) {
                        value = ContentCaptureSessionCompat(contentCaptureSession, target)
                    }
                }
                return value
            }
            5 -> {
                val invalidationTracker = (receiver as InvalidationTracker)
                // The tracker lock is taken outside the observed-state lock, which sets the
                // nesting order for both.
                synchronized(invalidationTracker.trackerLock) {
                    val observedTableStates = invalidationTracker.implementation.observedTableStates
                    val lock: ReentrantLock = observedTableStates.lock
                    lock.lock()
                    try {
                        val tableObservedState = observedTableStates.tableObservedState
                        // Marks every table as unobserved. needsSync tells the next sync to act on
                        // the cleared flags.
                        Arrays.fill(tableObservedState, 0, tableObservedState.size, false)
                        observedTableStates.needsSync = true
                    } finally {
                        lock.unlock()
                    }
                }
                return Unit
            }
            6 -> {
                (receiver as ImeSessionController).restorePersistedSchemaOptions()
                return Unit
            }
            7 -> {
                return (receiver as ImeDistanceBackspace).current()
            }
            8 -> {
                return (receiver as XimeInputMethodService).supportsEnglishCandidateReplace()
            }
            9 -> {
                // Runs the same call as branch 8.
                return (receiver as XimeInputMethodService).supportsEnglishCandidateReplace()
            }
            10 -> {
                return (receiver as ImeKeyRouter).captureInputContext()
            }
            11 -> {
                val imeKeyRouter2 = (receiver as ImeKeyRouter)
                val pendingCandidateCommit: PendingCandidateCommit? = imeKeyRouter2.pendingCandidateCommit
                if (pendingCandidateCommit != null) {
                    // A pending commit is applied only if readiness accepts its owner's admission
                    // and the current input session is the owner's editor. In every other case it
                    // is discarded, and when nothing is pending, nothing happens.
                    if (imeKeyRouter2.service.inputReadiness.accepts(pendingCandidateCommit.owner.admission)) {
                        val state2: InputUIState = imeKeyRouter2.service.uiState.value
                        val owner: InputCommandOwner = pendingCandidateCommit.owner
                        if (state2.inputSessionId == owner.editor) {
                            owner.runInline { imeKeyRouter2.applyPendingCandidateCommit(pendingCandidateCommit) }
                        } else {
                            imeKeyRouter2.discardPendingCandidateCommit()
                        }
                    } else {
                        imeKeyRouter2.discardPendingCandidateCommit()
                    }
                }
                return Unit
            }
            12 -> {
                (receiver as ImeKeyRouter).cancelRejectedCommit()
                return Unit
            }
            13 -> {
                val imeKeyRouter3 = (receiver as ImeKeyRouter)
                val service = imeKeyRouter3.service
                // Outside ASCII mode no commit lambda is given and null is returned.
                return if (service.uiState.value.isAsciiMode) {
                    val value2: CandidateState = service.candidateState.value
                    // Reads up to 64 characters before the cursor. A failed read or a missing
                    // connection becomes an empty string.
                    val value3 = runCatching {
                        service.editorConnection()?.getTextBeforeCursor(64, 0)?.toString()
                    }.getOrNull() ?: ""
                    val previousGlide: RealNetworkObserver? =
                        imeKeyRouter3.previousGlide(value2, value3, service.supportsEnglishCandidateReplace())
                    val glideContextWord = SQLite.glideContextWord(
                        if (previousGlide != null) {
                            // Removes the previous glide's text from the context. Example: with
                            // "hello wor" and a previous glide of length 3, "hello " is passed on.
                            value3.dropLast((previousGlide.connectivityManager as String).length)
                        } else {
                            value3
                        }
                    )
                    // Auto-capitalization is asked for only when no previous glide is being
                    // replaced.
                    val capitalize = previousGlide == null && imeKeyRouter3.capitalizeEnglishHere()
                    { word: String ->
                        imeKeyRouter3.commitGlide(word, previousGlide, glideContextWord, value3, capitalize)
                    }
                } else {
                    null
                }
            }
            14 -> {
                (receiver as XimeInputMethodService).endGlidePreview()
                return Unit
            }
            15 -> {
                val ximeInputMethodService = (receiver as XimeInputMethodService)
                // The sequence rises on every call, but it is returned only while a Rime preview
                // exists. Example: 4 becomes 5, then either 5 or null is returned.
                ximeInputMethodService.glidePreviewSequence += 1L
                val sequence = ximeInputMethodService.glidePreviewSequence
                return if (ximeInputMethodService.glideRimePreview.value != null) {
                    sequence
                } else {
                    null
                }
            }
            16 -> {
                val ximeInputMethodService2 = (receiver as XimeInputMethodService)
                // Unlike branch 15, the sequence rises and the English preview is marked held only
                // when an English preview exists.
                return if (ximeInputMethodService2.glideEnglishPreview.value != null) {
                    ximeInputMethodService2.glidePreviewSequence += 1L
                    val id = ximeInputMethodService2.glidePreviewSequence
                    ximeInputMethodService2.englishGlidePreviewHeld = true
                    id
                } else {
                    null
                }
            }
            17 -> {
                (receiver as GlideInputPreview).end()
                return Unit
            }
            18 -> {
                val captionRecorder = (receiver as CaptionRecorder)
                // Locking on the recorder stops two callers from both starting capture. If it is
                // already running, nothing changes and true is returned.
                synchronized(captionRecorder) {
                    if (!captionRecorder.running.get()) {
                        // The requested buffer is at least 64,000 bytes. Example: if the minimum
                        // size is 1,280, then 64,000 is used.
                        val max = Math.max(AudioRecord.getMinBufferSize(16_000, 16, 2), 64_000)
                        val record = try {
                            AudioRecord(6, 16_000, 16, 2, max)
                        } catch (e: Exception) {
                            captionRecorder.onFailure.invoke("无法打开麦克风：" + e.message)
                            return false
                        }
                        // Any state other than 1 counts as a failed open. The record is released
                        // before the failure is reported.
                        if (record.state != 1) {
                            record.release()
                            captionRecorder.onFailure.invoke("麦克风初始化失败")
                            return false
                        }
                        // The record and the running flag are stored before recording starts, so
                        // stop() on the failure path below sees this record.
                        captionRecorder.record = record
                        captionRecorder.running.set(true)
                        try {
                            record.startRecording()
                        } catch (e: Exception) {
                            captionRecorder.stop()
                            captionRecorder.onFailure.invoke("无法开始录音：" + e.message)
                            return false
                        }
                        val thread = Thread({ captionRecorder.readLoop(record) }, "CyIME-CaptionMic")
                        // A daemon thread does not keep the process alive. Its reference is kept
                        // on the recorder.
                        thread.isDaemon = true
                        thread.start()
                        captionRecorder.thread = thread
                        FileLogger.i("CaptionRecorder", "recording started")
                    }
                }
                // Returns true both after a fresh start and when capture was already running.
                return true
            }
            19 -> {
                (receiver as CaptionRecorder).stop()
                return Unit
            }
            20 -> {
                val nudge = (receiver as FloatingLockNudge)
                // Only the epoch changes; whatever reads it reacts to the new value.
                nudge.epoch += 1
                return Unit
            }
            21 -> {
                (receiver as ClipboardImages)._pasteFailure.value = null
                return Unit
            }
            22 -> {
                val viewModel = (receiver as CellDictionaryViewModel)
                // Applies pending changes inside work, with a progress message and a false flag.
                viewModel.work("正在应用词库，输入法会短暂暂停…", false) {
                    viewModel.applyPendingChanges()
                }
                return Unit
            }
            23 -> {
                val viewModel = (receiver as CellDictionaryViewModel)
                // Checks for word updates through the same work wrapper and flag as branch 22.
                viewModel.work("正在检查词库更新…", false) {
                    viewModel.fetchWordUpdates()
                }
                return Unit
            }
            24 -> {
                // Does not use the receiver; the offer is closed on DeviceHost itself.
                DeviceHost.closeOffer()
                return Unit
            }
            25 -> {
                (receiver as CustomPhraseViewModel).hideEditDialog()
                return Unit
            }
            26 -> {
                (receiver as CustomPhraseViewModel).hideAddDialog()
                return Unit
            }
            27 -> {
                (receiver as PluginMarketViewModel).refresh()
                return Unit
            }
            28 -> {
                (receiver as PluginMarketViewModel).refresh()
                // Runs the same refresh as branch 27.
                return Unit
            }
            else -> {
                (receiver as SchemaSettingsViewModel).clearImportReport()
                return Unit
            }
        }
    }
}
