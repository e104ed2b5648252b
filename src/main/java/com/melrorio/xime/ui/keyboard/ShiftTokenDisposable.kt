/*
 * Releases a shift token from the shared slide targets when a Compose disposable effect leaves
 * composition; the value of kind decides how the token is removed.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.runtime.DisposableEffectResult

internal class ShiftTokenDisposable(
    val shiftTargets: ShiftSlideTargets?,
    val shiftToken: Any?,
    /** Selects which cleanup variant runs on dispose. */
    val kind: Int
) : DisposableEffectResult {
    override fun dispose() {
        val token = shiftToken
        val targets = shiftTargets
        when (kind) {
            0 -> targets?.remove(token)
            // Kinds 1, 4 and any unlisted value expect targets to be non-null and throw
            // NullPointerException otherwise, while kinds 0 and 2 do nothing when it is null.
            1 -> targets!!.remove(token)
            2 -> targets?.remove(token)
            3 -> {
                if (targets != null) {
                    targets.slideTaps.remove(token)
                    // This is an identity check, so hover is cleared only if this exact token
                    // still holds it, and a newer hovered token is kept.
                    if (targets.slideHovered === token) targets.slideHovered = null
                }
            }

            4 -> targets!!.remove(token)
            else -> targets!!.remove(token)
        }
    }
}
