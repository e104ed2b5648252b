package com.melrorio.xime.clipboard

import android.content.ClipData
import android.content.ClipDescription
import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.room3.TransactorKtExecuteSQLLambda
import androidx.room3.util.performSuspending
import androidx.sqlite.SQLiteConnection
import com.melrorio.xime.clipboard.db.ClipboardDao
import com.melrorio.xime.clipboard.db.ClipboardDao_Impl
import com.melrorio.xime.clipboard.db.ClipboardDatabase
import com.melrorio.xime.clipboard.db.ClipboardEntry
import com.melrorio.xime.settings.SettingsPreferences
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.transformLatest
import kotlinx.coroutines.launch
import com.melrorio.xime.clipboard.markNotSensitive as unmarkSensitive
import com.melrorio.xime.clipboard.updateClipboardItem as replaceItem

/**
 * The keyboard's clipboard history: listens to the system clipboard, stores copies in the Room
 * database and publishes the lists the board, the candidate bar and quick send show.
 */
class ClipboardManager(val context: Context) {
    /** A verification code found in a copy ([sms] false) or an SMS, shown until it expires. */
    data class VerificationCode(val id: Long, val text: String, val timestamp: Long, val sms: Boolean)

    val dao: ClipboardDao = ClipboardDatabase.getInstance(context).clipboardDao()
    val androidClipboardManager =
        context.getSystemService(Context.CLIPBOARD_SERVICE) as android.content.ClipboardManager
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val mainHandler = Handler(Looper.getMainLooper())
    private val listener = ClipboardChangeListener(0, this)

    val clipboardPinWriter = ClipboardPinWriter(scope, { id, pinned -> dao.setPinned(id, pinned) }) {
        Log.e("ClipboardManager", "Could not write a pin", it)
    }
    /** Completes once quick-send rows are pinned and grouped flags follow the group store. */
    val clipboardPinsReady get() = clipboardPinWriter.ready

    internal val _clipboardItems = MutableStateFlow<List<ClipboardItem>>(emptyList())
    val clipboardItems: StateFlow<List<ClipboardItem>> = _clipboardItems.asStateFlow()
    internal val _quickSendItems = MutableStateFlow<List<ClipboardItem>>(emptyList())
    val quickSendItems: StateFlow<List<ClipboardItem>> = _quickSendItems.asStateFlow()
    internal val _recentItems = MutableStateFlow<List<ClipboardItem>>(emptyList())
    internal val _unpinnedCount = MutableStateFlow(0)
    val unpinnedCount: StateFlow<Int> = _unpinnedCount.asStateFlow()
    internal val _room = MutableStateFlow(ClipboardRoom(0L, 2_097_152L, false))
    val room: StateFlow<ClipboardRoom> = _room.asStateFlow()
    internal val _clipboardChanged = MutableSharedFlow<ClipboardItem>(extraBufferCapacity = 16)
    val clipboardChanged: SharedFlow<ClipboardItem> = _clipboardChanged.asSharedFlow()
    private val _verificationCode = MutableStateFlow<VerificationCode?>(null)
    val verificationCode: StateFlow<VerificationCode?> = _verificationCode.asStateFlow()
    /** The board's search text. */
    val boardQuery = MutableStateFlow("")
    /** How many plain history rows the lists hold. */
    private val recentLimit = MutableStateFlow(historyLimits().maxCount.takeIf { it > 0 } ?: 5000)

    val images: ClipboardImages get() = ClipboardImages.getInstance(context)

    /** Set once the incognito notice was shown for the current incognito session. */
    var incognitoCopyNoticed = false
    /** Clips copied before this time are not recorded; Long.MAX_VALUE while not listening. */
    var listeningSince = Long.MAX_VALUE
    private var lastClipStamp = 0L
    private var codeIds = 0L

    init {
        scope.launch {
            dao.migrateQuickSendToPinned()
            // The rows' grouped flag, which spares them from trimming, follows the group store.
            ClipboardGroupStore.get(context).state.collect { state ->
                dao.syncGrouped(state.members.keys.mapNotNull { it.removePrefix("text:").toLongOrNull() })
                clipboardPinsReady.complete(Unit)
            }
        }
        scope.launch {
            recentLimit.transformLatest(ClipboardManagerFlatMapLambda(this@ClipboardManager))
                .collect(ClipboardManagerCollector(this@ClipboardManager, 1))
        }
        for (kind in 0..3) scope.launch(block = ClipboardManagerJob(this, kind))
    }

