/*
 * Composes the inside of the voice pill. It first builds one modifier chain that reports the
 * pill's layout position into the shared MutableState, adds a shadow, a clip, the caller's extra
 * modifier, a faint border, padding and the frosted halo. It then lays out the controls either as
 * a centred column when expanded or as a row with a weighted status label when collapsed. Both
 * layouts emit the language key, the keyboard action, the continuous-listening toggle (only when
 * continuous is non-null), the mic and the backspace in that order. Every startReplaceGroup and
 * startReusableNode is closed by a matching end call before the next sibling starts.
 */
package com.melrorio.xime.ui.keyboard

import androidx.camera.camera2.pipe.RequestsKt
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxKt
import androidx.compose.foundation.layout.ColumnKt
import androidx.compose.foundation.layout.LayoutWeightElement
import androidx.compose.foundation.layout.RowKt
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.TextKt
import androidx.compose.runtime.Composer
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.Updater
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.ZIndexModifierKt
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import coil.util._Bitmaps
import com.melrorio.xime.service.XimeInputMethodServiceLambda113

/**
 * Captures every value the pill body reads, so each recomposition of this lambda uses the values
 * it was constructed with. VoiceCollapsedPillLambda17 creates a fresh instance, carrying the
 * current expanded flag, each time it runs.
 */
