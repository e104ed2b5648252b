/*
 * Draws a fake full-screen ad poster from the colors, flags and counts passed to the constructor,
 * and holds no state of its own. The poster is laid out at a fixed 360x720 design size and then
 * scaled as one unit to fit the given constraints. The skip chip sits outside that scaled layer
 * and is the only part that takes input, reporting taps through onSkip. isPrize swaps colors in
 * several places, while remainingCount and skipCount only change which text the ticker and the
 * skip label show.
 */
package com.melrorio.xime.ui.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.draw.scale
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.rotate
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.melrorio.xime.ui.i18n.Text

// 启动页彩蛋：画出来的假广告海报，按 360x720 的设计尺寸缩放到可用空间
class LaunchAdPosterLambda1(
    val skipCount: Int,
    val onSkip: () -> Unit,
    val accent: Color,
    val isPrize: Boolean,
    val buttonColor: Color,
    val textColorA: Color,
    val borderColor: Color,
    val highlightColor: Color,
    val remainingCount: Int,
    val goldColor: Color,
) {
    /**
     * Being an operator invoke that takes a BoxWithConstraintsScope, an instance can be called
     * like a lambda wherever that scope is in hand. Each call reads only the constructor values,
     * so the same inputs always draw the same poster.
     */
    @Composable
    operator fun invoke(scope: BoxWithConstraintsScope) {
        // Every child below relies on maxWidth, maxHeight and align from this scope, which is why
        // the whole body runs inside with(scope).
        with(scope) {
            // Dp divided by Dp gives a plain Float, and the smaller ratio wins so the poster fits
            // both ways. For example, 400x800 gives 1.11 on both axes, and 300x720 gives min(0.83,
            // 1.0) = 0.83.
            val scale = minOf(
                maxWidth / 360.dp,
                maxHeight / 720.dp
            )
            // 画出一张假广告弹窗
            Box(
                modifier = Modifier
                    .align(Alignment.Center)
                    .requiredSize(360.dp, 720.dp)
                    .scale(scale),
            ) {
                // 顶部通知横幅
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(34.dp)
                        .background(accent),
                    contentAlignment = Alignment.Center
                ) {
                    // The banner text turns gold only in the prize variant and stays white
                    // otherwise.
                    Text(
                        text = "★★★ 系统紧急通知 ★★★",
                        color = if (isPrize) goldColor else Color.White,
                        fontSize = 17.sp,
                        fontWeight = FontWeight.Black,
                    )
                }
                // 中奖标题
                Box(
                    modifier = Modifier.offset(x = 18.dp, y = 44.dp).rotate(-7f)
                ) {
                    // 阴影层
                    Text(
                        modifier = Modifier.offset(x = 4.dp, y = 4.dp),
                        text = "恭喜您中奖了!!",
                        color = accent,
                        fontSize = 44.sp,
                        fontWeight = FontWeight.Black,
                    )
                    // 主文字
                    Text(
                        text = "恭喜您中奖了!!",
                        color = if (isPrize) highlightColor else textColorA,
                        fontSize = 44.sp,
                        fontWeight = FontWeight.Black,
                    )
                }
                // The modifier order matters here: offset moves the tag, rotate turns it about its
                // own center, and background and padding come after so the white strip turns with
                // the text.
                Text(
                    modifier = Modifier.offset(x = 56.dp, y = 122.dp).rotate(3f)
                        .background(Color.White)
                        .padding(horizontal = 6.dp, vertical = 2.dp),
                    text = "您是第 1000000 位幸运用户",
                    color = accent,
                    fontSize = 19.sp,
                    fontWeight = FontWeight.Bold,
                    textDecoration = TextDecoration.Underline,
                )

                // All positions in the poster are in design dp before scaling, and each child
                // starts at the box's top-left corner before its offset is applied.
                Box(
                    modifier = Modifier
                        .offset(x = 6.dp, y = 158.dp)
                        .size(170.dp)
                        .drawBehind {
                            // 0.48 of the 170dp side gives a radius of 81.6dp, so the sunburst
                            // (163.2dp across) stays just inside the box.
                            val radius = minOf(size.width, size.height) * 0.48f
                            // This rotate is the DrawScope one, which pivots on the draw area's
                            // center by default, so the whole burst turns 38 degrees in place.
                            rotate(38f) {
                                val sectors = 12
                                // 360 / 12 * 1.8 = 54 degrees between starts, and each arc sweeps
                                // 27. The twelve starts run from 0 to 594 degrees, so the last
                                // five wrap past a full turn and overlap parts of the first seven
                                // instead of spacing evenly.
                                val step = 360f / sectors * 1.8f
                                repeat(sectors) { i ->
                                    drawArc(
                                        color = highlightColor,
                                        startAngle = step * i,
                                        sweepAngle = step / 2f,
                                        useCenter = true,
                                        topLeft = Offset(center.x - radius, center.y - radius),
                                        size = Size(radius * 2f, radius * 2f),
                                    )
                                }
                            }
                        },
                    contentAlignment = Alignment.Center
                ) {
                    // Tilting the column against the burst's own rotation keeps the prize text
                    // readable on top of the arcs.
                    Column(modifier = Modifier.rotate(-12f), horizontalAlignment = Alignment.CenterHorizontally) {
                        Text("一等奖", color = Color.White, fontSize = 22.sp, fontWeight = FontWeight.Black)
                        Text("999999 元", color = goldColor, fontSize = 20.sp, fontWeight = FontWeight.Black)
                        Text("外加拖拉机一台", color = Color.White, fontSize = 11.sp)
                    }
                }

                // isPrize swaps the palette: buttonColor fill with a textColorA border, versus a
                // textColorA fill with a borderColor border.
                Box(
                    modifier = Modifier.offset(x = 166.dp, y = 190.dp).rotate(6f)
                        .size(186.dp, 78.dp)
                        .background(if (isPrize) buttonColor else textColorA)
                        .border(5.dp, if (isPrize) textColorA else borderColor),
                    contentAlignment = Alignment.Center
                ) {
                    // The text color follows the same switch, black on the prize fill and gold on
                    // the plain one.
                    Text(
                        text = "立 即 领 取 >>",
                        color = if (isPrize) Color.Black else goldColor,
                        fontSize = 25.sp,
                        fontWeight = FontWeight.Black,
                    )
                }

                // The line is a fixed string and does not use remainingCount.
                Text(
                    modifier = Modifier.offset(x = 150.dp, y = 284.dp).rotate(-3f)
                        .background(borderColor)
                        .padding(horizontal = 4.dp),
                    text = "仅剩 3 个名额   仅剩 3 个名额",
                    color = highlightColor,
                    fontSize = 15.sp,
                    fontWeight = FontWeight.Bold,
                )

                // The fixed 300dp width sets the inner content width, and that width drives the
                // progress bar's fill below.
                Column(
                    modifier = Modifier.offset(x = 26.dp, y = 330.dp).rotate(-2f)
                        .width(300.dp)
                        .background(Color(0xFFC0C0C0))
                        .border(width = 3.dp, color = Color.White)
                ) {
                    // 标题栏
                    Row(
                        modifier = Modifier.fillMaxWidth().background(accent).padding(horizontal = 8.dp, vertical = 4.dp),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.SpaceBetween
                    ) {
                        // The title bar Row uses SpaceBetween, which pushes this title to the left
                        // edge and the close glyph to the right.
                        Text("病毒警告.exe", color = Color.White, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                        Text("×", color = Color.Black, fontSize = 14.sp, fontWeight = FontWeight.Black,
                            modifier = Modifier.background(Color(0xFFC0C0C0)).padding(horizontal = 6.dp))
                    }

                    // The 12dp padding on each side leaves 276dp of the 300dp width for content.
                    Column(
                        modifier = Modifier.padding(start = 12.dp, top = 8.dp, end = 12.dp, bottom = 10.dp),
                        horizontalAlignment = Alignment.Start
                    ) {
                        // Only the headline changes color in the prize variant; the rest of the
                        // dialog text stays black.
                        Text("您的手机已中毒！！！", color = if (isPrize) highlightColor else Color.Black, fontSize = 23.sp, fontWeight = FontWeight.Black)
                        Text("发现 99+ 个病毒，内存只剩 1%，电池正在融化", color = Color.Black, fontSize = 13.sp)

                        // 进度条
                        Row(
                            modifier = Modifier.padding(top = 8.dp).fillMaxWidth().height(18.dp)
                                .background(Color.White).border(2.dp, Color(0xFF606060)).padding(3.dp),
                            horizontalArrangement = Arrangement.spacedBy(2.dp),
                            verticalAlignment = Alignment.Top
                        ) {
                            // The bar's inner width is 276 - 6 = 270dp, since the border draws
                            // inside and padding(3.dp) takes the space. Seventeen 11dp blocks plus
                            // sixteen 2dp gaps fill 219dp of it, and the 12dp block height exactly
                            // matches 18 - 6.
                            repeat(17) { Box(
                                Modifier.width(11.dp).height(12.dp)
                                    .background(Color(0xFF00A000))) }
                        }
                        // The percentage is fixed text and is not computed from the bar above.
                        Text("正在扫描… 87%", color = Color.Black, fontSize = 11.sp)

                        // The fixed 58dp height keeps the overlapping, offset buttons from setting
                        // the column's height. Offsets move drawing but do not change the measured
                        // size.
                        Box(Modifier.padding(top = 4.dp).fillMaxWidth().height(58.dp)) {
                            // This is the large tilted button, drawn first so the later children
                            // in the Box paint over it.
                            Text("立即查杀", modifier = Modifier.offset(y = 6.dp).rotate(-4f).background(highlightColor)
                                .border(3.dp, goldColor).padding(14.dp, 8.dp), color = Color.White, fontSize = 20.sp, fontWeight = FontWeight.Black)
                            // The smaller button starts 132dp right of the first, so they sit side
                            // by side unless the first one's width passes that point.
                            Text("立即查杀", modifier = Modifier.offset(x = 132.dp).background(buttonColor).padding(10.dp, 5.dp), color = Color.Black, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                            // The tiny gray cancel label sits low and to the right at 8sp.
                            Text("取消", modifier = Modifier.offset(x = 236.dp, y = 40.dp).border(1.dp, Color(0xFF909090)).padding(horizontal = 3.dp), color = Color(0xFF909090), fontSize = 8.sp)
                        }
                    }
                }

                // 减速弹窗
                Column(
                    modifier = Modifier.offset(x = 118.dp, y = 520.dp).rotate(5f)
                        .width(226.dp).background(Color.White)
                        .border(4.dp, textColorA).padding(10.dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // The slowdown dialog's width is fixed at 226dp, and horizontalAlignment
                    // centers each line within it.
                    Text("检测到您的手机运行太快", color = accent, fontSize = 15.sp, fontWeight = FontWeight.Bold)
                    Text("点击下方按钮一键减速", color = Color.Black, fontSize = 12.sp)
                    // Top padding comes before the offset, so the button first gets its spacing
                    // and is then shifted 38dp right of center. The second padding sits inside the
                    // accent background, which makes it the button's fill area.
                    Text("确定",
                        modifier = Modifier.padding(top = 6.dp).offset(x = 38.dp).background(accent).padding(22.dp, 4.dp),
                        color = Color.White,
                        fontSize = 15.sp,
                        fontWeight = FontWeight.Black,
                    )
                }

                // 散落的圆形关闭按钮
                listOf(
                    Triple(6, 40, 18), Triple(332, 150, 22),
                    Triple(8, 498, 26), Triple(318, 486, 14)
                ).forEach { (x, y, s) ->
                    Box(Modifier.offset(x.dp, y.dp).size(s.dp)
                        .background(Color(0xFF404040), CircleShape).border(1.dp, Color.White, CircleShape),
                        contentAlignment = Alignment.Center
                    ) {
                        // The glyph size scales with the circle: s = 22 gives 13.2sp, and s = 14
                        // gives 8.4sp.
                        Text("×", color = Color.White, fontSize = (s * 0.6f).sp, fontWeight = FontWeight.Bold)
                    }
                }

                // 底部提示条
                Text(
                    modifier = Modifier.offset(y = 626.dp).fillMaxWidth().background(borderColor).padding(vertical = 5.dp).testTag("launch-ad-egg-ticker"),
                    text = if (remainingCount > 0) "点了 $remainingCount 下，什么都不会发生" else "今日已有 9999 人领取！！！机不可失！！！",
                    color = when { isPrize -> textColorA; else -> accent },
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Black,
                    textAlign = TextAlign.Center,
                    maxLines = 1,
                )

                // ---- 彩蛋提示（底部） ----
                Text(
                    modifier = Modifier
                        .offset(y = 668.dp)
                        .fillMaxWidth()
                        .background(Color(0xD9000000))
                        .padding(horizontal = 12.dp, vertical = 6.dp),
                    text = "彩蛋：这是画出来的假广告。CyIME 没有广告，这一页不联网、不收集任何东西。在「关于 CyIME」里可以关掉。",
                    color = Color.White,
                    fontSize = 11.sp,
                    textAlign = TextAlign.Center,
                    lineHeight = 15.sp,
                )
            }

            // ---- 跳过按钮（右上角） ----
            Text(
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .padding(top = 10.dp, end = 12.dp)
                    .background(Color(0xCC000000), RoundedCornerShape(100.dp))
                    .clickable(onClick = onSkip)
                    .padding(horizontal = 14.dp, vertical = 7.dp)
                    .testTag("launch-ad-egg-skip"),
                text = if (skipCount > 0) "跳过 $skipCount" else "跳过",
                color = Color.White,
                fontSize = 14.sp,
                fontWeight = FontWeight.Medium,
            )
        }
    }
}
