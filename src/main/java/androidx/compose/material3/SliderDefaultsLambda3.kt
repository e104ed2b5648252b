/*
 * Runs one of thirty bodies chosen by classId, each casting target and the three call arguments to
 * the types that body expects. The bodies include a slider measure step that reports a corner-size
 * alignment line and a text-field action that sets the selection. Two bodies build magnifier
 * modifiers for two kinds of selection manager, and two handle the end of a speech region, one for
 * a local session and one for a caption session. The remaining bodies are composable content
 * blocks for keyboard and settings screens; they take the Composer as p2 and changed flags as p3,
 * and either emit content or skip to the group end. An instance keeps only the classId and target
 * fixed at construction, so no state passes between calls or between bodies.
 */
package androidx.compose.material3

import ai.onnxruntime.`MapInfo$$ExternalSyntheticOutline0`
import androidx.camera.core.internal.ViewPorts
import androidx.compose.foundation.ImageKt
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.layout.BoxKt
import androidx.compose.foundation.layout.ColumnKt
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.OffsetKt
import androidx.compose.foundation.layout.RowKt
import androidx.compose.foundation.layout.SizeKt
import androidx.compose.foundation.text.HandleState
import androidx.compose.foundation.text.input.internal.CoreTextFieldSemanticsModifierNode
import androidx.compose.foundation.text.selection.SelectionMagnifierKt
import androidx.compose.foundation.text.selection.SelectionManager
import androidx.compose.foundation.text.selection.TextFieldSelectionManager
import androidx.compose.runtime.Composer
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.`Recomposer$$ExternalSyntheticLambda6`
import androidx.compose.runtime.State
import androidx.compose.runtime.Updater
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.ZIndexModifierKt
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorKt
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.platform.CompositionLocalsKt
import androidx.compose.ui.text.ParagraphKt
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntSize
import coil.compose.`ContentPainterNode$$ExternalSyntheticLambda0`
import coil.util._Bitmaps
import com.melrorio.xime.handwriting.training.ContributePromptDeck
import com.melrorio.xime.model.`InputPlan$$ExternalSyntheticOutline0`
import com.melrorio.xime.model.`ModelImporter$$ExternalSyntheticLambda2`
import com.melrorio.xime.model.ModelVersion
import com.melrorio.xime.plugin.core.model.PluginCrashInfo
import com.melrorio.xime.plugin.core.security.crash.CrashActivityKt
import com.melrorio.xime.settings.CandidateCommentContent
import com.melrorio.xime.settings.CandidateCommentMode
import com.melrorio.xime.settings.InputLanguage
import com.melrorio.xime.settings.SchemaMeta
import com.melrorio.xime.speech.LocalSpeechSession
import com.melrorio.xime.speech.`LocalSpeechSession$$ExternalSyntheticLambda8`
import com.melrorio.xime.speech.SpeechBoundary
import com.melrorio.xime.speech.SpeechTuningRecorder
import com.melrorio.xime.speech.`SpeechTuningRecorder$$ExternalSyntheticLambda1`
import com.melrorio.xime.speech.caption.CaptionSpeechSession
import com.melrorio.xime.speech.caption.`CaptionSpeechSession$$ExternalSyntheticLambda11`
import com.melrorio.xime.speech.caption.`CaptionSpeechSession$$ExternalSyntheticLambda12`
import com.melrorio.xime.speech.caption.CaptionTextKt
import com.melrorio.xime.ui.caption.CaptionController
import com.melrorio.xime.ui.caption.CaptionFloat
import com.melrorio.xime.ui.i18n.UiTextKt
import com.melrorio.xime.ui.keyboard.`CandidateBarKt$$ExternalSyntheticLambda78`
import com.melrorio.xime.ui.keyboard.CandidateBarVisuals
import com.melrorio.xime.ui.keyboard.CandidatePageState
import com.melrorio.xime.ui.keyboard.JapaneseLongVowelKey
import com.melrorio.xime.ui.keyboard.KeyLabelCaseChoice
import com.melrorio.xime.ui.keyboard.KeyboardCardColors
import com.melrorio.xime.ui.keyboard.KeyboardInputPreferences
import com.melrorio.xime.ui.keyboard.KeyboardTopStyle
import com.melrorio.xime.ui.keyboard.SpaceHoldAction
import com.melrorio.xime.ui.settings.`ComposableSingletons$SettingsSearchKt`
import com.melrorio.xime.ui.settings.GuideText
import com.melrorio.xime.ui.settings.KeyTipGroup
import com.melrorio.xime.ui.settings.`MarketHubScreenKt$$ExternalSyntheticLambda30`
import com.melrorio.xime.ui.settings.SettingsIllustrationsKt
import com.melrorio.xime.ui.settings.SettingsJumpsKt
import com.melrorio.xime.ui.settings.SetupStatus
import com.melrorio.xime.ui.theme.LiquidGlassStrength
import com.melrorio.xime.viewmodel.ModelManagementViewModel
import com.melrorio.xime.viewmodel.PluginMarketViewModel
import com.melrorio.xime.viewmodel.PluginsUiState
import com.melrorio.xime.viewmodel.SchemaMarketUiState
import java.util.Collections
import java.util.concurrent.RejectedExecutionException
import java.util.concurrent.TimeUnit
import kotlin.jvm.functions.Function3
import kotlin.reflect.KFunction

