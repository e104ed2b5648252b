/*
 * Draws the preedit tab that sits on top of the candidate bar. The tab is a box whose top corners
 * can be rounded, with a background, a 1dp outline along its left, top and right edges, and one
 * line of start-ellipsized text. Below the tab are optional corner-fill pieces. The flags
 * fixedWidth, squared, trailing and atEnd together pick the corner radii, the width rule and the
 * alignment. When hidden is set, the whole column gets HiddenPreeditBubble and the click is
 * dropped. tapPoint takes part twice: its record() modifier goes before clickable, and its
 * textLayout receives the Text layout result.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.stateDescription
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp

@Suppress("FunctionName", "ktlint:standard:function-naming")
@Composable
internal fun CandidateBarPreeditTabBody(
    tabBounds: MutableState<IntRect?>,
    fixedWidth: Boolean,
    squared: Boolean,
    trailing: Boolean,
    atEnd: Boolean,
    hidden: Boolean,
    fixedWidthPx: Float,
    cornerFillWidthPx: Int,
    cornerRadiusPx: Float,
    minHeight: Dp,
    backgroundColor: Color,
    strokeColor: Color,
    onClick: (() -> Unit)?,
    tapPoint: PreeditTapPoint,
    text: AnnotatedString,
    textColor: Color,
    correction: Boolean,
    fontSize: TextUnit,
) {
    // Reading the state here means a change to it triggers recomposition, and the semantics lambda
    // below gets this one snapshot.
    val tabBoundsSnapshot = tabBounds.value
    val density = LocalDensity.current
    // Converts the pixel width with the current density; for example, 240px at density 2 becomes
    // 120dp.
    val tabWidthDp = with(density) { fixedWidthPx.toDp() }
    // A result of 0dp or less skips the corner fills at the bottom of the column.
    val cornerRadiusWidthDp = with(density) { cornerFillWidthPx.toDp() }
    // Used only as the upper width limit for a tab that is not fixed-width.
    val tabMaxWidthDp = LocalConfiguration.current.screenWidthDp.toFloat().dp
    // fixedWidth is checked before squared, so a fixed-width tab always uses cornerRadiusPx, even
    // when squared is true.
    val desiredTopEnd =
        if (fixedWidth) {
            with(density) { cornerRadiusPx.toDp() }
        } else if (squared) {
            0.dp
        } else {
            8.dp
        }
    // Only a non-fixed tab squares its corners for trailing or atEnd. For example, with
    // fixedWidth=false, squared=false, trailing=true and atEnd=false, topStart is 0dp and topEnd
    // is 8dp.
    val topStart = if (!fixedWidth && trailing) 0.dp else desiredTopEnd
    val topEnd = if (!fixedWidth && atEnd) 0.dp else desiredTopEnd
    val tabShape = RoundedCornerShape(topStart = topStart, topEnd = topEnd)
    // A hidden tab gets no click handler even when onClick is set, and this also turns off the
    // record()/clickable branch below.
    val onClickAction = onClick.takeUnless { hidden }
    // This string is passed as the accessibility label of the click action.
    val onClickLabel = "\u7F16\u8F91\u62FC\u97F3"

    // A non-fixed tab at the end is aligned to the end, and its single corner fill follows it.
    Column(
        modifier = if (hidden) HiddenPreeditBubble else Modifier,
        horizontalAlignment = if (atEnd && !fixedWidth) Alignment.End else Alignment.Start,
    ) {
        // Modifier order matters here. Clip comes before background, so the plain rectangle fill
        // takes the rounded tabShape. The outline and the click area use the size before padding,
        // so both cover the padding. The semantics are added last.
        Box(
            modifier = Modifier
                .then(
                    if (fixedWidth) {
                        Modifier.width(tabWidthDp)
                    } else {
                        // There is only a maximum, so a non-fixed tab shrinks to fit its text, up
                        // to the screen width.
                        Modifier.widthIn(
                            max = tabMaxWidthDp,
                        )
                    },
                )
                .heightIn(min = minHeight)
                .clip(tabShape)
                .background(backgroundColor, RectangleShape)
                .drawWithContent {
                    // The content is drawn first so the outline is painted on top of the text and
                    // background.
                    drawContent()
                    val sw = 1.dp.toPx()
                    // These radii are the same ones that tabShape uses, so the outline follows the
                    // clipped corners.
                    val tl = topStart.toPx()
                    val tr = topEnd.toPx()
                    val w = size.width
                    val h = size.height
                    // The path is open: it goes up the left edge, across the top and down the
                    // right edge, with no bottom edge.
                    val path =
                        Path().apply {
                            // A square top-left corner is one straight line from the bottom-left
                            // up to the origin.
                            if (tl == 0f) {
                                moveTo(0f, h)
                                lineTo(0f, 0f)
                            } else {
                                // 普通圆角，从底部开始
                                moveTo(0f, h - sw / 2)
                                lineTo(0f, tl)
                                // This quarter arc runs from 180° to 270° inside a square of side
                                // 2*tl, inset by sw/2. For example, with tl=16 and sw=2 the rect
                                // is (1,1,33,33), and the arc ends at (17,1) on the top edge.
                                arcTo(
                                    rect = Rect(sw / 2, sw / 2, sw / 2 + tl * 2, sw / 2 + tl * 2),
                                    startAngleDegrees = 180f,
                                    sweepAngleDegrees = 90f,
                                    forceMoveTo = false,
                                )
                            }
                            if (tr == 0f) {
                                lineTo(w, 0f)
                            } else {
                                // The top edge stops tr before the right side, and then a -90° to
                                // 0° arc turns it down.
                                lineTo(w - tr, sw / 2)
                                arcTo(
                                    rect =
                                        Rect(
                                            w - tr * 2 - sw / 2,
                                            sw / 2,
                                            w - sw / 2,
                                            sw / 2 + tr * 2,
                                        ),
                                    startAngleDegrees = -90f,
                                    sweepAngleDegrees = 90f,
                                    forceMoveTo = false,
                                )
                            }

                            // With tr equal to 0, the path continues from the top-right corner
                            // straight down to the bottom-right.
                            if (tr == 0f) {
                                lineTo(w, h)
                            } else {
                                // A rounded right edge ends with a 0° to 90° arc toward the
                                // bottom. For example, with w=100, h=40, tr=16 and sw=2 the rect
                                // is (67,7,99,39), and the path ends at (83,39).
                                lineTo(w - sw / 2, h - tr)
                                arcTo(
                                    rect =
                                        Rect(
                                            w - tr * 2 - sw / 2,
                                            h - tr * 2 - sw / 2,
                                            w - sw / 2,
                                            h - sw / 2,
                                        ),
                                    startAngleDegrees = 0f,
                                    sweepAngleDegrees = 90f,
                                    forceMoveTo = false,
                                )
                            }
                        }
                    // Round caps and joins smooth the ends of the open path and the joins between
                    // its lines and arcs.
                    drawPath(
                        path = path,
                        color = strokeColor,
                        style = Stroke(width = sw, cap = StrokeCap.Round, join = StrokeJoin.Round),
                    )
                }.then(
                    if (onClickAction != null) {
                        // This branch is applied only when a click action exists.
                        tapPoint
                            .record()
                            .clickable(
                                onClickLabel = onClickLabel,
                                role = Role.Button,
                                onClick = onClickAction,
                            )
                    } else {
                        Modifier
                    },
                ).padding(horizontal = if (fixedWidth) 12.dp else 8.dp)
                .testTag("preedit-tab")
                .then(
                    if (tabBoundsSnapshot != null) {
                        // The current bounds are exposed as a string in stateDescription, and only
                        // when they are not null.
                        Modifier.semantics {
                            stateDescription = tabBoundsSnapshot.toString()
                        }
                    } else {
                        Modifier
                    },
                ),
            contentAlignment = if (fixedWidth && !trailing) {
                // Only a fixed-width tab that is not trailing centres its text, or aligns it to
                // the end when atEnd is set. Every other tab aligns its text to the start.
                if (atEnd) Alignment.CenterEnd else Alignment.Center
            } else {
                Alignment.CenterStart
            },
        ) {
            // The flag is true only when LocalStrokeGlyphDrawing provides a value.
            val displayPreedit = text.withDrawnStrokes(LocalStrokeGlyphDrawing.current != null)
            // Text uses this map to fill any inline-content annotations in displayPreedit.
            val inlineContent = strokeInlineContent(textColor)
            // One line with no wrapping and StartEllipsis means that a long preedit is cut at its
            // start, so its end stays visible. The test tag changes with correction.
            Text(
                text = displayPreedit,
                modifier =
                    tapPoint.textModifier().testTag(
                        if (correction) "preedit-tab-correction" else "preedit-tab-text",
                    ),
                color = textColor,
                fontSize = fontSize,
                overflow = TextOverflow.StartEllipsis,
                softWrap = false,
                maxLines = 1,
                inlineContent = inlineContent,
                onTextLayout = { tapPoint.textLayout = it },
            )
        }

        if (cornerRadiusWidthDp > 0.dp) {
            // A fixed-width tab gets two fills, flagged false and true, pushed to the two ends of
            // a row as wide as the tab. Otherwise one fill gets atEnd as its flag.
            if (fixedWidth) {
                Row(
                    modifier = Modifier.width(tabWidthDp),
                    verticalAlignment = Alignment.Top,
                ) {
                    PreeditTabCornerFill(cornerRadiusWidthDp, backgroundColor, false)
                    Spacer(Modifier.weight(1f))
                    PreeditTabCornerFill(cornerRadiusWidthDp, backgroundColor, true)
                }
            } else {
                PreeditTabCornerFill(cornerRadiusWidthDp, backgroundColor, atEnd)
            }
        }
    }
}
