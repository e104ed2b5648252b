/*
 * Draws the language key of the hardware toolbar. It is a square box of the given size carrying
 * semantics and a test tag, holding a language button with the label and, when showCaps is set, a
 * small caps marker in the top-end corner. The semantics lambda is remembered in the composition
 * and rebuilt only when label or showCaps changes, so the content description follows both. The
 * box node is opened before the button and closed after the optional marker, so both are its
 * children.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.foundation.layout.BoxKt
import androidx.compose.foundation.layout.BoxScopeInstance
import androidx.compose.foundation.layout.OffsetKt
import androidx.compose.foundation.layout.SizeKt
import androidx.compose.material3.TextKt
import androidx.compose.runtime.Composer
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Updater
import androidx.compose.ui.Alignment
import androidx.compose.ui.BiasAlignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.ZIndexModifierKt
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.platform.TestTagKt
import androidx.compose.ui.semantics.SemanticsModifierKt
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription
import coil.util._Bitmaps

class HardwareLanguageKeyContent(
	val size: Float,
	val label: String,
	val showCaps: Boolean,
	val onClick: () -> Unit,
	val textColor: Long,
	val capsColor: Long,
) : Function2<Composer, Int, Unit> {
	override fun invoke(composer: Composer, changed: Int) {
		val gapComposer = composer as GapComposer
		if (gapComposer.shouldExecute(changed and 0x1, (changed and 0x3) != 0x2)) {
			val modifier = SizeKt.size_3ABfNKs(Modifier, size)
			// Both changed() calls must run, so the non-short-circuit "or" is used.
			val inputsChanged = gapComposer.changed(label) or gapComposer.changed(showCaps)
			// rememberedValue returns Composer.Empty on the first composition, which forces the
			// lambda to be built then.
			var semantics = gapComposer.rememberedValue()
			if (inputsChanged || semantics == Composer.Empty) {
				// With showCaps, the description is the label followed by a caps-state suffix;
				// otherwise it is the bare label.
				semantics = { semanticsPropertyReceiver: SemanticsPropertyReceiver ->
					semanticsPropertyReceiver.contentDescription =
						if (showCaps) {
							"$label，大写状态"
						} else {
							label
						}
				}
				// Stores the new lambda so later compositions with the same label and showCaps
				// reuse it.
				gapComposer.updateRememberedValue(semantics)
			}
			@Suppress("UNCHECKED_CAST")
			val semanticsModifier =
				TestTagKt.testTag(
					SemanticsModifierKt.semantics(modifier, true, semantics as (SemanticsPropertyReceiver) -> Unit),
					"hardware-toolbar-language",
				)
			val measurePolicy = BoxKt.maybeCachedBoxMeasurePolicy(Alignment.TopStart, false)
			val compositeKeyHash = gapComposer.compositeKeyHashCode.hashCode()
			val localMap = gapComposer.currentCompositionLocalScope()
			val materialized = ZIndexModifierKt.materializeModifier(gapComposer, semanticsModifier)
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
			val transparent = Color.Transparent
			// The button text is 18 sp on a transparent background, and onClick goes straight to
			// the button.
			val textSize = _Bitmaps.getSp(18)
			GlassTextHaloKt.LanguageKeyButton_lqy7lVA(
				onClick,
				transparent,
				null,
				null,
				null,
				textColor,
				0L,
				null,
				textSize,
				0L,
				null,
				null,
				null,
				null,
				null,
				null,
				null,
				null,
				null,
				null,
				false,
				0.0f,
				24.0f,
				label,
				gapComposer,
				100663344,
				24960,
				12582620,
			)
			// The marker is aligned to the box's top end and inset 3 from the top and 4 from the
			// end.
			if (showCaps) {
				gapComposer.startReplaceGroup(-346757331)
				val alignment: BiasAlignment = Alignment.TopEnd
				val capsModifier =
					TestTagKt.testTag(
						OffsetKt.`padding_qDBjuR0$default`(
							with(BoxScopeInstance) { Modifier.align(alignment) },
							0.0f,
							3.0f,
							4.0f,
							0.0f,
							9,
						),
						"hardware-toolbar-caps",
					)
				val fontSize = _Bitmaps.getSp(12)
				val lineHeight = _Bitmaps.getSp(12)
				TextKt.Text_Nvy7gAk(
					"\u21EA",
					capsModifier,
					capsColor,
					fontSize,
					null,
					null,
					0L,
					null,
					null,
					lineHeight,
					0,
					false,
					0,
					0,
					null,
					null,
					gapComposer,
					24582,
					48,
					260072,
				)
				gapComposer.end(false)
			} else {
				// An empty group in place of the marker keeps the group layout matched between
				// both states.
				gapComposer.startReplaceGroup(2135614907)
				gapComposer.end(false)
			}
			// Closes the box node, so the marker and the button stay its children.
			gapComposer.end(true)
		} else {
			gapComposer.skipToGroupEnd()
		}
	}
}
