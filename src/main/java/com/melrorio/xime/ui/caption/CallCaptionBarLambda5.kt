/*
 * Bundles several composable call sites behind one two-argument function object that holds only a
 * text and a click callback, with an integer id choosing the call. Most ids forward the text and
 * callback to an existing screen composable with freshly updated flags, and ids 7, 8 and any
 * higher id share one target. Ids 1 and 6 compose inline instead. Id 1 emits a full-screen
 * clickable box that shows the text large with a hint below, and id 6 builds a top app bar. Only
 * those two read p2 and can skip their group.
 */
package com.melrorio.xime.ui.caption

import androidx.compose.foundation.ImageKt
import androidx.compose.foundation.layout.BoxKt
import androidx.compose.foundation.layout.BoxScopeInstance
import androidx.compose.foundation.layout.OffsetKt
import androidx.compose.foundation.layout.SizeKt
import androidx.compose.material3.AppBarKt
import androidx.compose.material3.CardKt
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.ColorSchemeKt
import androidx.compose.runtime.Composer
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Updater
import androidx.compose.runtime.internal.Thread_jvmKt
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.ZIndexModifierKt
import androidx.compose.ui.graphics.ColorKt
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.text.font.FontWeight
import coil.util._Bitmaps
import com.melrorio.xime.ui.i18n.UiTextKt
import com.melrorio.xime.ui.settings.GuideText
import com.melrorio.xime.ui.settings.PluginDetailScreenKt
import com.melrorio.xime.ui.settings.PluginMarketTabLambda10

