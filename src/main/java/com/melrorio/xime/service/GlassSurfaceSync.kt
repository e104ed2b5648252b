package com.melrorio.xime.service

import com.melrorio.xime.settings.FrostedGlassConfig

/**
 * Pushes the current mode's glass opacity, config and surface regions to every blur window.
 */
private class GlassSurfaceSync(
    private val service: XimeInputMethodService,
    private val state: InputUIState,
    private val forceOpaque: Boolean,
    private val targetOpacity: Float,
    private val config: FrostedGlassConfig,
    private val navigationAnchored: Boolean,
    private val topFeatherOn: Boolean,
) : () -> Unit {
    override fun invoke() {
        // Compact, collapsed voice or forced-opaque modes always draw at full opacity (1f),
        // whatever the target is.
        val opacity =
            if (state.isCompact || state.voiceCollapsed || forceOpaque) 1f
            else targetOpacity
        val opacityChanged = service.glassOpacity != opacity
        service.glassOpacity = opacity
        val blurWindows = service.glassBlurWindows
        // Window alphas are pushed only when the opacity changed. Each is its scale times the
        // opacity, such as 0.5 × 0.8 = 0.4. A window with no scale uses 1.
        if (opacityChanged) {
            for ((id, blurWindow) in blurWindows) {
                val role = service.glassAlphaScale[id] ?: 1f
                blurWindow.setOpacity(role * opacity)
            }
        }
        val rolePolicy =
            if (forceOpaque) config.copy(true)
            else config
        val mode = when {
            state.isCompact || state.voiceCollapsed -> "hardware"
            state.isFloatingMode -> "floating"
            else -> "fixed"
        }
        val origins = service.glassSurfaceOrigins
        val bounds = service.glassSurfaceBounds
        // On a mode change the stored bounds, origins and window regions are dropped. The loop
        // below then passes null bounds and origins for every window.
        if (service.glassSurfaceMode != mode) {
            service.glassSurfaceMode = mode
            bounds.clear()
            origins.clear()
            for (blurWindow in blurWindows.values) blurWindow.setRegion(null, null)
        }
        service.glassConfig = rolePolicy.normalized()

        // Every known window is re-evaluated, so none keeps a stale region from the
        // previous mode.
        for (id in (bounds.keys + blurWindows.keys).toSet()) {
            service.updateGlassSurface(id, bounds[id], origins[id])
        }
        // The navigation surface follows the anchored origin in compact, collapsed and
        // floating modes, or when it is explicitly anchored.
        if (state.isCompact || state.voiceCollapsed || state.isFloatingMode || navigationAnchored) {
            service.updateGlassSurface("navigation", null, service.glassAnchorOrigin())
        }
        // Only a change of the top feather updates the keyboard glass.
        if (service.glassTopFeatherOn != topFeatherOn) {
            service.glassTopFeatherOn = topFeatherOn
            service.updateKeyboardGlass()
        }
    }

}
