/*
 * When invoked, loads by the plugin's id through the supplied function; the result may be null.
 */
package com.melrorio.xime.ui.keyboard

import com.melrorio.xime.keyboard.ToolbarButtonItem

private class PressMenuLoader<T>(private val load: suspend (String) -> T?, private val plugin: ToolbarButtonItem.Plugin) {
    suspend operator fun invoke(): T? = load(plugin.pluginId)
}
