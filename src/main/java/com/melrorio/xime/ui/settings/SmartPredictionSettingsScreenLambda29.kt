/*
 * Wraps the learning-data panel as a two-argument composable callback. It captures the panel's
 * counts, flags, message and callbacks when constructed. Each call draws the panel again with
 * exactly those captured values, using the Composer it is given.
 */
package com.melrorio.xime.ui.settings

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags

/**
 * Captured values never change after construction, so a new instance is needed to show newer
 * counts or status.
 */
class SmartPredictionSettingsScreenLambda29(
    private val localEntryCount: Int,
    private val observationCount: Long,
    private val profileCandidateCount: Int,
    private val isBusy: Boolean,
    private val statusMessage: String,
    private val onExportLearning: () -> Unit,
    private val onImportReplaceRequest: () -> Unit,
    private val onImportAppendRequest: () -> Unit,
    private val onResetLearning: () -> Unit,
    changed: Int
) : (Any?, Any?) -> Any {
        /**
         * p1 must be a Composer. The cast throws for anything else.
         */
        override fun invoke(p1: Any?, p2: Any?): Any {
            PluginEntries.LearningDataControls(
                localEntryCount = localEntryCount,
                observationCount = observationCount,
                profileCandidateCount = profileCandidateCount,
                isBusy = isBusy,
                statusMessage = statusMessage,
                onExportLearning = onExportLearning,
                onImportReplaceRequest = onImportReplaceRequest,
                onImportAppendRequest = onImportAppendRequest,
                onResetLearning = onResetLearning,
                composer = p1 as Composer,
                changed = updateChangedFlags(1)
            )
            // Unit is returned to satisfy the Any return type.
            return Unit
        }
    }
