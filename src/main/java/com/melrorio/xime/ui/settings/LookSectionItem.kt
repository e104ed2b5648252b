package com.melrorio.xime.ui.settings

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathFillType
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.PathBuilder
import androidx.compose.ui.graphics.vector.PathNode
import androidx.compose.ui.input.key.`Key$$ExternalSyntheticOutline0`
import androidx.compose.ui.unit.dp
import androidx.sqlite.SQLite
import coil.util._FileSystems
import coil.util._Lifecycles
import com.melrorio.xime.R
import com.melrorio.xime.ui.keyboard.T9KeyboardLayoutCallback

/**
 * Lazy list item with the "look" section of the main settings screen:
 * theme, candidates and key effect entries, separated by inset dividers.
 * The icons are built once and cached.
 */
fun lookSectionItem(
    onThemeClick: () -> Unit,
    onNavigate: (Any?) -> Unit,
    onKeyEffectClick: () -> Unit,
    status: MutableState<MainEntryStatus>,
): @Composable LazyItemScope.() -> Unit = {
    PluginEntries.SettingsSection(_FileSystems.stringResource(currentComposer, R.string.section_look), "外观") {
        // A null field means the icon has not been built yet. It is built on first composition and
        // stored in a static field, so later recompositions reuse the same ImageVector.
        var paletteIcon = SQLite._palette
        if (paletteIcon == null) {
            // The 24-unit viewport maps onto 24dp, so one path unit is exactly one dp.
            val builder = ImageVector.Builder("TwoTone.Palette", 24.0f.dp, 24.0f.dp, 24.0f, 24.0f, autoMirror = false)
            val black = Color.Black
            val color = SolidColor(black)
            val builder1 = `Key$$ExternalSyntheticOutline0`.m(12.0f, 4.0f)
            builder1.curveToRelative(-4.41f, 0.0f, -8.0f, 3.59f, -8.0f, 8.0f)
            builder1.reflectiveCurveToRelative(3.59f, 8.0f, 8.0f, 8.0f)
            builder1.curveToRelative(0.28f, 0.0f, 0.5f, -0.22f, 0.5f, -0.5f)
            builder1.curveToRelative(0.0f, -0.16f, -0.08f, -0.28f, -0.14f, -0.35f)
            builder1.curveToRelative(-0.41f, -0.46f, -0.63f, -1.05f, -0.63f, -1.65f)
            builder1.curveToRelative(0.0f, -1.38f, 1.12f, -2.5f, 2.5f, -2.5f)
            builder1.horizontalLineTo(16.0f)
            builder1.curveToRelative(2.21f, 0.0f, 4.0f, -1.79f, 4.0f, -4.0f)
            builder1.curveTo(20.0f, 7.14f, 16.41f, 4.0f, 12.0f, 4.0f)
            builder1.close()
            builder1.moveTo(6.5f, 13.0f)
            builder1.curveTo(5.67f, 13.0f, 5.0f, 12.33f, 5.0f, 11.5f)
            builder1.reflectiveCurveTo(5.67f, 10.0f, 6.5f, 10.0f)
            builder1.reflectiveCurveTo(8.0f, 10.67f, 8.0f, 11.5f)
            builder1.reflectiveCurveTo(7.33f, 13.0f, 6.5f, 13.0f)
            builder1.close()
            builder1.moveTo(9.5f, 9.0f)
            builder1.curveTo(8.67f, 9.0f, 8.0f, 8.33f, 8.0f, 7.5f)
            builder1.reflectiveCurveTo(8.67f, 6.0f, 9.5f, 6.0f)
            builder1.reflectiveCurveTo(11.0f, 6.67f, 11.0f, 7.5f)
            builder1.reflectiveCurveTo(10.33f, 9.0f, 9.5f, 9.0f)
            builder1.close()
            builder1.moveTo(14.5f, 9.0f)
            builder1.curveTo(13.67f, 9.0f, 13.0f, 8.33f, 13.0f, 7.5f)
            builder1.reflectiveCurveTo(13.67f, 6.0f, 14.5f, 6.0f)
            builder1.reflectiveCurveTo(16.0f, 6.67f, 16.0f, 7.5f)
            builder1.reflectiveCurveTo(15.33f, 9.0f, 14.5f, 9.0f)
            builder1.close()
            builder1.moveTo(19.0f, 11.5f)
            builder1.curveToRelative(0.0f, 0.83f, -0.67f, 1.5f, -1.5f, 1.5f)
            builder1.reflectiveCurveTo(16.0f, 12.33f, 16.0f, 11.5f)
            builder1.reflectiveCurveToRelative(0.67f, -1.5f, 1.5f, -1.5f)
            builder1.reflectiveCurveTo(19.0f, 10.67f, 19.0f, 11.5f)
            builder1.close()
            // This is the 0.3-alpha tonal layer of the two-tone icon. Paths paint in the order
            // they are added, so the opaque outline added next draws over it. Moving this addPath
            // after the outline would change how overlapping areas render.
            builder.addPath(builder1.nodes, PathFillType.NonZero, fill = color, fillAlpha = 0.3f, stroke = null,
                strokeAlpha = 0.3f, strokeLineWidth = 1.0f, strokeLineCap = StrokeCap.Butt,
                strokeLineJoin = StrokeJoin.Bevel, strokeLineMiter = 1.0f)
            val color1 = SolidColor(black)
            val builder2 = `Key$$ExternalSyntheticOutline0`.m(12.0f, 2.0f)
            builder2.curveTo(6.49f, 2.0f, 2.0f, 6.49f, 2.0f, 12.0f)
            builder2.reflectiveCurveToRelative(4.49f, 10.0f, 10.0f, 10.0f)
            builder2.curveToRelative(1.38f, 0.0f, 2.5f, -1.12f, 2.5f, -2.5f)
            builder2.curveToRelative(0.0f, -0.61f, -0.23f, -1.21f, -0.64f, -1.67f)
            builder2.curveToRelative(-0.08f, -0.09f, -0.13f, -0.21f, -0.13f, -0.33f)
            builder2.curveToRelative(0.0f, -0.28f, 0.22f, -0.5f, 0.5f, -0.5f)
            builder2.horizontalLineTo(16.0f)
            builder2.curveToRelative(3.31f, 0.0f, 6.0f, -2.69f, 6.0f, -6.0f)
            builder2.curveTo(22.0f, 6.04f, 17.51f, 2.0f, 12.0f, 2.0f)
            builder2.close()
            builder2.moveTo(16.0f, 15.0f)
            builder2.horizontalLineToRelative(-1.77f)
            builder2.curveToRelative(-1.38f, 0.0f, -2.5f, 1.12f, -2.5f, 2.5f)
            builder2.curveToRelative(0.0f, 0.61f, 0.22f, 1.19f, 0.63f, 1.65f)
            builder2.curveToRelative(0.06f, 0.07f, 0.14f, 0.19f, 0.14f, 0.35f)
            builder2.curveToRelative(0.0f, 0.28f, -0.22f, 0.5f, -0.5f, 0.5f)
            builder2.curveToRelative(-4.41f, 0.0f, -8.0f, -3.59f, -8.0f, -8.0f)
            builder2.reflectiveCurveToRelative(3.59f, -8.0f, 8.0f, -8.0f)
            builder2.reflectiveCurveToRelative(8.0f, 3.14f, 8.0f, 7.0f)
            builder2.curveTo(20.0f, 13.21f, 18.21f, 15.0f, 16.0f, 15.0f)
            builder2.close()
            // This is the opaque outline layer, drawn at full alpha over the tinted fill above.
            builder.addPath(builder2.nodes, PathFillType.NonZero, fill = color1, fillAlpha = 1.0f, stroke = null,
                strokeAlpha = 1.0f, strokeLineWidth = 1.0f, strokeLineCap = StrokeCap.Butt,
                strokeLineJoin = StrokeJoin.Bevel, strokeLineMiter = 1.0f)
            val color2 = SolidColor(black)
            // Each paint dot is a full circle built from two half arcs. It starts at the centre
            // (6.5, 11.5) and moves 1.5 left to (5, 11.5). It arcs +3 to (8, 11.5), then arcs -3
            // back, giving radius 1.5. A single arc whose end point equals its start point draws
            // nothing, so the circle has to be split in two.
            val list = ArrayList<PathNode>(32)
            list.add(PathNode.MoveTo(6.5f, 11.5f))
            list.add(PathNode.RelativeMoveTo(-1.5f, 0.0f))
            list.add(PathNode.RelativeArcTo(1.5f, 1.5f, 0.0f, true, true, 3.0f, 0.0f))
            list.add(PathNode.RelativeArcTo(1.5f, 1.5f, 0.0f, true, true, -3.0f, 0.0f))
            // The four dot paths differ only in their centres: (6.5, 11.5), (9.5, 7.5), (14.5,
            // 7.5) and (17.5, 11.5). They keep the same radius and alpha.
            builder.addPath(list, PathFillType.NonZero, fill = color2, fillAlpha = 1.0f, stroke = null,
                strokeAlpha = 1.0f, strokeLineWidth = 1.0f, strokeLineCap = StrokeCap.Butt,
                strokeLineJoin = StrokeJoin.Bevel, strokeLineMiter = 1.0f)
            val color3 = SolidColor(black)
            val list1 = ArrayList<PathNode>(32)
            list1.add(PathNode.MoveTo(9.5f, 7.5f))
            list1.add(PathNode.RelativeMoveTo(-1.5f, 0.0f))
            list1.add(PathNode.RelativeArcTo(1.5f, 1.5f, 0.0f, true, true, 3.0f, 0.0f))
            list1.add(PathNode.RelativeArcTo(1.5f, 1.5f, 0.0f, true, true, -3.0f, 0.0f))
            builder.addPath(list1, PathFillType.NonZero, fill = color3, fillAlpha = 1.0f, stroke = null,
                strokeAlpha = 1.0f, strokeLineWidth = 1.0f, strokeLineCap = StrokeCap.Butt,
                strokeLineJoin = StrokeJoin.Bevel, strokeLineMiter = 1.0f)
            val color4 = SolidColor(black)
            val list2 = ArrayList<PathNode>(32)
            list2.add(PathNode.MoveTo(14.5f, 7.5f))
            list2.add(PathNode.RelativeMoveTo(-1.5f, 0.0f))
            list2.add(PathNode.RelativeArcTo(1.5f, 1.5f, 0.0f, true, true, 3.0f, 0.0f))
            list2.add(PathNode.RelativeArcTo(1.5f, 1.5f, 0.0f, true, true, -3.0f, 0.0f))
            builder.addPath(list2, PathFillType.NonZero, fill = color4, fillAlpha = 1.0f, stroke = null,
                strokeAlpha = 1.0f, strokeLineWidth = 1.0f, strokeLineCap = StrokeCap.Butt,
                strokeLineJoin = StrokeJoin.Bevel, strokeLineMiter = 1.0f)
            val color5 = SolidColor(black)
            val list3 = ArrayList<PathNode>(32)
            list3.add(PathNode.MoveTo(17.5f, 11.5f))
            list3.add(PathNode.RelativeMoveTo(-1.5f, 0.0f))
            list3.add(PathNode.RelativeArcTo(1.5f, 1.5f, 0.0f, true, true, 3.0f, 0.0f))
            list3.add(PathNode.RelativeArcTo(1.5f, 1.5f, 0.0f, true, true, -3.0f, 0.0f))
            builder.addPath(list3, PathFillType.NonZero, fill = color5, fillAlpha = 1.0f, stroke = null,
                strokeAlpha = 1.0f, strokeLineWidth = 1.0f, strokeLineCap = StrokeCap.Butt,
                strokeLineJoin = StrokeJoin.Bevel, strokeLineMiter = 1.0f)
            // The field is written only after the vector is fully built, so a reader never sees a
            // half-built icon from this code.
            paletteIcon = builder.build()
            SQLite._palette = paletteIcon
        }
        val themeTitle = _FileSystems.stringResource(currentComposer, R.string.item_theme_title)
        val themeSummary = _FileSystems.stringResource(currentComposer, R.string.item_theme_summary)
        // Reading status.value during composition subscribes this item to the state. A new
        // themeName then recomposes the entry.
        val themeName = status.value.themeName
        PluginEntries.SettingsItem(paletteIcon, themeTitle, themeSummary, onThemeClick, true, themeName,
            keywords = "\u4e3b\u9898\u4e0e\u5916\u89c2")
        // The same divider style is repeated between each pair of entries. Keep the inset,
        // thickness and alpha in step so the section looks uniform.
        HorizontalDivider(
            modifier = Modifier.padding(start = 56.dp),
            thickness = 0.5.dp,
            color = MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.5f),
        )
        // Each icon has its own cache field, so building one never forces the others to be
        // rebuilt.
        var tableChartIcon = _Lifecycles._tableChart
        if (tableChartIcon == null) {
            val builder = ImageVector.Builder("TwoTone.TableChart", 24.0f.dp, 24.0f.dp, 24.0f, 24.0f, autoMirror = false)
            val black = Color.Black
            val color = SolidColor(black)
            val builder1 = PathBuilder()
            builder1.moveTo(5.0f, 5.0f)
            builder1.horizontalLineToRelative(15.0f)
            builder1.verticalLineToRelative(3.0f)
            `Key$$ExternalSyntheticOutline0`.`m$6`(builder1, 5.0f, 8.0f, 17.0f, 10.0f)
            builder1.horizontalLineToRelative(3.0f)
            builder1.verticalLineToRelative(9.0f)
            builder1.horizontalLineToRelative(-3.0f)
            builder1.close()
            `Key$$ExternalSyntheticOutline0`.`m$8`(builder1, 10.0f, 10.0f, 5.0f, 9.0f)
            builder1.horizontalLineToRelative(-5.0f)
            builder1.close()
            builder1.moveTo(5.0f, 10.0f)
            builder1.horizontalLineToRelative(3.0f)
            builder1.verticalLineToRelative(9.0f)
            builder1.lineTo(5.0f, 19.0f)
            builder1.close()
            // As with the palette, the 0.3-alpha cell fill is added before the opaque grid so the
            // grid lines paint on top.
            builder.addPath(builder1.nodes, PathFillType.NonZero, fill = color, fillAlpha = 0.3f, stroke = null,
                strokeAlpha = 0.3f, strokeLineWidth = 1.0f, strokeLineCap = StrokeCap.Butt,
                strokeLineJoin = StrokeJoin.Bevel, strokeLineMiter = 1.0f)
            val color1 = SolidColor(black)
            val builder2 = `Key$$ExternalSyntheticOutline0`.m(20.0f, 3.0f, 5.0f, 3.0f)
            builder2.curveToRelative(-1.1f, 0.0f, -2.0f, 0.9f, -2.0f, 2.0f)
            builder2.verticalLineToRelative(14.0f)
            builder2.curveToRelative(0.0f, 1.1f, 0.9f, 2.0f, 2.0f, 2.0f)
            builder2.horizontalLineToRelative(15.0f)
            builder2.curveToRelative(1.1f, 0.0f, 2.0f, -0.9f, 2.0f, -2.0f)
            builder2.lineTo(22.0f, 5.0f)
            builder2.curveToRelative(0.0f, -1.1f, -0.9f, -2.0f, -2.0f, -2.0f)
            `Key$$ExternalSyntheticOutline0`.m(builder2, 8.0f, 19.0f, 5.0f, 19.0f)
            builder2.verticalLineToRelative(-9.0f)
            builder2.horizontalLineToRelative(3.0f)
            builder2.verticalLineToRelative(9.0f)
            builder2.close()
            `Key$$ExternalSyntheticOutline0`.`m$8`(builder2, 15.0f, 19.0f, -5.0f, -9.0f)
            builder2.horizontalLineToRelative(5.0f)
            builder2.verticalLineToRelative(9.0f)
            builder2.close()
            builder2.moveTo(20.0f, 19.0f)
            builder2.horizontalLineToRelative(-3.0f)
            builder2.verticalLineToRelative(-9.0f)
            builder2.horizontalLineToRelative(3.0f)
            builder2.verticalLineToRelative(9.0f)
            builder2.close()
            builder2.moveTo(20.0f, 8.0f)
            builder2.lineTo(5.0f, 8.0f)
            `Key$$ExternalSyntheticOutline0`.`m$5`(builder2, 5.0f, 5.0f, 15.0f, 3.0f)
            builder.addPath(builder2.nodes, PathFillType.NonZero, fill = color1, fillAlpha = 1.0f, stroke = null,
                strokeAlpha = 1.0f, strokeLineWidth = 1.0f, strokeLineCap = StrokeCap.Butt,
                strokeLineJoin = StrokeJoin.Bevel, strokeLineMiter = 1.0f)
            tableChartIcon = builder.build()
            _Lifecycles._tableChart = tableChartIcon
        }
        val candidatesTitle = _FileSystems.stringResource(currentComposer, R.string.item_candidates_title)
        val candidatesSummary = _FileSystems.stringResource(currentComposer, R.string.item_candidates_summary)
        // The callback is remembered with onNavigate as its key. It is recreated only when
        // onNavigate changes, so SettingsItem gets the same instance on every other recomposition.
        val onCandidatesClick = remember(onNavigate) { T9KeyboardLayoutCallback(16, onNavigate) }
        PluginEntries.SettingsItem(tableChartIcon, candidatesTitle, candidatesSummary, onCandidatesClick, true,
            keywords = "候选词")
        HorizontalDivider(
            modifier = Modifier.padding(start = 56.dp),
            thickness = 0.5.dp,
            color = MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.5f),
        )
        // The cache check follows the same null-then-build pattern as the palette and table icons.
        var vibrationIcon = _Lifecycles._vibration
        if (vibrationIcon == null) {
            val builder = ImageVector.Builder("TwoTone.Vibration", 24.0f.dp, 24.0f.dp, 24.0f, 24.0f, autoMirror = false)
            val black = Color.Black
            val color = SolidColor(black)
            // This is the tinted device body, the rectangle from (8, 5) to (16, 19), drawn at 0.3
            // alpha under the outline added next.
            val list = ArrayList<PathNode>(32)
            list.add(PathNode.MoveTo(8.0f, 5.0f))
            list.add(PathNode.RelativeHorizontalTo(8.0f))
            list.add(PathNode.RelativeVerticalTo(14.0f))
            list.add(PathNode.HorizontalTo(8.0f))
            list.add(PathNode.Close)
            // The fill must be added before the outline path so the opaque frame and side bars
            // stay fully visible over it.
            builder.addPath(list, PathFillType.NonZero, fill = color, fillAlpha = 0.3f, stroke = null,
                strokeAlpha = 0.3f, strokeLineWidth = 1.0f, strokeLineCap = StrokeCap.Butt,
                strokeLineJoin = StrokeJoin.Bevel, strokeLineMiter = 1.0f)
            val color1 = SolidColor(black)
            val builder1 = PathBuilder()
            builder1.moveTo(19.0f, 7.0f)
            builder1.horizontalLineToRelative(2.0f)
            builder1.verticalLineToRelative(10.0f)
            builder1.horizontalLineToRelative(-2.0f)
            builder1.close()
            `Key$$ExternalSyntheticOutline0`.`m$8`(builder1, 22.0f, 9.0f, 2.0f, 6.0f)
            builder1.horizontalLineToRelative(-2.0f)
            builder1.close()
            builder1.moveTo(0.0f, 9.0f)
            builder1.horizontalLineToRelative(2.0f)
            builder1.verticalLineToRelative(6.0f)
            builder1.lineTo(0.0f, 15.0f)
            builder1.close()
            builder1.moveTo(16.5f, 3.0f)
            builder1.horizontalLineToRelative(-9.0f)
            builder1.curveTo(6.67f, 3.0f, 6.0f, 3.67f, 6.0f, 4.5f)
            builder1.verticalLineToRelative(15.0f)
            builder1.curveToRelative(0.0f, 0.83f, 0.67f, 1.5f, 1.5f, 1.5f)
            builder1.horizontalLineToRelative(9.0f)
            builder1.curveToRelative(0.83f, 0.0f, 1.5f, -0.67f, 1.5f, -1.5f)
            builder1.verticalLineToRelative(-15.0f)
            builder1.curveToRelative(0.0f, -0.83f, -0.67f, -1.5f, -1.5f, -1.5f)
            `Key$$ExternalSyntheticOutline0`.m(builder1, 16.0f, 19.0f, 8.0f, 19.0f)
            `Key$$ExternalSyntheticOutline0`.`m$5`(builder1, 8.0f, 5.0f, 8.0f, 14.0f)
            `Key$$ExternalSyntheticOutline0`.`m$8`(builder1, 3.0f, 7.0f, 2.0f, 10.0f)
            builder1.lineTo(3.0f, 17.0f)
            builder1.close()
            builder.addPath(builder1.nodes, PathFillType.NonZero, fill = color1, fillAlpha = 1.0f, stroke = null,
                strokeAlpha = 1.0f, strokeLineWidth = 1.0f, strokeLineCap = StrokeCap.Butt,
                strokeLineJoin = StrokeJoin.Bevel, strokeLineMiter = 1.0f)
            vibrationIcon = builder.build()
            _Lifecycles._vibration = vibrationIcon
        }
        // Title and summary are resolved on each composition, so a configuration change such as a
        // new locale is reflected without rebuilding the cached icon.
        PluginEntries.SettingsItem(vibrationIcon,
            _FileSystems.stringResource(currentComposer, R.string.item_key_effect_title),
            _FileSystems.stringResource(currentComposer, R.string.item_key_effect_summary), onKeyEffectClick, true,
            keywords = "按键效果")
    }
}
