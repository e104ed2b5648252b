/*
 * Holds a toolbar location as two fractions, defaulting to x 0.5 and y 1.
 */
package com.melrorio.xime.ui.keyboard

data class HardwareToolbarPosition(val xFraction: Float = 0.5f, val yFraction: Float = 1f)
