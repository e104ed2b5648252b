/*
 * Loads one of several values off the main thread for the variant asked for and sets it as the
 * state of a produceState block.
 */
package com.melrorio.xime.ui.settings

import android.content.Context
import androidx.compose.runtime.ProduceStateScope
import com.melrorio.xime.settings.request
import com.melrorio.xime.update.checkIfDue
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Loads a value on the IO dispatcher and publishes it as the produced state.
private suspend fun ProduceStateScope<Any?>.loadReleaseNotes(
    context: Context,
    variant: Int,
) {
    // If the call throws, value keeps its old content and the exception leaves this function.
    value = withContext(Dispatchers.IO) {
        // Variants 0 and 1 go to checkIfDue, 2 to 4 to request, and any other value, negatives
        // included, falls to request with 20.
        when (variant) {
            0 -> checkIfDue(context, 16)
            1 -> checkIfDue(context, 3)
            2 -> request(context, 9)
            3 -> request(context, 17)
            4 -> request(context, 19)
            else -> request(context, 20)
        }
    }
}
