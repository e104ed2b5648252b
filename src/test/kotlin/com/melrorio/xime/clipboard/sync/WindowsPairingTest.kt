/*
 * Tests the Windows clipboard link in two ways. The first pairs WindowsDevices with a computer
 * object over its QR URI and checks status, paired and saved devices. It then checks that a clip
 * set on the phone reaches the computer, and that a copy made on the computer lands in
 * ClipboardManager's history and the system clipboard after reconnect is signalled. The second
 * calls DeviceHost's private acceptLoop by reflection on a loopback TLS server socket and checks
 * that the host closes a client that sends nothing.
 */
package com.melrorio.xime.clipboard.sync

import android.content.ClipData
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import clipsync.StandInComputer
import com.melrorio.xime.clipboard.ClipboardManager
import com.melrorio.xime.clipboard.resetClipboardSingletons
import com.melrorio.xime.clipboard.waitFor
import kotlinx.coroutines.launch
import okhttp3.tls.HandshakeCertificates
import okhttp3.tls.HeldCertificate
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.net.InetAddress
import java.net.Socket
import javax.net.ssl.SSLServerSocket
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class WindowsPairingTest {
    @Test
    fun pairsWithTheComputerByQrCodeAndClipsCrossBothWays() {
        resetClipboardSingletons()
        val context = ApplicationProvider.getApplicationContext<Context>()
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as android.content.ClipboardManager
        val manager = ClipboardManager.getInstance(context)
        // Listening starts before the phone clip is set, so the phone-to-computer copy can be
        // picked up.
        manager.startListening()
        StandInComputer("Desk PC").use { computer ->
            WindowsDevices.initialize(context)
            val pairing = WindowsDevices.scope.launch { WindowsDevices.pairQr(computer.pairingUri()) }
            waitFor { pairing.isCompleted }
            assertEquals("已连接 Desk PC", WindowsDevices.status.value)
            assertEquals(computer.serverId, WindowsDevices.paired.value?.id)
            assertEquals(listOf(computer.serverId), WindowsDevices.saved.value.map { it.id })

            clipboard.setPrimaryClip(ClipData.newPlainText("notes", "phone to pc"))
            waitFor { computer.clipboardText == "phone to pc" }

            computer.copy("pc to phone")
            // Reconnect is signalled after the computer's copy, and the test then waits on the
            // clipboard history rather than on the signal.
            WindowsDevices.reconnect.trySend(Unit)
            waitFor { manager.clipboardItems.value.any { it.text == "pc to phone" } }
            assertEquals("pc to phone", manager.getCurrentClipboardText())
            WindowsDevices.stop()
            manager.stopListening()
        }
    }

    @Test
    fun phoneHostDropsAConnectionThatSendsNothing() {
        // The host's accept loop over a loopback TLS socket (its Keystore certificate needs a device).
        val server = HandshakeCertificates.Builder().heldCertificate(HeldCertificate.Builder().ecdsa256().build()).build()
            .sslContext().serverSocketFactory.createServerSocket(0, 8, InetAddress.getLoopbackAddress()) as SSLServerSocket
        val acceptLoop = DeviceHost::class.java.getDeclaredMethod("acceptLoop", SSLServerSocket::class.java)
            .apply { isAccessible = true }
        // The loop runs on a daemon thread, so it cannot keep the JVM alive once the test ends.
        thread(isDaemon = true) { acceptLoop.invoke(DeviceHost, server) }
        server.use {
            Socket(InetAddress.getLoopbackAddress(), server.localPort).use { idle ->
                idle.soTimeout = 20_000
                // Reading to the end returns once the host closes the silent connection.
                idle.getInputStream().readBytes()
            }
        }
    }
}
