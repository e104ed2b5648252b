/*
 * Binds the caption service and starts sessions on it. bind blocks on a latch that
 * onServiceConnected counts down, and onServiceDisconnected clears the service and callback and
 * arms a fresh latch. start needs a connected service: it first makes a new callback stub current,
 * and CaptionCallbackStub compares itself against that stub before forwarding anything.
 */
package com.melrorio.xime.service

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import com.melrorio.xime.ui.caption.CaptionSessionTag
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * 字幕推理服务客户端：绑定 [AsrInferenceService] 的字幕服务。
 */
class CaptionInferenceClient(context: Context) {
    /**
     * Binds through the application context, so the binding is not tied to the caller's context.
     */
    val context = context.applicationContext

    @Volatile var service: ICaptionService? = null

    @Volatile var latch = CountDownLatch(1)

    @Volatile var listener: CaptionSessionTag? = null

    @Volatile var callback: CaptionCallbackStub? = null

    val connection =
        object : ServiceConnection {
            override fun onServiceConnected(
                name: ComponentName?,
                binder: IBinder?,
            ) {
                // If the binder yields no interface, the latch is not counted down and bind waits
                // out its full timeout.
                val svc = ICaptionService.Stub.asInterface(binder) ?: return
                this@CaptionInferenceClient.service = svc
                latch.countDown()
            }

            override fun onServiceDisconnected(name: ComponentName?) {
                service = null
                callback = null
                latch = CountDownLatch(1)
            }
        }

    /** 绑定服务（阻塞到连接建立或超时）。成功返回 true。 */
    fun bind(timeoutMs: Long = 5000L): Boolean {
        if (service != null) return true
        // A fresh latch for each attempt, so a count left from an earlier connection cannot
        // release this wait.
        latch = CountDownLatch(1)
        val intent =
            Intent(context, AsrInferenceService::class.java)
                .setAction("com.melrorio.xime.service.CAPTION")
        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) return false
        // After a timeout, bind returns false if the connection callback has not yet set service.
        latch.await(timeoutMs, TimeUnit.MILLISECONDS)
        return service != null
    }

    /** Starts a caption session on the bound service; its callbacks reach [listener]'s controller. */
    fun start(modelDir: String, modelKind: String, speakerModelPath: String, listener: CaptionSessionTag): Boolean {
        // The stub becomes current before startLanguage runs, so callbacks sent during that call
        // already pass the stub's identity check.
        val stub = CaptionCallbackStub(this, listener)
        this.listener = listener
        callback = stub
        return requireService().startLanguage(modelDir, modelKind, speakerModelPath, stub)
    }

    /**
     * Throws IllegalStateException when no service is connected.
     */
    fun requireService(): ICaptionService = service ?: error("字幕服务未连接")
}
