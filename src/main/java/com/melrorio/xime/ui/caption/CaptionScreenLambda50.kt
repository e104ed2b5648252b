/*
 * Renders one item of a lazy list or pager as a Compose callback, in one of two variants chosen by
 * the constructor. Variant 0 draws a rounded, clickable card for one entry of a list held in a
 * MutableState: a date line above the entry's text, with each occurrence of the current query
 * bolded in the primary colour. Variant 1 picks the schemes, models or plugins market tab from the
 * page index. Both variants follow the same protocol: record whether index changed, then either
 * emit content or skip to the group end. The four captures are stored positionally and cast back
 * in invoke, so their order must match between each constructor and invoke.
 */
package com.melrorio.xime.ui.caption

import androidx.compose.foundation.ImageKt
import androidx.compose.foundation.layout.ColumnKt
import androidx.compose.foundation.layout.OffsetKt
import androidx.compose.foundation.layout.SizeKt
import androidx.compose.foundation.shape.RoundedCornerShapeKt
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.ColorSchemeKt
import androidx.compose.runtime.Composer
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.Updater
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.ZIndexModifierKt
import androidx.compose.ui.draw.ClipKt
import androidx.compose.ui.graphics.ColorKt
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.font.FontWeight

import coil.util._Bitmaps

import com.melrorio.xime.ui.i18n.UiTextKt
import com.melrorio.xime.ui.settings.GuideText
import com.melrorio.xime.ui.settings.PluginEntries

import java.text.SimpleDateFormat
import java.util.Date

/**
 * Item content for the saved-caption list with query highlighting (variant 0)
 * and for the schemes / models / plugins market pager tabs (variant 1).
 */
