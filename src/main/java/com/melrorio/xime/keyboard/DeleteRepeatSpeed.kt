package com.melrorio.xime.keyboard

/** How fast a held delete key repeats; entries run from slowest to fastest. */
enum class DeleteRepeatSpeed(val label: String, val intervalMs: Long) {
    SLOW("慢", 90L),
    DEFAULT("中", 60L),
    FAST("快", 40L),
    FASTEST("极快", 25L),
    ;

    /** The least time between two vibrations of a fast run of deletes: at most one a repeat. */
    val hapticGapMs: Long get() = intervalMs
}
