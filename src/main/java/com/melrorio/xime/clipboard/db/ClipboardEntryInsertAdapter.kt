/*
 * Binds a ClipboardEntry's fields into the INSERT statement that ClipboardDao_Impl uses. The file
 * also moves an old database file and its side files to a new location, moving the side files back
 * whenever a rename fails. That way the main file and its side files stay together. It returns the
 * name of whichever database file ended up being kept.
 */
package com.melrorio.xime.clipboard.db

import androidx.room3.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement

import java.io.File
import java.util.ArrayList

@Suppress(
  "UNCHECKED_CAST",
  "USELESS_CAST",
)
internal class ClipboardEntryInsertAdapter : EntityInsertAdapter<ClipboardEntry>() {
  /**
   * nullif sends an id of 0 as NULL, which leaves the key for the database to assign. OR ABORT
   * makes a constraint conflict fail the statement.
   */
  protected override fun createQuery(): String =
      "INSERT OR ABORT INTO `clipboard_entries` (`id`,`text`,`code`,`timestamp`,`isPinned`,`isQuickSend`,`consumed`,`searchKey`,`fromDevice`,`sensitive`,`grouped`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?)"

  /**
   * Bind indexes follow the column list in createQuery, and booleans are stored as 1 or 0.
   */
  protected override fun bind(statement: SQLiteStatement, entity: ClipboardEntry) {
    statement.bindLong(1, entity.id)
    statement.bindText(2, entity.text)
    statement.bindText(3, entity.code)
    statement.bindLong(4, entity.timestamp)
    val _tmp: Int = if (entity.isPinned) 1 else 0
    statement.bindLong(5, _tmp.toLong())
    val _tmp_1: Int = if (entity.isQuickSend) 1 else 0
    statement.bindLong(6, _tmp_1.toLong())
    val _tmp_2: Int = if (entity.consumed) 1 else 0
    statement.bindLong(7, _tmp_2.toLong())
    statement.bindText(8, entity.searchKey)
    val _tmp_3: Int = if (entity.fromDevice) 1 else 0
    statement.bindLong(9, _tmp_3.toLong())
    val _tmp_4: Int = if (entity.sensitive) 1 else 0
    statement.bindLong(10, _tmp_4.toLong())
    val _tmp_5: Int = if (entity.grouped) 1 else 0
    statement.bindLong(11, _tmp_5.toLong())
  }
}

/**
 * Moves the legacy database file and its side files to the target location, undoing the side-file
 * moves if any rename fails. Returns the name of the database file to open.
 */
internal fun moveLegacyDatabase(legacyFile: File, targetFile: File): String {
  // The move runs only when the target is absent and the legacy file exists. In every other case
  // the target name is returned, even if neither file exists.
  if (!targetFile.exists() && legacyFile.exists()) {
    val moved = ArrayList<String>()
    for (suffix in ClipboardDatabase.SIDE_FILES) {
      val sideFile = File(legacyFile.path + suffix)
      if (sideFile.exists()) {
        // A side file that will not rename undoes the earlier side-file moves, and the legacy name
        // is returned so both files stay together.
        if (!sideFile.renameTo(File(targetFile.path + suffix))) {
          for (movedSuffix in moved) {
            File(targetFile.path + movedSuffix).renameTo(File(legacyFile.path + movedSuffix))
          }
          return legacyFile.name
        }
        moved.add(suffix)
      }
    }
    // The main file is moved last, only after all its side files have arrived.
    if (legacyFile.renameTo(targetFile)) {
      return targetFile.name
    }
    // If the main file failed to move, the side files go back beside it.
    for (movedSuffix in moved) {
      File(targetFile.path + movedSuffix).renameTo(File(legacyFile.path + movedSuffix))
    }
    return legacyFile.name
  }
  return targetFile.name
}
