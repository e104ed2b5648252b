package com.melrorio.xime.ui.keyboard

import androidx.compose.runtime.Composer
import androidx.compose.runtime.Updater
import androidx.compose.runtime.internal.ComposableLambdaImpl
import androidx.compose.ui.Modifier

/**
 * Restart lambda that calls PullToExpandCandidates again with every captured argument and the
 * defaults mask. p1 must be a Composer, and p2 is only checked to be an Int.
 */
class PullToExpandCandidatesContent(
    private val enabled: Boolean,
    private val onExpand: () -> Unit,
    private val color: Long,
    private val modifier: Modifier,
    private val onCollapse: (() -> Unit)?,
    private val threshold: Float,
    private val content: ComposableLambdaImpl,
    changed: Int,
    private val defaults: Int,
) : (Any?, Any?) -> Unit {
    override fun invoke(p1: Any?, p2: Any?) {
        val composer = p1 as Composer
        p2 as Int
        val updateChangedFlags = Updater.updateChangedFlags(1572865)
        PullToExpandCandidates_XXGI8MU(enabled, onExpand, color, modifier, onCollapse, threshold, content, composer, updateChangedFlags, defaults)
    }
}
