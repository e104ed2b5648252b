/*
 * Bundles a dozen unrelated no-argument actions into one callable. The constructor stores two
 * untyped values, a Boolean and a selector, and invoke() casts the values to whatever the branch
 * chosen by classId expects. The same fields therefore mean different things in each branch, so
 * callers must pass values whose runtime types match that branch, or the cast throws
 * ClassCastException. Branch 0 forwards to RimeEngine.flagTextTask and branch 2 returns a nullable
 * Rect. Branch 1 either returns Unit or throws, and every other branch writes UI or preference
 * state and returns Unit.
 */
package com.melrorio.xime.rime

import android.content.Context
import android.database.SQLException
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Rect
import androidx.room3.coroutines.ConnectionPoolImpl
import androidx.sqlite.throwSQLiteException
import com.melrorio.xime.clipboard.ClipboardCard
import com.melrorio.xime.handwriting.training.ContributePromptDeck
import com.melrorio.xime.handwriting.training.HandwritingContribution
import com.melrorio.xime.handwriting.training.TrainingBank
import com.melrorio.xime.service.XimeInputMethodService
import com.melrorio.xime.settings.FrostedGlassPreferences
import com.melrorio.xime.settings.FrostedGlassProfiles
import com.melrorio.xime.settings.SettingsPreferences
import com.melrorio.xime.ui.keyboard.CandidateBarState
import com.melrorio.xime.ui.keyboard.KeyGapLightField
import com.melrorio.xime.ui.settings.GuideText
import com.melrorio.xime.ui.settings.HandwritingTrainingViewModel
import com.melrorio.xime.ui.settings.IconSettingsScreenLambda14
import com.melrorio.xime.ui.settings.TrainingEvent
import com.melrorio.xime.ui.theme.KeyboardBackgroundMotion
import com.melrorio.xime.viewmodel.CellDictionaryViewModel
import kotlin.coroutines.CoroutineContext

class RimeEngineLambda4 : () -> Any? {
    val first: Any?
    val second: Any?
    val flag: Boolean
    val classId: Int

    /**
     * The primary constructor stores the fields exactly as given.
     */
    constructor(first: Any?, second: Any?, flag: Boolean, classId: Int) {
        this.first = first
        this.second = second
        this.flag = flag
        this.classId = classId
    }

    /**
     * These constructors only reorder the arguments and delegate unchanged, so the one a call site
     * uses has no effect on invoke().
     */
    constructor(first: Any?, flag: Boolean, second: Any?, classId: Int) : this(first, second, flag, classId)
    constructor(flag: Boolean, first: Any?, second: Any?, classId: Int) : this(first, second, flag, classId)

