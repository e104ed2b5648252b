/*
 * Holds group membership, hidden category tabs, tab order and each group's manual record order as
 * an immutable value, and every operation returns a changed copy. Because recordOrder is keyed by
 * group and lists clip ids, assigned and filter prune it so it stays consistent with members.
 * sortableTabs merges a stored tab order with the category tabs and group tabs.
 */
package com.melrorio.xime.clipboard

/** 剪贴板分组与系统分类标签的状态。 */
data class ClipboardGroupState(
    val groups: List<ClipboardGroup>,
    /** clipId -> groupId，一条记录至多属于一个分组。 */
    val members: Map<String, String>,
    val hidden: Set<ClipboardFilter>,
    /** 标签的展示顺序，存储的是各标签的 key。 */
    val tabOrder: List<String>,
    /** 每个分组内部的手动顺序：groupId -> clipId 列表。 */
    val recordOrder: Map<String, List<String>>
) {
    /** 将记录分配到分组；groupId 为空或分组不存在时移出分组，并清理不再属于原分组的组内顺序。 */
    fun assigned(groupId: String?, clipIds: Collection<String>): ClipboardGroupState {
        // A null or unknown groupId removes the clips from their group rather than mapping them to
        // a missing id. For example, assigned("g1", ["a"]) with no g1 in groups drops "a" from
        // members.
        val nextMembers = if (groupId != null && groups.any { it.id == groupId }) {
            members + clipIds.associateWith { groupId }
        } else {
            members - clipIds.toSet()
        }
        // Each list keeps only ids whose new group is still that key, so a clip moved from g1 to
        // g2 leaves g1's list. Lists that end up empty are removed.
        val nextRecordOrder = recordOrder
            .mapValues { (oldGroupId, ids) -> ids.filter { nextMembers[it] == oldGroupId } }
            .filterValues { it.isNotEmpty() }
        return copy(members = nextMembers, recordOrder = nextRecordOrder)
    }

    /**
     * Scans all members and returns 0 for an unknown id.
     */
    fun count(groupId: String): Int = members.count { it.value == groupId }

    /** [filter]'s tab shown ([hidden] false) or hidden in the clipboard panel. */
    fun setHidden(filter: ClipboardFilter, hidden: Boolean): ClipboardGroupState =
        copy(hidden = if (hidden) this.hidden + filter else this.hidden - filter)

    /** Only the groups [keep] accepts; the records of the others stay, in no group. */
    fun filter(keep: (ClipboardGroup) -> Boolean): ClipboardGroupState {
        val kept = groups.filter(keep)
        val ids = kept.mapTo(HashSet()) { it.id }
        return copy(
            groups = kept,
            members = members.filterValues { it in ids },
            tabOrder = tabOrder.filter { !it.startsWith("group:") || it.removePrefix("group:") in ids },
            recordOrder = recordOrder.filterKeys { it in ids },
        )
    }
    /**
     * Returns null when the clip is unassigned or its stored group id no longer matches any group.
     */
    fun groupOf(clipId: String): ClipboardGroup? = members[clipId]?.let { id -> groups.firstOrNull { it.id == id } }

    internal fun sortableTabs(order: List<String>): List<ClipboardTab> {
        // The map is keyed by token: categories (ALL excluded) use the enum name and groups use
        // their tab key. Insertion order puts categories before groups.
        val tabs = LinkedHashMap<String, ClipboardTab>()
        ClipboardFilter.entries.filter { it != ClipboardFilter.ALL }.forEach { tabs[it.name] = ClipboardTab.Category(it) }
        groups.forEach { group -> ClipboardTab.Group(group).let { tabs[it.key] = it } }
        return buildList {
            // Removing each matched token means duplicates and unknown tokens in order are
            // ignored. Unlisted tabs follow in map order. For example, with categories A and B and
            // one group G, an order holding only G's key yields G, A, B.
            order.forEach { token -> tabs.remove(token)?.let(::add) }
            addAll(tabs.values)
        }
    }
}
