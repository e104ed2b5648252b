/*
 * Defines the History record that RuntimePreferences.resolve returns and takes back on its next
 * call.
 */
package com.melrorio.xime.runtime.adaptation

class RuntimePolicyResolver {
    data class History(
        val atMs: Long,
        val proposal: RuntimePolicyProposal,
        val pendingPressureSinceMs: Long?,
        val healthySinceMs: Long?,
        val lastRecoveryMs: Long?,
    )
}