    /** Starts recording what is copied from now on. */
    fun startListening() {
        if (listeningSince != Long.MAX_VALUE) return
        listeningSince = System.currentTimeMillis()
        androidClipboardManager.addPrimaryClipChangedListener(listener)
    }

    fun stopListening() {
        androidClipboardManager.removePrimaryClipChangedListener(listener)
        listeningSince = Long.MAX_VALUE
    }

    /**
     * Reads the system clipboard and records its text; [force] marks a change event. An
     * unreadable clip is tried again later while [remaining] attempts are left.
     */
    fun readClipboard(remaining: Int, force: Boolean) {
        val clip = try {
            androidClipboardManager.primaryClip
        } catch (_: SecurityException) {
            null
        }
        if (clip == null || clip.itemCount == 0) {
            if (remaining > 0) mainHandler.postDelayed(ClipboardReadTask(this, remaining, force), 150L)
            return
        }
        val description = clip.description
        val stamp = description.timestamp
        // A change event is always a new clip; other reads skip clips already seen or copied
        // before listening began.
        if (!force && stamp != 0L && (stamp <= lastClipStamp || stamp < listeningSince)) return
        lastClipStamp = stamp
        if (SettingsPreferences.isIncognito(context)) {
            if (!incognitoCopyNoticed) {
                incognitoCopyNoticed = true
                mainHandler.post(ClipboardNoticeTask(this, 0))
            }
            return
        }
        // An image copied is kept among the board's images, not as the text of its address.
        val imageUri = clip.getItemAt(0).uri?.takeIf { description.hasMimeType("image/*") }
        if (imageUri != null) {
            scope.launch { images.importPickedImage(imageUri) }
            return
        }
        val parts = ArrayList<ClipPart>()
        for (i in 0 until clip.itemCount) {
            val item = clip.getItemAt(i)
            parts.add(ClipPart(item.text, item.uri?.toString(), item.intent?.toUri(0)) { item.coerceToText(context) })
        }
        val text = ClipboardExport.clipText(parts) ?: return
        val sensitive = description.extras?.getBoolean(ClipDescription.EXTRA_IS_SENSITIVE, false) == true
        val fromDevice = description.label?.endsWith("_received") == true
        VerificationCodeExtractor.extract(text)?.let { offerVerificationCode(it, false, 0L) }
        // A copied password is recorded only while "record passwords" (clipboard_sensitive_capture) is on; a code in it is still offered.
        if (sensitive && !SettingsPreferences.getPrefsPublic(context).getBoolean("clipboard_sensitive_capture", false)) return
        scope.launch(block = ClipboardManagerAddItem(this, text, sensitive, fromDevice))
    }

    /** Adds text received from another device (a paired computer or a sync plugin). */
    fun addReceived(text: String) {
        scope.launch(block = ClipboardManagerAddItem(this, text, false, true))
    }

    /** Shows [code] until it is used, dismissed or expires ([expiresAt] 0: ten minutes). */
    fun offerVerificationCode(code: String, sms: Boolean, expiresAt: Long) {
        val now = System.currentTimeMillis()
        val entry = VerificationCode(++codeIds, code, now, sms)
        _verificationCode.value = entry
        val until = if (sms) ClipboardExport.smsCodeExpiresAt(now, expiresAt) else now + 600_000L
        mainHandler.postDelayed(ClipboardExpiryTask(this, entry.id, if (sms) 1 else 0), (until - now).coerceAtLeast(0L))
    }

    /** Hides the code with this id, or any code when [id] is null. */
    fun dismissVerificationCode(id: Long?) {
        if (id == null || _verificationCode.value?.id == id) _verificationCode.value = null
    }

    fun expireSmsCode(id: Long) {
        if (_verificationCode.value?.let { it.sms && it.id == id } == true) _verificationCode.value = null
    }

