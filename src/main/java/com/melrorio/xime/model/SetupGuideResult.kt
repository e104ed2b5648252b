/*
 * Holds the counts, flags and id lists of a single result: removed items, freed bytes, downloads,
 * Wi-Fi waiting, and failed or finished inputs. Its toString replaces the generated one, so the
 * text starts with "Result(" and lists every field in declaration order.
 */
package com.melrorio.xime.model

data class SetupGuideResult(
    val removed: Int,
    val freedBytes: Long,
    val downloading: Long,
    val waitingForWifi: Boolean,
    val failed: List<Any?>,
    val inputDone: ArrayList<Any?>,
    val inputFailed: List<Any?>,
    val downloadingIds: ArrayList<Any?>,
    val unpackingIds: ArrayList<Any?>,
) {
    override fun toString(): String =
        "Result(removed=" + removed + ", freedBytes=" + freedBytes + ", downloading=" + downloading +
            ", waitingForWifi=" + waitingForWifi + ", failed=" + failed + ", inputDone=" + inputDone +
            ", inputFailed=" + inputFailed + ", downloadingIds=" + downloadingIds +
            ", unpackingIds=" + unpackingIds + ")"
}
