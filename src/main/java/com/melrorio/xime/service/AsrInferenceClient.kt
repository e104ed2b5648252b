/*
 * Binds to AsrInferenceService and forwards speech recognition calls through the
 * IInferenceAsrService interface, receiving partial results, final text and errors on a hand-built
 * Binder callback. Call ensureBound first; it creates a Binding whose ready deferred completes
 * true when the service connects, or false when the binding is discarded. A generation counter,
 * advanced by starts, releases, stops and unbinding, marks which callback session is current, so
 * callbacks from an older session are dropped. The binding field is guarded by the client's
 * monitor, while service, session and failure fields are volatile so other threads can read them.
 */
package com.melrorio.xime.service

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Binder
import android.os.IBinder
import android.os.Parcel
import com.melrorio.xime.settings.InputLanguage
import com.melrorio.xime.settings.SettingsPreferences
import com.melrorio.xime.speech.OfflineAsrBackend
import com.melrorio.xime.util.FileLogger
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

class AsrInferenceClient(context: Context) {
    /**
     * Pairs a callback with the generation that created it; the callback object is what tells the
     * service which session a call belongs to.
     */
    private data class Session(val generation: Long, val callback: IInferenceAsrCallback)

    /**
     * One bind attempt. Its connection events take effect only while it is still the client's
     * current binding, so a discarded attempt's late events change nothing.
     */
    private inner class Binding : ServiceConnection {
        /**
         * Replaced after a disconnect so that later waiters wait for a reconnect instead of seeing
         * the old true.
         */
        var ready: CompletableDeferred<Boolean> = CompletableDeferred()

        /**
         * Set on disconnect; ensureBound then throws this binding away and binds again rather than
         * waiting for the system to reconnect.
         */
        @Volatile var lost = false

        override fun onServiceConnected(name: ComponentName?, binder: IBinder) {
            synchronized(this@AsrInferenceClient) {
                if (this@AsrInferenceClient.binding != this) return
                // queryLocalInterface yields the service object directly when it lives in this
                // process; otherwise Stub.asInterface wraps the binder in a proxy.
                service = binder
                    .queryLocalInterface(IInferenceAsrService.DESCRIPTOR) as? IInferenceAsrService
                    ?: IInferenceAsrService.Stub.asInterface(binder)
                lost = false
                ready.complete(true)
            }
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            synchronized(this@AsrInferenceClient) {
                if (this@AsrInferenceClient.binding != this) return
                service = null
                lost = true
                // A still-pending ready is kept, so callers already waiting go on waiting for a
                // reconnect.
                if (ready.isCompleted) ready = CompletableDeferred()
            }
            FileLogger.w(TAG, "AsrInferenceService disconnected")
        }

        override fun onNullBinding(name: ComponentName?) {
            // No connection will arrive on this binding, so discard it; this completes ready with
            // false and unbinds.
            discard(this)
            FileLogger.w(TAG, "AsrInferenceService returned a null binding")
        }

        override fun onBindingDied(name: ComponentName?) {
            discard(this)
            FileLogger.w(TAG, "AsrInferenceService binding died")
        }
    }

    private val context = context.applicationContext
    /**
     * Each callback acts only while its own generation still equals this value.
     */
    private val callbackGeneration = AtomicLong()
    @Volatile private var service: IInferenceAsrService? = null
    @Volatile private var session: Session? = null
    @Volatile private var sessionFailure: String? = null
    @Volatile private var stopping: Session? = null
    private var binding: Binding? = null

    @Synchronized
    private fun discard(current: Binding) {
        // Identity check makes discarding a stale or already discarded binding a no-op.
        if (binding !== current) return
        binding = null
        service = null
        // Completing with false wakes any ensureBound waiting on this attempt at once.
        current.ready.complete(false)
        try {
            // unbindService throws IllegalArgumentException for a connection that is not
            // registered; that case is ignored.
            context.unbindService(current)
        } catch (_: IllegalArgumentException) {
        }
    }

