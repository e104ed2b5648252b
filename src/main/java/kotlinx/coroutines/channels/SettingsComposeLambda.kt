/*
 * A single three-argument function object that runs one of many bodies, picked by classId, with
 * two captured values in first and second. Nearly all bodies are Compose content: they cast p2 to
 * the composer and p3 to change flags, and may skip through shouldExecute and skipToGroupEnd. Each
 * then either emits layout nodes through a startReusableNode, Updater, end(true) sequence or calls
 * library and app composables, wrapping conditional parts in replace groups with distinct keys.
 * Callbacks are cached with rememberedValue and updateRememberedValue, and rebuilt only when the
 * captures they depend on change. Id 0 forwards an undelivered-element callback, id 7 returns a
 * Modifier, and every other id returns Unit.
 */
@file:Suppress("UNCHECKED_CAST")

package kotlinx.coroutines.channels

import android.content.Context
import androidx.camera.camera2.pipe.RequestsKt
import androidx.camera.core.`CameraState$Type$EnumUnboxingLocalUtility`
import androidx.camera.core.internal.ViewPorts
import androidx.compose.foundation.ImageKt
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.ScrollableKt
import androidx.compose.foundation.gestures.ScrollableState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.`Arrangement$$ExternalSyntheticLambda1`
import androidx.compose.foundation.layout.BoxKt
import androidx.compose.foundation.layout.BoxScopeInstance
import androidx.compose.foundation.layout.BoxWithConstraintsScopeImpl
import androidx.compose.foundation.layout.ColumnKt
import androidx.compose.foundation.layout.LayoutWeightElement
import androidx.compose.foundation.layout.OffsetKt
import androidx.compose.foundation.layout.RowKt
import androidx.compose.foundation.layout.SizeKt
import androidx.compose.foundation.layout.internal.InlineClassHelperKt
import androidx.compose.foundation.lazy.LazyItemScopeImpl
import androidx.compose.foundation.shape.RoundedCornerShapeKt
import androidx.compose.material3.CardKt
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.ColorSchemeKt
import androidx.compose.material3.IconKt
import androidx.compose.material3.ProgressIndicatorKt
import androidx.compose.material3.Typography
import androidx.compose.material3.TypographyKt
import androidx.compose.runtime.Composer
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.Updater
import androidx.compose.runtime.internal.ComposableLambdaImpl
import androidx.compose.runtime.internal.Thread_jvmKt
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.ZIndexModifierKt
import androidx.compose.ui.draw.ClipKt
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorKt
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.PathNode
import androidx.compose.ui.input.key.`Key$$ExternalSyntheticOutline0`
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.NestedScrollModifierKt
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.RulerKt
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.platform.TestTagKt
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.Dp
import androidx.core.os.BundleKt
import androidx.sqlite.SQLite
import coil.request.`CachePolicy$EnumUnboxingLocalUtility`
import com.melrorio.xime.glide.`GlideDecoder$decode$$inlined$thenBy$1`
import com.melrorio.xime.model.SetupFacts
import com.melrorio.xime.model.SetupGuidePlanner
import com.melrorio.xime.ocr.`OcrCameraPanelKt$$ExternalSyntheticLambda11`
import com.melrorio.xime.plugin.core.config.UiNode
import com.melrorio.xime.rime.`RimeConfigHelper$$ExternalSyntheticLambda0`
import com.melrorio.xime.runtime.adaptation.PerformanceTier
import com.melrorio.xime.settings.FrostedGlassConfig
import com.melrorio.xime.settings.FrostedGlassProfiles
import com.melrorio.xime.settings.StorageStats
import com.melrorio.xime.stats.TypingStatsData
import com.melrorio.xime.stats.TypingStatsText
import com.melrorio.xime.ui.caption.`CaptionStyleKt$$ExternalSyntheticLambda0`
import com.melrorio.xime.ui.i18n.UiTextKt
import com.melrorio.xime.ui.keyboard.QuickToggleStates
import com.melrorio.xime.ui.menubar.`DragOrderStateKt$$ExternalSyntheticLambda2`
import com.melrorio.xime.ui.settings.`ComposableSingletons$SettingsSearchKt`
import com.melrorio.xime.ui.settings.`DeviceHostPanelKt$$ExternalSyntheticLambda6`
import com.melrorio.xime.ui.settings.FrostedThemeControlsKt
import com.melrorio.xime.ui.settings.GuideText
import com.melrorio.xime.ui.settings.`OfflineModelCardKt$$ExternalSyntheticLambda0`
import com.melrorio.xime.ui.settings.PerformanceSettingsScreenKt
import com.melrorio.xime.ui.settings.PluginEntries
import com.melrorio.xime.ui.settings.`SchemaSettingsScreenKt$$ExternalSyntheticLambda39`
import com.melrorio.xime.ui.settings.SettingsGutterScroll
import com.melrorio.xime.ui.settings.SettingsSearchEntry
import com.melrorio.xime.ui.settings.SettingsWidthLimitKt
import com.melrorio.xime.ui.settings.SetupStatus
import com.melrorio.xime.ui.settings.`ThemePreviewSheetKt$$ExternalSyntheticLambda7`
import com.melrorio.xime.ui.settings.`TypingStatsScreenKt$$ExternalSyntheticLambda26`
import com.melrorio.xime.ui.theme.KeyboardColorScheme
import com.melrorio.xime.update.`AppUpdater$$ExternalSyntheticLambda0`
import com.melrorio.xime.viewmodel.SchemaMarketViewModel
import com.melrorio.xime.viewmodel.SchemaSettingsViewModel
import com.melrorio.xime.viewmodel.SchemaUiState
import kotlin.collections.`AbstractMap$$ExternalSyntheticLambda0`
import kotlin.coroutines.CoroutineContext
import kotlin.text.`Regex$$ExternalSyntheticLambda1`
import kotlinx.coroutines.internal.InlineList
import java.util.Locale

/**
 * Shared three-argument lambda; [classId] selects which body runs, [first] and [second] are its captures.
 */
