/*
 * Each value names one secondary input-method page. Most are plain objects, while SplitWords
 * carries text and Clipboard carries a tab index that defaults to 0.
 */
package com.melrorio.xime.keyboard

/** 输入法级次要页入口共用的路由状态。 */
sealed interface OverlayRoute {
    data object Ocr : OverlayRoute
    data class SplitWords(val text: String) : OverlayRoute
    data class Clipboard(val tab: Int = 0) : OverlayRoute
    data object Symbol : OverlayRoute
    data object Emoji : OverlayRoute
    data object Menu : OverlayRoute
    data object SchemaList : OverlayRoute
    data object Edit : OverlayRoute
    data object ToolbarCustomize : OverlayRoute
    data object ToolPanel : OverlayRoute
}
