/*
 * Builds the keyboard backdrop as a composable function object. All its values are fixed when it
 * is constructed, except `backdropState` and `glassTopState`, which stay mutable. Each composition
 * first works out whether glass applies, then calls `KeyboardBackdropHost` with the background
 * color, the summed padding, the motion and the resize state. `BackdropContent` is placed inside
 * the host and receives the full captured set of values.
 */
package com.melrorio.xime.service

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.unit.Density
import com.melrorio.xime.settings.FrostedGlassConfig
import com.melrorio.xime.ui.keyboard.ClipboardPanelExpansion
import com.melrorio.xime.ui.keyboard.KeyboardCallbacks
import com.melrorio.xime.ui.keyboard.KeyboardInputPreferences
import com.melrorio.xime.ui.keyboard.ProtectedKeyboardSize
import com.melrorio.xime.ui.theme.KeyboardBackdropHost
import com.melrorio.xime.ui.theme.KeyboardBackgroundMotion
import com.melrorio.xime.ui.theme.KeyboardColorScheme
import com.melrorio.xime.ui.theme.KeyboardPalette
import kotlin.ranges.IntRange

/**
 * The constructor only captures values; drawing happens in `invoke`, so one instance can be
 * recomposed repeatedly without rebuilding its inputs.
 */
private class KeyboardBackdropContent(
    private val config: FrostedGlassConfig,
    private val state: InputUIState,
    private val hideBackground: Boolean,
    private val colorScheme: KeyboardColorScheme,
    private val backdropEnabled: Boolean,
    private val backdropColor: Long,
    private val topPaddingDp: Int,
    private val middlePaddingDp: Int,
    private val bottomPaddingDp: Int,
    private val clipboardExpansion: ClipboardPanelExpansion?,
    private val service: XimeInputMethodService,
    private val backdropState: MutableState<Boolean>,
    private val motion: KeyboardBackgroundMotion,
    private val suppressResize: Boolean,
    private val extraPaddingDp: Int,
    private val glassTopState: MutableState<Boolean>,
    private val keyboardSize: ProtectedKeyboardSize,
    private val metricA: Int,
    private val metricB: Int,
    private val metricC: Int,
    private val metricD: Int,
    private val palette: KeyboardPalette,
    private val scale: Float,
    private val accentColor: Long,
    private val barHeightDp: Int,
    private val blurRadius: Float,
    private val inputPreferences: KeyboardInputPreferences,
    private val cornerRadius: Float,
    private val showPreview: Boolean,
    private val paddingDp: Int,
    private val pinned: Boolean,
    private val compact: Boolean,
    private val metricE: Int,
    private val metricF: Int,
    private val metricG: Int,
    private val isDark: Boolean,
    private val metricH: Int,
    private val metricI: Int,
    private val highlighted: Boolean,
    private val composeView: ComposeView,
    private val floatingAllowed: Boolean,
    private val maxHeightDp: Int,
    private val callbacks: KeyboardCallbacks,
    private val keyboardSizeAlt: ProtectedKeyboardSize,
    private val metricJ: Int,
    private val density: Density,
    private val range: IntRange,
) : @Composable () -> Unit {
    // `service.glassTopFeatherTop` is read on each composition rather than captured, so a change
    // on the service shows up the next time this runs.
    @Composable
    override fun invoke() {
        // Glass applies only in the fixed, full-size layout with the background shown. For
        // example, an enabled config in floating mode gives false, and so does compact or
        // collapsed-voice mode.
        val glassActive = config.enabled && !state.isCompact && !state.voiceCollapsed && !state.isFloatingMode && !hideBackground
        val baseColor = colorScheme.keyboardBackground

        // The padding argument is the sum of the three paddings as a float, so 4, 8 and 12 give
        // 24f. A null `clipboardExpansion` counts as not in motion. The resize state is passed as
        // null while the resize panel is showing or `suppressResize` is set.
        KeyboardBackdropHost(
            glassActive,
            baseColor,
            backdropEnabled,
            backdropColor,
            config,
            (topPaddingDp + middlePaddingDp + bottomPaddingDp).toFloat(),
            Modifier.fillMaxSize(),
            clipboardExpansion?.isInMotion == true,
            service.glassTopFeatherTop,
            if (state.showKeyboardResize || suppressResize) null else backdropState,
            motion,
        ) {
            // Unlike the host, the content always receives `backdropState`, even when the host was
            // given null for it.
            BackdropContent(suppressResize, state, extraPaddingDp, topPaddingDp, middlePaddingDp, bottomPaddingDp, service, glassTopState, keyboardSize, metricA, metricB, metricC, metricD, backdropColor, palette, backdropEnabled, scale, colorScheme, accentColor, backdropState, hideBackground, barHeightDp, blurRadius, inputPreferences, cornerRadius, clipboardExpansion, showPreview, paddingDp, pinned, compact, metricE, metricF, metricG, isDark, metricH, metricI, highlighted, composeView, floatingAllowed, maxHeightDp, callbacks, keyboardSizeAlt, metricJ, density, range)
        }

    }
}
