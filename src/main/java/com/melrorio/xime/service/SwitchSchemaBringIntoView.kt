/*
 * Brings the requester's content into view, but only when stayInHandwriting is set; otherwise run
 * does nothing.
 */
package com.melrorio.xime.service

import androidx.compose.foundation.relocation.BringIntoViewRequesterImpl

internal class SwitchSchemaBringIntoView(
    private val impl: BringIntoViewRequesterImpl,
    private val stayInHandwriting: Boolean,
) {
    suspend fun run() {
        if (stayInHandwriting) {
            impl.bringIntoView()
        }
    }
}
