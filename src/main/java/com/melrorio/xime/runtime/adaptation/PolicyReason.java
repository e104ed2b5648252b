/*
 * Reasons attached to policy decisions, covering request state, system animations, unknown
 * signals, and power, thermal, memory, recovery and check conditions.
 */
package com.melrorio.xime.runtime.adaptation;

/** Policy reason. */
public enum PolicyReason {
    REQUESTED,
    NOT_REQUESTED,
    SYSTEM_ANIMATIONS_OFF,
    UNKNOWN_SIGNALS,
    CONSERVATIVE_MEMORY,
    POWER_SAVE,
    LOW_BATTERY,
    THERMAL_PRESSURE,
    LOW_MEMORY,
    RECOVERY_HOLD,
    RESOURCE_CHECK_REQUIRED,
    MEASUREMENT_REQUIRED
}
