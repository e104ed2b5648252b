/*
 * Drives which key's popup is open through the shared openKey state. Id 0 handles a tap on
 * captured and opens or closes that popup. Id 1 handles a dismissal: it records the key and the
 * time in taps, then clears openKey. That record lets id 0 ignore a tap whose press arrived
 * together with the dismissal it caused.
 */
package com.melrorio.xime.ui.keyboard

import android.os.SystemClock
import androidx.compose.runtime.MutableState
import kotlin.math.abs

class ToolPanelLambda10 private constructor(
    private val classId: Int,
    private val captured: String,
    private val taps: com.melrorio.xime.ui.keyboard.LiveBarLangTaps,
    private val openKey: MutableState<String?>,
) : Function0<Unit> {
    constructor(
        captured: String,
        taps: com.melrorio.xime.ui.keyboard.LiveBarLangTaps,
        openKey: MutableState<String?>,
    ) : this(0, captured, taps, openKey)

    constructor(
        taps: com.melrorio.xime.ui.keyboard.LiveBarLangTaps,
        captured: String,
        openKey: MutableState<String?>,
    ) : this(1, captured, taps, openKey)

    override fun invoke() {
        when (classId) {
            0 -> {
                val cur = openKey.value
                val downAt = taps.downAt[captured] as Long?
                // 同一按键按下时刚关闭了弹层，这次点按不再重新打开
                val justKicked = taps.dismissedKey == captured && downAt != null &&
                    taps.dismissedAt != Long.MIN_VALUE && abs(taps.dismissedAt - downAt) <= 400L
                // A tap on the key that is already open closes it. With nothing open, a justKicked
                // tap keeps it closed. Otherwise the popup moves to captured.
                openKey.value = when {
                    cur == captured -> null
                    cur == null && justKicked -> null
                    else -> captured
                }
            }
            else -> {
                // These are set before openKey is cleared, so that a press on this key near this
                // moment does not reopen the popup.
                taps.dismissedKey = captured
                taps.dismissedAt = SystemClock.uptimeMillis()
                openKey.value = null
            }
        }
    }
}
