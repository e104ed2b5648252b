/*
 * Builds a no-argument callback that either reports which candidates and associations are visible
 * after the strip moves, or pushes an edited pinyin input back into the engine. Each constructor
 * fills only the lateinit fields its own branch reads and fixes classId, so invoke dispatches on
 * classId and never touches the other set of fields. The reporting branch writes
 * viewport.firstIndex before calling the optional callbacks and returns Unit. The edit branch
 * returns whatever the engine calls return, boxed as Any.
 */
package com.melrorio.xime.ui.keyboard

import com.melrorio.xime.rime.PinyinEditDisplay
import com.melrorio.xime.rime.PinyinEditSession
import com.melrorio.xime.rime.RimeEngine
import com.melrorio.xime.rime.codeKeysBefore
import com.melrorio.xime.rime.merged14Groups
import com.melrorio.xime.service.ImePreeditEditor
import com.melrorio.xime.service.ImePreeditEditorEditLambda1
import com.melrorio.xime.settings.CustomKeyboardLayouts
import com.melrorio.xime.settings.InputLayout
import com.melrorio.xime.settings.InputProfiles
import kotlin.jvm.internal.Ref

// Shared body of two candidate bar lambdas, chosen by classId:
// 0 reports the visible candidates and associations, 1 applies a pinyin edit.
internal class CandidateBarLambda10 : Function0<Any> {
    /**
     * Fixed by the constructor used: 0 for the visibility branch, 1 for the edit branch. invoke
     * treats any value other than 0 as the edit branch.
     */
    private val classId: Int
    private var useRime: Boolean

    /**
     * Only the first constructor sets the fields from here through associations; reading them when
     * classId is 1 would throw UninitializedPropertyAccessException.
     */
    private lateinit var viewport: CandidateStripViewport
    private lateinit var range: IntRange
    private var pair: Pair<Int, *>? = null
    private lateinit var callbacks: CandidateBarCallbacks
    private lateinit var candidates: List<String>
    private lateinit var window: CandidateStripWindow
    private lateinit var associations: List<String>

    /**
     * Only the second constructor sets these fields. The Ref holders are shared boxes, so invoke
     * reads their element at call time and sees the value last stored there, not the value at
     * construction.
     */
    private lateinit var handleSelectT9: PinyinEditSession
    private lateinit var editableT9Session: RimeEngine
    private lateinit var localDigits: Ref.ObjectRef<String>
    private lateinit var caretAfterCodeKeys: Ref.IntRef
    private lateinit var applied: Ref.ObjectRef<String?>
    private lateinit var handleCandidatePick: PinyinEditSession
    private lateinit var editor: ImePreeditEditor

    constructor(
        viewport: CandidateStripViewport,
        range: IntRange,
        useRime: Boolean,
        pair: Pair<Int, *>?,
        callbacks: CandidateBarCallbacks,
        candidates: List<String>,
        window: CandidateStripWindow,
        associations: List<String>
    ) {
        this.viewport = viewport
        this.range = range
        this.useRime = useRime
        this.pair = pair
        this.callbacks = callbacks
        this.candidates = candidates
        this.window = window
        this.associations = associations
        this.classId = 0
    }

    constructor(
        handleSelectT9: PinyinEditSession,
        useRime: Boolean,
        editableT9Session: RimeEngine,
        localDigits: Ref.ObjectRef<String>,
        caretAfterCodeKeys: Ref.IntRef,
        applied: Ref.ObjectRef<String?>,
        handleCandidatePick: PinyinEditSession,
        editor: ImePreeditEditor
    ) {
        this.handleSelectT9 = handleSelectT9
        this.useRime = useRime
        this.editableT9Session = editableT9Session
        this.localDigits = localDigits
        this.caretAfterCodeKeys = caretAfterCodeKeys
        this.applied = applied
        this.handleCandidatePick = handleCandidatePick
        this.editor = editor
        this.classId = 1
    }

