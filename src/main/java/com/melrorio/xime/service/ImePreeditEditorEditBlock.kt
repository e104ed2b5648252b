package com.melrorio.xime.service

import android.content.Context
import com.melrorio.xime.glide.GlideLexicon
import com.melrorio.xime.rime.PinyinEditSession
import com.melrorio.xime.rime.RimeProcessResult
import com.melrorio.xime.settings.DoublePinyinScheme

internal fun editBlock(
    owner: PinyinEditSession,
    editor: ImePreeditEditor,
    session: PinyinEditSession,
    result: RimeProcessResult,
    partial: Boolean,
    controlledInput: String?,
    snapped: PinyinEditSession,
    reply: (PinyinEditSession?) -> Unit,
) {
    // A stale or ended edit returns without calling reply.
    if (!owner.isActive || !editor.isOwnerCurrent(session)) return
    val service = editor.service
    if (session.isT9) service.keyboardCallbacks?.onT9RefreshAfterPreeditEdit?.invoke()
    service.sessionController.updateUIWithResult(result, partial = partial)
    // Inline cursor input skips redrawing the caret; any other or null input shows it at the
    // snapped position.
    if (controlledInput == null || !controlledInput.startsWith("preedit_cursor:inline:")) {
        service.showInlineEditCaret(snapped)
    }
    reply(snapped)
}

internal fun t9GlideOrNull(
    ctx: Context,
    initial: Map<String, List<String>>,
    prefix: FloatArray?,
    tail: FloatArray?,
    traversal: Boolean,
    scheme: DoublePinyinScheme,
    schemaId: String,
): List<String>? =
    try {
        GlideLexicon.t9Glide(ctx, initial, prefix, tail, traversal, scheme, schemaId)
    } catch (_: Throwable) {
        null
    }
