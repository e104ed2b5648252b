/*
 * Holds every argument of the Windows devices panel content so Compose can call it again as a
 * restartable group. When invoked with a composer, it passes the captured title, peers, pairing
 * state and callbacks unchanged to PluginEntries.WindowsDevicesPanelContent.
 */
package com.melrorio.xime.ui.settings

import androidx.compose.runtime.Composer
import androidx.compose.runtime.Updater
import com.melrorio.xime.clipboard.sync.WindowsPairingConfirmation
import com.melrorio.xime.clipboard.sync.WindowsPeer

internal class WindowsDevicesPanelLambda15(
   private val title: String?,
   private val peer: WindowsPeer?,
   private val peers: List<*>,
   private val enabled: Boolean,
   private val confirmation: WindowsPairingConfirmation?,
   private val code: String?,
   private val onConnect: Function0<*>,
   private val onCancel: Function0<*>,
   private val onRename: Function1<*, *>,
   private val onRemove: Function1<*, *>,
   private val onTrust: Function1<*, *>,
   private val onUntrust: Function1<*, *>,
   private val onRefresh: Function0<*>,
   private val selected: List<*>,
   private val settings: Map<*, *>,
   private val onDismiss: Function1<*, *>
) : Function2<Composer, Int, Unit> {

   override fun invoke(composer: Composer, changed: Int) {
      // The changed flags come from a fixed constant, not from the incoming changed argument. The
      // panel content is then re-run with every captured field in declaration order.
      val updateChangedFlags = Updater.updateChangedFlags(920125441)
      PluginEntries.WindowsDevicesPanelContent(this.title, this.peer, this.peers, this.enabled, this.confirmation, this.code, this.onConnect, this.onCancel, this.onRename, this.onRemove, this.onTrust, this.onUntrust, this.onRefresh, this.selected, this.settings, this.onDismiss, composer, updateChangedFlags)
   }
}
