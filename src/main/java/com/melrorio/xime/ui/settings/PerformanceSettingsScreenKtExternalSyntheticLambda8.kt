/*
 * Draws the speech idle-time settings. The outer body passes, as remembered composable content, a
 * fresh instance of this class with classId 1 built from the same captured values, so both bodies
 * read and write the same settingsState, autoState and version. The inner body decides once per
 * slot whether the refiner slider applies, emits a padded column node and fills it with up to two
 * IdleLevelSlider calls whose change handlers are remembered per context. The engine slider's
 * description is built from the resident-memory figures in source.
 */
package com.melrorio.xime.ui.settings

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.columnMeasurePolicy
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composer
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.Updater
import androidx.compose.runtime.internal.rememberComposableLambda
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.materializeModifier
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.unit.dp
import com.melrorio.xime.settings.PerformanceCosts
import com.melrorio.xime.settings.PerformanceSettings
import com.melrorio.xime.speech.AsrModelManager
import kotlin.math.roundToInt
import okhttp3.internal.Tags

/**
 * Content of the speech idle-time section: [classId] 0 is the list item wrapping the section,
 * any other value is the section's column with the idle sliders.
 */
class PerformanceSettingsScreenKtExternalSyntheticLambda8(
    val context: Context,
    val source: PerformanceCosts.Source?,
    val settingsState: MutableState<PerformanceSettings>,
    val autoState: MutableState<*>,
    val version: MutableIntState,
    val classId: Int,
) : Function3<Any?, Any?, Any?, Any?> {

    override fun invoke(receiver: Any?, composerArg: Any?, changedArg: Any?): Any? {
        when (classId) {
            0 -> {
                val composer = composerArg as GapComposer
                val flags = changedArg as Int
                // The body runs unless the changed flags allow a skip; for example, flags 16
                // masked with 0x11 give 16, so the second argument is false.
                if (composer.shouldExecute(flags and 1, (flags and 0x11) != 16)) {
                    // The section content is remembered under key 78778069 and is the classId 1
                    // body of this class, built from the same captured values.
                    PluginEntries.SettingsSection(
                        "\u660e\u7ec6",
                        null,
                        rememberComposableLambda(
                            78778069,
                            true,
                            PerformanceSettingsScreenKtExternalSyntheticLambda8(context, source, settingsState, autoState, version, 1),
                            composer,
                            54,
                        ),
                        composer,
                        390,
                        2,
                    )
                } else {
                    // Skipping keeps the section previously emitted for this group.
                    composer.skipToGroupEnd()
                }
                return Unit
            }
            else -> {
                val scope = receiver as ColumnScope
                val composer = composerArg as GapComposer
                var flags = changedArg as Int
                // When neither bit in mask 6 says whether the column scope changed, the composer
                // is asked, and 4 is ORed in for changed or 2 for unchanged.
                if ((flags and 6) == 0) {
                    flags = flags or if (composer.changed(scope)) 4 else 2
                }
                // With flags 18 (scope unchanged plus bit 16), the masked value equals 18 and the
                // body may be skipped; a changed scope clears bit 2, so the value differs from 18
                // and the body runs.
                if (composer.shouldExecute(flags and 1, (flags and 0x13) != 18)) {
                    // The refiner check is cached in the composition slot, with Composer.Empty
                    // marking a first run. The model lookup therefore happens once per slot, and a
                    // later change of the selected model is not picked up while this slot lives.
                    var rememberedRefiner = composer.rememberedValue()
                    if (rememberedRefiner === Composer.Empty) {
                        // A failed lookup keeps the refiner slider visible.
                        rememberedRefiner = runCatching {
                            val manager = AsrModelManager(context)
                            // True when at least one language from Tags.getSpeech has one of the
                            // two listed model ids selected; an empty language list gives false
                            // and hides the refiner slider.
                            Tags.getSpeech().any { language ->
                                setOf("paraformer-sensevoice", "zipformer-sensevoice")
                                    .contains(manager.getSelectedModelId(language))
                            }
                        }.getOrDefault(true)
                        composer.updateRememberedValue(rememberedRefiner)
                    }
                    val showRefiner = rememberedRefiner as Boolean
                    val modifier = Modifier.padding(16.dp)
                    // Children are stacked top to bottom with 4 dp between them, aligned to the
                    // start edge, inside 16 dp padding.
                    val measurePolicy = columnMeasurePolicy(Arrangement.spacedBy(4.dp), Alignment.Start, composer, 6)
                    val compositeKeyHash = composer.compositeKeyHashCode.hashCode()
                    val localMap = composer.currentCompositionLocalMap
                    val materialized = composer.materializeModifier(modifier)
                    val factory = ComposeUiNode.Constructor
                    // Emits the column's layout node: a new one is created while inserting,
                    // otherwise the existing node is reused. startReusableNode must be closed by
                    // the endNode after the sliders.
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode(factory)
                    } else {
                        composer.useNode()
                    }
                    // The updater pushes the measure policy, composition locals, key hash and
                    // materialized modifier onto the node; the ApplyOnDeactivatedNodeAssertion
                    // reconcile runs before the modifier is set.
                    val updater = Updater<ComposeUiNode>(composer)
                    updater.set(measurePolicy, ComposeUiNode.SetMeasurePolicy)
                    updater.set(localMap, ComposeUiNode.SetResolvedCompositionLocals)
                    updater.set(compositeKeyHash, ComposeUiNode.SetCompositeKeyHash)
                    updater.reconcile(ComposeUiNode.ApplyOnDeactivatedNodeAssertion)
                    updater.set(materialized, ComposeUiNode.SetModifier)
                    // Each branch opens its own replace group with a distinct key, the empty one
                    // included, so flipping showRefiner swaps the whole group instead of
                    // misaligning the slots after it.
                    if (showRefiner) {
                        composer.startReplaceGroup(1692553750)
                        val refinerIdleMinutes = settingsState.value.speechRefinerIdleMinutes
                        // The handler is rebuilt only when the context instance changed or no
                        // handler is remembered; otherwise the same instance goes to the slider.
                        // Selector 0 is passed here, and 2 for the engine slider below.
                        val refinerChanged = composer.changedInstance(context)
                        var onRefinerChange = composer.rememberedValue()
                        if (refinerChanged || onRefinerChange === Composer.Empty) {
                            onRefinerChange = PerformanceSettingsScreenKtExternalSyntheticLambda17(settingsState, context, autoState, version, 0)
                            composer.updateRememberedValue(onRefinerChange)
                        }
                        @Suppress("UNCHECKED_CAST")
                        IdleLevelSlider(
                            "\u8bed\u97f3\u4e8c\u6b21\u6821\u6b63\u7a7a\u95f2\u540e\u91ca\u653e",
                            refinerIdleMinutes,
                            "\u91ca\u653e\u540e\u518d\u7528\u65f6\u7a0d\u6162",
                            "speech-refiner-idle-slider",
                            null,
                            onRefinerChange as Function1<Int, Unit>,
                            composer,
                            3462,
                            16,
                        )
                        // The divider appears only together with the refiner slider and separates
                        // it from the engine slider.
                        HorizontalDivider(Modifier.padding(vertical = 8.dp), 0.dp, Color(0), composer, 6, 6)
                        composer.endReplaceGroup()
                    } else {
                        composer.startReplaceGroup(1692904515)
                        composer.endReplaceGroup()
                    }
                    val engineIdleMinutes = settingsState.value.speechEngineIdleMinutes
                    val device = source?.device
                    // Resident memory counts only when a figure of at least 1.0 MB exists. A
                    // missing device, entry or value, or a figure such as 0.4, leaves it null and
                    // falls back to the text without a number, while 182.6 is shown as 183.
                    val residentMb = device?.voiceResident?.memoryMb?.takeIf { it >= 1.0 }
                    val memoryText = if (device != null && residentMb != null) {
                        val voiceResident = device.voiceResident
                        // The approximate prefix is added only when the resident figure is marked
                        // estimated.
                        val approx = if (voiceResident != null && voiceResident.estimated) "\u7ea6" else ""
                        // source is non-null here because device came from it; when it is not the
                        // same model, the measuring device's name is appended in parentheses.
                        val measuredOn = if (!source.sameModel) {
                            "(" + PerformanceCosts.deviceName(device) + " \u5b9e\u6d4b)"
                        } else {
                            ""
                        }
                        "\u8bed\u97f3\u6a21\u578b\u4f1a\u4e00\u76f4\u5360\u7740$approx ${residentMb.roundToInt()} MB \u5185\u5b58$measuredOn"
                    } else {
                        "\u8bed\u97f3\u6a21\u578b\u4f1a\u4e00\u76f4\u5360\u7740\u5185\u5b58"
                    }
                    // The fixed follow-up sentence is appended in both cases, and this description
                    // goes only to the engine slider; the refiner slider gets null.
                    val description = memoryText + "\u3002\u5185\u5b58\u7d27\u5f20\u65f6\u7cfb\u7edf\u4f1a\u81ea\u52a8\u5378\u6389\uff0c\u4e0b\u6b21\u6309\u9ea6\u514b\u98ce\u8981\u5148\u91cd\u65b0\u52a0\u8f7d\uff0c\u6253\u5b57\u4e0d\u53d7\u5f71\u54cd\u3002"
                    val engineChanged = composer.changedInstance(context)
                    var onEngineChange = composer.rememberedValue()
                    // Same remember rule as the refiner handler: it is rebuilt on a new context
                    // instance or an empty slot.
                    if (engineChanged || onEngineChange === Composer.Empty) {
                        val lambda = PerformanceSettingsScreenKtExternalSyntheticLambda17(settingsState, context, autoState, version, 2)
                        composer.updateRememberedValue(lambda)
                        onEngineChange = lambda
                    }
                    @Suppress("UNCHECKED_CAST")
                    IdleLevelSlider(
                        "\u8bed\u97f3\u6a21\u578b\u7a7a\u95f2\u540e\u5168\u90e8\u91ca\u653e",
                        engineIdleMinutes,
                        "\u201c\u6c38\u4e0d\u201d\u6700\u5feb\uff0c\u4f46\u6700\u5360\u5185\u5b58",
                        "speech-engine-idle-slider",
                        description,
                        onEngineChange as Function1<Int, Unit>,
                        composer,
                        3462,
                        0,
                    )
                    // Closes the node opened by startReusableNode; every executed path must reach
                    // this before returning.
                    composer.endNode()
                } else {
                    // Skipping leaves the column and sliders from the last composition in place.
                    composer.skipToGroupEnd()
                }
                return Unit
            }
        }
    }
}
