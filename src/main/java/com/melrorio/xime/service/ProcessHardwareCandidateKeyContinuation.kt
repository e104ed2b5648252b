// ContinuationImpl is internal to the Kotlin standard library.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.melrorio.xime.service

import android.view.KeyEvent
import com.melrorio.xime.rime.RimeComposition
import kotlin.coroutines.jvm.internal.ContinuationImpl

/**
 * Suspendable function bodies are compiled into continuation objects with these fields and a
 * `label`.
 */
internal class ProcessHardwareCandidateKeyContinuation(
    val router: ImeKeyRouter,
    completion: ContinuationImpl
) : ContinuationImpl(completion) {
    var savedKeyCode = 0
    var savedKeyEvent: KeyEvent? = null
    var savedHardwareKey: HardwareCandidateKey? = null
    var savedComposition: RimeComposition? = null
    var savedFlag = false
    var label = 0
    var result: Result<Any?> = Result.success(null)

    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        // Setting the sign bit flags this object as a resume in progress.
        label = label or Integer.MIN_VALUE
        // Re-enters processHardwareCandidateKey with this object so it continues from label and
        // the saved fields.
        return router.processHardwareCandidateKey(null, false, this)
    }
}
