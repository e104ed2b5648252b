/*
 * Holds a controller, a flag, a route callback and a dirty mask, and on invoke recomposes
 * CallLines with them through the callLines adapter. p1 must be the Composer, and p2 is never
 * read.
 */
package com.melrorio.xime.ui.caption

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags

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
                // dirty or 1 forces the lowest bit on before the flags are updated. For example, a
                // dirty of 6 is passed on as 7.
                callLines(controller, captionLan, route)(composer, updateChangedFlags(dirty or 1))
                return unit
            }
            else -> {
                callLines(controller, captionLan, route)(composer, updateChangedFlags(dirty or 1))
                return unit
            }
        }
    }
}

// Compose compiles this body to a function taking the Composer and the changed flags.
@Suppress("UNCHECKED_CAST")
private fun callLines(controller: CaptionController, captionLan: Boolean, route: Function1<*, *>): (Composer, Int) -> Unit {
    // The route cast is unchecked, so a callback that expects another parameter type fails only
    // when CallLines actually calls it.
    val body: @Composable () -> Unit = { CallLines(controller, captionLan, route as (SpeakerUi) -> Unit) }
    return (body as Any) as (Composer, Int) -> Unit
}
