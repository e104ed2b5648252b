package com.melrorio.xime.rime

import android.util.Log
import java.io.File
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicLong
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

/**
 * The one Rime engine of the process: librime (see [LibRime]) with one session. Every call runs
 * under [rimeLock]. Each step that changes what is shown bumps the candidate revision and leaves
 * its result queued for the UI ([readQueuedResult]).
 */
class RimeEngine private constructor() {

    /** Called when a deployment ends. */
    interface DeploymentCallback {
        fun onDeploymentEnd(result: Boolean)
    }

    /** One word of a composed sentence, with the code it was typed with. */
    data class SentenceEditCandidate(val text: String, val code: String)

    private val lib: LibRime get() = LibRime.lib
    private var session = 0L
    var sharedDataDir = ""
        private set

    /** The user folder librime works on (deployed schemas under build/). */
    var userDataDir = ""
        private set
    private val revision = AtomicLong(0L)
    private val sessionReady = Object()

    @Volatile private var queuedResult: RimeProcessResult? = null

    /** Display position -> Rime's global candidate index, for the queued page. */
    private var candidateIndices = IntArray(0)

    @Volatile var incognito = false
        private set

    /**
     * Sets up librime on [sharedDir] and [userDir] (once per process), deploys the user folder and
     * opens a session. Returns false when deployment fails.
     */
    fun start(sharedDir: String, userDir: String): Boolean {
        rimeLock.withLock {
            if (initialized && session != 0L && userDir == userDataDir) return true
            File(userDir).mkdirs()
            val moving = setUp && (userDir != userDataDir || sharedDir != sharedDataDir)
            sharedDataDir = sharedDir
            userDataDir = userDir
            if (moving) {
                // Another folder: librime is finalized and initialized again on the new one.
                session = 0L
                lib.RimeFinalize()
                lib.RimeInitialize(traits())
            } else if (!setUp) {
                val traits = traits()
                lib.RimeSetup(traits)
                lib.RimeSetNotificationHandler(notificationHandler, null)
                lib.RimeInitialize(traits)
                setUp = true
                // librime's own exit-time teardown can run after its plugins are gone: finalize first.
                Runtime.getRuntime().addShutdownHook(Thread {
                    if (rimeLock.tryLock(2, TimeUnit.SECONDS)) lib.RimeFinalize()
                })
            }
            initialized = true
        }
        return deploy()
    }

    private fun traits() = LibRime.RimeTraits().apply {
        shared_data_dir = sharedDataDir
        user_data_dir = userDataDir
        distribution_name = "Xime"
        distribution_code_name = "xime"
        distribution_version = "1.0"
        app_name = "rime.xime"
        min_log_level = 2
        log_dir = ""
    }

    /** Rebuilds the user folder from its schemas and opens a new session. */
    fun deploy(): Boolean {
        val ok = rimeLock.withLock {
            isMaintaining = true
            try {
                if (session != 0L) lib.RimeDestroySession(session)
                session = 0L
                lib.RimeStartMaintenance(1)
                lib.RimeJoinMaintenanceThread()
                val deployed = File(userDataDir, "build/default.yaml").exists()
                session = lib.RimeCreateSession()
                queuedResult = null
                deployed && session != 0L
            } finally {
                isMaintaining = false
                synchronized(sessionReady) { sessionReady.notifyAll() }
            }
        }
        Log.i(TAG, "deploy: $ok")
        deploymentCallback?.onDeploymentEnd(ok)
        return ok
    }

    @Volatile var isMaintaining = false
        private set

    /** Waits up to [timeoutMs] for a live session; false when none came. */
    fun ensureSession(timeoutMs: Long = 5_000L): Boolean {
        val end = System.nanoTime() + TimeUnit.MILLISECONDS.toNanos(timeoutMs)
        while (true) {
            if (!isMaintaining && rimeLock.withLock { liveSession() } != 0L) return true
            val left = TimeUnit.NANOSECONDS.toMillis(end - System.nanoTime())
            if (left <= 0) return false
            synchronized(sessionReady) { sessionReady.wait(minOf(left, 100L)) }
        }
    }

    /** The session id, recreated when librime dropped it; 0 before [start]. */
    fun getCurrentSession(): Long = rimeLock.withLock { liveSession() }

