package com.melrorio.xime.ui.settings

import android.content.Context
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.twotone.AutoAwesome
import androidx.compose.material.icons.twotone.GraphicEq
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathFillType
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.PathBuilder
import androidx.compose.ui.graphics.vector.path
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.melrorio.xime.R
import com.melrorio.xime.settings.SettingsPreferences

/**
 * This stays null until the first composition that shows the item. That composition builds the
 * vector and stores it here, and later compositions reuse it instead of rebuilding the paths.
 */
private var _menuBook: ImageVector? = null
/**
 * This follows the same build-once rule as _menuBook.
 */
private var _draw: ImageVector? = null

// Black-filled icon path; the lighter parts of the two-tone icons use an alpha of 0.3f
private fun ImageVector.Builder.iconPath(alpha: Float, pathBuilder: PathBuilder.() -> Unit): ImageVector.Builder =
    path(
        fill = SolidColor(Color.Black),
        fillAlpha = alpha,
        stroke = null,
        strokeAlpha = alpha,
        strokeLineWidth = 1f,
        strokeLineCap = StrokeCap.Butt,
        strokeLineJoin = StrokeJoin.Bevel,
        strokeLineMiter = 1f,
        pathFillType = PathFillType.NonZero,
        pathBuilder = pathBuilder,
    )

