/*
 * Debounces and serializes schema-change applications on a background IO scope. request marks work
 * as pending, bumps a counter and queues a context, and a single consumer coroutine drains the
 * channel. The consumer waits out a quiet period and merges any requests that arrived meanwhile
 * into one run that uses the latest context. The counter lets applying fall to false only when no
 * request arrived after the last snapshot, and finished reports each run's success.
 */
package com.melrorio.xime.rime

import android.content.Context
import com.melrorio.xime.util.FileLogger
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * 串行执行方案修改的应用。
 *
 * Channel 唯一消费者天然串行；每次 [request] 时 [requested] 递增，consumer
 * apply 完一轮后比较快照——中间没新请求才把 [applying] 清 false。
 */
object SchemaChangeApplier {

    private const val TAG = "SchemaChangeApplier"
    private const val QUIET_MS = 400L
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val requests = Channel<Context>(Channel.UNLIMITED)
    private val requested = AtomicLong()
    private val _applying = MutableStateFlow(false)
    val applying: StateFlow<Boolean> = _applying.asStateFlow()

    private val _finished = MutableSharedFlow<Boolean>(extraBufferCapacity = 1)
    val finished: SharedFlow<Boolean> = _finished.asSharedFlow()

    init {
        scope.launch {
            for (first in requests) {
                var ctx = first
                var expected = requested.get()
                delay(QUIET_MS)
                // 静默期内又有新请求时合并，只应用最后一个
                while (true) {
                    // The snapshot is taken before each tryReceive, so a request that lands after
                    // it keeps applying true. For example, three requests 100 ms apart give one
                    // application with the third context.
                    expected = requested.get()
                    ctx = requests.tryReceive().getOrNull() ?: break
                    delay(QUIET_MS)
                }
                // Cancellation is rethrown, so stopping the scope is not recorded as a failure.
                // Any other throwable is logged, recorded with the context and reported as false.
                val success = try {
                    RimeConfigHelper.applySchemaChanges(ctx)
                } catch (cancel: CancellationException) {
                    throw cancel
                } catch (t: Throwable) {
                    FileLogger.e(TAG, "Applying schema changes failed", t)
                    RimeConfigHelper.recordFailure(ctx, t)
                    false
                }
                // A request that arrived during the application leaves applying true, and the next
                // loop iteration picks it up from the channel.
                if (requested.get() == expected) {
                    _applying.value = false
                }
                _finished.tryEmit(success)
            }
        }
    }

    fun request(context: Context) {
        // The flag is raised before the context is queued, so applying is already true when the
        // consumer can see this request.
        _applying.value = true
        requested.incrementAndGet()
        // Only the application context is queued, because the context outlives this call inside
        // the channel.
        requests.trySend(context.applicationContext)
    }
}