    private fun liveSession(): Long {
        if (!initialized) return 0L
        if (session == 0L || lib.RimeFindSession(session) == 0) session = lib.RimeCreateSession()
        return session
    }

    // ---- schemas

    /** Schema ids of default.yaml's schema_list, as deployed. */
    fun getAvailableSchemas(): List<String> = rimeLock.withLock {
        if (!initialized) return emptyList()
        val list = LibRime.RimeSchemaList()
        if (lib.RimeGetSchemaList(list) == 0) return emptyList()
        list.read()
        val ids = ArrayList<String>()
        val base = list.list
        for (i in 0 until list.size.toInt()) {
            base?.getPointer(i.toLong() * 3 * com.sun.jna.Native.POINTER_SIZE)?.getString(0, "UTF-8")?.let(ids::add)
        }
        lib.RimeFreeSchemaList(list)
        ids
    }

    fun getCurrentSchema(): String = rimeLock.withLock {
        val s = liveSession()
        if (s == 0L) return ""
        val buffer = ByteArray(256)
        if (lib.RimeGetCurrentSchema(s, buffer, buffer.size.toLong()) == 0) return ""
        String(buffer, 0, buffer.indexOf(0).let { if (it < 0) buffer.size else it }, Charsets.UTF_8)
    }

    /** Whether [schemaId] has been deployed (its compiled schema sits in a build folder). */
    fun isSchemaDeployed(schemaId: String): Boolean =
        schemaId.isNotBlank() && (File(userDataDir, "build/$schemaId.schema.yaml").exists() ||
            File(sharedDataDir, "build/$schemaId.schema.yaml").exists())

    /** Selects [schemaId]; false when it is not deployed or librime refuses it. */
    fun switchSchema(schemaId: String): Boolean = rimeLock.withLock {
        val s = liveSession()
        if (s == 0L || !isSchemaDeployed(schemaId)) return false
        lib.RimeClearComposition(s)
        val ok = lib.RimeSelectSchema(s, schemaId) != 0 && getCurrentSchema() == schemaId
        if (ok) {
            liveSchemaGeneration.incrementAndGet()
            publish(s, "")
        }
        ok
    }

    private val liveSchemaGeneration = AtomicLong(0L)

    /** Counts schema switches, so a caller can tell whether the live schema is the one it saw. */
    fun liveSchemaGeneration(): Long = liveSchemaGeneration.get()

    // ---- options

    fun setOption(option: String, value: Boolean) = rimeLock.withLock {
        val s = liveSession()
        if (s != 0L) lib.RimeSetOption(s, option, if (value) 1 else 0)
    }

    fun getOption(option: String): Boolean = rimeLock.withLock {
        val s = liveSession()
        s != 0L && lib.RimeGetOption(s, option) != 0
    }

    fun isAsciiMode(): Boolean = getOption("ascii_mode")

    fun setIncognito(enabled: Boolean) {
        incognito = enabled
    }

    fun setPrivacyMode(paused: Boolean) {
        incognito = paused
    }

    // ---- composition

    /** Replaces the input with [text] (typed key by key) and returns the new state. */
    fun setInput(text: String): RimeProcessResult = rimeLock.withLock {
        val s = liveSession()
        if (s != 0L) {
            lib.RimeClearComposition(s)
            for (ch in text) lib.RimeProcessKey(s, keysym(ch), 0)
        }
        publish(s, readCommit(s))
    }

    /** Sends one key (an X11 keysym and Rime modifier mask) and returns the new state. */
    fun processKey(keycode: Int, mask: Int = 0): RimeProcessResult = rimeLock.withLock {
        val s = liveSession()
        if (s != 0L) lib.RimeProcessKey(s, keycode, mask)
        publish(s, readCommit(s))
    }

    /** Picks the candidate at display position [index] of the queued page. */
    fun selectCandidate(index: Int): RimeProcessResult = rimeLock.withLock {
        val s = liveSession()
        val global = candidateIndices.getOrNull(index)
        if (s != 0L && global != null) {
            LibRime.apiFunction("select_candidate")?.invokeInt(arrayOf<Any>(s, global.toLong()))
        }
        publish(s, readCommit(s))
    }

    /** Commits the raw composition as it stands. */
    fun commitComposition(): RimeProcessResult = rimeLock.withLock {
        val s = liveSession()
        if (s != 0L) lib.RimeCommitComposition(s)
        publish(s, readCommit(s))
    }

