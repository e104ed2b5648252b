package com.melrorio.xime.clipboard.sync

import android.content.Context
import android.content.Intent
import android.provider.Telephony
import androidx.test.core.app.ApplicationProvider
import clipsync.StandInComputer
import com.melrorio.xime.clipboard.ClipboardManager
import com.melrorio.xime.clipboard.resetClipboardSingletons
import com.melrorio.xime.clipboard.waitFor
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RemoteTypingTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()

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
            context.getSharedPreferences("kime_settings", Context.MODE_PRIVATE).edit()
                .putBoolean("sms_code_enabled", true).putBoolean("sms_code_relay", true).apply()
            context.sendBroadcast(
                Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION)
                    .putExtra("pdus", arrayOf<Any>(smsDeliverPdu("10690000", "【银行】您的验证码是 482913，5分钟内有效。")))
                    .putExtra("format", "3gpp")
            )
            val manager = ClipboardManager.getInstance(context)
            waitFor { computer.codes.isNotEmpty() && manager.verificationCode.value != null }
            assertEquals(listOf("482913"), computer.codes)
            assertEquals("482913", manager.verificationCode.value?.text)
            assertEquals(true, manager.verificationCode.value?.sms)
            WindowsDevices.stop()
        }
    }

    /** A GSM SMS-DELIVER PDU (no SMSC, UCS-2 body) from [sender] with [body]. */
    private fun smsDeliverPdu(sender: String, body: String): ByteArray {
        val digits = (if (sender.length % 2 == 1) sender + "F" else sender).chunked(2)
            .map { ((it[1].digitToInt(16) shl 4) or it[0].digitToInt(16)).toByte() }
        val text = body.toByteArray(Charsets.UTF_16BE)
        return byteArrayOf(0x00, 0x04, sender.length.toByte(), 0x81.toByte()) + digits.toByteArray() +
            byteArrayOf(0x00, 0x08, 0x62, 0x21, 0x61, 0x01, 0x00, 0x00, 0x00, text.size.toByte()) + text
    }
}
