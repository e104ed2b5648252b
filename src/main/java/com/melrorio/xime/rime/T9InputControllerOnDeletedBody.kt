/*
 * Processes a delete only when accepted and, for a held key, only while its active flag is still
 * set.
 */
package com.melrorio.xime.rime

import com.melrorio.xime.keyboard.RepeatInput

internal suspend fun T9InputController.onDeletedBody(admission: Long, epoch: Long, hold: RepeatInput?, callback: (T9InputController.DeleteResult) -> Unit) {
    if (accepts(admission, epoch) && (hold == null || hold.active.get())) processDelete(callback, admission, epoch, hold)
}
