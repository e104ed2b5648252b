/*
 * Drives remote typing and SMS code relay end to end under Robolectric, against a computer object
 * from clipsync that records what it receives. Each test first pairs WindowsDevices with that
 * computer through its QR pairing URI. One test pushes a piece onto RemoteTyping's queue and waits
 * for its callback. The other turns on two switches through the clipboard sync settings page,
 * broadcasts an SMS built by smsDeliverPdu, and checks that the code reached both the computer and
 * ClipboardManager. Both stop WindowsDevices inside the use block, before the computer is closed.
 */
package com.melrorio.xime.clipboard.sync

import android.Manifest
import android.app.Application
import android.content.Context
import android.content.Intent
import android.provider.Telephony
import androidx.test.core.app.ApplicationProvider
import clipsync.StandInComputer
import com.melrorio.xime.MainActivity
import com.melrorio.xime.clipboard.ClipboardManager
import com.melrorio.xime.clipboard.resetClipboardSingletons
import com.melrorio.xime.clipboard.waitFor
import com.melrorio.xime.rime.repostDroppedFrame
import com.melrorio.xime.rime.text
import com.melrorio.xime.settings.SettingsPreferences
import com.melrorio.xime.ui.settings.SettingsPageDriver.click
import com.melrorio.xime.ui.settings.SettingsPageDriver.freshViewModelFactory
import com.melrorio.xime.ui.settings.SettingsPageDriver.node
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "zh-rCN")
class RemoteTypingTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()

    /**
     * Must run before anything is sent. The pairing is launched on WindowsDevices' own scope and
     * polled until its job completes, then the paired id must equal the computer's server id.
     */
    private fun pair(computer: StandInComputer) {
        resetClipboardSingletons()
        WindowsDevices.initialize(context)
        val pairing = WindowsDevices.scope.launch { WindowsDevices.pairQr(computer.pairingUri()) }
        waitFor { pairing.isCompleted }
        assertEquals(computer.serverId, WindowsDevices.paired.value?.id)
    }

    @Test
    fun textQueuedForRemoteTypingIsTypedOnThePairedComputer() {
        StandInComputer("Desk PC").use { computer ->
            pair(computer)
            var result: RemoteTypingSenderResult? = null
            // trySend does not suspend. The lambda stores the sender result, which the test then
            // polls for. The expected result names the computer by its display name.
            RemoteTyping.queue.trySend(RemoteTyping.Piece("p1", "隔空输入 hello") { result = it })
            waitFor { result != null }
            assertEquals(RemoteTypingSenderResult(true, false, null, "Desk PC"), result)
            assertEquals(listOf("隔空输入 hello"), computer.typed)
            WindowsDevices.stop()
        }
    }

    @Test
    fun codeInANewSmsIsOfferedAndRelayedToThePairedComputer() {
        StandInComputer("Desk PC").use { computer ->
            pair(computer)
            // Both switches are turned on in the clipboard settings' verification-code section.
            shadowOf(context as Application).grantPermissions(Manifest.permission.RECEIVE_SMS)
            SettingsPreferences.getPrefsPublic(context).edit().putBoolean("setup_completed", true).commit()
            repostDroppedFrame()
            freshViewModelFactory()
            Robolectric.buildActivity(
                MainActivity::class.java,
                Intent(context, MainActivity::class.java).putExtra(MainActivity.EXTRA_PAGE, "clipboard_sync"),
            ).setup()
            // Each switch is found by its on-screen Chinese label under the zh-rCN qualifier, so
            // changing those strings breaks these lookups.
            click(node { it.text == "新短信验证码自动复制" })
            click(node { it.text == "验证码发到其他设备" })
            // The raw PDU goes in the pdus extra with format 3gpp, the same extras an SMS_RECEIVED
            // broadcast carries.
            context.sendBroadcast(
                Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION)
                    .putExtra("pdus", arrayOf<Any>(smsDeliverPdu("10690000", "【银行】您的验证码是 482913，5分钟内有效。")))
                    .putExtra("format", "3gpp")
            )
            val manager = ClipboardManager.getInstance(context)
            // Waits for both effects together, since they are checked separately: the relayed code
            // on the computer and the offered code in the manager.
            waitFor { computer.codes.isNotEmpty() && manager.verificationCode.value != null }
            assertEquals(listOf("482913"), computer.codes)
            assertEquals("482913", manager.verificationCode.value?.text)
            assertEquals(true, manager.verificationCode.value?.sms)
            WindowsDevices.stop()
        }
    }
}

/** A GSM SMS-DELIVER PDU (no SMSC, UCS-2 body) from [sender] with [body]. */
internal fun smsDeliverPdu(sender: String, body: String): ByteArray {
    // Phone digits are packed two per byte with the second digit in the high nibble, and an
    // odd-length number is padded with F first. For example, 10690000 gives chunks 10, 69, 00, 00
    // and bytes 0x01, 0x96, 0x00, 0x00.
    val digits = (if (sender.length % 2 == 1) sender + "F" else sender).chunked(2)
        .map { ((it[1].digitToInt(16) shl 4) or it[0].digitToInt(16)).toByte() }
    // The body is encoded as UTF-16 big-endian at two bytes per character here, so the test
    // message's 25 characters take 50 bytes, the count written in the byte just before the text.
    val text = body.toByteArray(Charsets.UTF_16BE)
    // The address length byte counts digits rather than bytes, so it uses sender.length from
    // before any F padding.
    return byteArrayOf(0x00, 0x04, sender.length.toByte(), 0x81.toByte()) + digits.toByteArray() +
        byteArrayOf(0x00, 0x08, 0x62, 0x21, 0x61, 0x01, 0x00, 0x00, 0x00, text.size.toByte()) + text
}