    /**
     * Dispatches on classId. Any value outside 0..11 falls to the else branch, which casts first
     * to CellDictionaryViewModel and passes second and flag to its store's select.
     */
    override fun invoke(): Any? {
        when (classId) {
            0 -> {
                return RimeEngine.flagTextTask(first as RimeEngine, flag, second as String)
            }
            1 -> {
                val pool = first as ConnectionPoolImpl
                val context = second as CoroutineContext
                // flag only picks the word in the timeout message: true reports a reader
                // connection, false a writer.
                val kind = if (flag) "reader" else "writer"
                val builder = StringBuilder()
                builder.append("Timed out attempting to acquire a $kind connection.")
                builder.append("\n\n")
                builder.append("Request coroutine: $context")
                builder.append("\n\nWriter pool:\n")
                // The writer pool is dumped before the reader pool, and both append into the same
                // builder that becomes the exception message.
                pool.writers.dump(builder)
                builder.append("Reader pool:")
                builder.append('\n')
                pool.readers.dump(builder)
                val message = builder.toString()
                // The exception is thrown and caught locally so that pool.onTimeout decides the
                // outcome: 1 rethrows it to the caller, 2 prints its stack trace and returns Unit,
                // and any other value returns Unit silently.
                try {
                    // 5 = SQLITE_BUSY
                    throwSQLiteException(5, message)
                } catch (e: SQLException) {
                    val onTimeout = pool.onTimeout
                    if (onTimeout == 1) {
                        throw e
                    }
                    if (onTimeout == 2) {
                        e.printStackTrace()
                    }
                    return Unit
                }
            }
            2 -> {
                val service = first as XimeInputMethodService
                // With flag set, the rectangle comes from the service's handwritingFooterCard.
                // Otherwise second must be a State whose value is read instead. Either value is
                // cast to a nullable Rect, so null passes through.
                val geom = if (flag) service.handwritingFooterCard.value else (second as State<*>).value
                return geom as Rect?
            }
            3 -> {
                // state[0] remembers the last flag in a one-element array. Work happens only when
                // flag differs from it, so repeated calls with the same flag do nothing after the
                // first.
                val state = (first as BooleanArray)
                val field = second as KeyGapLightField
                if (state[0] != flag) {
                    state[0] = flag
                    val modeSnap = field.config
                    val pendingAim = field.aimPoint
                    // The pending aim point is taken and cleared before any check below, so it is
                    // consumed even when no wave ends up drawn.
                    field.aimPoint = null
                    if (modeSnap.enabled && modeSnap.switch_) {
                        // A missing motionScale counts as 1, and a scale of zero or less skips the
                        // wave.
                        val ms = field.motionScale?.scaleFactor ?: 1f
                        if (!(ms <= 0f)) {
                            val netCache = field.ensureNet()
                            if (netCache != null) {
                                val layer = field.layer
                                val attached = layer?.takeIf { it.isAttached }
                                if (attached != null) {
                                    val size = attached.size
                                    // When flag is true, the wave is centred on caseAnchor,
                                    // falling back to lastTouch. When flag is false, the consumed
                                    // aim point is preferred, then lastTouch, then caseAnchor. If
                                    // every choice is null, no wave is drawn.
                                    val entryCenter = if (flag) {
                                        field.centerOf(field.caseAnchor, netCache) ?: field.centerOf(field.lastTouch, netCache)
                                    } else {
                                        pendingAim ?: field.centerOf(field.lastTouch, netCache) ?: field.centerOf(field.caseAnchor, netCache)
                                    }
                                    if (entryCenter != null) {
                                        field.wave(
                                            entryCenter,
                                            flag,
                                            size.width,
                                            size.height,
                                            ms,
                                        )
                                    }
                                }
                            }
                        }
                    }
                }
                return Unit
            }
            4 -> {
                val motion = first as KeyboardBackgroundMotion
                val switchState = second as MutableState<Boolean>
                val current = switchState.value
                // covered equals current || flag. For example, current false and flag true gives
                // true; only both false gives false.
                motion.covered = !(!current && !flag)
                return Unit
            }
            5 -> {
                val targetState = first as CandidateBarState
                val cachedState = second as MutableState<CandidateBarState?>
                // ChineseCandidates and AssociationOnly states are remembered in cachedState. Idle
                // clears the cache only when flag is false, and any other state leaves the cache
                // as it was.
                if (targetState is CandidateBarState.ChineseCandidates || targetState is CandidateBarState.AssociationOnly) {
                    cachedState.value = targetState
                } else if (targetState is CandidateBarState.Idle && !flag) {
                    cachedState.value = null
                }
                return Unit
            }
            6 -> {
                val cardTarget = (first as ClipboardCard.Text).key
                val cardState = second as MutableState<Set<Any?>>
                // flag true removes the card's key from the set and false adds it. Either way a
                // new set is assigned rather than the old one being mutated.
                cardState.value = if (flag) cardState.value - cardTarget else cardState.value + cardTarget
                return Unit
            }
            7 -> {
                val handler = first as (Any?) -> Any?
                val payload = second as String
                // The handler receives the payload string when flag is true and null otherwise.
                val outcome = if (flag) payload else null
                handler(outcome)
                return Unit
            }
            8 -> {
                val viewModel = first as HandwritingTrainingViewModel
                val app = viewModel.application
                val channel = viewModel.`_events`
                val bankText = second as MutableState<String>
                // Both paths select the Contribute bank, but only after the draft yields at least
                // one prompt. An empty result emits a message event instead and leaves preferences
                // and the bank untouched.
                val selectedBank = TrainingBank.Contribute
                // flag true treats the draft as a paragraph through
                // ContributePromptDeck.paragraph; false splits it with ownHandwriting.
                if (flag) {
                    val draft = bankText.value
                    val prompts = ContributePromptDeck.paragraph(draft)
                    if (prompts.isEmpty()) {
                        channel.tryEmit(TrainingEvent.Message("\u5148\u7c98\u8d34\u6216\u8f93\u5165\u4e00\u6bb5\u8bdd"))
                    } else {
                        // The trimmed draft is saved under paragraph_text, and the Paragraph
                        // position is reset to 0 before the bank is selected.
                        app.getSharedPreferences("handwriting_contribute", 0).edit()
                            .putString("paragraph_text", draft.trim()).apply()
                        HandwritingContribution.setPosition(app, ContributePromptDeck.Choice.Paragraph, 0)
                        viewModel.selectBank(selectedBank)
                    }
                } else {
                    val draft = bankText.value
                    val split = ContributePromptDeck.ownHandwriting(draft)
                    // tooLong is the count ownHandwriting reports as dropped. When no prompt
                    // remains, it chooses which message is emitted. When prompts remain and the
                    // count is above zero, a warning carrying that count is emitted after the bank
                    // is selected.
                    val dropped = split.tooLong
                    if (split.prompts.isEmpty()) {
                        val note = if (dropped > 0) "\u6bcf\u4e2a\u6700\u591a 8 \u4e2a\u5b57\uff0c\u7528\u7a7a\u683c\u5206\u5f00" else "\u5148\u8f93\u5165\u60f3\u5199\u7684\u5b57\u6216\u8bcd"
                        channel.tryEmit(TrainingEvent.Message(note))
                    } else {
                        app.getSharedPreferences("handwriting_contribute", 0).edit()
                            .putString("own_text", draft.trim()).apply()
                        HandwritingContribution.setPosition(app, ContributePromptDeck.Choice.Own, 0)
                        viewModel.selectBank(selectedBank)
                        if (dropped > 0) {
                            val warning = "$dropped \u4e2a\u8d85\u8fc7 8 \u4e2a\u5b57\uff0c\u6ca1\u6709\u51fa\u9898"
                            channel.tryEmit(TrainingEvent.Message(warning))
                        }
                    }
                }
                return Unit
            }
            9 -> {
                val host = first as Context
                val changeCode = second as () -> Any?
                val showHtml = flag
                // The same Context and the flag go into the IconSettingsScreenLambda14 built here,
                // while changeCode is handed to GuideText.changeAppearance unchanged.
                GuideText.changeAppearance(
                    host,
                    changeCode,
                    IconSettingsScreenLambda14(0, host, showHtml),
                )
                return Unit
            }
            10 -> {
                val errorState = first as MutableState<Boolean?>
                val resultState = second as MutableState<Any?>
                // Exactly one state is written: flag true sets the error state to true, and false
                // clears the result to null. Neither path resets the other state.
                if (flag) {
                    errorState.value = true
                } else {
                    resultState.value = null
                }
                return Unit
            }
            11 -> {
                val global = first as FrostedGlassProfiles
                val prefCtx = second as Context
                val isLiquid = flag
                // Turning liquid on first saves the result of withEnabled(true) when dark is not
                // already enabled; turning it off saves no profiles. The liquid setting itself is
                // saved in both cases, after any profile save.
                if (isLiquid) {
                    val syncedDark = global.dark.enabled
                    if (!syncedDark) {
                        val darkProfile = global.withEnabled(true)
                        FrostedGlassPreferences.saveProfiles(prefCtx, darkProfile)
                    }
                }
                SettingsPreferences.setGlassLiquid(prefCtx, isLiquid)
                return Unit
            }
            else -> {
                (first as CellDictionaryViewModel).store.select(second as String, flag)
                return Unit
            }
        }
    }
}
