/*
 * Bundles many small one-argument functions behind a single Function1, picked by the classId given
 * at construction. Each branch casts the argument to the type it expects and returns a value or
 * Unit. The branches cover NumberMemory entries, InputConnection cut and copy, hex and file-size
 * text, delayed main-thread runs, speech segment summaries, logging and JSON builder settings. A
 * wrong argument type fails with ClassCastException.
 */
package com.melrorio.xime.service

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.inputmethod.InputConnection

import com.melrorio.xime.runtime.adaptation.RuntimeObservation
import com.melrorio.xime.speech.SpeechRecognitionManager
import com.melrorio.xime.speech.SpeechSegment
import com.melrorio.xime.ui.theme.ThemeImagePlacement
import com.melrorio.xime.util.FileLogger

import java.io.File

class NumberMemoryLambda0(private val classId: Int) : Function1<Any?, Any?> {
    override fun invoke(_argument: Any?): Any? {
        val result: Any = when (classId) {
            0 -> {
                // Negating the count makes an ascending sort put the most used numbers first.
                val entry = _argument as Map.Entry<String, NumberMemory.Entry>
                -entry.value.count
            }

            1 -> {
                // Branches 1, 2, 4 and 6 return the string unchanged.
                val segment = _argument as String
                segment
            }

            2 -> {
                val segment = _argument as String
                segment
            }

            3 -> {
                val ic = _argument as InputConnection
                // Returns Unit, so the Boolean result of the cut action is dropped.
                ic.performContextMenuAction(android.R.id.cut)
                Unit
            }

            4 -> {
                val segment = _argument as String
                segment
            }

            5 -> {
                val ic = _argument as InputConnection
                ic.performContextMenuAction(android.R.id.copy)
                Unit
            }

            6 -> {
                val segment = _argument as String
                segment
            }

            7 -> {
                // Formats one byte as two lowercase hex digits.
                val byte = _argument as Byte
                "%02x".format(byte)
            }

            8 -> {
                val file = _argument as File
                val name = file.name
                // For a directory, the lengths of every regular file beneath it are summed.
                // Integer division truncates, so 1500 bytes reads as 1KB and anything under 1024
                // reads as 0KB.
                val size = if (file.isDirectory) {
                    file.walk().filter { it.isFile }.sumOf { it.length() }
                } else {
                    file.length()
                }
                "$name:${size / 1024}KB"
            }

            9 -> {
                // Branches 9, 24 and 25 all test for a regular file.
                val file = _argument as File
                file.isFile
            }

            10 -> {
                // Negating the time makes an ascending sort put the most recent entry first.
                val entry = _argument as Map.Entry<String, NumberMemory.Entry>
                -entry.value.lastUsed
            }

            11 -> {
                // Uses the same tab-separated line format that NumberHistory writes and parses.
                val entry = _argument as Map.Entry<String, NumberMemory.Entry>
                "${entry.key}\t${entry.value.count}\t${entry.value.lastUsed}\n"
            }

            12 -> {
                val entry = _argument as Map.Entry<String, NumberMemory.Entry>
                entry.value.count
            }

            13 -> {
                val entry = _argument as Map.Entry<String, NumberMemory.Entry>
                entry.value.lastUsed
            }

            14 -> {
                val function = _argument as () -> Unit
                // Runs the function on the main looper after 300 ms, the same delay
                // PairedSymbols.deferCaretCheck uses.
                Handler(Looper.getMainLooper()).postDelayed(PairedSymbolsLambda1(0, function), 300L)
                Unit
            }

            15 -> {
                val c = _argument as Context
                SpeechRecognitionManager(c)
            }

            16 -> {
                val segment = _argument as SpeechSegment
                segment.text
            }

            17 -> {
                val segment = _argument as SpeechSegment
                // The result is the language id, "/server=" and the serverPunctuation value, then
                // "/marks=" and whether the text holds any listed mark. For example, text "好的。"
                // gives marks=true, and text with none of the listed full- or half-width marks
                // gives false.
                val publicValue = segment.language.id + "/server=" + segment.serverPunctuation
                val candidateText = segment.text
                val markCount = candidateText.count { it in "，。？！、；,.?!;" }
                publicValue + "/marks=" + (markCount > 0)
            }

            18 -> {
                val m = _argument as MatchResult
                // Group 1 of the match picks the mark: 问号 gives ？, 逗号 gives ，, 句号 gives 。, and any
                // other word falls back to ！.
                val word = m.groupValues[1]
                when (word) {
                    "问号" -> "？"
                    "逗号" -> "，"
                    "句号" -> "。"
                    else -> "！"
                }
            }

            19 -> {
                val o = _argument as RuntimeObservation
                // The message joins the generation, the memory estimate, and each proposal's
                // proposed value and reasons; whatever FileLogger.i returns becomes the branch
                // result.
                FileLogger.i(
                    "RuntimeObservation",
                    buildString {
                        append("observation only: ")
                        append("generation=").append(o.generation)
                        append(", memory=").append(o.capabilities.memoryEstimate)
                        append(", animation=").append(o.proposal.animation.proposed).append('/').append(o.proposal.animation.reasons)
                        append(", keyGlow=").append(o.proposal.keyGlow.proposed).append('/').append(o.proposal.keyGlow.reasons)
                        append(", neuralAdmission=").append(o.proposal.neuralPrediction.proposed).append('/').append(o.proposal.neuralPrediction.reasons)
                        append(", correctionAdmission=").append(o.proposal.voiceCorrection.proposed).append('/').append(o.proposal.voiceCorrection.reasons)
                    },
                )
            }

            20 -> {
                val message = _argument as String
                FileLogger.w("InputDrop", message)
            }

            21 -> {
                val throwable = _argument as Throwable
                FileLogger.e("InputLifecycle", "Input action failed; subsequent input remains active", throwable)
            }

            22 -> {
                val throwable = _argument as Exception
                FileLogger.e("XimeInputMethodService", "Candidate UI update failed; keeping subsequent updates active", throwable)
            }

            23 -> {
                val entry = _argument as Map.Entry<*, *>
                val md5 = entry.key
                // The result is the key, a tab, then the placement's own encoding.
                val placement = entry.value as ThemeImagePlacement
                "$md5\t${placement.encode()}"
            }

            24 -> {
                val file = _argument as File
                file.isFile
            }

            25 -> {
                val file = _argument as File
                file.isFile
            }

            26 -> {
                val line = _argument as String
                line.isNotBlank()
            }

            27 -> {
                val line = _argument as String
                // The split has no limit, so empty fields between or after tabs are kept.
                line.split('\t')
            }

            28 -> {
                val builder = _argument as kotlinx.serialization.json.JsonBuilder
                with(builder) {
                    // Differs from the else branch only by also turning on pretty printing.
                    ignoreUnknownKeys = true
                    prettyPrint = true
                }
            }

            else -> {
                // Every classId other than 0 through 28 lands here, including negative ones.
                val builder = _argument as kotlinx.serialization.json.JsonBuilder
                with(builder) {
                    ignoreUnknownKeys = true
                }
            }
        }
        return result
    }
}
