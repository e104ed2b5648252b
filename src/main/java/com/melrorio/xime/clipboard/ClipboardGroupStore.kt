/*
 * Loads clipboard group state from SharedPreferences once, at construction, and exposes it as a
 * StateFlow. Every change passes through update, which persists only the sections that differ and
 * then publishes the new state. add and assign both go through update, under the same instance
 * lock. Separately, the store keeps timestamped markers: addTarget is read with a ten-minute
 * expiry by addTargetGroup and consumed by takeAddTarget. get lazily creates one shared instance.
 */
package com.melrorio.xime.clipboard

import android.content.Context
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class ClipboardGroupStore(context: Context) {
    private val prefs = context.getSharedPreferences("clipboard_board", Context.MODE_PRIVATE)
    private val _state: MutableStateFlow<ClipboardGroupState>
    val state: StateFlow<ClipboardGroupState>
    @Volatile var keyboardEntry: Pair<String, Long>? = null
    @Volatile var returnTab: Pair<String, Long>? = null
    /** 待接续的新建分组（分组 id 与记录时间），10 分钟内有效。 */
    @Volatile var addTarget: Pair<String, Long>? = null
    fun addTargetGroup(): ClipboardGroup? {
        val (id, at) = addTarget ?: return null
        // The expiry is 10 * 60_000 = 600000 ms, so a target recorded at t stays valid while now -
        // t < 600000. This read leaves the marker in place.
        if (System.currentTimeMillis() - at >= 10 * 60_000L) return null
        return _state.value.groups.firstOrNull { it.id == id }
    }
    /** 取出并清除待接续的分组；已过期或分组已不存在时返回 null。 */
    fun takeAddTarget(): String? {
        // The marker is cleared before it is checked, so an expired or stale target is discarded
        // as well, and a second call returns null.
        val pending = addTarget; addTarget = null
        pending ?: return null
        val (id, at) = pending
        return if (System.currentTimeMillis() - at < 10 * 60_000L && _state.value.groups.any { it.id == id }) id else null
    }

    init {
        // Lines that decode to null are skipped, and among duplicate ids the first one wins.
        val groups = prefs.getString("groups", "").orEmpty().lineSequence()
            .mapNotNull(ClipboardGroup::decode).distinctBy { it.id }.toList()
        val ids = groups.mapTo(HashSet()) { it.id }
        // Each entry is groupId<TAB>clipId, split at the first tab, which may be neither the first
        // nor the last character. Entries for unknown groups are dropped.
        val members = prefs.getStringSet("group_members", emptySet()).orEmpty()
            .mapNotNull { raw -> raw.indexOf('\t').takeIf { it > 0 && it != raw.lastIndex }?.let { raw.substring(it + 1) to raw.substring(0, it) } }
            .filter { (_, groupId) -> groupId in ids }
            .toMap()
        // Unknown names and ALL are ignored.
        val hidden = prefs.getStringSet("hidden_categories", emptySet()).orEmpty()
            .mapNotNullTo(LinkedHashSet()) { name -> ClipboardFilter.entries.firstOrNull { it.name == name && it != ClipboardFilter.ALL } }
        // A missing key yields an empty order, so sortableTabs lists every tab in its default
        // order.
        val order = prefs.getString("tab_order", null)?.lines().orEmpty()
        // Lines are groupId<TAB>clipId. They are grouped per group in line order and are not
        // checked against members here.
        val recordOrder = prefs.getString("group_record_order", "").orEmpty()
            .lineSequence()
            .mapNotNull { line ->
                line.indexOf('\t').takeIf { it > 0 && it != line.lastIndex }
                    ?.let { separator -> line.substring(0, separator) to line.substring(separator + 1) }
            }
            .filter { (groupId, _) -> groupId in ids }
            .groupBy({ it.first }, { it.second })
        _state = MutableStateFlow(ClipboardGroupState(groups, members, hidden, order, recordOrder))
        state = _state.asStateFlow()
    }

    /** 返回错误原因；成功时返回 null。 */
    @Synchronized fun add(name: String, clipIds: Collection<String>): String? {
        val groups = _state.value.groups
        // add and update share the instance lock, so no other update can run between this name
        // check and the insertion.
        clipboardGroupNameError(name, null, groups)?.let { return it }
        // The id is "g" plus the current time in base 36. On a collision, x is appended until the
        // id is unique, for example g1a2b becomes g1a2bx.
        val id = run { var id = "g" + System.currentTimeMillis().toString(36); while (groups.any { it.id == id }) id += "x"; id }
        update { state ->
            val group = ClipboardGroup(id, name.trim())
            state.copy(
                groups = state.groups + group,
                members = state.members + clipIds.associateWith { id },
                tabOrder = state.tabOrder + ClipboardTab.Group(group).key
            )
        }
        return null
    }
    fun assign(groupId: String?, clipIds: Collection<String>) {
        // An empty selection skips update entirely.
        if (clipIds.isEmpty()) return
        update { it.assigned(groupId, clipIds) }
    }

    @Synchronized
    fun update(mutate: (ClipboardGroupState) -> ClipboardGroupState) {
        // Equal states, compared by data-class equality, skip both the write and the emission.
        val old = _state.value; val next = mutate(old); if (next == old) return
        // Members are written as groupId<TAB>clipId, which matches the parsing in init. The edit
        // is committed asynchronously with apply, and the flow value is set afterwards.
        prefs.edit().apply {
            if (next.groups != old.groups) putString("groups", next.groups.joinToString("\n") { it.encode() })
            if (next.members != old.members) putStringSet("group_members", next.members.mapTo(LinkedHashSet()) { (id, groupId) -> "$groupId\t$id" })
            if (next.hidden != old.hidden) putStringSet("hidden_categories", next.hidden.mapTo(LinkedHashSet()) { it.name })
            if (next.tabOrder != old.tabOrder) putString("tab_order", next.tabOrder.joinToString("\n"))
            if (next.recordOrder != old.recordOrder) putString("group_record_order", encodeRecordOrder(next.recordOrder))
        }.apply(); _state.value = next
    }

    companion object { @JvmField @Volatile var instance: ClipboardGroupStore? = null
        fun getInstance(context: Context) = get(context)
        /**
         * The volatile field is read without locking and then rechecked under the lock, so only
         * one store is built. The context is used only on that first creation.
         */
        fun get(context: Context) = instance ?: synchronized(this) { instance ?: ClipboardGroupStore(context).also { instance = it } } }
}
