/*
 * Supplies the contents of a button row for the Windows devices panel, chosen by kind. Kind 0
 * draws an outlined QR scanner icon, an 8 dp gap and a label whose wording depends on whether a
 * peer is known. Any other kind shows one label built from the peer's name. The icon vector is
 * built from path commands on first use and cached in a file-level variable, so later draws and
 * other instances reuse the same ImageVector. Both branches follow Compose's skip protocol: they
 * draw only when shouldExecute allows it, and otherwise skip to the end of the group.
 */
package com.melrorio.xime.ui.settings

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathFillType
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.PathBuilder
import androidx.compose.ui.unit.dp
import com.melrorio.xime.clipboard.sync.WindowsPeer
import com.melrorio.xime.ui.i18n.Text
import com.melrorio.xime.ui.i18n.invokeComposable

// Lazily built QR code scanner icon, shared by all instances
private var _qrCodeScanner: ImageVector? = null

/**
 * peer may be null only for kind 0, because the other branch dereferences it with !!. kind is
 * fixed at construction, so one instance always renders the same branch.
 */
internal class WindowsDevicesPanelLambda20(
   private val peer: WindowsPeer?,
   private val kind: Int
) : Function3<RowScope, Composer, Int, Unit> {

   override fun invoke(scope: RowScope, composer: Composer, changed: Int) {
      when (this.kind) {
         0 -> {
            // Masking with 0x11 keeps bit 0 and bit 4 of changed, and the body is forced to run
            // whenever they differ from 16. For example, changed = 16 gives 16 and 0x11 = 16, so
            // parametersChanged is false and the composer may skip. changed = 17 gives 17, so
            // parametersChanged is true.
            if (composer.shouldExecute((changed and 0x11) != 16, changed and 1)) {
               // The cached vector is checked first, so the path work below runs only on the first
               // draw of this icon in the process.
               var vector = _qrCodeScanner
               if (vector == null) {
                  // The 24 dp width and height match the 24-unit viewport, so one path unit is one
                  // dp at default size. autoMirror false keeps the icon unflipped in right-to-left
                  // layouts.
                  val builder = ImageVector.Builder(
                     name = "Outlined.QrCodeScanner",
                     defaultWidth = 24.0f.dp,
                     defaultHeight = 24.0f.dp,
                     viewportWidth = 24.0f,
                     viewportHeight = 24.0f,
                     autoMirror = false
                  )
                  // Black is only the vector's own fill; Material3 Icon tints it with its tint
                  // argument, which here defaults to the current content color.
                  val color = SolidColor(Color.Black)
                  val pathBuilder = PathBuilder()
                  // Inner 3x3 square of the top-left finder, traced down, left, up and right from
                  // (9.5, 6.5). This runs opposite to the outer square below, so NonZero filling
                  // makes it a hole.
                  pathBuilder.moveTo(9.5f, 6.5f)
                  pathBuilder.verticalLineToRelative(3.0f)
                  pathBuilder.horizontalLineToRelative(-3.0f)
                  pathBuilder.verticalLineToRelative(-3.0f)
                  pathBuilder.horizontalLineTo(9.5f)
                  // Outer 6x6 square from (5,5) to (11,11), traced left, down, right and up. With
                  // the inner hole removed it leaves a frame 1.5 units wide.
                  pathBuilder.moveTo(11.0f, 5.0f)
                  pathBuilder.horizontalLineTo(5.0f)
                  pathBuilder.verticalLineToRelative(6.0f)
                  pathBuilder.horizontalLineToRelative(6.0f)
                  pathBuilder.verticalLineTo(5.0f)
                  pathBuilder.lineTo(11.0f, 5.0f)
                  pathBuilder.close()
                  // Same finder frame shifted down by 8 units, covering (5,13) to (11,19).
                  pathBuilder.moveTo(9.5f, 14.5f)
                  pathBuilder.verticalLineToRelative(3.0f)
                  pathBuilder.horizontalLineToRelative(-3.0f)
                  pathBuilder.verticalLineToRelative(-3.0f)
                  pathBuilder.horizontalLineTo(9.5f)
                  pathBuilder.moveTo(11.0f, 13.0f)
                  pathBuilder.horizontalLineTo(5.0f)
                  pathBuilder.verticalLineToRelative(6.0f)
                  pathBuilder.horizontalLineToRelative(6.0f)
                  pathBuilder.verticalLineTo(13.0f)
                  pathBuilder.lineTo(11.0f, 13.0f)
                  pathBuilder.close()
                  // Third finder frame, at the top right, covering (13,5) to (19,11), with its
                  // hole from 14.5 to 17.5.
                  pathBuilder.moveTo(17.5f, 6.5f)
                  pathBuilder.verticalLineToRelative(3.0f)
                  pathBuilder.horizontalLineToRelative(-3.0f)
                  pathBuilder.verticalLineToRelative(-3.0f)
                  pathBuilder.horizontalLineTo(17.5f)
                  pathBuilder.moveTo(19.0f, 5.0f)
                  pathBuilder.horizontalLineToRelative(-6.0f)
                  pathBuilder.verticalLineToRelative(6.0f)
                  pathBuilder.horizontalLineToRelative(6.0f)
                  pathBuilder.verticalLineTo(5.0f)
                  pathBuilder.lineTo(19.0f, 5.0f)
                  pathBuilder.close()
                  // Eight solid 1.5-unit squares on a 1.5 grid inside (13,13) to (19,19) form the
                  // data pattern. This first one spans 13 to 14.5 on both axes. Each is its own
                  // closed subpath, so they fill independently.
                  pathBuilder.moveTo(13.0f, 13.0f)
                  pathBuilder.horizontalLineToRelative(1.5f)
                  pathBuilder.verticalLineToRelative(1.5f)
                  pathBuilder.horizontalLineTo(13.0f)
                  pathBuilder.verticalLineTo(13.0f)
                  pathBuilder.close()
                  pathBuilder.moveTo(14.5f, 14.5f)
                  pathBuilder.horizontalLineTo(16.0f)
                  pathBuilder.verticalLineTo(16.0f)
                  pathBuilder.horizontalLineToRelative(-1.5f)
                  pathBuilder.verticalLineTo(14.5f)
                  pathBuilder.close()
                  pathBuilder.moveTo(16.0f, 13.0f)
                  pathBuilder.horizontalLineToRelative(1.5f)
                  pathBuilder.verticalLineToRelative(1.5f)
                  pathBuilder.horizontalLineTo(16.0f)
                  pathBuilder.verticalLineTo(13.0f)
                  pathBuilder.close()
                  pathBuilder.moveTo(13.0f, 16.0f)
                  pathBuilder.horizontalLineToRelative(1.5f)
                  pathBuilder.verticalLineToRelative(1.5f)
                  pathBuilder.horizontalLineTo(13.0f)
                  pathBuilder.verticalLineTo(16.0f)
                  pathBuilder.close()
                  pathBuilder.moveTo(14.5f, 17.5f)
                  pathBuilder.horizontalLineTo(16.0f)
                  pathBuilder.verticalLineTo(19.0f)
                  pathBuilder.horizontalLineToRelative(-1.5f)
                  pathBuilder.verticalLineTo(17.5f)
                  pathBuilder.close()
                  pathBuilder.moveTo(16.0f, 16.0f)
                  pathBuilder.horizontalLineToRelative(1.5f)
                  pathBuilder.verticalLineToRelative(1.5f)
                  pathBuilder.horizontalLineTo(16.0f)
                  pathBuilder.verticalLineTo(16.0f)
                  pathBuilder.close()
                  pathBuilder.moveTo(17.5f, 14.5f)
                  pathBuilder.horizontalLineTo(19.0f)
                  pathBuilder.verticalLineTo(16.0f)
                  pathBuilder.horizontalLineToRelative(-1.5f)
                  pathBuilder.verticalLineTo(14.5f)
                  pathBuilder.close()
                  pathBuilder.moveTo(17.5f, 17.5f)
                  pathBuilder.horizontalLineTo(19.0f)
                  pathBuilder.verticalLineTo(19.0f)
                  pathBuilder.horizontalLineToRelative(-1.5f)
                  pathBuilder.verticalLineTo(17.5f)
                  pathBuilder.close()
                  // Four L-shaped corner brackets, 5 units long and 2 thick, mark the scan frame
                  // from (2,2) to (22,22). This one is the top-right corner, from (17,2) to
                  // (22,7).
                  pathBuilder.moveTo(22.0f, 7.0f)
                  pathBuilder.horizontalLineToRelative(-2.0f)
                  pathBuilder.verticalLineTo(4.0f)
                  pathBuilder.horizontalLineToRelative(-3.0f)
                  pathBuilder.verticalLineTo(2.0f)
                  pathBuilder.horizontalLineToRelative(5.0f)
                  pathBuilder.verticalLineTo(7.0f)
                  pathBuilder.close()
                  pathBuilder.moveTo(22.0f, 22.0f)
                  pathBuilder.verticalLineToRelative(-5.0f)
                  pathBuilder.horizontalLineToRelative(-2.0f)
                  pathBuilder.verticalLineToRelative(3.0f)
                  pathBuilder.horizontalLineToRelative(-3.0f)
                  pathBuilder.verticalLineToRelative(2.0f)
                  pathBuilder.horizontalLineTo(22.0f)
                  pathBuilder.close()
                  pathBuilder.moveTo(2.0f, 22.0f)
                  pathBuilder.horizontalLineToRelative(5.0f)
                  pathBuilder.verticalLineToRelative(-2.0f)
                  pathBuilder.horizontalLineTo(4.0f)
                  pathBuilder.verticalLineToRelative(-3.0f)
                  pathBuilder.horizontalLineTo(2.0f)
                  pathBuilder.verticalLineTo(22.0f)
                  pathBuilder.close()
                  pathBuilder.moveTo(2.0f, 2.0f)
                  pathBuilder.verticalLineToRelative(5.0f)
                  pathBuilder.horizontalLineToRelative(2.0f)
                  pathBuilder.verticalLineTo(4.0f)
                  pathBuilder.horizontalLineToRelative(3.0f)
                  pathBuilder.verticalLineTo(2.0f)
                  pathBuilder.horizontalLineTo(2.0f)
                  pathBuilder.close()
                  // NonZero fill is what turns the opposite-wound inner squares into holes. stroke
                  // is null, so the stroke width, cap, join and miter values have no visible
                  // effect.
                  builder.addPath(
                     pathData = pathBuilder.nodes,
                     pathFillType = PathFillType.NonZero,
                     fill = color,
                     fillAlpha = 1.0f,
                     stroke = null,
                     strokeAlpha = 1.0f,
                     strokeLineWidth = 1.0f,
                     strokeLineCap = StrokeCap.Butt,
                     strokeLineJoin = StrokeJoin.Bevel,
                     strokeLineMiter = 1.0f
                  )
                  vector = builder.build()
                  // Storing the result here lets later calls and other instances skip the builder
                  // entirely.
                  _qrCodeScanner = vector
               }
               invokeComposable(composer) {
               // contentDescription is null, so accessibility services skip the icon and read only
               // the label beside it.
               Icon(vector, contentDescription = null)
               // Fixed 8 dp gap between the icon and the label.
               Spacer(Modifier.width(8.dp))
               // The label has two fixed wordings, chosen only by whether peer is null; nothing
               // else about the peer is shown here.
               Text(if (this.peer == null) "\u626b\u7801\u8fde\u63a5\u7535\u8111" else "\u626b\u7801\u6dfb\u52a0\u53e6\u4e00\u53f0\u8bbe\u5907")
               }
            } else {
               // Reached when shouldExecute declines, so the group's previous output is kept.
               composer.skipToGroupEnd()
            }
         }
         else -> {
            if (composer.shouldExecute((changed and 0x11) != 16, changed and 1)) {
               // peer!! throws NullPointerException if this branch gets a null peer. The label is
               // a fixed prefix ending in a space followed by the name, so a peer named Laptop
               // yields that prefix and then Laptop.
               invokeComposable(composer) { Text("\u8fde\u63a5 " + this.peer!!.name) }
            } else {
               composer.skipToGroupEnd()
            }
         }
      }
   }
}
