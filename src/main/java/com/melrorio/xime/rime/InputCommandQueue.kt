/*
 * Runs suspend commands one at a time on the given dispatcher, in the order they were enqueued.
 * Each execute or submit call starts a job that first awaits its own turn signal, then is queued
 * in an unlimited channel. A single loop reads that channel, completes each turn and joins the job
 * before moving on. A thread-local marks code already running inside the queue, so nested execute
 * calls run inline instead of waiting behind themselves forever.
 */
package com.melrorio.xime.rime

import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicInteger
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.asContextElement
import kotlinx.coroutines.async
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch

class InputCommandQueue(
    parent: CoroutineScope,
    dispatcher: CoroutineDispatcher,
    private val reportLatency: (queueMs: Long, totalMs: Long) -> Unit = { _, _ -> },
    private val nanoTime: () -> Long = System::nanoTime,
    internal val reportFailure: ((Throwable) -> Unit)? = null,
    private val reportSample: (InputCommandSample) -> Unit = {},
) : AutoCloseable {
    // A supervisor child of the parent's job, so one failing command cancels neither its siblings
    // nor the loop.
    private val lifetime = SupervisorJob(parent.coroutineContext[Job])
    private val scope = CoroutineScope(parent.coroutineContext + lifetime + dispatcher)
    private data class Entry(val turn: CompletableDeferred<Unit>, val job: Job)
    private val jobs = Channel<Entry>(Channel.UNLIMITED)
    // Incremented before sending and decremented when the job completes, including by
    // cancellation.
    private val pending = AtomicInteger()
    val hasPendingCommands: Boolean get() = pending.get() != 0

    init {
        // Lets queued commands run one at a time, each waiting for the previous one to finish.
        scope.launch { for (entry in jobs) { entry.turn.complete(Unit); entry.job.join() } }
    }

    private fun enqueue(turn: CompletableDeferred<Unit>, job: Job) {
        pending.incrementAndGet()
        job.invokeOnCompletion { pending.decrementAndGet() }
        val queued = jobs.trySend(Entry(turn, job))
        // trySend on an unlimited channel fails once close has closed it, so the job is cancelled
        // rather than left awaiting a turn that never comes.
        if (queued.isFailure) job.cancel()
    }

    // Integer division truncates, so a 2_500_000 ns wait reports 0 queue ms... 2 ms. The callbacks
    // run in runCatching so a failing reporter cannot replace the command's result or exception.
    private suspend fun <T> measured(enqueued: Long, kind: String, micros: LongArray, block: suspend () -> T): T {
        val started = nanoTime()
        return try { block() } finally {
            val queueMs = (started - enqueued) / 1_000_000
            val totalMs = (nanoTime() - started) / 1_000_000
            runCatching { reportLatency(queueMs, totalMs) }
            runCatching { reportSample(InputCommandSample(kind, queueMs, totalMs, micros[0] / 1_000_000)) }
        }}

    suspend fun <T> execute(kind: String = "other", block: suspend () -> T): T {
        // Already running inside this queue: run directly instead of waiting for our own turn.
        if (current.get() === this) return block()
        // Dropping Job and dispatcher makes the job a child of lifetime on the queue's dispatcher
        // while other caller elements carry over.
        val callerContext = coroutineContext.minusKey(Job.Key).minusKey(ContinuationInterceptor.Key)
        val turn = CompletableDeferred<Unit>()
        val enqueued = nanoTime()
        val micros = LongArray(1)
        val context = callerContext + current.asContextElement(this) + EngineTimeMeter.current.asContextElement(micros)
        val job = scope.async(context) { turn.await(); measured(enqueued, kind, micros, block) }
        enqueue(turn, job)
        // If the caller is cancelled while waiting, the job is cancelled too, which lets the
        // loop's join return.
        return try { job.await() } finally { job.cancel() }
    }

    // Submitted commands are not awaited. A failure other than cancellation goes to reportFailure,
    // or fails the job when none is set.
    fun submit(context: CoroutineContext = EmptyCoroutineContext, kind: String = "other", block: suspend CoroutineScope.() -> Unit): Job {
        val turn = CompletableDeferred<Unit>()
        val enqueued = nanoTime()
        val micros = LongArray(1)
        val job = scope.launch(context + current.asContextElement(this) + EngineTimeMeter.current.asContextElement(micros)) {
            turn.await()
            try {
                measured(enqueued, kind, micros) { block() }
            } catch (failure: CancellationException) {
                throw failure
            } catch (failure: Exception) {
                (reportFailure ?: throw failure)(failure)
            }
        }
        enqueue(turn, job)
        return job
    }

    // Later enqueues then fail, and cancelling lifetime stops the loop and every queued command.
    override fun close() { jobs.close(); lifetime.cancel() }
    private companion object { val current = ThreadLocal<InputCommandQueue>() }
}
