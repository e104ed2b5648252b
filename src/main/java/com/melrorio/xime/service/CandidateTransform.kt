package com.melrorio.xime.service

import com.melrorio.xime.plugin.ExtensionManager
import com.melrorio.xime.plugin.core.lua.LuaScriptRuntime
import com.melrorio.xime.rime.RimeCandidate
import com.melrorio.xime.rime.RimeProcessResult

/**
 * The candidate transforms of plugins (capability candidate_transform): each running one may
 * rewrite the texts of a page of candidates. A rewritten candidate is still the engine's (it is
 * picked there and learned), but its new text is what goes into the editor ([CandidateAction]).
 */
class CandidateTransform {

    /**
     * The page [candidates] of [input] as the plugins rewrite it, one action a candidate; null when
     * no plugin changed anything (or in ASCII mode, where nothing is converted).
     */
    fun transform(
        input: String,
        preedit: String,
        candidates: List<RimeCandidate>,
        ascii: Boolean,
        firstPage: Boolean,
    ): CandidateTransformResult? {
        if (ascii || candidates.isEmpty()) return null
        val original = candidates.map { it.text }
        var texts = original
        for (info in ExtensionManager.getAllInstalledPlugins()) {
            if (info.capabilities?.candidateTransform != true) continue
            val plugin = ExtensionManager.getPluginById(info.id) as? LuaScriptRuntime ?: continue
            // A plugin that answers with another number of candidates leaves the page as it was.
            texts = plugin.transformCandidates(input, texts)?.takeIf { it.size == texts.size } ?: texts
        }
        if (texts == original) return null
        return CandidateTransformResult(
            ArrayList(candidates.mapIndexed { i, c -> c.copy(text = texts[i]) }),
            texts.mapIndexed { i, text -> CandidateAction(i, text) },
        )
    }

    /** [result]'s page as the plugins rewrite it, or null when they leave it as it is. */
    fun transformFor(result: RimeProcessResult): CandidateTransformResult? =
        transform(result.inputText, result.preeditText, result.candidates.toList(), result.isAsciiMode, !result.hasPrevPage)
}
