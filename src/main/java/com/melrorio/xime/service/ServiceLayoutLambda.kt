/*
 * A single three-argument lambda whose kind picks one of two jobs. Kind 0 computes where the
 * keyboard sits inside the host view and returns a ResizeRect; any other kind draws a preview
 * page's tab label and returns Unit. The fields first and second are cast to the root view and
 * service, or to the page and pager state. number serves either as a lower bound on the minimum
 * bottom in dp or as the tab's page index. All casts are unchecked, so arguments of other types
 * throw ClassCastException.
 */
package com.melrorio.xime.service

import androidx.compose.foundation.pager.PagerState
import androidx.compose.material3.LocalColorScheme
import androidx.compose.runtime.Composer
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.text.font.FontWeight
import com.melrorio.xime.settings.SettingsPreferences
import com.melrorio.xime.ui.i18n.Text
import com.melrorio.xime.ui.keyboard.ProtectedKeyboardSize
import com.melrorio.xime.ui.keyboard.ResizeRect
import com.melrorio.xime.ui.keyboard.floatingCardRect
import com.melrorio.xime.ui.keyboard.getFloatingFooterHeightDp
import com.melrorio.xime.ui.keyboard.rectInHost
import com.melrorio.xime.ui.settings.PreviewPage
import kotlin.math.roundToInt

internal class ServiceLayoutLambda(
    private val first: Any?,
    private val second: Any?,
    private val number: Int,
    private val kind: Int,
) : Function3<Any?, Any?, Any?, Any?> {
    override fun invoke(
        firstArg: Any?,
        secondArg: Any?,
        thirdArg: Any?,
    ): Any? = when (kind) {
        // Keyboard rectangle inside the host view, for the floating card or the docked keyboard.
        0 -> {
            val root = first as ComposeView
            val service = second as XimeInputMethodService
            val uiState = service.uiState
            // The host size arrives in pixels. The floating branch converts it to dp with the
            // service's density, and the docked branch uses the root view's density.
            val floating = firstArg as Boolean
            val hostWidth = secondArg as Float
            val hostHeight = thirdArg as Float
            val density = root.resources.displayMetrics.density
            val rect: ResizeRect
            if (floating) {
                val configuration = service.resources.configuration
                // Landscape means the screen is wider than tall in dp; this decides which stored
                // floating width, fixed width and offsets are read.
                val landscape = configuration.screenWidthDp > configuration.screenHeightDp
                val serviceDensity = service.resources.displayMetrics.density
                // Available height is the screen height in dp minus the status bar height; for
                // example, 2400 px at density 3.0 is 800 dp, and a 24 dp bar leaves 776.
                val availableHeightDp =
                    (service.resources.displayMetrics.heightPixels / serviceDensity).roundToInt() -
                        tryGetStatusBarHeightDp(service, service.window.window)
                // Floored at 1 dp so that size resolution never sees a zero or negative height;
                // the width below gets the same floor.
                val screenHeightDp = if (availableHeightDp < 1) 1 else availableHeightDp
                // Takes the larger of the captured number and the service's floating minimum; for
                // example, 40 and 56 give 56.
                val minimumBottomDp = maxOf(number, service.floatingMinimumBottomDp())
                val widthDp = (hostWidth / serviceDensity).roundToInt()
                val effectiveWidthDp = if (widthDp < 1) 1 else widthDp
                // The keyboard is sized as if docked, with isFloating false, but with the floating
                // width and fixed width for this orientation, so the card takes that resolved
                // size.
                val size: ProtectedKeyboardSize =
                    service.resolveKeyboardSize(
                        effectiveWidthDp,
                        screenHeightDp,
                        minimumBottomDp,
                        uiState.value.copy(
                            isFloating = false,
                            keyboardWidthDp = SettingsPreferences.getFloatingWidthDp(service, landscape),
                            fixedWidthDp = SettingsPreferences.fixedGeometry(service, "fixed_width_dp", landscape),
                        ),
                        true,
                    )
                // All dp values are scaled back to pixels here. The card height adds the floating
                // footer to the keyboard height; for example, a 32 dp footer plus a 260 dp
                // keyboard at density 3.0 gives 876 px.
                rect =
                    floatingCardRect(
                        hostWidth,
                        hostHeight,
                        size.width * serviceDensity,
                        (getFloatingFooterHeightDp(service.resources.configuration) + size.height) * serviceDensity,
                        SettingsPreferences.getFloatingOffsetX(service, landscape) * serviceDensity,
                        SettingsPreferences.getFloatingOffsetY(service.suggestedBottomDp(), service, landscape) *
                            serviceDensity,
                        minimumBottomDp * serviceDensity,
                    )
            } else {
                // The host width in dp, floored at 1, is passed with the current UI state to
                // resolve the dock target, which rectInHost then places in the host using the root
                // density.
                val snapshot = (hostWidth / density).roundToInt()
                val effectiveMinimumWidth = if (snapshot < 1) 1 else snapshot
                rect =
                    rectInHost(
                        service.resolveKeyboardDockTarget(effectiveMinimumWidth, uiState.value),
                        hostWidth,
                        hostHeight,
                        density,
                    )
            }
            rect
        }

        // Tab label of a preview page, highlighted when it is the current pager page.
        else -> {
            val page = first as PreviewPage
            val pagerState = second as PagerState
            val composer = secondArg as Composer
            val changed = thirdArg as Int
            // The mask 0x11 keeps bits 0 and 4, and the comparison is false only when just bit 4
            // is set; for example, changed 16 gives false and changed 17 gives true.
            if (composer.shouldExecute(changed and 0x11 != 16, changed and 1)) {
                val label: String = page.label
                // number is this tab's page index. When it equals the pager's current page, the
                // label is bold; otherwise it is normal.
                val weight = if (pagerState.currentPage == number) {
                    FontWeight.Bold
                } else {
                    FontWeight.Normal
                }
                // Each color branch reads the theme inside its own replace group with a distinct
                // key, so switching between selected and unselected swaps whole groups.
                val color = if (pagerState.currentPage == number) {
                    composer.startReplaceGroup(-1057211732)
                    val primary = composer.consume(LocalColorScheme).primary
                    composer.endReplaceGroup()
                    primary
                } else {
                    composer.startReplaceGroup(-1057209579)
                    val onSurfaceVariant = composer.consume(LocalColorScheme).onSurfaceVariant
                    composer.endReplaceGroup()
                    onSurfaceVariant
                }
                // Only the label, color and font weight are supplied; the remaining positional
                // arguments are null, 0 or false.
                Text(
                    label,
                    null,
                    color,
                    0L,
                    weight,
                    null,
                    0L,
                    null,
                    null,
                    0L,
                    0,
                    false,
                    0,
                    0,
                    null,
                    null,
                    composer,
                    0,
                    0,
                    131034,
                )
            } else {
                composer.skipToGroupEnd()
            }
            // This branch returns Unit while kind 0 returns a ResizeRect, so callers must cast the
            // result according to kind.
            Unit
        }
    }
}