    suspend fun ensureBound(): Boolean {
        if (service != null) return true
        // Binding happens on the main thread, where ServiceConnection callbacks are delivered by
        // default.
        val (current, ready) = withContext(Dispatchers.Main.immediate) {
            synchronized(this@AsrInferenceClient) {
                binding?.let {
                    if (it.lost) {
                        FileLogger.w(TAG, "AsrInferenceService still gone after a disconnect: binding again")
                        discard(it)
                    }
                }
                var current = binding
                if (current == null) {
                    val created = Binding()
                    current = created
                    binding = created
                    try {
                        val started = context.bindService(
                            Intent(context, AsrInferenceService::class.java),
                            created,
                            Context.BIND_AUTO_CREATE,
                        )
                        // When bindService returns false no callback will follow, so the attempt
                        // is discarded and ready is already false.
                        if (!started) discard(created)
                    } catch (error: Exception) {
                        discard(created)
                        throw error
                    }
                }
                current to current.ready
            }
        }

        // Waits at most 5000 ms outside the lock.
        val bound = withTimeoutOrNull(5_000) { ready.await() }
        return synchronized(this) {
            // On timeout, discard only if nothing changed meanwhile: same binding, same ready
            // deferred and still no service. A newer attempt or a late connect is left alone.
            if (bound == null && binding === current && current.ready === ready && service == null) {
                discard(current)
            }
            // True only if this attempt is still current and connected.
            binding === current && service != null
        }
    }

    /**
     * Non-positive readings and any failure become null.
     */
    suspend fun memoryKb(): Long? = withContext(Dispatchers.IO) {
        if (!ensureBound()) return@withContext null
        try {
            requireService().memoryKb().takeIf { it > 0 }
        } catch (_: Exception) {
            null
        }
    }

    suspend fun releaseAsr() {
        val current = session
        // Bumping the generation mutes the session's callbacks even if the release call fails; the
        // session field itself is kept.
        callbackGeneration.incrementAndGet()
        if (current != null) {
            try {
                requireService().releaseAsr(current.callback)
            } catch (_: Exception) {
            }
        }
    }

