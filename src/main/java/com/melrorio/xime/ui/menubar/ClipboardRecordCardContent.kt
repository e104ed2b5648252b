/*
 * Composes the body of a clipboard record card inside a BoxWithConstraints scope. Text cards show
 * a preview, or a fixed mask when masked, whose padding, colour and line limit follow the dense,
 * pinned, selectable and highlighted flags. Image cards size themselves from the available width,
 * the ClipboardImageHeight mode and an aspect ratio, load through a remembered Coil request, and
 * get a hatched Canvas drawn over them. Pinned and selectable cards then receive corner badges.
 * Producer, request, draw lambda and semantics lambda live in composer slots, so the order of the
 * rememberedValue calls must stay fixed.
 */
package com.melrorio.xime.ui.menubar

import android.content.Context
import androidx.camera.core.internal.ViewPorts
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.BoxWithConstraintsScopeImpl
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composer
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.produceState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.`RealImageLoader$executeMain$result$1`
import coil.compose.AsyncImage
import coil.request.ImageRequest
import coil.size.Dimension
import coil.size.Size
import com.melrorio.xime.clipboard.ClipboardCard
import com.melrorio.xime.clipboard.ClipboardImageAspect
import com.melrorio.xime.clipboard.ClipboardImageHeight
import org.jcodings.util.ArrayReader

