/*
 * Composes the hardware keyboard toolbar's row of controls. The row holds an optional box with a
 * lock or drag-indicator icon, an action under the keyboard icon that runs onClick, an optional
 * slot filled by content when index is 1, and the language key. The class is a composable lambda
 * that keeps every argument as a field, so each recomposition reads the same stored values. The
 * top-level function of the same name only forwards its arguments, in order, to
 * HardwareKeyboardToolbar.
 */
package com.melrorio.xime.ui.keyboard

import androidx.camera.camera2.pipe.RequestsKt
import androidx.compose.foundation.layout.BoxKt
import androidx.compose.foundation.layout.SizeKt
import androidx.compose.material3.IconKt
import androidx.compose.runtime.Composer
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Updater
import androidx.compose.runtime.internal.ComposableLambdaImpl
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.ZIndexModifierKt
import androidx.compose.ui.node.ComposeUiNode
import org.jcodings.util.ArrayReader
import kotlin.math.MathKt
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import com.melrorio.xime.service.HardwareCursorAnchor
import com.melrorio.xime.settings.FrostedGlassConfig

class HardwareKeyboardToolbarContent(
	val showIconBox: Boolean,
	val useSmallSize: Boolean,
	val size: Float,
	val tint: Long,
	val onClick: () -> Unit,
	val index: Int,
	val content: ComposableLambdaImpl,
	val actions: KeyboardInputActions,
	val label: String,
	val onLanguageClick: () -> Unit,
	val flag: Boolean,
	val flagColor: Long,
	val isIconVariant: Boolean,
) : Function2<Composer, Int, Unit> {
	override fun invoke(composer: Composer, changed: Int) {
		val gapComposer = composer as GapComposer
		// If nothing needs redoing, the whole group is skipped and the last icons and keys are
		// kept.
		if (gapComposer.shouldExecute(changed and 0x1, (changed and 0x3) != 0x2)) {
			if (showIconBox) {
				gapComposer.startReplaceGroup(-2035956918)
				// The toolbar size goes to the width or to the height, the other side stays 32.
				val modifier =
					SizeKt.height_3ABfNKs(
						SizeKt.width_3ABfNKs(
							Modifier,
							if (useSmallSize) {
								// With useSmallSize and a size of 40, the box is 40 wide by 32
								// tall; without it, the box is 32 wide by 40 tall.
								size
							} else {
								32.0f
							},
						),
						if (!useSmallSize) {
							size
						} else {
							32.0f
						},
					)
				val measurePolicy = BoxKt.maybeCachedBoxMeasurePolicy(Alignment.Center, false)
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
				// The icon variant draws the lock icon at 16; otherwise the drag indicator is
				// drawn at 20. The box's Center policy centers either one.
				IconKt.Icon_ww6aTOc_2(
					if (isIconVariant) ArrayReader.getLock() else MathKt.getDragIndicator(),
					null,
					SizeKt.size_3ABfNKs(Modifier, if (isIconVariant) 16.0f else 20.0f),
					tint,
					gapComposer,
					48,
					0,
				)
				// The first end closes the box node, and the second closes the replace group
				// opened for the icon branch.
				gapComposer.end(true)
				gapComposer.end(false)
			} else {
				// An empty group keeps the slot layout matched when no icon box is shown.
				gapComposer.startReplaceGroup(1310227462)
				gapComposer.end(false)
			}
			// The keyboard action gets the toolbar size, unlike HardwareToolbarTrailingContent,
			// which passes 0 here.
			InfoPanelKt.HardwareToolbarAction_rT3HnGc(
				RequestsKt.getKeyboard(),
				"展开屏幕键盘",
				"hardware-toolbar-keyboard",
				tint,
				size,
				false,
				onClick,
				gapComposer,
				432,
				32,
			)
			// Both branches open a group that the shared end below closes; content runs only when
			// index is 1.
			if (index == 1) {
				gapComposer.startReplaceGroup(-2035937618)
				content.invoke(gapComposer, 6)
			} else {
				gapComposer.startReplaceGroup(1310460582)
			}
			gapComposer.end(false)
			// The language key comes last, so it always sits after the keyboard action and any
			// content slot.
			InfoPanelKt.HardwareToolbarLanguageKey_GRIsaFA(
				tint,
				actions,
				label,
				onLanguageClick,
				size,
				flag,
				flagColor,
				gapComposer,
				64,
				0,
			)
		} else {
			gapComposer.skipToGroupEnd()
		}
	}
}

/**
 * Takes the same arguments as HardwareKeyboardToolbar and passes them on in the same order, so
 * calling it is the same as calling that composable directly.
 */
@Composable
internal fun HardwareKeyboardToolbarContent(
    onUndo: () -> Unit,
    onRedo: () -> Unit,
    onCut: () -> Unit,
    onPaste: () -> Unit,
    textColor: Color,
    secondaryTextColor: Color,
    onInputLayoutChange: (InputLayoutType) -> Unit,
    position: HardwareToolbarPosition,
    onPositionChange: (HardwareToolbarPosition) -> Unit,
    anchor: HardwareCursorAnchor?,
    dockAnchor: HardwareCursorAnchor?,
    locked: Boolean,
    resting: Boolean,
    actions: KeyboardInputActions,
    leadingContent: @Composable () -> Unit,
    collapseTools: Boolean,
    extraContent: @Composable () -> Unit,
    showExpandedTools: Boolean,
    hasCandidates: Boolean,
    showingExpandHint: Boolean,
    backgroundColor: Color,
    language: String,
    frostedGlass: FrostedGlassConfig,
    languageTint: Color,
    accentColor: Color,
    onLanguages: () -> Unit,
    isLandscape: Boolean,
    highlightStyle: Boolean,
    onShowKeyboard: () -> Unit,
    schemaName: String,
    compactStrip: Boolean,
    composing: Boolean,
    preedit: String,
    languageMenuActive: Boolean,
    onHeightChange: (Int) -> Unit,
) = HardwareKeyboardToolbar(
    onUndo, onRedo, onCut, onPaste, textColor, secondaryTextColor, onInputLayoutChange, position, onPositionChange,
    anchor, dockAnchor, locked, resting, actions, leadingContent, collapseTools, extraContent, showExpandedTools,
    hasCandidates, showingExpandHint, backgroundColor, language, frostedGlass, languageTint, accentColor,
    onLanguages, isLandscape, highlightStyle, onShowKeyboard, schemaName, compactStrip, composing, preedit,
    languageMenuActive, onHeightChange,
)
