package com.melrorio.xime.ui.keyboard

import com.melrorio.xime.keyboard.MainType
import com.melrorio.xime.keyboard.OverlayRoute

/** 键盘视图状态。 */
internal sealed interface KeyboardViewState {
    /** 数字面板，[returnTo] 为返回的主键盘类型。 */
    data class NumberPanel(val returnTo: MainType) : KeyboardViewState
    /** 常用符号面板，[returnTo] 为返回的主键盘类型。 */
    data class CommonSymbolPanel(val returnTo: MainType) : KeyboardViewState
    /** 键盘区的叠加层——[behind] 是被盖住的视图态。 */
    data class Overlay(
        val route: OverlayRoute,
        val backStack: List<OverlayRoute>,
        val behind: KeyboardViewState,
    ) : KeyboardViewState
}