// Shared three-argument lambda; classId selects which body runs and target is its captured value.
class `SliderDefaults$$ExternalSyntheticLambda3`(
    val classId: Int,
    val target: Any?,
) : Function3<Any?, Any?, Any?, Any?> {

    /**
     * The result type depends on the body: a layout result for 0, a Boolean for 1, a Modifier for
     * 2 and 3, and Unit for the rest. An argument whose runtime type differs from the one the
     * chosen body casts to throws ClassCastException before any work is done.
     */
    override fun invoke(p1: Any?, p2: Any?, p3: Any?): Any? {
        // Any classId outside 0 to 28 falls through to the SetupStatus body, which casts target to
        // SetupStatus and fails if it is anything else.
        when (classId) {
            0 -> {
                // Measure block for a slider part: the child is measured with the incoming
                // constraints and laid out at exactly its measured size.
                val state = target as SliderState
                val scope = p1 as MeasureScope
                val placeable = (p2 as Measurable).measure_BRTryo0((p3 as Constraints).value)
                // The chosen branch decides how the corner size published on the alignment line is
                // derived: half of the placeable's cross-axis extent, or a Dp converted to pixels.
                val cornerSize = if (Dp.equals_impl0(Float.NaN, Float.NaN)) {
                    // Integer division truncates. A vertical slider with a 24 px wide placeable
                    // gives 12, and a horizontal one 45 px tall gives 22.
                    if (state.orientation == Orientation.Vertical) placeable.width / 2 else placeable.height / 2
                } else {
                    // Converts the Dp value to whole pixels using the scope's density.
                    scope.roundToPx_0680j_4(Float.NaN)
                }
                // The singleton map exposes cornerSize under SliderKt.CornerSizeAlignmentLine, so
                // a parent can read it after measuring. The last argument is the placement block
                // built from the placeable.
                return scope.layout(
                    placeable.width,
                    placeable.height,
                    Collections.singletonMap(SliderKt.CornerSizeAlignmentLine, cornerSize),
                    `ContentPainterNode$$ExternalSyntheticLambda0`(placeable, 14),
                )
            }
            // Handles a request to set the selection to start..end and returns whether the text
            // field value was changed.
            1 -> {
                // Both branches that stop showing selection UI reset the handles to this state.
                val handleState = HandleState.None
                val node = target as CoreTextFieldSemanticsModifierNode
                var start = p1 as Int
                var end = p2 as Int
                val relativeToOriginal = p3 as Boolean
                var handled = false
                // When relativeToOriginal is false, the offsets are in transformed (displayed)
                // text. They are mapped back to the original text, so every later comparison and
                // the new value use original offsets.
                if (!relativeToOriginal) {
                    start = node.offsetMapping.transformedToOriginal(start)
                }
                if (!relativeToOriginal) {
                    end = node.offsetMapping.transformedToOriginal(end)
                }
                // A disabled node changes nothing and returns false.
                if (node.enabled) {
                    val selection = node.value.selection
                    // The selection is packed in a Long, with start in the high 32 bits and end in
                    // the low 32. For example 0x0000000300000007 means 3..7, and a request for
                    // 3..7 matches it, so false is returned with no side effects.
                    if (start != (selection shr 32).toInt() || end != (selection and 0xffffffffL).toInt()) {
                        // Bounds are checked on min and max, so reversed ranges are accepted. With
                        // text "hello" (length 5), 5..2 passes, while -1..3 and 2..6 fail.
                        if (Math.min(start, end) >= 0 &&
                            Math.max(start, end) <= node.value.annotatedString.text.length
                        ) {
                            // Only a non-collapsed request given in transformed coordinates enters
                            // selection mode. A collapsed range, or any request in original
                            // coordinates, instead hides the floating toolbar and clears the
                            // handles.
                            if (!relativeToOriginal && start != end) {
                                node.manager.`enterSelectionMode$foundation`(true)
                            } else {
                                val manager = node.manager
                                manager.updateFloatingToolbar(false)
                                manager.setHandleState(handleState)
                            }
                            val onValueChange = node.state.onValueChange
                            val annotatedString = node.value.annotatedString
                            val range = ParagraphKt.TextRange(start, end)
                            // The new value keeps the same annotated string and replaces only the
                            // selection, passing null for the composition range.
                            onValueChange.invoke(TextFieldValue(annotatedString, range, null))
                            // True is returned only on this path, after onValueChange has been
                            // called.
                            handled = true
                        } else {
                            // An out-of-range request hides the toolbar and clears the handles but
                            // leaves the value as it is, so the result stays false.
                            val manager = node.manager
                            manager.updateFloatingToolbar(false)
                            manager.setHandleState(handleState)
                        }
                    }
                }
                return handled
            }
            // Composable modifier factory for a SelectionManager magnifier. It remembers a size
            // state, a center lambda and a size-change lambda, then wraps the incoming modifier.
            2 -> {
                val manager = target as SelectionManager
                val modifier = p1 as Modifier
                val composer = p2 as Composer
                val composer1 = composer as GapComposer
                // This replace group is closed by end(false) before returning. Its key keeps this
                // body's remembered slots apart from those of other groups.
                composer1.startReplaceGroup(-1914520728)
                val density = composer1.consume(CompositionLocalsKt.LocalDensity) as Density
                // The three remembered slots are read in a fixed order (size, center, size
                // callback). Reordering them would make each call read another slot's value on
                // recomposition.
                var sizeValue = composer1.rememberedValue()
                val empty = Composer.Empty
                // The size state is created once, starting at IntSize(0L), which is zero width and
                // zero height. Later calls reuse the same state object.
                if (sizeValue === empty) {
                    sizeValue = Updater.`mutableStateOf$default`(IntSize(0L))
                    composer1.updateRememberedValue(sizeValue)
                }
                val sizeState = sizeValue as MutableState<*>
                val changedInstance = composer1.changedInstance(manager)
                var centerValue = composer1.rememberedValue()
                // The center lambda captures the manager, so it is rebuilt whenever a different
                // manager instance is passed. Otherwise the remembered one is reused.
                if (changedInstance || centerValue === empty) {
                    centerValue = `Recomposer$$ExternalSyntheticLambda6`(manager, sizeState, 22)
                    composer1.updateRememberedValue(centerValue)
                }
                val magnifierCenter = centerValue as Function0<*>
                val changed = composer1.changed(density)
                var sizeChangedValue = composer1.rememberedValue()
                // The size callback captures the density, so it is rebuilt when LocalDensity
                // yields a changed value.
                if (changed || sizeChangedValue === empty) {
                    sizeChangedValue = `CandidateBarKt$$ExternalSyntheticLambda78`(density, sizeState, 1)
                    composer1.updateRememberedValue(sizeChangedValue)
                }
                val onSizeChanged = sizeChangedValue as Function1<*, *>
                val unspecifiedVector = SelectionMagnifierKt.UnspecifiedAnimationVector2D
                // Both lambdas share sizeState: the size callback writes the measured size into
                // it, and the center lambda can read it.
                val result = ZIndexModifierKt.`composed$default`(
                    modifier,
                    `ModelImporter$$ExternalSyntheticLambda2`(magnifierCenter, onSizeChanged, 3),
                )
                // Closes the group opened above. Every return path must pass here to keep the
                // composer's group structure balanced.
                composer1.end(false)
                return result
            }
            // Same steps as the SelectionManager body, for a TextFieldSelectionManager, using its
            // own group key and its own lambda variants (24 and 3).
            3 -> {
                val manager = target as TextFieldSelectionManager
                val modifier = p1 as Modifier
                val composer = p2 as Composer
                val composer1 = composer as GapComposer
                composer1.startReplaceGroup(1980580247)
                val density = composer1.consume(CompositionLocalsKt.LocalDensity) as Density
                var sizeValue = composer1.rememberedValue()
                val empty = Composer.Empty
                if (sizeValue === empty) {
                    sizeValue = Updater.`mutableStateOf$default`(IntSize(0L))
                    composer1.updateRememberedValue(sizeValue)
                }
                val sizeState = sizeValue as MutableState<*>
                val changedInstance = composer1.changedInstance(manager)
                var centerValue = composer1.rememberedValue()
                // Rebuilt only when the text field manager instance changes, keeping the center
                // computation bound to the current manager.
                if (changedInstance || centerValue === empty) {
                    centerValue = `Recomposer$$ExternalSyntheticLambda6`(manager, sizeState, 24)
                    composer1.updateRememberedValue(centerValue)
                }
                val magnifierCenter = centerValue as Function0<*>
                val changed = composer1.changed(density)
                var sizeChangedValue = composer1.rememberedValue()
                if (changed || sizeChangedValue === empty) {
                    sizeChangedValue = `CandidateBarKt$$ExternalSyntheticLambda78`(density, sizeState, 3)
                    composer1.updateRememberedValue(sizeChangedValue)
                }
                val onSizeChanged = sizeChangedValue as Function1<*, *>
                val unspecifiedVector = SelectionMagnifierKt.UnspecifiedAnimationVector2D
                val result = ZIndexModifierKt.`composed$default`(
                    modifier,
                    `ModelImporter$$ExternalSyntheticLambda2`(magnifierCenter, onSizeChanged, 3),
                )
                // Balances the startReplaceGroup above before the composed modifier is returned.
                composer1.end(false)
                return result
            }
            // Forwards the crash info, column scope, composer and flags unchanged to a
            // CrashActivityKt function and returns what it returns.
            4 -> return CrashActivityKt.`$r8$lambda$7zT2p2pa5IRFSwF5r0D27X6xtiQ`(
                target as PluginCrashInfo,
                p1 as ColumnScope,
                p2 as Composer,
                p3 as Int,
            )
            // Logs a finished speech region to an optional tuning recorder.
            5 -> {
                // The recorder may be null, in which case nothing is logged and Unit is still
                // returned.
                val recorder = target as SpeechTuningRecorder?
                val regionId = p1 as Long
                val sampleCount = p2 as Int
                val boundary = p3 as SpeechBoundary
                if (recorder != null) {
                    // Records a "region" event whose payload lambda captures sampleCount, regionId
                    // and boundary.
                    recorder.event(
                        "region",
                        `SpeechTuningRecorder$$ExternalSyntheticLambda1`(sampleCount, 0, regionId, boundary),
                    )
                }
                return Unit
            }
            // Handles the end of one speech region in a LocalSpeechSession: it finalizes the
            // streaming text, publishes it, and queues a second decoding pass when one is needed.
            6 -> {
                val session = target as LocalSpeechSession
                val regionId = p1 as Long
                val samples = p2 as FloatArray
                val boundary = p3 as SpeechBoundary
                // The ended map is written under outputLock, the same lock that guards previews,
                // pending and the rejection cleanup below, so readers holding that lock see
                // consistent entries.
                synchronized(session.outputLock) {
                    session.ended.put(regionId, boundary)
                }
                session.heardSpeech = true
                // In whole-sentence mode, a PAUSE boundary records the current sessionSamples
                // position as a pause point. Other boundaries record nothing.
                if (session.wholeSentenceActive && boundary == SpeechBoundary.PAUSE) {
                    session.sessionPauses.add(session.sessionSamples)
                }
                // The callback receives the region's sample count, not the samples. For example, a
                // 24000-element array is reported as 24000.
                session.onRegion.invoke(regionId, samples.size, boundary)
                // The preview audio buffer is cleared once the region has ended, so the next
                // region starts with an empty preview.
                session.previewAudio.clear()
                // finishStream is called only for a streaming engine. A non-streaming engine
                // yields empty text here and relies on the second pass.
                val text = if (session.engine.isStreaming()) {
                    session.engine.finishStream()
                } else {
                    ""
                }
                if (session.engine.isStreaming()) {
                    synchronized(session.outputLock) {
                        // The preview entry for this region is replaced with the final streaming
                        // text under the lock.
                        session.previews.update(regionId, text, boundary)
                    }
                }
                if (session.engine.isStreaming()) {
                    // The last argument is true when the engine has no refinement, which marks
                    // this publish as the last text for the region in that case.
                    session.publish(regionId, text, boundary, !session.engine.hasRefinement)
                }
                // A second pass is queued when the engine has refinement or is not streaming,
                // unless a streaming whole-sentence session hits STOP without overflow. A
                // non-streaming engine therefore always queues. A streaming engine with refinement
                // skips it on STOP in whole-sentence mode but queues it on PAUSE.
                if ((!session.wholeSentenceActive || !session.engine.isStreaming() ||
                        boundary != SpeechBoundary.STOP || session.sessionOverflow) &&
                    (session.engine.hasRefinement || !session.engine.isStreaming())
                ) {
                    synchronized(session.outputLock) {
                        // The region is marked pending before the task is submitted, so the pass
                        // cannot run before its entry exists. A rejection removes it again.
                        session.pending.add(regionId)
                    }
                    val nanoTime = System.nanoTime()
                    // The deadline is an absolute nanoTime value. With decodeTimeoutMs 3000, it
                    // equals now plus 3,000,000,000 ns.
                    val deadline = TimeUnit.MILLISECONDS.toNanos(session.decodeTimeoutMs) + nanoTime
                    try {
                        val refinement = session.refinement
                        // The task receives the session, deadline, streaming text, samples,
                        // regionId and boundary.
                        refinement.execute(
                            `LocalSpeechSession$$ExternalSyntheticLambda8`(
                                session, deadline, text, samples, regionId, boundary,
                            ),
                        )
                    } catch (e: RejectedExecutionException) {
                        // On rejection, removing the pending entry and publishing empty text for
                        // the region happen together under the lock, so no reader sees one without
                        // the other.
                        synchronized(session.outputLock) {
                            session.pending.remove(regionId)
                            LocalSpeechSession.`publish$default`(session, regionId, "", boundary, 8)
                        }
                        // The failure message depends on hasRefinement: one text for an engine
                        // with a second pass, another for one without.
                        session.fail(
                            if (session.engine.hasRefinement) {
                                "\u7b2c\u4e8c\u904d\u8bc6\u522b\u961f\u5217\u5df2\u6ee1\uff0c\u8bf7\u5728\u8bed\u97f3\u8bbe\u7f6e\u91cc\u628a\u300c\u8bf4\u5b8c\u540e\u300d\u6539\u6210\u300c\u4e0d\u6821\u6b63\u300d\u518d\u8bd5"
                            } else {
                                "\u79bb\u7ebf\u8bc6\u522b\u8ddf\u4e0d\u4e0a\u5f55\u97f3\uff0c\u8bf7\u7f29\u77ed\u5f55\u97f3\u540e\u91cd\u8bd5"
                            },
                        )
                    }
                }
                return Unit
            }
            // Handles the end of one region in a CaptionSpeechSession: it reports an interim
            // segment, optionally schedules speaker work, then delivers or refines the final text.
            7 -> {
                val session = target as CaptionSpeechSession
                val regionId = p1 as Long
                val samples = p2 as FloatArray
                val boundary = p3 as SpeechBoundary
                session.ended.add(regionId)
                // Both sample counters are divided by 16 to give the region's start and end
                // values. For example, regionStartSample 32000 and processedSamples 80000 give
                // 2000 and 5000.
                val regionStart = session.regionStartSample / 16L
                val regionEnd = session.processedSamples / 16L
                // Streaming engines finish the stream and clean the text. Otherwise the last
                // preview text stands in as the region's text.
                val text = if (session.engine.isStreaming()) {
                    CaptionTextKt.cleanCaptionText(session.engine.finishStream(), "")
                } else {
                    session.lastPreview
                }
                // Region audio is cleared only after the text has been taken.
                session.regionAudio.clear()
                // The segment is reported before any refinement runs, with the false flag and an
                // empty trailing string.
                session.listener.onSegment(regionId, text, regionStart, regionEnd, boundary, false, "")
                // Speaker work runs only when a tracker exists. speakerWindow(true) is called
                // before the task is submitted.
                if (session.tracker != null) {
                    session.speakerWindow(true)
                    try {
                        val speaker = session.speaker
                        speaker.execute(
                            `CaptionSpeechSession$$ExternalSyntheticLambda11`(session, regionId, regionStart, regionEnd),
                        )
                    } catch (e: RejectedExecutionException) {
                        // Speaker work that the executor rejects is dropped.
                    }
                }
                // The same rule as the local session: a second pass is needed when the engine
                // refines or does not stream.
                val needsRefinement = session.engine.hasRefinement || !session.engine.isStreaming()
                if (!needsRefinement) {
                    // A streaming engine without refinement delivers the final result at once,
                    // with empty arrays and an empty tag.
                    session.deliverFinal(
                        regionId,
                        CaptionSpeechSession.Final(
                            text, emptyArray<String>(), FloatArray(0), regionStart, regionEnd, boundary, "",
                        ),
                    )
                }
                if (needsRefinement) {
                    // A fixed 8-second budget: the deadline is nanoTime plus 8,000,000,000 ns.
                    val deadline = System.nanoTime() + 8000000000L
                    try {
                        val refinement = session.refinement
                        refinement.execute(
                            `CaptionSpeechSession$$ExternalSyntheticLambda12`(
                                session, deadline, samples, text, regionId, regionStart, regionEnd, boundary,
                            ),
                        )
                    } catch (e: RejectedExecutionException) {
                        // If the refinement executor rejects the task, the unrefined text is still
                        // delivered as final, tagged "timeout", so the region is never left
                        // without a final result.
                        session.deliverFinal(
                            regionId,
                            CaptionSpeechSession.Final(
                                text, emptyArray<String>(), FloatArray(0), regionStart, regionEnd, boundary, "timeout",
                            ),
                        )
                    }
                }
                // Without a tracker, speaker 0 is reported for the region directly.
                if (session.tracker == null) {
                    session.listener.onSpeaker(0, regionId, true)
                }
                return Unit
            }
            // Composable content taking a Dp height. It draws a full-width sound ribbon from the
            // controller's spectrum.
            8 -> {
                val controller = target as CaptionController
                val dp = p1 as Dp
                val composer = p2 as Composer
                var changedFlags = p3 as Int
                // When bits 0b110 of the flags say nothing about the Dp parameter, the composer
                // compares it: 4 marks it changed, 2 marks it unchanged.
                if ((changedFlags and 6) == 0) {
                    val value = dp.value
                    changedFlags = changedFlags or if ((composer as GapComposer).changed(value)) 4 else 2
                }
                // Work is skippable only when the masked flags equal 18 (unchanged parameter plus
                // bit 0x10). Flags 18 give 18 and may skip, while 20 gives 16 and runs.
                val shouldRun = (changedFlags and 0x13) != 18
                val composer1 = composer as GapComposer
                if (composer1.shouldExecute(changedFlags and 1, shouldRun)) {
                    // Reading spectrum$delegate.value and status inside this body ties the ribbon
                    // to their current values. Color comes from the scheme's primary, and the
                    // height is dp.
                    CaptionFloat.SoundRibbon_cf5BqRc(
                        controller.`spectrum$delegate`.value as FloatArray,
                        controller.status == CaptionController.Status.Listening,
                        (composer1.consume(ColorSchemeKt.LocalColorScheme) as ColorScheme).primary,
                        SizeKt.height_3ABfNKs(SizeKt.fillMaxWidth(Modifier, 1.0f), dp.value),
                        composer1,
                        0,
                    )
                } else {
                    // Skipping keeps the previously emitted content in place.
                    composer1.skipToGroupEnd()
                }
                return Unit
            }
            // Draws a thin divider: 1 dp wide and 20 dp tall, in dividerColor at half alpha, with
            // 4 dp of horizontal padding.
            9 -> {
                val visuals = target as CandidateBarVisuals
                val changedFlags = p3 as Int
                val composer1 = p2 as GapComposer
                // The content is skippable only when bit 0x10 is set and bit 1 is clear. Flags 16
                // may skip, while 17 or 0 run the body.
                if (composer1.shouldExecute(changedFlags and 1, (changedFlags and 0x11) != 16)) {
                    BoxKt.Box(
                        OffsetKt.`padding_VpY3zN4$default`(
                            ImageKt.background_bw27NRU(
                                SizeKt.height_3ABfNKs(SizeKt.width_3ABfNKs(Modifier, 1.0f), 20.0f),
                                Color.`copy_wmQWz5c$default`(visuals.dividerColor, 0.5f),
                                ColorKt.RectangleShape,
                            ),
                            4.0f,
                            0.0f,
                            2,
                        ),
                        composer1,
                        0,
                    )
                } else {
                    composer1.skipToGroupEnd()
                }
                return Unit
            }
            // Label whose text is chosen by singleCharFilter, drawn in the state's textColor with
            // a size from getSp(13).
            10 -> {
                val state = target as CandidatePageState
                val changedFlags = p3 as Int
                val composer1 = p2 as GapComposer
                if (composer1.shouldExecute(changedFlags and 1, (changedFlags and 0x11) != 16)) {
                    TextKt.Text_Nvy7gAk(
                        if (state.singleCharFilter) "\u5019\u9009" else "\u5355\u5b57", null,
                        state.textColor, _Bitmaps.getSp(13), FontWeight.Normal, null, 0L, null, null, 0L, 0,
                        false, 1, 0, null, null, composer1, 1597440, 24576, 245674,
                    )
                } else {
                    composer1.skipToGroupEnd()
                }
                return Unit
            }
            // A fixed label in the card text color at 70% alpha.
            11 -> {
                val colors = target as KeyboardCardColors
                val changedFlags = p3 as Int
                val composer1 = p2 as GapComposer
                if (composer1.shouldExecute(changedFlags and 1, (changedFlags and 0x11) != 16)) {
                    TextKt.Text_Nvy7gAk(
                        "\u53d6\u6d88", null, Color.`copy_wmQWz5c$default`(colors.text, 0.7f), 0L,
                        null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer1, 6, 0, 262138,
                    )
                } else {
                    composer1.skipToGroupEnd()
                }
                return Unit
            }
            // Shows the double pinyin aux code setting for the given preferences.
            12 -> {
                val preferences = target as KeyboardInputPreferences
                val changedFlags = p3 as Int
                val composer1 = p2 as GapComposer
                if (composer1.shouldExecute(changedFlags and 1, (changedFlags and 0x11) != 16)) {
                    val watchedKeys = KeyboardInputPreferences.`watchedKeys$delegate`
                    GuideText.DoublePinyinAuxCodeSetting(preferences, composer1, 0)
                } else {
                    composer1.skipToGroupEnd()
                }
                return Unit
            }
            // The choice's title followed by a drop-down arrow icon that carries a fixed content
            // description.
            13 -> {
                val choice = target as ContributePromptDeck.Choice
                val changedFlags = p3 as Int
                val composer1 = p2 as GapComposer
                if (composer1.shouldExecute(changedFlags and 1, (changedFlags and 0x11) != 16)) {
                    UiTextKt.Text__4IGK_g(
                        choice.title, null, 0L, 0L, null, null, 0L, null, null, 0L, 0, false, 0,
                        0, null, null, composer1, 0, 0, 131070,
                    )
                    IconKt.Icon_ww6aTOc_2(
                        ViewPorts.getArrowDropDown(), "\u9009\u62e9\u5199\u4ec0\u4e48", null, 0L,
                        composer1, 48, 12,
                    )
                } else {
                    composer1.skipToGroupEnd()
                }
                return Unit
            }
            // Bodies 14, 15, 17, 18, 19, 20 and 28 each pass their target to the matching
            // illustration composable and otherwise skip.
            14 -> {
                val action = target as SpaceHoldAction
                val changedFlags = p3 as Int
                val composer1 = p2 as GapComposer
                if (composer1.shouldExecute(changedFlags and 1, (changedFlags and 0x11) != 16)) {
                    SettingsIllustrationsKt.SpaceHoldChoiceIllustration(action, composer1, 0)
                } else {
                    composer1.skipToGroupEnd()
                }
                return Unit
            }
            15 -> {
                val choice = target as KeyLabelCaseChoice
                val changedFlags = p3 as Int
                val composer1 = p2 as GapComposer
                if (composer1.shouldExecute(changedFlags and 1, (changedFlags and 0x11) != 16)) {
                    SettingsIllustrationsKt.KeyLabelCaseIllustration(choice, composer1, 0)
                } else {
                    composer1.skipToGroupEnd()
                }
                return Unit
            }
            // Lists the tips of a KeyTipGroup, each in its own column node with a divider between
            // neighbours.
            16 -> {
                val companion = Modifier
                val group = target as KeyTipGroup
                val changedFlags = p3 as Int
                val composer1 = p2 as GapComposer
                if (composer1.shouldExecute(changedFlags and 1, (changedFlags and 0x11) != 16)) {
                    // A divider is drawn before every tip except the first, so three tips give two
                    // dividers.
                    group.tips.forEachIndexed { index, tip ->
                        if (index > 0) {
                            // Both branches open and close a replace group with distinct keys, so
                            // the group structure for each index is defined whether or not a
                            // divider is drawn.
                            composer1.startReplaceGroup(-63176757)
                            // The divider is inset 16 dp at the start, 0.5 dp thick, and uses
                            // outlineVariant at half alpha.
                            CardKt.HorizontalDivider_9IZ8Weo(
                                OffsetKt.`padding_qDBjuR0$default`(companion, 16.0f, 0.0f, 0.0f, 0.0f, 14),
                                0.5f,
                                Color.`copy_wmQWz5c$default`(
                                    (composer1.consume(ColorSchemeKt.LocalColorScheme) as ColorScheme).outlineVariant,
                                    0.5f,
                                ),
                                composer1,
                                54,
                                0,
                            )
                            composer1.end(false)
                        } else {
                            composer1.startReplaceGroup(-1958322822)
                            composer1.end(false)
                        }
                        // Each tip row fills the width, is at least 56 dp tall, and has 16 dp
                        // horizontal and 10 dp vertical padding.
                        val modifier = OffsetKt.padding_VpY3zN4(
                            SizeKt.`heightIn_VpY3zN4$default`(SizeKt.fillMaxWidth(companion, 1.0f), 56.0f, 0.0f, 2),
                            16.0f,
                            10.0f,
                        )
                        val policy = ColumnKt.columnMeasurePolicy(OffsetKt.Top, Alignment.Start, composer1, 0)
                        val hashCode = composer1.compositeKeyHashCode.hashCode()
                        val localMap = composer1.currentCompositionLocalScope()
                        val materialized = ZIndexModifierKt.materializeModifier(composer1, modifier)
                        val constructor = ComposeUiNode.Constructor
                        // Emits a column layout node inline: a new node is created while
                        // inserting, and the existing one is reused otherwise. Then the measure
                        // policy, locals, key hash and modifier are applied before the children
                        // are emitted.
                        composer1.startReusableNode()
                        if (composer1.inserting) {
                            composer1.createNode(constructor)
                        } else {
                            composer1.useNode()
                        }
                        Updater.set_impl(composer1, policy, ComposeUiNode.SetMeasurePolicy)
                        Updater.set_impl(composer1, localMap, ComposeUiNode.SetResolvedCompositionLocals)
                        Updater.set_impl(composer1, hashCode, ComposeUiNode.SetCompositeKeyHash)
                        Updater.reconcile_impl(composer1, ComposeUiNode.ApplyOnDeactivatedNodeAssertion)
                        Updater.set_impl(composer1, materialized, ComposeUiNode.SetModifier)
                        val how = tip.how
                        val typographyLocal = TypographyKt.LocalTypography
                        val bodyLarge = (composer1.consume(typographyLocal) as Typography).bodyLarge
                        val weight = FontWeight.Medium
                        val colorSchemeLocal = ColorSchemeKt.LocalColorScheme
                        // The tip's how text uses bodyLarge with Medium weight in onSurface.
                        UiTextKt.Text__4IGK_g(
                            how, null, (composer1.consume(colorSchemeLocal) as ColorScheme).onSurface, 0L,
                            weight, null, 0L, null, null, 0L, 0, false, 0, 0, null, bodyLarge, composer1,
                            196608, 0, 65498,
                        )
                        // The what text and its jumps go to SettingsJumpText in bodySmall and
                        // onSurfaceVariant.
                        SettingsJumpsKt.SettingsJumpText_uDo3WH8(
                            tip.what, tip.jumps,
                            (composer1.consume(typographyLocal) as Typography).bodySmall,
                            (composer1.consume(colorSchemeLocal) as ColorScheme).onSurfaceVariant, null, composer1, 0, 16,
                        )
                        // end(true) closes the node opened by startReusableNode for this tip.
                        composer1.end(true)
                    }
                } else {
                    composer1.skipToGroupEnd()
                }
                return Unit
            }
            17 -> {
                val mode = target as CandidateCommentMode
                val changedFlags = p3 as Int
                val composer1 = p2 as GapComposer
                if (composer1.shouldExecute(changedFlags and 1, (changedFlags and 0x11) != 16)) {
                    SettingsIllustrationsKt.CandidateCommentIllustration(mode, composer1, 0)
                } else {
                    composer1.skipToGroupEnd()
                }
                return Unit
            }
            18 -> {
                val content = target as CandidateCommentContent
                val changedFlags = p3 as Int
                val composer1 = p2 as GapComposer
                if (composer1.shouldExecute(changedFlags and 1, (changedFlags and 0x11) != 16)) {
                    SettingsIllustrationsKt.CandidateCommentContentIllustration(content, composer1, 0)
                } else {
                    composer1.skipToGroupEnd()
                }
                return Unit
            }
            19 -> {
                val style = target as KeyboardTopStyle
                val changedFlags = p3 as Int
                val composer1 = p2 as GapComposer
                if (composer1.shouldExecute(changedFlags and 1, (changedFlags and 0x11) != 16)) {
                    SettingsIllustrationsKt.KeyboardTopStyleIllustration(style, composer1, 0)
                } else {
                    composer1.skipToGroupEnd()
                }
                return Unit
            }
            20 -> {
                val key = target as JapaneseLongVowelKey
                val changedFlags = p3 as Int
                val composer1 = p2 as GapComposer
                if (composer1.shouldExecute(changedFlags and 1, (changedFlags and 0x11) != 16)) {
                    SettingsIllustrationsKt.JapaneseLongVowelIllustration(key, composer1, 0)
                } else {
                    composer1.skipToGroupEnd()
                }
                return Unit
            }
            // Title text in labelLarge and the primary color, built by m from the list's size and
            // two fixed strings.
            21 -> {
                val list = target as List<*>
                val changedFlags = p3 as Int
                val composer1 = p2 as GapComposer
                if (composer1.shouldExecute(changedFlags and 1, (changedFlags and 0x11) != 16)) {
                    val title = `MapInfo$$ExternalSyntheticOutline0`.m(list.size, "\u65e5\u5fd7\u6587\u4ef6 (", ")")
                    val labelLarge = (composer1.consume(TypographyKt.LocalTypography) as Typography).labelLarge
                    UiTextKt.Text__4IGK_g(
                        title, null,
                        (composer1.consume(ColorSchemeKt.LocalColorScheme) as ColorScheme).primary, 0L, null,
                        null, 0L, null, null, 0L, 0, false, 0, 0, null, labelLarge, composer1, 0, 0, 65530,
                    )
                } else {
                    composer1.skipToGroupEnd()
                }
                return Unit
            }
            // A row with a 14 dp spinner with a 2 dp stroke, a 6 dp gap, and the download
            // percentage.
            22 -> {
                val state = target as SchemaMarketUiState
                val changedFlags = p3 as Int
                val composer1 = p2 as GapComposer
                if (composer1.shouldExecute(changedFlags and 1, (changedFlags and 0x11) != 16)) {
                    val vertical = Alignment.CenterVertically
                    val companion = Modifier
                    // Children are placed from the start and centered vertically. The 48 passed
                    // here is a changed-flags value for the composer.
                    val policy = RowKt.rowMeasurePolicy(OffsetKt.Start_2, vertical, composer1, 48)
                    val hashCode = composer1.compositeKeyHashCode.hashCode()
                    val localMap = composer1.currentCompositionLocalScope()
                    val materialized = ZIndexModifierKt.materializeModifier(composer1, companion)
                    val constructor = ComposeUiNode.Constructor
                    composer1.startReusableNode()
                    if (composer1.inserting) {
                        composer1.createNode(constructor)
                    } else {
                        composer1.useNode()
                    }
                    Updater.set_impl(composer1, policy, ComposeUiNode.SetMeasurePolicy)
                    Updater.set_impl(composer1, localMap, ComposeUiNode.SetResolvedCompositionLocals)
                    Updater.set_impl(composer1, hashCode, ComposeUiNode.SetCompositeKeyHash)
                    Updater.reconcile_impl(composer1, ComposeUiNode.ApplyOnDeactivatedNodeAssertion)
                    Updater.set_impl(composer1, materialized, ComposeUiNode.SetModifier)
                    ProgressIndicatorKt.CircularProgressIndicator_4lLiAd8(
                        SizeKt.size_3ABfNKs(companion, 14.0f), 0L,
                        2.0f, 0L, 0, 0.0f, composer1, 390, 58,
                    )
                    OffsetKt.Spacer(composer1, SizeKt.width_3ABfNKs(companion, 6.0f))
                    // Progress is scaled by 100 and truncated toward zero: 0.427 becomes 42, and
                    // 1.0 becomes 100. The result and "%" are passed to m.
                    UiTextKt.Text__4IGK_g(
                        `InputPlan$$ExternalSyntheticOutline0`.m((state.downloadProgress * 100.0f).toInt(), "%"),
                        null, 0L, 0L, null, null, 0L, null, null, 0L, 0, false, 0, 0, null,
                        null, composer1, 0, 0, 131070,
                    )
                    // Closes the row node opened by startReusableNode.
                    composer1.end(true)
                } else {
                    composer1.skipToGroupEnd()
                }
                return Unit
            }
            // A metadata row that pairs a fixed label with the version's size.
            23 -> {
                val version = target as ModelVersion
                val changedFlags = p3 as Int
                val composer1 = p2 as GapComposer
                if (composer1.shouldExecute(changedFlags and 1, (changedFlags and 0x11) != 16)) {
                    GuideText.DetailMetaRow("\u5927\u5c0f", version.size, composer1, 6)
                } else {
                    composer1.skipToGroupEnd()
                }
                return Unit
            }
            24 -> {
                val model = target as ModelManagementViewModel
                val changedFlags = p3 as Int
                val composer1 = p2 as GapComposer
                if (composer1.shouldExecute(changedFlags and 1, (changedFlags and 0x11) != 16)) {
                    // The click lambda captures the view model, so it is rebuilt when a different
                    // instance is passed and reused otherwise.
                    val changedInstance = composer1.changedInstance(model)
                    var onClick = composer1.rememberedValue()
                    if (changedInstance || onClick === Composer.Empty) {
                        onClick = `MarketHubScreenKt$$ExternalSyntheticLambda30`(model, 1)
                        composer1.updateRememberedValue(onClick)
                    }
                    CardKt.IconButton(
                        onClick as Function0<*>, null, false, null, null,
                        `ComposableSingletons$SettingsSearchKt`.`lambda$836970006`, composer1, 1572864, 62,
                    )
                } else {
                    composer1.skipToGroupEnd()
                }
                return Unit
            }
            // A text button whose click calls refresh on the plugin market view model.
            25 -> {
                val model = target as PluginMarketViewModel
                val changedFlags = p3 as Int
                val composer1 = p2 as GapComposer
                if (composer1.shouldExecute(changedFlags and 1, (changedFlags and 0x11) != 16)) {
                    val changedInstance = composer1.changedInstance(model)
                    var onClick = composer1.rememberedValue()
                    if (changedInstance || onClick === Composer.Empty) {
                        // The bound reference is remembered and replaced only when the view model
                        // instance changes, so recompositions keep passing the same onClick.
                        val refresh = model::refresh
                        composer1.updateRememberedValue(refresh)
                        onClick = refresh
                    }
                    CardKt.TextButton(
                        (onClick as KFunction<*>) as Function0<*>, null, false, null, null, null,
                        `ComposableSingletons$SettingsSearchKt`.`_lambda$_116531997`, composer1, 805306368, 510,
                    )
                } else {
                    composer1.skipToGroupEnd()
                }
                return Unit
            }
            // An error line in the scheme's error color: a fixed prefix joined by m with the
            // plugin state's errorMsg.
            26 -> {
                val state = target as State<*>
                val changedFlags = p3 as Int
                val composer1 = p2 as GapComposer
                if (composer1.shouldExecute(changedFlags and 1, (changedFlags and 0x11) != 16)) {
                    // Reading state.value inside this body ties this content to later changes of
                    // the plugins state.
                    UiTextKt.Text__4IGK_g(
                        `MapInfo$$ExternalSyntheticOutline0`.m(
                            "\u52a0\u8f7d\u5931\u8d25: ",
                            (state.value as PluginsUiState).errorMsg,
                        ),
                        null,
                        (composer1.consume(ColorSchemeKt.LocalColorScheme) as ColorScheme).error, 0L, null, null,
                        0L, null, null, 0L, 0, false, 0, 0, null, null, composer1, 0, 0, 131066,
                    )
                } else {
                    composer1.skipToGroupEnd()
                }
                return Unit
            }
            // The button label is chosen from the schema's language state: one text when no
            // language was chosen and it is UNSPECIFIED, another in every other case.
            27 -> {
                val meta = target as SchemaMeta
                val changedFlags = p3 as Int
                val composer1 = p2 as GapComposer
                if (composer1.shouldExecute(changedFlags and 1, (changedFlags and 0x11) != 16)) {
                    UiTextKt.Text__4IGK_g(
                        if (!meta.languageChosen && meta.language == InputLanguage.UNSPECIFIED) {
                            "\u9009\u62e9\u8bed\u8a00"
                        } else {
                            "\u4fee\u6539\u8bed\u8a00"
                        },
                        null, 0L, 0L, null, null, 0L,
                        null, null, 0L, 0, false, 0, 0, null,
                        (composer1.consume(TypographyKt.LocalTypography) as Typography).labelLarge, composer1, 0,
                        0, 65534,
                    )
                } else {
                    composer1.skipToGroupEnd()
                }
                return Unit
            }
            28 -> {
                val strength = target as LiquidGlassStrength
                val changedFlags = p3 as Int
                val composer1 = p2 as GapComposer
                if (composer1.shouldExecute(changedFlags and 1, (changedFlags and 0x11) != 16)) {
                    SettingsIllustrationsKt.LiquidGlassStrengthIllustration(strength, composer1, 0)
                } else {
                    composer1.skipToGroupEnd()
                }
                return Unit
            }
            else -> {
                val status = target as SetupStatus
                val changedFlags = p3 as Int
                val composer1 = p2 as GapComposer
                if (composer1.shouldExecute(changedFlags and 1, (changedFlags and 0x11) != 16)) {
                    UiTextKt.Text__4IGK_g(
                        if (status.complete) {
                            "\u5f00\u59cb\u4f7f\u7528"
                        } else {
                            "\u5b8c\u6210\u4e09\u9879\u540e\u5373\u53ef\u5f00\u59cb\u4f7f\u7528"
                        },
                        null, 0L, 0L,
                        null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer1, 0, 0, 131070,
                    )
                } else {
                    composer1.skipToGroupEnd()
                }
                return Unit
            }
        }
    }
}
