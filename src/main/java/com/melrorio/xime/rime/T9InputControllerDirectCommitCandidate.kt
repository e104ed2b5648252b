/*
 * Reports whether a direct-commit candidate is still current: true when accepted and its revision
 * is current, otherwise null.
 */
package com.melrorio.xime.rime

internal fun T9InputController.isDirectCommitCandidateCurrent(admission: Long, epoch: Long, revision: Long): Boolean? {
                    val owned = accepts(admission, epoch)
                    return if (owned && rimeEngine.isCandidateRevisionCurrent(revision)) true else null
                }