    /** Removes sensitive history copied more than an hour ago. */
    fun deleteExpiredSensitive() {
        scope.launch { dao.deleteSensitiveHistoryBefore(System.currentTimeMillis() - 3_600_000L) }
    }

    fun historyLimits(): ClipboardHistoryLimits {
        val prefs = context.getSharedPreferences("clipboard_board", Context.MODE_PRIVATE)
        return ClipboardHistoryLimits(prefs.getInt("history_max_count", 300), prefs.getInt("history_keep_days", 0))
    }

    /** Stores the limits (0: no limit) and trims the history to them. */
    suspend fun setHistoryLimits(limits: ClipboardHistoryLimits) {
        context.getSharedPreferences("clipboard_board", Context.MODE_PRIVATE).edit()
            .putInt("history_max_count", limits.maxCount).putInt("history_keep_days", limits.keepDays).apply()
        recentLimit.value = limits.maxCount.takeIf { it > 0 } ?: 5000
        trimHistory()
    }

    suspend fun trimHistory() {
        val limits = historyLimits()
        val cutoff = if (limits.keepDays > 0) System.currentTimeMillis() - limits.keepDays * 86_400_000L else 0L
        dao.trimHistory(limits.maxCount, cutoff)
    }

    /**
     * Frees room for [bytes] more by dropping the oldest plain history (never [exceptId]); false,
     * and the refusal shown, when that can't be done.
     */
    @Suppress("UNCHECKED_CAST")
    suspend fun makeRoom(bytes: Long, exceptId: Long): Boolean {
        val db = (dao as ClipboardDao_Impl).__db
        while (true) {
            val stored = performSuspending(db, true, false,
                TransactorKtExecuteSQLLambda(2, null, 20) as suspend (SQLiteConnection) -> Long)
            val capacity = _room.value.capacityBytes
            if (stored + bytes <= capacity) return true
            val oldest = dao.getAll().lastOrNull { !it.isPinned && !it.grouped && it.id != exceptId }
            if (bytes > capacity || oldest == null) {
                _room.value = _room.value.copy(refused = true)
                return false
            }
            dao.deleteClipboardByIds(listOf(oldest.id))
        }
    }

    /** Gives search keys to rows stored without one (sensitive rows keep none). */
    suspend fun backfillSearchKeys() {
        while (true) {
            val batch = dao.missingSearchKeys()
            var keyed = 0
            for (row in batch) {
                val key = searchKey(row.text)
                if (key.isNotEmpty()) keyed++
                dao.setSearchKey(row.id, key)
            }
            if (keyed == 0) return
        }
    }

    fun setPinned(id: Long, pinned: Boolean) = clipboardPinWriter.set(id, pinned)

    /** Unpins every pinned record. */
    suspend fun unpin() {
        clipboardPinsReady.await()
        dao.getAll().filter { it.isPinned }.forEach { dao.setPinned(it.id, false) }
    }

    fun markNotSensitive(id: Long, text: String) {
        scope.launch { unmarkSensitive(id, text) }
    }

    fun updateClipboardItem(id: Long, newText: String, newCode: String?) {
        scope.launch { replaceItem(id, newText, newCode) }
    }

    fun delete(ids: Collection<Long>) {
        scope.launch { dao.deleteClipboardByIds(ids.toList()) }
    }

    fun clearUnpinned() {
        scope.launch(block = ClipboardManagerJob(this, 4))
    }

    fun clearAll() {
        scope.launch(block = ClipboardManagerJob(this, 5))
    }

    /** History matching [query] in its text or pinyin initials (T9 digits when [t9]). */
    suspend fun search(query: String, t9: Boolean = false): List<ClipboardItem> {
        val q = query.trim()
        if (q.isEmpty()) return _clipboardItems.value
        val pattern = "%" + q.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_") + "%"
        val rows = if (t9 && q.all { it in '0'..'9' }) dao.searchByDigits("%$q%") else dao.search(pattern)
        return rows.map(::toClipboardItem)
    }

