package com.melrorio.xime.service

/**
 * Raw readings behind a bottom-nav decision, for diagnostics.
 */
data class BottomNavReading(
    val navPx: Int,
    val tappablePx: Int,
    val mandatoryPx: Int,
    val cutoutPx: Int,
    val imeButtonsPx: Int,
    val navigationMode: Int?,
    val vendorGesture: Boolean?,
    val verifiedVendor: Boolean,
    val largeScreen: Boolean,
    val samsungHideButton: Boolean,
    val landscape: Boolean,
    val gestureBarPx: Int,
    val density: Float,
)
