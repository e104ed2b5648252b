package com.melrorio.xime.rime

import com.melrorio.xime.keyboard.RepeatInput

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.withContext

// The held key's pending flag is cleared however the delete ends.
internal suspend fun T9InputController.onDeleted(ownerContext: CoroutineContext, admission: Long, epoch: Long, hold: RepeatInput?, callback: (T9InputController.DeleteResult) -> Unit) = try {
        withContext(ownerContext + commandValidity(admission, epoch)) {
            // Admission is checked again after switching context, because it may have gone stale
            // during the switch.
            onDeletedBody(admission, epoch, hold, callback)
        }
    } finally { hold?.pending?.set(false) }
