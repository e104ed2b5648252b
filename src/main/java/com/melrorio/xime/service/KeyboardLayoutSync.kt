/*
 * Copies the resolved keyboard layout onto the service each time it is invoked. First it sets the
 * container's accessibility importance from the settings-preview fields and the current page. Then
 * it stores the size, handwriting inset and overlay flag, and resizes the container. Last, it
 * records the effective height for the current mode.
 */
package com.melrorio.xime.service

import android.view.View
import androidx.compose.runtime.MutableState
import com.melrorio.xime.keyboard.KeyboardPage
import com.melrorio.xime.keyboard.KeyboardPanelLaunch
import com.melrorio.xime.keyboard.OverlayRoute
import com.melrorio.xime.ui.keyboard.ProtectedKeyboardSize

private class KeyboardLayoutSync(
    private val service: XimeInputMethodService,
    private val state: InputUIState,
    private val keyboardSize: ProtectedKeyboardSize,
    private val handwritingBaseDp: Int,
    private val handwritingExtraDp: Int,
    private val overlayActive: Boolean,
    private val keyboardHeightDp: Int,
    private val floatingHeightDp: Int,
    private val bottomInsetDp: Int,
    private val fixedHeightDp: Int,
    private val pageState: MutableState<KeyboardPage>,
) : () -> Unit {
    override fun invoke() {
        // In the settings preview the keyboard is hidden from accessibility services,
        // unless the resize panel or the toolbar customization overlay is showing.
        val resizeOverlay = service.settingsPreviewPanel == KeyboardPanelLaunch.Panel.RESIZE &&
            state.showKeyboardResize
        // A page that is not `KeyboardPage.Overlay` casts to null, so this is false for it.
        val toolbarOverlay = service.settingsPreviewPanel == KeyboardPanelLaunch.Panel.ARRANGE &&
            (pageState.value as? KeyboardPage.Overlay)?.route == OverlayRoute.ToolbarCustomize
        // If neither exception applies, `NO_HIDE_DESCENDANTS` hides the whole container subtree
        // from accessibility, not only the container itself.
        service.keyboardContainer.importantForAccessibility =
            if (!service.settingsPreviewEditor ||
                resizeOverlay ||
                toolbarOverlay
            ) {
                View.IMPORTANT_FOR_ACCESSIBILITY_AUTO
            } else {
                View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS
            }

        service.currentResolvedKeyboardSize = keyboardSize
        // The three values are added, so 10 + 6 + 4 gives an inset of 20.
        service.handwritingNormalInsetDp =
            handwritingBaseDp + state.keyboardBottomPaddingDp + handwritingExtraDp
        service.handwritingOverlayActive = overlayActive
        // The container height comes from `keyboardHeightDp`, which is separate from the effective
        // height recorded below.
        service.keyboardContainer.updateHeight(keyboardHeightDp)

        // Floating is checked before compact, so floating wins when both are set. For example, 200
        // + 24 gives 224. Compact mode is a flat 72 and ignores the bottom inset.
        service.currentEffectiveKeyboardHeight = when {
            state.isFloatingMode -> floatingHeightDp + bottomInsetDp
            state.isCompact -> 72
            else -> fixedHeightDp + bottomInsetDp
        }
    }
}
