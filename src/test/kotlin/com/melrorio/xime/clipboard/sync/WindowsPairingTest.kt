package com.melrorio.xime.clipboard.sync

import android.app.Activity
import android.content.ClipData
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import androidx.activity.compose.setContent
import androidx.test.core.app.ApplicationProvider
import clipsync.StandInComputer
import com.melrorio.xime.clipboard.ClipboardManager
import com.melrorio.xime.clipboard.resetClipboardSingletons
import com.melrorio.xime.clipboard.waitFor
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import com.melrorio.xime.ui.settings.ClipboardSyncSettingsContent
import com.melrorio.xime.ui.settings.SettingsPageDriver
import com.melrorio.xime.ui.settings.SettingsPageDriver.click
import com.melrorio.xime.ui.settings.SettingsPageDriver.node
import com.melrorio.xime.rime.text
import java.io.File
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
// The scanner test decodes a real PNG of a QR code.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class WindowsPairingTest {
    @Test
    fun pairsWithTheComputerByQrCodeAndClipsCrossBothWays() {
        resetClipboardSingletons()
        val context = ApplicationProvider.getApplicationContext<Context>()
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as android.content.ClipboardManager
        val manager = ClipboardManager.getInstance(context)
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
            WindowsDevices.reconnect.trySend(Unit)
            waitFor { manager.clipboardItems.value.any { it.text == "pc to phone" } }
            assertEquals("pc to phone", manager.getCurrentClipboardText())
            WindowsDevices.stop()
            manager.stopListening()
        }
    }

    @Test
    fun aPairingCodePickedInTheSyncPagesScannerPairs() {
        resetClipboardSingletons()
        val context = ApplicationProvider.getApplicationContext<Context>()
        StandInComputer("Desk PC").use { computer ->
            WindowsDevices.initialize(context)
            // The computer's QR code, as a photo in the gallery.
            val matrix = QRCodeWriter().encode(computer.pairingUri(), BarcodeFormat.QR_CODE, 400, 400)
            val bitmap = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888)
            for (x in 0 until 400) for (y in 0 until 400) bitmap.setPixel(x, y, if (matrix[x, y]) -0x1000000 else -1)
            val photo = File(context.cacheDir, "pairing.png").apply { outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) } }

            val page = SettingsPageDriver.pageHost()
            page.setContent { ClipboardSyncSettingsContent({}, {}, {}) }
            click(node { it.text == "扫码连接电脑" })
            click(node { it.text == "从相册选择" })
            val pick = shadowOf(page).nextStartedActivityForResult
            shadowOf(page).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
            SettingsPageDriver.waitFor { WindowsDevices.paired.value?.id == computer.serverId }
            SettingsPageDriver.waitFor { SettingsPageDriver.texts().any { it == "已连接 Desk PC" } }
            WindowsDevices.stop()
        }
    }
}
