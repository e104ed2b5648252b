/*
 * Handles a tap on one plugin result item in one of three ways. When the item has an image URL and
 * an image handler is set, the URL goes to that handler. When there is a URL but no handler, the
 * image is copied to the clipboard and a short toast reports the outcome. When there is no image
 * URL, text is inserted through $onEmojiSelect.
 */
package com.melrorio.xime.ui.keyboard

import com.melrorio.xime.ui.i18n.UiTexts
import android.content.Context
import android.widget.Toast
import com.melrorio.xime.clipboard.ClipboardManager
import com.melrorio.xime.plugin.core.api.PluginResultItem

class EmojiContentPluginClickAction(
    val `$item`: PluginResultItem,
    val `$onImageEmojiSelect`: ((String) -> Unit)?,
    val `$clipboardManager`: ClipboardManager,
    val `$context`: Context,
    val `$onEmojiSelect`: (String) -> Unit,
) : () -> Unit {
    override fun invoke() {
        val imageUrl = `$item`.imageUrl
        val onImageEmojiSelect = `$onImageEmojiSelect`
        if (imageUrl != null && onImageEmojiSelect != null) {
            onImageEmojiSelect.invoke(imageUrl)
        } else if (imageUrl != null) {
            // without an image handler the picture goes to the system clipboard
            val copied = `$clipboardManager`.copyImageToSystemClipboard(imageUrl, `$item`.text)
            // The toast text is chosen by whether the copy reported success and is then passed
            // through UiTexts.text with the context.
            Toast.makeText(`$context`, UiTexts.text(`$context`, if (copied) "已复制表情，可粘贴发送" else "复制失败"), Toast.LENGTH_SHORT).show()
        } else {
            // insertText takes precedence over text when the plugin supplied both.
            `$onEmojiSelect`(`$item`.insertText ?: `$item`.text)
        }
    }
}
