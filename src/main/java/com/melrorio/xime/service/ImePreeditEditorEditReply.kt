/*
 * Passes null to the reply callback instead of an edit session.
 */
package com.melrorio.xime.service

import com.melrorio.xime.rime.PinyinEditSession

/** 向调用方回传 null。 */
internal fun imePreeditEditorEditReply(reply: (PinyinEditSession?) -> Unit) {
    reply(null)
}