    /** Lowercase letters and digits of [text], with each Han character as its pinyin initial. */
    fun searchKey(text: String): String = buildString {
        for (c in text.take(2000)) {
            when {
                c in 'a'..'z' || c in 'A'..'Z' || c in '0'..'9' -> append(c.lowercaseChar())
                Character.UnicodeScript.of(c.code) == Character.UnicodeScript.HAN ->
                    AndroidPinyinInitials.INSTANCE.initialOf(c)?.let { append(it) }
            }
        }
    }

    /** Every record but quick send, newest first, for export and backup. */
    suspend fun exportItems(): List<ClipboardItem> = dao.getAll().map(::toClipboardItem)

    suspend fun getAllItems(): List<ClipboardItem> = exportItems()

    /** Adds imported records; pinned and grouped ones keep their place, the rest join the history. */
    suspend fun importItems(clips: List<ImportedClip>): ClipboardImportResult {
        clipboardPinsReady.await()
        val store = ClipboardGroupStore.get(context)
        var added = 0
        var pinned = 0
        var existing = 0
        var notSaved = 0
        for (clip in clips) {
            val key = searchKey(clip.text)
            val stamp = clip.timestamp.takeIf { it > 0L } ?: System.currentTimeMillis()
            if (dao.findSameText(clip.text) != null && !clip.pinned && clip.group == null) {
                existing++
                continue
            }
            if (!makeRoom(clip.text.toByteArray().size.toLong() + key.length, -1L)) {
                notSaved++
                continue
            }
            when {
                clip.group != null -> {
                    dao.addToGroup(clip.text, clip.code, stamp, key)
                    val id = dao.findLatestByText(clip.text)?.id
                    val group = store.state.value.groups.firstOrNull { it.name == clip.group }?.id
                        ?: run { store.add(clip.group, emptyList()); store.state.value.groups.firstOrNull { it.name == clip.group }?.id }
                    if (id != null) store.assign(group, listOf("text:$id"))
                    added++
                }
                clip.pinned -> {
                    dao.addPinned(clip.text, clip.code, stamp, key)
                    pinned++
                }
                else -> {
                    dao.upsert(clip.text, stamp, key)
                    added++
                }
            }
        }
        val trimmed = dao.trimHistory(historyLimits().maxCount, 0L)
        return ClipboardImportResult(added, pinned, existing, notSaved, trimmed)
    }

    /** The text now on the system clipboard, or null. */
    fun getCurrentClipboardText(): String? = try {
        androidClipboardManager.primaryClip?.takeIf { it.itemCount > 0 }?.getItemAt(0)?.coerceToText(context)?.toString()
    } catch (_: SecurityException) {
        null
    }

    /** Puts the image at [url] on the system clipboard with [label]; false when that fails. */
    fun copyImageToSystemClipboard(url: String, label: String): Boolean = try {
        androidClipboardManager.setPrimaryClip(ClipData.newUri(context.contentResolver, label, Uri.parse(url)))
        true
    } catch (e: Exception) {
        Log.w("ClipboardManager", "image copy failed", e)
        false
    }

    /** A clip pasted by the keyboard is no longer offered in the candidate bar. */
    fun markConsumed(text: String) {
        scope.launch { dao.markConsumed(text) }
    }

    /** The records copied in the last seconds, for the candidate bar; none when that is off. */
    fun getRecentItems(showInCandidateBar: Boolean): List<ClipboardItem> =
        if (!showInCandidateBar) emptyList() else System.currentTimeMillis().let { now ->
            _recentItems.value.filter { !it.sensitive && !it.consumed && it.timestamp >= now - 10_000L }
        }

    companion object {
        @JvmField
        @Volatile
        var instance: ClipboardManager? = null

        @JvmStatic
        fun getInstance(context: Context): ClipboardManager = ClipboardExport.INSTANCE.getManagerInstance(context)

        @JvmStatic
        fun toClipboardItem(entry: ClipboardEntry): ClipboardItem = ClipboardItem(
            id = entry.id,
            text = entry.text,
            code = entry.code,
            timestamp = entry.timestamp,
            isPinned = entry.isPinned,
            isQuickSend = entry.isQuickSend,
            consumed = entry.consumed,
            sensitive = entry.sensitive,
        )
    }
}