class `BufferedChannel$$ExternalSyntheticLambda1`(
    @JvmField val first: Any?,
    @JvmField val second: Any?,
    @JvmField val classId: Int
) : (Any?, Any?, Any?) -> Any? {

    /**
     * Built from a list and a callback, this swaps their order so that the callback becomes first
     * and the list second, and it fixes classId at 5. The search-result body reads them back in
     * that order, so swapping them here would make its casts fail.
     */
    constructor(list: List<*>, function: Function1<*, *>) : this(function, list, 5)

    /**
     * Emits four settings toggles separated by inset dividers. The first toggle reads
     * QuickToggleStates.incognito directly. The other three each read a MutableState<Boolean> that
     * is created once from the "kime_settings" store and then remembered. Every change callback is
     * cached and rebuilt only when the Context instance differs from the one seen in the previous
     * composition.
     */
    private fun smartPredictionToggles(scopeArg: Any?, composerArg: Any?, flagsArg: Any?): Any? {
        val states = first as QuickToggleStates
        val context = second as Context
        val flags = flagsArg as Int
        val composer = composerArg as GapComposer
        // shouldExecute decides from the low bits of flags whether the body must run. When it
        // returns false, the else branch calls skipToGroupEnd, so the output from the previous
        // composition is kept unchanged.
        if (composer.shouldExecute(flags and 1, (flags and 0x11) != 16)) {
            val visibilityOff = SQLite.getVisibilityOff()
            val incognito = states.incognito
            // The slots must be read in the same order on every pass. Each rememberedValue call
            // returns the next stored slot, so adding or removing one would shift every later
            // read.
            val changedContext = composer.changedInstance(context)
            var onIncognitoChange = composer.rememberedValue()
            val empty = Composer.Companion.Empty
            // The callback is rebuilt when the context instance has changed, or on the first
            // composition when the slot still holds Composer.Empty. Otherwise the callback stored
            // earlier is reused, so SettingsToggleItem receives the same instance.
            if (changedContext || onIncognitoChange === empty) {
                onIncognitoChange = `RimeConfigHelper$$ExternalSyntheticLambda0`(context, 25)
                composer.updateRememberedValue(onIncognitoChange)
            }
            // This toggle's checked state comes from the incognito value read above. The same
            // value later decides whether the next two toggles show a supporting note, so they are
            // built in the same pass.
            PluginEntries.SettingsToggleItem(
                visibilityOff, "\u65e0\u75d5\u6a21\u5f0f",
                "\u4e0d\u5b66\u4e60\u6253\u8fc7\u7684\u8bcd\uff0c\u4e0d\u8bb0\u5f55\u526a\u8d34\u677f", incognito,
                onIncognitoChange as (Boolean) -> Unit, null, false, null, null, null, null, null, composer, 432, 0, 4064
            )
            val companion = Modifier.Companion
            // The divider is inset 16 dp from the start, keeping it aligned with the text of the
            // rows instead of the card edge.
            val dividerModifier = OffsetKt.`padding_qDBjuR0$default`(companion, 16.0f, 0.0f, 0.0f, 0.0f, 14)
            val colorSchemeLocal = ColorSchemeKt.LocalColorScheme
            // The divider is 0.5 dp thick and uses the theme's outlineVariant color at half alpha.
            // It is read through composer.consume, so it follows the current color scheme.
            CardKt.HorizontalDivider_9IZ8Weo(
                dividerModifier, 0.5f,
                Color.`copy_wmQWz5c$default`((composer.consume(colorSchemeLocal) as ColorScheme).outlineVariant, 0.5f),
                composer, 54, 0
            )
            // This slot is read without a key. The state is therefore created from the
            // "unlearn_rejected_commit" entry only when the slot is empty, with a default of
            // false, and a later change of context does not create it again.
            var unlearnRemembered = composer.rememberedValue()
            if (unlearnRemembered === empty) {
                unlearnRemembered = `Mat$$ExternalSyntheticOutline2`.m(context, "kime_settings", 0, "unlearn_rejected_commit", false)
                composer.updateRememberedValue(unlearnRemembered)
            }
            // The cast is unchecked. It relies on the helper having stored a MutableState<Boolean>
            // in the slot.
            val unlearnState = unlearnRemembered as MutableState<Boolean>
            // Lazily built two-tone backspace icon, cached in a static field.
            var backspace = RequestsKt._backspace
            // The vector is built only while the static field is null. After the first build,
            // every composition reuses the stored ImageVector, whichever toggle screen triggered
            // it.
            if (backspace == null) {
                // The icon has a 24 by 24 dp default size and a matching viewport, so path
                // coordinates map one to one onto dp. The true argument is the autoMirror flag.
                val builder = ImageVector.Builder(
                    "AutoMirrored.TwoTone.Backspace", 24.0f, 24.0f,
                    24.0f, 24.0f, 0L, 0, true, 96
                )
                val black = Color.Black
                val toneColor = SolidColor(black)
                // This first path is the lighter tone of the two-tone icon. It is added below with
                // fill alpha 0.3, while the outline path is added with alpha 1.0.
                val tonePath = `Key$$ExternalSyntheticOutline0`.m(7.06f, 5.0f, 2.4f, 12.0f)
                tonePath.lineToRelative(4.67f, 7.0f)
                tonePath.horizontalLineTo(22.0f)
                tonePath.verticalLineTo(5.0f)
                tonePath.horizontalLineTo(7.06f)
                tonePath.curveToRelative(0.01f, 0.0f, 0.01f, 0.0f, 0.0f, 0.0f)
                `Key$$ExternalSyntheticOutline0`.m(tonePath, 9.0f, 8.41f, 10.41f, 7.0f)
                tonePath.lineTo(14.0f, 10.59f)
                tonePath.lineTo(17.59f, 7.0f)
                tonePath.lineTo(19.0f, 8.41f)
                tonePath.lineTo(15.41f, 12.0f)
                tonePath.lineTo(19.0f, 15.59f)
                tonePath.lineTo(17.59f, 17.0f)
                tonePath.lineTo(14.0f, 13.41f)
                tonePath.lineTo(10.41f, 17.0f)
                tonePath.lineTo(9.0f, 15.59f)
                `Key$$ExternalSyntheticOutline0`.`m$1`(tonePath, 12.59f, 12.0f, 9.0f, 8.41f)
                // The path is added with fill type 0 and the black SolidColor at 0.3 alpha. The
                // trailing mask argument leaves the remaining parameters at their defaults.
                ImageVector.Builder.`addPath_oIyEayM$default`(
                    builder, tonePath._nodes, 0, toneColor, 0.3f, null, 0.3f, 1.0f,
                    0, 2, 1.0f, 14336
                )
                val outlineColor = SolidColor(black)
                // The outline path traces the outer body of the shape and then, after moveTo, the
                // inner cross. Both are drawn in the same full-alpha black fill.
                val outlinePath = `Key$$ExternalSyntheticOutline0`.m(22.0f, 3.0f, 7.0f, 3.0f)
                outlinePath.curveToRelative(-0.69f, 0.0f, -1.23f, 0.35f, -1.59f, 0.88f)
                outlinePath.lineTo(0.0f, 12.0f)
                outlinePath.lineToRelative(5.41f, 8.11f)
                outlinePath.curveToRelative(0.36f, 0.53f, 0.9f, 0.89f, 1.59f, 0.89f)
                outlinePath.horizontalLineToRelative(15.0f)
                outlinePath.curveToRelative(1.1f, 0.0f, 2.0f, -0.9f, 2.0f, -2.0f)
                outlinePath.lineTo(24.0f, 5.0f)
                outlinePath.curveToRelative(0.0f, -1.1f, -0.9f, -2.0f, -2.0f, -2.0f)
                `Key$$ExternalSyntheticOutline0`.m(outlinePath, 22.0f, 19.0f, 7.07f, 19.0f)
                outlinePath.lineTo(2.4f, 12.0f)
                outlinePath.lineToRelative(4.66f, -7.0f)
                `Key$$ExternalSyntheticOutline0`.m(outlinePath, 22.0f, 5.0f, 14.0f)
                outlinePath.moveTo(10.41f, 17.0f)
                outlinePath.lineTo(14.0f, 13.41f)
                outlinePath.lineTo(17.59f, 17.0f)
                outlinePath.lineTo(19.0f, 15.59f)
                outlinePath.lineTo(15.41f, 12.0f)
                outlinePath.lineTo(19.0f, 8.41f)
                outlinePath.lineTo(17.59f, 7.0f)
                outlinePath.lineTo(14.0f, 10.59f)
                outlinePath.lineTo(10.41f, 7.0f)
                outlinePath.lineTo(9.0f, 8.41f)
                `Key$$ExternalSyntheticOutline0`.`m$1`(outlinePath, 12.59f, 12.0f, 9.0f, 15.59f)
                ImageVector.Builder.`addPath_oIyEayM$default`(
                    builder, outlinePath._nodes, 0, outlineColor, 1.0f, null, 1.0f, 1.0f,
                    0, 2, 1.0f, 14336
                )
                // The finished vector is stored in the shared static field, so later compositions
                // skip this builder block.
                backspace = builder.build()
                RequestsKt._backspace = backspace
            }
            val unlearnEnabled = unlearnState.value
            val changedContextForUnlearn = composer.changedInstance(context)
            var onUnlearnChange = composer.rememberedValue()
            // The callback captures unlearnState and writes through it, so the toggle updates at
            // once. It is keyed only on the context instance, because the state object itself
            // never changes after it is first remembered.
            if (changedContextForUnlearn || onUnlearnChange === empty) {
                onUnlearnChange = `OfflineModelCardKt$$ExternalSyntheticLambda0`(context, unlearnState, 9)
                composer.updateRememberedValue(onUnlearnChange)
            }
            // The supporting note argument is non-null only while incognito is on. Otherwise null
            // is passed, and the row shows no extra note.
            PluginEntries.SettingsToggleItem(
                backspace, "\u5220\u6389\u521a\u6253\u7684\u8bcd\u4e0d\u5b66\u4e60",
                "\u521a\u4e0a\u5c4f\u5c31\u5220\u6389\u7684\u8bcd\u4e0d\u8bb0\u8fdb\u8bcd\u5e93", unlearnEnabled,
                onUnlearnChange as (Boolean) -> Unit, null, false,
                if (incognito) "\u65e0\u75d5\u6a21\u5f0f\u5f00\u7740\u65f6\u4e0d\u9700\u8981" else null, null, null, null,
                null, composer, 432, 0, 3936
            )
            CardKt.HorizontalDivider_9IZ8Weo(
                OffsetKt.`padding_qDBjuR0$default`(companion, 16.0f, 0.0f, 0.0f, 0.0f, 14),
                0.5f, Color.`copy_wmQWz5c$default`((composer.consume(colorSchemeLocal) as ColorScheme).outlineVariant, 0.5f),
                composer, 54, 0
            )
            var lockRemembered = composer.rememberedValue()
            if (lockRemembered === empty) {
                // This state is created the same way as the previous one, from the
                // "lock_word_order" entry with a default of false, and only on the first
                // composition.
                lockRemembered = `Mat$$ExternalSyntheticOutline2`.m(context, "kime_settings", 0, "lock_word_order", false)
                composer.updateRememberedValue(lockRemembered)
            }
            val lockState = lockRemembered as MutableState<Boolean>
            // The lock icon comes from a shared getter instead of being built inline like the two
            // icons in this method.
            val lock = BundleKt.getLock()
            val lockEnabled = lockState.value
            val changedContextForLock = composer.changedInstance(context)
            var onLockChange = composer.rememberedValue()
            if (changedContextForLock || onLockChange === empty) {
                onLockChange = `OfflineModelCardKt$$ExternalSyntheticLambda0`(context, lockState, 10)
                composer.updateRememberedValue(onLockChange)
            }
            // This toggle gets the same incognito-dependent note as the previous one. When
            // incognito is off, the note is null.
            PluginEntries.SettingsToggleItem(
                lock, "\u9501\u5b9a\u8bcd\u5e8f",
                "\u5019\u9009\u987a\u5e8f\u56fa\u5b9a\uff0c\u4e0d\u968f\u4f7f\u7528\u6539\u53d8\uff0c\u4e5f\u4e0d\u8bb0\u65b0\u8bcd",
                lockEnabled, onLockChange as (Boolean) -> Unit, null, false,
                if (incognito) "\u65e0\u75d5\u6a21\u5f0f\u5f00\u7740\u65f6\u4e0d\u9700\u8981" else null, null, null, null,
                null, composer, 432, 0, 3936
            )
            CardKt.HorizontalDivider_9IZ8Weo(
                OffsetKt.`padding_qDBjuR0$default`(companion, 16.0f, 0.0f, 0.0f, 0.0f, 14),
                0.5f, Color.`copy_wmQWz5c$default`((composer.consume(colorSchemeLocal) as ColorScheme).outlineVariant, 0.5f),
                composer, 54, 0
            )
            var markRemembered = composer.rememberedValue()
            if (markRemembered === empty) {
                // This is the only one of the three stored toggles that defaults to true when
                // "show_learned_mark" has never been written.
                markRemembered = `Mat$$ExternalSyntheticOutline2`.m(context, "kime_settings", 0, "show_learned_mark", true)
                composer.updateRememberedValue(markRemembered)
            }
            val markState = markRemembered as MutableState<Boolean>
            // Lazily built two-tone dot icon, cached in a static field.
            var fiberManualRecord = ViewPorts._fiberManualRecord
            // The dot icon is cached the same way as the backspace icon: built once, then read
            // from ViewPorts._fiberManualRecord on every later composition.
            if (fiberManualRecord == null) {
                // The false argument turns autoMirror off, unlike the backspace icon, which is
                // mirrored.
                val builder = ImageVector.Builder(
                    "TwoTone.FiberManualRecord", 24.0f, 24.0f, 24.0f,
                    24.0f, 0L, 0, false, 96
                )
                val black = Color.Black
                val toneColor = SolidColor(black)
                // The list is given an initial capacity of 32, but only six nodes are added.
                val nodes = ArrayList<PathNode>(32)
                // Starting at (12,18), the relative curve and three reflective curves trace a
                // circle of radius 6 around (12,12), the centre of the viewport, and Close ends
                // it.
                nodes.add(PathNode.MoveTo(12.0f, 18.0f))
                nodes.add(PathNode.RelativeCurveTo(3.31f, 0.0f, 6.0f, -2.69f, 6.0f, -6.0f))
                nodes.add(PathNode.RelativeReflectiveCurveTo(-2.69f, -6.0f, -6.0f, -6.0f))
                nodes.add(PathNode.RelativeReflectiveCurveTo(-6.0f, 2.69f, -6.0f, 6.0f))
                nodes.add(PathNode.RelativeReflectiveCurveTo(2.69f, 6.0f, 6.0f, 6.0f))
                nodes.add(PathNode.Close)
                ImageVector.Builder.`addPath_oIyEayM$default`(
                    builder, nodes, 0, toneColor, 0.3f, null, 0.3f, 1.0f, 0, 2, 1.0f,
                    14336
                )
                val outlineColor = SolidColor(black)
                // The outline adds two closed circles around the same centre: an outer one of
                // radius 8, starting at (12,20), and an inner one of radius 6, starting at (12,6).
                val outlinePath = `Key$$ExternalSyntheticOutline0`.m(12.0f, 20.0f)
                outlinePath.curveToRelative(4.42f, 0.0f, 8.0f, -3.58f, 8.0f, -8.0f)
                outlinePath.reflectiveCurveToRelative(-3.58f, -8.0f, -8.0f, -8.0f)
                outlinePath.reflectiveCurveToRelative(-8.0f, 3.58f, -8.0f, 8.0f)
                outlinePath.reflectiveCurveToRelative(3.58f, 8.0f, 8.0f, 8.0f)
                outlinePath.close()
                outlinePath.moveTo(12.0f, 6.0f)
                outlinePath.curveToRelative(3.31f, 0.0f, 6.0f, 2.69f, 6.0f, 6.0f)
                outlinePath.reflectiveCurveToRelative(-2.69f, 6.0f, -6.0f, 6.0f)
                outlinePath.reflectiveCurveToRelative(-6.0f, -2.69f, -6.0f, -6.0f)
                outlinePath.reflectiveCurveToRelative(2.69f, -6.0f, 6.0f, -6.0f)
                outlinePath.close()
                ImageVector.Builder.`addPath_oIyEayM$default`(
                    builder, outlinePath._nodes, 0, outlineColor, 1.0f, null, 1.0f, 1.0f,
                    0, 2, 1.0f, 14336
                )
                fiberManualRecord = builder.build()
                ViewPorts._fiberManualRecord = fiberManualRecord
            }
            // The value is read during composition, so writing markState later schedules a
            // recomposition of this body with the new checked state.
            val markEnabled = markState.value
            val changedContextForMark = composer.changedInstance(context)
            var onMarkChange = composer.rememberedValue()
            if (changedContextForMark || onMarkChange === empty) {
                onMarkChange = `OfflineModelCardKt$$ExternalSyntheticLambda0`(context, markState, 11)
                composer.updateRememberedValue(onMarkChange)
            }
            PluginEntries.SettingsToggleItem(
                fiberManualRecord, "\u663e\u793a\u81ea\u9020\u8bcd\u89d2\u6807",
                "\u5b66\u5230\u7684\u8bcd\u5728\u5019\u9009\u53f3\u4e0a\u89d2\u663e\u793a\u5c0f\u5706\u70b9",
                markEnabled, onMarkChange as (Boolean) -> Unit, null, false, null, null, null, null, null, composer, 432, 0, 4064
            )
        } else {
            composer.skipToGroupEnd()
        }
        // Id 10 delegates here, and the result is always Unit.
        return Unit
    }

    /**
     * Emits a padded column of summary statistics from TypingStatsData.total. When any entry of
     * sources is positive, it also shows a rounded bar split in proportion to those counts and a
     * FlowRow legend below it.
     */
    private fun typingStatsOverview(scopeArg: Any?, composerArg: Any?, flagsArg: Any?): Any? {
        val data = first as TypingStatsData
        val colors = second as ArrayList<*>
        val flags = flagsArg as Int
        val composer = composerArg as GapComposer
        if (composer.shouldExecute(flags and 1, (flags and 0x11) != 16)) {
            val companion = Modifier.Companion
            val modifier = OffsetKt.padding_3ABfNKs(companion, 16.0f)
            // The column uses top arrangement and start alignment. It is emitted as a node
            // directly instead of through a Column call.
            val columnPolicy = ColumnKt.columnMeasurePolicy(OffsetKt.Top, Alignment.Companion.Start, composer, 0)
            val keyHash = composer.compositeKeyHashCode.hashCode()
            val localMap = composer.currentCompositionLocalScope()
            val materialized = ZIndexModifierKt.materializeModifier(composer, modifier)
            val constructor = ComposeUiNode.Companion.Constructor
            // Inside startReusableNode, the node is created when the composer is inserting and
            // reused otherwise. The Updater calls must all run before any child is emitted, and
            // the end(true) at the bottom of this method closes this node.
            composer.startReusableNode()
            if (composer.inserting) {
                composer.createNode(constructor)
            } else {
                composer.useNode()
            }
            Updater.set_impl(composer, columnPolicy, ComposeUiNode.Companion.SetMeasurePolicy)
            Updater.set_impl(composer, localMap, ComposeUiNode.Companion.SetResolvedCompositionLocals)
            Updater.set_impl(composer, keyHash, ComposeUiNode.Companion.SetCompositeKeyHash)
            // reconcile_impl runs the deactivation assertion against the reused node. It comes
            // before the modifier is set, matching the other node blocks in this class.
            Updater.reconcile_impl(composer, ComposeUiNode.Companion.ApplyOnDeactivatedNodeAssertion)
            Updater.set_impl(composer, materialized, ComposeUiNode.Companion.SetModifier)
            val total = data.total
            val sources = data.sources
            // total[10] is used here as the committed count. The average is shown only once it
            // reaches 50, so that a handful of commits does not give a misleading figure.
            val committed = total[10]
            val averageCodeLength: Double? = if (committed < 50L) {
                null
            } else {
                // The net key count is total[2] minus total[3], clamped at zero. For example, 1200
                // keys with 200 deletes over 400 commits gives 1000 / 400 = 2.5, shown as "2.5".
                // At 49 commits, the placeholder string is shown instead.
                val netKeys = total[2] - total[3]
                (if (netKeys >= 0L) netKeys else 0L).toDouble() / committed
            }
            val averageText = if (averageCodeLength != null) {
                // Locale.US keeps the decimal separator a dot whatever the device locale is.
                String.format(Locale.US, "%.1f", averageCodeLength)
            } else {
                "\u2014"
            }
            PluginEntries.StatRow("\u5e73\u5747\u7801\u957f", averageText, composer, 6)
            val firstChoices = total[5]
            val choices = total[4]
            // The first-choice rate needs at least 20 choices in total[4]. For example, 15 first
            // choices out of 20 gives 0.75, which TypingStatsText.percent formats. Below 20, the
            // placeholder string is shown.
            val firstChoiceRate: Double? = if (choices < 20L) {
                null
            } else {
                firstChoices.toDouble() / choices
            }
            val firstChoiceText = if (firstChoiceRate != null) {
                TypingStatsText.percent(firstChoiceRate)
            } else {
                "\u2014"
            }
            PluginEntries.StatRow("\u9996\u9009\u7387", firstChoiceText, composer, 6)
            // The counts in total[6] and total[1] pass through TypingStatsText.count, and the same
            // unit suffix is appended to both.
            PluginEntries.StatRow("\u8054\u60f3\u4e0a\u5c4f", TypingStatsText.count(total[6]) + " \u5b57", composer, 6)
            PluginEntries.StatRow("\u7c98\u8d34", TypingStatsText.count(total[1]) + " \u5b57", composer, 6)
            // The sum of sources decides whether the bar and legend appear at all. The legend
            // lambda also receives it, presumably to compute each share.
            var sourceTotal = 0L
            for (count in sources) {
                sourceTotal += count
            }
            if (sourceTotal > 0L) {
                // The two branches use different replace-group keys, so switching between "has
                // sources" and "no sources" replaces the whole section instead of reusing
                // mismatched slots.
                composer.startReplaceGroup(-987560248)
                OffsetKt.Spacer(composer, SizeKt.height_3ABfNKs(companion, 10.0f))
                // The bar is 14 dp tall and full width, and it is clipped to a 7 dp corner radius.
                // Half of 14 is 7, so both ends are fully rounded, including the outer edges of
                // the first and last segments.
                val barModifier = ClipKt.clip(
                    SizeKt.height_3ABfNKs(SizeKt.fillMaxWidth(companion, 1.0f), 14.0f),
                    RoundedCornerShapeKt.RoundedCornerShape_0680j_4(7.0f)
                )
                val rowPolicy = RowKt.rowMeasurePolicy(OffsetKt.Start_2, Alignment.Companion.Top, composer, 0)
                val rowKeyHash = composer.compositeKeyHashCode.hashCode()
                val rowLocalMap = composer.currentCompositionLocalScope()
                val rowMaterialized = ZIndexModifierKt.materializeModifier(composer, barModifier)
                val rowConstructor = ComposeUiNode.Companion.Constructor
                composer.startReusableNode()
                if (composer.inserting) {
                    composer.createNode(rowConstructor)
                } else {
                    composer.useNode()
                }
                Updater.set_impl(composer, rowPolicy, ComposeUiNode.Companion.SetMeasurePolicy)
                Updater.set_impl(composer, rowLocalMap, ComposeUiNode.Companion.SetResolvedCompositionLocals)
                Updater.set_impl(composer, rowKeyHash, ComposeUiNode.Companion.SetCompositeKeyHash)
                Updater.reconcile_impl(composer, ComposeUiNode.Companion.ApplyOnDeactivatedNodeAssertion)
                Updater.set_impl(composer, rowMaterialized, ComposeUiNode.Companion.SetModifier)
                // Every iteration below opens one replace group and always closes it, so the slot
                // layout stays paired even for sources with zero count.
                composer.startReplaceGroup(-1787173694)
                // One weighted segment per non-empty source, colored by its index.
                var index = 0
                // index advances for every source, including skipped ones, so colors must have an
                // entry at every position that has a positive count. For example, sources [30, 0,
                // 10] produce two segments with weights 30 and 10, which take 3/4 and 1/4 of the
                // row and use colors[0] and colors[2].
                for (count in sources) {
                    val next = index + 1
                    if (count > 0L) {
                        composer.startReplaceGroup(-121999381)
                        val weight = count.toFloat()
                        // This repeats the weight check that Modifier.weight makes. It cannot
                        // trigger here, because count > 0 always gives a positive float.
                        if (!(weight > 0.0)) {
                            InlineClassHelperKt.throwIllegalArgumentException("invalid weight; must be greater than zero")
                        }
                        // Each segment is a Box that fills its weighted share of the row. It is
                        // painted with a rectangle background, leaving the rounding to the clip on
                        // the row.
                        BoxKt.Box(
                            ImageKt.background_bw27NRU(
                                SizeKt.fillMaxSize(
                                    LayoutWeightElement(if (weight > Float.MAX_VALUE) Float.MAX_VALUE else weight, true),
                                    1.0f
                                ),
                                (colors[index] as Color).value,
                                ColorKt.RectangleShape
                            ), composer, 0
                        )
                    } else {
                        // Zero-count sources still open an empty group under their own key, so
                        // that the end(false) after the if/else always has a group to close.
                        composer.startReplaceGroup(513052796)
                    }
                    composer.end(false)
                    index = next
                }
                // end(false) closes the loop's replace group, and end(true) closes the row node
                // itself. Reversing these two calls would unbalance the composer.
                composer.end(false)
                composer.end(true)
                OffsetKt.Spacer(composer, SizeKt.height_3ABfNKs(companion, 8.0f))
                // The legend wraps its items with 12 dp horizontal and 4 dp vertical spacing. Its
                // content is a remembered composable lambda under a fixed key, given data, colors
                // and sourceTotal.
                OffsetKt.FlowRow(
                    null,
                    Arrangement.SpacedAligned(12.0f, true, `Arrangement$$ExternalSyntheticLambda1`(2)),
                    Arrangement.SpacedAligned(4.0f, true, `Arrangement$$ExternalSyntheticLambda1`(2)), null,
                    0, 0,
                    Thread_jvmKt.rememberComposableLambda(
                        1209722604,
                        `TypingStatsScreenKt$$ExternalSyntheticLambda26`(data, colors, sourceTotal), composer
                    ), composer,
                    1573296, 57
                )
                // This closes the "has sources" replace group. The empty else branch opens and
                // closes its own group.
                composer.end(false)
            } else {
                composer.startReplaceGroup(-986501226)
                composer.end(false)
            }
            // This closes the column node opened at the top of this method.
            composer.end(true)
        } else {
            composer.skipToGroupEnd()
        }
        return Unit
    }

    /**
     * Dispatches on classId. p1 is the receiver scope or extra argument, p2 is the composer, and
     * p3 carries the change flags; id 0 is the exception and reads p3 as a coroutine context. Any
     * id above 13 falls into the else branch. Only id 7 returns something other than Unit.
     */
    override fun invoke(p1: Any?, p2: Any?, p3: Any?): Any? {
        val companion = Modifier.Companion
        val empty = Composer.Companion.Empty
        when (classId) {
            0 -> {
                // Id 0 is not a composable body. It passes the callback, the captured element in
                // second, and the context in p3 to callUndeliveredElement, and it ignores p1 and
                // p2.
                val onUndeliveredElement = first as (Any?) -> Unit
                InlineList.callUndeliveredElement(onUndeliveredElement, second, p3 as CoroutineContext)
            }
            1 -> {
                val model = first as SchemaMarketViewModel
                val state = second as MutableState<*>
                val itemScope = p1 as LazyItemScopeImpl
                val composer = p2 as GapComposer
                var flags = p3 as Int
                // When the caller gave no change information for the item scope, it is worked out
                // here. If composer.changed reports that the scope differs, 4 is set; otherwise 2
                // is set. The skip test below then sees the result.
                if ((flags and 6) == 0) {
                    flags = flags or (if (!composer.changed(itemScope)) 2 else 4)
                }
                // Mask 0x13 includes the scope bits computed above, so the body is skipped only
                // when nothing changed and skipping is allowed.
                if (composer.shouldExecute(flags and 1, (flags and 0x13) != 18)) {
                    // The centred box fills the lazy list parent's full size. Its content lambda
                    // is remembered under a fixed key and captures the market view model and the
                    // state.
                    GuideText.MarketCenterBox(
                        LazyItemScopeImpl.`fillParentMaxSize$default`(itemScope),
                        Thread_jvmKt.rememberComposableLambda(
                            913091119,
                            `DeviceHostPanelKt$$ExternalSyntheticLambda6`(model, state, 12), composer
                        ),
                        composer, 48, 0
                    )
                } else {
                    composer.skipToGroupEnd()
                }
            }
            2 -> {
                val node = first as UiNode
                val busy = second as MutableState<Boolean>
                val composer = p2 as GapComposer
                val flags = p3 as Int
                if (composer.shouldExecute(flags and 1, (flags and 0x11) != 16)) {
                    // While busy is true, the button shows the fixed processing text. Otherwise it
                    // shows node.label, or an empty string when the label is null.
                    val label = if (busy.value) {
                        "\u5904\u7406\u4e2d\u2026"
                    } else {
                        node.label ?: ""
                    }
                    UiTextKt.Text__4IGK_g(
                        label, null, 0L, 0L, null, null, 0L, null, null, 0L, 0, false, 0, 0, null,
                        null, composer, 0, 0, 131070
                    )
                } else {
                    composer.skipToGroupEnd()
                }
            }
            3 -> {
                val message = first as String
                val model = second as SchemaSettingsViewModel
                val composer = p2 as GapComposer
                val flags = p3 as Int
                if (composer.shouldExecute(flags and 1, (flags and 0x11) != 16)) {
                    // A full-width row with 8 dp top padding, test-tagged "schema-deploy-report"
                    // so that UI tests can find the report.
                    val modifier = TestTagKt.testTag(
                        OffsetKt.`padding_qDBjuR0$default`(SizeKt.fillMaxWidth(companion, 1.0f), 0.0f, 8.0f, 0.0f, 0.0f, 13),
                        "schema-deploy-report"
                    )
                    // The row centres its children vertically, so the message and the button line
                    // up regardless of how many lines the message takes.
                    val rowPolicy = RowKt.rowMeasurePolicy(OffsetKt.Start_2, Alignment.Companion.CenterVertically, composer, 48)
                    val keyHash = composer.compositeKeyHashCode.hashCode()
                    val localMap = composer.currentCompositionLocalScope()
                    val materialized = ZIndexModifierKt.materializeModifier(composer, modifier)
                    val constructor = ComposeUiNode.Companion.Constructor
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode(constructor)
                    } else {
                        composer.useNode()
                    }
                    Updater.set_impl(composer, rowPolicy, ComposeUiNode.Companion.SetMeasurePolicy)
                    Updater.set_impl(composer, localMap, ComposeUiNode.Companion.SetResolvedCompositionLocals)
                    Updater.set_impl(composer, keyHash, ComposeUiNode.Companion.SetCompositeKeyHash)
                    Updater.reconcile_impl(composer, ComposeUiNode.Companion.ApplyOnDeactivatedNodeAssertion)
                    // The helper receives the materialized row modifier, the SetModifier setter,
                    // 1.0f and true. Its return value is used as the modifier of the message Text.
                    val weight = `CachePolicy$EnumUnboxingLocalUtility`.m(
                        composer, materialized,
                        ComposeUiNode.Companion.SetModifier, 1.0f, true
                    )
                    // The message is drawn in bodySmall and in the theme's error color.
                    val bodySmall = (composer.consume(TypographyKt.LocalTypography) as Typography).bodySmall
                    UiTextKt.Text__4IGK_g(
                        message, weight,
                        (composer.consume(ColorSchemeKt.LocalColorScheme) as ColorScheme).error, 0L, null, null,
                        0L, null, null, 0L, 0, false, 0, 0, null, bodySmall, composer, 0, 0, 65528
                    )
                    // The button callback is remembered per view model instance and built with
                    // mode 1. Mode 0 is used by the button in id 4.
                    val changedModel = composer.changedInstance(model)
                    var onClick = composer.rememberedValue()
                    if (changedModel || onClick === empty) {
                        onClick = `SchemaSettingsScreenKt$$ExternalSyntheticLambda39`(model, 1)
                        composer.updateRememberedValue(onClick)
                    }
                    // The button content is a fixed composable singleton, so only the callback
                    // varies between compositions.
                    CardKt.TextButton(
                        onClick as () -> Unit, null, false, null, null, null,
                        `ComposableSingletons$SettingsSearchKt`.`lambda$1400682140`, composer, 805306368, 510
                    )
                    // Closes the row node opened in this branch.
                    composer.end(true)
                } else {
                    composer.skipToGroupEnd()
                }
            }
            4 -> {
                val model = first as SchemaSettingsViewModel
                val uiState = second as MutableState<SchemaUiState>
                val composer = p2 as GapComposer
                val flags = p3 as Int
                // The button is enabled only while uiState.value.isDeploying is false. The state
                // is read here, so it recomposes when deployment starts or ends.
                if (composer.shouldExecute(flags and 1, (flags and 0x11) != 16)) {
                    val changedModel = composer.changedInstance(model)
                    var onClick = composer.rememberedValue()
                    if (changedModel || onClick === empty) {
                        onClick = `SchemaSettingsScreenKt$$ExternalSyntheticLambda39`(model, 0)
                        composer.updateRememberedValue(onClick)
                    }
                    // The content lambda is remembered under a fixed key and captures uiState, so
                    // the label can follow the same state.
                    CardKt.TextButton(
                        onClick as () -> Unit, null, !uiState.value.isDeploying, null,
                        null, null,
                        Thread_jvmKt.rememberComposableLambda(
                            -398424845,
                            `OcrCameraPanelKt$$ExternalSyntheticLambda11`(uiState, 20), composer
                        ), composer,
                        805306368, 506
                    )
                } else {
                    composer.skipToGroupEnd()
                }
            }
            5 -> {
                val entries = second as List<*>
                val onSelect = first as Function1<*, *>
                val composer = p2 as GapComposer
                val flags = p3 as Int
                // Entries come from the list passed to the secondary constructor, and onSelect
                // from the callback.
                if (composer.shouldExecute(flags and 1, (flags and 0x11) != 16)) {
                    // At most 30 search results, separated by inset dividers.
                    entries.take(30).forEachIndexed { position, item ->
                        val entry = item as SettingsSearchEntry
                        // A divider comes before every result except the first, so n results get n
                        // - 1 dividers. Both branches open a group that the following end(false)
                        // closes.
                        if (position > 0) {
                            composer.startReplaceGroup(1691165016)
                            CardKt.HorizontalDivider_9IZ8Weo(
                                OffsetKt.`padding_VpY3zN4$default`(companion, 16.0f, 0.0f, 2),
                                0.0f, 0L, composer, 6, 6
                            )
                        } else {
                            composer.startReplaceGroup(886560801)
                        }
                        composer.end(false)
                        val rowModifier = SizeKt.fillMaxWidth(companion, 1.0f)
                        // The non-short-circuit or makes both changed calls run every time. Each
                        // call checks and updates its own slot, so skipping one would shift later
                        // slots.
                        val changed = composer.changed(entry) or composer.changed(onSelect)
                        var onClick = composer.rememberedValue()
                        if (changed || onClick === empty) {
                            // The click callback captures this entry and onSelect. It is rebuilt
                            // when either of them changes.
                            onClick = `Regex$$ExternalSyntheticLambda1`(entry, onSelect, 16)
                            composer.updateRememberedValue(onClick)
                        }
                        // clickable is applied before the padding, so the tappable area includes
                        // the 16 dp horizontal and 12 dp vertical padding. Each row is test-tagged
                        // with the entry's title.
                        val itemModifier = OffsetKt.padding_VpY3zN4(
                            TestTagKt.testTag(
                                ImageKt.`clickable_oSLSa3U$default`(rowModifier, false, null, null, onClick as () -> Unit, 15),
                                "settings-search-result:" + entry.title
                            ),
                            16.0f, 12.0f
                        )
                        val columnPolicy = ColumnKt.columnMeasurePolicy(OffsetKt.Top, Alignment.Companion.Start, composer, 0)
                        val keyHash = composer.compositeKeyHashCode.hashCode()
                        val localMap = composer.currentCompositionLocalScope()
                        val materialized = ZIndexModifierKt.materializeModifier(composer, itemModifier)
                        val constructor = ComposeUiNode.Companion.Constructor
                        composer.startReusableNode()
                        if (composer.inserting) {
                            composer.createNode(constructor)
                        } else {
                            composer.useNode()
                        }
                        Updater.set_impl(composer, columnPolicy, ComposeUiNode.Companion.SetMeasurePolicy)
                        Updater.set_impl(composer, localMap, ComposeUiNode.Companion.SetResolvedCompositionLocals)
                        Updater.set_impl(composer, keyHash, ComposeUiNode.Companion.SetCompositeKeyHash)
                        Updater.reconcile_impl(composer, ComposeUiNode.Companion.ApplyOnDeactivatedNodeAssertion)
                        Updater.set_impl(composer, materialized, ComposeUiNode.Companion.SetModifier)
                        val title = entry.title
                        val typographyLocal = TypographyKt.LocalTypography
                        // The title is shown in bodyLarge, and the path below it in bodySmall with
                        // the onSurfaceVariant color.
                        UiTextKt.Text__4IGK_g(
                            title, null, 0L, 0L, null, null, 0L, null, null, 0L, 0, false, 0, 0,
                            null, (composer.consume(typographyLocal) as Typography).bodyLarge, composer, 0, 0, 65534
                        )
                        val path = entry.path
                        val bodySmall = (composer.consume(typographyLocal) as Typography).bodySmall
                        UiTextKt.Text__4IGK_g(
                            path, null,
                            (composer.consume(ColorSchemeKt.LocalColorScheme) as ColorScheme).onSurfaceVariant,
                            0L, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, bodySmall, composer, 0,
                            0, 65530
                        )
                        // Closes the column node of one result. Every iteration opens and closes
                        // exactly one node.
                        composer.end(true)
                    }
                } else {
                    composer.skipToGroupEnd()
                }
            }
            6 -> {
                val scroll = first as SettingsGutterScroll
                val content = second as ComposableLambdaImpl
                // For id 6, p1 is the BoxWithConstraints scope, which supplies the available
                // maximum width.
                val constraints = p1 as BoxWithConstraintsScopeImpl
                val composer = p2 as GapComposer
                var flags = p3 as Int
                // When the caller gave no change information for the constraints scope, it is
                // worked out here from composer.changed, the same way as for the lazy item scope
                // in id 1.
                if ((flags and 6) == 0) {
                    flags = flags or (if (!composer.changed(constraints)) 2 else 4)
                }
                if (composer.shouldExecute(flags and 1, (flags and 0x13) != 18)) {
                    val maxWidth = constraints.getMaxWidth_D9Ej5fM()
                    // The helper is given 840 dp and the available width. Its result, read as a Dp
                    // value, is the width handed to the content lambda below.
                    val contentWidth = (`Mat$$ExternalSyntheticOutline2`.m(840.0f, Dp(maxWidth)) as Dp).value
                    // Space left on each side of the width-limited content.
                    val gutterWidth = (constraints.getMaxWidth_D9Ej5fM() - contentWidth) / 2.0f
                    // Gutters are emitted only when that width is positive. When the content takes
                    // the whole width, an empty replace group keeps the slot structure aligned.
                    if (Dp.compareTo_0680j_4(gutterWidth, 0.0f) > 0) {
                        composer.startReplaceGroup(633176605)
                        // Each gutter is a full-height strip of gutterWidth. It is joined to the
                        // shared nested-scroll connection and made vertically scrollable on the
                        // same state, so drags in the empty margins scroll the settings content.
                        val gutterModifier = ScrollableKt.`scrollable$default`(
                            NestedScrollModifierKt.nestedScroll(
                                SizeKt.width_3ABfNKs(SizeKt.fillMaxHeight(companion, 1.0f), gutterWidth),
                                scroll.nestedScroll, null
                            ),
                            scroll, Orientation.Vertical, true, true,
                            null, 128
                        )
                        val topStart = Alignment.Companion.TopStart
                        val boxScope = BoxScopeInstance
                        // The same modifier is aligned once to the top start and once to the top
                        // end, giving two gutters with separate test tags.
                        BoxKt.Box(TestTagKt.testTag(boxScope.align(gutterModifier, topStart), "settings-gutter-start"), composer, 0)
                        BoxKt.Box(
                            TestTagKt.testTag(boxScope.align(gutterModifier, Alignment.Companion.TopEnd), "settings-gutter-end"),
                            composer, 0
                        )
                        composer.end(false)
                    } else {
                        composer.startReplaceGroup(633607133)
                        composer.end(false)
                    }
                    // The gutter scroll is provided through LocalSettingsGutterScroll, and the
                    // content runs inside that scope. This is what lets the id 7 modifier find it
                    // and register its scroll target.
                    Updater.CompositionLocalProvider(
                        SettingsWidthLimitKt.LocalSettingsGutterScroll.`defaultProvidedValue$runtime`(scroll),
                        Thread_jvmKt.rememberComposableLambda(
                            -350507067,
                            `CaptionStyleKt$$ExternalSyntheticLambda0`(contentWidth, content, 6), composer
                        ), composer, 48
                    )
                } else {
                    composer.skipToGroupEnd()
                }
            }
            7 -> {
                val state = first as ScrollableState
                val connection = second as NestedScrollConnection
                // Id 7 acts as a composed modifier. p1 is the incoming modifier, and the method
                // returns it either unchanged or with a positioning callback added.
                var modifier = p1 as Modifier
                val composer = p2 as GapComposer
                // The replace group is opened before the conditional work and closed just before
                // returning, on both paths.
                composer.startReplaceGroup(-1473870741)
                val gutterScroll = composer.consume(SettingsWidthLimitKt.LocalSettingsGutterScroll) as SettingsGutterScroll?
                if (gutterScroll != null) {
                    // The target is rebuilt when either the scrollable state or the nested-scroll
                    // connection changes. The or operator runs both changed checks, because each
                    // one advances a slot.
                    val changedTarget = composer.changed(state) or composer.changed(connection)
                    var rememberedTarget = composer.rememberedValue()
                    if (changedTarget || rememberedTarget === empty) {
                        rememberedTarget = SettingsGutterScroll.Target(state, connection)
                        composer.updateRememberedValue(rememberedTarget)
                    }
                    val target = rememberedTarget as SettingsGutterScroll.Target
                    val changedRegistration = composer.changedInstance(gutterScroll) or composer.changedInstance(target)
                    var registerEffect = composer.rememberedValue()
                    // The registration effect is keyed on the gutter scroll and the target.
                    // DisposableEffect disposes the old registration and runs a new one whenever
                    // either of them changes.
                    if (changedRegistration || registerEffect === empty) {
                        registerEffect = `DragOrderStateKt$$ExternalSyntheticLambda2`(gutterScroll, target, 24)
                        composer.updateRememberedValue(registerEffect)
                    }
                    Updater.DisposableEffect(
                        gutterScroll, target,
                        registerEffect as (DisposableEffectScope) -> DisposableEffectResult, composer
                    )
                    val changedTargetInstance = composer.changedInstance(target)
                    var onPositioned = composer.rememberedValue()
                    // The positioning callback is rebuilt only when the target instance changes.
                    // It captures the target, presumably to report the node's layout coordinates
                    // to it.
                    if (changedTargetInstance || onPositioned === empty) {
                        onPositioned = `AbstractMap$$ExternalSyntheticLambda0`(14, target)
                        composer.updateRememberedValue(onPositioned)
                    }
                    modifier = RulerKt.onGloballyPositioned(modifier, onPositioned as (LayoutCoordinates) -> Unit)
                }
                composer.end(false)
                // Returns the modifier, which either has the onGloballyPositioned callback
                // attached or is the same one that came in.
                return modifier
            }
            8 -> {
                // The performance callback is nullable. When it is null, the clickable entry at
                // the bottom of this body is left out.
                val onOpenPerformance = first as (() -> Unit)?
                val facts = second as SetupFacts
                val composer = p2 as GapComposer
                val flags = p3 as Int
                if (composer.shouldExecute(flags and 1, (flags and 0x11) != 16)) {
                    val modifier = OffsetKt.padding_3ABfNKs(SizeKt.fillMaxWidth(companion, 1.0f), 20.0f)
                    val spacing = Arrangement.SpacedAligned(6.0f, true, `Arrangement$$ExternalSyntheticLambda1`(2))
                    val start = Alignment.Companion.Start
                    // A padded full-width column with 6 dp spacing between lines. Its setter
                    // references are kept in locals because the nested row and column below reuse
                    // them.
                    val columnPolicy = ColumnKt.columnMeasurePolicy(spacing, start, composer, 6)
                    val keyHash = composer.compositeKeyHashCode.hashCode()
                    val localMap = composer.currentCompositionLocalScope()
                    val materialized = ZIndexModifierKt.materializeModifier(composer, modifier)
                    val constructor = ComposeUiNode.Companion.Constructor
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode(constructor)
                    } else {
                        composer.useNode()
                    }
                    val setMeasurePolicy = ComposeUiNode.Companion.SetMeasurePolicy
                    Updater.set_impl(composer, columnPolicy, setMeasurePolicy)
                    val setLocals = ComposeUiNode.Companion.SetResolvedCompositionLocals
                    Updater.set_impl(composer, localMap, setLocals)
                    val setKeyHash = ComposeUiNode.Companion.SetCompositeKeyHash
                    Updater.set_impl(composer, keyHash, setKeyHash)
                    val deactivatedAssertion = ComposeUiNode.Companion.ApplyOnDeactivatedNodeAssertion
                    Updater.reconcile_impl(composer, deactivatedAssertion)
                    val setModifier = ComposeUiNode.Companion.SetModifier
                    Updater.set_impl(composer, materialized, setModifier)
                    val tierNames = PerformanceSettingsScreenKt.tierNames
                    // getValue throws NoSuchElementException when the tier has no entry in
                    // tierNames, so every PerformanceTier needs a name in that map.
                    val tierName = tierNames.getValue(facts.performanceTier)
                    // Only the LOW tier gets an extra suffix after its name. Every other tier
                    // shows the bare name.
                    val lowTierNote = if (facts.performanceTier == PerformanceTier.LOW) "\uff0c\u4f18\u5148\u7701\u5185\u5b58" else ""
                    UiTextKt.Text__4IGK_g(
                        "$tierName$lowTierNote", null, 0L, 0L, null, null, 0L, null, null, 0L, 0, false, 0, 0,
                        null, GuideText.optionTitle(composer), composer, 0, 0, 65534
                    )
                    val summary = buildList {
                        val memoryBytes = facts.memoryBytes
                        if (memoryBytes != null) {
                            // Rounded to the nearest GiB.
                            add("\u5185\u5b58 " + (memoryBytes.toLong() + 536870912L) / 1073741824L + " GB")
                        }
                        val cores = facts.cores
                        if (cores != null) {
                            add(cores.toInt().toString() + " \u6838")
                        }
                        val maxCpuKHz = facts.maxCpuKHz
                        if (maxCpuKHz != null) {
                            // kHz divided by 1E06 gives GHz. For example, 2,840,000 gives 2.84,
                            // formatted as "2.8". Unlike the Locale.US call in the statistics
                            // body, this format uses the default locale's decimal separator.
                            add("\u6700\u9ad8 " + String.format("%.1f", maxCpuKHz.toLong() / 1E06) + " GHz")
                        }
                    }
                    // The summary line appears only when at least one of memory, cores or
                    // frequency is known. The parts are joined in that order.
                    if (!summary.isEmpty()) {
                        composer.startReplaceGroup(613705127)
                        PluginEntries.FactLine(summary.joinToString("\uff0c"), composer, 0)
                    } else {
                        composer.startReplaceGroup(1845024351)
                    }
                    composer.end(false)
                    // The CPU line is always shown, built by cpuLine from facts.cpu with fixed
                    // extra arguments.
                    PluginEntries.FactLine(
                        "CPU \u5b9e\u6d4b " + PerformanceSettingsScreenKt.cpuLine(facts.cpu, null, false, false),
                        composer, 0
                    )
                    val availMemoryBytes = facts.availMemoryBytes
                    // Each optional fact opens a replace group under one of two neighbouring keys,
                    // depending on whether the value is present, and the matching end(false)
                    // follows. Available memory, SoC, free space and language all follow this
                    // pattern.
                    if (availMemoryBytes == null) {
                        composer.startReplaceGroup(1845192804)
                    } else {
                        composer.startReplaceGroup(1845192805)
                        PluginEntries.FactLine(
                            "\u73b0\u5728\u53ef\u7528\u5185\u5b58 " + SetupGuidePlanner.gbText(availMemoryBytes.toLong()),
                            composer, 0
                        )
                    }
                    composer.end(false)
                    val soc = facts.soc
                    if (soc == null) {
                        composer.startReplaceGroup(1845273187)
                    } else {
                        composer.startReplaceGroup(1845273188)
                        PluginEntries.FactLine("\u5904\u7406\u5668 " + soc, composer, 0)
                    }
                    composer.end(false)
                    val freeBytes = facts.freeBytes
                    if (freeBytes == null) {
                        composer.startReplaceGroup(1845330630)
                    } else {
                        composer.startReplaceGroup(1845330631)
                        PluginEntries.FactLine(
                            "\u5269\u4f59\u7a7a\u95f4 " + SetupGuidePlanner.gbText(freeBytes.toLong()),
                            composer, 0
                        )
                    }
                    composer.end(false)
                    // The network line shows one of three labels. When not online, it shows the
                    // offline text; when online it shows the metered label, or "Wi-Fi" when the
                    // connection is not metered.
                    PluginEntries.FactLine(
                        "\u7f51\u7edc " + (if (!facts.online) "\u672a\u8054\u7f51"
                        else if (facts.metered) "\u79fb\u52a8\u6570\u636e" else "Wi-Fi"),
                        composer, 0
                    )
                    val language = facts.language
                    if (language == null) {
                        composer.startReplaceGroup(1845517250)
                    } else {
                        composer.startReplaceGroup(1845517251)
                        PluginEntries.FactLine("\u7cfb\u7edf\u8bed\u8a00 " + language, composer, 0)
                    }
                    composer.end(false)
                    // Closes the facts column before the optional entry, so the entry sits below
                    // the card's column instead of inside it.
                    composer.end(true)
                    if (onOpenPerformance == null) {
                        composer.startReplaceGroup(204299532)
                        composer.end(false)
                    } else {
                        composer.startReplaceGroup(204299533)
                        PluginEntries.GuideDivider(composer, 0)
                        // The entry is at least 76 dp tall, test-tagged "setup-open-performance",
                        // and clickable with Role(0), the button role. The 20 dp padding is
                        // applied inside the clickable, so the whole padded area responds to taps.
                        val entryModifier = OffsetKt.padding_3ABfNKs(
                            ImageKt.`clickable_oSLSa3U$default`(
                                TestTagKt.testTag(
                                    SizeKt.`heightIn_VpY3zN4$default`(SizeKt.fillMaxWidth(companion, 1.0f), 76.0f, 0.0f, 2),
                                    "setup-open-performance"
                                ),
                                false, null, Role(0), onOpenPerformance, 11
                            ),
                            20.0f
                        )
                        val centerVertically = Alignment.Companion.CenterVertically
                        val rowPolicy = RowKt.rowMeasurePolicy(OffsetKt.Start_2, centerVertically, composer, 48)
                        val rowKeyHash = composer.compositeKeyHashCode.hashCode()
                        val rowLocalMap = composer.currentCompositionLocalScope()
                        val rowMaterialized = ZIndexModifierKt.materializeModifier(composer, entryModifier)
                        // Both the row and the text column inside it reuse the node constructor
                        // taken earlier for the facts column.
                        composer.startReusableNode()
                        if (composer.inserting) {
                            composer.createNode(constructor)
                        } else {
                            composer.useNode()
                        }
                        Updater.set_impl(composer, rowPolicy, setMeasurePolicy)
                        Updater.set_impl(composer, rowLocalMap, setLocals)
                        // The helper receives the same key hash, key-hash setter and deactivation
                        // assertion that the other nodes pass to Updater directly.
                        `CameraState$Type$EnumUnboxingLocalUtility`.m(rowKeyHash, composer, setKeyHash, composer, deactivatedAssertion)
                        // The helper's return value becomes the modifier of the inner text column,
                        // which is given 1.0f and true.
                        val textWeight = `CachePolicy$EnumUnboxingLocalUtility`.m(composer, rowMaterialized, setModifier, 1.0f, true)
                        val textColumnPolicy = ColumnKt.columnMeasurePolicy(
                            Arrangement.SpacedAligned(4.0f, true, `Arrangement$$ExternalSyntheticLambda1`(2)),
                            start, composer, 6
                        )
                        val textKeyHash = composer.compositeKeyHashCode.hashCode()
                        val textLocalMap = composer.currentCompositionLocalScope()
                        val textMaterialized = ZIndexModifierKt.materializeModifier(composer, textWeight)
                        composer.startReusableNode()
                        if (composer.inserting) {
                            composer.createNode(constructor)
                        } else {
                            composer.useNode()
                        }
                        Updater.set_impl(composer, textColumnPolicy, setMeasurePolicy)
                        Updater.set_impl(composer, textLocalMap, setLocals)
                        `CameraState$Type$EnumUnboxingLocalUtility`.m(textKeyHash, composer, setKeyHash, composer, deactivatedAssertion)
                        Updater.set_impl(composer, textMaterialized, setModifier)
                        UiTextKt.Text__4IGK_g(
                            "\u6027\u80fd\u4e0e\u7701\u7535", null, 0L, 0L, null, null, 0L, null,
                            null, 0L, 0, false, 0, 0, null, GuideText.optionTitle(composer), composer, 6, 0,
                            65534
                        )
                        val bodyStyle = GuideText.body(composer)
                        val colorSchemeLocal = ColorSchemeKt.LocalColorScheme
                        UiTextKt.Text__4IGK_g(
                            "\u6309\u952e\u52a8\u6548\u3001\u70ab\u5149\u548c\u8bed\u97f3\u6a21\u578b\u5e38\u9a7b\u591a\u4e45",
                            null, (composer.consume(colorSchemeLocal) as ColorScheme).onSurfaceVariant, 0L, null, null, 0L,
                            null, null, 0L, 0, false, 0, 0, null, bodyStyle, composer, 6, 0, 65530
                        )
                        // Closes the text column. A 12 dp spacer and the trailing arrow icon in
                        // onSurfaceVariant follow it inside the row.
                        composer.end(true)
                        OffsetKt.Spacer(composer, SizeKt.width_3ABfNKs(companion, 12.0f))
                        IconKt.Icon_ww6aTOc_2(
                            RequestsKt.getKeyboardArrowRight(), null, null,
                            (composer.consume(colorSchemeLocal) as ColorScheme).onSurfaceVariant, composer, 48, 4
                        )
                        // end(true) closes the row node, and end(false) closes the replace group
                        // opened for a non-null callback.
                        composer.end(true)
                        composer.end(false)
                    }
                } else {
                    composer.skipToGroupEnd()
                }
            }
            9 -> {
                val status = first as SetupStatus
                val onEnableIme = second as () -> Unit
                val composer = p2 as GapComposer
                val flags = p3 as Int
                if (composer.shouldExecute(flags and 1, (flags and 0x11) != 16)) {
                    // The instruction and the enable button appear only while status.imeEnabled is
                    // false. Once it turns true, an empty group replaces them.
                    if (!status.imeEnabled) {
                        composer.startReplaceGroup(-1104036346)
                        UiTextKt.Text__4IGK_g(
                            "\u5728\u7cfb\u7edf\u8f93\u5165\u6cd5\u5217\u8868\u4e2d\u6253\u5f00 CyIME\uff0c\u8fd4\u56de\u540e\u4f1a\u81ea\u52a8\u68c0\u67e5\u3002",
                            null, 0L, 0L, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer,
                            6, 0, 131070
                        )
                        // The button calls onEnableIme directly, and its label is a fixed
                        // composable singleton.
                        CardKt.Button(
                            onEnableIme, null, false, null, null, null, null, null,
                            `ComposableSingletons$SettingsSearchKt`.`lambda$1000235641`, composer, 805306368, 510
                        )
                        composer.end(false)
                    } else {
                        composer.startReplaceGroup(-1103899884)
                        composer.end(false)
                    }
                } else {
                    composer.skipToGroupEnd()
                }
            }
            // Delegates to the toggle list body, which returns Unit.
            10 -> return smartPredictionToggles(p1, p2, p3)
            11 -> {
                val category = first as StorageStats.Category
                val cleaningId = second as State<String?>
                val composer = p2 as GapComposer
                val flags = p3 as Int
                if (composer.shouldExecute(flags and 1, (flags and 0x11) != 16)) {
                    // A 14 dp spinner with a 2 dp stroke replaces the clean label while cleaningId
                    // holds this category's id. Any other value shows the label again.
                    if (cleaningId.value == category.id) {
                        composer.startReplaceGroup(67029087)
                        ProgressIndicatorKt.CircularProgressIndicator_4lLiAd8(
                            SizeKt.size_3ABfNKs(companion, 14.0f),
                            0L, 2.0f, 0L, 0, 0.0f, composer, 390, 58
                        )
                        composer.end(false)
                    } else {
                        composer.startReplaceGroup(67334065)
                        UiTextKt.Text__4IGK_g(
                            "\u6e05\u7406", null, 0L, 0L, null, null, 0L, null, null, 0L, 0,
                            false, 0, 0, null, null, composer, 6, 0, 131070
                        )
                        composer.end(false)
                    }
                } else {
                    composer.skipToGroupEnd()
                }
            }
            12 -> {
                val scheme = first as KeyboardColorScheme
                val profiles = second as MutableState<FrostedGlassProfiles>
                // For id 12, p1 is the appearance flag. The same controls are shared by both
                // appearances and told apart only by this value.
                val appearance = p1 as Boolean
                val composer = p2 as GapComposer
                var flags = p3 as Int
                // When the caller gave no change information for the appearance flag, it is worked
                // out here: 4 if composer.changed reports a new value, otherwise 2.
                if ((flags and 6) == 0) {
                    flags = flags or (if (composer.changed(appearance)) 4 else 2)
                }
                if (composer.shouldExecute(flags and 1, (flags and 0x13) != 18)) {
                    OffsetKt.Spacer(composer, SizeKt.height_3ABfNKs(companion, 12.0f))
                    // The config is looked up per appearance from the current profiles, so
                    // switching the flag shows the other profile's settings.
                    val config = profiles.value.forAppearance(appearance)
                    val id = scheme.id
                    // The callback is rebuilt when the profiles state changes, or when bits 0xe
                    // equal 4, which marks appearance as changed. For example, flags of 4 make the
                    // test true even if profiles is unchanged.
                    val changed = composer.changed(profiles) or ((flags and 0xe) == 4)
                    var onConfigChange = composer.rememberedValue()
                    if (changed || onConfigChange === empty) {
                        onConfigChange = `ThemePreviewSheetKt$$ExternalSyntheticLambda7`(appearance, profiles, 0)
                        composer.updateRememberedValue(onConfigChange)
                    }
                    // Shifting left by 3 and masking with 0x70 moves appearance's change bits from
                    // the first parameter position to the second, matching its place in
                    // FrostedThemeControls.
                    FrostedThemeControlsKt.FrostedThemeControls(
                        config, appearance, false, id, onConfigChange as (FrostedGlassConfig) -> Unit,
                        composer, (flags shl 3) and 0x70
                    )
                } else {
                    composer.skipToGroupEnd()
                }
            }
            // Delegates to the statistics overview body.
            13 -> return typingStatsOverview(p1, p2, p3)
            else -> {
                val data = first as TypingStatsData
                val total = data.total
                // second must be a LongArray with one count per enum entry of TypingStatsData.Fix,
                // in the same order. Otherwise the joined names and counts do not line up.
                val fixCounts = second as LongArray
                val composer = p2 as GapComposer
                val flags = p3 as Int
                if (composer.shouldExecute(flags and 1, (flags and 0x11) != 16)) {
                    val modifier = OffsetKt.padding_3ABfNKs(companion, 16.0f)
                    val columnPolicy = ColumnKt.columnMeasurePolicy(OffsetKt.Top, Alignment.Companion.Start, composer, 0)
                    val keyHash = composer.compositeKeyHashCode.hashCode()
                    val localMap = composer.currentCompositionLocalScope()
                    val materialized = ZIndexModifierKt.materializeModifier(composer, modifier)
                    val constructor = ComposeUiNode.Companion.Constructor
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode(constructor)
                    } else {
                        composer.useNode()
                    }
                    Updater.set_impl(composer, columnPolicy, ComposeUiNode.Companion.SetMeasurePolicy)
                    Updater.set_impl(composer, localMap, ComposeUiNode.Companion.SetResolvedCompositionLocals)
                    Updater.set_impl(composer, keyHash, ComposeUiNode.Companion.SetCompositeKeyHash)
                    Updater.reconcile_impl(composer, ComposeUiNode.Companion.ApplyOnDeactivatedNodeAssertion)
                    Updater.set_impl(composer, materialized, ComposeUiNode.Companion.SetModifier)
                    val wrongPairs = data.wrongPairs
                    // The first row shows total[7] as a count with a unit suffix.
                    PluginEntries.StatRow(
                        "\u81ea\u52a8\u7ea0\u9519",
                        TypingStatsText.count(total[7]) + " \u6b21", composer, 6
                    )
                    // The label functions are remembered without keys, so each is created once on
                    // the first composition and reused after that. They take three consecutive
                    // slots in a fixed order.
                    var fixLabel = composer.rememberedValue()
                    if (fixLabel === empty) {
                        fixLabel = `AppUpdater$$ExternalSyntheticLambda0`(23)
                        composer.updateRememberedValue(fixLabel)
                    }
                    // The names of all enum entries are joined with a separator and used as the
                    // row label. The counts, joined with the same separator, become the row value.
                    val fixNames = TypingStatsData.Fix.entries.joinToString(
                        " \u00b7 ",
                        transform = fixLabel as (TypingStatsData.Fix) -> CharSequence
                    )
                    var countLabel = composer.rememberedValue()
                    if (countLabel === empty) {
                        countLabel = `AppUpdater$$ExternalSyntheticLambda0`(24)
                        composer.updateRememberedValue(countLabel)
                    }
                    PluginEntries.StatRow(
                        fixNames,
                        fixCounts.joinToString(" \u00b7 ", transform = countLabel as (Long) -> CharSequence),
                        composer, 0
                    )
                    val deletes = total[3]
                    val keys = total[2]
                    // The delete ratio needs at least 100 keys in total[2]. For example, 25
                    // deletes over 200 keys gives 0.125, which TypingStatsText.percent formats.
                    // Below 100 keys, the placeholder string is shown.
                    val deleteRatio: Double? = if (keys < 100L) {
                        null
                    } else {
                        deletes.toDouble() / keys
                    }
                    PluginEntries.StatRow(
                        "\u5220\u9664\u952e\u5360\u6bd4",
                        if (deleteRatio != null) TypingStatsText.percent(deleteRatio) else "\u2014", composer, 6
                    )
                    // wrongPairs is a 26x26 matrix of intended key (row) by hit key (column).
                    val rowTotals = LongArray(26)
                    // Sums each row of the matrix. wrongPairs must hold at least 676 entries. For
                    // example, index 28 is row 1, column 2.
                    for (row in 0 until 26) {
                        for (column in 0 until 26) {
                            rowTotals[row] += wrongPairs[row * 26 + column]
                        }
                    }
                    // The heatmap and the mistype summary appear only when some row total is
                    // positive. Otherwise the hint text in the else branch is shown.
                    if (rowTotals.any { it > 0L }) {
                        composer.startReplaceGroup(948145059)
                        OffsetKt.Spacer(composer, SizeKt.height_3ABfNKs(companion, 10.0f))
                        PluginEntries.WrongKeyHeatmap(rowTotals, composer, 0)
                        // Only nonzero cells are kept, then ordered by the comparator built from
                        // data with mode 19. The first three become character pairs.
                        val nonZeroPairs = wrongPairs.indices.filter { wrongPairs[it] > 0L }
                        val topPairs = nonZeroPairs
                            .sortedWith(`GlideDecoder$decode$$inlined$thenBy$1`(19, data) as Comparator<Int>)
                            .take(3)
                            .map { pair ->
                                Triple(Char(pair / 26 + 97), Char(pair % 26 + 97), wrongPairs[pair])
                            }
                        // Pairs where both letters are the same are removed after take(3). A
                        // diagonal cell among the first three therefore leaves fewer than three
                        // pairs shown.
                        val mistypes = topPairs.filter { it.first != it.second }
                        // If all of the first three pairs are the same letter twice, nothing is
                        // shown, but the empty group still keeps the slots paired.
                        if (!mistypes.isEmpty()) {
                            composer.startReplaceGroup(948348357)
                            var pairLabel = composer.rememberedValue()
                            if (pairLabel === empty) {
                                pairLabel = `AppUpdater$$ExternalSyntheticLambda0`(25)
                                composer.updateRememberedValue(pairLabel)
                            }
                            val mistypeText = "\u5e38\u89c1\u8bef\u89e6\uff1a" + mistypes.joinToString(
                                "\u3000",
                                transform = pairLabel as (Triple<Char, Char, Long>) -> CharSequence
                            )
                            val bodySmall = (composer.consume(TypographyKt.LocalTypography) as Typography).bodySmall
                            val onSurfaceVariant = (composer.consume(ColorSchemeKt.LocalColorScheme) as ColorScheme).onSurfaceVariant
                            // The summary text gets 8 dp top padding and is drawn in bodySmall
                            // with the onSurfaceVariant color.
                            UiTextKt.Text__4IGK_g(
                                mistypeText,
                                OffsetKt.`padding_qDBjuR0$default`(companion, 0.0f, 8.0f, 0.0f, 0.0f, 13),
                                onSurfaceVariant, 0L, null, null, 0L, null, null, 0L, 0, false, 0, 0, null,
                                bodySmall, composer, 48, 0, 65528
                            )
                            composer.end(false)
                        } else {
                            composer.startReplaceGroup(948621281)
                            composer.end(false)
                        }
                        composer.end(false)
                    } else {
                        composer.startReplaceGroup(948665456)
                        val bodySmall = (composer.consume(TypographyKt.LocalTypography) as Typography).bodySmall
                        val onSurfaceVariant = (composer.consume(ColorSchemeKt.LocalColorScheme) as ColorScheme).onSurfaceVariant
                        // With no recorded mistypes, a fixed hint is shown instead, with 6 dp top
                        // padding.
                        UiTextKt.Text__4IGK_g(
                            "\u6682\u65e0\u8bef\u89e6\u8bb0\u5f55\u300226 \u952e\u3001\u53cc\u62fc\u9009\u7528\u7ea0\u9519\u5019\u9009\u540e\u663e\u793a\u3002",
                            OffsetKt.`padding_qDBjuR0$default`(companion, 0.0f, 6.0f, 0.0f, 0.0f, 13),
                            onSurfaceVariant, 0L, null, null, 0L, null, null, 0L, 0, false, 0, 0, null,
                            bodySmall, composer, 54, 0, 65528
                        )
                        composer.end(false)
                    }
                    // Closes the column node opened at the start of this branch.
                    composer.end(true)
                } else {
                    composer.skipToGroupEnd()
                }
            }
        }
        // Every id except 7 reaches this return, including id 0 and the bodies that were skipped.
        return Unit
    }
}