    suspend fun startAsr(backend: OfflineAsrBackend, language: InputLanguage?, modelId: String): Boolean =
        withContext(Dispatchers.IO) {
            // Taken before binding, so a start, release or unbind during the wait makes the check
            // below give up.
            val generation = callbackGeneration.incrementAndGet()
            try {
                if (!ensureBound()) return@withContext false
                if (callbackGeneration.get() != generation) return@withContext false
                sessionFailure = null
                // The callback is a plain Binder that decodes its own transactions in onTransact.
                val callback = object : Binder(), IInferenceAsrCallback {
                    init {
                        attachInterface(this, IInferenceAsrCallback.DESCRIPTOR)
                    }

                    override fun asBinder(): IBinder = this

                    override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
                        if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                            data.enforceInterface(IInferenceAsrCallback.DESCRIPTOR)
                        }
                        if (code == IBinder.INTERFACE_TRANSACTION) {
                            reply?.writeString(IInferenceAsrCallback.DESCRIPTOR)
                            return true
                        }
                        // Codes FIRST_CALL_TRANSACTION, +1 and +2 map to partial result, final
                        // result and error; any other code goes to Binder's default handling.
                        when (code) {
                            IBinder.FIRST_CALL_TRANSACTION -> onPartialResult(data.readString())
                            IBinder.FIRST_CALL_TRANSACTION + 1 -> onResult(data.readString())
                            IBinder.FIRST_CALL_TRANSACTION + 2 -> onError(data.readString())
                            else -> return super.onTransact(code, data, reply, flags)
                        }
                        return true
                    }

                    override fun onPartialResult(text: String?) {
                        if (generation != callbackGeneration.get()) return
                        backend.partialResultCallback?.invoke(text)
                    }

                    override fun onResult(text: String?) {
                        if (generation != callbackGeneration.get()) return
                        backend.resultCallback?.invoke(text)
                    }

                    override fun onError(message: String?) {
                        if (generation != callbackGeneration.get()) return
                        // Recorded so the next stopAsr throws it.
                        sessionFailure = message
                        backend.errorCallback?.invoke(message)
                    }
                }
                // Set before the service call so acceptPcm can route audio as soon as the session
                // starts.
                session = Session(generation, callback)
                val service = requireService()
                val started = if (language == null) {
                    service.startAsr(modelId, callback)
                } else {
                    service.startAsrForLanguage(modelId, language.id, callback)
                }
                // If the generation moved during the start call, the new session is cancelled and
                // the start reports false.
                if (callbackGeneration.get() != generation) {
                    service.cancelAsr(callback)
                    false
                } else {
                    started
                }
            } catch (error: CancellationException) {
                throw error
            } catch (error: Exception) {
                FileLogger.e(TAG, "startAsr failed", error)
                // Advances the generation only if nobody else has, muting this failed attempt's
                // callbacks without overriding a newer start.
                callbackGeneration.compareAndSet(generation, generation + 1)
                false
            }
        }

    /** Hands [pcm] to the running session in place of the microphone's audio. */
    fun acceptPcm(pcm: ByteArray) {
        // Does nothing without a session; throws from requireService when the service is not
        // bound.
        session?.let { requireService().acceptPcm(it.callback, pcm) }
    }

    /**
     * Returns the session's final text, with "" for no session or a null reply from the service.
     */
    suspend fun stopAsr(): String = withContext(Dispatchers.IO) {
        val generation = callbackGeneration.get()
        val current = session
        stopping = current
        try {
            // An error already reported by onError fails the stop.
            sessionFailure?.let { throw IllegalStateException(it) }
            if (current != null) requireService().stopAsr(current.callback) ?: "" else ""
        } catch (error: CancellationException) {
            throw error
        } catch (error: Exception) {
            // Any failure, including the recorded one, is rethrown inside an IllegalStateException
            // carrying a user-facing message.
            throw IllegalStateException("语音识别未能完成，请重新录音", error)
        } finally {
            stopping = null
            // Advances the generation only if no other call changed it during the stop.
            callbackGeneration.compareAndSet(generation, generation + 1)
        }
    }

    /**
     * Sends idle timeouts in seconds. Example: keepAlive false, no refiner preference, keep-engine
     * off and engine idle 5 minutes gives setIdleLadder(60, 300). Does not bind, so while unbound
     * every failure is swallowed and nothing happens.
     */
    fun setKeepModelAlive(keepAlive: Boolean) {
        val appContext = context
        try {
            requireService().also { service ->
                service.setKeepModelAlive(keepAlive)
                val preferences = appContext.getSharedPreferences("kime_settings", Context.MODE_PRIVATE)
                val refinerMinutes = preferences.getInt(
                    "stt_refiner_idle_minutes",
                    if (!preferences.getBoolean("stt_keep_engine_alive", false)) 1 else 0,
                )
                val asrMinutes = if (keepAlive) {
                    0
                } else {
                    SettingsPreferences.getSttEngineIdleMinutes(appContext)
                }
                service.setIdleLadder(refinerMinutes * 60, asrMinutes * 60)
            }
        } catch (_: Exception) {
        }
    }

    /**
     * Binds if needed; false when binding fails or the call throws.
     */
    suspend fun releaseIdleModelsNow(): Boolean = withContext(Dispatchers.IO) {
        if (!ensureBound()) return@withContext false
        try {
            requireService().releaseIdleModelsNow()
        } catch (_: Exception) {
            false
        }
    }

    private fun requireService(): IInferenceAsrService =
        service ?: error("AsrInferenceService not bound")

    @Synchronized
    fun unbind() {
        // Invalidate the callback session so late callbacks are ignored after unbinding.
        callbackGeneration.incrementAndGet()
        // Clearing the session makes acceptPcm and stopAsr skip the service until startAsr runs
        // again.
        session = null
        binding?.let { discard(it) }
    }

    companion object {
        private const val TAG = "AsrInferenceClient"
    }
}
