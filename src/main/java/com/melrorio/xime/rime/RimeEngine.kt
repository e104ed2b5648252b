package com.melrorio.xime.rime

import android.util.Log
import com.sun.jna.Memory
import com.sun.jna.Native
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

    /** The words that can stand at the start of a code, with the syllable splits of the code. */
    data class SentenceEditCandidates(
        val words: List<SentenceEditCandidate>,
        val options: List<PinyinSyllableOption>,
    )

    /**
     * A composed sentence, its input and the input offsets where its words begin and end (one more
     * than its characters), as the candidates of [revision] showed it.
     */
    data class SentenceEditSnapshot(val input: String, val sentence: String, val boundaries: List<Int>, val revision: Long = 0L)

    /** A word pinned at a place (0 or 1: first) of the candidates of a code. */
    data class Pin(val code: String, val text: String, val place: Int)

    /** Whether a candidate is pinned, where, and where it stands in the menu (1-based). */
    data class CandidatePinInfo(val pinned: Boolean, val pinnedPlace: Int, val menuPlace: Int)

    /** What one T9 key left: the state to show. */
    data class T9KeyResult(val state: RimeProcessResult)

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
    private var listIndices = IntArray(0)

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
                // librime's own exit-time teardown can run after its plugins are gone: finalize first,
                // after a deployment still running (it holds the lock) has ended.
                Runtime.getRuntime().addShutdownHook(Thread {
                    if (rimeLock.tryLock(60, TimeUnit.SECONDS)) lib.RimeFinalize()
                })
            }
            initialized = true
        }
        PreparationProgress.enter(PreparationProgress.Step.COMPILE)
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

    /** Rebuilds the user folder from its schemas and opens a new session, on the schema the last one had. */
    fun deploy(): Boolean {
        val ok = rimeLock.withLock {
            isMaintaining = true
            try {
                val schema = if (session != 0L) getCurrentSchema() else ""
                if (session != 0L) lib.RimeDestroySession(session)
                session = 0L
                lib.RimeStartMaintenance(1)
                lib.RimeJoinMaintenanceThread()
                val deployed = File(userDataDir, "build/default.yaml").exists()
                session = lib.RimeCreateSession()
                if (session != 0L && isSchemaDeployed(schema)) lib.RimeSelectSchema(session, schema)
                queuedResult = null
                loadWordLists()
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

    /** The current schema id (empty before the engine runs). */
    @get:JvmName("currentSchemaValue")
    val currentSchema: String
        get() = getCurrentSchema()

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

    /**
     * Sets the candidate page size [schemaId] takes from its next switch on: menu/page_size of its
     * deployed config, written to its file (a user config is saved when let go) and kept open, so
     * the schema librime loads next shares it. False when it is not deployed.
     */
    fun setPageSize(schemaId: String, size: Int): Boolean = rimeLock.withLock {
        fun api(name: String, vararg args: Any) = LibRime.apiFunction(name)?.invokeInt(arrayOf(*args)) ?: 0
        val file = Memory(Native.POINTER_SIZE.toLong()).apply { clear() }
        if (isSchemaDeployed(schemaId) && api("user_config_open", "build/$schemaId.schema", file) != 0) {
            api("config_set_int", file, "menu/page_size", size)
            api("config_close", file)
        }
        pageSizeConfig?.let { api("config_close", it) }
        val config = Memory(Native.POINTER_SIZE.toLong()).apply { clear() }
        pageSizeConfig = null
        if (!isSchemaDeployed(schemaId) || api("schema_open", schemaId, config) == 0) return false
        api("config_set_int", config, "menu/page_size", size)
        pageSizeConfig = config
        true
    }

    private var pageSizeConfig: Memory? = null

    /** The keys [schemaId] spells its codes with: speller/alphabet of its deployed config ("" when it has none). */
    fun spellerAlphabet(schemaId: String): String = rimeLock.withLock {
        val config = Memory(Native.POINTER_SIZE.toLong()).apply { clear() }
        if (!isSchemaDeployed(schemaId) || LibRime.apiFunction("schema_open")?.invokeInt(arrayOf(schemaId, config)) != 1) return ""
        val alphabet = LibRime.apiFunction("config_get_cstring")?.invokeString(arrayOf(config, "speller/alphabet"), false)
        LibRime.apiFunction("config_close")?.invokeInt(arrayOf(config))
        alphabet.orEmpty()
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
        if (s != 0L && global != null) selectGlobal(s, global)
        publish(s, readCommit(s))
    }

    /** Up to [limit] candidates of the whole list (the expanded page's), hidden and suppressed words left out. */
    fun getCandidates(limit: Int): List<RimeCandidate> = rimeLock.withLock {
        val all = candidateList(liveSession(), limit).withIndex().filter { it.value.text !in hiddenWords && it.value.text !in suppressedWords }
        listIndices = IntArray(all.size) { all[it].index }
        all.map { it.value }
    }

    /** Picks the candidate at [index] of the list [getCandidates] read last. */
    fun selectCandidateGlobal(index: Int): RimeProcessResult = rimeLock.withLock {
        val s = liveSession()
        val global = listIndices.getOrNull(index)
        if (s != 0L && global != null) selectGlobal(s, global)
        publish(s, readCommit(s))
    }

    /** Forgets the user dictionary's entry of the candidate at [index] of the list [getCandidates] read last. */
    fun deleteCandidateGlobal(index: Int): RimeProcessResult = rimeLock.withLock {
        val s = liveSession()
        val global = listIndices.getOrNull(index)
        if (s != 0L && global != null) LibRime.apiFunction("delete_candidate")?.invokeInt(arrayOf<Any>(s, global.toLong()))
        publish(s, "")
    }

    /** Forgets the user dictionary's entry of the candidate at display position [index] of the queued page. */
    fun deleteCandidate(index: Int): RimeProcessResult = rimeLock.withLock {
        val s = liveSession()
        val global = candidateIndices.getOrNull(index)
        if (s != 0L && global != null) LibRime.apiFunction("delete_candidate")?.invokeInt(arrayOf<Any>(s, global.toLong()))
        publish(s, "")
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
        // Incognito learns nothing: a backspace Rime leaves unhandled right after a commit takes back
        // what the commit taught its user dictionary.
        if (incognito && text.isNotEmpty() && input(s).isEmpty()) lib.RimeProcessKey(s, XK_BACKSPACE, 0)
        return text
    }

    private fun input(s: Long): String {
        val fn = LibRime.apiFunction("get_input") ?: return ""
        val p = fn.invokePointer(arrayOf<Any>(s)) ?: return ""
        return p.getString(0, "UTF-8")
    }

    /**
     * Reads the context of [s] into a result with a new revision and queues it. Hidden and
     * suppressed words are left out; on the first page, words pinned for the input are moved to
     * their places.
     */
    private fun publish(s: Long, committed: String): RimeProcessResult {
        var inputText = ""
        var preedit = ""
        var page = emptyList<Pair<Int, RimeCandidate>>()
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
                page = (0 until menu.num_candidates).map { i ->
                    val c = LibRime.RimeCandidateStruct(menu.candidates!!.share(i.toLong() * size))
                    base + i to RimeCandidate(c.text?.getString(0, "UTF-8").orEmpty(), c.comment?.getString(0, "UTF-8").orEmpty())
                }
                hasNext = menu.num_candidates > 0 && menu.is_last_page == 0
                hasPrev = menu.page_no > 0
                lib.RimeFreeContext(context)
                if (menu.page_no == 0) page = withPins(s, inputText, page)
            }
            ascii = lib.RimeGetOption(s, "ascii_mode") != 0
        }
        val shown = page.filter { it.second.text !in hiddenWords && it.second.text !in suppressedWords }
        candidateIndices = IntArray(shown.size) { shown[it].first }
        val result = RimeProcessResult(
            inputText, preedit, committed, shown.map { it.second }.toTypedArray(), hasNext, hasPrev, ascii,
            revision.incrementAndGet(),
        )
        queuedResult = result
        return result
    }

    /** Moves the words pinned for [code] to their places on [page], finding them deeper in the list. */
    private fun withPins(s: Long, code: String, page: List<Pair<Int, RimeCandidate>>): List<Pair<Int, RimeCandidate>> {
        val pins = loadPins().filter { it.code == code }.sortedBy { it.place }
        if (pins.isEmpty()) return page
        val all = candidateList(s, PIN_SEARCH)
        val result = page.filter { entry -> pins.none { it.text == entry.second.text } }.toMutableList()
        for (pin in pins) {
            val found = all.indexOfFirst { it.text == pin.text }
            if (found < 0) continue
            result.add((pin.place - 1).coerceIn(0, result.size), found to all[found])
        }
        return result
    }

    /** Up to [limit] candidates of the whole list, in Rime's order. */
    private fun candidateList(s: Long, limit: Int): List<RimeCandidate> {
        val iterator = LibRime.RimeCandidateListIterator()
        val list = ArrayList<RimeCandidate>()
        if (lib.RimeCandidateListFromIndex(s, iterator, 0) == 0) return list
        while (list.size < limit && lib.RimeCandidateListNext(iterator) != 0) {
            val c = iterator.candidate
            list.add(RimeCandidate(c.text?.getString(0, "UTF-8").orEmpty(), c.comment?.getString(0, "UTF-8").orEmpty()))
        }
        lib.RimeCandidateListEnd(iterator)
        return list
    }

    private fun selectGlobal(s: Long, index: Int): Boolean =
        (LibRime.apiFunction("select_candidate")?.invokeInt(arrayOf<Any>(s, index.toLong())) ?: 0) != 0

    // ---- T9: digits typed into a nine-key schema

    /** Types [digit] (0..9, or a key code) after the current input; [context] is the text before the caret. */
    fun processQueuedT9KeyAndGetResult(digit: Int, context: String): T9KeyResult? = rimeLock.withLock {
        val s = liveSession()
        if (s == 0L) return null
        lastT9Context = context
        val key = if (digit in 0..9) '0'.code + digit else digit
        lib.RimeProcessKey(s, key, 0)
        T9KeyResult(publish(s, readCommit(s)))
    }

    private var lastT9Context = ""

    /** The digits of the input still to be converted (the input after the caret). */
    fun t9GetRemainingDigits(): String = readPinyinEditSnapshot()[4].filter { it.isDigit() }

    fun clearQueuedT9Composition() {
        clearComposition()
    }

    /**
     * Lets Rime learn [text] as the choice for the current digits, by selecting it in the list.
     * False when it is not among the candidates.
     */
    fun t9MemorizeSelection(text: String): Boolean = rimeLock.withLock {
        val s = liveSession()
        if (s == 0L || incognito) return false
        val index = candidateList(s, PIN_SEARCH).indexOfFirst { it.text == text }
        if (index < 0) return false
        val ok = selectGlobal(s, index)
        publish(s, readCommit(s))
        ok
    }

    /** 0: nothing to refine; Rime answers in one step, so no refinement ever runs in the background. */
    fun t9RefinementState(): Int = 0

    /** The refined result for [candidateRevision]: the queued one while it is current. */
    fun refineQueuedT9Result(candidateRevision: Long): RimeProcessResult? =
        queuedResult?.takeIf { it.engineRevision == candidateRevision }

    /** No omitted syllables are filled in by this engine. */
    fun refineOmission(candidateRevision: Long): Boolean = false

    /** Nothing is held for T9 beyond the schema itself. */
    fun releaseT9ModelIfUnused(schemaId: String) = Unit

    // ---- composition state

    /** Ends the composition (after a commit elsewhere) and clears the queued state. */
    fun endComposition(t9: Boolean = false) {
        clearComposition()
    }

    /** Forgets the input kept for undoing a clear. */
    fun discardClearUndo() {
        clearedInput = ""
    }

    private var clearedInput = ""

    /** Whether a composition is on, so a delete key goes to Rime; null before the engine runs. */
    fun compositionActiveForDeletion(): Boolean? {
        if (!initialized) return null
        return queuedResult?.inputText?.isNotEmpty() == true
    }

    /** Selects the schema again (after its files changed); false when it no longer loads. */
    fun reloadQueuedSchema(): Boolean {
        val schema = getCurrentSchema()
        return schema.isNotEmpty() && switchSchema(schema)
    }

    /** Removes the last typed key. */
    fun backspace(): RimeProcessResult = processKey(XK_BACKSPACE)

    /**
     * The input, the caret, the length of the input already converted (the words picked before
     * the code still typed), the preedit and the input after the caret, as strings (empty fields
     * before the engine runs).
     */
    fun readPinyinEditSnapshot(): Array<String> = rimeLock.withLock {
        val s = liveSession()
        if (s == 0L) return arrayOf("", "0", "0", "", "")
        val input = input(s)
        val caret = (LibRime.apiFunction("get_caret_pos")?.invokeLong(arrayOf<Any>(s)) ?: input.length.toLong())
            .toInt().coerceIn(0, input.length)
        val preedit = queuedResult?.preeditText.orEmpty()
        // The picked words lead the preedit; the code still typed follows as its keys.
        val typedKeys = preedit.dropWhile { it.code > 0x7f }.count { it in 'a'..'z' || it in 'A'..'Z' || it in '0'..'9' }
        val converted = (input.length - typedKeys).coerceIn(0, caret)
        arrayOf(input, caret.toString(), converted.toString(), preedit, input.substring(caret))
    }

    /** Puts the caret at [caret] of the input and returns the new state. */
    fun setCaret(caret: Int): RimeProcessResult = rimeLock.withLock {
        val s = liveSession()
        if (s != 0L) LibRime.apiFunction("set_caret_pos")?.invokeVoid(arrayOf<Any>(s, caret.toLong()))
        publish(s, "")
    }

    @Volatile var doublePinyinKeysPreedit = false
        private set

    @Volatile var strokeGlyphPreedit = false
        private set

    /** Shows double-pinyin preedit as the keys typed rather than as spelled syllables. */
    fun setDoublePinyinKeysPreedit(enabled: Boolean) {
        doublePinyinKeysPreedit = enabled
    }

    /** Shows stroke codes as stroke glyphs in the preedit. */
    fun setStrokeGlyphPreedit(enabled: Boolean) {
        strokeGlyphPreedit = enabled
    }

    // ---- syllable choices: the syllables the code may start with, one picked spelling it out

    /** The input's start the syllables picked spell out (each after its separator), and how many were picked. */
    private var pickedInput = ""
    private var picked = 0

    /**
     * The syllables the code after those picked may start with, as the candidates of
     * [candidateRevision] show it ([merged]: each letter typed as its 14-key key); null when the
     * candidates changed since, or no syllable starts it.
     */
    fun readPinyinSyllableChoices(candidateRevision: Long, merged: Boolean, isActive: () -> Boolean): PinyinSyllableChoices? =
        rimeLock.withLock {
            val shown = queuedResult?.takeIf { it.engineRevision == candidateRevision && isActive() } ?: return null
            val input = shown.inputText
            if (!input.startsWith(pickedInput)) {
                pickedInput = ""
                picked = 0
            }
            val start = pickedInput.length
            val options = pinyinSyllables()
                .filter { syllable -> input.startsWith(if (merged) syllable.map { merged14TapKey(it.toString()) }.joinToString("") else syllable, start) }
                .sortedByDescending { it.length }
                .mapIndexed { id, syllable -> PinyinSyllableOption(id, syllable, start, start + syllable.length) }
            if (options.isEmpty()) return null
            PinyinSyllableChoices(0L, getCurrentSchema(), candidateRevision, input, start, pickedInput, options, chosen = picked)
        }

    /** Spells the code's start with option [index] of [choices]; null when they are no longer the composition's. */
    fun selectPinyinSyllable(choices: PinyinSyllableChoices, index: Int, isActive: () -> Boolean): RimeProcessResult? =
        rimeLock.withLock {
            val option = choices.options.getOrNull(index) ?: return null
            val shown = queuedResult ?: return null
            if (!isActive() || !choices.matches(getCurrentSchema(), shown.engineRevision, shown.inputText, pickedInput.length, pickedInput)) {
                return null
            }
            pickedInput = choices.inputText.take(option.start) + option.pinyin + "'"
            picked = choices.chosen + 1
            setInput(pickedInput + choices.inputText.drop(option.end))
        }

    // ---- glide preview: the candidates of a glided code

    fun glidePreviewRevision(): Long = revision.get()

    /**
     * What the input would be with [code] typed at the caret, if the candidates of [candidateRevision]
     * are still the ones shown; looked up aside, so the composition shown is left alone.
     */
    fun glidePreview(code: String, candidateRevision: Long): RimeProcessResult? {
        if (!isCandidateRevisionCurrent(candidateRevision)) return null
        val snapshot = readPinyinEditSnapshot()
        val caret = snapshot[1].toIntOrNull() ?: snapshot[0].length
        val typed = snapshot[0].take(caret) + code + snapshot[0].drop(caret)
        return withLookup { s ->
            for (ch in typed) lib.RimeProcessKey(s, keysym(ch), 0)
            val context = LibRime.RimeContext()
            var preedit = ""
            if (lib.RimeGetContext(s, context) != 0) {
                preedit = context.composition.preedit?.getString(0, "UTF-8").orEmpty()
                lib.RimeFreeContext(context)
            }
            val words = candidateList(s, SENTENCE_WORDS).filter { it.text !in hiddenWords && it.text !in suppressedWords }
            RimeProcessResult(input(s), preedit, "", words.toTypedArray(), false, false, false, candidateRevision)
        }
    }

    // ---- lookups in a second session, so the composition shown is left alone

    private var lookupSession = 0L

    private inline fun <T> withLookup(block: (Long) -> T): T? = rimeLock.withLock {
        val main = liveSession()
        if (main == 0L) return null
        if (lookupSession == 0L || lib.RimeFindSession(lookupSession) == 0) lookupSession = lib.RimeCreateSession()
        val schema = getCurrentSchema()
        val buffer = ByteArray(256)
        lib.RimeGetCurrentSchema(lookupSession, buffer, buffer.size.toLong())
        if (String(buffer, 0, buffer.indexOf(0).coerceAtLeast(0), Charsets.UTF_8) != schema) {
            lib.RimeSelectSchema(lookupSession, schema)
        }
        lib.RimeClearComposition(lookupSession)
        try {
            block(lookupSession)
        } finally {
            lib.RimeClearComposition(lookupSession)
        }
    }

    private fun lookupCandidates(code: String, limit: Int): List<RimeCandidate> = withLookup { s ->
        for (ch in code) lib.RimeProcessKey(s, keysym(ch), 0)
        candidateList(s, limit)
    }.orEmpty()

    /** The words [code] can start with in the current schema, best first. */
    fun firstSentenceWords(code: String): SentenceEditCandidates? {
        if (code.isEmpty()) return null
        val words = lookupCandidates(code, SENTENCE_WORDS).map { SentenceEditCandidate(it.text, code) }
        return SentenceEditCandidates(words, emptyList())
    }

    /**
     * The first candidate of the composition shown at [candidateRevision] as a sentence: the input
     * offsets where the syllable of each of its characters begins, read from the preedit's
     * syllables; null when the candidates changed since, or the syllables don't pair with the
     * characters (words already picked, a schema that spells otherwise).
     */
    fun sentenceEditSnapshot(candidateRevision: Long): SentenceEditSnapshot? = rimeLock.withLock {
        val shown = queuedResult?.takeIf { it.engineRevision == candidateRevision } ?: return null
        val sentence = shown.candidates.firstOrNull()?.text ?: return null
        val input = shown.inputText
        val syllables = shown.preeditText.replace("\u2038", "").split(' ', '\'').filter { it.isNotEmpty() }
        if (syllables.size != sentence.codePointCount(0, sentence.length) ||
            syllables.joinToString("").replace('ü', 'v') != input.replace("'", "")
        ) return null
        val boundaries = ArrayList<Int>()
        var at = 0
        for (syllable in syllables) {
            while (input[at] == '\'') at++
            boundaries.add(at)
            at += syllable.length
        }
        boundaries.add(input.length)
        SentenceEditSnapshot(input, sentence, boundaries, candidateRevision)
    }

    /**
     * Commits [snapshot]'s sentence with [words] in place of its characters [start] to [end]: its
     * input typed again and the sentence's pieces picked one after another from the candidates,
     * so the engine learns the words chosen; where no candidate spells the next piece, the text
     * is committed as it is.
     */
    fun commitSentenceWithFix(snapshot: SentenceEditSnapshot, start: Int, end: Int, words: List<SentenceEditCandidate>): RimeProcessResult =
        rimeLock.withLock {
            val s = liveSession()
            val chars = snapshot.sentence.codePoints().toArray().map { String(Character.toChars(it)) }
            val text = chars.take(start).joinToString("") + words.joinToString("") { it.text } + chars.drop(end).joinToString("")
            if (s == 0L) return publish(s, text)
            lib.RimeClearComposition(s)
            for (ch in snapshot.input) lib.RimeProcessKey(s, keysym(ch), 0)
            var picked = 0
            while (picked < text.length) {
                // The longest candidate that spells the text from here on.
                val found = candidateList(s, SENTENCE_WORDS).withIndex()
                    .filter { it.value.text.isNotEmpty() && text.startsWith(it.value.text, picked) }
                    .maxByOrNull { it.value.text.length }
                if (found == null || !selectGlobal(s, found.index)) break
                picked += found.value.text.length
            }
            val committed = readCommit(s)
            if (committed == text) return publish(s, committed)
            lib.RimeClearComposition(s)
            publish(s, text)
        }

    /** The codes the current schema gives each word of [words] (null where it has none). */
    fun currentSchemeCodes(schemaId: String, words: List<String>): List<String?> =
        words.map { word -> lookupText(word).ifEmpty { null } }

    /** Warms the candidates of [schemaId] by typing a key into the lookup session. */
    fun prefetchCandidates(schemaId: String) {
        if (schemaId == getCurrentSchema()) lookupCandidates("a", 1)
    }

    /**
     * The code of [text] in the current schema's dictionary: the entry of the whole word, else the
     * codes of its characters joined by spaces; empty when a character has none.
     */
    fun lookupText(text: String): String {
        if (text.isEmpty()) return ""
        val codes = reverseDictionary()
        codes[text]?.let { return it }
        val parts = text.codePoints().toArray().map { codes[String(Character.toChars(it))] ?: return "" }
        return parts.joinToString(" ")
    }

    private var reverseFor = ""
    private var reverse: Map<String, String> = emptyMap()

    private fun reverseDictionary(): Map<String, String> = rimeLock.withLock {
        val dictionary = dictionarySources(getCurrentSchema()).firstOrNull() ?: run {
            syllableSet.clear()
            reverseFor = ""
            return emptyMap()
        }
        if (dictionary == reverseFor) return reverse
        val map = HashMap<String, String>()
        syllableSet.clear()
        var body = false
        File(dictionary).forEachLine { line ->
            if (!body) {
                body = line == "..."
                return@forEachLine
            }
            if (line.isEmpty() || line.startsWith("#")) return@forEachLine
            val cols = line.split('\t')
            if (cols.size >= 2) {
                map.putIfAbsent(cols[0], cols[1])
                cols[1].split(' ').filterTo(syllableSet) { it.isNotEmpty() }
            }
        }
        reverseFor = dictionary
        reverse = map
        map
    }

    private val syllableSet = sortedSetOf<String>()

    /** The syllables (codes of single readings) in the current schema's dictionary, in order. */
    fun pinyinSyllables(): Set<String> = rimeLock.withLock {
        reverseDictionary()
        syllableSet.toSortedSet()
    }

    /** The schema's translator settings: its dictionary and prism names (from the deployed schema). */
    private fun translatorNames(schemaId: String): Pair<String, String>? {
        val schema = listOf(File(userDataDir, "build/$schemaId.schema.yaml"), File(sharedDataDir, "build/$schemaId.schema.yaml"))
            .firstOrNull { it.exists() } ?: return null
        val lines = schema.readLines().map { it.trim() }
        fun value(key: String) = lines.firstOrNull { it.startsWith("$key:") }?.substringAfter(':')?.trim()?.trim('"', '\'')
        val dictionary = value("dictionary")?.takeIf { it.isNotEmpty() } ?: return null
        return dictionary to (value("prism")?.takeIf { it.isNotEmpty() } ?: dictionary)
    }

    /** The dictionary source files (*.dict.yaml) of the schema, user folder first. */
    private fun dictionarySources(schemaId: String): List<String> {
        val name = translatorNames(schemaId)?.first ?: return emptyList()
        return listOf(File(userDataDir, "$name.dict.yaml"), File(sharedDataDir, "$name.dict.yaml"))
            .filter { it.exists() }.map { it.path }
    }

    /** The compiled dictionary files librime maps for [schemaId] (prism, table, reverse index). */
    fun dictionaryPaths(schemaId: String): List<String> {
        val (dictionary, prism) = translatorNames(schemaId) ?: return emptyList()
        return listOf("$prism.prism.bin", "$dictionary.table.bin", "$dictionary.reverse.bin").mapNotNull { name ->
            listOf(File(userDataDir, "build/$name"), File(sharedDataDir, "build/$name")).firstOrNull { it.exists() }?.path
        }
    }

    /** Reads [path] through once so its pages are cached; the KB read, or -1 when it cannot be read. */
    fun prefetchFile(path: String): Long = try {
        var total = 0L
        File(path).inputStream().use { input ->
            val buffer = ByteArray(1 shl 16)
            while (true) {
                val n = input.read(buffer)
                if (n < 0) break
                total += n
            }
        }
        total / 1024
    } catch (e: java.io.IOException) {
        -1L
    }

    /** How much of [path] is known to be in memory: 0 for a file (not measured here), -1 when absent. */
    fun residentFraction(path: String): Float = if (File(path).isFile) 0f else -1f

    /** Writes the user dictionaries (learned words) as a snapshot to [path]; false when Rime cannot. */
    fun exportUserDict(path: String): Boolean = rimeLock.withLock {
        if (!initialized) return false
        val schema = getCurrentSchema()
        lib.RimeSyncUserData()
        lib.RimeJoinMaintenanceThread()
        // Syncing closes the sessions: the schema is selected again in the new one.
        val s = liveSession()
        if (s != 0L && schema.isNotEmpty()) lib.RimeSelectSchema(s, schema)
        val snapshots = File(userDataDir, "sync").walkTopDown().filter { it.name.endsWith(".userdb.txt") }.toList()
        if (snapshots.isEmpty()) return false
        File(path).writeText(snapshots.joinToString("") { it.readText() })
        true
    }

    /**
     * Runs [restore] (which rewrites the user folder) with the session closed, then deploys again.
     * The result is [restore]'s, or the failure of the deployment.
     */
    fun <T> restoreUserData(restore: () -> T): Result<T> {
        val restored = rimeLock.withLock {
            if (session != 0L) lib.RimeDestroySession(session)
            session = 0L
            wordListsDir = ""
            runCatching(restore)
        }
        if (restored.isSuccess && initialized && !deploy()) {
            return Result.failure(IllegalStateException("deployment failed"))
        }
        return restored
    }

    // ---- pins, hidden and suppressed words (kept in the user folder)

    private val hiddenWords = LinkedHashSet<String>()
    private val suppressedWords = LinkedHashSet<String>()
    private var wordListsDir = ""

    private fun pinsFile() = File(userDataDir, "xime_pins.tsv")

    private fun loadPins(): List<Pin> {
        val file = pinsFile()
        if (!file.exists()) return emptyList()
        return file.readLines().mapNotNull { line ->
            val cols = line.split('\t')
            if (cols.size < 3) null else Pin(cols[0], cols[1], cols[2].toIntOrNull() ?: 0)
        }
    }

    private fun savePins(pins: List<Pin>) {
        pinsFile().writeText(pins.joinToString("") { "${it.code}\t${it.text}\t${it.place}\n" })
    }

    /** Pins [text] at [place] of the candidates of [code], replacing an earlier pin of it. */
    fun pinCode(code: String, text: String, place: Int): Boolean = rimeLock.withLock {
        if (code.isEmpty() || text.isEmpty()) return false
        savePins(loadPins().filterNot { it.code == code && it.text == text } + Pin(code, text, place))
        true
    }

    fun unpinCode(code: String, text: String): Boolean = rimeLock.withLock {
        val pins = loadPins()
        val kept = pins.filterNot { it.code == code && it.text == text }
        if (kept.size != pins.size) savePins(kept)
        kept.size != pins.size
    }

    fun listPins(): List<Pin> = rimeLock.withLock { loadPins() }

    /** Pins (or unpins) [text] for the current input, if [candidateRevision] is still shown. */
    fun setCandidatePinnedAtRevision(text: String, pinned: Boolean, candidateRevision: Long): Boolean =
        rimeLock.withLock {
            if (!isCandidateRevisionCurrent(candidateRevision)) return false
            val code = queuedResult?.inputText.orEmpty()
            if (code.isEmpty()) return false
            val done = if (pinned) pinCode(code, text, 0) else unpinCode(code, text)
            if (done) publish(liveSession(), "")
            done
        }

    /** Pins [text] at [place] for the current input, if [candidateRevision] is still shown. */
    fun setCandidatePinnedAtPlace(text: String, place: Int, candidateRevision: Long): Boolean = rimeLock.withLock {
        if (!isCandidateRevisionCurrent(candidateRevision)) return false
        val code = queuedResult?.inputText.orEmpty()
        if (code.isEmpty() || !pinCode(code, text, place)) return false
        publish(liveSession(), "")
        true
    }

    /** Whether [text] is pinned for the current input; null with no input. */
    fun candidatePinState(text: String): Boolean? = candidatePinInfo(text)?.pinned

    fun candidatePinInfo(text: String): CandidatePinInfo? = rimeLock.withLock {
        val code = queuedResult?.inputText.orEmpty()
        if (code.isEmpty()) return null
        val pin = loadPins().firstOrNull { it.code == code && it.text == text }
        val menuPlace = queuedResult?.candidates?.indexOfFirst { it.text == text }?.plus(1) ?: 0
        CandidatePinInfo(pin != null, pin?.place ?: -1, menuPlace)
    }

    private fun wordFile(name: String) = File(userDataDir, name)

    private fun loadWordLists() {
        if (wordListsDir == userDataDir) return
        wordListsDir = userDataDir
        hiddenWords.clear()
        suppressedWords.clear()
        wordFile(HIDDEN_FILE).takeIf { it.exists() }?.readLines()?.filter { it.isNotEmpty() }?.let(hiddenWords::addAll)
        wordFile(SUPPRESSED_FILE).takeIf { it.exists() }?.readLines()?.filter { it.isNotEmpty() }?.let(suppressedWords::addAll)
    }

    private fun saveWordLists() {
        wordFile(HIDDEN_FILE).writeText(hiddenWords.joinToString("") { it + "\n" })
        wordFile(SUPPRESSED_FILE).writeText(suppressedWords.joinToString("") { it + "\n" })
    }

    /** Words never shown as candidates. */
    val hiddenCandidates: List<String>
        get() = rimeLock.withLock { loadWordLists(); hiddenWords.toList() }

    /** Words kept out of the candidates until restored. */
    val suppressedCandidates: List<String>
        get() = rimeLock.withLock { loadWordLists(); suppressedWords.toList() }

    fun hideCandidate(text: String) = rimeLock.withLock {
        loadWordLists()
        if (hiddenWords.add(text)) saveWordLists()
    }

    fun suppressCandidate(text: String) = rimeLock.withLock {
        loadWordLists()
        if (suppressedWords.add(text)) saveWordLists()
    }

    fun restoreHiddenCandidate(text: String): Boolean = rimeLock.withLock {
        loadWordLists()
        hiddenWords.remove(text).also { if (it) saveWordLists() }
    }

    fun restoreSuppressedCandidate(text: String): Boolean = rimeLock.withLock {
        loadWordLists()
        suppressedWords.remove(text).also { if (it) saveWordLists() }
    }

    companion object {
        private const val TAG = "RimeEngine"
        private const val XK_PAGE_UP = 0xff55
        private const val XK_PAGE_DOWN = 0xff56
        private const val XK_BACKSPACE = 0xff08
        private const val PIN_SEARCH = 100
        private const val SENTENCE_WORDS = 50
        private const val HIDDEN_FILE = "xime_hidden.txt"
        private const val SUPPRESSED_FILE = "xime_suppressed.txt"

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
