/*
 * Hosts one plugin's Lua script in a luaj VM and maps the host's tool-panel, candidate, settings
 * and emoji calls onto the script's global functions. The constructor builds a restricted globals
 * table, fills the xime API, installs an instruction-count hook that aborts past a deadline, runs
 * the script, and then starts the event loop on the plugin's own thread. Calls into the script go
 * through runGuarded, which takes luaLock, narrows the deadline and logs failures, so host
 * threads, network callbacks and the plugin thread never run Lua at the same time. Events pass
 * through PluginEventQueue plus a conflated wakeup channel, and toLua and toJson convert values
 * between JSON, Kotlin and Lua.
 */
package com.melrorio.xime.plugin.core.lua

import android.util.Log
import com.melrorio.xime.plugin.core.api.EmojiPlugin
import com.melrorio.xime.plugin.core.api.EmojiQuery
import com.melrorio.xime.plugin.core.api.PluginResultItem
import com.melrorio.xime.plugin.core.api.ToolPanelState
import com.melrorio.xime.plugin.core.api.ToolPlugin
import com.melrorio.xime.plugin.core.config.PluginConfigStore
import com.melrorio.xime.plugin.core.config.UiNode
import com.melrorio.xime.plugin.core.config.UiNodeType
import com.melrorio.xime.plugin.core.lua.crypto.CryptoHostApi
import com.melrorio.xime.plugin.core.lua.http.HttpHostApi
import com.melrorio.xime.plugin.core.lua.http.SseHostApi
import com.melrorio.xime.plugin.core.lua.http.SseHostListener
import com.melrorio.xime.plugin.core.lua.ws.WsHostApi
import com.melrorio.xime.plugin.core.model.PluginInfo
import com.melrorio.xime.plugin.core.security.PluginErrorLog
import java.io.File
import java.io.IOException
import java.util.Locale
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicLong
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject
import org.json.JSONTokener
import org.luaj.vm2.Globals
import org.luaj.vm2.LoadState
import org.luaj.vm2.LuaError
import org.luaj.vm2.LuaTable
import org.luaj.vm2.LuaValue
import org.luaj.vm2.Varargs
import org.luaj.vm2.compiler.LuaC
import org.luaj.vm2.lib.Bit32Lib
import org.luaj.vm2.lib.CoroutineLib
import org.luaj.vm2.lib.DebugLib
import org.luaj.vm2.lib.OneArgFunction
import org.luaj.vm2.lib.PackageLib
import org.luaj.vm2.lib.StringLib
import org.luaj.vm2.lib.TableLib
import org.luaj.vm2.lib.VarArgFunction
import org.luaj.vm2.lib.ZeroArgFunction
import org.luaj.vm2.lib.jse.JseBaseLib
import org.luaj.vm2.lib.jse.JseMathLib

/**
 * Picks the tag exposed as xime.ui_language; for example Locale("zh", "TW") with no script gives
 * "zh-Hant", Locale("zh", "CN") gives "zh", and Locale("en", "US") gives "en".
 */
internal fun uiLanguageTag(locale: Locale): String = when {
    // Any non-Chinese language is returned as its bare code, and an empty language code falls back
    // to "zh".
    locale.language != "zh" -> locale.language.ifEmpty { "zh" }
    locale.script == "Hant" || locale.script.isEmpty() && locale.country in setOf("TW", "HK", "MO") -> "zh-Hant"
    else -> "zh"
}

/**
 * One plugin's Lua script (luaj), with the host API it may use under the global table `xime`.
 *
 * The script may define:
 * - `on_panel_input(text)`, `on_panel_action(action, text)` (a returned list of items, or
 *   `xime.panel.set_items`, fills the tool panel), `transform_candidates(input, candidates)`
 *   (returns the new candidate list);
 * - `on_event(type, data)` for the events it declared;
 * - `get_settings_schema()`, `get_options(key)`, `on_settings_action(action)`;
 * - `get_emojis(category, search, top_k)`, `get_settings_html()` for emoji packs.
 *
 * Host API: `xime.log`, `xime.ui_language`, `xime.config.get/set`, `xime.http.request{url, method,
 * headers, body}`, `xime.sse.connect{…}`, `xime.ws.connect(url, handlers)/send/close`,
 * `xime.crypto.sha256/hmac_sha256/random_hex`, `xime.json.encode/decode`, `xime.panel.set_items/
 * set_loading`, and, with their capabilities, `xime.clipboard.get_text`, `xime.quick_send.list`,
 * `xime.translate.status/translate`.
 *
 * All Lua runs under [luaLock]; a call running past its time limit is stopped with an error, which
 * PluginErrorLog keeps for the UI.
 */
