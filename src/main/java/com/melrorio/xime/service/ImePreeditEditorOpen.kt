/*
 * Builds a pinyin edit session from the engine's edit snapshot so the preedit code can be edited.
 * It checks that the input session and schema are unchanged, reads input, caret and offsets from
 * the snapshot, and builds a PinyinEditDisplay for the normalized tail. It then passes the
 * session, or null, with an unsupported-code flag to openPreeditReply on the main thread.
 */
package com.melrorio.xime.service

import com.melrorio.xime.rime.PinyinEditBuffer
import com.melrorio.xime.rime.PinyinEditDisplay
import com.melrorio.xime.rime.PinyinEditSession
import com.melrorio.xime.rime.codeKeysBefore
import com.melrorio.xime.rime.merged14Groups
import com.melrorio.xime.rime.offsetAfterCodeKeys
import com.melrorio.xime.settings.CustomKeyboardLayouts
import com.melrorio.xime.settings.InputLayout
import com.melrorio.xime.settings.InputProfiles
import com.melrorio.xime.ui.keyboard.isT9Schema
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** 打开编码编辑，读取引擎快照后在主线程回调 [reply]。 */
internal suspend fun ImePreeditEditor.openPreedit(
  state: InputUIState,
  reply: (PinyinEditSession?) -> Unit
) {
  val service = this.service
  val sid = state.inputSessionId
  val schemaSnapshot = state.currentSchemaId
  withContext(Dispatchers.Main) {}
  // The input session or schema changed meanwhile: nothing to open.
  if (
    service.uiState.value.inputSessionId != sid ||
      service.uiState.value.currentSchemaId != schemaSnapshot
  ) {
    return
  }
  val engine = service.rimeEngine
  val s = engine.readPinyinEditSnapshot()
  val input = s.getOrNull(0).orEmpty()
  // A missing or non-numeric caret becomes 0, and a caret past the end is clamped: input "nihao"
  // with caret "9" gives 5.
  val caret = (s.getOrNull(2)?.toIntOrNull() ?: 0).coerceIn(0, input.length)
  val t9Mode = isT9Schema(schemaSnapshot)
  // T9 takes its tail from snapshot element 4, other schemas take the input after the caret.
  val tail = if (t9Mode) s.getOrNull(4).orEmpty() else input.drop(caret)
  val keepSemicolon = !t9Mode && PinyinEditBuffer.keepsSemicolon(schemaSnapshot)
  val strokeMode = !t9Mode && PinyinEditBuffer.isStrokeCode(schemaSnapshot)
  val normalizedTail = PinyinEditBuffer.normalized(
    tail,
    PinyinEditBuffer.keepsCase(schemaSnapshot),
    keepSemicolon,
    strokeMode,
  )
  // The raw tail is checked, not the normalized one, so a digit or other symbol blocks the session
  // and triggers the reply's toast.
  val tailUnsupported =
    tail.any {
      !(it in 'a'..'z' || it in 'A'..'Z' || it == '\'' || it.isWhitespace() ||
          it == 'ü' ||
        (keepSemicolon && it == ';') ||
        (strokeMode && it == '*'))
    }
  val remainingDigits = if (t9Mode) {
    service.t9PartialSegments.joinToString("") { segment -> segment.filter(Char::isDigit) }
  } else {
    s.getOrNull(3).orEmpty()
  }
  // For example, remaining "7426" with element 4 "74" leaves "26".
  val activeCodeText = remainingDigits.removePrefix(s.getOrNull(4).orEmpty()).trim()
  val profileDescription = InputProfiles.describe(schemaSnapshot)
  val display = PinyinEditDisplay(
    tailText = normalizedTail,
    activeCodeText = activeCodeText,
    renderT9Slices = t9Mode,
    useMergedGroups = (profileDescription.layout == InputLayout.MERGED14),
    mergedGroups = CustomKeyboardLayouts.forSchema(schemaSnapshot)?.rows?.flatten()
      ?: if (profileDescription.layout == InputLayout.MERGED14) {
        merged14Groups
      } else {
        emptyList()
      },
  )
  val allText = display.text
  var liveSession: PinyinEditSession? = null
  // Otherwise liveSession stays null and the reply receives null.
  if (input.isNotEmpty() && allText.isNotEmpty() && !tailUnsupported) {
    val t9 = t9Mode
    val occupied = if (t9) "" else input.take(caret)
    val rawTargetCompletedOffset = s.getOrNull(1)?.toIntOrNull() ?: input.length
    val completedOffset = if (t9) {
      // T9 counts the code keys before the raw offset in the input and finds the display position
      // after that many keys.
      offsetAfterCodeKeys(allText, codeKeysBefore(input, rawTargetCompletedOffset))
    } else {
      // The offset is relative to the caret and clamped to the tail: raw 7, caret 3 and tail
      // length 6 give displayOffset(4).
      display.displayOffset(
        (rawTargetCompletedOffset - caret).coerceIn(0, normalizedTail.length),
      )
    }
    liveSession = PinyinEditSession(
      inputSessionId = sid,
      mode = schemaSnapshot,
      rawInput = input,
      occupiedInput = occupied,
      tailInput = remainingDigits,
      displayInput = allText,
      completedCodeOffset = completedOffset,
      isT9 = t9,
      t9Digits = if (t9) engine.t9GetRemainingDigits() else "",
      committedCandidateCount = service.uiState.value.t9RightCandidateSelectedCount.toInt(),
    )
  }
  withContext(Dispatchers.Main) {
    openPreeditReply(this@openPreedit, state, tailUnsupported, liveSession, reply)
  }
}
