/*
 * Keeps a process-wide contact index in step with the address book and answers candidate and
 * membership queries from it. sync checks for an enabled plugin that declares contacts capability
 * and for the read permission. If both are present, it registers one change observer and queues a
 * rebuild on a single background thread, where read collects names and ranked numbers and load
 * builds and publishes the index. A generation counter, bumped whenever indexing is switched off,
 * lets a rebuild that was already queued or running drop its result. suggest and isContactText
 * read only the current snapshot and give empty or false while it is null.
 */
package com.melrorio.xime.contacts

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.database.ContentObserver
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.provider.ContactsContract
import androidx.core.content.ContextCompat
import com.melrorio.xime.handwriting.HanziPinyin
import com.melrorio.xime.plugin.core.runtime.PluginManager
import com.melrorio.xime.settings.SettingsPreferences
import com.melrorio.xime.util.FileLogger
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicInteger

object ContactSuggestions {

    /**
     * Stops reading names at this count; numbers of contacts past the cap are ignored as well.
     */
    private const val MAX_CONTACTS = 5000

    /** 未建索引/无权限时为 null；后台任务串行读联系人并重建索引。 */
    @Volatile private var index: ContactIndex? = null
    /**
     * Set and cleared together by sync; both null means no observer is registered.
     */
    private var observedApp: Context? = null
    private var observer: ContentObserver? = null

    /** 开关：是否展示联系人姓名 / 号码。 */
    @Volatile var showNames = true
    @Volatile var showPhones = true

    /**
     * Bumped only when indexing is switched off; a load publishes only if the value it captured is
     * still current.
     */
    private val generation = AtomicInteger()
    /**
     * One daemon thread runs loads in order, so two rebuilds never overlap.
     */
    private val worker: ExecutorService = Executors.newSingleThreadExecutor { r ->
        Thread(r, "ContactSuggestions").apply { isDaemon = true }
    }
    private val main = Handler(Looper.getMainLooper())
    /**
     * Tags posted reloads so pending ones can be removed as a group.
     */
    private val RELOAD_TOKEN = Any()

    /** 该文本是否命中某个联系人的姓名或号码。 */
    fun isContactText(s: String?): Boolean {
        val i = index ?: return false
        val t = s?.trim() ?: return false
        // Trimmed text longer than 40 characters is never matched.
        if (t.isEmpty() || t.length > 40) return false
        if (i.names.contains(t)) return true
        // Text that is not a name is tried as a phone, so "+86 138 0000 0000" matches a contact
        // stored as "13800000000".
        val d = ContactIndex.normalizePhone(t)
        return d != null && i.phones.contains(d)
    }

    /**
     * Candidates for the typed [code]: each matching contact's name, and its first number when
     * numbers are shown, with the other part as the comment. Empty without an index.
     */
    fun suggest(code: String, t9: Boolean): List<ContactItem> {
        val i = index ?: return emptyList()
        // Codes shorter than two characters give nothing, even for a one-letter match.
        if (code.length < 2) return emptyList()
        // Each contact gives up to two items, both built from its first, highest-ranked number.
        // One is the name with the number as its comment, and the other is the number with the
        // name as its comment. Each item drops when its switch is off, and the number item also
        // drops when there is no number.
        return i.find(code, t9).flatMap { entry ->
            val phone = entry.phones.firstOrNull()
            listOfNotNull(
                ContactItem(entry.name, if (showPhones) phone.orEmpty() else "", isName = true).takeIf { showNames },
                phone?.let { ContactItem(it, entry.name, isName = false) }.takeIf { showPhones },
            )
        }
    }

    /**
     * True only when the manager is initialized and an installed plugin with this id declares
     * contacts capability; a null list or any throwable gives false.
     */
    fun isContactsPlugin(pluginId: String?): Boolean = try {
        PluginManager.isInitialized &&
            PluginManager.getAllInstallPlugins()?.any {
                it.id == pluginId && it.capabilities?.contacts == true
            } == true
    } catch (_: Throwable) {
        false
    }

    private fun load(context: Context, generation: Int) {
        try {
            val contacts = read(context)
            // HanziPinyin's table supplies the per-character readings for the pinyin keys.
            val built = ContactIndex.build(contacts, HanziPinyin.readTable(context)::lookup)
            // 仅当本轮仍是最新重建时写入，避免旧读取覆盖新快照。
            if (this.generation.get() == generation) index = built
            FileLogger.i("ContactSuggestions", "通讯录已读入：${built.names.size} 人")
        } catch (_: SecurityException) {
            // Losing permission mid-read clears the index, but only if this is still the current
            // generation.
            if (this.generation.get() == generation) index = null
        } catch (e: Exception) {
            // Any other failure leaves the previous index in place and is only logged.
            FileLogger.w("ContactSuggestions", "通讯录读取失败：${e.javaClass.simpleName}")
        }
    }

