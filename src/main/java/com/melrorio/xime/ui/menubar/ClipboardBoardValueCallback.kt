/*
 * Adapts a one-value callback to a keyed one by casting the value by type: 0 a list, 1 a Boolean,
 * otherwise text prefixed "text:".
 */
package com.melrorio.xime.ui.menubar

private class ClipboardBoardValueCallback(
    private val callback: ((String, Any) -> Unit)?,
    private val key: String,
    private val type: Int
) : (Any?) -> Unit {
    override fun invoke(value: Any?) {
        when (type) {
            0 -> {
                val list = value as List<*>
                callback?.invoke(key, list)
            }
            1 -> callback!!.invoke(key, value as Boolean)
            else -> callback!!.invoke(key, "text:${value as String}")
        }
    }
}
