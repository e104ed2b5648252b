/*
 * Runs one of two clipboard image actions. classId 1 turns off recent screenshots, while 0 and
 * every other value refresh the images.
 */
package com.melrorio.xime.ui.menubar

import com.melrorio.xime.clipboard.ClipboardImages

// classId selects the action run on the clipboard images.
class ClipboardImagesAction(val images: ClipboardImages, val classId: Int) : Function0<Any> {
  override fun invoke(): Any {
    when (classId) {
      0 -> {
        images.refresh()
        return Unit
      }
      1 -> {
        images.enableRecentScreenshots(false)
        return Unit
      }
      else -> {
        images.refresh()
        return Unit
      }
    }
  }
}
