package com.melrorio.xime.speech

/**
 * Keeps one speech engine loaded between sessions (keyed by its model selection) and runs at most
 * one session on it at a time, owned by a token (the client's binder). Locks are taken in the
 * order engineLock, then stateLock.
 */
class ResidentSpeechSessionOwner {
    val engineLock = Any()
    val stateLock = Any()
    @Volatile var engine: SherpaSpeechEngine? = null
    private var engineKey: String? = null
    /** The owner of the session being started, and of the running one. */
    var startingOwner: Any? = null
    var starting: String? = null
    private var owner: Any? = null
    @Volatile var current: ResidentSession? = null
    @Volatile var last: ResidentSession? = null

    val isIdle: Boolean get() = synchronized(stateLock) { current == null && starting == null }

    /** True while a session of an owner other than [token] starts or runs. */
    fun busyFor(token: Any?): Boolean = synchronized(stateLock) {
        (starting != null && startingOwner != token) || (current != null && owner != token)
    }

    /**
     * Starts a session for [token] on the engine for [key] (built with [create] when another or no
     * engine is loaded). [session] builds the session on that engine. False when another owner's
     * session runs or no session could be made.
     */
    fun start(key: String, create: () -> SherpaSpeechEngine, token: Any, session: (SherpaSpeechEngine) -> ResidentSession?): Boolean {
        synchronized(engineLock) {
            synchronized(stateLock) {
                if (current != null && owner != token) return false
                current?.cancel()
                current = null
                starting = key
                startingOwner = token
            }
            try {
                val loaded = engine?.takeIf { engineKey == key } ?: run {
                    engine?.release()
                    engine = null; engineKey = null
                    create().also { engine = it; engineKey = key }
                }
                val made = session(loaded) ?: return false
                synchronized(stateLock) {
                    current = made
                    last = made
                    owner = token
                }
                return true
            } finally {
                synchronized(stateLock) { starting = null; startingOwner = null }
            }
        }
    }

    /** Starts a streaming session whose partial text goes to [onPartial]; [onEnd] runs when it ends. */
    fun start(key: String, create: () -> SherpaSpeechEngine, onPartial: (String) -> Unit, token: Any, onEnd: () -> Unit): Boolean =
        start(key, create, token) { LocalSpeechSession(it, onPartial, onEnd) }

    private fun sessionOf(token: Any): ResidentSession? = synchronized(stateLock) { current?.takeIf { owner == token } }

    fun acceptPcm(token: Any, pcm: ByteArray) {
        sessionOf(token)?.acceptPcm(pcm)
    }

    /** Ends [token]'s session and returns its final text ("" when it has none); [onDone] runs after. */
    fun finish(token: Any, onDone: () -> Unit): String {
        val session = sessionOf(token)
        try {
            return session?.finish() ?: ""
        } finally {
            synchronized(stateLock) { if (current === session) { current = null; owner = null } }
            onDone()
        }
    }

    /** Aborts [token]'s session; true when there was one. */
    fun cancel(token: Any): Boolean {
        val session = sessionOf(token) ?: return false
        session.cancel()
        synchronized(stateLock) { if (current === session) { current = null; owner = null } }
        return true
    }

    /** Runs [action] on the loaded engine while no session runs. */
    fun retire(action: (SherpaSpeechEngine) -> Unit) {
        synchronized(engineLock) {
            if (isIdle) engine?.let(action)
        }
    }

    /** Unloads the engine while no session runs; [onReleased] runs when something was unloaded. */
    fun release(onReleased: (() -> Unit)? = null) {
        synchronized(engineLock) {
            if (!isIdle) return
            val loaded = engine ?: return
            loaded.release()
            engine = null
            engineKey = null
            onReleased?.invoke()
        }
    }
}
