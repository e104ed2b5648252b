/*
 * Returns the composable body drawn inside a key's BoxWithConstraints, so maxWidth and maxHeight
 * come from that scope. It first works out text sizes, checks whether the key is physically large
 * enough for corner hints, and tries to fit a double pinyin corner layout, a centred pinyin hint
 * or a row of flick words. It then draws the base face in the compact or centred arrangement,
 * followed by any pinyin overlays. On top of that it adds one of three layers: the Ctrl shortcut
 * face, the kana flick disc, or the flick sector and labels. faceAnimation cross-fades the base
 * face (alpha 1 minus value) against the Ctrl or kana face (alpha value).
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.text.InlineTextContent
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.text.Placeholder
import androidx.compose.ui.text.PlaceholderVerticalAlign
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.em
import androidx.compose.ui.unit.sp
import com.google.zxing.Result
import com.melrorio.xime.settings.ButtonLayout
import com.melrorio.xime.settings.CustomKeyboardLayout
import com.melrorio.xime.settings.FrostedGlassConfig
import java.util.Locale
import kotlin.math.min

/**
 * 按键键面：标签、角标提示、双拼角标、Ctrl 快捷键面与滑动预览。
 */
internal fun keyButtonContent(
    label: String,
    labelSize: TextUnit,
    density: Density,
    hintFontSize: TextUnit,
    iconSize: Float,
    swipeUpHint: String?,
    swipeDownHint: String?,
    hasPinyinInitial: Boolean,
    pinyinInitialForKey: DoublePinyinKeyHint?,
    longSwipeDownLabels: Boolean,
    hintsHidden: Boolean,
    ctrlShortcutChar: Char?,
    faceAnimation: Animatable<Float, AnimationVector1D>,
    kanaFlickActive: Boolean,
    flickState: Result,
    buttonLayout: ButtonLayout,
    kanaFlickLabels: Map<KanaFlickDirection, String>?,
    flickDirection: KanaFlickDirection,
    labelColor: Color,
    keyTextColor: Color,
    cornerLabel: String?,
    letterIcon: Painter?,
    customLayout: CustomKeyboardLayout,
    customThemeColor: Color?,
    customLabelColor: Color,
    customSymbolColor: Color,
    labelFontFamily: FontFamily,
    neonConfig: FrostedGlassConfig,
    hintFontFamily: FontFamily,
    flickPreviewState: MutableState<KeyFlickPreview?>,
    shortcutCornerChar: Char?,
    gestureActions: MutableState<KeyGestureActions>,
    leftFlickIcon: Painter?,
    rightFlickIcon: Painter?,
): @Composable BoxWithConstraintsScope.() -> Unit = {
    val keyScale = keyContentScale(maxWidth.value, maxHeight.value)
    val defaultLabelSp = KeyboardKeyMetrics.LabelSize.value
    val baseLabelSp = if (labelSize != TextUnit.Unspecified) labelSize.value else defaultLabelSp
    val keyTextScale = LocalKeyboardInputPreferences.current.keyTextScale
    val labelSp = keyLabelSizeSp(
        label,
        baseLabelSp,
        maxWidth.value,
        maxHeight.value,
        density.fontScale,
        keyTextScale,
    )
    val adaptiveHintScale = adaptiveHintScale(keyScale)
    val hintSp = (hintFontSize.value * 0.9f * adaptiveHintScale(keyScale).coerceAtMost(1.45f)).sp
    // 键帽物理尺寸未知或不小于 4.2mm 时才有空间显示角标
    val dpPerMillimeter = LocalDpPerMillimeter.current
    val roomForHints = !(
        dpPerMillimeter != null &&
            Math.abs(dpPerMillimeter) <= Float.MAX_VALUE &&
            !(dpPerMillimeter <= 0f) &&
            !(min(maxWidth.value, maxHeight.value) / dpPerMillimeter >= 4.2f)
        )
    val keyIconSizeDp = keyIconSizeDp(maxWidth.value, maxHeight.value, 16f)
    val iconSizeDp = keyIconSizeDp(maxWidth.value, maxHeight.value, iconSize)
    val keyHeight = maxHeight
    val keyWidth = maxWidth
    val swipeUpHintDisplay = swipeUpHint?.takeIf { it.isNotEmpty() && it != cornerLabel }
    var swipeUpHintLabel = swipeUpHintDisplay?.let {
        // The up hint is dropped when it is empty or the same as cornerLabel, and is cut to 4
        // characters before punctuation mapping. It is a var because it is cleared later while its
        // matching flick preview is showing.
        punctuationKeyLabel(if (it.length > 4) it.take(4) else it)
    }
    val swipeDownHintDisplay = swipeDownHint?.takeIf { it.isNotEmpty() }
    var swipeDownHintLabel = swipeDownHintDisplay?.let {
        // Same handling as the up hint, except there is no cornerLabel check. It is also a var so
        // it can be cleared while a bottom-origin preview is showing.
        punctuationKeyLabel(if (it.length > 4) it.take(4) else it)
    }
    val doublePinyinCornerLayout: DoublePinyinCornerLayout? = run {
        // Null means no corner layout, and the code falls back to the centred or flick hint faces.
        // This happens when the key has no pinyin initial flag or is physically too small for
        // hints.
        if (!hasPinyinInitial || !roomForHints) return@run null
        val initial = pinyinInitialForKey?.initial
        val finals = pinyinInitialForKey?.finals ?: emptyList()
        val boxWidth = maxWidth.value
        val boxHeight = maxHeight.value
        val cornerSp = hintSp.value
        // The lower bound keeps the divisions below from blowing up when fontScale is zero or
        // tiny.
        val fontScale = density.fontScale.coerceAtLeast(0.1f)
        // Leaves a 6 dp horizontal margin. On keys 6 dp wide or less, or with zero height, no
        // corner layout is attempted.
        val usableWidth = boxWidth - 6f
        if (usableWidth <= 0f || boxHeight <= 0f) return@run null
        // The top band holds the initial and the swipe-up hint on one row, so their em widths add
        // up. A 3 dp gap is added only when both are present.
        val topEm = cornerTextEm(initial) + cornerTextEm(swipeUpHintLabel)
        val topGap = if (!initial.isNullOrEmpty() && !swipeUpHintLabel.isNullOrEmpty()) 3f else 0f
        val initialSp = if (topEm <= 0f) {
            cornerSp
        } else {
            // Shrinks the initial until the top row fits. Example: usable width 34, gap 3, topEm 4
            // and fontScale 1 give min(cornerSp, 31 / 4 = 7.75).
            min(cornerSp, (usableWidth - topGap) / (topEm * fontScale))
        }
        // A top row that needs less than 6 sp is treated as unreadable, so the whole corner layout
        // is rejected.
        if (initialSp < 6f) return@run null
        // The top band is one line of corner text (1.2 times the sp value, scaled) plus 2 dp. With
        // cornerSp 10 and fontScale 1 this is 14 dp.
        val topBandDp = cornerSp * 1.2f * fontScale + 2f
        // The bottom band takes 34% of the key height, clamped between a minimum of about one
        // small line and two corner lines at 1.15 spacing. For a 50 dp key with cornerSp 10 this
        // is 17 dp, within the 15.8 to 25 range.
        val bottomBandDp = (0.34f * boxHeight).coerceIn(
            13.799999f * fontScale + 2f,
            2f * cornerSp * 1.15f * fontScale + 2f,
        )
        // Converts sp to dp of line height, using a 1.2 line spacing.
        val lineScale = fontScale * 1.2f
        // The letter gets whatever height is left between the bands, less 2 dp. Example: (50 - 14
        // - 17 - 2) / 1.2 ≈ 14.2 sp, unless labelSp is smaller.
        val letterSp = min(labelSp, (boxHeight - topBandDp - bottomBandDp - 2f) / lineScale)
        // If the main letter would drop below 10 sp, the corner layout is abandoned so the letter
        // stays legible.
        if (letterSp < 10f) return@run null
        val downEm = cornerTextEm(swipeDownHintLabel)
        // The down hint starts at the corner size, capped by what fits in one line of the bottom
        // band. With a 17 dp band that cap is (17 - 2) / 1.2 = 12.5.
        var downSp = min(cornerSp, (bottomBandDp - 2f) / lineScale)
        // 下角标与韵母同行放不下时逐步缩小下角标字号
        while (true) {
            // When there is no down hint, downEm is 0, so downWidth is 0 and the finals get the
            // full usable width.
            val downWidth = downEm * downSp * fontScale
            // The finals share the bottom row with the down hint, so they get the width that
            // remains after it, minus a 3 dp gap.
            val finalsWidth = if (downEm > 0f) usableWidth - downWidth - 3f else usableWidth
            // Stops shrinking once the down hint would need less than 6 sp. Reaching this point
            // rejects the layout.
            if (downEm > 0f && downSp < 6f) break
            val finalsLayout = if (finals.isEmpty()) {
                null
            } else {
                // Finals are fitted into the bottom band with a 0.62 factor on the corner size.
                // The result gives the font size, the wrapped lines and the total height that are
                // checked below.
                fitDoublePinyinFinals(finalsWidth, bottomBandDp, cornerSp, fontScale, 0.62f, finals)
            }
            val fits = if (finalsLayout == null) {
                // With no finals, only the down hint has to fit across the usable width. The 0.01
                // tolerance absorbs float rounding.
                downWidth <= usableWidth + 0.01f
            } else {
                // Every wrapped finals line must fit the width left beside the down hint, and the
                // total finals height must fit the bottom band.
                finalsWidth > 0f &&
                    finalsLayout.lines.all {
                        cornerTextEm(it) * finalsLayout.fontSp * fontScale <= finalsWidth + 0.01f
                    } &&
                    finalsLayout.heightDp <= bottomBandDp + 0.01f
            }
            if (fits) {
                // The arguments are, in order: initial size, top band, letter size, and a letter
                // offset of (top band minus bottom band) / 2. Example: (14 - 17) / 2 = -1.5 dp.
                // Then come the finals layout, a flag that is true only when both a down hint and
                // finals exist, the down hint size, and the bottom band.
                return@run DoublePinyinCornerLayout(
                    initialSp,
                    topBandDp,
                    letterSp,
                    (topBandDp - bottomBandDp) / 2f,
                    finalsLayout,
                    downEm > 0f && finalsLayout != null,
                    if (downEm > 0f) downSp else cornerSp,
                    bottomBandDp,
                )
            }
            // Without a down hint, shrinking cannot change anything, so one failed pass ends the
            // loop.
            if (downEm <= 0f) break
            // Shrinks the down hint in 0.5 sp steps, freeing width for the finals on each retry.
            downSp -= 0.5f
        }
        // Reached when the down hint falls below 6 sp or a hintless pass fails.
        null
    }
    val centredPinyinHint =
        if (pinyinInitialForKey != null && roomForHints && doublePinyinCornerLayout == null) pinyinInitialForKey else null
    val floatingDoublePinyinFinals = centredPinyinHint?.let {
        // The centred hint puts its finals in a floating block of up to 42% of the key height,
        // with a 0.58 size factor.
        fitDoublePinyinFinals(
            maxWidth.value - 6f,
            maxHeight.value * 0.42f,
            hintSp.value,
            density.fontScale,
            0.58f,
            it.finals,
        )
    }
    val flickDoublePinyinFinals = if (
        longSwipeDownLabels &&
        roomForHints &&
        !hintsHidden &&
        centredPinyinHint == null &&
        swipeDownHint != null &&
        swipeDownHint.isNotBlank()
    ) {
        // The trimmed swipe-down text is split on runs of whitespace, and each word is handed over
        // as one finals entry to wrap.
        val words = swipeDownHint.trim().split(Regex("\\s+")).filter { it.isNotEmpty() }
        // 含 CJK 字符时不缩小字号
        val maxFontFactor = if (swipeDownHint.any { it >= '\u2e80' }) 1f else 0.58f
        // This path runs only when the key has long swipe-down labels, hints are visible and no
        // centred pinyin hint is in use. Its result suppresses the plain bottom-left down hint in
        // the centred layout.
        fitDoublePinyinFinals(
            maxWidth.value - 6f,
            maxHeight.value * 0.42f,
            hintSp.value,
            density.fontScale,
            maxFontFactor,
            words,
        )
    } else {
        null
    }
    Box(
        modifier = Modifier
            .fillMaxSize()
            .graphicsLayer {
                // The base face fades out only while a Ctrl shortcut or kana flick face is active.
                // Otherwise it stays fully opaque regardless of the animation value.
                alpha = if (ctrlShortcutChar != null || kanaFlickActive) 1f - faceAnimation.value else 1f
            },
        contentAlignment = if (buttonLayout == ButtonLayout.COMPACT) Alignment.TopStart else Alignment.Center,
    ) {
        // The compact arrangement puts the label or icon at the top-left and the swipe hints in a
        // right-hand column. The centred arrangement puts the label in the middle, with hints in
        // the corners.
        if (buttonLayout == ButtonLayout.COMPACT) {
            Box(modifier = Modifier.fillMaxSize()) {
                if (letterIcon != null) {
                    Icon(
                        letterIcon,
                        label,
                        Modifier
                            .align(Alignment.TopStart)
                            .padding(start = 4.dp, top = 2.dp)
                            .size(keyIconSizeDp.dp),
                        tint = keyTextColor,
                    )
                } else {
                    // Colouring goes through customLayoutLabel. The theme colour wins over
                    // labelColor when one is set.
                    val compactLabelAnnotated = customLayoutLabel(
                        customLayout,
                        punctuationKeyLabel(label),
                        customThemeColor ?: labelColor,
                        customLabelColor,
                        customSymbolColor,
                    )
                    // Labels longer than 2 characters get Medium weight. maxLines 1 keeps the
                    // label on a single row.
                    Text(
                        text = compactLabelAnnotated,
                        modifier = Modifier
                            .align(Alignment.TopStart)
                            .padding(start = 4.dp, top = 2.dp),
                        color = keyTextColor,
                        fontSize = labelSp.sp,
                        fontWeight = if (label.length > 2) FontWeight.Medium else FontWeight.Normal,
                        fontFamily = labelFontFamily,
                        textAlign = TextAlign.Start,
                        lineHeight = (labelSp * 1.2f).sp,
                        maxLines = 1,
                    )
                }
                // The column fills the key height, so the weighted box below pushes the down hint
                // to the bottom while the up hint stays at the top.
                Column(
                    modifier = Modifier
                        .align(Alignment.TopEnd)
                        .fillMaxHeight()
                        .padding(start = 4.dp, top = 4.dp, end = 4.dp, bottom = 2.dp),
                    horizontalAlignment = Alignment.End,
                ) {
                    // Hints need both enough physical room and not being hidden.
                    if (roomForHints && !hintsHidden) {
                        val preview = flickPreviewState.value
                        // The compact up hint is hidden while a top-origin flick preview is
                        // showing, and is limited to 2 characters.
                        if ((preview == null || !preview.fromTop) && !swipeUpHint.isNullOrEmpty()) {
                            Text(
                                text = punctuationKeyLabel(
                                    if (swipeUpHint.length <= 2) swipeUpHint else swipeUpHint.take(2),
                                ),
                                color = keyHintColor(
                                    keyTextColor,
                                    neonConfig,
                                    0.6f,
                                    LocalKeyboardInputPreferences.current.cornerHintOpacity,
                                ),
                                fontSize = hintSp,
                                fontWeight = FontWeight.Medium,
                                textAlign = TextAlign.End,
                                lineHeight = 1.sp,
                                maxLines = 1,
                            )
                        }
                    }
                    if (roomForHints && !hintsHidden) {
                        val preview = flickPreviewState.value
                        // The compact down hint shows only with no preview or a top-origin one. It
                        // may take up to 12 characters over 3 lines.
                        if ((preview == null || preview.fromTop) && !swipeDownHint.isNullOrEmpty()) {
                            // 含汉字时略缩小字号
                            val cjkFound = swipeDownHint.any {
                                it in '\u4e00'..'\u9fff' || it in '\u3400'..'\u4dbf' || it in '\uf900'..'\ufaff'
                            }
                            // Text containing CJK characters is drawn at 85% of the hint size, but
                            // only when the hint is above 6 sp.
                            val downSp = if (cjkFound && hintSp > 6.sp) (hintSp.value * 0.85f).sp else hintSp
                            // The weight(1f) box takes the leftover column height, so BottomStart
                            // places the hint at the bottom edge.
                            Box(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .weight(1f),
                                contentAlignment = Alignment.BottomStart,
                            ) {
                                Text(
                                    text = punctuationKeyLabel(
                                        if (swipeDownHint.length > 12) swipeDownHint.take(12) else swipeDownHint,
                                    ),
                                    color = keyHintColor(
                                        keyTextColor,
                                        neonConfig,
                                        0.7f,
                                        LocalKeyboardInputPreferences.current.cornerHintOpacity,
                                    ),
                                    fontSize = downSp,
                                    fontWeight = FontWeight.Medium,
                                    fontFamily = hintFontFamily,
                                    textAlign = TextAlign.Start,
                                    lineHeight = downSp,
                                    maxLines = 3,
                                )
                            }
                        }
                    }
                }
            }
        } else {
            // In the centred arrangement an icon replaces the text label entirely, at the size
            // derived from iconSize.
            if (letterIcon != null) {
                Icon(
                    letterIcon,
                    label,
                    Modifier.size(iconSizeDp.dp),
                    tint = keyTextColor,
                )
            } else {
                val customLabelAnnotated = customLayoutLabel(
                    customLayout,
                    punctuationKeyLabel(label),
                    customThemeColor ?: labelColor,
                    customLabelColor,
                    customSymbolColor,
                )
                // When keycapStrokeLabel returns a stroke version, it is shown instead of the
                // plain label. The plain label is still used as the remember key.
                val strokeAnnotated = keycapStrokeLabel(customLabelAnnotated)
                val textToShow = strokeAnnotated ?: customLabelAnnotated
                val strokeInlineContent: Map<String, InlineTextContent> = if (strokeAnnotated != null) {
                    // Keyed on the label text and colour, so the inline stroke content is rebuilt
                    // only when either changes.
                    remember(customLabelAnnotated.text, keyTextColor) {
                        // Only a single-character label with an entry in KEYCAP_STROKES gets a
                        // stroke glyph. Any other label yields an empty inline map.
                        val strokeData = customLabelAnnotated.text.singleOrNull()?.let { KEYCAP_STROKES[it] }
                        if (strokeData != null) {
                            mapOf(
                                "cyime-keycap-stroke" to InlineTextContent(
                                    Placeholder(0.86.em, 0.86.em, PlaceholderVerticalAlign.Center),
                                ) {
                                    // The glyph fills a 0.86 em square placeholder that is centred
                                    // vertically on the text line.
                                    StrokeGlyphCanvas(
                                        data = strokeData,
                                        color = keyTextColor,
                                        modifier = Modifier.fillMaxSize(),
                                    )
                                },
                            )
                        } else {
                            emptyMap()
                        }
                    }
                } else {
                    emptyMap()
                }
                // Letter offset rules: the corner layout uses its own offset. A centred hint or a
                // flick word block raises the letter by half the block height. Otherwise the
                // letter drops 2 dp when an up hint is shown on a key at least 40 dp tall.
                val letterOffsetDp = when {
                    doublePinyinCornerLayout != null -> doublePinyinCornerLayout.letterOffsetDp
                    centredPinyinHint != null -> -(floatingDoublePinyinFinals?.heightDp ?: 0f) / 2f
                    flickDoublePinyinFinals != null -> -flickDoublePinyinFinals.heightDp / 2f
                    else -> if (roomForHints && !swipeUpHint.isNullOrEmpty() && keyHeight >= 40.dp) 2f else 0f
                }
                // The corner layout may have shrunk the letter so it fits between the bands. In
                // that case its size overrides labelSp.
                val letterSp = doublePinyinCornerLayout?.letterSp ?: labelSp
                Text(
                    text = textToShow,
                    modifier = Modifier
                        .fillMaxWidth()
                        .offset(y = letterOffsetDp.dp)
                        .then(
                            if (doublePinyinCornerLayout != null) {
                                // Fixes the text box at one line height in dp and clips anything
                                // outside it. Unbounded wrapping keeps the glyph centred instead
                                // of squashing it.
                                Modifier
                                    .height((density.fontScale * (doublePinyinCornerLayout.letterSp * 1.2f)).dp)
                                    .clipToBounds()
                                    .wrapContentHeight(unbounded = true)
                            } else {
                                Modifier
                            },
                        ),
                    color = keyTextColor,
                    fontSize = letterSp.sp,
                    fontWeight = if (label.length > 2) FontWeight.Medium else FontWeight.Normal,
                    fontFamily = labelFontFamily,
                    textAlign = TextAlign.Center,
                    lineHeight = (letterSp * 1.2f).sp,
                    maxLines = 1,
                    inlineContent = strokeInlineContent,
                )
            }
            // The plain up hint is drawn only when the corner layout does not draw it. It is
            // skipped while a top-origin preview is showing or when it matches cornerLabel.
            if (doublePinyinCornerLayout == null && roomForHints && !hintsHidden) {
                val preview = flickPreviewState.value
                if ((preview == null || !preview.fromTop) && !swipeUpHint.isNullOrEmpty() && swipeUpHint != cornerLabel) {
                    Text(
                        text = punctuationKeyLabel(if (swipeUpHint.length > 4) swipeUpHint.take(4) else swipeUpHint),
                        modifier = Modifier
                            .align(Alignment.TopEnd)
                            .padding(top = 2.dp, end = 5.dp),
                        color = keyHintColor(
                            keyTextColor,
                            neonConfig,
                            0.6f,
                            LocalKeyboardInputPreferences.current.cornerHintOpacity,
                        ),
                        fontSize = hintSp,
                        fontWeight = FontWeight.Medium,
                        fontFamily = hintFontFamily,
                        textAlign = TextAlign.Center,
                        lineHeight = (hintSp.value * 1.2f).sp,
                        maxLines = 1,
                    )
                }
            }
            // The plain down hint is also skipped when the flick word block is shown, since that
            // block renders the same swipe-down text.
            if (doublePinyinCornerLayout == null && flickDoublePinyinFinals == null && roomForHints && !hintsHidden) {
                val preview = flickPreviewState.value
                if ((preview == null || preview.fromTop) && !swipeDownHint.isNullOrEmpty()) {
                    Text(
                        text = punctuationKeyLabel(
                            if (swipeDownHint.length <= 4) swipeDownHint else swipeDownHint.take(4),
                        ),
                        modifier = Modifier
                            .align(Alignment.BottomStart)
                            .padding(start = 5.dp, bottom = 2.dp),
                        color = keyHintColor(
                            keyTextColor,
                            neonConfig,
                            0.5f,
                            LocalKeyboardInputPreferences.current.cornerHintOpacity,
                        ),
                        fontSize = hintSp,
                        fontWeight = FontWeight.Normal,
                        fontFamily = hintFontFamily,
                        textAlign = TextAlign.Center,
                        lineHeight = (hintSp.value * 1.2f).sp,
                        maxLines = 1,
                    )
                }
            }
            // The corner label size follows adaptiveHintScale, at 10 sp times the scale.
            if (cornerLabel != null) {
                val preview = flickPreviewState.value
                // 上滑预览正显示同一角标时不重复绘制
                val shownByPreview = preview != null && preview.fromTop && flickPreviewState.value?.text == cornerLabel
                // Skips drawing when a top-origin flick preview is already showing this same text.
                if (!shownByPreview) {
                    Text(
                        text = cornerLabel,
                        modifier = Modifier
                            .align(Alignment.TopEnd)
                            .padding(top = 6.dp, end = 6.dp),
                        color = keyHintColor(
                            keyTextColor,
                            neonConfig,
                            0.5f,
                            LocalKeyboardInputPreferences.current.cornerHintOpacity,
                        ),
                        fontSize = (adaptiveHintScale * 10f).sp,
                        fontWeight = FontWeight.Normal,
                        textAlign = TextAlign.End,
                        lineHeight = 1.sp,
                        maxLines = 1,
                    )
                }
            }
        }
        // Drawn in either arrangement whenever a corner layout was found.
        if (doublePinyinCornerLayout != null) {
            if (swipeUpHintLabel != null) {
                val preview = flickPreviewState.value
                // Clears the up hint while a top-origin preview is showing. The layout was already
                // sized with it, so the bands do not shift.
                if (preview != null && preview.fromTop) {
                    swipeUpHintLabel = null
                }
            }
            if (swipeDownHintLabel != null) {
                val preview = flickPreviewState.value
                // Clears the down hint while a non-top-origin preview is showing. This mirrors the
                // up hint rule.
                if (preview != null && !preview.fromTop) {
                    swipeDownHintLabel = null
                }
            }
            // The four colour arguments use opacity factors 0.7, 0.6, 0.6 and 0.5, each adjusted
            // by the user's corner hint opacity.
            DoublePinyinCornerFace(
                pinyinInitialForKey,
                doublePinyinCornerLayout,
                swipeUpHintLabel,
                swipeDownHintLabel,
                keyHintColor(keyTextColor, neonConfig, 0.7f, LocalKeyboardInputPreferences.current.cornerHintOpacity),
                keyHintColor(keyTextColor, neonConfig, 0.6f, LocalKeyboardInputPreferences.current.cornerHintOpacity),
                keyHintColor(keyTextColor, neonConfig, 0.6f, LocalKeyboardInputPreferences.current.cornerHintOpacity),
                keyHintColor(keyTextColor, neonConfig, 0.5f, LocalKeyboardInputPreferences.current.cornerHintOpacity),
                hintFontFamily,
            )
        }
        // The flick word block is hidden while a non-top-origin preview is showing.
        if (flickDoublePinyinFinals != null) {
            val preview = flickPreviewState.value
            if (preview == null || preview.fromTop) {
                // An empty hint with a null initial means only the fitted words are drawn. The
                // initial colour is left unspecified because there is no initial to draw.
                DoublePinyinKeyHintFace(
                    DoublePinyinKeyHint(null, emptyList()),
                    flickDoublePinyinFinals,
                    hintSp,
                    Color.Unspecified,
                    keyHintColor(keyTextColor, neonConfig, 0.5f, LocalKeyboardInputPreferences.current.cornerHintOpacity),
                    hintFontFamily,
                )
            }
        }
        // Draws the centred initial and its floating finals when no corner layout could be fitted.
        if (centredPinyinHint != null) {
            DoublePinyinKeyHintFace(
                centredPinyinHint,
                floatingDoublePinyinFinals,
                hintSp,
                keyHintColor(keyTextColor, neonConfig, 0.7f, LocalKeyboardInputPreferences.current.cornerHintOpacity),
                keyHintColor(keyTextColor, neonConfig, 0.6f, LocalKeyboardInputPreferences.current.cornerHintOpacity),
                hintFontFamily,
            )
        }
    }
    if (ctrlShortcutChar != null) {
        // Fills the parent box and fades in as faceAnimation rises, cross-fading against the base
        // face.
        Box(
            modifier = Modifier
                .matchParentSize()
                .graphicsLayer { alpha = faceAnimation.value },
        ) {
            // Uses cornerLabel only when the key also has a shortcut corner character. Otherwise
            // it uppercases the Ctrl character with Locale.ROOT, so the result does not depend on
            // the device locale.
            val shortcutLabel = if (cornerLabel != null && shortcutCornerChar != null) {
                cornerLabel
            } else {
                ctrlShortcutChar.toString().uppercase(Locale.ROOT)
            }
            CtrlShortcutFace(
                ctrlShortcutChar,
                keyTextColor,
                neonConfig,
                labelSp,
                hintSp,
                roomForHints,
                keyWidth,
                labelFontFamily,
                shortcutLabel,
            )
        }
    } else if (kanaFlickActive && kanaFlickLabels != null) {
        // The kana flick face is shown only when direction labels exist. It uses the theme primary
        // colour at 60% alpha.
        val indicatorColor = MaterialTheme.colorScheme.primary.copy(alpha = 0.6f)
        KanaDirectionIndicator(flickDirection, indicatorColor)
        DirectionDiscPreview(kanaFlickLabels, flickDirection, labelColor, keyTextColor, keyScale)
    } else {
        // The direction sector appears only in free-direction mode while a flick preview is
        // active, and it fills according to the preview's progress.
        if (gestureActions.value.freeDirection) {
            val preview = flickPreviewState.value
            if (preview != null) {
                val upPreviewFromTop = gestureActions.value.upPreviewFromTop
                val downPreviewFromTop = gestureActions.value.downPreviewFromTop
                // Left and right origins map directly to their directions. Any other origin means
                // DOWN only when fromTop matches the down setting and differs from the up setting.
                // When both settings are equal, the result falls to UP.
                val sectorDirection = when (preview.origin) {
                    KeyFlickOrigin.LEFT -> KanaFlickDirection.LEFT
                    KeyFlickOrigin.RIGHT -> KanaFlickDirection.RIGHT
                    else -> if (preview.fromTop == downPreviewFromTop && preview.fromTop != upPreviewFromTop) {
                        KanaFlickDirection.DOWN
                    } else {
                        KanaFlickDirection.UP
                    }
                }
                KeyFlickSector(sectorDirection, MaterialTheme.colorScheme.primary, preview.progress)
            }
        }
        // The map holds only the side icons that were supplied. A missing icon leaves no entry.
        val flickIcons = buildMap {
            if (leftFlickIcon != null) put(KeyFlickOrigin.LEFT, leftFlickIcon)
            if (rightFlickIcon != null) put(KeyFlickOrigin.RIGHT, rightFlickIcon)
        }
        // Sizes are passed as raw values: the hint size in sp and the label size in sp, with the
        // icon size converted to dp.
        KeyFlickLabels(
            flickState,
            keyTextColor,
            maxWidth,
            maxHeight,
            hintSp.value,
            labelSp,
            flickIcons,
            iconSizeDp.dp,
        )
    }
}
