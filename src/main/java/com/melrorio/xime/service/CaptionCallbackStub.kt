/*
 * Receives caption callbacks from the remote service over Binder and forwards each one to the
 * session controller's main handler as a task. onTransact decodes each call code into its parcel
 * fields and calls the matching method. Every method first checks that this stub is still the
 * client's current callback, so calls meant for a replaced or disconnected session are dropped.
 * Segment and speaker ids are offset by the listener's epoch so that ids from separate sessions
 * stay distinct.
 */
package com.melrorio.xime.service

import android.os.Binder
import android.os.IBinder
import android.os.Parcel
import android.os.SystemClock
import com.melrorio.xime.ui.caption.CaptionController
import com.melrorio.xime.ui.caption.CaptionSessionTag
import com.melrorio.xime.ui.caption.MessageTask
import com.melrorio.xime.ui.caption.SegmentSpeakerTask
import com.melrorio.xime.ui.caption.SegmentUpdateTask
import com.melrorio.xime.ui.caption.StatusChangeTask

/** 由远端进程回调的 [ICaptionCallback] 实现，把回调投递到 [CaptionController] 的主线程。 */
class CaptionCallbackStub(
    private val client: CaptionInferenceClient,
    private val listener: CaptionSessionTag,
) : Binder(),
    ICaptionCallback {
    /**
     * Registers this object under the interface descriptor, so an in-process queryLocalInterface
     * lookup returns it directly.
     */
    init {
        attachInterface(this, "com.melrorio.xime.service.ICaptionCallback")
    }

    override fun asBinder(): IBinder = this

    override fun onHold(hold: Boolean) {
        // Identity check against CaptionInferenceClient.callback, which start replaces and
        // onServiceDisconnected nulls, so late calls from an older stub are ignored.
        if (client.callback !== this) return
        val source = listener.controller
        source.main.post(StatusChangeTask(hold, source))
    }

    override fun onError(message: String?) {
        if (client.callback !== this) return
        val source = listener.controller
        // A null message is posted as an empty string.
        source.main.post(MessageTask(source, message ?: "", 0))
    }

    override fun onSpeaker(
        id: Int,
        mask: Long,
        main: Boolean,
    ) {
        if (client.callback !== this) return
        val source = listener.controller
        // 以当前代号为高位，区分不同会话的标识
        val generationMask = listener.epoch * 1000000000000000L + mask
        source.main.post(SegmentSpeakerTask(source, generationMask, main, id))
    }

    override fun onSegment(
        id: Long,
        speaker: String?,
        effectiveStart: Long,
        end: Long,
        sequence: Int,
        finished: Boolean,
        text: String?,
    ) {
        if (client.callback !== this) return
        val source = listener.controller
        val generationId = listener.epoch * 1000000000000000L + id
        // The timestamp is taken on the binder thread before posting, so time spent waiting in the
        // main queue does not shift it.
        val capturedAtMillis = SystemClock.elapsedRealtime()
        source.main.post(
            SegmentUpdateTask(
                source,
                generationId,
                speaker.orEmpty(),
                effectiveStart,
                end,
                sequence,
                finished,
                text.orEmpty(),
                capturedAtMillis,
            ),
        )
    }

    override fun onTransact(
        code: Int,
        data: Parcel,
        reply: Parcel?,
        flags: Int,
    ): Boolean {
        // Only ordinary call codes carry the interface token, so system transactions are not
        // checked for it.
        if (code in IBinder.FIRST_CALL_TRANSACTION..IBinder.LAST_CALL_TRANSACTION) {
            data.enforceInterface("com.melrorio.xime.service.ICaptionCallback")
        }
        when (code) {
            IBinder.INTERFACE_TRANSACTION -> {
                reply!!.writeString("com.melrorio.xime.service.ICaptionCallback")
                return true
            }

            4 -> {
                onHold(data.readInt() != 0)
                return true
            }

            3 -> {
                onError(data.readString())
                return true
            }

            2 -> {
                // The parcel holds the long mask first, then the int id and the int flag, which is
                // why the mask is read before the call.
                val id = data.readLong()
                onSpeaker(data.readInt(), id, data.readInt() != 0)
                return true
            }

            // The read order here must match the order in which the sender wrote the fields.
            1 -> {
                onSegment(
                    data.readLong(),
                    data.readString(),
                    data.readLong(),
                    data.readLong(),
                    data.readInt(),
                    data.readInt() != 0,
                    data.readString(),
                )
                return true
            }

            else -> return super.onTransact(code, data, reply, flags)
        }
    }
}
