/*
 * Calls loadSchemes on the captured view model and returns Unit. Both classId branches do exactly
 * the same.
 */
package com.melrorio.xime.ui.settings

import com.melrorio.xime.viewmodel.SchemaMarketViewModel

class `MarketHubScreenKt$$ExternalSyntheticLambda29`(
    @JvmField val model: SchemaMarketViewModel,
    @JvmField val classId: Int
) : () -> Any? {
    override fun invoke(): Any? = when (classId) {
        0 -> {
            model.loadSchemes()
            Unit
        }
        else -> {
            model.loadSchemes()
            Unit
        }
    }
}