    fun pageUp(): RimeProcessResult = processKey(XK_PAGE_UP)

    fun pageDown(): RimeProcessResult = processKey(XK_PAGE_DOWN)

    fun clearComposition() {
        rimeLock.withLock {
            val s = liveSession()
            if (s != 0L) lib.RimeClearComposition(s)
            publish(s, "")
        }
    }

    /** The state as it stands, without touching the input. */
    fun getComposition(): RimeComposition = rimeLock.withLock { publish(liveSession(), "").toComposition() }

    fun readQueuedResult(): RimeProcessResult? = queuedResult

    fun readQueuedComposition(): RimeComposition? = queuedResult?.toComposition()

    fun clearQueuedComposition() {
        clearComposition()
    }

    fun currentCandidateRevision(): Long = revision.get()

    fun isCandidateRevisionCurrent(candidateRevision: Long): Boolean = candidateRevision == revision.get()

    private fun readCommit(s: Long): String {
        if (s == 0L) return ""
        val commit = LibRime.RimeCommit()
        if (lib.RimeGetCommit(s, commit) == 0) return ""
        val text = commit.text.orEmpty()
        lib.RimeFreeCommit(commit)
        return text
    }

    private fun input(s: Long): String {
        val fn = LibRime.apiFunction("get_input") ?: return ""
        val p = fn.invokePointer(arrayOf<Any>(s)) ?: return ""
        return p.getString(0, "UTF-8")
    }

    /** Reads the context of [s] into a result with a new revision and queues it. */
    private fun publish(s: Long, committed: String): RimeProcessResult {
        var inputText = ""
        var preedit = ""
        var candidates = emptyArray<RimeCandidate>()
        var indices = IntArray(0)
        var hasNext = false
        var hasPrev = false
        var ascii = false
        if (s != 0L) {
            inputText = input(s)
            val context = LibRime.RimeContext()
            if (lib.RimeGetContext(s, context) != 0) {
                preedit = context.composition.preedit?.getString(0, "UTF-8").orEmpty()
                val menu = context.menu
                val base = menu.page_no * menu.page_size
                val size = LibRime.RimeCandidateStruct().size()
                val page = (0 until menu.num_candidates).map { i ->
                    val c = LibRime.RimeCandidateStruct(menu.candidates!!.share(i.toLong() * size))
                    RimeCandidate(c.text?.getString(0, "UTF-8").orEmpty(), c.comment?.getString(0, "UTF-8").orEmpty())
                }
                candidates = page.toTypedArray()
                indices = IntArray(page.size) { base + it }
                hasNext = menu.num_candidates > 0 && menu.is_last_page == 0
                hasPrev = menu.page_no > 0
                lib.RimeFreeContext(context)
            }
            ascii = lib.RimeGetOption(s, "ascii_mode") != 0
        }
        candidateIndices = indices
        val result = RimeProcessResult(
            inputText, preedit, committed, candidates, hasNext, hasPrev, ascii, revision.incrementAndGet(),
        )
        queuedResult = result
        return result
    }

    companion object {
        private const val TAG = "RimeEngine"
        private const val XK_PAGE_UP = 0xff55
        private const val XK_PAGE_DOWN = 0xff56

        /** Guards every librime call. */
        @JvmStatic
        val rimeLock = ReentrantLock()

        @Volatile private var setUp = false
        @Volatile private var initialized = false
        @Volatile private var deploymentCallback: DeploymentCallback? = null

        private val notificationHandler = LibRime.NotificationHandler { _, _, type, value ->
            Log.d(TAG, "notification $type: $value")
        }

        private val engine by lazy { RimeEngine() }

        @get:JvmName("instanceValue")
        val instance: RimeEngine
            get() = engine

        @JvmStatic
        fun getInstance(): RimeEngine = engine

        /** True once librime is set up and [start] has run. */
        @JvmStatic
        fun isInitialized(): Boolean = initialized

        @JvmStatic
        fun setDeploymentCallback(callback: DeploymentCallback?) {
            deploymentCallback = callback
        }

        /** The X11 keysym of a typed character (Latin-1 keysyms equal their code points). */
        internal fun keysym(ch: Char): Int = if (ch.code < 0x100) ch.code else 0x1000000 + ch.code
    }
}
