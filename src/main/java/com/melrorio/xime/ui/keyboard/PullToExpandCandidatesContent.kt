/*
 * Wraps a PullToExpandCandidates call and its captured arguments as a composable that takes a
 * Composer and an Int, so it can be re-run with the same inputs.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.runtime.Composer
import androidx.compose.runtime.Composable
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

class PullToExpandCandidatesContent(
    private val enabled: Boolean,
    private val onExpand: () -> Unit,
    private val color: Color,
    private val modifier: Modifier,
    private val onCollapse: (() -> Unit)?,
    private val threshold: Float,
    private val content: @Composable () -> Unit,
    changed: Int,
    private val defaults: Int,
) : (Any?, Any?) -> Unit {
    override fun invoke(p1: Any?, p2: Any?) {
        val composer = p1 as Composer
        p2 as Int
        // The incoming Int and the stored changed and defaults values are not used here. A fixed
        // constant goes through updateChangedFlags instead.
        val updateChangedFlags = updateChangedFlags(1572865)
        val call: @Composable () -> Unit = { PullToExpandCandidates(enabled, onExpand, color, modifier, onCollapse, threshold, content) }
        @Suppress("UNCHECKED_CAST")
        (call as (Composer, Int) -> Unit)(composer, updateChangedFlags)
    }
}
