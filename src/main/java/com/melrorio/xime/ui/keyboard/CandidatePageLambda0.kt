/*
 * Stores the arguments of one CandidatePage call so it can be run later as a composable; invoking
 * it passes the stored state, callbacks, modifier, flow and function on unchanged, whatever
 * classId holds.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import kotlinx.coroutines.flow.Flow

internal class CandidatePageLambda0(private val state: CandidatePageState, private val callbacks: CandidatePageCallbacks, private val modifier: Modifier, private val flow: Flow<*>, private val function: () -> Unit, changed: Int, private val classId: Int) {
    @Composable
    operator fun invoke() {
        when (classId) {
            0 -> CandidatePage(state, callbacks, modifier, flow, function)
            else -> CandidatePage(state, callbacks, modifier, flow, function)
        }
    }
}
