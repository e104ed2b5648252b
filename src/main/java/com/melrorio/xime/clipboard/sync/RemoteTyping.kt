/*
 * Serializes text sent to a computer. Callers push a Piece onto the unbounded queue. One IO
 * coroutine takes the pieces in order and delivers each through the sender. It then posts the
 * result to that piece's done callback on the main thread.
 */
package com.melrorio.xime.clipboard.sync

import android.os.Handler
import android.os.Looper
import android.os.SystemClock

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch

object RemoteTyping {
    class Piece(val id: String, val text: String, val done: (RemoteTypingSenderResult) -> Unit)

    /**
     * Unlimited capacity means queuing never waits, and one consumer handles pieces strictly in
     * arrival order.
     */
    val queue = Channel<Piece>(Channel.UNLIMITED)
    val main = Handler(Looper.getMainLooper())
    val sender = RemoteTypingSender(
        clock = { SystemClock.elapsedRealtime() },
        sleep = { SystemClock.sleep(it) },
        peerStatus = { peer ->
            // 已配对的电脑先测试一次连接再读取缓存的状态,其他电脑直接查询状态
            if (peer.id == WindowsDevices.paired.value?.id) {
                // For the paired computer the cached status is refreshed by a connection test
                // before it is read.
                WindowsDevices.transport.testConnection()
                WindowsDevices.transport.statuses[WindowsSecureTransport.key(peer)]
            } else {
                WindowsDevices.transport.status(peer)
            }
        },
        deliver = WindowsSecureTransport.Companion::request
    )

    init {
        // Runs on first access to the object, so the consumer loop starts then and lives for the
        // process.
        CoroutineScope(SupervisorJob() + Dispatchers.IO).launch {
            // 逐条取出排队的文本发送到电脑,结果交回主线程回调
            for (piece in queue) {
                val result = sender.deliver(piece.id, piece.text)
                // Posting to the main looper lets callbacks touch UI state even though delivery
                // blocks an IO thread.
                main.post { piece.done(result) }
            }
        }
    }
}
