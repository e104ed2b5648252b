package com.melrorio.xime.clipboard

/** A user group of clipboard records; stored one a line as "id\tname". */
data class ClipboardGroup(val id: String, val name: String) {
    fun encode(): String = "$id\t$name"

    companion object {
        fun decode(line: String): ClipboardGroup? {
            val tab = line.indexOf('\t')
            if (tab <= 0 || tab == line.lastIndex) return null
            return ClipboardGroup(line.substring(0, tab), line.substring(tab + 1))
        }
    }
}

/** Why [name] can't name a group (blank, too long, or taken by another group), or null. */
fun clipboardGroupNameError(name: String, selfId: String?, groups: List<ClipboardGroup>): String? {
    val trimmed = name.trim()
    return when {
        trimmed.isEmpty() -> "分组名不能为空"
        trimmed.length > 20 -> "分组名最多 20 个字"
        '\t' in trimmed || '\n' in trimmed -> "分组名不能含换行或制表符"
        groups.any { it.id != selfId && it.name == trimmed } -> "已有同名分组"
        else -> null
    }
}

/** One "groupId\tclipId" line per record, in each group's manual order. */
internal fun encodeRecordOrder(order: Map<String, List<String>>): String =
    order.flatMap { (groupId, ids) -> ids.map { "$groupId\t$it" } }.joinToString("\n")
