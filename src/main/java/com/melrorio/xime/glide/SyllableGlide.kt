package com.melrorio.xime.glide

/**
 * 拼音滑行引擎 — 音节匹配 + DP 路径推断。
 */
class SyllableGlide {
    lateinit var keyboard: GlideKeyboard
    /** The letter of each trie node (node 0, the root, holds a placeholder). */
    var char: ArrayList<Char> = ArrayList()
    var children: ArrayList<HashMap<Char, Int>> = ArrayList()
    /** The cost of ending a syllable at each node; NaN where none ends. */
    var syllableCost: ArrayList<Float> = ArrayList()
    var keys: CharArray = CharArray(0)
    var keyX: FloatArray = FloatArray(0)
    var keyY: FloatArray = FloatArray(0)

    /**
     * DP 松弛：沿 trie 前进一个字母；若当前节点是音节结尾，也可加上音节代价后从根节点重新开始。
     */
    fun relax(
        cost: Array<FloatArray>,
        prevStep: Array<IntArray>,
        prevNode: Array<IntArray>,
        from: Int,
        node: Int,
        step: Int,
        keyIndex: Int,
        newCost: Float
    ) {
        // A NaN entry marks a node that does not end a syllable.
        val c = keys[keyIndex]
        // First move: follow the key's letter from node. A null child means this move relaxes
        // nothing.
        val next = children[node][c]
        if (next != null) {
            val row = cost[step]
            // Strict less-than keeps the earlier back-pointer on ties.
            if (newCost < row[next]) {
                row[next] = newCost
                // prevStep holds the source step and prevNode the trie node, so a path can be
                // walked back from any cell.
                prevStep[step][next] = from
                prevNode[step][next] = node
            }
        }
        if (!syllableCost[node].isNaN()) {
            // Second move: end the syllable at node and take the same letter from the root, node
            // 0.
            val restart = children[0][c]
            if (restart != null) {
                // E.g. syllable cost 1.5 and newCost 2.0 give 3.5, which is kept only if it is
                // below cost[step][restart].
                val total = syllableCost[node] + newCost
                val row = cost[step]
                if (total < row[restart]) {
                    row[restart] = total
                    prevStep[step][restart] = from
                    prevNode[step][restart] = node
                }
            }
        }
    }
}
