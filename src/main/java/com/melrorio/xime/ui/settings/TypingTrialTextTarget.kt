package com.melrorio.xime.ui.settings

// The typing trial's text, whose colour a caller sets as an ARGB int.
interface TypingTrialTextTarget {
    fun setTextColor(color: Int)
}
