/*
 * Route clipboard actions to the optional callbacks in CandidateBarCallbacks and do nothing when
 * the chosen callback is null.
 */
package com.melrorio.xime.ui.keyboard

import com.melrorio.xime.clipboard.ClipboardImage

internal fun selectClipboardImage(
    callbacks: CandidateBarCallbacks,
    image: ClipboardImage,
) {
    callbacks.onClipboardImageSelect?.invoke(image)
}

internal fun openClipboard(
    callbacks: CandidateBarCallbacks,
    image: ClipboardImage?,
) {
    // 未提供打开剪贴板回调时，仅在有图片时展开图片列表
    val action = callbacks.onOpenClipboard ?: if (image != null) callbacks.onExpandClipboardImages else null
    // With onOpenClipboard null and image null, action is null and nothing runs.
    action?.invoke()
}
