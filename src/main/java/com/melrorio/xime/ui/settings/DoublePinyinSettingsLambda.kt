/*
 * Serves as the composable body for four kinds of settings content, chosen by classId. Value 0
 * draws the scheme-name field, 1 a padded column with a hint sentence and a FlowRow, 2 a filter
 * chip for each key, and any other value a narrow text field for each zero-initial syllable.
 * Branch 1 fills its FlowRow with a new instance that uses classId 3, so that content comes from
 * the last branch. What state and state1 hold depends on classId: in 0 and in the last branch,
 * state holds the Boolean that disables editing, while in 2, state holds the selected key and
 * state1 holds that Boolean. Every branch returns Unit.
 */
package com.melrorio.xime.ui.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.columnMeasurePolicy
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.FilterChip
import androidx.compose.material3.LocalTypography
import androidx.compose.material3.OutlinedTextField
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.Updater
import androidx.compose.runtime.internal.rememberComposableLambda
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.materializeModifier
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.unit.dp
import com.melrorio.xime.settings.DoublePinyinScheme
import com.melrorio.xime.ui.caption.CaptionScreenLambda15
import com.melrorio.xime.ui.i18n.Text
import com.melrorio.xime.ui.menubar.DragOrderStateLambda
import com.melrorio.xime.ui.theme.ThemeLambda0
import kotlin.jvm.functions.Function3

/**
 * Callers must store a Boolean in whichever state the chosen branch casts, because a null or
 * non-Boolean value makes the `as Boolean` cast throw.
 */
