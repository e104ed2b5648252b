/*
 * Runs one typing request as up to three attempts spaced by `retryDelays`, choosing the peer again
 * on each attempt. Every attempt posts the same versioned body (v, id, text) to "/api/type". A 200
 * or a known refusal ends the call at once, while a thrown exception or any other status stores a
 * message in `error` and moves on. The last stored error and the last computer tried are returned
 * when attempts run out or 10 s have passed.
 */
package com.melrorio.xime.clipboard.sync

import org.json.JSONObject

/**
 * Types text on a paired computer: picks a computer whose status accepts typing and posts the
 * text to it, trying again after 1 s and 3 s while the computer answers with a passing error.
 */
class RemoteTypingSender(
    private val clock: () -> Long,
    private val sleep: (Long) -> Unit,
    private val peerStatus: (WindowsPeer) -> JSONObject?,
    private val deliver: (WindowsPeer, String, JSONObject, Boolean, String?) -> Pair<Int, JSONObject?>,
    private val peers: () -> List<WindowsPeer> = { WindowsDevices.saved.value },
) {
    // The first attempt runs without waiting. The waits are separate sleeps, so the third attempt
    // starts about 4 s after the first plus the time each request took.
    private val retryDelays = longArrayOf(0L, 1_000L, 3_000L)

    fun deliver(id: String, text: String): RemoteTypingSenderResult {
        val started = clock()
        var computer: String? = null
        var error: String? = null
        for (wait in retryDelays) {
            if (wait > 0L) sleep(wait)
            // A peer qualifies only when its status is non-null with "type" true. When none
            // qualifies, a message saved by an earlier attempt is reported in place of the generic
            // one.
            val peer = peers().firstOrNull { peerStatus(it)?.optBoolean("type") == true }
                ?: return RemoteTypingSenderResult(false, false, error ?: "没有连上支持隔空输入的电脑", computer)
            computer = peer.name
            val body = JSONObject().put("v", 1).put("id", id).put("text", text)
            val (status, reply) = try {
                deliver(peer, "/api/type", body, true, null)
            } catch (e: Exception) {
                // `continue` skips the 10 s check below, so a failed connection always moves on to
                // the next delay.
                error = "连不上 ${peer.name}"
                continue
            }
            when (status) {
                // A 200 reply without a body, or without these flags, reports nothing typed or
                // copied and no error.
                200 -> return RemoteTypingSenderResult(reply?.optBoolean("typed") == true, reply?.optBoolean("copied") == true, null, computer)
                413 -> return RemoteTypingSenderResult(false, false, "这段太长，最多 64 KiB", computer)
                400, 415 -> return RemoteTypingSenderResult(false, false, "两端版本不匹配，请更新电脑端", computer)
                401 -> return RemoteTypingSenderResult(false, false, "${peer.name} 已撤销配对，请重新连接", computer)
                403 -> return RemoteTypingSenderResult(false, false, "${peer.name} 关了「接收手机内容」或暂停了这台手机", computer)
                404 -> return RemoteTypingSenderResult(false, false, "${peer.name} 上的版本太旧，不支持隔空输入", computer)
                else -> error = "${peer.name} 暂时无法输入（$status）"
            }
            // For example, if the first attempt started at 0 ms and this check runs at 10 500 ms,
            // the loop stops and no further waits are made.
            if (clock() - started > 10_000L) break
        }
        return RemoteTypingSenderResult(false, false, error, computer)
    }
}
