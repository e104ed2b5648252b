/*
 * Builds the body of the typing stats screen and a small text button, both fed by shared Compose
 * state. Branch 0 takes the padding it is given, lays out a vertically scrolling column, and fills
 * it with stat cards read from state, a settings section and a note. Both the settings content in
 * branch 0 and the click handler in branch 1 receive context and actionState. Branch 1 draws a
 * text button that a check on state can disable, with a label built from number. The column emits
 * its own layout node, so its start must be matched by the end call after the children.
 */
package com.melrorio.xime.ui.settings

import android.content.Context
import androidx.compose.foundation.ImageKt
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.`Arrangement$$ExternalSyntheticLambda1`
import androidx.compose.foundation.layout.ColumnKt
import androidx.compose.foundation.layout.OffsetKt
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.SizeKt
import androidx.compose.material3.CardKt
import androidx.compose.runtime.Composer
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.Updater
import androidx.compose.runtime.internal.Thread_jvmKt
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.ZIndexModifierKt
import androidx.compose.ui.node.ComposeUiNode
import com.melrorio.xime.stats.TypingStatsData
import com.melrorio.xime.ui.caption.CaptionChatKtExternalSyntheticLambda7

// Shared composable lambda; classId 0 draws the stats column, 1 draws a text button in a lazy item.
class TypingStatsScreenKtExternalSyntheticLambda1 : Function3<Any?, Any?, Any?, Any?> {
    /**
     * The first constructor sets 0 and the second sets 1; any value other than 0 runs the button
     * branch.
     */
    @JvmField val classId: Int
    /**
     * Passed to the today and daily cards in branch 0, and to the button label in branch 1.
     */
    @JvmField val number: Int
    /**
     * Branch 0 reads it as TypingStatsData, and branch 1 passes it to the check that sets enabled.
     */
    @JvmField val state: MutableState<*>
    @JvmField val context: Context
    /**
     * Not read here; it is handed on to the settings content in branch 0 and to the click lambda
     * in branch 1.
     */
    @JvmField val actionState: MutableState<*>

    constructor(number: Int, state: MutableState<*>, context: Context, actionState: MutableState<*>) {
        classId = 0
        this.number = number
        this.state = state
        this.context = context
        this.actionState = actionState
    }

    constructor(context: Context, state: MutableState<*>, actionState: MutableState<*>, number: Int) {
        classId = 1
        this.context = context
        this.state = state
        this.actionState = actionState
        this.number = number
    }

