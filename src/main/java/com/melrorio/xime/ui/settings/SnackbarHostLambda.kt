/*
 * Turns a snackbar host state into a composable lambda that shows its snackbars, for use as a slot
 * parameter.
 */
package com.melrorio.xime.ui.settings

import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable

internal fun snackbarHostLambda(state: SnackbarHostState): @Composable () -> Unit = {
    SnackbarHost(hostState = state)
}