class VoiceCollapsedPillLambda0(
    val state: MutableState<*>,
    val modifierFactory: XimeInputMethodServiceLambda113,
    val pillColor: Long,
    val frostedSurface: FrostedTextSurface?,
    val expanded: Boolean,
    val actions: KeyboardInputActions,
    val label: String,
    val onLanguage: Function0<*>,
    val onKeyboard: Function0<*>,
    val continuous: Boolean?,
    val listening: Boolean,
    val onMic: Function0<*>,
    val accent: Long,
    val onMicRelease: Function0<*>,
    val onBackspace: Function0<*>,
    val onBackspaceRepeat: Function0<*>,
    val onBackspaceEnd: Function0<*>,
    val textColor: Long,
    val onContinuous: Function1<*, *>,
    val autoResumed: Boolean
) : Function2<Composer, Int, Unit> {
    override fun invoke(composer: Composer, changed: Int) {
        val gapComposer = composer as GapComposer
        // The composer uses the low bits of changed to decide whether to run the body or jump to
        // the group end, which keeps the previously emitted nodes.
        if (gapComposer.shouldExecute(changed and 1, (changed and 3) != 2)) {
            val corner = RoundedCornerShape(8.dp)
            val boundsState = state
            // The position callback is rebuilt only when a different state object is passed or
            // nothing is remembered yet. Reusing the same instance keeps onGloballyPositioned from
            // looking like a new modifier on every recomposition.
            val stateChanged = gapComposer.changed(boundsState)
            var onPositioned = gapComposer.rememberedValue()
            if (stateChanged || onPositioned === Composer.Empty) {
                onPositioned = KeyboardViewLambda8(boundsState, 21)
                gapComposer.updateRememberedValue(onPositioned)
            }
            // Position reporting comes first, so it measures the whole pill. The shadow is applied
            // before clip so it is drawn outside the rounded shape rather than cut off by it.
            @Suppress("UNCHECKED_CAST")
            val measuredPill = Modifier
                .onGloballyPositioned(onPositioned as (LayoutCoordinates) -> Unit)
                .shadow(3.dp, corner)
                .clip(corner)
            // The caller's modifier is obtained by invoking modifierFactory as a composable with
            // flag 0, and it is appended after the clip, so anything it draws stays inside the
            // rounded corners.
            val sized = measuredPill.then(modifierFactory.invoke(gapComposer, 0) as Modifier)
            // The border uses pillColor at 12% opacity. For example, an opaque white pill gets a
            // white outline with alpha 0.12. Because padding follows the border, the controls sit
            // 4dp inside the outline.
            val withShadowPadding = sized
                .border(1.dp, Color(pillColor.toULong()).copy(alpha = 0.12f), corner)
                .testTag("voice-collapsed-pill")
                .padding(4.dp)
            // When frostedSurface is null, no halo is passed, so the glass halo depends only on
            // what glassTextHalo does with a null value.
            val collapsedModifier = GlassTextHaloKt.glassTextHalo(withShadowPadding, frostedSurface?.halo, gapComposer)
            // Column of buttons when expanded, otherwise a row with a status label in the middle
            if (expanded) {
                // Each branch opens a group with its own key, so Compose does not try to reuse the
                // column's slots for the row or the reverse when expanded flips.
                gapComposer.startReplaceGroup(-1732189513)
                val modifier = Modifier.fillMaxWidth(1.0f).then(collapsedModifier)
                val measurePolicy = ColumnKt.columnMeasurePolicy(Arrangement.Top, Alignment.CenterHorizontally,
                        gapComposer, 48)
                val compoundKeyHash = gapComposer.compositeKeyHashCode.hashCode()
                val localScope = gapComposer.currentCompositionLocalScope()
                val modifierMaterialized = ZIndexModifierKt.materializeModifier(gapComposer, modifier)
                val constructor = ComposeUiNode.Constructor
                gapComposer.startReusableNode()
                // On first composition a new layout node is created. On later passes the existing
                // node is reused, and the setters below update it in place.
                if (gapComposer.inserting) {
                    gapComposer.createNode(constructor)
                } else {
                    gapComposer.useNode()
                }
                // These Updater setters push the measure policy, composition locals, key hash and
                // materialized modifier into the node, applying each one when inserting or when
                // its value differs.
                Updater.set_impl(gapComposer, measurePolicy, ComposeUiNode.SetMeasurePolicy)
                Updater.set_impl(gapComposer, localScope, ComposeUiNode.SetResolvedCompositionLocals)
                Updater.set_impl(gapComposer, compoundKeyHash, ComposeUiNode.SetCompositeKeyHash)
                Updater.reconcile_impl(gapComposer, ComposeUiNode.ApplyOnDeactivatedNodeAssertion)
                Updater.set_impl(gapComposer, modifierMaterialized, ComposeUiNode.SetModifier)
                InfoPanelKt.HardwareToolbarLanguageKey_GRIsaFA(pillColor, actions, label, onLanguage, 0.0f, false, 0L,
                        gapComposer, 64, 112)
                InfoPanelKt.HardwareToolbarAction_rT3HnGc(RequestsKt.getKeyboard(), "展开键盘",
                        "voice-pill-keyboard", pillColor, 0.0f, false, onKeyboard, gapComposer, 432, 48)
                // A null continuous still opens and closes an empty group under a different key,
                // so the slot layout after it stays aligned whether or not the toggle is shown.
                if (continuous == null) {
                    gapComposer.startReplaceGroup(-1186740835)
                    gapComposer.end(false)
                } else {
                    gapComposer.startReplaceGroup(-1186740834)
                    ToolPanelKt.VoicePillContinuous_RIQooxk(continuous, pillColor, accent, onContinuous, gapComposer, 0)
                    gapComposer.end(false)
                }
                ToolPanelKt.VoicePillMic_eaDK9VM(listening, onMic, pillColor, accent, onMicRelease, gapComposer, 0)
                ToolPanelKt.VoicePillBackspace_euL9pac(pillColor, onBackspace, onBackspaceRepeat, onBackspaceEnd,
                        textColor, gapComposer, 0)
                // end(true) closes the column node opened by startReusableNode. end(false) then
                // closes the replace group opened for this branch.
                gapComposer.end(true)
                gapComposer.end(false)
            } else {
                gapComposer.startReplaceGroup(-1732168006)
                val rowModifier = Modifier.fillMaxWidth(1.0f).then(collapsedModifier)
                val rowMeasurePolicy = RowKt.rowMeasurePolicy(Arrangement.Start, Alignment.CenterVertically,
                        gapComposer, 48)
                val compoundKeyHash = gapComposer.compositeKeyHashCode.hashCode()
                val localScope = gapComposer.currentCompositionLocalScope()
                val modifierMaterialized = ZIndexModifierKt.materializeModifier(gapComposer, rowModifier)
                val constructor = ComposeUiNode.Constructor
                gapComposer.startReusableNode()
                if (gapComposer.inserting) {
                    gapComposer.createNode(constructor)
                } else {
                    gapComposer.useNode()
                }
                val setMeasurePolicy = ComposeUiNode.SetMeasurePolicy
                Updater.set_impl(gapComposer, rowMeasurePolicy, setMeasurePolicy)
                val setCompositionLocals = ComposeUiNode.SetResolvedCompositionLocals
                Updater.set_impl(gapComposer, localScope, setCompositionLocals)
                val setCompositeKeyHash = ComposeUiNode.SetCompositeKeyHash
                Updater.set_impl(gapComposer, compoundKeyHash, setCompositeKeyHash)
                val deactivatedNodeAssertion = ComposeUiNode.ApplyOnDeactivatedNodeAssertion
                Updater.reconcile_impl(gapComposer, deactivatedNodeAssertion)
                val setModifier = ComposeUiNode.SetModifier
                Updater.set_impl(gapComposer, modifierMaterialized, setModifier)
                InfoPanelKt.HardwareToolbarLanguageKey_GRIsaFA(pillColor, actions, label, onLanguage, 0.0f, false, 0L,
                        gapComposer, 64, 112)
                InfoPanelKt.HardwareToolbarAction_rT3HnGc(RequestsKt.getKeyboard(), "展开键盘",
                        "voice-pill-keyboard", pillColor, 0.0f, false, onKeyboard, gapComposer, 432, 48)
                // Weight 1 with fill lets the status box take all the row width left after the
                // fixed buttons, with 8dp on each side. This pushes the toggle, mic and backspace
                // to the right end.
                val statusModifier = LayoutWeightElement(1.0f, true).padding(horizontal = 8.dp)
                val boxMeasurePolicy = BoxKt.maybeCachedBoxMeasurePolicy(Alignment.Center, false)
                val statusKeyHash = gapComposer.compositeKeyHashCode.hashCode()
                val statusLocalScope = gapComposer.currentCompositionLocalScope()
                val statusModifierMaterialized = ZIndexModifierKt.materializeModifier(gapComposer, statusModifier)
                gapComposer.startReusableNode()
                // The status box reuses the row's node constructor and setters; only its measure
                // policy, locals, key hash and modifier differ.
                if (gapComposer.inserting) {
                    gapComposer.createNode(constructor)
                } else {
                    gapComposer.useNode()
                }
                Updater.set_impl(gapComposer, boxMeasurePolicy, setMeasurePolicy)
                Updater.set_impl(gapComposer, statusLocalScope, setCompositionLocals)
                Updater.set_impl(gapComposer, statusKeyHash, setCompositeKeyHash)
                Updater.reconcile_impl(gapComposer, deactivatedNodeAssertion)
                Updater.set_impl(gapComposer, statusModifierMaterialized, setModifier)
                // The text is chosen in order. If listening and autoResumed, the first message is
                // shown; if listening only, the second; if not listening, the third, regardless of
                // autoResumed.
                TextKt.Text_Nvy7gAk(
                        if (listening && autoResumed) "已自动接着听…"
                        else if (listening) "正在听取…"
                        else "点按麦克风说话",
                        null, pillColor, _Bitmaps.getSp(14), null, null, 0L, null, null, 0L, 2, false, 1, 0, null, null,
                        gapComposer, 24576, 24960, 241642)
                // Closes the status box node, so the following controls become siblings of the box
                // inside the row rather than children of it.
                gapComposer.end(true)
                if (continuous == null) {
                    gapComposer.startReplaceGroup(-540219372)
                    gapComposer.end(false)
                } else {
                    gapComposer.startReplaceGroup(-540219371)
                    ToolPanelKt.VoicePillContinuous_RIQooxk(continuous, pillColor, accent, onContinuous, gapComposer, 0)
                    gapComposer.end(false)
                }
                ToolPanelKt.VoicePillMic_eaDK9VM(listening, onMic, pillColor, accent, onMicRelease, gapComposer, 0)
                ToolPanelKt.VoicePillBackspace_euL9pac(pillColor, onBackspace, onBackspaceRepeat, onBackspaceEnd,
                        textColor, gapComposer, 0)
                gapComposer.end(true)
                gapComposer.end(false)
            }
        } else {
            // Runs when the flags allow skipping; no node or callback in this body is touched.
            gapComposer.skipToGroupEnd()
        }
    }
}
