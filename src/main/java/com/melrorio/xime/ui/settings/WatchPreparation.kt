/*
 * Reads status once. If it is not preparing, the service is stopped; otherwise, after one second,
 * the service is started each time the lifecycle reaches RESUMED, suspending until it is
 * destroyed.
 */
package com.melrorio.xime.ui.settings

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle

import com.melrorio.xime.rime.PreparationService

internal suspend fun watchPreparation(
    context: android.content.Context,
    lifecycle: Lifecycle,
    status: androidx.compose.runtime.MutableState<SetupStatus>
) {
    val preparing = status.value.let { it.preparing }
    if (!preparing) {
        PreparationService.stop(context)
        return
    }
    kotlinx.coroutines.delay(1000)
    lifecycle.repeatOnLifecycle(Lifecycle.State.RESUMED) { PreparationService.start(context) }
}