class LuaScriptRuntime(
    val info: PluginInfo,
    private val script: String,
    private val hosts: HostApis,
) : ToolPlugin, EmojiPlugin {

    /** The host services this plugin gets; null where the capability is missing. */
    class HostApis(
        val config: PluginConfigStore? = null,
        val http: HttpHostApi? = null,
        val sse: SseHostApi? = null,
        val ws: WsHostApi? = null,
        val crypto: CryptoHostApi? = null,
        val clipboard: ClipboardHostApi? = null,
        val quickSend: QuickSendHostApi? = null,
        val translate: OfflineTranslateHostApi? = null,
    )

    /**
     * The plugin id comes straight from the manifest info.
     */
    override val pluginId: String get() = info.id

    /**
     * Guards the single globals table: the hook setup, runGuarded and hasSettings all synchronize
     * on it, so no two threads touch the VM at once.
     */
    val luaLock = Any()
    /**
     * Limit for quick callbacks: panel input, item clicks, settings queries, events, and SSE and
     * translate handlers.
     */
    val callbackTimeoutMs = 5_000L
    /**
     * Longer limit for the initial script load, panel actions and settings actions, which may wait
     * on the network.
     */
    private val actionTimeoutMs = 60_000L

    private val globals = Globals()
    private var setHook: LuaValue = LuaValue.NIL
    /**
     * Absolute System.nanoTime() value checked by the hook; Long.MAX_VALUE means no guarded call
     * is running, so the hook never fires.
     */
    @Volatile private var deadline = Long.MAX_VALUE
    /**
     * Once set, runGuarded refuses to enter Lua and reports this text instead.
     */
    @Volatile private var poisoned: String? = null

    /**
     * One daemon thread named after the plugin; the coroutine scope and executor.execute share it,
     * so the event loop, panel actions and early translate results run one at a time.
     */
    private val executor = Executors.newSingleThreadExecutor { r -> newThread(this, r) }
    private val scope = CoroutineScope(
        SupervisorJob() + executor.asCoroutineDispatcher(),
    )

    val eventQueue = PluginEventQueue()
    /**
     * Conflated, so a burst of fireEvent calls collapses into one pending wakeup; the events
     * themselves wait in eventQueue.
     */
    private val wakeups = Channel<Unit>(Channel.CONFLATED)
    val eventStreamId: String = UUID.randomUUID().toString()
    /**
     * Counts every fired event, whether it is queued or dropped, so a sequence number gives the
     * event's position in the whole stream.
     */
    private val eventSequence = AtomicLong()
    /**
     * Sequence of the first event the full queue rejected; it is set only once, and later drops
     * leave it unchanged.
     */
    @Volatile var firstMissingEvent: Long? = null
        private set
    @Volatile private var eventStreamFailure = ""

    /**
     * Handler table from the latest xime.ws.connect call; each connect replaces it.
     */
    @Volatile var wsCallbacks: LuaValue? = null
    /**
     * Lua handler tables keyed by translation id; invokeTranslateCallback removes an entry before
     * running it, so each id's handlers run at most once.
     */
    private val translateCallbacks = ConcurrentHashMap<Int, LuaValue>()

    @Volatile private var panelInput = ""
    @Volatile private var panelState = ToolPanelState()
    /**
     * Set by xime.panel.set_loading so onPanelAction knows the script chose its own loading flag.
     */
    @Volatile private var loadingSet = false

    init {
        val g = globals
        g.load(JseBaseLib())
        val packageLib = PackageLib()
        g.load(packageLib)
        g.load(Bit32Lib())
        g.load(TableLib())
        g.load(StringLib())
        g.load(CoroutineLib())
        g.load(JseMathLib())
        g.load(DebugLib())
        LoadState.install(g)
        LuaC.install(g)
        // The debug library stays host-only: it enforces the time limit.
        setHook = g.get("debug").get("sethook")
        g.set("debug", LuaValue.NIL)
        // Clearing both the global and the package.loaded entry means the script cannot reach the
        // debug table by either name.
        g.get("package").get("loaded").set("debug", LuaValue.NIL)
        // Modules come only from preload or Lua files in the plugin directory.
        g.get("package").set("searchers", LuaValue.listOf(arrayOf(packageLib.preload_searcher, packageLib.lua_searcher)))
        // With dofile and loadfile gone, scripts load other files only through require and the
        // searchers set above.
        g.set("dofile", LuaValue.NIL)
        g.set("loadfile", LuaValue.NIL)
        // require("foo") then resolves to foo.lua inside the plugin directory; when dir is null,
        // the path stays as PackageLib set it.
        info.dir?.let { g.get("package").set("path", LuaValue.valueOf(File(it, "?.lua").path)) }
        val api = LuaTable()
        // The API is filled before the script runs, so top-level script code can already call xime
        // functions.
        registerPluginApi(api)
        g.set("xime", api)
        synchronized(luaLock) {
            // A count hook with an empty mask and a count of 1000 runs the deadline check every
            // 1000 VM instructions; the LuaError it throws unwinds the running call.
            setHook.call(
                object : ZeroArgFunction() {
                    override fun call(): LuaValue {
                        if (System.nanoTime() > deadline) throw LuaError("timeout")
                        return NONE.arg1()
                    }
                },
                LuaValue.valueOf(""), LuaValue.valueOf(1000),
            )
        }
        // The chunk name "@" + entry makes error messages cite the entry file; rethrow is true, so
        // an error in the script's top level escapes the constructor.
        runGuarded(actionTimeoutMs, true) { globals.load(script, "@" + info.entry).call() }
        // Started only after the script has loaded, on the plugin thread; it runs until the scope
        // is cancelled.
        scope.launch { runEventLoop(wakeups) }
    }

    /** Runs [block] under the Lua lock with a time limit; an error is logged for the plugin, and rethrown when [rethrow]. */
    fun runGuarded(timeoutMs: Long, rethrow: Boolean, block: () -> Varargs?): Varargs? {
        // This check runs before the lock is taken, so poisoning does not stop a call that is
        // already running, only later ones.
        poisoned?.let {
            if (rethrow) throw IllegalStateException(it)
            return null
        }
        return synchronized(luaLock) {
            // Saving the outer deadline lets guarded calls nest: an inner call can shorten the
            // limit but never extend it, and the finally block restores the outer limit.
            val outer = deadline
            // Milliseconds become nanoseconds; for example, 5_000 ms adds 5_000_000_000 ns to the
            // current nanoTime.
            deadline = minOf(outer, System.nanoTime() + timeoutMs * 1_000_000)
            try {
                block()
            } catch (e: Exception) {
                // The LuaError message is preferred, then the exception's message, then its class
                // name, so the log never gets an empty entry.
                val message = (e as? LuaError)?.message ?: e.message ?: e.javaClass.simpleName
                PluginErrorLog.record(info.id, message)
                Log.w("LuaScriptRuntime", "${info.id}: $message")
                if (rethrow) throw e
                null
            } finally {
                deadline = outer
            }
        }
    }

    /** Stops all further Lua calls; the reason is what callers see. */
    fun poison(reason: String) {
        // Only a reason is recorded; the executor and scope keep running until dispose.
        poisoned = reason
        PluginErrorLog.record(info.id, reason)
    }

    fun getEventStreamFailure(): String = eventStreamFailure

    /** Queues [event] for `on_event`; a full queue breaks the stream at this event's sequence. */
    fun fireEvent(event: PluginEvent) {
        // The sequence number is taken before the offer, so a rejected event's number marks the
        // gap.
        val seq = eventSequence.incrementAndGet()
        if (!eventQueue.offer(event) && firstMissingEvent == null) {
            eventStreamFailure = "queue_full"
            firstMissingEvent = seq
        }
        // trySend never suspends; once dispose has closed the channel, it fails and the call has
        // no further effect.
        wakeups.trySend(Unit)
    }

    fun invokeEventCallback(event: PluginEvent) {
        runGuarded(callbackTimeoutMs, false) {
            val fn = globals.get("on_event")
            // event.data goes through toLua, so maps and lists arrive as tables; a script without
            // on_event is skipped silently.
            if (fn.isfunction()) fn.call(LuaValue.valueOf(event.type), toLua(event.data)) else null
        }
    }

    fun invokeTranslateCallback(id: Int, method: String, text: String) {
        // A missing entry means the id was already handled or never registered, and the result is
        // dropped.
        val handlers = translateCallbacks.remove(id) ?: return
        runGuarded(callbackTimeoutMs, false) {
            val fn = handlers.get(method)
            if (fn.isfunction()) fn.call(LuaValue.valueOf(text)) else null
        }
    }

    /**
     * Returns null for an absent or non-function global, so an optional callback becomes a null
     * result rather than an error.
     */
    private fun function(name: String): LuaValue? = globals.get(name).takeIf { it.isfunction() }

    // ---- Tool panel ----

    override fun getPanelState(inputText: String): ToolPanelState =
        panelState.copy(inputText = panelInput)

    override fun onPanelInput(text: String) {
        // Stored before the script runs, so getPanelState reflects the text even if on_panel_input
        // fails or times out.
        panelInput = text
        runGuarded(callbackTimeoutMs, false) { function("on_panel_input")?.call(LuaValue.valueOf(text)) }
    }

    override fun onPanelAction(actionId: String) {
        // The input is captured now, so later typing does not change what this action receives.
        val input = panelInput
        // The spinner shows at once on the calling thread, before the action is queued on the
        // plugin thread.
        panelState = panelState.copy(loading = true)
        executor.execute {
            // Reset before the call so that only a set_loading made during this action counts.
            loadingSet = false
            val result = runGuarded(actionTimeoutMs, false) {
                function("on_panel_action")?.call(LuaValue.valueOf(actionId), LuaValue.valueOf(input))
            }?.arg1()
            // A returned table replaces the items; nil or any other value keeps whatever set_items
            // produced.
            if (result != null && result.istable()) panelState = panelState.copy(items = toItems(result))
            // An action that set its loading itself (work still on its way) keeps what it set.
            if (!loadingSet) panelState = panelState.copy(loading = false)
        }
    }

    override fun onPanelItemClick(itemId: String) {
        runGuarded(callbackTimeoutMs, false) { function("on_panel_item_click")?.call(LuaValue.valueOf(itemId)) }
    }

    /** The script's `transform_candidates(input, candidates)`, or null when it has none or fails. */
    fun transformCandidates(input: String, candidates: List<String>): List<String>? {
        val out = runGuarded(callbackTimeoutMs, false) {
            // The candidates become a 1-based Lua array, so ["a", "b"] arrives as {"a", "b"}.
            function("transform_candidates")?.call(
                LuaValue.valueOf(input),
                LuaValue.listOf(candidates.map { LuaValue.valueOf(it) }.toTypedArray()),
            )
        }?.arg1() ?: return null
        // Null here covers a missing function, an error, a timeout and a non-table result alike.
        if (!out.istable()) return null
        // Each element is turned into a string by tojstring, so numbers come back as their text.
        return (1..out.length()).map { out.get(it).tojstring() }
    }

    // ---- Settings ----

    override fun getSettingsSchema(): List<UiNode> {
        // A missing function, an error or a non-table result gives an empty schema.
        val list = runGuarded(callbackTimeoutMs, false) { function("get_settings_schema")?.call() }?.arg1()
        if (list == null || !list.istable()) return emptyList()
        return (1..list.length()).mapNotNull { i ->
            val t = list.get(i)
            // The type is matched against UiNodeType entry names ignoring case; an entry with no
            // matching type is dropped and the others are kept.
            val type = UiNodeType.entries
                .firstOrNull { it.name.equals(t.get("type").optjstring(""), true) } ?: return@mapNotNull null
            UiNode(
                type = type,
                key = t.get("key").optjstring(null),
                label = t.get("label").optjstring(null),
                value = t.get("value").optjstring(null),
                defaultValue = t.get("default").optjstring(null),
                options = t.get("options").let { o -> if (o.istable()) (1..o.length()).map { o.get(it).tojstring() } else emptyList() },
                placeholder = t.get("placeholder").optjstring(null),
                helpText = t.get("help").optjstring(null),
                unit = t.get("unit").optjstring(null),
                section = t.get("section").optjstring(null),
                required = t.get("required").optboolean(false),
            ).apply {
                val w = t.get("visible_when")
                // A two-element list such as {"mode", "advanced"} becomes the pair "mode" to
                // "advanced".
                if (w.istable()) visibleWhen = w.get(1).tojstring() to w.get(2).tojstring()
            }
        }
    }

    override fun getOptions(key: String): List<String>? {
        val o = runGuarded(callbackTimeoutMs, false) { function("get_options")?.call(LuaValue.valueOf(key)) }?.arg1()
        // Null rather than an empty list when there is no get_options or its result is not a
        // table.
        if (o == null || !o.istable()) return null
        return (1..o.length()).map { o.get(it).tojstring() }
    }

    /**
     * A nil result gives null; any other value is returned as its string form.
     */
    override suspend fun onAction(action: String): Any? =
        runGuarded(actionTimeoutMs, false) { function("on_settings_action")?.call(LuaValue.valueOf(action)) }
            ?.arg1()?.takeUnless { it.isnil() }?.tojstring()

    // ---- Emoji ----

    override fun getEmojis(query: EmojiQuery): List<PluginResultItem> {
        val list = runGuarded(callbackTimeoutMs, false) {
            // invoke passes three positional arguments, so a missing category or search still
            // arrives as nil in its place and top_k stays third.
            function("get_emojis")?.invoke(
                LuaValue.varargsOf(
                    arrayOf(
                        query.category?.let { LuaValue.valueOf(it) } ?: LuaValue.NIL,
                        query.searchText?.let { LuaValue.valueOf(it) } ?: LuaValue.NIL,
                        LuaValue.valueOf(query.topK),
                    ),
                ),
            )
        }?.arg1()
        // The topK cap is applied again here, so a script that returns more items is trimmed.
        return if (list != null && list.istable()) toItems(list).take(query.topK) else emptyList()
    }

    /**
     * Only checks that the global is a function; nothing runs, so no time limit applies.
     */
    override fun hasSettings(): Boolean = synchronized(luaLock) { function("get_settings_html") != null }

    override fun getSettingsHtml(): String =
        runGuarded(callbackTimeoutMs, false) { function("get_settings_html")?.call() }?.arg1()?.optjstring("") ?: ""

    override fun dispose() {
        // An earlier poison reason is kept; otherwise "disposed" blocks all later calls.
        poisoned = poisoned ?: "disposed"
        // Closing the wakeup channel ends the wait for further events.
        wakeups.close()
        // Connection closes are wrapped so that a failure in one does not skip the scope cancel
        // and executor shutdown.
        runCatching { hosts.ws?.close() }
        runCatching { hosts.sse?.close() }
        scope.cancel()
        executor.shutdownNow()
    }

    private fun toItems(list: LuaValue): List<PluginResultItem> =
        (1..list.length()).mapNotNull { i ->
            val t = list.get(i)
            when {
                // A plain string gets its 1-based index as id; for example, {"x", {id = "k", text
                // = "y"}} gives ("1", "x") and ("k", "y").
                t.isstring() -> PluginResultItem(i.toString(), t.tojstring())
                t.istable() -> PluginResultItem(
                    t.get("id").optjstring(i.toString()),
                    t.get("text").optjstring(""),
                    t.get("image").optjstring(null),
                    t.get("insert_text").optjstring(null),
                )
                else -> null
            }
        }

    // ---- Host API ----

    /** Fills the `xime` table with the host functions this plugin may call. */
    fun registerPluginApi(api: LuaTable) {
        // With no capabilities object, none of the capability-gated tables below is added.
        val caps = info.capabilities
        // Computed once here, so a locale change after the plugin loads is not reflected.
        api.set("ui_language", uiLanguageTag(Locale.getDefault()))
        api.set("plugin_id", info.id)
        api.set("log", fn1 { Log.i("Plugin/${info.id}", it.tojstring()); LuaValue.NIL })
        // config.get returns nil when there is no store or no value for the key.
        api.set("config", LuaTable().apply {
            set("get", fn1 { k -> hosts.config?.get(k.checkjstring())?.let { LuaValue.valueOf(it) } ?: LuaValue.NIL })
            set("set", fnN { a -> hosts.config?.set(a.checkjstring(1), a.tojstring(2)); LuaValue.NONE })
        })
        // set_items replaces the panel items at once, even in the middle of an action.
        api.set("panel", LuaTable().apply {
            set("set_items", fn1 { panelState = panelState.copy(items = toItems(it)); LuaValue.NIL })
            set("set_loading", fn1 { loadingSet = true; panelState = panelState.copy(loading = it.toboolean()); LuaValue.NIL })
        })
        api.set("http", LuaTable().apply {
            set("request", fnN { a ->
                val http = hosts.http ?: return@fnN LuaValue.varargsOf(LuaValue.NIL, LuaValue.valueOf("no network"))
                // The URL is required; the method defaults to GET, and the headers and body are
                // optional.
                val req = a.checktable(1)
                try {
                    val res = http.request(
                        req.get("method").optjstring("GET"), req.get("url").checkjstring(),
                        toStringMap(req.get("headers")), req.get("body").optjstring(null),
                    )
                    LuaTable().apply {
                        set("status", res.status)
                        set("body", res.body)
                        set("headers", toLua(res.headers))
                    }
                } catch (e: IOException) {
                    // Only IOException becomes a (nil, message) return; the listed success fields
                    // come from the response.
                    LuaValue.varargsOf(LuaValue.NIL, LuaValue.valueOf(e.message ?: "error"))
                }
            })
        })
        // The script's table carries url, headers and body as well as the on_event, on_error and
        // on_close handlers.
        api.set("sse", LuaTable().apply {
            set("connect", fn1 { req ->
                val handlers = req
                hosts.sse?.connect(req.get("url").checkjstring(), toStringMap(req.get("headers")), req.get("body").optjstring(null),
                    object : SseHostListener {
                        override fun onEvent(event: String?, data: String) {
                            // Each stream callback is its own guarded call with the short limit,
                            // so a slow handler fails alone without closing the stream.
                            runGuarded(callbackTimeoutMs, false) {
                                handlers.get("on_event").takeIf { it.isfunction() }
                                    ?.call(event?.let { LuaValue.valueOf(it) } ?: LuaValue.NIL, LuaValue.valueOf(data))
                            }
                        }
                        override fun onError(message: String) {
                            runGuarded(callbackTimeoutMs, false) { handlers.get("on_error").takeIf { it.isfunction() }?.call(LuaValue.valueOf(message)) }
                        }
                        override fun onClose() {
                            runGuarded(callbackTimeoutMs, false) { handlers.get("on_close").takeIf { it.isfunction() }?.call() }
                        }
                    })
                // connect returns nil whether or not an SSE host exists; without one, nothing
                // happens.
                LuaValue.NIL
            })
            set("close", fn0 { hosts.sse?.close(); LuaValue.NIL })
        })
        api.set("ws", LuaTable().apply {
            set("connect", fnN { a ->
                wsCallbacks = a.opttable(2, LuaTable())
                hosts.ws?.connect(a.checkjstring(1), toStringMap(a.arg(3)), LuaScriptRuntimeWsListener(this@LuaScriptRuntime))
                LuaValue.NONE
            })
            set("send", fn1 { LuaValue.valueOf(hosts.ws?.send(it.checkjstring()) ?: false) })
            set("close", fn0 { hosts.ws?.close(); LuaValue.NIL })
        })
        // The whole crypto table is absent when no crypto host is given, so scripts must check for
        // xime.crypto.
        hosts.crypto?.let { crypto ->
            api.set("crypto", LuaTable().apply {
                set("sha256", fn1 { LuaValue.valueOf(crypto.sha256Hex(it.checkjstring().toByteArray())) })
                set("hmac_sha256", fnN { a ->
                    LuaValue.valueOf(
                        crypto.hmacSha256(a.checkjstring(1).toByteArray(), a.checkjstring(2).toByteArray()).joinToString("") { "%02x".format(it) },
                    )
                })
                set("random_hex", fn1 { n -> LuaValue.valueOf(crypto.randomBytes(n.checkint()).joinToString("") { "%02x".format(it) }) })
            })
        }
        api.set("json", LuaTable().apply {
            set("decode", fn1 { s -> runCatching { toLua(JSONTokener(s.checkjstring()).nextValue()) }.getOrDefault(LuaValue.NIL) })
            set("encode", fn1 { v -> LuaValue.valueOf(toJson(v).toString()) })
        })
        if (caps?.clipboardRead == true) {
            api.set("clipboard", LuaTable().apply {
                set("get_text", fn0 { hosts.clipboard?.getText()?.let { LuaValue.valueOf(it) } ?: LuaValue.NIL })
            })
        }
        if (caps?.quickSendRead == true) {
            api.set("quick_send", LuaTable().apply {
                set("list", fn0 {
                    // Ids and timestamps become Lua numbers (doubles), and pinned becomes a
                    // boolean.
                    LuaValue.listOf(hosts.quickSend?.list().orEmpty().map { item ->
                        LuaTable().apply {
                            set("id", item.id.toDouble()); set("text", item.text); set("code", item.code)
                            set("timestamp", item.timestamp.toDouble()); set("pinned", LuaValue.valueOf(item.isPinned))
                        }
                    }.toTypedArray())
                })
            })
        }
        if (caps?.offlineTranslate == true) {
            api.set("translate", LuaTable().apply {
                set("status", fnN { a ->
                    val s = hosts.translate?.status(a.checkjstring(1), a.checkjstring(2))
                    // Without a translate host, status reports unsupported with progress -1 and
                    // size 0.
                    LuaTable().apply {
                        set("state", s?.state ?: OfflineTranslateHostApi.STATE_UNSUPPORTED)
                        set("progress", s?.progress ?: -1); set("size_mb", s?.sizeMb ?: 0)
                    }
                })
                set("download", fnN { a -> (hosts.translate ?: return@fnN LuaValue.valueOf("unsupported")).download(a.checkjstring(1), a.checkjstring(2))?.let { LuaValue.valueOf(it) } ?: LuaValue.NIL })
                set("translate", fnN { a -> LuaValue.valueOf(startTranslate(a.checkjstring(1), a.checkjstring(2), a.checkjstring(3), a.checktable(4))) })
                set("cancel", fn1 { hosts.translate?.cancel(it.checkint()); LuaValue.NIL })
            })
        }
    }

    private fun startTranslate(text: String, from: String, to: String, handlers: LuaValue): Int {
        // An id of -1 tells the script the translation did not start.
        val api = hosts.translate ?: return -1
        // The gate guards registered and early, which the listener can touch from another thread
        // before the id is known.
        val gate = Any()
        val registered = Ref.IntRef().apply { element = -1 }
        val early = ArrayList<Pair<String, String>>()
        val id = api.translate(text, from, to, LuaScriptRuntimeTranslateListener(gate, this, registered, early))
        // Handlers are stored before the id is published under the gate, so any result routed
        // through invokeTranslateCallback after that finds them.
        translateCallbacks[id] = handlers
        val pending = synchronized(gate) {
            // From here on, results go straight to invokeTranslateCallback; the early list is
            // emptied under the same lock so that none is lost or delivered twice.
            registered.element = id
            early.toList().also { early.clear() }
        }
        // Results that came before the id was known are delivered off the Lua lock held by this call.
        if (pending.isNotEmpty()) executor.execute { pending.forEach { (m, t) -> invokeTranslateCallback(id, m, t) } }
        return id
    }

    /**
     * A non-table gives an empty map; keys and values go through tojstring and keep the table's
     * iteration order.
     */
    private fun toStringMap(v: LuaValue): Map<String, String> {
        if (!v.istable()) return emptyMap()
        val out = LinkedHashMap<String, String>()
        var k = LuaValue.NIL
        while (true) {
            // next(k) yields the following key-value pair, and a nil key marks the end of the
            // table.
            val n = v.next(k)
            k = n.arg1()
            if (k.isnil()) break
            out[k.tojstring()] = n.arg(2).tojstring()
        }
        return out
    }

    private fun toLua(value: Any?): LuaValue = when (value) {
        // JSON null becomes nil, so in a table built from an object a null field is simply absent;
        // {"a": null} gives an empty table.
        null, JSONObject.NULL -> LuaValue.NIL
        is String -> LuaValue.valueOf(value)
        is Boolean -> LuaValue.valueOf(value)
        is Int -> LuaValue.valueOf(value)
        is Number -> LuaValue.valueOf(value.toDouble())
        is Map<*, *> -> LuaTable().apply { value.forEach { (k, v) -> set(k.toString(), toLua(v)) } }
        is List<*> -> LuaValue.listOf(value.map { toLua(it) }.toTypedArray())
        is JSONObject -> LuaTable().apply { value.keys().forEach { k -> set(k, toLua(value.opt(k))) } }
        is JSONArray -> LuaValue.listOf((0 until value.length()).map { toLua(value.opt(it)) }.toTypedArray())
        else -> LuaValue.valueOf(value.toString())
    }

    private fun toJson(v: LuaValue): Any = when {
        v.isnil() -> JSONObject.NULL
        v.isboolean() -> v.toboolean()
        v.type() == LuaValue.TNUMBER -> if (v.isinttype()) v.toint() else v.todouble()
        v.isstring() -> v.tojstring()
        // A table with a non-empty array part is written as a JSON array of elements 1..length,
        // and any other keys are left out.
        v.istable() && v.length() > 0 -> JSONArray().apply { for (i in 1..v.length()) put(toJson(v.get(i))) }
        // A table with no array part, including an empty one, becomes an object with every key
        // turned into a string.
        v.istable() -> JSONObject().apply { toStringKeys(v).forEach { k -> put(k, toJson(v.get(k))) } }
        else -> v.tojstring()
    }

    private fun toStringKeys(t: LuaValue): List<String> {
        val keys = ArrayList<String>()
        var k = LuaValue.NIL
        while (true) {
            k = t.next(k).arg1()
            if (k.isnil()) break
            keys += k.tojstring()
        }
        return keys
    }

    companion object {
        @JvmStatic
        fun newThread(runtime: LuaScriptRuntime, r: Runnable): Thread =
            Thread(r, "plugin-${runtime.info.id}").apply { isDaemon = true }

        @JvmStatic
        fun fireEventTask(runtime: LuaScriptRuntime, event: PluginEvent) = runtime.fireEvent(event)

        @JvmStatic
        fun registerPluginApiTask(runtime: LuaScriptRuntime, api: LuaTable) = runtime.registerPluginApi(api)

        /**
         * fn0, fn1 and fnN wrap Kotlin lambdas as luaj functions that take zero, one or any number
         * of arguments.
         */
        private fun fn0(body: () -> LuaValue) = object : ZeroArgFunction() {
            override fun call(): LuaValue = body()
        }

        private fun fn1(body: (LuaValue) -> LuaValue) = object : OneArgFunction() {
            override fun call(arg: LuaValue): LuaValue = body(arg)
        }

        private fun fnN(body: (Varargs) -> Varargs) = object : VarArgFunction() {
            override fun invoke(args: Varargs): Varargs = body(args)
        }
    }
}

