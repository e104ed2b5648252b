package com.melrorio.xime.runtime.adaptation;

/** Thermal state for runtime policy. */
public enum ThermalState {
    /**
     * UNKNOWN comes before NONE, which keeps a missing reading apart from a NONE reading.
     */
    UNKNOWN,
    NONE,
    LIGHT,
    MODERATE,
    SEVERE,
    CRITICAL,
    EMERGENCY,
    SHUTDOWN
}
