/*
 * Packs three unrelated editor steps into one suspend lambda. classId picks the step, each
 * secondary constructor stores its typed arguments in the shared Any? slots, and create and
 * invokeSuspend cast them back by mode. Slots change meaning by mode: previewToken holds the
 * preview handle in mode 0, the code list in mode 1 and the input connection in mode 2, while
 * glideSchema holds the glided code in mode 1. No branch suspends, so invoke runs a fresh copy to
 * completion. A new mode must keep the constructor, create and invokeSuspend casts in step.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package com.melrorio.xime.service

import android.view.inputmethod.InputConnection

import com.melrorio.xime.rime.RimeProcessResult
import com.melrorio.xime.util.FileLogger

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda

import kotlinx.coroutines.CoroutineScope


/**
 * Editor-side steps around a glide: applying the finished glide result (0),
 * collecting alternative readings for the glided code (1) and committing
 * pending text after a schema change (2).
 */
internal class GlideEditorAction private constructor(
    private val classId: Int,
    private var result: Any?,
    private val owner: Any?,
    private val transformed: Any?,
    private val previewToken: Any?,
    private val caretSnapshot: Any?,
    private val glideSession: Long,
    private val glideSchema: String?,
    completion: Continuation<Any?>?
) : SuspendLambda(2, completion),
    Function2<CoroutineScope, Continuation<Unit>, Any?> {

    constructor(
        result: RimeProcessResult?,
        router: ImeKeyRouter,
        transformed: CandidateTransformResult?,
        previewToken: Long?,
        caretSnapshot: Array<String>?,
        glideSession: Long,
        glideSchema: String?,
        completion: Continuation<Any?>?
    ) : this(0, result, router, transformed, previewToken, caretSnapshot, glideSession, glideSchema, completion)

    /**
     * Result stays null here. The alternatives go in transformed, the codes in previewToken and
     * the code in glideSchema.
     */
    constructor(
        alternatives: GlideAlternatives,
        router: ImeKeyRouter,
        codes: List<String>,
        code: String?,
        caretSnapshot: String?,
        glideSession: Long,
        completion: Continuation<Any?>?
    ) : this(1, null, router, alternatives, codes, caretSnapshot, glideSession, code, completion)

    /**
     * The pending text goes in caretSnapshot and the connection in previewToken, where mode 2
     * compares it by identity.
     */
    constructor(
        controller: ImeSchemaController,
        connection: InputConnection?,
        glideSession: Long,
        glideSchema: String?,
        pendingText: StringBuilder,
        transformed: CandidateTransformResult?,
        result: RimeProcessResult,
        completion: Continuation<Any?>?
    ) : this(2, result, controller, transformed, connection, pendingText, glideSession, glideSchema, completion)

    /**
     * Each mode rebuilds itself through its own secondary constructor. A cast that disagrees with
     * that constructor's slot order fails here with ClassCastException.
     */
    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        return when (classId) {
            0 -> GlideEditorAction(
                result as RimeProcessResult?,
                owner as ImeKeyRouter,
                transformed as CandidateTransformResult?,
                previewToken as Long?,
                caretSnapshot as Array<String>?,
                glideSession,
                glideSchema,
                completion as Continuation<Any?>
            )
            // Argument order follows the mode 1 constructor, so glideSchema is passed back as the
            // code. The value given to create is stored in result.
            1 -> GlideEditorAction(
                transformed as GlideAlternatives,
                owner as ImeKeyRouter,
                previewToken as List<String>,
                glideSchema,
                caretSnapshot as String?,
                glideSession,
                completion as Continuation<Any?>
            ).also { it.result = value }
            else -> GlideEditorAction(
                owner as ImeSchemaController,
                previewToken as InputConnection?,
                glideSession,
                glideSchema,
                caretSnapshot as StringBuilder,
                transformed as CandidateTransformResult?,
                result as RimeProcessResult,
                completion as Continuation<Any?>
            )
        }
    }

    /**
     * The return of invokeSuspend is discarded. Because no branch suspends, the step has finished
     * when this returns.
     */
    override fun invoke(p1: CoroutineScope, p2: Continuation<Unit>): Any? {
        (create(p1, p2) as GlideEditorAction).invokeSuspend(Result.success(Unit))
        return Unit
    }

    override fun invokeSuspend(value: Result<Any?>): Any? {
        when (classId) {
            0 -> {
                val candidateTransform = transformed as CandidateTransformResult?
                val handle = previewToken as Long?
                val router = owner as ImeKeyRouter
                value.getOrThrow()
                // A result whose engine revision is no longer current falls to the else branch.
                // That branch finishes the preview as not applied and calls updateUI instead.
                var processResult = result as RimeProcessResult?
                if (processResult != null &&
                    router.service.rimeEngine.isCandidateRevisionCurrent(processResult.engineRevision)
                ) {
                    val candidateState = router.service.candidateState
                    // Alternatives offered for an earlier glide are cleared before the new result
                    // is shown.
                    candidateState.value = candidateState.value.copy(glideAlternatives = emptyList())
                    val sessionController = router.service.sessionController
                    if (candidateTransform != null) {
                        // The transformed candidate list replaces the engine's list, and the
                        // transform's actions go along with it.
                        processResult = processResult.copy(
                            candidates = candidateTransform.candidates.toTypedArray()
                        )
                    }
                    val actions = candidateTransform?.actions ?: emptyList()
                    // The flag is true only when this glide's handle is still the service's latest
                    // preview sequence. The handle must be non-null on this path.
                    sessionController.updateUIWithResult(
                        processResult,
                        actions,
                        handle!! == router.service.glidePreviewSequence
                    )
                    // The preview is finished as applied, and the inline pinyin caret is shown
                    // from the snapshot taken before the editor step.
                    router.service.finishGlidePreview(handle, true)
                    router.service.showInlinePinyinCaret(caretSnapshot as Array<String>?, glideSession, glideSchema)
                } else {
                    FileLogger.w("GlideDrop", "glide finish stale result=${processResult != null}")
                    router.service.finishGlidePreview(handle, false)
                    router.service.updateUI()
                }
                return Unit
            }
            1 -> {
                val alternatives = transformed as GlideAlternatives
                val router = owner as ImeKeyRouter
                value.getOrThrow()
                // Cleared first so that a pending edit, failed previews or no matching code leave
                // no stale entry behind.
                alternatives.entry = null
                val snapshot: Array<String> = router.service.rimeEngine.readPinyinEditSnapshot()
                // Snapshot slots are composition, caret and pending count. A missing or
                // non-numeric caret falls back to the composition end, and a missing pending count
                // falls back to 0. For ["nihao", "2", "0"] the caret is 2 and alternatives are
                // built.
                val composition: String = snapshot.getOrNull(0) ?: ""
                var caret: Int = composition.length
                val caretText: String? = snapshot.getOrNull(1)
                if (caretText != null) {
                    if (caretText.toIntOrNull(10) != null) {
                        caret = caretText.toIntOrNull(10)!!
                    }
                }
                var pending: Int = 0
                val pendingText: String? = snapshot.getOrNull(2)
                if (pendingText != null) {
                    if (pendingText.toIntOrNull(10) != null) {
                        pending = pendingText.toIntOrNull(10)!!
                    }
                }
                // Alternatives are only offered when nothing else is pending in the edit.
                if (pending <= 0) {
                    // Every code is previewed against this one revision.
                    val revision: Long = router.service.rimeEngine.glidePreviewRevision()
                    val codes = previewToken as List<String>
                    val options = ArrayList<GlideAlternatives.Choice>()
                    for (code in codes) {
                        // A preview that throws is treated like no preview, so that code yields no
                        // choice.
                        val preview: RimeProcessResult? = runCatching {
                            router.service.rimeEngine.glidePreview(code, revision)
                        }.getOrNull()
                        var option: GlideAlternatives.Choice? = null
                        if (preview != null) {
                            val text: String? = preview.candidates.firstOrNull()?.text?.takeIf { it.isNotEmpty() }
                            if (text != null) {
                                // A code is kept only when the engine's input text equals the
                                // composition with the code put in at the caret. Composition
                                // "nihao", caret 2 and code "zh" give "nizhhao" with caret 4.
                                val mapped: Pair<String, Int> = inserted(caret, composition, code)
                                if (preview.inputText == mapped.first) {
                                    option = GlideAlternatives.Choice(text, mapped.first, mapped.second)
                                }
                            }
                        }
                        if (option != null) {
                            options.add(option)
                        }
                    }
                    if (options.isNotEmpty()) {
                        // Here glideSchema holds the glided code, so the entry records the
                        // composition with that code inserted and the caret after it.
                        val overwritten: Pair<String, Int> = inserted(caret, composition, glideSchema)
                        alternatives.entry = GlideAlternatives.Entry(
                            overwritten.first,
                            overwritten.second,
                            caretSnapshot as String,
                            glideSession,
                            options,
                            false
                        )
                    }
                }
                return Unit
            }
            else -> {
                var processResult = result as RimeProcessResult
                val candidateTransform = transformed as CandidateTransformResult?
                val observed = caretSnapshot as StringBuilder
                value.getOrThrow()
                val controller = owner as ImeSchemaController
                val service = controller.service
                // Only apply when the editor is still on the same connection, session and schema.
                if (service.currentInputConnection === previewToken &&
                    service.uiState.value.inputSessionId == glideSession &&
                    service.uiState.value.currentSchemaId == glideSchema
                ) {
                    // Text gathered during the schema change is committed before the candidates
                    // are refreshed.
                    if (observed.isNotEmpty()) {
                        service.commitText(observed.toString())
                    }
                    val sessionController = service.sessionController
                    if (candidateTransform != null) {
                        processResult = processResult.copy(
                            candidates = candidateTransform.candidates.toTypedArray()
                        )
                    }
                    val actions = candidateTransform?.actions ?: emptyList()
                    // Unlike mode 0, no preview flag is passed here.
                    sessionController.updateUIWithResult(processResult, actions)
                }
                return Unit
            }
        }
    }
}

/** [composition] with [code] put in at [caret], and the caret after it. */
private fun inserted(caret: Int, composition: String, code: String?): Pair<String, Int> =
    composition.take(caret) + code.orEmpty() + composition.drop(caret) to caret + code.orEmpty().length
