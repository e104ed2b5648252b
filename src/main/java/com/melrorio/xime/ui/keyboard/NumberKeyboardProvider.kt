/*
 * Builds the number keyboard's outer composable: it keeps per-keyboard state in remembered slots,
 * publishes shared values through composition locals, and renders NumberKeyboardBodyContent inside
 * them. A viewport Rect state and a LiveBounds object are created once and handed both to a
 * KeyboardLayoutCallbacks instance and to the body, so the body and readers of
 * LocalLongPressMenuKeyboard see the same objects. The remembered values are read in a fixed
 * order, and that order must not change between recompositions, because each rememberedValue call
 * reads the next slot.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.runtime.Composer
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.ProvidedValue
import androidx.compose.runtime.Updater
import androidx.compose.runtime.internal.Thread_jvmKt
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.ColorKt
import androidx.compose.ui.unit.Dp

class NumberKeyboardProvider(
    private val toneColor: Long,
    private val cornerRadius: Float,
    private val keyColor: Long,
    private val keyPressedColor: Long,
    private val keyWidth: Dp?,
    private val keySpacing: Dp?,
    private val onKeyClick: (String) -> Unit,
    private val symbolColor: Long,
    private val hintColor: Long,
    private val showHints: Boolean,
    private val keyGap: Float,
    private val keyHeight: Float,
    private val onLongPress: (String) -> Unit,
    private val label: String
) : Function3<Modifier, Composer, Int, Unit> {
    override fun invoke(modifier: Modifier, composer: Composer, changed: Int) {
        var flags = changed
        // Bits 1 and 2 both zero means the caller gave no information about modifier. The composer
        // then compares modifier itself and records 4 for changed or 2 for unchanged.
        if ((flags and 6) == 0) {
            flags = flags or if ((composer as GapComposer).changed(modifier)) 4 else 2
        }
        val gapComposer = composer as GapComposer
        // Bits 0, 1 and 4 are masked, and skipping is possible only when the result is 18. For
        // example, a changed modifier adds 4 instead of 2, bit 1 stays clear, and the body runs.
        if (gapComposer.shouldExecute(flags and 1, (flags and 0x13) != 18)) {
            val bubbleController = SwipeBubbleKt.rememberSwipeBubbleController(gapComposer)
            val empty = Composer.Empty
            var rememberedViewport = gapComposer.rememberedValue()
            if (rememberedViewport === empty) {
                // The state starts as an all-zero rect until something writes a real area into it.
                rememberedViewport = Updater.`mutableStateOf$default`(Rect(0.0f, 0.0f, 0.0f, 0.0f))
                gapComposer.updateRememberedValue(rememberedViewport)
            }
            val viewport = rememberedViewport as MutableState<*>
            var rememberedBounds = gapComposer.rememberedValue()
            if (rememberedBounds === empty) {
                // The bounds object is created only when its slot is empty; later passes reuse
                // this same instance.
                rememberedBounds = LiveBounds(0)
                gapComposer.updateRememberedValue(rememberedBounds)
            }
            val keyboardBounds = rememberedBounds as LiveBounds
            val boundsChanged = gapComposer.changed(keyboardBounds)
            var rememberedBoundsReader = gapComposer.rememberedValue()
            if (boundsChanged || rememberedBoundsReader === empty) {
                // The callbacks object captures both keyboardBounds and viewport, and it is
                // rebuilt whenever keyboardBounds no longer matches the value the composer stored.
                rememberedBoundsReader = KeyboardLayoutCallbacks(keyboardBounds, viewport, 2)
                gapComposer.updateRememberedValue(rememberedBoundsReader)
            }
            val setKeyboardBounds = rememberedBoundsReader as Function0<*>
            ColorKt.Color(4293454573L)
            val keyGapLight = KeyGapLightKt.rememberKeyGapLight(false, gapComposer, 1)
            val punctuationLocal = KeyboardPunctuationKt.LocalKeyboardPunctuation
            // This is null when no punctuation is provided further up; in that case null is
            // provided again below instead of a copy.
            val punctuation = gapComposer.consume(punctuationLocal) as KeyboardPunctuation?
            val staticProvidedValues = arrayOf<ProvidedValue<*>>(
                KeyButtonKt.LocalKeyCornerRadius.`defaultProvidedValue$runtime`(Dp(cornerRadius)),
                KeyboardKeyMetricsKt.LocalLongPressMenuKeyboard.`defaultProvidedValue$runtime`(setKeyboardBounds),
                KeyGapLightKt.LocalKeyGapLight.`defaultProvidedValue$runtime`(keyGapLight),
                punctuationLocal.`defaultProvidedValue$runtime`(if (punctuation != null) KeyboardPunctuation.`copy$default`(punctuation) else null)
            )
            // The body lambda is remembered under a fixed key, so recompositions reuse one wrapper
            // while its captured values are refreshed.
            Updater.CompositionLocalProvider(staticProvidedValues, Thread_jvmKt.rememberComposableLambda(-1363761098, NumberKeyboardBodyContent(modifier, keyboardBounds, viewport, keyGapLight, bubbleController, keyColor, toneColor, keyPressedColor, keyWidth, keySpacing, onKeyClick, symbolColor, hintColor, showHints, keyGap, keyHeight, onLongPress, label), gapComposer), gapComposer, 48)
        } else {
            gapComposer.skipToGroupEnd()
        }
    }
}
