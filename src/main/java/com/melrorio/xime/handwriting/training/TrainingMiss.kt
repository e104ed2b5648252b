package com.melrorio.xime.handwriting.training

/**
 * A prompt the user has gotten wrong, with its miss count, [streak] and
 * [lastWrong], the last wrong result.
 */
data class TrainingMiss(
    val prompt: TrainingPrompt,
    val misses: Int,
    val streak: Int,
    val lastWrong: String,
)
