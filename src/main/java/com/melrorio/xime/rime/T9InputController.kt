package com.melrorio.xime.rime

import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.melrorio.xime.keyboard.RepeatInput
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicLong
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

/**
 * Decides whether a letter key joins the digits of the composition: it does unless the left panel
 * is idle with no queued keys.
 */
fun letterJoinsDigits(leftPanelIdle: Boolean, queuedKeys: Int): Boolean =
    !leftPanelIdle || queuedKeys > 0

/**
 * The nine-key (T9) keyboard's input: digits go to Rime's nine-key schema one by one on an engine
 * queue; each result is shown on the main thread with the pinyin syllables the first digits can
 * spell (the left panel). Choosing a syllable spells those digits out in letters, so Rime keeps
 * only the words of that reading. A command carries the admission ticket and epoch it was taken
 * with; a reset or a stale ticket drops it.
 */
class T9InputController(
    val rimeEngine: RimeEngine,
    scope: CoroutineScope,
    dispatcher: CoroutineDispatcher = Dispatchers.IO.limitedParallelism(1),
    val mainHandler: Handler = Handler(Looper.getMainLooper()),
) {
    enum class LeftPanelState { IDLE, PINYIN, SELECTION }

    enum class DeleteResult { DELETED, UNDO_CHOICE, UNDO_COMMIT, NOT_CONSUMED }

    /** A syllable the first [digitLength] digits can spell; [near] for a fuzzy reading. */
    data class SyllableOption(val pinyin: String, val digitLength: Int, val near: Boolean = false)

    data class T9RefreshData(val result: RimeProcessResult, val panel: LeftPanelState, val options: List<SyllableOption>)

    /** Marks a command with the ticket and epoch it was taken with. */
    class CommandValidity(val admission: Long, val epoch: Long) : AbstractCoroutineContextElement(CommandValidity) {
        companion object Key : CoroutineContext.Key<CommandValidity>
    }

    internal val queue = InputCommandQueue(scope, dispatcher, reportFailure = { handleEnqueueError(this, it) })
    private val epoch = AtomicLong()
    val uiGeneration = AtomicLong()

    var leftPanelState by mutableStateOf(LeftPanelState.IDLE)
        private set
    var firstOptions by mutableStateOf(emptyList<SyllableOption>())
        private set
    var selectedOption by mutableStateOf<SyllableOption?>(null)
        private set

    /** Whether the chosen syllable is one of the options shown now. */
    val isSelectedOptionInCurrentCandidates: Boolean
        get() = selectedOption?.let { it in firstOptions } == true

    /** The current admission ticket, and whether a ticket is still admitted. */
    var admissionTicket: () -> Long = { 0L }
    var isAdmitted: (Long) -> Boolean = { true }
    /** The context commands run in (the input session's), the text before the caret. */
    var ownerContext: () -> CoroutineContext? = { null }
    var leftContext: () -> String? = { null }
    /** Gets each result on the main thread, and the fuzzy readings of digit spans. */
    var onResult: (RimeProcessResult) -> Unit = {}
    var fuzzyReadings: (String) -> List<String> = { emptyList() }

    // The chosen syllable as it stands in Rime's input; engine thread only.
    private var chosen: SyllableOption? = null
    private var syllables: Set<String>? = null

    fun accepts(admission: Long, epoch: Long): Boolean = epoch == this.epoch.get() && isAdmitted(admission)

    fun commandValidity(admission: Long, epoch: Long): CoroutineContext = CommandValidity(admission, epoch)

    /** Throws when the command taken with [admission] and [epoch] went stale before it ran. */
    fun commitInput(admission: Long, epoch: Long) {
        if (!accepts(admission, epoch)) throw CancellationException("Expired T9 input")
    }

    private inline fun submit(kind: String, crossinline block: suspend CoroutineScope.(Long, Long) -> Unit) {
        val admission = admissionTicket()
        val epoch = epoch.get()
        uiGeneration.incrementAndGet()
        val context = (ownerContext() ?: EmptyCoroutineContext) + commandValidity(admission, epoch)
        queue.submit(context, kind) { if (accepts(admission, epoch)) block(admission, epoch) }
    }

    /** A digit key ("1" types the syllable separator). */
    fun onDigitPressed(digit: String) {
        val key = if (digit == "1") '\''.code else digit.toIntOrNull() ?: return
        val context = leftContext().orEmpty()
        submit("t9-digit") { admission, epoch -> onDigitPressed(this, admission, epoch, 0, key, context) }
    }

    /** A letter flicked off a digit key joins the composition while one is going; false otherwise. */
    fun onLetterFlicked(letter: String): Boolean {
        val ch = letter.singleOrNull()?.lowercaseChar() ?: return false
        if (ch !in 'a'..'z' || !letterJoinsDigits(leftPanelState == LeftPanelState.IDLE, if (queue.hasPendingCommands) 1 else 0)) {
            return false
        }
        val context = leftContext().orEmpty()
        submit("t9-letter") { admission, epoch -> onDigitPressed(this, admission, epoch, 0, ch.code, context) }
        return true
    }

    /** Spells the first digits out as [option]'s syllable (in place of a syllable chosen before). */
    fun onChoiceSelected(option: SyllableOption) {
        submit("t9-choice") { admission, epoch ->
            val digits = unchosenInput()
            if (digits.length < option.digitLength) return@submit
            chosen = option
            rimeEngine.setInput(option.pinyin + "'" + digits.drop(option.digitLength))
            refreshOnBackground(admission = admission, epoch = epoch)
        }
    }

    /** The syllables for the left rail while [composing] text is shown. */
    fun pinyinOptions(composing: String?): List<String> =
        if (composing.isNullOrEmpty()) emptyList() else firstOptions.map { it.pinyin }

    fun onDeleted(callback: (DeleteResult) -> Unit) = onDeleted(null, callback)

    /** Deletes in the composition; [callback] gets on the main thread what the delete did. */
    fun onDeleted(hold: RepeatInput?, callback: (DeleteResult) -> Unit) {
        hold?.pending?.set(true)
        val admission = admissionTicket()
        val epoch = epoch.get()
        uiGeneration.incrementAndGet()
        queue.submit(kind = "t9-delete") { onDeleted(ownerContext() ?: EmptyCoroutineContext, admission, epoch, hold, callback) }
    }

    internal fun processDelete(callback: (DeleteResult) -> Unit, admission: Long, epoch: Long, hold: RepeatInput?) {
        val choice = chosen
        val result = when {
            choice != null -> {
                val digits = unchosenInput()
                chosen = null
                rimeEngine.setInput(digits)
                DeleteResult.UNDO_CHOICE
            }
            hold?.allowsDeletion(rimeEngine.compositionActiveForDeletion() == true) == false -> DeleteResult.NOT_CONSUMED
            rimeEngine.compositionActiveForDeletion() == true -> {
                rimeEngine.backspace()
                DeleteResult.DELETED
            }
            else -> DeleteResult.NOT_CONSUMED
        }
        if (result != DeleteResult.NOT_CONSUMED) refreshOnBackground(admission = admission, epoch = epoch)
        mainHandler.post { callback(result) }
    }

    /** Types the input again into a fresh composition (after a commit was undone). */
    fun clearRimeAndResend() {
        submit("t9-resend") { admission, epoch ->
            val input = rimeEngine.readPinyinEditSnapshot()[0]
            rimeEngine.clearComposition()
            chosen = null
            rimeEngine.setInput(input)
            refreshOnBackground(admission = admission, epoch = epoch)
        }
    }

    /** Forgets the panel and drops every command taken before. */
    fun reset() {
        epoch.incrementAndGet()
        uiGeneration.incrementAndGet()
        leftPanelState = LeftPanelState.IDLE
        firstOptions = emptyList()
        selectedOption = null
        queue.submit(kind = "t9-reset") { chosen = null }
    }

    /** Shows the engine's composition anew with its left panel (after the preedit editor changed it). */
    fun refresh() = submit("t9-refresh") { admission, epoch -> refreshOnBackground(admission = admission, epoch = epoch) }

    fun enqueueLiteralInput(block: suspend () -> Unit) {
        queue.submit(kind = "t9-literal") { enqueueLiteralBlock(this, 0L, 0L, block) }
    }

    /**
     * Reads the engine's result (or takes [asyncResult]) with the left panel for it, and shows it
     * on the main thread unless a newer key came meanwhile.
     */
    internal fun refreshOnBackground(
        traceId: Int = 0,
        asyncResult: RimeProcessResult? = null,
        admission: Long,
        epoch: Long,
        scheduleRefine: Boolean = true,
    ) {
        val result = asyncResult ?: rimeEngine.readQueuedResult() ?: return
        if (traceId != 0) com.melrorio.xime.util.InputLatencyTrace.finish(traceId, "engine-done")
        if (result.inputText.isEmpty()) chosen = null
        val choice = chosen
        val panel = when {
            result.inputText.isEmpty() -> LeftPanelState.IDLE
            choice != null -> LeftPanelState.SELECTION
            else -> LeftPanelState.PINYIN
        }
        val options = when (panel) {
            LeftPanelState.IDLE -> emptyList()
            LeftPanelState.SELECTION -> syllableOptions(unchosenInput(result.inputText))
            LeftPanelState.PINYIN -> syllableOptions(result.inputText)
        }
        val data = T9RefreshData(result, panel, options)
        val generation = uiGeneration.get()
        mainHandler.post {
            applyRightCandidateSelection(data, admission, epoch, generation)
            if (panel == LeftPanelState.SELECTION) selectedOption = choice
        }
        if (scheduleRefine) scheduleRefinement(result.engineRevision, generation, admission, epoch, data, 0)
    }

    /** Shows [result] with the left panel; on the main thread. */
    internal fun applyCandidates(result: RimeProcessResult, panel: LeftPanelState, options: List<SyllableOption>) {
        leftPanelState = panel
        firstOptions = options
        if (panel != LeftPanelState.SELECTION) selectedOption = null
        onResult(result)
    }

    /** Polls for a refined result of [revision] while the engine is still working on one. */
    internal fun scheduleRefinement(revision: Long, generation: Long, admission: Long, epoch: Long, data: T9RefreshData, attempt: Int) {
        if (attempt >= MAX_REFINE_ATTEMPTS || rimeEngine.t9RefinementState() == 0 && !rawDigitsForSpelling(data.result.inputText, data.panel)) return
        val owner = ownerContext() ?: EmptyCoroutineContext
        queue.submit(kind = "t9-refine") { RefinementPoll(owner, this@T9InputController, admission, epoch, generation, revision, data, attempt)() }
    }

    /** Whether [input] is still all digits as typed (no syllable chosen). */
    internal fun rawDigitsForSpelling(input: String, panel: LeftPanelState): Boolean =
        panel == LeftPanelState.PINYIN && input.isNotEmpty() && input.all { it in '0'..'9' || it == '\'' }

    /** The input with the chosen syllable spelled back in digits. */
    private fun unchosenInput(input: String = rimeEngine.readPinyinEditSnapshot()[0]): String {
        val choice = chosen ?: return input
        val spelled = choice.pinyin + "'"
        return if (input.startsWith(spelled)) t9Digits(choice.pinyin) + input.removePrefix(spelled) else input
    }

    /** The syllables (and single letters) the leading digits of [input] spell, longest first. */
    private fun syllableOptions(input: String): List<SyllableOption> {
        val digits = input.takeWhile { it in '2'..'9' }
        if (digits.isEmpty()) return emptyList()
        val all = syllables ?: rimeEngine.pinyinSyllables().also { syllables = it }
        val options = LinkedHashMap<String, SyllableOption>()
        for (s in all) {
            val code = t9Digits(s)
            if (s.length > 1 && digits.startsWith(code)) options[s] = SyllableOption(s, code.length)
        }
        for (s in fuzzyReadings(digits)) {
            if (s !in options && digits.startsWith(t9Digits(s))) options[s] = SyllableOption(s, s.length, near = true)
        }
        for (letter in LETTERS[digits[0] - '2']) options.putIfAbsent(letter.toString(), SyllableOption(letter.toString(), 1))
        return options.values.sortedWith(SyllableOptionDigitLengthDescending<SyllableOption>())
    }

    companion object {
        private const val TAG = "T9InputController"
        private const val MAX_REFINE_ATTEMPTS = 20
        private val LETTERS = listOf("abc", "def", "ghi", "jkl", "mno", "pqrs", "tuv", "wxyz")

        /** The digit keys that type [pinyin] on a nine-key pad. */
        fun t9Digits(pinyin: String): String = buildString {
            for (ch in pinyin) {
                val index = LETTERS.indexOfFirst { ch.lowercaseChar() in it }
                append(if (index >= 0) '2' + index else ch)
            }
        }

        /** A failed command: logged, and the panel is reset so no stale state stays shown. */
        @JvmStatic
        fun handleEnqueueError(controller: T9InputController, t: Throwable): Any {
            Log.w(TAG, "T9 command failed", t)
            controller.mainHandler.post { controller.reset() }
            return Unit
        }
    }
}
