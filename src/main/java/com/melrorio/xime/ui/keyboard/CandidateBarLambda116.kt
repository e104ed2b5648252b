/*
 * Renders the body of one toolbar action button inside a BoxWithConstraints: an optional press
 * menu popup, then a circular Box layout node that holds an optional recognition spinner and the
 * action's icon. The button's size, fill color and optional glow are folded into one modifier
 * chain before the node is emitted, so each visual choice comes from the captured fields and the
 * box's max width. Each optional piece opens its own replace group on both branches, which keeps
 * the group sequence the same shape across recompositions. When Compose reports that nothing
 * changed, the whole body is skipped and the earlier output is kept.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.foundation.ImageKt
import androidx.compose.foundation.layout.BoxKt
import androidx.compose.foundation.layout.BoxWithConstraintsScopeImpl
import androidx.compose.foundation.layout.SizeKt
import androidx.compose.foundation.shape.RoundedCornerShapeKt
import androidx.compose.material3.ProgressIndicatorKt
import androidx.compose.runtime.Composer
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.State
import androidx.compose.runtime.Updater
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.ZIndexModifierKt
import androidx.compose.ui.draw.ClipKt
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorKt
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.unit.DpSize

import coil.util._Lifecycles

import com.melrorio.xime.keyboard.ToolbarAction
import com.melrorio.xime.keyboard.ToolbarPressMenu
import com.melrorio.xime.speech.RecognitionState
import com.melrorio.xime.ui.theme.`LiquidGlassKt$$ExternalSyntheticLambda0`

import org.opencv.core.`Mat$$ExternalSyntheticOutline2`

/** Content of a toolbar action button, laid out inside a BoxWithConstraints. */
class CandidateBarLambda116(
   @JvmField val menu: ToolbarPressMenu?,
   @JvmField val menuState: ToolbarPressMenuState,
   @JvmField val action: ToolbarAction,
   @JvmField val compact: Boolean,
   @JvmField val containerColor: Color?,
   @JvmField val visuals: CandidateBarVisuals,
   @JvmField val selectedGlow: Boolean,
   @JvmField val chromeAlpha: State<Float>,
   @JvmField val showRecognitionProgress: Boolean,
   @JvmField val recognitionState: RecognitionState?,
   @JvmField val iconTint: Long,
) : Function3<BoxWithConstraintsScopeImpl, Composer, Int, Unit> {

   override fun invoke(scope: BoxWithConstraintsScopeImpl, composer: Composer, changed: Int) {
      var flags = changed
      val gapComposer = composer as GapComposer
      // When the caller left the scope's change bits unset, the scope is compared here: 4 marks it
      // changed and 2 marks it the same, so the skip check below can decide.
      if ((flags and 6) == 0) {
         flags = flags or if (gapComposer.changed(scope)) 4 else 2
      }
      // Skip the body when nothing relevant changed since the last composition.
      if (gapComposer.shouldExecute(flags and 1, (flags and 0x13) != 18)) {
         // The popup is emitted only when a menu exists, and both branches start a group with a
         // distinct key. The single end below closes whichever group was started, so a missing
         // start or end would unbalance the slot table.
         if (menu != null) {
            gapComposer.startReplaceGroup(2014450365)
            MenuBarKt.ToolbarPressMenuPopup(menuState, gapComposer, 8)
         } else {
            gapComposer.startReplaceGroup(-1976512566)
         }
         gapComposer.end(false)

         val action = this.action
         val item = action.item
         val active = action.active
         // The motion modifier is keyed by the item's id, so each action keeps its own motion
         // state.
         val motionModifier = InlineQuickActionEditorKt.inlineQuickActionMotion(item.id, gapComposer)
         val visualModifier = `Mat$$ExternalSyntheticOutline2`.m("toolbar-visual:", item.id, motionModifier)
         // Compact buttons use a fixed 36 by 36 size. Other buttons take a pill size derived from
         // the available max width, so they grow or shrink with the toolbar.
         val toolbarSize = if (compact) {
            _Lifecycles.DpSize_YgX7TsA(36.0f, 36.0f)
         } else {
            CandidateBarKt.toolbarPillSize_0680j_4(scope.getMaxWidth_D9Ej5fM())
         }
         val fillElement = SizeKt.FillWholeMaxWidth
         // The size is applied first and then clipped to a circle, so the rectangular background
         // added below only shows inside the circle.
         val clippedModifier = ClipKt.clip(
            SizeKt.size_VpY3zN4(visualModifier, DpSize.getWidth_D9Ej5fM(toolbarSize), DpSize.getHeight_D9Ej5fM(toolbarSize)),
            RoundedCornerShapeKt.CircleShape
         )
         val visuals = this.visuals
         val chromeAlpha = this.chromeAlpha

         // Fill color: transparent when compact, otherwise the explicit container color,
         // the glass background tinted for the active state, or a theme-based fallback.
         val fillColor = if (compact) {
            Color.Transparent
         } else {
            var color = containerColor
            if (color == null) {
               val glassControlBackground = visuals.glassControlBackground
               val accentColor = visuals.accentColor
               color = if (glassControlBackground != null) {
                  val value = glassControlBackground.value
                  // Example for an active button: the glass color moves 18% toward the accent and
                  // keeps the glass alpha. For an inactive one, the alpha is scaled by
                  // chromeAlpha, so a glass alpha of 0.6 with chromeAlpha 0.5 gives 0.3.
                  val tinted = if (active) {
                     Color.`copy_wmQWz5c$default`(ColorKt.lerp_jxsXWHM(value, accentColor, 0.18f), Color.getAlpha_impl(value))
                  } else {
                     val alpha = Color.getAlpha_impl(value)
                     Color.`copy_wmQWz5c$default`(value, chromeAlpha.value * alpha)
                  }
                  Color(tinted)
               } else {
                  null
               }
               // This fallback applies only when there is no glass background. Active uses the
               // accent at 0.28 alpha. Dark theme uses white at chromeAlpha times 0.25, so
               // chromeAlpha 1 gives 0.25. Otherwise a fixed light color is used, with chromeAlpha
               // as its alpha.
               if (color == null) {
                  if (active) {
                     Color.`copy_wmQWz5c$default`(accentColor, 0.28f)
                  } else if (visuals.isDarkTheme) {
                     Color.`copy_wmQWz5c$default`(Color.White, chromeAlpha.value * 0.25f)
                  } else {
                     Color.`copy_wmQWz5c$default`(ColorKt.Color(4292927712L), chromeAlpha.value)
                  }
               } else {
                  color.value
               }
            } else {
               color.value
            }
         }
         val backgroundModifier = ImageKt.background_bw27NRU(clippedModifier, fillColor, ColorKt.RectangleShape)

         val companion = Modifier
         val glowModifier: Modifier
         if (selectedGlow) {
            gapComposer.startReplaceGroup(2014478689)
            val radius = CandidateBarKt.CAPSULE_RADIUS
            // The cached glow provider is rebuilt only when the action instance or the chromeAlpha
            // state object changes. Composer.Empty covers the first composition, when nothing is
            // cached yet.
            val invalid = gapComposer.changedInstance(action) or gapComposer.changed(chromeAlpha)
            var remembered = gapComposer.rememberedValue()
            if (invalid || remembered === Composer.Empty) {
               remembered = `MenuBarKt$$ExternalSyntheticLambda9`(action, chromeAlpha, 5)
               gapComposer.updateRememberedValue(remembered)
            }
            val glowProvider = remembered as Function0<*>
            // The remembered provider is passed together with CAPSULE_RADIUS, so the glow is not
            // rebuilt on every recomposition.
            glowModifier = ZIndexModifierKt.`composed$default`(
               companion,
               `LiquidGlassKt$$ExternalSyntheticLambda0`(radius, glowProvider, 3)
            )
            gapComposer.end(false)
         } else {
            // An empty group keeps the group structure parallel to the glow branch.
            gapComposer.startReplaceGroup(2014481664)
            gapComposer.end(false)
            glowModifier = companion
         }
         // The glow is chained after the background, so it sees the already sized, clipped and
         // filled button.
         val boxModifier = backgroundModifier.then(glowModifier)

         // Emit the centered Box layout node that holds the progress indicator and the icon.
         val measurePolicy = BoxKt.maybeCachedBoxMeasurePolicy(Alignment.Center, false)
         val keyHash = gapComposer.compositeKeyHashCode.hashCode()
         val localMap = gapComposer.currentCompositionLocalScope()
         val materializedModifier = ZIndexModifierKt.materializeModifier(gapComposer, boxModifier)
         val constructor = ComposeUiNode.Constructor
         // On first composition (inserting) a new layout node is created; after that the existing
         // node is reused. The setters below write into whichever node is current, and the
         // progress indicator and icon emitted before the final end become its children.
         gapComposer.startReusableNode()
         if (gapComposer.inserting) {
            gapComposer.createNode(constructor)
         } else {
            gapComposer.useNode()
         }
         Updater.set_impl(gapComposer, measurePolicy, ComposeUiNode.SetMeasurePolicy)
         Updater.set_impl(gapComposer, localMap, ComposeUiNode.SetResolvedCompositionLocals)
         Updater.set_impl(gapComposer, keyHash, ComposeUiNode.SetCompositeKeyHash)
         Updater.reconcile_impl(gapComposer, ComposeUiNode.ApplyOnDeactivatedNodeAssertion)
         Updater.set_impl(gapComposer, materializedModifier, ComposeUiNode.SetModifier)

         // The spinner appears only when progress display is enabled and recognition is in
         // PROCESSING. It is 36 dp with a 2 dp stroke and is emitted before the icon, so in this
         // centered Box the icon draws on top of it.
         if (showRecognitionProgress && recognitionState == RecognitionState.PROCESSING) {
            gapComposer.startReplaceGroup(-687780463)
            ProgressIndicatorKt.CircularProgressIndicator_4lLiAd8(SizeKt.size_3ABfNKs(companion, 36.0f), visuals.accentColor, 2.0f, 0L, 0, 0.0f, gapComposer, 390, 56)
            gapComposer.end(false)
         } else {
            gapComposer.startReplaceGroup(-687639196)
            gapComposer.end(false)
         }

         // The icon is 22 dp scaled by the local candidate size factor. For example, a factor of
         // 1.2 gives 26.4 dp.
         val iconModifier = SizeKt.size_3ABfNKs(
            companion,
            (gapComposer.consume(CandidateBarScaleKt.LocalCandidateSizeFactor) as Number).toFloat() * 22.0f
         )
         ToolPanelKt.ToolbarButtonIcon_r_FjVpw(item, iconTint, iconModifier, 0L, action.active, gapComposer, 8, 24)
         // Closes the layout node opened by startReusableNode.
         gapComposer.end(true)
      } else {
         // Skipping keeps the previous popup, node and children untouched.
         gapComposer.skipToGroupEnd()
      }
   }
}
