/*
 * Builds the main activity's root composition: an effect that keeps system bar icon appearance in
 * line with the theme, a measured navigation bar inset, then a full-size Box holding the
 * width-limited settings content, an install warning, a bottom gradient strip and the easter egg
 * launcher. Most captured fields only pass through to the settings content; the two flag states
 * are read here, so changing them recomposes this lambda. Every start call must keep its matching
 * end, or the composer's group structure breaks.
 */
package com.melrorio.xime

import android.view.View
import androidx.collection.internal.Lock
import androidx.compose.foundation.ImageKt
import androidx.compose.foundation.layout.BoxKt
import androidx.compose.foundation.layout.BoxScopeInstance
import androidx.compose.foundation.layout.FlowRowOverflow
import androidx.compose.foundation.layout.SizeKt
import androidx.compose.runtime.Composer
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.Updater
import androidx.compose.runtime.internal.Thread_jvmKt
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.ZIndexModifierKt
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.platform.AndroidCompositionLocals_androidKt
import androidx.compose.ui.platform.CompositionLocalsKt
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import com.melrorio.xime.security.InstallIntegrityWarning
import com.melrorio.xime.ui.settings.GuideText
import com.melrorio.xime.ui.settings.SettingsWidthLimitKt
import kotlin.uuid.UuidKt

/**
 * [MainActivity] 界面内容的 lambda。
 */
class MainActivityContentLambda(
	@JvmField val darkTheme: Boolean,
	@JvmField val easterEggEnabled: Boolean,
	@JvmField val primaryFlagState: MutableState<Boolean>,
	@JvmField val activity: MainActivity,
	@JvmField val primaryText: String,
	@JvmField val secondaryText: String,
	@JvmField val extraFlag: Boolean,
	@JvmField val hostActivity: MainActivity,
	@JvmField val secondaryFlagState: MutableState<Boolean>,
	@JvmField val toggleState: MutableState<Boolean>,
	@JvmField val indexState: MutableIntState,
	@JvmField val optionState: MutableState<Boolean>,
) : Function2<Composer, Int, Unit> {
	override fun invoke(composer: Composer, changed: Int) {
		val gapComposer = composer as GapComposer
		// When the changed bits show no input changed and the composer may skip, the whole body is
		// bypassed via skipToGroupEnd below.
		if (gapComposer.shouldExecute(changed and 1, (changed and 3) != 2)) {
			val view = gapComposer.consume(AndroidCompositionLocals_androidKt.LocalView) as View
			val isInEditMode = view.isInEditMode
			val dark = this.darkTheme
			if (!isInEditMode) {
				gapComposer.startReplaceGroup(1276776893)
				// The remembered callback is rebuilt only when the view instance or the theme flag
				// changes; otherwise the stored one is reused.
				val invalid = gapComposer.changedInstance(view) or gapComposer.changed(dark)
				var effect = gapComposer.rememberedValue()
				if (invalid || effect === Composer.Companion.Empty) {
					effect = MainActivityCallbackLambda(view, dark, 0)
					gapComposer.updateRememberedValue(effect)
				}
				// Keyed on the theme flag, so switching theme disposes the old effect and runs the
				// callback again with the new value.
				Updater.DisposableEffect(dark, effect as Function1<*, *>, gapComposer)
				gapComposer.end(false)
			} else {
				// An empty group keeps the group layout the same in edit mode, where the system
				// bar effect is not installed.
				gapComposer.startReplaceGroup(1277296794)
				gapComposer.end(false)
			}
			val density = gapComposer.consume(CompositionLocalsKt.LocalDensity) as Density
			gapComposer.startReplaceGroup(1842321363)
			// Converts the bottom navigation bar inset from pixels to dp, e.g. 126 px at density 3
			// gives 42dp.
			var navigationBarHeight = density.toDp_u2uoSUM(
				FlowRowOverflow.current(gapComposer).navigationBars.`getInsets$foundation_layout`().bottom
			)
			gapComposer.end(false)
			// 未获取到导航栏高度时使用固定的 32dp
			if (Dp.compareTo_0680j_4(navigationBarHeight, 0.0f) <= 0) {
				navigationBarHeight = 32.0f
			}
			val companion = Modifier.Companion
			val modifier = SizeKt.fillMaxSize(companion, 1.0f)
			val measurePolicy = BoxKt.maybeCachedBoxMeasurePolicy(Alignment.Companion.TopStart, false)
			val compositeKeyHash = gapComposer.compositeKeyHashCode.hashCode()
			val localMap = gapComposer.currentCompositionLocalScope()
			val materializedModifier = ZIndexModifierKt.materializeModifier(gapComposer, modifier)
			val nodeConstructor = ComposeUiNode.Companion.Constructor
			// The node is created on first composition and reused on recomposition, then its
			// measure policy, locals, key hash and modifier are set in that order.
			gapComposer.startReusableNode()
			if (gapComposer.inserting) {
				gapComposer.createNode(nodeConstructor)
			} else {
				gapComposer.useNode()
			}
			Updater.set_impl(gapComposer, measurePolicy, ComposeUiNode.Companion.SetMeasurePolicy)
			Updater.set_impl(gapComposer, localMap, ComposeUiNode.Companion.SetResolvedCompositionLocals)
			Updater.set_impl(gapComposer, compositeKeyHash, ComposeUiNode.Companion.SetCompositeKeyHash)
			Updater.reconcile_impl(gapComposer, ComposeUiNode.Companion.ApplyOnDeactivatedNodeAssertion)
			Updater.set_impl(gapComposer, materializedModifier, ComposeUiNode.Companion.SetModifier)
			// The settings content lambda is remembered under a fixed key, so recomposition reuses
			// it instead of building a new one.
			SettingsWidthLimitKt.SettingsWidthLimit(
				Thread_jvmKt.rememberComposableLambda(
					-551312557,
					MainActivitySettingsContentLambda(
						primaryFlagState,
						activity,
						primaryText,
						secondaryText,
						extraFlag,
						hostActivity,
						secondaryFlagState,
						toggleState,
						indexState,
						optionState
					),
					gapComposer
				),
				gapComposer,
				6
			)
			InstallIntegrityWarning()
			// The strip is exactly as tall as the navigation bar, or 32dp when no height was
			// found, and sits at the bottom center of the Box.
			val gradientModifier = SizeKt.height_3ABfNKs(SizeKt.fillMaxWidth(companion, 1.0f), navigationBarHeight)
			val alignment = Alignment.Companion.BottomCenter
			val alignedModifier = BoxScopeInstance.INSTANCE.align(gradientModifier, alignment)
			// Fades from transparent to 10% white on dark theme or 10% black on light theme.
			val colors: List<*> =
				if (dark) UuidKt.listOf(
					Color(Color.Transparent),
					Color(Color.`copy_wmQWz5c$default`(Color.White, 0.1f))
				) else UuidKt.listOf(
					Color(Color.Transparent),
					Color(Color.`copy_wmQWz5c$default`(Color.Black, 0.1f))
				)
			BoxKt.Box(
				ImageKt.`background$default`(
					alignedModifier,
					Lock.`verticalGradient_8A_3gB4$default_2`(0.0f, 0.0f, 14, colors)
				),
				gapComposer,
				0
			)
			// The easter egg receives true when either flag is set.
			val eitherFlagSet = secondaryFlagState.value || primaryFlagState.value
			GuideText.LaunchAdEasterEgg(easterEggEnabled, eitherFlagSet, gapComposer, 0)
			// Closes the node opened by startReusableNode above.
			gapComposer.end(true)
		} else {
			gapComposer.skipToGroupEnd()
		}
	}
}