    override fun invoke(): Any {
        when (this.classId) {
            0 -> {
                val listOf: List<String> = emptyList()
                val viewport: CandidateStripViewport = this.viewport
                val range: IntRange = this.range
                val first: Int = range.first
                // An empty range puts the viewport back at index 0.
                viewport.firstIndex = if (range.isEmpty()) 0 else first
                // With Rime in use and no pair, the method stops after moving the viewport, so
                // neither callback fires.
                if (this.useRime) {
                    val pair: Pair<Int, *>? = this.pair
                    if (pair == null) {
                        return Unit
                    }
                }
                val callbacks: CandidateBarCallbacks = this.callbacks
                val onVisibleCandidatesChanged: Function1<List<String>, Unit>? =
                    callbacks.onVisibleCandidatesChanged
                if (onVisibleCandidatesChanged != null) {
                    // Candidates are reported only while the strip starts at index 0, trimmed to
                    // window.completeCount; any scrolled position reports an empty list.
                    onVisibleCandidatesChanged(
                        if (first == 0)
                            this.candidates.take(this.window.completeCount)
                        else
                            listOf
                    )
                }
                // Index just past the last fully shown slot, counted from the first visible index.
                val completeCount: Int = first + this.window.completeCount
                val onVisibleAssociationsChanged: Function1<List<String>, Unit>? =
                    callbacks.onVisibleAssociationsChanged
                if (onVisibleAssociationsChanged != null) {
                    val candidates: List<String> = this.candidates
                    // Associations fill the slots left after the candidates. With first 0,
                    // completeCount 5 and 3 candidates, 2 associations are reported. With 5 or
                    // more candidates, or with fewer candidates than first, the list is empty.
                    onVisibleAssociationsChanged(
                        if (candidates.size < first || candidates.size >= completeCount)
                            listOf
                        else
                            this.associations.take(completeCount - candidates.size)
                    )
                }
                return Unit
            }
            else -> {
                val handleSelectT9: PinyinEditSession = this.handleSelectT9
                val engine: RimeEngine = this.editableT9Session
                val ref: Ref.ObjectRef<String> = this.localDigits
                val ref2: Ref.IntRef = this.caretAfterCodeKeys
                val ref3: Ref.ObjectRef<String?> = this.applied
                val handleCandidatePick: PinyinEditSession = this.handleCandidatePick
                val editor: ImePreeditEditor = this.editor
                val useRime: Boolean = this.useRime
                // T9 input returns from this block and never reaches the general pinyin edit
                // below.
                if (handleSelectT9.isT9) {
                    // With Rime, the digits are applied first, and a false result short-circuits
                    // so the caret is never placed; without Rime, the apply step is skipped. The
                    // caret position is the count of code keys before caretAfterCodeKeys in
                    // localDigits. expectedInput is passed only in the non-Rime case.
                    return (!useRime || engine.applyT9PinyinEdit(
                        handleSelectT9.expectedInput,
                        ref.element,
                        handleSelectT9.t9RemainingDigits,
                        handleSelectT9.schemaId,
                        ImePreeditEditorEditLambda1(handleCandidatePick, editor, handleSelectT9, 0)
                    )) && engine.placeT9CodeCaret(
                        codeKeysBefore(ref.element, ref2.element),
                        if (useRime) null else handleSelectT9.expectedInput,
                        handleSelectT9.schemaId,
                        ImePreeditEditorEditLambda1(
                            handleCandidatePick,
                            editor,
                            handleSelectT9,
                            1
                        )
                    )
                }
                // Under Rime, the new input keeps the protected prefix and appends localDigits
                // encoded by the schema's custom layout. With no custom layout, applied is used
                // only when its length matches localDigits; otherwise the digits themselves are
                // used. Without Rime, the input stays as expected.
                val expectedInput: String =
                    if (useRime) {
                        val layout = CustomKeyboardLayouts.find(handleSelectT9.schemaId)
                        handleSelectT9.protectedInput + (
                            if (layout != null) layout.encode(ref.element)
                            else ref3.element?.takeIf { it.length == ref.element.length } ?: ref.element
                            )
                    } else handleSelectT9.expectedInput
                // Under Rime, the caret is already a raw offset. Otherwise the display caret is
                // mapped back through PinyinEditDisplay over the unprotected part of the input.
                // Its groups come from the custom layout rows, else merged14Groups for a MERGED14
                // layout, else none.
                val caretAfterCodeKeys2: Int =
                    (if (useRime) ref2.element else PinyinEditDisplay(
                        handleSelectT9.expectedInput.drop(handleSelectT9.protectedInput.length),
                        handleSelectT9.text,
                        isMerged14 = InputProfiles.describe(handleSelectT9.schemaId, null, null).layout == InputLayout.MERGED14,
                        groups = CustomKeyboardLayouts.forSchema(handleSelectT9.schemaId)?.rows?.flatten()
                            ?: if (InputProfiles.describe(
                                    handleSelectT9.schemaId,
                                    null,
                                    null
                                ).layout == InputLayout.MERGED14
                            ) merged14Groups else emptyList()
                    ).rawOffset(ref2.element)).let {
                        // A zero offset is moved to the end of the editable part. For example,
                        // protectedInput "ni" and new input "nihao" give 3.
                        if (it == 0) {
                            expectedInput.length - handleSelectT9.protectedInput.length
                        } else {
                            it
                        }
                    }
                // The engine receives absolute positions because the protected length is added
                // back, so the example above yields caretRaw 5 with protectedRaw 2.
                return engine.applyPinyinEdit(
                    previousInput = handleSelectT9.expectedInput,
                    newInput = expectedInput,
                    caretRaw = handleSelectT9.protectedInput.length + caretAfterCodeKeys2,
                    protectedRaw = handleSelectT9.protectedInput.length,
                    protectedText = handleSelectT9.protectedText,
                    schemaId = handleSelectT9.schemaId,
                    committed = ref.element,
                    onEdit = ImePreeditEditorEditLambda1(handleCandidatePick, editor, handleSelectT9, 2)
                )
            }
        }
    }

}
