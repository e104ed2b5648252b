/*
 * Copies one stored amplitude value onto the controller when run.
 */
package com.melrorio.xime.ui.caption

internal class AmplitudeTask(
    private val controller: CaptionController,
    private val amplitude: Float,
) : Runnable {
    override fun run() {
        controller.amplitude = amplitude
    }
}
