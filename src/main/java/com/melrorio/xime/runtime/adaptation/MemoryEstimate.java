/*
 * Memory classes, from unknown through conservative and standard to eligible for measurement.
 */
package com.melrorio.xime.runtime.adaptation;

/** Memory estimate. */
public enum MemoryEstimate {
    UNKNOWN,
    CONSERVATIVE,
    STANDARD,
    MEASUREMENT_ELIGIBLE
}
