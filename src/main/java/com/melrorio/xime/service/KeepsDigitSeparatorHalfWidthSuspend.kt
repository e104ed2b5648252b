/*
 * Reads text before the cursor for an ImeKeyRouter in one of two ways chosen by kind, without
 * suspending, so invokeSuspend returns the text or null directly. create copies router and kind
 * into a new instance, and invoke runs it at once with a successful Unit.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.melrorio.xime.service

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda

// kind 0 reads one character before the cursor; kind 1 reads up to 64 characters unless the editor is internal or secret.
internal class KeepsDigitSeparatorHalfWidthSuspend : SuspendLambda, Function2<Any?, Any?, Any?> {
    private val router: ImeKeyRouter
    private val kind: Int
    var scope: Any? = null

    constructor(
        router: ImeKeyRouter,
        completion: Continuation<Any?>?,
        kind: Int,
    ) : super(2, completion) {
        this.kind = kind; this.router = router
    }

    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> = when (kind) {
        0 -> KeepsDigitSeparatorHalfWidthSuspend(router, completion as Continuation<Any?>, 0)
            .also { it.scope = value }

        else -> KeepsDigitSeparatorHalfWidthSuspend(router, completion as Continuation<Any?>, 1)
            .also { it.scope = value }
    }

    override fun invoke(value: Any?, completion: Any?): Any? = when (kind) {
        0 -> (create(value, completion as Continuation<Unit>) as KeepsDigitSeparatorHalfWidthSuspend).invokeSuspend(Result.success(Unit))
        else -> (create(value, completion as Continuation<Unit>) as KeepsDigitSeparatorHalfWidthSuspend).invokeSuspend(Result.success(Unit))
    }

    override fun invokeSuspend(result: Result<Any?>): Any? = when (kind) {
        0 -> {
        result.getOrThrow()
        try {
            // Returns the single character as a CharSequence, or null when editorConnection gives
            // null or the read throws.
            router.service.editorConnection()?.getTextBeforeCursor(1, 0)
        } catch (e: Throwable) {
            null
        }
    }

    else -> {
        result.getOrThrow()
        val service = router.service
        // An internal input target or a secret editor yields null with no read at all; otherwise
        // up to 64 characters come back as a String, and any exception also gives null.
        val editor = if (service.uiState.value.inputTarget.isInternal || service.editorSecret) null else try {
            service.currentInputConnection?.getTextBeforeCursor(64, 0)?.toString()
        } catch (e: Throwable) {
            null
        }

        editor
    }
    }
}