class DoublePinyinSettingsLambda(
    private val scheme: DoublePinyinScheme,
    private val state: MutableState<*>,
    private val state1: MutableState<*>,
    private val classId: Int
) : Function3<Any?, Any?, Any?, Any> {

    /**
     * Compose passes the composer as the second argument and the change flags as the third.
     */
    override fun invoke(p1: Any?, p2: Any?, p3: Any?): Any {
        val composer = p2 as Composer
        val flags = p3 as Int
        when (classId) {
            0 -> {
                // The body runs unless flags and 0x11 equals 16: flags 16 gives false, while 17 or
                // 0 give true. When it is skipped, skipToGroupEnd keeps the previous output.
                if (composer.shouldExecute(flags and 0x11 != 16, flags and 1)) {
                    val value = scheme.name
                    // Editing is turned off while state holds true.
                    val enabled = !(state.value as Boolean)
                    val tagModifier = Modifier.fillMaxWidth().padding(16.dp).testTag("double-pinyin-name")
                    // The edit callback, built from scheme and state1, is cached in the slot
                    // table. It is rebuilt only when a different scheme instance arrives or the
                    // slot is still empty.
                    val argumentChanged = composer.changedInstance(scheme)
                    val rememberedValue = composer.rememberedValue()
                    val outputStream =
                        if (argumentChanged || rememberedValue == Composer.Empty) {
                            val function =
                                DragOrderStateLambda(scheme, state1, 12)
                            composer.updateRememberedValue(function)
                            function
                        } else {
                            rememberedValue
                        }
                    OutlinedTextField(
                        value,
                        outputStream as (String) -> Unit,
                        tagModifier,
                        enabled,
                        false,
                        null,
                        doublePinyinNameLabel,
                        null,
                        null,
                        null,
                        false,
                        null,
                        null,
                        null,
                        true,
                        0,
                        0,
                        null,
                        null,
                        composer,
                        1573248,
                        12582912,
                        8257456
                    )
                } else {
                    composer.skipToGroupEnd()
                }
                return Unit
            }
            1 -> {
                if (composer.shouldExecute(flags and 0x11 != 16, flags and 1)) {
                    // The column has 16 dp of padding, places its children 8 dp apart and aligns
                    // them to the start edge. It is closed by endNode after the FlowRow.
                    val modifier = Modifier.padding(16.dp)
                    val measurePolicy = columnMeasurePolicy(
                        Arrangement.spacedBy(8.dp),
                        Alignment.Start,
                        composer,
                        6
                    )
                    val currentCompositeKeyHash = composer.compositeKeyHashCode.hashCode()
                    val compositionLocalMap = composer.currentCompositionLocalMap
                    val materializedModifier = composer.materializeModifier(modifier)
                    composer.startReusableNode()
                    if (composer.inserting) composer.createNode(ComposeUiNode.Constructor) else composer.useNode()
                    Updater<ComposeUiNode>(composer).set(measurePolicy, ComposeUiNode.SetMeasurePolicy)
                    Updater<ComposeUiNode>(composer).set(compositionLocalMap, ComposeUiNode.SetResolvedCompositionLocals)
                    Updater<ComposeUiNode>(composer).set(currentCompositeKeyHash, ComposeUiNode.SetCompositeKeyHash)
                    Updater<ComposeUiNode>(composer).reconcile(ComposeUiNode.ApplyOnDeactivatedNodeAssertion)
                    Updater<ComposeUiNode>(composer).set(materializedModifier, ComposeUiNode.SetModifier)
                    val localTypography = composer.consume(LocalTypography)
                    // The hint says that syllables with no initial are each typed with two
                    // letters; it uses the theme's bodySmall style.
                    Text(
                        "没有声母的音节，每个打两个字母。",
                        null,
                        0L,
                        0L,
                        null,
                        null,
                        0L,
                        null,
                        null,
                        0L,
                        0,
                        false,
                        0,
                        0,
                        null,
                        localTypography.bodySmall,
                        composer,
                        6,
                        0,
                        65534
                    )
                    // Spacing is 8 dp in both directions. The content is a remembered composable
                    // lambda around classId 3, which reaches the else branch and emits the
                    // zero-syllable fields; the key keeps the same lambda instance across
                    // recompositions.
                    FlowRow(
                        null,
                        Arrangement.spacedBy(8.dp),
                        Arrangement.spacedBy(8.dp),
                        null,
                        0,
                        0,
                        rememberComposableLambda(
                            -1873449040,
                            DoublePinyinSettingsLambda(scheme, state, state1, 3),
                            composer,
                        ),
                        composer,
                        1573296,
                        57
                    )
                    composer.endNode()
                } else {
                    composer.skipToGroupEnd()
                }
                return Unit
            }
            2 -> {
                // This branch opens no layout node of its own, so the chips are placed by whatever
                // layout invokes it.
                if (composer.shouldExecute(flags and 0x11 != 16, flags and 1)) {
                    // Builds one chip per key, iterating SPECIAL_INITIALS first and then FINALS.
                    val keys = DoublePinyinScheme.SPECIAL_INITIALS + DoublePinyinScheme.FINALS
                    val keysIterator = keys.iterator()
                    while (keysIterator.hasNext()) {
                        val element = keysIterator.next()
                        // Initials take precedence over finals. A key found in neither map gives a
                        // null label, which is passed on to the chip's label lambda.
                        var labelValue = scheme.initials[element]
                        if (labelValue == null) {
                            labelValue = scheme.finals[element]
                        }
                        // A chip is selected only when state holds exactly this key.
                        val selected = state.value == element
                        val enabled = !(state1.value as Boolean)
                        val tagModifier = Modifier.testTag("double-pinyin-item:" + element)
                        // Remember calls inside the loop read slots in order, so each chip's
                        // cached callback is matched by position. If a different key lands at that
                        // position, changed(element) detects it and the callback is rebuilt from
                        // the new key and state.
                        val argumentChanged = composer.changed(element)
                        val rememberedValue = composer.rememberedValue()
                        val outputStream =
                            if (argumentChanged || rememberedValue == Composer.Empty) {
                                val function = ExternalGlideSettingsLambda9(element, state, 1)
                                composer.updateRememberedValue(function)
                                function
                            } else {
                                rememberedValue
                            }
                        FilterChip(
                            selected,
                            outputStream as () -> Unit,
                            rememberComposableLambda(
                                -408333362,
                                DeviceHostPanelLambda6(
                                    element,
                                    labelValue,
                                    6
                                ),
                                composer,
                            ),
                            tagModifier,
                            enabled,
                            null,
                            null,
                            null,
                            null,
                            composer,
                            384,
                            4064
                        )
                    }
                } else {
                    composer.skipToGroupEnd()
                }
                return Unit
            }
            else -> {
                if (composer.shouldExecute(flags and 0x11 != 16, flags and 1)) {
                    // Each zero syllable gets its own field; a syllable with no entry in
                    // scheme.zero shows an empty field.
                    for (element in DoublePinyinScheme.ZERO_SYLLABLES) {
                        var resolvedValue: String
                        val currentValue = scheme.zero[element]
                        if (currentValue == null) {
                            resolvedValue = ""
                        } else {
                            resolvedValue = currentValue
                        }
                        val enabled = !(state.value as Boolean)
                        val tagModifier =
                            Modifier
                                .width(96.dp)
                                .testTag("double-pinyin-zero:" + element)
                        // Capitalization is off, so the on-screen keyboard does not start the
                        // input with an uppercase letter.
                        val keyboardOptions =
                            KeyboardOptions(
                                capitalization = KeyboardCapitalization.None,
                            )
                        // Using `or` instead of `||` makes both changed checks run every time,
                        // because each check reads its own slot and short-circuiting would skip
                        // one and misalign later reads. The callback is rebuilt when the scheme
                        // instance or the syllable changes.
                        val argumentChanged =
                            composer.changedInstance(scheme) or composer.changed(element)
                        val rememberedValue = composer.rememberedValue()
                        val outputStream =
                            if (argumentChanged || rememberedValue == Composer.Empty) {
                                val function = ThemeLambda0(scheme, element, state1, 2)
                                composer.updateRememberedValue(function)
                                function
                            } else {
                                rememberedValue
                            }
                        OutlinedTextField(
                            resolvedValue,
                            outputStream as (String) -> Unit,
                            tagModifier,
                            enabled,
                            false,
                            null,
                            rememberComposableLambda(
                                1291029414,
                                CaptionScreenLambda15(
                                    element,
                                    9
                                ),
                                composer,
                            ),
                            null,
                            null,
                            null,
                            false,
                            null,
                            keyboardOptions,
                            null,
                            true,
                            0,
                            0,
                            null,
                            null,
                            composer,
                            1572864,
                            12779520,
                            8224688
                        )
                    }
                } else {
                    composer.skipToGroupEnd()
                }
                return Unit
            }
        }
    }
}