class ClipboardRecordCardContent(
  val card: ClipboardCard,
  val masked: Boolean,
  val fixedHeight: Dp?,
  val selectable: Boolean,
  val pinned: Boolean,
  val dense: Boolean,
  val highlighted: Boolean,
  val colorScheme: ColorScheme,
  val maxLines: Int,
  val imageHeight: ClipboardImageHeight,
  val aspect: Float,
  val selected: Boolean,
) : Function3<Any?, Any?, Any?, Any> {
  override fun invoke(scopeArg: Any?, composerArg: Any?, changedArg: Any?): Any {
    val scope = scopeArg as BoxWithConstraintsScopeImpl
    val composer = composerArg as GapComposer
    val changed = changedArg as Int
    var dirty = changed
    // When the scope's change bits (mask 6) are unset, the composer is asked, and 4 (changed) or 2
    // (unchanged) is recorded.
    if ((dirty and 6) == 0) {
      dirty = dirty or (if (composer.changed(scope)) 4 else 2)
    }
    // The body is composed when dirty and 0x13 differs from 18, meaning some input changed;
    // otherwise the composer skips to the group end.
    if (composer.shouldExecute(dirty and 1, (dirty and 0x13) != 18)) {
      val card = card
      if (card is ClipboardCard.Text) {
        // Each branch opens a replace group with its own key, so switching card type replaces the
        // subtree instead of reusing its slots.
        composer.startReplaceGroup(-392150160)
        val textContent = when {
          masked -> "••••••••"
          else -> clipboardPreviewText(card.item.text)
        }
        // Without a fixed height the text keeps at least ClipboardPinnedRowHeight. Start padding
        // leaves 28 dp for the top-start selection badge, and end padding leaves 26 dp for the pin
        // badge.
        Text(textContent,
            modifier = with(scope) { Modifier.align(Alignment.CenterStart) }
                .fillMaxWidth()
                .heightIn(min = if (fixedHeight == null) ClipboardPinnedRowHeight else 0.dp)
                .wrapContentHeight()
                .padding(
                    start = if (selectable) 28.dp else 8.dp,
                    top = if (dense) 0.dp else 8.dp,
                    end = if (pinned) 26.dp else 8.dp,
                    bottom = if (dense) 0.dp else 8.dp,
                ),
            color = when {
              highlighted -> colorScheme.onSecondaryContainer
              else -> colorScheme.onSurface
            },
            fontSize = 16.sp,
            overflow = TextOverflow.Ellipsis,
            maxLines = when {
              // Dense rows show one line, fixed-height cards three, and others the caller's
              // maxLines, ending in an ellipsis.
              dense -> 1
              fixedHeight != null -> 3
              else -> maxLines
            },
            lineHeight = 23.sp,
        )
        composer.endReplaceGroup()
      } else if (card is ClipboardCard.Image) {
        composer.startReplaceGroup(-391001889)
        val context = composer.consume(LocalContext) as Context
        val density = composer.consume(LocalDensity) as Density
        // The width is at least 1 px, so the image request never asks for a zero width.
        val widthPx = scope.constraints.maxWidth.coerceAtLeast(1)
        val item = card.item
        val uri = item.uri
        // A cached aspect for this uri, if any, seeds the produced state until the producer
        // reports one.
        val aspectRatio = ClipboardImageAspect.known[uri] as Float?
        val producerChanged = composer.changed(imageHeight.ordinal) or composer.changedInstance(context) or composer.changed(uri)
        // The producer is rebuilt only when the height mode, context or uri changes, so
        // produceState restarts only then.
        var producer = composer.rememberedValue()
        if (producerChanged || producer == Composer.Empty) {
          producer = `RealImageLoader$executeMain$result$1`(imageHeight, context, uri, null, 18)
          composer.updateRememberedValue(producer)
        }
        val sizingAspect = produceState(aspectRatio, uri, imageHeight, producer as Function2<*, *, *>, composer, 0)
        val fullHeight = ClipboardImageHeight.FULL
        // Height in dp: the fixed height, or one derived from the available height and the image's aspect ratio.
        val imageHeightDp = if (fixedHeight != null) {
          fixedHeight.value
        } else {
          val maxWidthDp = with(density) { widthPx.toDp() }.value
          // In LOW mode the height is aspect times 0.35, capped at 112 dp, with no lower bound.
          val aspectValue = sizingAspect.value as Float?
          if (imageHeight == ClipboardImageHeight.LOW) {
            (aspect.coerceAtLeast(0.0f) * 0.35f).coerceAtMost(112.0f)
          } else {
            // Example: aspect 300, RATIO mode, a width of 360 dp and a produced aspect of 1.5 give
            // naturalHeight = max(180, 80) = 180. Then 360 / 1.5 = 240 is clamped into 80..180,
            // which gives 180 dp. naturalHeight is at least 80, so the range is never empty.
            val naturalHeight = (aspect.coerceAtLeast(0.0f) * if (imageHeight == fullHeight) 1.0f else 0.6f).coerceAtLeast(80.0f)
            // Modes other than RATIO and FULL, or a missing or non-positive produced aspect,
            // divide the width by a default 0.8.
            var cropAspect = 0.8f
            if ((imageHeight == ClipboardImageHeight.RATIO || imageHeight == fullHeight) && aspectValue != null && aspectValue > 0.0f) {
              cropAspect = aspectValue
            }
            (maxWidthDp.coerceAtLeast(0.0f) / cropAspect).coerceIn(80.0f, naturalHeight)
          }
        }
        // The pixel height feeds both the request size and its change key, so a new height builds
        // a new request.
        val imageHeightPx = with(density) { imageHeightDp.dp.roundToPx() }
        val requestChanged = composer.changed(context) or composer.changed(uri) or composer.changed(widthPx) or composer.changed(imageHeightPx)
        var bitmapPayload = composer.rememberedValue()
        // The request is rebuilt when the context, uri, width or pixel height changes. The
        // requested height is at least 1 px.
        if (requestChanged || bitmapPayload == Composer.Empty) {
          bitmapPayload = ImageRequest.Builder(context)
                  .data(uri)
                  .size(Size(
                      width = Dimension.Pixels(widthPx),
                      height = Dimension.Pixels(imageHeightPx.coerceAtLeast(1)),
                  ))
                  .build()
          composer.updateRememberedValue(bitmapPayload)
        }
        // Only free-height FULL images align to the top, so cropping trims the bottom; all others
        // crop around the centre.
        val topAligned = fixedHeight == null && imageHeight == fullHeight
        val contentAlignment = when {
          topAligned -> Alignment.TopCenter
          else -> Alignment.Center
        }
        AsyncImage(
            model = bitmapPayload as ImageRequest,
            contentDescription = item.label,
            modifier = when {
              // Free-height images take the computed height, while fixed-height cards fill the
              // whole box.
              fixedHeight == null -> Modifier.fillMaxWidth().height(imageHeightDp.dp)
              else -> Modifier.fillMaxSize()
            },
            alignment = contentAlignment,
            contentScale = ContentScale.Crop,
        )
        val overlay = with(scope) { Modifier.matchParentSize() }
        // The tag carries the card key, so each card's overlay can be found by key.
        val parent = overlay.testTag("clipboard-image-hatch:" + card.key)
        var sets = composer.rememberedValue()
        // The draw lambda captures nothing from this call, so it is remembered once and never
        // rebuilt.
        if (sets == Composer.Empty) {
          sets =
                  object : Function1<Any?, Any> {
                    override fun invoke(drawScope: Any?): Any {
                      require(drawScope is DrawScope)
                      val path = Path()
                      drawScope.apply {
                        // A soft fill covers the whole area beneath the strong hatch strokes.
                        drawRect(ClipboardImageHatchSoft, topLeft = Offset.Zero, size = drawScope.size)
                        var start = -drawScope.size.height
                        // Each stroke runs from (start, 0) to (start + height, height) at 45
                        // degrees. Starting at -height and stopping past width + height keeps both
                        // corners covered.
                        while (start <= drawScope.size.width + drawScope.size.height) {
                          // One Path is reset and reused for every stroke.
                          path.reset()
                          path.moveTo(start, 0.0f)
                          path.lineTo(start + drawScope.size.height, drawScope.size.height)
                          drawPath(path, ClipboardImageHatchStrong, style = Stroke(width = 0.70710677f.dp.toPx()))
                          start += 5.656854f.dp.toPx()
                        }
                      }
                      return Unit
                    }
                  }
          composer.updateRememberedValue(sets)
        }
        Canvas(parent, sets as DrawScope.() -> Unit, composer, 48)
        composer.endReplaceGroup()
      } else {
        composer.startReplaceGroup(-843932938)
        composer.endReplaceGroup()
        // Any other card type closes an empty group and then throws.
        throw NoWhenBranchMatchedException()
      }
      // The empty else groups keep the group structure the same whether or not a badge is shown.
      if (pinned) {
        composer.startReplaceGroup(-843815441)
        // Dense rows place the pin badge at the centre end, and all others at the top end.
        ClipboardCardBadge(ArrayReader.getLock(), "已固定", modifier = with(scope) { Modifier.align(if (dense) Alignment.CenterEnd else Alignment.TopEnd) }.padding(4.dp), key = "clipboard-pin:" + card.key, composer, 0b110000)
        composer.endReplaceGroup()
      } else {
        composer.startReplaceGroup(-388309601)
        composer.endReplaceGroup()
      }
      if (selectable) {
        composer.startReplaceGroup(-388275718)
        val isSelected = selected
        val checkCircle = if (isSelected) ViewPorts.getCheckCircle() else ViewPorts.getRadioButtonUnchecked()
        val selectedDesc = if (isSelected) "已选" else "未选"
        val badgeModifier = with(scope) { Modifier.align(Alignment.TopStart) }.padding(4.dp)
        val selectionChanged = composer.changed(isSelected)
        var selectionSemantics = composer.rememberedValue()
        // The semantics lambda captures isSelected, so it is rebuilt whenever the selection
        // changes.
        if (selectionChanged || selectionSemantics == Composer.Empty) {
          selectionSemantics = { receiver: SemanticsPropertyReceiver -> receiver.selected = isSelected }
          composer.updateRememberedValue(selectionSemantics)
        }
        ClipboardCardBadge(checkCircle, selectedDesc, modifier = badgeModifier.semantics(false, selectionSemantics as SemanticsPropertyReceiver.() -> Unit), key = "clipboard-selection:" + card.key, composer, 0)
        composer.endReplaceGroup()
      } else {
        composer.startReplaceGroup(-387963393)
        composer.endReplaceGroup()
      }
    } else {
      composer.skipToGroupEnd()
    }
    return Unit
  }
}
