package com.melrorio.xime.ui.settings

import okhttp3.internal.connection.RealCall

/**
 * 上传协程取消处理器：作为 `suspendCancellableCoroutine.invokeOnCancellation`
 * 回调，取消时同步 cancel OkHttp 的 [RealCall]。
 */
internal class UploadCallCanceller(private val call: RealCall) : (Throwable?) -> Unit {
    override fun invoke(cause: Throwable?) {
        // This runs on the cancelling thread, and cancel() makes the pending call fail.
        call.cancel()
    }
}
