/*
 * Orders trie node indices by the cost of reaching them at step last plus their own syllable cost.
 */
package com.melrorio.xime.glide

/** 按最后一步的路径代价加上节点的音节代价排序节点下标。 */
class CostComparator(
    private val cost: Array<FloatArray>,
    private val last: Int,
    private val glide: SyllableGlide,
) : Comparator<Any?> {
    override fun compare(a: Any?, b: Any?): Int {
        val i = (a as Number).toInt()
        // Each operand must be a Number that is a valid index into both cost[last] and
        // syllableCost.
        val v0 = cost[last][i] + ((glide.syllableCost as ArrayList<*>)[i] as Number).toFloat()
        val j = (b as Number).toInt()
        val v1 = cost[last][j] + ((glide.syllableCost as ArrayList<*>)[j] as Number).toFloat()
        return v0.compareTo(v1)
    }
}
