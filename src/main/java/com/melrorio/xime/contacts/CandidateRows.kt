/*
 * Parallel display rows, each tied back to the index of the candidate it came from.
 */
package com.melrorio.xime.contacts

/**
 * 展示行（文本/附注/动作）+ [origin]（每行对应的候选下标）。
 */
data class CandidateRows(
    val texts: ArrayList<String>,
    val comments: ArrayList<String>,
    val actions: List<String>,
    val origin: List<Int>,
) {
    /**
     * With no origin given, row i maps to candidate i.
     */
    constructor(texts: ArrayList<String>, comments: ArrayList<String>, actions: List<String>) : this(
        texts, comments, actions, texts.indices.map { it })
}
