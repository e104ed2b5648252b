/*
 * A single function object whose classId, fixed at construction, picks one of many unrelated
 * one-argument operations. The operations read titles and ids, filter and parse contributed prompt
 * lines, select pair components, draw two icon paths, remove retired candidate model files, and
 * forward Lua varargs to script runtime entry points. Each branch casts its argument to the type
 * it expects, so a wrong argument type for an id throws ClassCastException. Any id not matched
 * from 0 to 28, negatives included, falls to the script action branch.
 */
package com.melrorio.xime.model

import android.content.Context
import androidx.compose.ui.graphics.vector.PathBuilder
import com.melrorio.xime.handwriting.training.ContributePromptDeck.GlidePrompt
import com.melrorio.xime.handwriting.training.TrainingPrompt
import com.melrorio.xime.handwriting.training.TrainingPromptType
import com.melrorio.xime.platform.PlatformFeature
import com.melrorio.xime.plugin.core.api.ClipboardProfile
import com.melrorio.xime.plugin.core.lua.LuaScriptRuntime
import com.melrorio.xime.util.FileLogger
import java.io.File
import java.util.Locale
import org.luaj.vm2.Varargs

class SetupGuideLambda1(classId: Int) : Function1<Any?, Any?> {
    private val classId: Int = classId

    override fun invoke(p1: Any?): Any? {
        when (classId) {
            0 -> {
                return (p1 as MemoryExtra).title
            }

            1 -> {
                return GlidePrompt(p1 as String)
            }

            2 -> {
                // True only when the first element equals "word"; an empty list throws
                // IndexOutOfBoundsException.
                return (p1 as List<*>)[0] == "word"
            }

            3 -> {
                val line = p1 as String
                // The "#" test looks at the raw line, so "  # note" is kept while "# note" is
                // dropped.
                return !(line.isBlank() || line.startsWith("#"))
            }

            4 -> {
                return (p1 as String).split(*charArrayOf())
            }

            5 -> {
                // Parses a contributed line into a prompt: word, reading and an optional hint.
                val line = p1 as String
                if (line.isBlank() || line.startsWith("#")) {
                    return null
                }
                val parts = line.split(*charArrayOf())
                if (parts.size < 2 || parts[1].isBlank()) {
                    return null
                }
                // Both fields are trimmed before use, so a word "ab" with reading "a b" gives the
                // id "contribute:ab:a b".
                val word = parts[0].trim()
                val reading = parts[1].trim()
                val id = "contribute:" + word + ":" + reading
                // A missing or blank third field leaves the hint null.
                val hint = parts.getOrNull(2)?.trim()?.takeIf { it.isNotEmpty() }
                return TrainingPrompt(id, TrainingPromptType.Chinese, reading, null, "contribute", false, hint, false, word)
            }

            6 -> {
                return (p1 as TrainingPrompt).id
            }

            7 -> {
                val value = ((p1 as Pair<*, *>).second as Number).toFloat()
                // Keeps pairs whose second value lies in the inclusive range 0.01 to 1.3: 1.3
                // passes, 0.005 fails.
                return value in 0.01f..1.3f
            }

            8 -> {
                return (p1 as Pair<*, *>).second as Comparable<*>
            }

            9 -> {
                return (p1 as Pair<*, *>).first as Comparable<*>
            }

            10 -> {
                return (p1 as Pair<*, *>).first as Char
            }

            11 -> {
                val builder = p1 as PathBuilder
                // Closes a shape bounded by two radius-9 arcs between (14,3) and (21,16): the
                // first takes the large arc and the second the small one with the opposite sweep
                // flag.
                builder.moveTo(14f, 3f)
                builder.arcTo(9f, 9f, 0f, true, false, 21f, 16f)
                builder.arcTo(9f, 9f, 0f, false, true, 14f, 3f)
                builder.close()
                return Unit
            }

            12 -> {
                val builder = p1 as PathBuilder
                builder.moveTo(12f, 3f)
                // Two half arcs through (12,3) and (12,21) make a full circle of radius 9 centred
                // at (12,12). One arc cannot do this, because an arc whose endpoints coincide
                // draws nothing.
                builder.arcTo(9f, 9f, 0f, true, false, 12f, 21f)
                builder.arcTo(9f, 9f, 0f, true, false, 12f, 3f)
                builder.close()
                return Unit
            }

            13 -> {
                return (p1 as String).split(*charArrayOf())
            }

            14 -> {
                // True only for lists of exactly four elements.
                return (p1 as List<*>).size == 4
            }

            15 -> {
                CandidateModelAssets.dropSupersededGrammar(p1 as Context)
                return Unit
            }

            16 -> {
                CandidateModelAssets.dropUnusedNgramVariant(p1 as Context)
                return Unit
            }

            17 -> {
                val context = p1 as Context
                for (info in CandidateModelAssets.catalog()) {
                    val versions = info.versions
                    val id = info.id
                    // Only models whose versions are all retired are removed; the T9 grammar is kept.
                    if (versions.isEmpty() || versions.any { !it.retired } || id == "t9-grammar") {
                        continue
                    }
                    // Names are gathered across all versions and made distinct, so each file is
                    // checked once per model.
                    val fileNames = versions.flatMap { it.files }.map { it.name }.distinct()
                    for (fileName in fileNames) {
                        // A model counts as present if any of its files is found in either the
                        // shared "rime" folder or "models/<id>".
                        if (!modelDownloadFile(File(context.filesDir, "rime"), fileName).exists() &&
                            !modelDownloadFile(File(File(context.filesDir, "models"), id), fileName).exists()
                        ) {
                            continue
                        }
                        // The stored download is deleted only if deleteModel returns true. The
                        // loop then breaks, so each model is deleted at most once however many of
                        // its files exist.
                        if (!(ModelManager.deleteModel(context, info) && ModelManager.deleteStoredDownload(context, info))) {
                            // Logs a warning carrying the model id when either deletion reports
                            // failure.
                            FileLogger.w("CandidateModels", "" + id + "")
                        }
                        break
                    }
                }
                return Unit
            }

            18 -> {
                return Unit
            }

            19 -> {
                // May return null when the throwable has no cause.
                return (p1 as Throwable).cause
            }

            20 -> {
                return (p1 as File).isFile
            }

            21 -> {
                return Unit
            }

            22 -> {
                return (p1 as MemoryExtra).title
            }

            23 -> {
                // Locale.ROOT keeps the lowercased name the same on every device locale.
                return (p1 as PlatformFeature).name.lowercase(Locale.ROOT)
            }

            24 -> {
                val feature = p1 as PlatformFeature
                // A feature named FOO with minSdk 30 gives "foo(30)".
                return feature.name.lowercase(Locale.ROOT) + "(" + feature.minSdk + ")"
            }

            25 -> {
                return ClipboardProfile.formatByte(p1 as Byte)
            }

            26 -> {
                return LuaScriptRuntime.invokeScriptHook(p1 as Varargs)
            }

            27 -> {
                return LuaScriptRuntime.invokeScriptCommand(p1 as Varargs)
            }

            28 -> {
                return LuaScriptRuntime.invokeScriptQuery(p1 as Varargs)
            }

            else -> {
                // Reached for every classId not matched above, not just 29.
                return LuaScriptRuntime.invokeScriptAction(p1 as Varargs)
            }
        }
    }
}