    /**
     * Reads names, then every phone row, and returns contacts in name-cursor order with numbers
     * sorted by PRIMARY_FIRST.
     */
    fun read(context: Context): ArrayList<ContactIndex.RawContact> {
        val resolver = context.contentResolver
        val names = LinkedHashMap<Long, String>()
        resolver.query(
            ContactsContract.Contacts.CONTENT_URI,
            arrayOf(ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME_PRIMARY),
            null, null, null,
        )?.use { cursor ->
            while (cursor.moveToNext() && names.size < MAX_CONTACTS) {
                // A null or blank name skips the row through continue, so it doesn't count toward
                // the cap; a repeated id overwrites the earlier name.
                names[cursor.getLong(0)] = cursor.getString(1)?.takeIf { it.isNotBlank() } ?: continue
            }
        }
        // 排序确定主号码：手机 > 默认号码 > 其他。
        val numbers = HashMap<Long, ArrayList<Pair<Int, String>>>()
        val projection = arrayOf(
            ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
            ContactsContract.CommonDataKinds.Phone.NUMBER,
            ContactsContract.CommonDataKinds.Phone.TYPE,
            ContactsContract.CommonDataKinds.Phone.IS_SUPER_PRIMARY,
        )
        resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection, null, null, null)
            ?.use { cursor ->
                while (cursor.moveToNext()) {
                    val id = cursor.getLong(0)
                    // Rows for contacts dropped above, for a blank name or by the cap, are
                    // skipped.
                    if (!names.containsKey(id)) continue
                    val number = cursor.getString(1)?.takeIf { it.isNotBlank() } ?: continue
                    // Mobile is 0, a non-mobile super-primary number is 1, anything else is 2;
                    // e.g. a default work number still sorts after any mobile.
                    val rank = when {
                        cursor.getInt(2) == ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE -> 0
                        cursor.getInt(3) != 0 -> 1
                        else -> 2
                    }
                    numbers.getOrPut(id) { ArrayList(1) }.add(rank to number)
                }
            }
        // Contacts with no numbers are still returned, with an empty phone list.
        return ArrayList<ContactIndex.RawContact>(names.size).apply {
            names.forEach { (id, name) ->
                add(
                    ContactIndex.RawContact(
                        name = name, phones =
                        ArrayList(numbers[id].orEmpty().sortedWith(PRIMARY_FIRST).map { it.second }),
                    ),
                )
            }
        }
    }

    /**
     * 有已启用的联系人插件且有读取权限→注册通讯录观察器并异步重建索引；
     * 否则清空本地索引并注销通讯录观察器。
     */
    fun sync(context: Context) {
        val appContext = context.applicationContext
        // Takes the first installed contacts-capable plugin that settings mark enabled; an
        // uninitialized manager or any throwable means none.
        val activePluginId = try {
            if (!PluginManager.isInitialized) {
                null
            } else {
                PluginManager.getAllInstallPlugins().firstOrNull {
                    it.capabilities?.contacts == true &&
                        SettingsPreferences.isPluginEnabled(appContext, it.id)
                }?.id
            }
        } catch (_: Throwable) {
            null
        }
        if (activePluginId == null ||
            ContextCompat.checkSelfPermission(appContext, Manifest.permission.READ_CONTACTS)
            != PackageManager.PERMISSION_GRANTED
        ) {
            // Bumping first makes any queued or running load discard its result, so the index
            // stays null after this.
            generation.incrementAndGet()
            index = null
            val oldContext = observedApp
            val oldObserver = observer
            // Unregister errors are ignored, and the fields are cleared either way.
            if (oldContext != null && oldObserver != null) {
                try {
                    oldContext.contentResolver.unregisterContentObserver(oldObserver)
                } catch (_: Throwable) {
                }
            }
            observer = null
            observedApp = null
            return
        }
        // Registers at most once while enabled; later syncs only queue a rebuild.
        if (observer == null) {
            val token = object : ContentObserver(main) {
                override fun onChange(selfChange: Boolean) {
                    // 丢弃尚未执行的重建请求，只保留最新一次。
                    main.removeCallbacksAndMessages(RELOAD_TOKEN)
                    // The posted sync rechecks plugin and permission before queuing a load, so a
                    // change can also switch indexing off.
                    main.postAtTime({ sync(appContext) }, RELOAD_TOKEN, SystemClock.uptimeMillis())
                }
            }
            try {
                // Descendant notifications are on, so changes under child URIs also trigger a
                // reload.
                appContext.contentResolver.registerContentObserver(
                    ContactsContract.Contacts.CONTENT_URI,
                    true,
                    token,
                )
                observer = token
                observedApp = appContext
            } catch (error: Throwable) {
                // On failure the observer stays null, so the next sync retries registration; the
                // rebuild below is queued regardless.
                FileLogger.w("ContactSuggestions", "通讯录变化监听失败：${error.message}")
            }
        }
        // Captured now, so a switch-off before the task runs invalidates it.
        val currentGeneration = generation.get()
        worker.execute { load(appContext, currentGeneration) }
    }

    /**
     * Sorts by rank, then by number text, so ties come out the same on every load.
     */
    private val PRIMARY_FIRST = Comparator<Pair<Int, String>> { a, b ->
        a.first.compareTo(b.first).takeIf { it != 0 } ?: a.second.compareTo(b.second)
    }
}
