/*
 * Stores every argument of one ToolPanel call so that the same call can be replayed later with
 * whatever Composer is passed in. Each stored value is handed back unchanged under a ToolPanel
 * parameter name. Most of those names differ from the field names, so this list is the only record
 * of which value goes to which parameter.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.ui.Modifier

internal class ToolPanelLambda5(private val `$label`: String, private val `$drag`: Boolean, private val `$allowSync`: Boolean, private val `$ton`: String, private val `$onEnabled`: Long, private val `$onSelected`: Long, private val `$selected`: Long, private val `$color`: Long, private val `$localHost`: () -> Unit, private val `$clearPressMenu`: (String) -> Unit, private val `$device`: Modifier, private val `$keysFound`: Int, private val `$allowReset`: String, private val `$title`: String, private val `$x`: Boolean, private val `$position`: (String) -> Unit, private val `$fastForward`: Boolean, private val `$launchedEffect`: Int, private val `$context`: Int, private val `$default`: Int) : Function2<Composer, Int, Unit> {
    override fun invoke(composer: Composer, changed: Int) {
      // Setting the lowest bit of the first changed mask marks the call as forced before
      // updateChangedFlags adjusts it. The second mask goes through updateChangedFlags unchanged,
      // and `$default` is passed as given.
      ToolPanel(
        label = `$label`,
        icon = `$drag`,
        desc = `$allowSync`,
        info = `$ton`,
        onSym = `$onEnabled`,
        onCand = `$onSelected`,
        offCand = `$selected`,
        offSym = `$color`,
        onClick = `$localHost`,
        onClear = `$clearPressMenu`,
        modifier = `$device`,
        fallbackCeilPx = `$keysFound`,
        symSizeStep = `$allowReset`,
        candSizeStep = `$title`,
        retainOnDetach = `$x`,
        onCis = `$position`,
        isLight = `$fastForward`,
        composer,
        updateChangedFlags(`$launchedEffect` or 1),
        updateChangedFlags(`$context`),
        `$default`
      )
    }
}
