/*
 * Passes each update from the channel to the callback in order, and returns once the channel is
 * closed.
 */
package com.melrorio.xime.service

import kotlinx.coroutines.channels.ReceiveChannel

internal suspend fun ReceiveChannel<InputUiUpdate>.consumeInputUiUpdates(
    onUpdate: (InputUiUpdate) -> Unit,
) {
    for (update in this) {
        onUpdate(update)
    }
}
