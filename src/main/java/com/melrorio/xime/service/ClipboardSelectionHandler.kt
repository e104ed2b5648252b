package com.melrorio.xime.service

import com.melrorio.xime.clipboard.ClipboardImage
import com.melrorio.xime.clipboard.ClipboardItem

// Combines the clipboard values without acting on them.
internal suspend fun handleClipboardSelection(
    items: List<*>,
    item: ClipboardItem?,
    image: ClipboardImage?
) {
}