class CaptionScreenLambda50 private constructor(
    private val variant: Int,
    private val firstCapture: Any?,
    private val secondCapture: Any?,
    private val thirdCapture: Any?,
    private val fourthCapture: Any?
) : Function4<Any?, Int, Composer, Int, Unit> {

    /**
     * Variant 0: tabIndex must hold a list of (caption, text) pairs that is indexed by the item
     * index; pagerState is only handed to the click callback.
     */
    constructor(
        tabIndex: MutableState<*>,
        pagerState: MutableState<*>,
        dateFormat: SimpleDateFormat,
        selectedText: MutableState<*>
    ) : this(0, tabIndex, pagerState, dateFormat, selectedText)

    /**
     * pluginsHandler is stored third and modelsHandler fourth, which is the order invoke reads
     * them back.
     */
    constructor(
        schemesHandler: Function1<*, *>,
        schemesCallback: Function0<*>,
        modelsHandler: Function1<*, *>,
        pluginsHandler: Function1<*, *>
    ) : this(1, schemesHandler, schemesCallback, pluginsHandler, modelsHandler)

    /**
     * The item argument is ignored; index alone selects the list entry in variant 0 or the tab in
     * variant 1.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(
        item: Any?,
        index: Int,
        composer: Composer,
        changed: Int
    ) {
        var changed = changed
        val gapComposer = composer as GapComposer
        // When the caller has not set the index bits (0x30), the composer is asked, and 32
        // (changed) or 16 (unchanged) is recorded.
        if ((changed and 0x30) == 0) {
            changed = changed or if (gapComposer.changed(index)) 32 else 16
        }
        // Masked flags equal to 144 mean nothing relevant changed; shouldExecute then lets the
        // group be skipped unless the low bit forces execution.
        val parametersChanged = (changed and 0x91) != 144
        if (gapComposer.shouldExecute(changed and 1, parametersChanged)) {
            when (variant) {
                0 -> {
                    val tabIndex = firstCapture as MutableState<List<Pair<SavedCaption?, String>>>
                    val pagerState = secondCapture as MutableState<*>
                    val dateFormat = thirdCapture as SimpleDateFormat
                    val selectedText = fourthCapture as MutableState<String>
                    // Throws if index is outside the current list; caption may be null but text
                    // may not.
                    val (caption, text) = tabIndex.value[index]

                    val colorSchemeLocal = ColorSchemeKt.LocalColorScheme
                    val clipped = ClipKt.clip(
                        SizeKt.fillMaxWidth(Modifier, 1.0f),
                        RoundedCornerShapeKt.RoundedCornerShape_0680j_4(14.0f)
                    )
                    // The clip comes before the background, so the surfaceContainerHigh fill
                    // follows the 14dp rounded corners.
                    val background = ImageKt.background_bw27NRU(
                        clipped,
                        (gapComposer.consume(colorSchemeLocal) as ColorScheme).surfaceContainerHigh,
                        ColorKt.RectangleShape
                    )
                    val captionChanged = gapComposer.changedInstance(caption)
                    // The click callback is remembered across recompositions and rebuilt only when
                    // a different caption instance arrives or on first composition, when the slot
                    // holds Composer.Empty.
                    var onClick = gapComposer.rememberedValue()
                    if (captionChanged || onClick == Composer.Empty) {
                        onClick = CaptionScreenLambda59(caption, pagerState, 0)
                        gapComposer.updateRememberedValue(onClick)
                    }
                    // Padding is applied after combinedClickable, so the whole card, padding
                    // included, responds to clicks.
                    val padded = OffsetKt.padding_3ABfNKs(
                        ImageKt.`combinedClickable_hoGz1lA$default`(
                            background, false, null, null, null, onClick as Function0<*>, 255
                        ),
                        12.0f
                    )

                    // Column node holding the date line and the highlighted caption text.
                    val measurePolicy = ColumnKt.columnMeasurePolicy(OffsetKt.Top, Alignment.Start, gapComposer, 0)
                    // Emits a Column layout node by hand; the steps from startReusableNode to the
                    // modifier update must stay in this order and are closed by end(true) below.
                    val keyHash = gapComposer.compositeKeyHashCode.hashCode()
                    val localMap = gapComposer.currentCompositionLocalScope()
                    val nodeModifier = ZIndexModifierKt.materializeModifier(gapComposer, padded)
                    val nodeFactory = ComposeUiNode.Constructor
                    gapComposer.startReusableNode()
                    // Creates a new node on first composition, otherwise reuses the node already
                    // in the slot table.
                    if (gapComposer.inserting) {
                        gapComposer.createNode(nodeFactory)
                    } else {
                        gapComposer.useNode()
                    }
                    Updater.set_impl(gapComposer, measurePolicy, ComposeUiNode.SetMeasurePolicy)
                    Updater.set_impl(gapComposer, localMap, ComposeUiNode.SetResolvedCompositionLocals)
                    Updater.set_impl(gapComposer, keyHash, ComposeUiNode.SetCompositeKeyHash)
                    Updater.reconcile_impl(gapComposer, ComposeUiNode.ApplyOnDeactivatedNodeAssertion)
                    Updater.set_impl(gapComposer, nodeModifier, ComposeUiNode.SetModifier)

                    // A null caption shows a fixed literal instead of a formatted modifiedMs
                    // timestamp.
                    val dateText = caption?.let {
                        dateFormat.format(Date(it.modifiedMs))
                    } ?: "这次"
                    val dateSize = _Bitmaps.getSp(14)
                    UiTextKt.Text__4IGK_g(
                        dateText, null,
                        (gapComposer.consume(colorSchemeLocal) as ColorScheme).onSurfaceVariant,
                        dateSize, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null,
                        gapComposer, 3072, 0, 131058
                    )

                    val queryValue = selectedText.value
                    val accent = (gapComposer.consume(colorSchemeLocal) as ColorScheme).primary
                    val builder = AnnotatedString.Builder()
                    // Whitespace-only or empty queries trim to empty, so the loop never runs and
                    // the text is appended unstyled.
                    val query = queryValue.trim()
                    var start = 0
                    // Bolds every case-insensitive occurrence of the query in the accent colour.
                    while (query.isNotEmpty()) {
                        // Example: text "Hello hello", query "he": a match at 0 bolds "He" and
                        // start becomes 2; a match at 6 appends "llo " and bolds "he", start 8; no
                        // further match breaks, and "llo" is appended plain.
                        val match = text.indexOf(query, start, ignoreCase = true)
                        if (match < 0) {
                            break
                        }
                        builder.append(text.substring(start, match))
                        builder.pushStyle(
                            SpanStyle(
                                color = accent,
                                fontWeight = FontWeight.Bold
                            )
                        )
                        builder.append(text.substring(match, query.length + match))
                        builder.pop()
                        // Moving start past the whole match keeps the loop advancing and prevents
                        // overlapping matches: query "aa" in "aaa" bolds only the first two
                        // characters.
                        start = query.length + match
                    }
                    // Appends the tail after the last match, or the whole text when nothing
                    // matched.
                    builder.append(text.substring(start))
                    UiTextKt.Text_IbK3jfQ(
                        builder.toAnnotatedString(), null, 0L, _Bitmaps.getSp(19), null, 0L,
                        _Bitmaps.getSp(26), 0, false, 0, 0, null, null, null,
                        gapComposer, 3072, 6, 261110
                    )
                    // Closes the node opened by startReusableNode.
                    gapComposer.end(true)
                }
                else -> {
                    val schemesHandler = firstCapture as Function1<Any?, Unit>
                    val schemesCallback = secondCapture as Function0<Unit>
                    val pluginsHandler = thirdCapture as Function1<Any?, Unit>
                    val modelsHandler = fourthCapture as Function1<Any?, Unit>
                    // Page 0 shows schemes, 1 shows models, and every other index shows plugins;
                    // each sits in its own replace group with a distinct key, so switching pages
                    // replaces the group instead of reusing its slots.
                    when (index) {
                        0 -> {
                            gapComposer.startReplaceGroup(-812612536)
                            GuideText.SchemesMarketTab(0, gapComposer, schemesCallback, schemesHandler)
                            gapComposer.end(false)
                        }
                        1 -> {
                            gapComposer.startReplaceGroup(-812606171)
                            GuideText.ModelsMarketTab(modelsHandler, gapComposer, 0)
                            gapComposer.end(false)
                        }
                        else -> {
                            gapComposer.startReplaceGroup(-812601853)
                            PluginEntries.PluginsMarketTab(pluginsHandler, gapComposer, 0)
                            gapComposer.end(false)
                        }
                    }
                }
            }
        } else {
            // Reached when nothing changed and skipping is allowed; the previously emitted content
            // is kept.
            gapComposer.skipToGroupEnd()
        }
    }
}
