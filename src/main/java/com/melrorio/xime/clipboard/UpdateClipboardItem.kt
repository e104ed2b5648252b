package com.melrorio.xime.clipboard

import com.melrorio.xime.clipboard.db.ClipboardEntry
import kotlin.text.Charsets
import kotlin.text.trim

/**
 * Replaces an entry's text and code; when the stored size grows, room is made
 * first and the update is skipped if that fails.
 */
internal suspend fun ClipboardManager.updateClipboardItem(id: Long, newText: String, newCode: String?): Unit {
  clipboardPinsReady.await()
  // An unknown id makes this a no-op.
  val current: ClipboardEntry = dao.findById(id) ?: return
  val textKeyBytes: String = searchKey(newText)
  // Size is the UTF-8 bytes of the text plus the key's chars, e.g. 15 + 15 = 30.
  val newKeyBytes: Long = newText.toByteArray(Charsets.UTF_8).size.toLong() + (textKeyBytes.length).toLong()
  val oldKeyBytes: Long = current.text.toByteArray(Charsets.UTF_8).size.toLong() +
      (current.searchKey.length).toLong()
  val delta: Long = newKeyBytes - oldKeyBytes
  // Only growth needs room; if makeRoom fails, the entry is left untouched.
  if (delta > 0L && !this@updateClipboardItem.makeRoom(delta, id)) {
    return
  }
  dao.replaceCopiedText(id, newText, newCode?.trim(), System.currentTimeMillis())
  dao.setSearchKey(id, textKeyBytes)
  dao.deleteHistoryCopies(id, newText)
}
