/*
 * Applies refreshed candidates only when data is non-null, accepts passes and the UI generation
 * still matches.
 */
package com.melrorio.xime.rime

internal fun T9InputController.applyRightCandidateSelection(data: T9InputController.T9RefreshData?, admission: Long, epoch: Long, generation: Long) {
            if (data != null && accepts(admission, epoch) && generation == uiGeneration.get()) applyCandidates(data.result, data.panel, data.options)
        }
