/*
 * Applies openPreedit's result on the main thread: it warns about unsupported code and stores the
 * session before calling reply.
 */
package com.melrorio.xime.service

import com.melrorio.xime.ui.i18n.UiTexts
import android.widget.Toast
import com.melrorio.xime.rime.PinyinEditSession

internal fun openPreeditReply(
  editor: ImePreeditEditor,
  state: InputUIState,
  unsupportedCode: Boolean,
  session: PinyinEditSession?,
  reply: (PinyinEditSession?) -> Unit,
) {
  val service = editor.service
  // A result that arrives after the session or schema changed is dropped without calling reply.
  if (
    service.uiState.value.inputSessionId != state.inputSessionId ||
      service.uiState.value.currentSchemaId != state.currentSchemaId
  ) {
    return
  }
  if (unsupportedCode) {
    Toast.makeText(service, UiTexts.text(service, "请先选择左侧拼音，再编辑编码"), Toast.LENGTH_SHORT).show()
  }
  // The same session becomes both the live owner and the live session.
  editor.multiTap.reset()
  editor.liveOwner = session
  editor.liveSession = session
  reply(session)
}
