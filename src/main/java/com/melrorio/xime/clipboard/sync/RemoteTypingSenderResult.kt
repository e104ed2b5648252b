/*
 * Outcome of one remote typing delivery, handed to the piece's done callback.
 */
package com.melrorio.xime.clipboard.sync

data class RemoteTypingSenderResult(
    val typed: Boolean,
    val copied: Boolean,
    val error: String?,
    val computer: String?
) {
    override fun toString(): String =
        "Result(typed=$typed, copied=$copied, error=$error, computer=$computer)"
}
