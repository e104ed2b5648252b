/*
 * Draws the face of one kana flick key inside a BoxWithConstraints. It sizes the label from the
 * box's max width and height and reads the active flick preview to pick a direction. It then emits
 * a centered Box whose graphics layer follows the flick fade, the shortcut character and
 * subKeyAlignProgress, and fills it with either direction labels or a single punctuation label.
 * Flick labels follow, plus an indicator and flick preview when the direction disc is on and
 * active, and a top-start Ctrl shortcut face when character is non-null. Every start call on the
 * composer must stay paired with its end call in the order shown.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.layout.BoxKt
import androidx.compose.foundation.layout.BoxScopeInstance
import androidx.compose.foundation.layout.BoxWithConstraintsScopeImpl
import androidx.compose.foundation.layout.SizeKt
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.ColorSchemeKt
import androidx.compose.material3.TextKt
import androidx.compose.runtime.Composer
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.Updater
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.ZIndexModifierKt
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorKt
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.TextUnit
import coil.util._Bitmaps
import com.melrorio.xime.settings.FrostedGlassConfig
import com.melrorio.xime.settings.`SpellingPatches$$ExternalSyntheticLambda0`
import com.melrorio.xime.ui.theme.`CyMotionKt$$ExternalSyntheticLambda0`

/**
 * Holds every input the key face reads, so invoke only touches these fields and the composer.
 */