@Suppress("UNCHECKED_CAST")
class CallCaptionBarLambda5 private constructor(
    val `$classId`: Int,
    val `$icon`: String,
    val `$onClick`: Function0<Unit>,
) : Function2<Any?, Any?, Any?> {

    /**
     * This two-argument form always uses id 6, the top app bar.
     */
    constructor(icon: String, onClick: Function0<Unit>) : this(6, icon, onClick)

    /**
     * The caller picks the id directly and changed is not stored. No range check is made, so any
     * id above 8 lands in the last branch.
     */
    constructor(icon: String, onClick: Function0<Unit>, changed: Int, classId: Int) : this(classId, icon, onClick)

    /**
     * The argument order is swapped relative to the other constructors, and this form always uses
     * id 1, the full-screen caption box.
     */
    constructor(onClick: Function0<Unit>, icon: String) : this(1, icon, onClick)

    /**
     * text and onClick are read once up front so every branch shares them. p1 must be the
     * Composer, and p2 is cast to Int only by ids 1 and 6.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? {
        val onClick = `$onClick`
        val text = `$icon`
        val unit = Unit
        // The class id selects which captured composable call this lambda runs.
        when (`$classId`) {
            0 -> {
                val composer = p1 as Composer
                // The forwarding branches take their flags from a fixed constant, not from p2.
                // They differ only in that constant and in the target composable.
                CaptionFloat.BarButton(Updater.updateChangedFlags(7), composer, text, onClick)
                return unit
            }
            1 -> {
                val composer = p1 as Composer
                val intValue = p2 as Int
                // As an example, p2 = 2 yields changed false and skipMask 0, while p2 = 3 yields
                // changed true and skipMask 1.
                val changed = (intValue and 3) != 2
                val skipMask = intValue and 1
                val gapComposer = composer as GapComposer
                if (gapComposer.shouldExecute(skipMask, changed)) {
                    val companion = Modifier.Companion
                    // The box fills the screen, is painted by captionPageBackground and runs
                    // onClick on a click, so a tap anywhere on it fires the callback.
                    val modifier = ImageKt.`combinedClickable_hoGz1lA$default`(
                        CaptionFloat.captionPageBackground(SizeKt.fillMaxSize(companion, 1.0f), gapComposer),
                        false, null, null, null, `$onClick`, 255)
                    // Center alignment places the caption text in the middle. The hint overrides
                    // this with its own bottom-center align.
                    val policy = BoxKt.maybeCachedBoxMeasurePolicy(Alignment.Center, false)
                    val hashCode = gapComposer.compositeKeyHashCode.hashCode()
                    val map = gapComposer.currentCompositionLocalScope()
                    val materialized = ZIndexModifierKt.materializeModifier(gapComposer, modifier)
                    val constructor = ComposeUiNode.Constructor
                    // Emit the full-screen box node that hosts the flipped caption text.
                    gapComposer.startReusableNode()
                    // A new node is created only while inserting. On recomposition the existing
                    // node is reused, and the setters below update it in place.
                    if (gapComposer.inserting) {
                        gapComposer.createNode(constructor)
                    } else {
                        gapComposer.useNode()
                    }
                    // These setters act on the current node, so they must run after it is created
                    // or reused and before any child text is emitted.
                    Updater.set_impl(gapComposer, policy, ComposeUiNode.SetMeasurePolicy)
                    Updater.set_impl(gapComposer, map, ComposeUiNode.SetResolvedCompositionLocals)
                    Updater.set_impl(gapComposer, hashCode, ComposeUiNode.SetCompositeKeyHash)
                    Updater.reconcile_impl(gapComposer, ComposeUiNode.ApplyOnDeactivatedNodeAssertion)
                    Updater.set_impl(gapComposer, materialized, ComposeUiNode.SetModifier)
                    val fontSize = _Bitmaps.getSp(64)
                    val lineHeight = _Bitmaps.getSp(80)
                    val weight = FontWeight.Bold
                    // The graphics layer block is remembered. On first composition the slot holds
                    // Composer.Empty, so a TurnLambda0 is created and stored, and later passes
                    // reuse that same instance, which keeps the layer modifier stable.
                    var layerBlock = gapComposer.rememberedValue()
                    if (layerBlock === Composer.Empty) {
                        layerBlock = TurnLambda0(6)
                        gapComposer.updateRememberedValue(layerBlock)
                    }
                    val textModifier = OffsetKt.padding_3ABfNKs(
                        ColorKt.graphicsLayer(companion, layerBlock as Function1<GraphicsLayerScope, Unit>), 32.0f)
                    val caption = `$icon`
                    // The caption is drawn bold at 64 sp with an 80 sp line height, inside 32 dp
                    // padding.
                    UiTextKt.Text__4IGK_g(caption, textModifier, 0L, fontSize, weight, null, 0L, null, null,
                        lineHeight, 0, false, 0, 0, null, null, gapComposer, 199728, 6, 130004)
                    // The hint places the caption between fixed text before and after it. It is
                    // drawn at 18 sp in the scheme's onSurfaceVariant color, aligned bottom-center
                    // with 24 dp padding.
                    val hint = "对方看到的是：" + caption + "　点一下关闭"
                    val hintSize = _Bitmaps.getSp(18)
                    val onSurfaceVariant =
                        (gapComposer.consume(ColorSchemeKt.LocalColorScheme) as ColorScheme).onSurfaceVariant
                    val alignment = Alignment.BottomCenter
                    UiTextKt.Text__4IGK_g(hint,
                        OffsetKt.padding_3ABfNKs(with(BoxScopeInstance) { companion.align(alignment) }, 24.0f),
                        onSurfaceVariant, hintSize, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null,
                        gapComposer, 3072, 0, 131056)
                    // This closes the node opened by startReusableNode. Without it, the box's
                    // group would stay open in the composition.
                    gapComposer.end(true)
                } else {
                    gapComposer.skipToGroupEnd()
                }
                return unit
            }
            2 -> {
                val composer = p1 as Composer
                CaptionScreenKt.FlippedCard(Updater.updateChangedFlags(49), composer, text, onClick)
                return unit
            }
            3 -> {
                val composer = p1 as Composer
                CaptionScreenKt.ErrorOverlay(Updater.updateChangedFlags(1), composer, text, onClick)
                return unit
            }
            4 -> {
                val composer = p1 as Composer
                GuideText.MarketSchemeDetailContent(Updater.updateChangedFlags(1), composer, text, onClick)
                return unit
            }
            5 -> {
                val composer = p1 as Composer
                GuideText.MarketModelDetailContent(Updater.updateChangedFlags(1), composer, text, onClick)
                return unit
            }
            6 -> {
                val composer = p1 as Composer
                val intValue = p2 as Int
                val changed = (intValue and 3) != 2
                val skipMask = intValue and 1
                val gapComposer = composer as GapComposer
                if (gapComposer.shouldExecute(skipMask, changed)) {
                    // For id 6, the title slot renders the text and the navigation slot wraps
                    // onClick, each in a remembered lambda under its own fixed key.
                    val titleContent = Thread_jvmKt.rememberComposableLambda(-1489495282,
                        CaptionScreenLambda15(text, 18), gapComposer)
                    val navigationContent = Thread_jvmKt.rememberComposableLambda(-508744500,
                        PluginMarketTabLambda10(4, onClick), gapComposer)
                    val local = ColorSchemeKt.LocalColorScheme
                    // The colors take surface and onSurface from two reads of the same color
                    // scheme local.
                    AppBarKt.TopAppBar_GHTll3U(titleContent, null, navigationContent, null, 0.0f, null,
                        CardKt.topAppBarColors_5tl4gsc((gapComposer.consume(local) as ColorScheme).surface, 0L, 0L,
                            (gapComposer.consume(local) as ColorScheme).onSurface, 0L, gapComposer, 54),
                        gapComposer, 390, 186)
                } else {
                    gapComposer.skipToGroupEnd()
                }
                return unit
            }
            7 -> {
                val composer = p1 as Composer
                // Ids 7 and 8 and the final else branch make the identical settings content call,
                // so they render the same.
                PluginDetailScreenKt.PluginSettingsContent(Updater.updateChangedFlags(1), composer, text, onClick)
                return unit
            }
            8 -> {
                val composer = p1 as Composer
                PluginDetailScreenKt.PluginSettingsContent(Updater.updateChangedFlags(1), composer, text, onClick)
                return unit
            }
            else -> {
                val composer = p1 as Composer
                PluginDetailScreenKt.PluginSettingsContent(Updater.updateChangedFlags(1), composer, text, onClick)
                return unit
            }
        }
    }
}
