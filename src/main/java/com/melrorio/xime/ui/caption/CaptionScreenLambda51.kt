/*
 * Implements four unrelated callbacks behind one four-argument function, with the variant fixed at
 * construction. The meaning of both the captures and the invoke arguments depends on the variant.
 * Variants 0 and 2 are lazy-list item bodies that read an index and a composer and may skip.
 * Variant 1 is a pinch-zoom and pan callback that writes a new image transform into state. The
 * remaining variant wires the back action and the open action of the schema settings content.
 */
package com.melrorio.xime.ui.caption

import androidx.camera.core.Logger
import androidx.compose.animation.core.ArcSplineKt
import androidx.compose.animation.core.EasingKt
import androidx.compose.foundation.layout.SizeKt
import androidx.compose.foundation.lazy.LazyItemScopeImpl
import androidx.compose.runtime.Composer
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.unit.IntSize
import androidx.navigation.NavHostController

import com.melrorio.xime.ocr.OcrCameraPanelKt
import com.melrorio.xime.ocr.OcrImageTransform
import com.melrorio.xime.ui.settings.PluginEntries
import com.melrorio.xime.ui.settings.SettingsScreenLambda12

import java.text.SimpleDateFormat
import java.util.Date

import okhttp3.internal.connection.`ConnectPlan$$ExternalSyntheticLambda0`

/**
 * Variant 0: saved caption button, 1: pinch-zoom and pan of the OCR image,
 * 2: a speaker-coloured call line, otherwise: the schema settings route.
 */
