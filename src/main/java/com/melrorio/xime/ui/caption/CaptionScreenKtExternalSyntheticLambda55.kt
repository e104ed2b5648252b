/*
 * Returns the download progress of a state the caller must know is Downloading; both classId
 * branches read the same value.
 */
package com.melrorio.xime.ui.caption

import com.melrorio.xime.model.ModelDownloadState

// Java-like class lambda
class CaptionScreenKtExternalSyntheticLambda55(@JvmField val state: ModelDownloadState, @JvmField val classId: Int) : Function0<Any?> {
    override fun invoke(): Any? = when (classId) {
        0 -> (state as ModelDownloadState.Downloading).progress
        else -> (state as ModelDownloadState.Downloading).progress
    }
}
