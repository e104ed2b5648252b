package com.melrorio.xime.service

import android.content.res.Configuration
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.melrorio.xime.settings.KeysConfigHelper
import com.melrorio.xime.ui.keyboard.ProtectedKeyboardSize
import com.melrorio.xime.ui.keyboard.VoicePillOverlay
import com.melrorio.xime.ui.keyboard.rememberKeyboardInputPreferences
import com.melrorio.xime.ui.theme.KeyboardBackdropHost
import com.melrorio.xime.ui.theme.KeyboardBackgroundMotion
import com.melrorio.xime.ui.theme.KeyboardThemes
import com.melrorio.xime.ui.theme.rememberBackgroundMotionSettings
import com.melrorio.xime.ui.theme.rememberSystemAllowsBackgroundMotion
import com.melrorio.xime.ui.theme.resolveKeyboardPalette
import com.melrorio.xime.ui.theme.runKeyboardBackgroundMotion

/** Height of the candidate bar above the keys, in dp. */
internal const val CANDIDATE_BAR_DP = 44

/**
 * The keyboard docked at the bottom of the input window, or floating over it: the service's state and window
 * geometry made into the keyboard's UI state, drawn by the keyboard view.
 */
@Composable
internal fun InputMethodKeyboardHost(maxHeight: Dp, configuration: KeyboardHostBinding) {
    val service = configuration.service
    val state by service.uiState.collectAsState()
    val screen = LocalConfiguration.current
    val density = LocalDensity.current
    val landscape = screen.orientation == Configuration.ORIENTATION_LANDSCAPE
    // Dark mode as the theme page stores it: 0 light, 1 dark, any other follows the system.
    val dark = when (state.darkMode) {
        0 -> false
        1 -> true
        else -> isSystemInDarkTheme()
    }
    // The keys as high as the settings keep them docked (or as the resize mode previews them), the
    // floating card as resized; within the window.
    val resolved = service.resolveKeyboardSize(screen.screenWidthDp, CANDIDATE_BAR_DP, state.keyboardBottomPaddingDp, state)
    val keysDp = resolved.height.coerceAtMost(maxHeight.value.toInt() - CANDIDATE_BAR_DP).coerceAtLeast(1)
    // The floating keyboard's width as resized; none stored (0) lets the keyboard view pick one.
    val widthDp = resolved.width
    val size = ProtectedKeyboardSize(widthDp, keysDp, 0)
    SideEffect { service.currentResolvedKeyboardSize = size }
    // A dictation with the hardware keyboard typing: the voice pill stands in for its toolbar.
    if (state.voiceCollapsed) {
        val palette = resolveKeyboardPalette(state.themeId, dark)
        VoicePillOverlay(0, service, dark, state, palette, palette.background, KeyboardThemes.getThemeById(state.themeId))
        return
    }
    // A hardware keyboard types: its toolbar and candidate window stand in for the screen keyboard.
    val hardware = service.hardwareKeyboardDisplay
    if (hardware.connected && !hardware.screenKeyboardRequested) {
        val palette = resolveKeyboardPalette(state.themeId, dark)
        val toolbar = HardwareToolbarContent(service, state, dark, rememberKeyboardInputPreferences(dark), palette,
            palette.background, KeyboardThemes.getThemeById(state.themeId))
        BoxWithConstraints(Modifier.fillMaxSize()) { toolbar(this) }
        return
    }
    val heightPx = with(density) { Dp((keysDp + CANDIDATE_BAR_DP).toFloat()).roundToPx() }
    val panelState = remember { mutableStateOf<KeyboardPanelState?>(null) }
    val content = `XimeInputMethodService$$ExternalSyntheticLambda107`(
        service, state,
        dark,
        keysDp,
        false, state.handwritingFullscreen, state.clipboardSearchFocused,
        0,
        state.handwritingExpanded,
        widthDp, 0,
        size,
        0,
        false,
        keysDp,
        0, screen.screenHeightDp, heightPx,
        CANDIDATE_BAR_DP,
        false,
        state.keyboardBottomPaddingDp,
        configuration.view,
        landscape,
        0,
        service.keyboardCallbacks,
        size,
        0,
        state.keyboardOpacity,
        panelState,
        density,
        0 until 4,
    )
    // The shared frosted backdrop behind the docked keyboard, when glass is on.
    val theme = KeyboardThemes.getThemeById(state.themeId)
    val frostedGlass = rememberKeyboardInputPreferences(dark).frostedGlass
    // The background motion the settings turn on: its clock runs while the system allows motion.
    val motionSettings = rememberBackgroundMotionSettings()
    val motion = remember(motionSettings) {
        @Suppress("UNCHECKED_CAST")
        if (motionSettings.enabled) KeyboardBackgroundMotion(motionSettings.effect, motionSettings.speed.shotMs,
            motionSettings.slides as List<String>, motionSettings.slidePlacements as Map<String, String>) else null
    }
    if (motion != null) {
        // Watched only while motion is on: off, the keyboard registers nothing for it.
        val motionAllowed = rememberSystemAllowsBackgroundMotion()
        val framePx = with(density) { Dp(screen.screenWidthDp.toFloat()).toPx() }
        LaunchedEffect(motion, motionAllowed) { runKeyboardBackgroundMotion(motionAllowed, motion, framePx) }
    }
    KeyboardBackdropHost(
        frostedGlass.enabled && !state.isCompact && !state.isFloatingMode,
        theme.keyboardBackground,
        dark,
        resolveKeyboardPalette(state.themeId, dark).background,
        frostedGlass,
        KeysConfigHelper.getKeyboardKeyConfig().cornerRadius.dp,
        Modifier.fillMaxSize(),
        false,
        null,
        null,
        motion,
    ) { content.content() }
}