class CaptionScreenLambda51(
    private val firstCapture: Any?,
    private val secondCapture: Any?,
    private val thirdCapture: Any?,
    private val variant: Int
) : Function4<Any?, Any?, Any?, Any?, Unit> {

    /**
     * Reorders its arguments into the primary slots: size first, selectedText second,
     * transformState third. The other variants are built through the primary constructor.
     */
    constructor(
        transformState: MutableState<*>,
        size: MutableState<*>,
        selectedText: MutableState<*>
    ) : this(size, selectedText, transformState, 1)

    @Suppress("UNCHECKED_CAST")
    override fun invoke(
        first: Any?,
        second: Any?,
        third: Any?,
        fourth: Any?
    ) {
        when (variant) {
            0 -> {
                val captions = firstCapture as List<SavedCaption>
                val dateFormat = secondCapture as SimpleDateFormat
                val openedCaption = thirdCapture as MutableState<*>
                // Argument layout for item variants: second is the index, third the composer and
                // fourth the change flags; first is unused here.
                val index = second as Int
                val gapComposer = third as GapComposer
                var changed = fourth as Int
                if ((changed and 0x30) == 0) {
                    changed = changed or if (gapComposer.changed(index)) 32 else 16
                }
                val parametersChanged = (changed and 0x91) != 144
                if (gapComposer.shouldExecute(changed and 1, parametersChanged)) {
                    val caption = captions[index]
                    // Size is rounded up to whole KB: 1500 bytes gives (1500 + 1023) / 1024 = 2
                    // KB, 1024 gives 1, and 0 gives 0.
                    val label = dateFormat.format(Date(caption.modifiedMs)) + "\u3000" +
                            (caption.sizeBytes + 1023L) / 1024L + " KB"
                    val modifier = SizeKt.fillMaxWidth(Modifier, 1.0f)
                    // The click callback is rebuilt only for a new caption instance; otherwise the
                    // remembered one is reused.
                    val captionChanged = gapComposer.changedInstance(caption)
                    var onClick = gapComposer.rememberedValue()
                    if (captionChanged || onClick == Composer.Empty) {
                        onClick = CaptionScreenLambda59(caption, openedCaption, 1)
                        gapComposer.updateRememberedValue(onClick)
                    }
                    CaptionFloat.CaptionButton_Jte45do(
                        label, modifier, null, 0, 0.0f, 0L, 0, false, onClick as Function0<*>,
                        gapComposer, 48, 252
                    )
                } else {
                    gapComposer.skipToGroupEnd()
                }
            }
            1 -> {
                val transformState = thirdCapture as MutableState<OcrImageTransform>
                val size = firstCapture as MutableState<IntSize>
                val selectedText = secondCapture as MutableState<String>
                // Gesture arguments: centroid, pan and zoom factor. No composer is involved; this
                // branch only writes state.
                val centroid = first as Offset
                val pan = second as Offset
                val zoomChange = third as Float
                OcrCameraPanelKt.OCR_TABLE_CHOICES
                val previousTransform = transformState.value
                val canvasWidth = size.value.width.toFloat()
                val canvasHeight = size.value.height.toFloat()
                // Example: current zoom 4 and zoomChange 3 give 12, clamped to 8, so the effective
                // ratio becomes 2 rather than 3.
                val nextZoom = (previousTransform.zoom * zoomChange).coerceIn(
                    minimumValue = 0.25f,
                    maximumValue = 8f
                )
                // Uses the clamped zoom, so the pan correction matches the scale actually applied.
                val ratio = nextZoom / previousTransform.zoom
                // Keep the point under the gesture centroid fixed while zooming.
                val focalX = centroid.x - canvasWidth / 2f
                val focalY = centroid.y - canvasHeight / 2f
                // Example: a 1000x800 canvas with centroid (700, 400) gives focal (200, 0); with
                // previous pan 0 and ratio 2, nextPanX = 200 * (1 - 2) + 0 + pan.x = -200 + pan.x.
                val nextPanX = focalX * (1f - ratio) +
                        previousTransform.panX * ratio +
                        pan.x
                val nextPanY = focalY * (1f - ratio) +
                        previousTransform.panY * ratio +
                        pan.y

                // Replacing the whole transform object is what notifies readers of the state; the
                // selected text is cleared on every gesture step.
                transformState.value = OcrImageTransform(nextZoom, nextPanX, nextPanY)
                selectedText.value = ""
            }
            2 -> {
                val segments = firstCapture as List<SegmentUi>
                val controller = secondCapture as CaptionController
                val onSpeakerClick = thirdCapture as Function1<*, *>
                val itemScope = first as LazyItemScopeImpl
                val index = second as Int
                val gapComposer = third as GapComposer
                val changed = fourth as Int
                // The item scope bits (6) and index bits (0x30) are filled in only when the caller
                // left them unset; masked flags equal to 146 allow skipping.
                var flags = if ((changed and 6) == 0) {
                    (if (gapComposer.changed(itemScope)) 4 else 2) or changed
                } else {
                    changed
                }
                if ((changed and 0x30) == 0) {
                    flags = flags or if (gapComposer.changed(index)) 32 else 16
                }
                val parametersChanged = (flags and 0x93) != 146
                if (gapComposer.shouldExecute(flags and 1, parametersChanged)) {
                    val segment = segments[index]
                    // Picks the first speaker whose id equals the segment's speakerId; a segment
                    // with no speakerId never matches.
                    val speaker = controller.speakers.firstOrNull { candidate ->
                        val speakerId = segment.speakerId
                        speakerId != null && candidate.id == speakerId
                    }
                    // The colour is null whenever no speaker was found.
                    val color = speaker?.let { speakerColor(it.colorIndex) }
                    // Animates item appearance and placement with tween specs of 320 ms and 360
                    // ms, the latter using FastOutSlowInEasing.
                    val modifier = LazyItemScopeImpl.`animateItem$default`(
                        itemScope, Modifier,
                        ArcSplineKt.`tween$default`(320, 0, null, 6),
                        ArcSplineKt.`tween$default`(360, 0, EasingKt.FastOutSlowInEasing, 2),
                        4
                    )
                    // The click callback depends on both the matched speaker and onSpeakerClick,
                    // so a change in either rebuilds it.
                    val dependenciesChanged =
                        gapComposer.changedInstance(speaker) or gapComposer.changed(onSpeakerClick)
                    var onClick = gapComposer.rememberedValue()
                    if (dependenciesChanged || onClick == Composer.Empty) {
                        onClick = CaptionChatLambda10(speaker, onSpeakerClick, 1)
                        gapComposer.updateRememberedValue(onClick)
                    }
                    CaptionFloat.CallLine_PYNUQm4(segment, color, modifier, onClick as Function0<*>, gapComposer, 392)
                } else {
                    gapComposer.skipToGroupEnd()
                }
            }
            else -> {
                val onExit = firstCapture as Function0<*>
                val route = secondCapture as String
                val navController = thirdCapture as NavHostController
                // Only the composer argument is read in this branch, and it always runs; there is
                // no skip check.
                val gapComposer = third as GapComposer
                // The back callback is rebuilt when the route, the controller instance or onExit
                // changes.
                val backChanged = gapComposer.changed(route) or
                        gapComposer.changedInstance(navController) or
                        gapComposer.changed(onExit)
                var onBack = gapComposer.rememberedValue()
                if (backChanged || onBack == Composer.Empty) {
                    onBack = `ConnectPlan$$ExternalSyntheticLambda0`(route, navController, onExit, 15)
                    gapComposer.updateRememberedValue(onBack)
                }
                val backAction = onBack as Function0<*>
                // The boolean argument is true only when route equals "schema".
                Logger.BackHandler(0, 0, gapComposer, backAction, route == "schema")
                // The open callback depends only on the controller instance.
                val controllerChanged = gapComposer.changedInstance(navController)
                var onOpen = gapComposer.rememberedValue()
                if (controllerChanged || onOpen == Composer.Empty) {
                    onOpen = SettingsScreenLambda12(navController, 14)
                    gapComposer.updateRememberedValue(onOpen)
                }
                // The same remembered back action passed to BackHandler is also passed to the
                // content.
                PluginEntries.SchemaSettingsContent(backAction, onOpen as Function0<*>, false, gapComposer, 0, 4)
            }
        }
    }
}
