/*
 * Holds the camera panel's arguments as fields and implements a composable function type, so the
 * panel can be passed wherever a composable lambda is expected.
 */
package com.melrorio.xime.ocr

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

internal class OcrCameraPanelContent(
    private val enabled: Boolean,
    private val color1: Color,
    private val color2: Color,
    private val color3: Color,
    private val onClose: () -> Unit,
    private val onResult: (String) -> Unit,
    private val modifier: Modifier
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Arguments are passed by position, so their order must keep matching OcrCameraPanel's
        // parameters.
        OcrCameraPanel(
            enabled,
            color1,
            color2,
            color3,
            onClose,
            onResult,
            modifier
        )
    }
}
