package com.melrorio.xime.settings

/** The user's ordering and visibility choices for the layout rail menu. */
data class LayoutMenuPreferences(
    /** Saved ids, in the user's desired rail order. */
    val order: List<String>,
    /** Ids the user has hidden from the rail menu. */
    val hidden: Set<String>,
) {
    /** [installed] re-sorted by this ordering. Installed layouts not mentioned in [order]
     * append after the mentioned ones, keeping their installed relative order. */
    fun ordered(installed: List<InputLayout>): List<InputLayout> {
        val byId = installed.associateBy { it.id }
        // Saved ids with no installed layout are dropped; for example, order [b, x, a] over
        // installed [a, b, c] gives [b, a] here.
        val mentioned = order.mapNotNull { byId[it] }
        // That example then appends c, giving [b, a, c].
        val rest = installed.filter { it.id !in order }
        return mentioned + rest
    }

    /** The rail menu: [installed] minus hidden layouts, but never empty — if everything is
     * hidden, the first installed layout stays visible. */
    fun shown(installed: List<InputLayout>): List<InputLayout> {
        val visible = installed.filter { it.id !in hidden }
        // The fallback works only when something is installed; an empty installed list still
        // yields an empty menu.
        return if (visible.isNotEmpty()) visible else installed.take(1)
    }

    companion object
}
