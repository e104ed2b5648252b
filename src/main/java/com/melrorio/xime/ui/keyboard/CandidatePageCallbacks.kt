/*
 * Groups the handlers a candidate page calls; onCandidateSelect is required and every other
 * handler may be null.
 */
package com.melrorio.xime.ui.keyboard

/**
 * Data-class equality compares the lambda references held in each field.
 */
data class CandidatePageCallbacks(
    val onCandidateSelect: (Int) -> Unit,
    val onAssociationSelect: ((Int) -> Unit)?,
    val onToggleSingleCharFilter: (() -> Unit)?,
    val onCandidateLongPress: ((Int) -> Unit)?,
    val onRailPinyinSelect: ((Int) -> Unit)?,
    val onCommitText: ((String) -> Unit)?,
    val onDelete: (() -> Unit)?,
    val onClear: (() -> Unit)?,
    val onEnter: (() -> Unit)?,
    val onKeyPressDown: ((String) -> Unit)?,
    val onKeyRelease: ((String) -> Unit)?,
    val onClearComposition: (() -> Unit)?,
    val onUndoClear: (() -> Unit)?,
    val onCollapse: (() -> Unit)?,
)
