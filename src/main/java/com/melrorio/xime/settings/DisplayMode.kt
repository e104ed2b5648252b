package com.melrorio.xime.settings

/** Where a swipe's label shows: on the key, in the bubble while swiping, or both. */
enum class DisplayMode {
    BOTH,
    KEY,
    BUBBLE,
}
