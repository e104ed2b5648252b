/*
 * Pairs a request with the value proposed for it and why.
 */
package com.melrorio.xime.runtime.adaptation

data class RuntimeRecommendation<T, R : RuntimeRequest<T>>(
    val requested: R,
    val proposed: T,
    val reasons: Set<PolicyReason>,
)
