package com.melrorio.xime.clipboard

/** Built-in category tabs of the board. ALL is always shown; the others can be hidden. */
enum class ClipboardFilter(val label: String) {
    ALL("全部"),
    PINNED("固定"),
    LINK("链接"),
    NUMBER("数字"),
    IMAGE("图片");

    fun matches(card: ClipboardCard): Boolean = when (this) {
        ALL -> true
        PINNED -> card is ClipboardCard.Text && card.item.isPinned
        LINK -> card is ClipboardCard.Text && URL.containsMatchIn(card.item.text)
        NUMBER -> card is ClipboardCard.Text && NUMBER_RUN.containsMatchIn(card.item.text)
        IMAGE -> card is ClipboardCard.Image
    }

    private companion object {
        val URL = Regex("""(?i)\b(?:https?://|www\.)\S+""")
        val NUMBER_RUN = Regex("""\d{4,}""")
    }
}
