/*
 * Holds one recorded handwriting sample with its prompt, canvas size and density, strokes,
 * creation time and recognized results.
 */
package com.melrorio.xime.handwriting.training

import java.util.UUID

/**
 * Each new sample gets a random UUID id unless one is passed, and copy() keeps the existing id.
 */
data class TrainingSample(
    val prompt: TrainingPrompt,
    val canvasWidthPx: Float,
    val canvasHeightPx: Float,
    val density: Float,
    val strokes: List<TrainingStroke>,
    val createdAtMs: Long,
    val id: String = UUID.randomUUID().toString(),
    val recognized: List<String>?,
)
