package com.melrorio.xime.keyboard

/** 输入法级次要页入口共用的路由状态。 */
internal sealed interface OverlayRoute {
    /**
     * Carries no data, so one shared instance serves every use.
     */
    data object Ocr : OverlayRoute
    data class SplitWords(val text: String) : OverlayRoute
    data class Clipboard(val tab: Int) : OverlayRoute
}
