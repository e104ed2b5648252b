package com.melrorio.xime.ui.keyboard

/** Where a finger went on a kana key: a plain tap, or a flick up, down, left or right. */
enum class KanaFlickDirection { TAP, UP, DOWN, LEFT, RIGHT }
