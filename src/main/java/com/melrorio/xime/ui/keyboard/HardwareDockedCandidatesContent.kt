/*
 * Lays out the docked candidate area of the hardware toolbar as a weighted box inside a row. When
 * there is no preedit but there are candidates, it first places a strip preedit that shows the
 * candidates through HardwareCandidatePreedit. It then emits a box node that holds either the
 * preedit as status text or, if enabled, the fallback content. Each conditional branch opens its
 * own replace group and closes it with end, so the group structure matches from one composition to
 * the next.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.foundation.layout.BoxKt
import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Updater
import androidx.compose.runtime.internal.Thread_jvmKt
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.ZIndexModifierKt
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.platform.TestTagKt
import kotlin.UnsignedKt

class HardwareDockedCandidatesContent(
	val preedit: String?,
	val candidates: String,
	val height: Float,
	val swapKey: Long,
	val textColor: Long,
	val highlightColor: Long,
	val labelColor: Long,
	val backgroundColor: Long,
	val surface: FrostedTextSurface,
	val statusColor: Long,
	val showFallback: Boolean,
	val fallbackContent: (Function2<Composer, Int, Unit>)?,
) : Function3<RowScope, Composer, Int, Unit> {
	override fun invoke(
		scope: RowScope,
		composer: Composer,
		changed: Int,
	) {
		@Suppress("NAME_SHADOWING")
		var changed = changed
		val gapComposer = composer as GapComposer
		// The scope is compared only when the caller left the scope bits unset; the result is
		// recorded as 4 if it changed and 2 if not.
		if ((changed and 0x6) == 0) {
			changed = changed or if (gapComposer.changed(scope)) 4 else 2
		}
		if (gapComposer.shouldExecute(changed and 0x1, (changed and 0x13) != 0x12)) {
			// The strip height is 35 percent of the given height, so a height of 40 gives 14.
			if (preedit == null && candidates.length > 0) {
				gapComposer.startReplaceGroup(257554865)
				InfoPanelKt.HardwareStripPreedit_kHDZbjc(
					height * 0.35f,
					Thread_jvmKt.rememberComposableLambda(
						-1977097519,
						HardwareCandidatePreedit(
							candidates,
							textColor,
							highlightColor,
							labelColor,
							backgroundColor,
							surface,
						),
						gapComposer,
					),
					gapComposer,
					48,
				)
				gapComposer.end(false)
			} else {
				// The empty group stands in for the strip, so both branches leave one group at
				// this position.
				gapComposer.startReplaceGroup(-605370517)
				gapComposer.end(false)
			}
			// Weight 1 with fill lets the box take the row's leftover width; swapKey is passed to
			// cySwapFadeIn along with the tagged modifier.
			val modifier =
				UnsignedKt.cySwapFadeIn(
					TestTagKt.testTag(with(scope) { Modifier.weight(1.0f, true) }, "hardware-docked-candidates"),
					swapKey,
					null,
					false,
					gapComposer,
					6,
				)
			val measurePolicy = BoxKt.maybeCachedBoxMeasurePolicy(Alignment.TopStart, false)
			val compositeKeyHash = gapComposer.compositeKeyHashCode.hashCode()
			val localMap = gapComposer.currentCompositionLocalScope()
			val materialized = ZIndexModifierKt.materializeModifier(gapComposer, modifier)
			val constructor = ComposeUiNode.Constructor
			// Emit the box layout node.
			gapComposer.startReusableNode()
			if (gapComposer.inserting) {
				gapComposer.createNode(constructor)
			} else {
				gapComposer.useNode()
			}
			Updater.set_impl(gapComposer, measurePolicy, ComposeUiNode.SetMeasurePolicy)
			Updater.set_impl(gapComposer, localMap, ComposeUiNode.SetResolvedCompositionLocals)
			Updater.set_impl(gapComposer, compositeKeyHash, ComposeUiNode.SetCompositeKeyHash)
			Updater.reconcile_impl(gapComposer, ComposeUiNode.ApplyOnDeactivatedNodeAssertion)
			Updater.set_impl(gapComposer, materialized, ComposeUiNode.SetModifier)
			if (preedit != null) {
				gapComposer.startReplaceGroup(1488485929)
				InfoPanelKt.HardwareToolbarStatus_RPmYEkk(preedit, statusColor, gapComposer, 0)
				gapComposer.end(false)
			} else {
				// With no preedit, fallbackContent is shown only when showFallback is true and the
				// lambda is non-null; otherwise only an empty group is left.
				if (showFallback) {
					gapComposer.startReplaceGroup(1488490105)
					if (fallbackContent == null) {
						gapComposer.startReplaceGroup(-1101447000)
					} else {
						gapComposer.startReplaceGroup(1488490105)
						fallbackContent(gapComposer, 0)
					}
					gapComposer.end(false)
				} else {
					gapComposer.startReplaceGroup(-1101439311)
				}
				gapComposer.end(false)
			}
			// Closes the box node started above; end(true) is used because this is a node, not a
			// replace group.
			gapComposer.end(true)
		} else {
			gapComposer.skipToGroupEnd()
		}
	}
}
