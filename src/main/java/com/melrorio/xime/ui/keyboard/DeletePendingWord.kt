package com.melrorio.xime.ui.keyboard

import com.google.zxing.Result

/** A word waiting for its deletion to be confirmed, with the prompt shown for it and the action run on confirm. */
data class DeletePendingWord(
    val word: String,
    val message: String? = null,
    val pin: PinChoice? = null,
    val parts: Result? = null,
    val onConfirm: () -> Unit,
)
