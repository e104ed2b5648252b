package com.melrorio.xime.ui.caption

import androidx.compose.runtime.Composer
import androidx.compose.runtime.Updater

/**
 * Captures the CallLines arguments plus the dirty mask from the enclosing call, so that call can
 * be run again.
 */
class CallCaptionBarLambda6(
    val `$controller`: CaptionController,
    val `$captionLan`: Boolean,
    val `$route`: Function1<*, *>,
    val `$$dirty`: Int,
    val `$classId`: Int,
) : Function2<Any?, Any?, Any?> {
    override fun invoke(p1: Any?, p2: Any?): Any? {
        val unit = Unit
        val dirty = `$$dirty`
        val route = `$route`
        val captionLan = `$captionLan`
        val controller = `$controller`
        val composer = p1 as Composer
        // Both class ids re-invoke the same composable with the captured flags.
        when (`$classId`) {
            0 -> {
                // `dirty or 1` sets bit 0, which forces CallLines to run again instead of skipping
                // on unchanged arguments.
                CaptionFloat.CallLines(controller, captionLan, route, composer, Updater.updateChangedFlags(dirty or 1))
                return unit
            }
            else -> {
                CaptionFloat.CallLines(controller, captionLan, route, composer, Updater.updateChangedFlags(dirty or 1))
                return unit
            }
        }
    }
}