    /**
     * In both branches p2 is the composer and p3 the changed flags; p1 is PaddingValues in branch
     * 0 and is unused in branch 1.
     */
    override fun invoke(p1: Any?, p2: Any?, p3: Any?): Any? {
        val unit = Unit
        when (classId) {
            0 -> {
                val values = p1 as PaddingValues
                val composer = p2 as GapComposer
                var changed = p3 as Int
                // When bits 6 are clear, the caller gave no verdict on values, so one is computed
                // here: 4 if composer.changed reports a new value, 2 if not.
                if ((changed and 6) == 0) {
                    changed = changed or (if (!composer.changed(values)) 2 else 4)
                }
                // Example: p3 = 0 with unchanged values gives 2, and 2 and 0x13 is 2, not 18, so
                // the body runs; p3 = 16 gives 18, which lets the composer skip.
                if (composer.shouldExecute(changed and 1, (changed and 0x13) != 18)) {
                    // The order matters: the padding from values sits outside the scroll and the
                    // 16 padding sits inside it, so the margin scrolls with the content.
                    val modifier = OffsetKt.padding_3ABfNKs(
                        ImageKt.`verticalScroll$default`(
                            OffsetKt.padding(SizeKt.fillMaxSize(Modifier.Companion, 1.0f), values),
                            ImageKt.rememberScrollState(composer), 14
                        ),
                        16.0f
                    )
                    // Children are stacked with 16 between them and aligned to the start edge.
                    val policy = ColumnKt.columnMeasurePolicy(
                        Arrangement.SpacedAligned(16.0f, true, `Arrangement$$ExternalSyntheticLambda1`(2)),
                        Alignment.Start, composer, 6
                    )
                    val hashCode = composer.compositeKeyHashCode.hashCode()
                    val map = composer.currentCompositionLocalScope()
                    val materialized = ZIndexModifierKt.materializeModifier(composer, modifier)
                    val constructor = ComposeUiNode.Constructor
                    // A new node is created only while inserting; on recomposition the existing
                    // node is reused and the setters below update it.
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode(constructor)
                    } else {
                        composer.useNode()
                    }
                    Updater.set_impl(composer, policy, ComposeUiNode.SetMeasurePolicy)
                    Updater.set_impl(composer, map, ComposeUiNode.SetResolvedCompositionLocals)
                    Updater.set_impl(composer, hashCode, ComposeUiNode.SetCompositeKeyHash)
                    Updater.reconcile_impl(composer, ComposeUiNode.ApplyOnDeactivatedNodeAssertion)
                    Updater.set_impl(composer, materialized, ComposeUiNode.SetModifier)
                    // A null state falls back to a default TypingStatsData, so every card always
                    // receives data.
                    val data = (state.value as TypingStatsData?) ?: TypingStatsData()
                    PluginEntries.TodayCard(data, number, composer, 56)
                    PluginEntries.DailyCard(data, number, composer, 56)
                    PluginEntries.HoursCard(data, composer, 8)
                    PluginEntries.EfficiencyCard(data, composer, 8)
                    PluginEntries.ComboSpeedCard(data, composer, 8)
                    PluginEntries.CorrectionCard(data, composer, 8)
                    PluginEntries.FunCard(data, composer, 8)
                    PluginEntries.SettingsSection(
                        "\u8bbe\u7f6e", null,
                        Thread_jvmKt.rememberComposableLambda(
                            656283764,
                            ModelLocalScreenKtExternalSyntheticLambda14(context, actionState, 14), composer
                        ),
                        composer, 390, 2
                    )
                    PluginEntries.SettingsNote(
                        "\u53ea\u5728\u672c\u673a\u8ba1\u6570\uff0c\u4e0d\u8bb0\u5f55\u8f93\u5165\u5185\u5bb9\uff0c\u4e0d\u8054\u7f51\u3002\u5bc6\u7801\u6846\u548c\u65e0\u75d5\u6a21\u5f0f\u4e0d\u8ba1\u6570\u3002",
                        null, null, composer, 6, 6
                    )
                    // Closes the node opened by startReusableNode; without it the composer's
                    // groups would be unbalanced.
                    composer.end(true)
                } else {
                    composer.skipToGroupEnd()
                }
                return unit
            }
            else -> {
                val composer = p2 as GapComposer
                val changed = p3 as Int
                // The button may be skipped only when bit 16 is set and bit 1 is clear, that is,
                // when changed and 0x11 equals 16.
                if (composer.shouldExecute(changed and 1, (changed and 0x11) != 16)) {
                    // The button is disabled whenever the check on state returns true.
                    val enabled = !AboutScreenKt.`DictContributeScreen$lambda$8`(state)
                    val modifier = OffsetKt.`padding_qDBjuR0$default`(Modifier.Companion, 0.0f, 4.0f, 0.0f, 0.0f, 13)
                    val changedInstance = composer.changedInstance(context)
                    // The click handler is kept in the composition and rebuilt only on first use
                    // or when context is a different instance.
                    var onClick = composer.rememberedValue()
                    if (changedInstance || onClick === Composer.Empty) {
                        onClick = SetupWizardScreenKtExternalSyntheticLambda3(context, actionState, 2)
                        composer.updateRememberedValue(onClick)
                    }
                    @Suppress("UNCHECKED_CAST")
                    CardKt.TextButton(
                        onClick as () -> Unit, modifier, enabled, null, null, null,
                        Thread_jvmKt.rememberComposableLambda(
                            -54958593,
                            CaptionChatKtExternalSyntheticLambda7(number, 4), composer
                        ),
                        composer, 805306416, 504
                    )
                } else {
                    composer.skipToGroupEnd()
                }
                return unit
            }
        }
    }
}
