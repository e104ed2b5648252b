package com.melrorio.xime.clipboard.sync

import android.content.ClipData
import android.content.ClipDescription
import android.content.Context
import com.melrorio.xime.clipboard.ClipboardChangeListener
import com.melrorio.xime.plugin.core.api.ClipboardProfile
import kotlinx.coroutines.channels.Channel

/**
 * Joins the system clipboard to a clipboard-sync session ([pluginId] names the plugin that runs
 * it): local copies are stamped and handed to the session, and text the session receives is put
 * on the clipboard when it is newer than what the phone holds.
 */
class ClipboardSyncBridge(val context: Context, val pluginId: String) {
    /** The side that talks to the remote end. */
    interface Session {
        fun localChanged(snapshot: ClipboardProfile?)
        fun retryNow()
    }

    /** Reads and writes the system clipboard for sync; sensitive clips and oversized text are not read. */
    class Port(private val context: Context) {
        private val clipboard get() = context.getSystemService(Context.CLIPBOARD_SERVICE) as android.content.ClipboardManager

        fun read(): ClipboardProfile? {
            val clip = try {
                clipboard.primaryClip
            } catch (_: SecurityException) {
                null
            } ?: return null
            if (clip.description.extras?.getBoolean(ClipDescription.EXTRA_IS_SENSITIVE, false) == true) return null
            val text = clip.takeIf { it.itemCount > 0 }?.getItemAt(0)?.text?.toString() ?: return null
            return ClipboardProfile.fromText(text).takeIf { text.isNotBlank() && it.size <= 65_536L }
        }

        fun write(profile: ClipboardProfile) {
            clipboard.setPrimaryClip(ClipData.newPlainText("sync_received", profile.text))
        }
    }

    val port = Port(context)
    @Volatile var session: Session? = null
    /** Set when the keyboard asks for an exchange before a session is up. */
    @Volatile var requested = false
    /** Wakes the session's loop. */
    val wake = Channel<Unit>(Channel.CONFLATED)
    private val listener = ClipboardChangeListener(1, this)

    /** Stamps a local copy so a remote one can be told older or newer. */
    fun noteLocal(snapshot: ClipboardProfile?) {
        if (snapshot != null) ClipboardClock.noteLocal(System.currentTimeMillis(), snapshot.hash)
    }

    /** Puts remote text on the clipboard when it is newer; true when it was taken. */
    fun received(profile: ClipboardProfile, stamp: Long): Boolean {
        if (!ClipboardClock.accept(stamp, profile.hash)) return false
        port.write(profile)
        return true
    }

    fun start() {
        (context.getSystemService(Context.CLIPBOARD_SERVICE) as android.content.ClipboardManager)
            .addPrimaryClipChangedListener(listener)
    }

    fun stop() {
        (context.getSystemService(Context.CLIPBOARD_SERVICE) as android.content.ClipboardManager)
            .removePrimaryClipChangedListener(listener)
        session = null
    }
}
