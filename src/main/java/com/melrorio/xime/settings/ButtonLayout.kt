package com.melrorio.xime.settings

/** How a key places its label: centred, or in the top corner on the compact keys of the floating keyboard. */
enum class ButtonLayout {
    DEFAULT,
    COMPACT,
}
