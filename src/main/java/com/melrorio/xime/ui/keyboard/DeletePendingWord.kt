package com.melrorio.xime.ui.keyboard

/** A word waiting for its deletion to be confirmed, with the prompt shown for it and the action run on confirm. */
data class DeletePendingWord(
    val word: String,
    val message: String? = null,
    val pin: PinChoice? = null,
    val parts: SentenceParts? = null,
    val onConfirm: () -> Unit,
)

/** A sentence split into the words that can be picked again, and what picking word N does. */
data class SentenceParts(val words: List<String>, val onSelect: (Int) -> Unit)
