/*
 * Builds one flagged list of the engine's suppressed and hidden candidates.
 */
package com.melrorio.xime.ui.settings

/** 读出被压制词（标 true）和隐藏词（标 false）；引擎准备失败时抛出 IllegalStateException。 */
internal suspend fun loadCandidateWords(context: android.content.Context): List<Pair<String, Boolean>> {
    check(com.melrorio.xime.rime.RimeConfigHelper.prepareEngine(context))
    val engine =com.melrorio.xime.rime.RimeEngine.getInstance()
    // Suppressed entries come first, so [a, b] and [c] give [(a,true), (b,true), (c,false)].
    return engine.suppressedCandidates.map { it to true } +
        engine.hiddenCandidates.map { it to false }
}
