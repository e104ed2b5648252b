/*
 * Stores page-indicator arguments when constructed and replays them into
 * ThemePreviewSheetKt.PageIndicator_64B7Zus on each invoke, returning Unit.
 */
package com.melrorio.xime.ui.settings

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags

/**
 * The constructor takes the colors before page and pageCount, while invoke passes page and
 * pageCount first, so keep both orders matched when changing either.
 */
class ThemePreviewSheetKtExternalSyntheticLambda16(activeColor: Long, inactiveColor: Long, page: Int, pageCount: Int, dotSize: Float, spacing: Float, flags: Int) : Function2<Any?, Any?, Any?> {
    val page: Int
    val pageCount: Int
    val activeColor: Long
    val inactiveColor: Long
    val dotSize: Float
    val spacing: Float

    init {
        this.page = page
        this.pageCount = pageCount
        this.activeColor = activeColor
        this.inactiveColor = inactiveColor
        this.dotSize = dotSize
        this.spacing = spacing
    }

    /**
     * p1 must be a Composer or the cast throws, and p2 is never read.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? {
        val p1Composer = p1 as Composer
        // The changed flags passed on come from the constant 1, not from p2.
        val updateChangedFlags = updateChangedFlags(1)
        ThemePreviewSheetKt.PageIndicator_64B7Zus(this.page, this.pageCount, this.activeColor, this.inactiveColor, this.dotSize, this.spacing, p1Composer, updateChangedFlags)
        return Unit
    }
}
