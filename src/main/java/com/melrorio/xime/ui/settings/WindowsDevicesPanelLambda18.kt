/*
 * Turns a selection callback and one peer into a no-argument action, so a click handler reports
 * the peer it was built for whatever kind is.
 */
package com.melrorio.xime.ui.settings

import com.melrorio.xime.clipboard.sync.WindowsPeer

internal class WindowsDevicesPanelLambda18(
   private val onSelect: Function1<WindowsPeer, Unit>,
   private val peer: WindowsPeer,
   private val kind: Int
) : Function0<Unit> {

   override fun invoke() {
      // Every variant forwards the peer to the callback
      when (this.kind) {
         0 -> this.onSelect(this.peer)
         1 -> this.onSelect(this.peer)
         else -> this.onSelect(this.peer)
      }
   }
}
