/*
 * Pairs a clipboard card with the anchor position where its item menu opens.
 */
package com.melrorio.xime.ui.menubar

import com.melrorio.xime.clipboard.ClipboardCard

data class ClipboardItemMenuAnchor(
    val card: ClipboardCard,
    val position: ClipboardMenuAnchor,
)
