/*
 * Each call returns the value for its fixed case number, from 0 to 28 or the default for any other
 * number. Most cases return a new Compose state holder, a fixed default such as Rect.Zero, Dp(0f),
 * false or null, or a new object. A caller that needs one shared instance must keep the result.
 * Cases 2 and 19 run side effects and return Unit. Case 19 starts the device host on demand and
 * publishes a pairing offer.
 */
package com.melrorio.xime.ui.keyboard

import android.os.SystemClock
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.unit.Dp
import com.melrorio.xime.clipboard.sync.DeviceHost
import com.melrorio.xime.handwriting.training.FormulaGenerator
import com.melrorio.xime.service.KeyLatencyProbe
import com.melrorio.xime.settings.DictionaryExport
import okhttp3.OkHttpClient
import org.json.JSONArray
import org.json.JSONObject
import java.net.Inet4Address
import java.net.NetworkInterface
import java.util.Base64
import java.util.Collections
import java.util.UUID

internal class ToolPanelSupplier(
  private val `$result`: Int,
) : Function0<Any?> {
  override fun invoke(): Any? {
      return when (`$result`) {
        0-> {
        mutableStateOf<Any?>(null)
      }
        1-> {
        Unit
      }
        2-> {
        KeyLatencyProbe.advanceAll(5, 6, 5)
        Unit
      }
        3-> {
        Rect.Zero
      }
        4-> {
        null
      }
        5-> {
        false
      }
        6-> {
        false
      }
        7-> {
        null
      }
        8-> {
        KeyDragSpace()
      }
        9-> {
        null
      }
        10-> {
        null
      }
        11-> {
        null
      }
        12-> {
        false
      }
        13-> {
        0f
      }
        14-> {
        null
      }
        15-> {
        Unit
      }
        16-> {
        mutableStateOf(false)
      }
        17-> {
        mutableStateOf(false)
      }
        18-> {
        mutableStateOf("")
      }
        19-> {
        // Nothing happens unless the host is enabled. If the server is still null after start, no
        // offer is made.
        if (DeviceHost._enabled.value) {
          if (DeviceHost.server == null) {
            DeviceHost.start()
          }
          val server = DeviceHost.server
          if (server != null) {
            val endpoints = JSONArray()
            // Site-local IPv4 addresses of active, non-loopback, non-virtual interfaces
            val addresses = runCatching {
              // Any exception while listing interfaces yields an empty list, which leads to the
              // no-address status message instead of a crash.
              Collections.list(NetworkInterface.getNetworkInterfaces())
                .filter { it.isUp && !it.isLoopback && !it.isVirtual }
                .flatMap { Collections.list(it.inetAddresses) }
                .filterIsInstance<Inet4Address>()
                .filter { it.isSiteLocalAddress }
                .map { it.hostAddress ?: "" }
                .filter { it.length > 0 }
                .distinct()
            }.getOrDefault(emptyList())
            for (address in addresses.take(8)) {
              endpoints.put("https://" + address + ":" + server.localPort)
            }
            if (endpoints.length() == 0) {
              // With no usable address only the status text changes, and any earlier offer value
              // stays as it was.
              DeviceHost._status.value = "未连接 Wi-Fi，无法显示二维码"
            } else {
              val pairingId = UUID.randomUUID().toString()
              val secret = DeviceHost.token()
              // The offer expires 120000 ms, or two minutes, from now on the monotonic clock. This
              // matches the 120 seconds added to expires_at in the payload.
              val expiresAt = SystemClock.elapsedRealtime() + 120000L
              val offer = DeviceHost.Offer(expiresAt, pairingId, secret)
              // Each new offer replaces any pending one under DeviceHost.lock.
              synchronized(DeviceHost.lock) {
                DeviceHost.pending = offer
              }
              val payload = JSONObject().put("v", 2)
                .put("server_id", DeviceHost.serverId())
                .put("name", DeviceHost.deviceName()).put("endpoints", endpoints)
                .put("certificate_sha256", DeviceHost.fingerprint).put("pairing_id", pairingId)
                .put("secret", secret)
                .put("expires_at", System.currentTimeMillis() / 1000L + 120L)
              // The JSON is UTF-8 encoded and then URL-safe Base64 encoded without padding, so it
              // can sit in the query string with no further escaping.
              val pairingUri = "cyime://pair?v=2&data=" +
                Base64.getUrlEncoder().withoutPadding()
                  .encodeToString(payload.toString().toByteArray(Charsets.UTF_8))
              // The URI is published last, after the matching pending offer is already stored.
              DeviceHost._offer.value = pairingUri
            }
          }
        }
        Unit
      }
        20-> {
        mutableStateOf<Any?>(null)
      }
        21-> {
        mutableStateOf(DictionaryExport.Format.CYIME)
      }
        22-> {
        mutableStateOf("")
      }
        23-> {
        OkHttpClient()
      }
        24-> {
        mutableStateOf("")
      }
        25-> {
        FormulaGenerator.prompts()
      }
        26-> {
        mutableStateOf(false)
      }
        27-> {
        Dp(0f)
      }
        28-> {
        false
      }
        else -> mutableStateOf(false)
      }
    }
}