// Content of the "smart" section item in the settings list
internal fun smartSettingsSection(
    onDictionaryClick: () -> Unit,
    onPredictionClick: () -> Unit,
    context: Context,
    onSpeechClick: () -> Unit,
    onNavigate: (String) -> Unit,
    entryStatus: MutableState<MainEntryStatus>,
): @Composable LazyItemScope.() -> Unit = {
    PluginEntries.SettingsSection(stringResource(R.string.section_smart),
        "智能") {
        // Paths are drawn in the order added, so later ones paint over earlier ones. The
        // full-alpha outline comes first, then a 0.3f fill, then three full-alpha strokes.
        // autoMirror = true flips the icon in right-to-left layouts.
        PluginEntries.SettingsItem(_menuBook ?: run { ImageVector.Builder(name = "AutoMirrored.TwoTone.MenuBook", defaultWidth = 24.dp, defaultHeight = 24.dp, viewportWidth = 24f, viewportHeight = 24f, autoMirror = true).iconPath(1f) { moveTo(21f, 5f); curveToRelative(-1.11f, -0.35f, -2.33f, -0.5f, -3.5f, -0.5f); curveToRelative(-1.95f, 0f, -4.05f, 0.4f, -5.5f, 1.5f); curveToRelative(-1.45f, -1.1f, -3.55f, -1.5f, -5.5f, -1.5f); reflectiveCurveTo(2.45f, 4.9f, 1f, 6f); verticalLineToRelative(14.65f); curveToRelative(0f, 0.25f, 0.25f, 0.5f, 0.5f, 0.5f); curveToRelative(0.1f, 0f, 0.15f, -0.05f, 0.25f, -0.05f); curveTo(3.1f, 20.45f, 5.05f, 20f, 6.5f, 20f); curveToRelative(1.95f, 0f, 4.05f, 0.4f, 5.5f, 1.5f); curveToRelative(1.35f, -0.85f, 3.8f, -1.5f, 5.5f, -1.5f); curveToRelative(1.65f, 0f, 3.35f, 0.3f, 4.75f, 1.05f); curveToRelative(0.1f, 0.05f, 0.15f, 0.05f, 0.25f, 0.05f); curveToRelative(0.25f, 0f, 0.5f, -0.25f, 0.5f, -0.5f); verticalLineTo(6f); curveTo(22.4f, 5.55f, 21.75f, 5.25f, 21f, 5f); close(); moveTo(3f, 18.5f); verticalLineTo(7f); curveToRelative(1.1f, -0.35f, 2.3f, -0.5f, 3.5f, -0.5f); curveToRelative(1.34f, 0f, 3.13f, 0.41f, 4.5f, 0.99f); verticalLineToRelative(11.5f); curveTo(9.63f, 18.41f, 7.84f, 18f, 6.5f, 18f); curveTo(5.3f, 18f, 4.1f, 18.15f, 3f, 18.5f); close(); moveTo(21f, 18.5f); curveToRelative(-1.1f, -0.35f, -2.3f, -0.5f, -3.5f, -0.5f); curveToRelative(-1.34f, 0f, -3.13f, 0.41f, -4.5f, 0.99f); verticalLineTo(7.49f); curveToRelative(1.37f, -0.59f, 3.16f, -0.99f, 4.5f, -0.99f); curveToRelative(1.2f, 0f, 2.4f, 0.15f, 3.5f, 0.5f); verticalLineTo(18.5f); close() }.iconPath(0.3f) { moveTo(11f, 7.49f); curveTo(9.63f, 6.91f, 7.84f, 6.5f, 6.5f, 6.5f); curveTo(5.3f, 6.5f, 4.1f, 6.65f, 3f, 7f); verticalLineToRelative(11.5f); curveTo(4.1f, 18.15f, 5.3f, 18f, 6.5f, 18f); curveToRelative(1.34f, 0f, 3.13f, 0.41f, 4.5f, 0.99f); verticalLineTo(7.49f); close() }.iconPath(1f) { moveTo(17.5f, 10.5f); curveToRelative(0.88f, 0f, 1.73f, 0.09f, 2.5f, 0.26f); verticalLineTo(9.24f); curveTo(19.21f, 9.09f, 18.36f, 9f, 17.5f, 9f); curveToRelative(-1.28f, 0f, -2.46f, 0.16f, -3.5f, 0.47f); verticalLineToRelative(1.57f); curveTo(14.99f, 10.69f, 16.18f, 10.5f, 17.5f, 10.5f); close() }.iconPath(1f) { moveTo(17.5f, 13.16f); curveToRelative(0.88f, 0f, 1.73f, 0.09f, 2.5f, 0.26f); verticalLineTo(11.9f); curveToRelative(-0.79f, -0.15f, -1.64f, -0.24f, -2.5f, -0.24f); curveToRelative(-1.28f, 0f, -2.46f, 0.16f, -3.5f, 0.47f); verticalLineToRelative(1.57f); curveTo(14.99f, 13.36f, 16.18f, 13.16f, 17.5f, 13.16f); close() }.iconPath(1f) { moveTo(17.5f, 15.83f); curveToRelative(0.88f, 0f, 1.73f, 0.09f, 2.5f, 0.26f); verticalLineToRelative(-1.52f); curveToRelative(-0.79f, -0.15f, -1.64f, -0.24f, -2.5f, -0.24f); curveToRelative(-1.28f, 0f, -2.46f, 0.16f, -3.5f, 0.47f); verticalLineToRelative(1.57f); curveTo(14.99f, 16.02f, 16.18f, 15.83f, 17.5f, 15.83f); close() }.build().also { _menuBook = it } }, title = stringResource(R.string.item_dictionary_title),
            summary = stringResource(R.string.item_dictionary_summary),
            onClick = onDictionaryClick,
            keywords = "词库",
        )
        // The divider is inset 56dp from the start edge, so it does not span the full row. Its
        // colour is outlineVariant at half alpha, and the same style is used between every item in
        // this section.
        HorizontalDivider(modifier = Modifier.padding(start = 56.dp), thickness = 0.5.dp, color = MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.5f))

        // Prediction
        PluginEntries.SettingsItem(
            icon = Icons.TwoTone.AutoAwesome,
            title = stringResource(R.string.item_prediction_title),
            summary = stringResource(R.string.item_prediction_summary),
            onClick = onPredictionClick,
            keywords = "智能联想",
        )
        // This uses the same divider style as the one after the dictionary item.
        HorizontalDivider(modifier = Modifier.padding(start = 56.dp), thickness = 0.5.dp, color = MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.5f))

        // Reading entryStatus.value here makes this content recompose whenever a new
        // MainEntryStatus is assigned.
        val speechStatus = entryStatus.value
        // The state is keyed on sttEnabled, so a new value from entryStatus replaces any local
        // switch state. Until then, switch changes made here survive recomposition.
        val speechEnabled = remember(speechStatus.sttEnabled) { mutableStateOf(speechStatus.sttEnabled) }
        // The switch callback is kept across recompositions and rebuilt only when speechEnabled or
        // context changes. A new sttEnabled value yields a new state object, so the callback is
        // rebuilt with it.
        PluginEntries.SettingsToggleItem(
            icon = Icons.TwoTone.GraphicEq,
            title = stringResource(R.string.item_speech_title),
            subtitle = stringResource(R.string.item_speech_summary),
            checked = speechEnabled.value,
            onCheckedChange = remember(speechEnabled, context) { offlineModelToggle(context, speechEnabled) },
            onClick = onSpeechClick,
            searchKey = "语音转文本",
            showSeparator = true,
        )
        // This uses the same divider style as the one after the dictionary item.
        HorizontalDivider(modifier = Modifier.padding(start = 56.dp), thickness = 0.5.dp, color = MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.5f))

        // autoMirror = false keeps this icon unflipped in right-to-left layouts. The 0.3f fill is
        // added first so that the full-alpha outline is drawn over it.
        PluginEntries.SettingsItem(
            icon = _draw ?: run { ImageVector.Builder(name = "TwoTone.Draw", defaultWidth = 24.dp, defaultHeight = 24.dp, viewportWidth = 24f, viewportHeight = 24f, autoMirror = false).iconPath(0.3f) { moveTo(14.61f, 11.81f); lineToRelative(-7.2f, 7.19f); lineToRelative(-1.41f, 0f); lineToRelative(0f, -1.41f); lineToRelative(7.19f, -7.2f); close() }.iconPath(1f) { moveTo(18.85f, 10.39f); lineToRelative(1.06f, -1.06f); curveToRelative(0.78f, -0.78f, 0.78f, -2.05f, 0f, -2.83f); lineTo(18.5f, 5.09f); curveToRelative(-0.78f, -0.78f, -2.05f, -0.78f, -2.83f, 0f); lineToRelative(-1.06f, 1.06f); lineTo(18.85f, 10.39f); close(); moveTo(14.61f, 11.81f); lineTo(7.41f, 19f); horizontalLineTo(6f); verticalLineToRelative(-1.41f); lineToRelative(7.19f, -7.19f); lineTo(14.61f, 11.81f); close(); moveTo(13.19f, 7.56f); lineTo(4f, 16.76f); verticalLineTo(21f); horizontalLineToRelative(4.24f); lineToRelative(9.19f, -9.19f); lineTo(13.19f, 7.56f); lineTo(13.19f, 7.56f); close(); moveTo(19f, 17.5f); curveToRelative(0f, 2.19f, -2.54f, 3.5f, -5f, 3.5f); curveToRelative(-0.55f, 0f, -1f, -0.45f, -1f, -1f); reflectiveCurveToRelative(0.45f, -1f, 1f, -1f); curveToRelative(1.54f, 0f, 3f, -0.73f, 3f, -1.5f); curveToRelative(0f, -0.47f, -0.48f, -0.87f, -1.23f, -1.2f); lineToRelative(1.48f, -1.48f); curveTo(18.32f, 15.45f, 19f, 16.29f, 19f, 17.5f); close(); moveTo(4.58f, 13.35f); curveTo(3.61f, 12.79f, 3f, 12.06f, 3f, 11f); curveToRelative(0f, -1.8f, 1.89f, -2.63f, 3.56f, -3.36f); curveTo(7.59f, 7.18f, 9f, 6.56f, 9f, 6f); curveToRelative(0f, -0.41f, -0.78f, -1f, -2f, -1f); curveTo(5.74f, 5f, 5.2f, 5.61f, 5.17f, 5.64f); curveTo(4.82f, 6.05f, 4.19f, 6.1f, 3.77f, 5.76f); curveTo(3.36f, 5.42f, 3.28f, 4.81f, 3.62f, 4.38f); curveTo(3.73f, 4.24f, 4.76f, 3f, 7f, 3f); curveToRelative(2.24f, 0f, 4f, 1.32f, 4f, 3f); curveToRelative(0f, 1.87f, -1.93f, 2.72f, -3.64f, 3.47f); curveTo(6.42f, 9.88f, 5f, 10.5f, 5f, 11f); curveToRelative(0f, 0.31f, 0.43f, 0.6f, 1.07f, 0.86f); lineTo(4.58f, 13.35f); close() }.build().also { _draw = it } }, title = stringResource(R.string.item_handwriting_title),
            summary = stringResource(R.string.item_handwriting_summary),
            onClick = remember(onNavigate) { { onNavigate("handwriting_settings") } },
            keywords = "手写",
        )
        // This uses the same divider style as the one after the dictionary item. There is no
        // divider after the last row.
        HorizontalDivider(modifier = Modifier.padding(start = 56.dp), thickness = 0.5.dp, color = MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.5f))

        // The lambda is remembered per onNavigate, so the row gets the same instance on each
        // recomposition until onNavigate changes.
        TypingStatsSmartRow(remember(onNavigate) { { onNavigate("typing_stats") } })
    }
}

/** Switch handler of the speech row: saves the choice and shows it at once. */
private fun offlineModelToggle(context: Context, enabled: MutableState<Boolean>): (Boolean) -> Unit = { on ->
    SettingsPreferences.setSttEnabled(context, on)
    enabled.value = on
}