class JapaneseKanaKeyboardLayoutExternalSyntheticLambda52(
    @JvmField val key: KanaFlickKey,
    @JvmField val density: Density,
    @JvmField val keyLabelScale: Float,
    @JvmField val preferences: KeyboardInputPreferences,
    @JvmField val character: Char?,
    @JvmField val subKeyAlignProgress: Animatable<*, *>,
    @JvmField val textColor: Long,
    @JvmField val previewColor: Long,
    @JvmField val activePreview: MutableState<*>,
    @JvmField val directionDiscActive: MutableState<*>,
    @JvmField val frostedGlass: FrostedGlassConfig,
) : (BoxWithConstraintsScopeImpl, Composer, Int) -> Any? {

    override fun invoke(scope: BoxWithConstraintsScopeImpl, composer: Composer, changed: Int): Any? {
        var dirty = changed
        // When the low two bits of changed are zero, nothing is yet known about scope, so the
        // composer is asked directly: 4 marks it changed and 2 marks it the same.
        if ((dirty and 6) == 0) {
            dirty = dirty or if ((composer as GapComposer).changed(scope)) 4 else 2
        }
        // False only for the exact pattern where bits 1 and 4 are set and bit 0 is clear. For
        // example, dirty 0x12 gives 0x12 & 0x13 = 18 and counts as unchanged, while 0x14 gives
        // 0x10 and counts as changed.
        val hasChanges = (dirty and 0x13) != 18
        val forced = dirty and 1
        val composer1 = composer as GapComposer
        // When this is false the whole body is skipped and skipToGroupEnd keeps the previous
        // output.
        if (composer1.shouldExecute(forced, hasChanges)) {
            val keyContentScale = KeyboardKeyMetricsKt.keyContentScale(
                scope.getMaxWidth_D9Ej5fM(),
                scope.getMaxHeight_D9Ej5fM(), composer1
            )
            val key = this.key
            val label = key.center.label
            val labelSize = KeyboardKeyMetrics.LabelSize
            val labelSizeValue = TextUnit.getValue_impl(labelSize)
            val maxWidth = scope.getMaxWidth_D9Ej5fM()
            val maxHeight = scope.getMaxHeight_D9Ej5fM()
            val density = this.density
            val fontScale = density.fontScale
            val keyLabelScale = this.keyLabelScale
            // This size drives the plain label, the flick labels and the shortcut face below.
            val keyLabelSizeSp = KeyboardKeyMetricsKt.keyLabelSizeSp(
                label, labelSizeValue, maxWidth,
                maxHeight, fontScale, keyLabelScale, composer1, 0, 0
            )
            val preferences = this.preferences
            val flickDirectionDisc = preferences.flickDirectionDisc
            val previewState = activePreview
            val preview = previewState.value as KeyFlickPreview?
            val flickFade = InfoPanelKt.rememberKeyFlickFade(if (!flickDirectionDisc) preview else null, composer1)
            var completedPreview = previewState.value as KeyFlickPreview?
            // Only a flick that has fully played out selects a direction; anything else counts as a tap.
            if (completedPreview != null) {
                // A progress of 0.99 drops the preview and yields TAP, while 1.0 or above keeps
                // it. NaN also fails the >= test and so yields TAP.
                if (!(completedPreview.progress >= 1.0f)) {
                    completedPreview = null
                }
            }
            val direction: KanaFlickDirection = if (completedPreview != null) {
                // Maps by ordinal position: 0 and 2 give UP, 1 and 3 give DOWN, 4 gives LEFT and 5
                // gives RIGHT, so reordering the origin enum's constants changes the result.
                when (completedPreview.origin.ordinal) {
                    0 -> KanaFlickDirection.UP
                    1 -> KanaFlickDirection.DOWN
                    2 -> KanaFlickDirection.UP
                    3 -> KanaFlickDirection.DOWN
                    4 -> KanaFlickDirection.LEFT
                    5 -> KanaFlickDirection.RIGHT
                    else -> throw NoWhenBranchMatchedException()
                }
            } else {
                KanaFlickDirection.TAP
            }
            val discState = directionDiscActive
            // Each branch opens a group under its own key, and the shared end(false) after the if
            // closes whichever one was opened.
            if ((discState.value as Boolean) && flickDirectionDisc) {
                composer1.startReplaceGroup(-1388529661)
                InfoPanelKt.KanaDirectionIndicator_RPmYEkk(
                    direction,
                    Color.`copy_wmQWz5c$default`(
                        (composer1.consume(ColorSchemeKt.LocalColorScheme) as ColorScheme).primary,
                        0.6f
                    ), composer1, 0
                )
            } else {
                composer1.startReplaceGroup(-94663883)
            }
            composer1.end(false)
            val w = scope.getMaxWidth_D9Ej5fM()
            val h = scope.getMaxHeight_D9Ej5fM()
            val companion = Modifier.Companion
            val fillModifier = SizeKt.fillMaxSize(companion, 1.0f)
            val fadeChanged = composer1.changedInstance(flickFade)
            val character = this.character
            val characterChanged = composer1.changed(character) or fadeChanged
            val animatable = subKeyAlignProgress
            val layerInputsChanged = characterChanged or composer1.changedInstance(animatable)
            // The layer block is rebuilt only when flickFade, character or the animatable instance
            // changed, or when nothing has been remembered yet. Otherwise the remembered instance
            // is reused, so graphicsLayer receives the same block.
            var layerBlock = composer1.rememberedValue()
            val empty = Composer.Empty
            if (layerInputsChanged || layerBlock === empty) {
                layerBlock = `SpellingPatches$$ExternalSyntheticLambda0`(flickFade, character, animatable, 12)
                composer1.updateRememberedValue(layerBlock)
            }
            val layerModifier = ColorKt.graphicsLayer(fillModifier, layerBlock as Function1<*, *>)
            val centerPolicy = BoxKt.maybeCachedBoxMeasurePolicy(Alignment.Center, false)
            val keyHash = composer1.compositeKeyHashCode.hashCode()
            val locals = composer1.currentCompositionLocalScope()
            val materialized = ZIndexModifierKt.materializeModifier(composer1, layerModifier)
            val constructor = ComposeUiNode.Constructor
            // Creates the Box node on first insertion and reuses it afterwards, then sets its
            // measure policy, locals, key hash and modifier; end(true) after the label closes it.
            composer1.startReusableNode()
            if (composer1.inserting) {
                composer1.createNode(constructor)
            } else {
                composer1.useNode()
            }
            val setMeasurePolicy = ComposeUiNode.SetMeasurePolicy
            Updater.set_impl(composer1, centerPolicy, setMeasurePolicy)
            val setLocals = ComposeUiNode.SetResolvedCompositionLocals
            Updater.set_impl(composer1, locals, setLocals)
            val setKeyHash = ComposeUiNode.SetCompositeKeyHash
            Updater.set_impl(composer1, keyHash, setKeyHash)
            val deactivatedAssertion = ComposeUiNode.ApplyOnDeactivatedNodeAssertion
            Updater.reconcile_impl(composer1, deactivatedAssertion)
            val setModifier = ComposeUiNode.SetModifier
            Updater.set_impl(composer1, materialized, setModifier)
            val kanaDirectionHints = preferences.kanaDirectionHints
            val textColor = this.textColor
            if (kanaDirectionHints) {
                composer1.startReplaceGroup(152127036)
                // Hint labels are sized as if the box were half as wide and 52% as tall, so a 60
                // by 50 box sizes like 30 by 26.
                val hintLabelSizeSp = KeyboardKeyMetricsKt.keyLabelSizeSp(
                    key.center.label,
                    TextUnit.getValue_impl(labelSize), w * 0.5f, h * 0.52f,
                    density.fontScale, keyLabelScale, composer1, 0, 0
                )
                // The last size is the smaller of 46% of the hint size and 22% of the height minus
                // 4 (at least 1), divided by fontScale. For example, hint 20, h 50 and fontScale 1
                // give min(9.2, 10.12) = 9.2.
                InfoPanelKt.KanaDirectionLabels_3IgeMak(
                    key, textColor, hintLabelSizeSp,
                    Math.min(0.46f * hintLabelSizeSp, (h - 4.0f).coerceAtLeast(1.0f) * 0.22f / density.fontScale),
                    composer1, 8
                )
                composer1.end(false)
            } else {
                composer1.startReplaceGroup(152498106)
                val punctuationLabel = KeyboardPunctuationKt.punctuationKeyLabel(key.center.label, composer1)
                val widthModifier = SizeKt.fillMaxWidth(companion, 1.0f)
                val fontSize = _Bitmaps.pack(4294967296L, keyLabelSizeSp)
                // Line height is 1.2 times the label size, so a 20 sp label gets a 24 sp line.
                val lineHeight = _Bitmaps.pack(4294967296L, 1.2f * keyLabelSizeSp)
                TextKt.Text_Nvy7gAk(
                    punctuationLabel, widthModifier, textColor, fontSize, null, AppFonts.keyFontFamily, 0L, null,
                    TextAlign.Center, lineHeight, 0, false, 1, 0, null, null, composer1, 48, 27648, 234344
                )
                composer1.end(false)
            }
            composer1.end(true)
            // Flick labels use 10 scaled by keyContentScale (scale 1.2 gives 12), and the shortcut
            // face reuses this size.
            val flickLabelSize = 10.0f * keyContentScale
            // Passing dirty masked with 0xe forwards the scope's change bits to the flick labels.
            InfoPanelKt.KeyFlickLabels_IkByU14(
                scope, flickFade, textColor, w, h, flickLabelSize,
                keyLabelSizeSp, null, 0.0f, composer1, dirty and 0xe, 192
            )
            // This repeats the disc condition from above, so the indicator and the preview appear
            // together or not at all.
            if ((discState.value as Boolean) && flickDirectionDisc) {
                composer1.startReplaceGroup(-1388488173)
                InfoPanelKt.KanaFlickPreview_t6yy7ic(key, direction, previewColor, textColor, keyContentScale, composer1, 8)
            } else {
                composer1.startReplaceGroup(-93393131)
            }
            composer1.end(false)
            if (character != null) {
                composer1.startReplaceGroup(-1388483779)
                val parentSizeModifier = BoxScopeInstance.INSTANCE.matchParentSize()
                val progressChanged = composer1.changedInstance(animatable)
                var faceLayerBlock = composer1.rememberedValue()
                // Only a new animatable instance rebuilds the overlay's layer block.
                if (progressChanged || faceLayerBlock === empty) {
                    faceLayerBlock = `CyMotionKt$$ExternalSyntheticLambda0`(animatable, 2)
                    composer1.updateRememberedValue(faceLayerBlock)
                }
                val shortcutFaceModifier = ColorKt.graphicsLayer(parentSizeModifier, faceLayerBlock as Function1<*, *>)
                val topStartPolicy = BoxKt.maybeCachedBoxMeasurePolicy(Alignment.TopStart, false)
                val faceKeyHash = composer1.compositeKeyHashCode.hashCode()
                val faceLocals = composer1.currentCompositionLocalScope()
                val faceMaterialized = ZIndexModifierKt.materializeModifier(composer1, shortcutFaceModifier)
                composer1.startReusableNode()
                if (composer1.inserting) {
                    composer1.createNode(constructor)
                } else {
                    composer1.useNode()
                }
                Updater.set_impl(composer1, topStartPolicy, setMeasurePolicy)
                Updater.set_impl(composer1, faceLocals, setLocals)
                Updater.set_impl(composer1, faceKeyHash, setKeyHash)
                Updater.reconcile_impl(composer1, deactivatedAssertion)
                Updater.set_impl(composer1, faceMaterialized, setModifier)
                val charValue: Char = character
                val faceFontSize = _Bitmaps.pack(4294967296L, flickLabelSize)
                val keyFontFamily = AppFonts.keyFontFamily
                val centerLabel = key.center.label
                GapLightNetKt.CtrlShortcutFace__ca21f0(
                    charValue, textColor, frostedGlass, keyLabelSizeSp, faceFontSize, true,
                    w, keyFontFamily, centerLabel, composer1, 1572870
                )
                // The first end closes the overlay node and the second closes its replace group.
                composer1.end(true)
                composer1.end(false)
            } else {
                // An empty group keeps the group structure the same when there is no character.
                composer1.startReplaceGroup(-93062795)
                composer1.end(false)
            }
        } else {
            composer1.skipToGroupEnd()
        }
        return Unit
    }
}
