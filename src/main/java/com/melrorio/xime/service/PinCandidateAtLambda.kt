/*
 * Runs one of six coroutine bodies, chosen by classId, over a shared set of fields: pinning a
 * candidate, running handwriting inference on the IO dispatcher, reselecting a sentence word,
 * scrolling a list to its end, deleting a custom phrase, and collecting one upstream flow into a
 * merged channel. The secondary constructors arrange their arguments into outer, text, snapshot
 * and place. Two of those constructors fix the classId, and the other two take it as a parameter.
 * create rebuilds an instance with the same fields for a new completion. invokeSuspend is entered
 * again after every suspension, and label says which step to resume at.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package com.melrorio.xime.service

import android.os.Handler
import android.os.Looper
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import com.melrorio.xime.handwriting.PredictRawLambda
import com.melrorio.xime.settings.DictEntry
import com.melrorio.xime.ui.caption.captionChatFlag
import com.melrorio.xime.util.FileLogger
import com.melrorio.xime.viewmodel.AddEntryListLambda
import com.melrorio.xime.viewmodel.AddEntryModelLambda
import com.melrorio.xime.viewmodel.CustomPhraseViewModel
import java.io.Serializable
import java.util.concurrent.atomic.AtomicInteger
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.BufferedChannel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.internal.`CombineKt$combineInternal$2$1$1`
import kotlinx.coroutines.withContext

/** 合并后的挂起 Lambda，按 classId 分派到不同的协程体。 */
internal class PinCandidateAtLambda private constructor(
    private val classId: Int,
    private var outer: Any?,
    private val text: Any?,
    private var snapshot: Any?,
    private val place: Int,
    completion: Continuation<Any?>?,
) : SuspendLambda(2, completion),
    (CoroutineScope, Continuation<Any?>) -> Any? {
    /**
     * Resume point inside the chosen body. 0 is the first entry and higher values name the
     * suspending call last started. A value a body does not handle makes it throw
     * IllegalStateException.
     */
    private var label = 0

    /**
     * Builds the word reselection body (classId 2). router goes to outer, the word list to text,
     * and the candidate state to snapshot, and all are later passed to reselectSentenceWordAsync.
     */
    constructor(router: ImeKeyRouter, text: List<String>, place: Int, snapshot: CandidateState, completion: Continuation<Any?>?) : this(2, router, text, snapshot, place, completion)

    /**
     * Builds the custom phrase deletion body (classId 4). outer and snapshot start as null and
     * later carry the removed entry and the edited list across suspensions.
     */
    constructor(place: Int, viewModel: CustomPhraseViewModel, completion: Continuation<Any?>?) : this(4, null, viewModel, null, place, completion)

    /**
     * Generic form used by create for classId 3 and for the default case (5); the fields are
     * passed through untouched.
     */
    constructor(snapshot: Any?, place: Int, outer: Any?, text: Any?, completion: Continuation<Any?>?, classId: Int) : this(classId, outer, text, snapshot, place, completion)

    /**
     * Generic form used by create for classId 0 and 1, where text is a String or an IntArray
     * respectively.
     */
    constructor(snapshot: Any?, outer: Any?, text: Serializable?, place: Int, completion: Continuation<Any?>?, classId: Int) : this(classId, outer, text, snapshot, place, completion)

    /**
     * Copies the fields into a new instance bound to completion, going back through the
     * constructor matching classId. The scope in value is not stored.
     */
    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        return when (classId) {
            0 -> PinCandidateAtLambda(snapshot, outer, text as String, place, completion as Continuation<Any?>, 0)
            1 -> PinCandidateAtLambda(snapshot, outer, text as IntArray, place, completion as Continuation<Any?>, 1)
            2 -> PinCandidateAtLambda(outer as ImeKeyRouter, text as List<String>, place, snapshot as CandidateState, completion as Continuation<Any?>)
            3 -> PinCandidateAtLambda(snapshot, place, outer, text, completion as Continuation<Any?>, 3)
            4 -> PinCandidateAtLambda(place, text as CustomPhraseViewModel, completion as Continuation<Any?>)
            else -> PinCandidateAtLambda(snapshot, place, outer, text, completion as Continuation<Any?>, 5)
        }
    }

    override fun invoke(p1: CoroutineScope, p2: Continuation<Any?>): Any? {
        // Runs a fresh copy rather than this instance, so this object's label stays 0 and it can
        // be invoked again.
        return (create(p1, p2) as PinCandidateAtLambda).invokeSuspend(Result.success(Unit))
    }

    override fun invokeSuspend(result: Result<Any?>): Any? {
        val unit = Unit
        when (classId) {

            // 候选项钉选：使用捕获的曾经引用数据保护校验候选来源
            0 -> {
                // For classId 0, snapshot is the candidate state seen when the pin was requested,
                // text is the candidate text, and outer is the router.
                val pinSnapshot = snapshot as CandidateState
                val pinText = text as String
                val router = outer as ImeKeyRouter
                when (label) {
                    0 -> {
                        result.getOrThrow()
                        // Pins only if hasSameSelectionSource accepts the snapshot against the
                        // live candidate state. Otherwise the body ends with Unit, without pinning
                        // or posting a failure.
                        if (hasSameSelectionSource(pinSnapshot, router.service.candidateState.value)) {
                            // The returned Boolean picks between refreshing through withEditor and
                            // reporting failure on the main thread.
                            val pinned = router.service.rimeEngine.setCandidatePinnedAtPlace(pinText, place, pinSnapshot.engineRevision)
                            FileLogger.i("XimeInputMethodService", "PinCandidateAt: text='$pinText' place=$place result=$pinned")
                            if (pinned) {
                                // label is set before withEditor starts, so a resumption lands in
                                // branch 1, which only rethrows a failure.
                                label = 1
                                val editorResult = suspend { router.withEditor(PageUpLambda(router, null, 14)) }
                                    .startCoroutineUninterceptedOrReturn(this)
                                if (editorResult == COROUTINE_SUSPENDED) {
                                    return COROUTINE_SUSPENDED
                                }
                            } else {
                                // The failure is posted to the main looper, so PinFailedRunnable
                                // runs on the main thread after this call has returned.
                                Handler(Looper.getMainLooper()).post(PinFailedRunnable(router, pinText, 2))
                            }
                        }
                    }

                    // Resumed after withEditor suspended: a failure is rethrown here, and
                    // otherwise the body ends with Unit.
                    1 -> result.getOrThrow()
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                return unit
            }

            // 手写识别：在 IO 线程上执行推理
            1 -> {
                // Unlike the other bodies, this one returns the value from withContext or from the
                // resumed result as it is, so the coroutine completes with the prediction rather
                // than Unit.
                return when (label) {
                    0 -> {
                        result.getOrThrow()
                        // For classId 1, snapshot holds the client, outer the point data and text
                        // the shape; place is passed on to PredictRawLambda.
                        val client = snapshot as InferenceClient
                        val points = outer as FloatArray
                        val shape = text as IntArray
                        label = 1
                        suspend { withContext(Dispatchers.IO, PredictRawLambda(client, points, shape, place, null)) }
                            .startCoroutineUninterceptedOrReturn(this)
                    }

                    1 -> result.getOrThrow()
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
            }

            // 重新选择整句中的词
            2 -> {
                when (label) {
                    0 -> {
                        result.getOrThrow()
                        val router = outer as ImeKeyRouter
                        val words = text as List<String>
                        val selectionState = snapshot as CandidateState
                        // Setting label first means a suspended reselection resumes in branch 1,
                        // where only a failure is acted on.
                        label = 1
                        val reselectResult = suspend { router.reselectSentenceWordAsync(words, place, selectionState, -1) }
                            .startCoroutineUninterceptedOrReturn(this)
                        if (reselectResult == COROUTINE_SUSPENDED) {
                            return COROUTINE_SUSPENDED
                        }
                    }

                    1 -> result.getOrThrow()
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                return unit
            }

            // 持续滚动到列表末尾，直到标志置位或无法继续滚动
            3 -> {
                // For classId 3, outer is the flag state passed to captionChatFlag, text is the
                // state set to true when scrolling stops, and place - 1 is the target index (place
                // 10 scrolls to index 9).
                val messages = snapshot as LazyListState
                val scrolling = outer as MutableState<Boolean>
                val doneState = text as MutableState<Boolean>
                when (label) {
                    0, 1 -> {
                        result.getOrThrow()
                        do {
                            // The stop check runs before each scroll. When it stops the loop,
                            // doneState becomes true and the body ends.
                            if (captionChatFlag(scrolling) || !messages.canScrollForward) {
                                doneState.value = true
                                return unit
                            }
                            // The loop repeats only while animateScrollToItem completes without
                            // suspending. A suspended scroll returns COROUTINE_SUSPENDED, and the
                            // resume enters the same loop through label 1, so the stop check runs
                            // again first.
                            label = 1
                        } while (
                            suspend { messages.animateScrollToItem(place - 1, 1073741823) }
                                .startCoroutineUninterceptedOrReturn(this) != COROUTINE_SUSPENDED
                        )
                        return COROUTINE_SUSPENDED
                    }

                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
            }

            // 删除指定位置的自定义短语并刷新界面状态
            4 -> {
                // Each step is keyed by label: 1 after the list save, 2 after the model write, and
                // 3 after applyPlace. The list and entry are carried in snapshot and outer between
                // steps.
                val viewModel = text as CustomPhraseViewModel
                val stateFlow = viewModel._uiState
                val item: DictEntry
                if (label == 0 || label == 1) {
                    val list: ArrayList<DictEntry>
                    if (label == 0) {
                        result.getOrThrow()
                        // Works on a copy, so the state's own list is never changed in place. The
                        // new list is published only through the compareAndSet below.
                        list = ArrayList(stateFlow.value.entries)
                        // An index outside 0 until size ends the body with nothing removed, saved
                        // or published; for example, place 3 on a 3-entry list returns at once.
                        if (place < 0 || place >= list.size) return unit
                        item = list.removeAt(place)
                        // The edited list and removed entry are stored in fields because locals do
                        // not survive a suspension. Branch label 1 reads them back.
                        snapshot = list
                        outer = item
                        label = 1
                        val saveResult = suspend { withContext(Dispatchers.IO, AddEntryListLambda(viewModel, list, null, 1)) }
                            .startCoroutineUninterceptedOrReturn(this)
                        if (saveResult == COROUTINE_SUSPENDED) {
                            return COROUTINE_SUSPENDED
                        }
                    } else {
                        // Resumed after AddEntryListLambda: the list and entry are restored from
                        // the fields, then any save failure is rethrown.
                        item = outer as DictEntry
                        list = snapshot as ArrayList<DictEntry>
                        result.getOrThrow()
                    }
                    while (true) {
                        val current = stateFlow.value
                        // If another update changed the state in between, compareAndSet fails and
                        // the loop retries from the fresh value. Other fields are kept, and the
                        // filtered list is recomputed against the latest searchQuery.
                        if (stateFlow.compareAndSet(current, current.copy(list, CustomPhraseViewModel.filterEntries(current.searchQuery, list)))) {
                            // The list is dropped once published. outer keeps the entry for the
                            // final applyPlace call.
                            snapshot = null
                            outer = item
                            label = 2
                            val writeResult = suspend { withContext(Dispatchers.IO, AddEntryModelLambda(1, viewModel, null)) }
                                .startCoroutineUninterceptedOrReturn(this)
                            if (writeResult == COROUTINE_SUSPENDED) {
                                return COROUTINE_SUSPENDED
                            }
                            break
                        }
                    }
                } else if (label == 2) {
                    // Resumed after AddEntryModelLambda: the entry comes back from outer, and the
                    // code falls through to applyPlace.
                    item = outer as DictEntry
                    result.getOrThrow()
                } else if (label == 3) {
                    // Resumed after applyPlace, so the deletion is complete.
                    result.getOrThrow()
                    return unit
                } else {
                    throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                // Both fields are cleared before the last suspension, so the finished coroutine
                // holds no list or entry.
                snapshot = null
                outer = null
                label = 3
                val placeResult = suspend { viewModel.applyPlace(item, null, null) }
                    .startCoroutineUninterceptedOrReturn(this)
                if (placeResult != COROUTINE_SUSPENDED) {
                    return unit
                }
                return COROUTINE_SUSPENDED
            }

            // 合并流：收集单个上游流，全部结束后关闭通道
            else -> {
                // For the default case, snapshot is an array of flows and place picks the one this
                // collector drains into mergedChannel. flowCount is decremented once per ending,
                // by completion or failure.
                val flowCount = outer as AtomicInteger
                val mergedChannel = text as BufferedChannel<Any?>
                when (label) {
                    0 -> {
                        result.getOrThrow()
                        try {
                            val sourceFlow = (snapshot as Array<Flow<Any?>>)[place]
                            val drainer = `CombineKt$combineInternal$2$1$1`(mergedChannel, place)
                            label = 1
                            // Values from the chosen flow are forwarded by the drainer, which is
                            // built with the channel and this collector's index.
                            val collectResult = suspend { sourceFlow.collect(drainer) }
                                .startCoroutineUninterceptedOrReturn(this)
                            if (collectResult == COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
                        } catch (e: Throwable) {
                            // A failure also counts as an ending: whichever collector takes
                            // flowCount to 0 closes the channel, and then the error is rethrown.
                            // For example, with 3 collectors the third ending closes it.
                            if (flowCount.decrementAndGet() == 0) {
                                mergedChannel.close(null)
                            }
                            throw e
                        }
                    }

                    1 -> {
                        try {
                            result.getOrThrow()
                        } catch (e: Throwable) {
                            // Same rule for a failure delivered on resume after collect suspended.
                            if (flowCount.decrementAndGet() == 0) {
                                mergedChannel.close(null)
                            }
                            throw e
                        }
                    }

                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                // Normal completion decrements flowCount too, so the channel closes only after the
                // last collector has ended.
                if (flowCount.decrementAndGet() == 0) {
                    mergedChannel.close(null)
                }
                return unit
            }
        }
    }
}
