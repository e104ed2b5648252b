package com.melrorio.xime.runtime.adaptation

/** How much the device can take. Declaration order is the ranking: LOW < MEDIUM < HIGH. */
enum class PerformanceTier {
    LOW,
    MEDIUM,
    HIGH,
}
