package com.melrorio.xime.keyboard

/**
 * What the keyboard shows: a main keyboard, a panel (number or common symbols), or an overlay
 * route drawn over a base page, with the routes to go back to.
 */
sealed interface KeyboardPage {
    data class Main(val type: MainType) : KeyboardPage

    data class Panel(val type: PanelType) : KeyboardPage

    data class Overlay(
        val route: OverlayRoute,
        val base: KeyboardPage,
        val backStack: List<OverlayRoute> = emptyList(),
    ) : KeyboardPage
}

/** The page under any overlays. */
fun KeyboardPage.underlyingPage(): KeyboardPage =
    if (this is KeyboardPage.Overlay) base.underlyingPage() else this

/** The main keyboard type under any overlays; null on a panel. */
fun KeyboardPage.textMainType(): MainType? = (underlyingPage() as? KeyboardPage.Main)?.type
