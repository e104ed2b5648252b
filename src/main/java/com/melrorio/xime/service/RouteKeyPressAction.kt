/*
 * Holds one key press with all its routing arguments and replays them unchanged through
 * routeKeyPress when invoked, so the call can be passed around as a function value.
 */
package com.melrorio.xime.service

import android.view.KeyEvent
import com.melrorio.xime.settings.LanguageSwitchMode

class RouteKeyPressAction(
    private val router: ImeKeyRouter,
    private val text: String,
    private val flag: Boolean,
    private val count: Int,
    private val mode: LanguageSwitchMode,
    private val event: KeyEvent?,
    private val isRepeat: Boolean,
) : () -> Unit {
    override fun invoke() {
        router.routeKeyPress(text, flag, count, mode, event, isRepeat)
    }
}
