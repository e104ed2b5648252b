/*
 * Wraps a no-argument action that calls refresh on the given ModelManagementViewModel and returns
 * Unit. Both classId branches do the same, so the id never changes the effect.
 */
package com.melrorio.xime.ui.settings

import com.melrorio.xime.viewmodel.ModelManagementViewModel
import kotlin.jvm.functions.Function0

class MarketHubScreenExternalSyntheticLambda30(
    private val model: ModelManagementViewModel,
    private val classId: Int
) : Function0<Any?> {


    override fun invoke(): Any {
        when (classId) {
            0 -> {
                model.refresh()
                return Unit
            }
            else -> {
                model.refresh()
                return Unit
            }
        }
    }
}
