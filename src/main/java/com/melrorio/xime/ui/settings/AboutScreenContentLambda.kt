/*
 * Bundles four settings-screen bodies into one three-argument function object, and picks which
 * body to compose from the id fixed by whichever constructor built it. Each constructor spreads
 * its arguments over nine untyped slots. invoke casts those slots back before handing them to
 * composables, so the slot a constructor writes must match the slot its body reads. Every body
 * takes the composer from p2 and an Int of change flags from p3, then either composes or skips to
 * the end of its group; the flow-grid and schema-list bodies also read a layout scope or padding
 * from p1. The about body draws icons held in static fields shared by every instance, while the
 * other bodies keep lambdas and derived lists in the composer's remembered slots and rebuild them
 * when their keys change.
 */
package com.melrorio.xime.ui.settings

import android.content.Context
import androidx.arch.core.executor.TaskExecutor
import androidx.camera.camera2.pipe.InputRequest
import androidx.camera.core.internal.ViewPorts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.`Arrangement$$ExternalSyntheticLambda1`
import androidx.compose.foundation.layout.BoxWithConstraintsScopeImpl
import androidx.compose.foundation.layout.ColumnKt
import androidx.compose.foundation.layout.OffsetKt
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.RowKt
import androidx.compose.foundation.layout.SizeKt
import androidx.compose.material3.CardKt
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.ColorSchemeKt
import androidx.compose.material3.ProgressIndicatorKt
import androidx.compose.material3.Typography
import androidx.compose.material3.TypographyKt
import androidx.compose.runtime.Composer
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.Updater
import androidx.compose.runtime.internal.Thread_jvmKt
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.ZIndexModifierKt
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.PathBuilder
import androidx.compose.ui.input.key.`Key$$ExternalSyntheticOutline0`
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.platform.AndroidUriHandler
import androidx.compose.ui.platform.TestTagKt
import androidx.core.os.BundleKt
import androidx.navigation.internal.`NavControllerImpl$$ExternalSyntheticLambda1`
import coil.util._Collections
import coil.util._FileSystems
import com.melrorio.xime.CustomLayoutActivityLambda
import com.melrorio.xime.model.InputPlanOutline
import com.melrorio.xime.plugin.PluginConfigStoreImpl
import com.melrorio.xime.plugin.core.config.IPluginConfigurable
import com.melrorio.xime.settings.CyimeInputDefaults
import com.melrorio.xime.settings.InputModes
import com.melrorio.xime.settings.InputModesRankLambda
import com.melrorio.xime.settings.SettingsPreferences
import com.melrorio.xime.ui.i18n.UiTextKt
import com.melrorio.xime.ui.menubar.DragOrderState
import com.melrorio.xime.viewmodel.SchemaLocalViewModel
import com.melrorio.xime.viewmodel.SchemaSettingsViewModel
import com.melrorio.xime.viewmodel.SchemaUiState
import okhttp3.internal.Tags
import org.jcodings.util.ArrayReader

/**
 * Composable content lambda shared by several settings screens.
 * [classId] selects which of the four bodies runs when invoked.
 */
class AboutScreenContentLambda private constructor(
    val classId: Int,
    val captured0: Any?,
    val captured1: Any?,
    val captured2: Any?,
    val captured3: Any?,
    val captured4: Any?,
    val captured5: Any?,
    val captured6: Any?,
    val captured7: Any?,
    val captured8: Any?,
) : Function3<Any?, Any?, Any?, Any?> {
    
    /**
     * Builds the about-page body (id 0). The slots do not follow the parameter order. The URI
     * handler takes slot 4, so lambda4 and lambda5 land in slots 5 and 6. context goes to slot 7
     * and state1 to slot 8, which the toggle row later reads as a Boolean. Moving any argument to
     * another slot means changing the matching cast in invoke.
     */
    constructor(
        context: Context,
        state1: MutableState<*>,
        state2: MutableState<*>,
        handler: AndroidUriHandler,
        lambda0: () -> Unit,
        lambda1: () -> Unit,
        lambda2: () -> Unit,
        lambda3: () -> Unit,
        lambda4: () -> Unit,
        lambda5: () -> Unit,
    ) : this(
        classId = 0,
        captured0 = lambda0,
        captured1 = lambda1,
        captured2 = lambda2,
        captured3 = lambda3,
        captured4 = handler,
        captured5 = lambda4,
        captured6 = lambda5,
        captured7 = context,
        captured8 = state1,
    )
    
    /**
     * Builds the schema-list body with id 3, although invoke runs this body for every id other
     * than 0, 1 and 2. itemsState is stored in slot 4 and orderRevision in slot 5, out of
     * parameter order. invoke reads englishEnabled back as a plain State and uiState as a
     * MutableState of SchemaUiState; a value of another type in a slot fails at that cast.
     */
    constructor(
        context: Context,
        uiState: MutableState<*>,
        lambda0: () -> Unit,
        viewModel: SchemaSettingsViewModel,
        contentState: MutableState<*>,
        localViewModel: SchemaLocalViewModel,
        orderRevision: MutableIntState,
        englishEnabled: MutableState<*>,
        itemsState: MutableState<*>,
    ) : this(
        classId = 3,
        captured0 = lambda0,
        captured1 = viewModel,
        captured2 = contentState,
        captured3 = localViewModel,
        captured4 = itemsState,
        captured5 = orderRevision,
        captured6 = englishEnabled,
        captured7 = context,
        captured8 = uiState,
    )
    
    /**
     * Builds the plugin-config section body (id 2). valueMap sits in slot 4, while otherList and
     * otherText take slots 5 and 6. invoke passes all nine values on to the form section in that
     * section's own argument order, so a slot change here needs the matching cast and argument
     * change below.
     */
    constructor(
        text: String,
        list: List<*>,
        store: PluginConfigStoreImpl,
        configurable: IPluginConfigurable,
        otherList: List<*>,
        state: MutableState<*>,
        otherText: String,
        context: Context,
        valueMap: SnapshotStateMap<*, *>,
    ) : this(
        classId = 2,
        captured0 = text,
        captured1 = list,
        captured2 = store,
        captured3 = configurable,
        captured4 = valueMap,
        captured5 = otherList,
        captured6 = otherText,
        captured7 = context,
        captured8 = state,
    )
    
    /**
     * Builds the flow-grid body (id 1). items goes to slot 5 and text to slot 6, between the click
     * lambdas. The three one-argument lambdas go to slots 4, 7 and 8, and invoke reads them back
     * as (Any?) -> Unit.
     */
    constructor(
        items: List<*>,
        lambda0: () -> Unit,
        text: String,
        lambda1: () -> Unit,
        lambda2: () -> Unit,
        lambda3: () -> Unit,
        lambda4: (Any?) -> Unit,
        lambda5: (Any?) -> Unit,
        lambda6: (Any?) -> Unit,
    ) : this(
        classId = 1,
        captured0 = lambda0,
        captured1 = lambda1,
        captured2 = lambda2,
        captured3 = lambda3,
        captured4 = lambda4,
        captured5 = items,
        captured6 = text,
        captured7 = lambda5,
        captured8 = lambda6,
    )
    
    /**
     * Every body reads p2 as the composer and p3 as the change flags. Only the grid and
     * schema-list bodies read p1; the other two ignore it. Each body asks shouldExecute first and
     * otherwise calls skipToGroupEnd, so a skipped pass keeps what was emitted before. The return
     * value is always Unit.
     */
    override fun invoke(p1: Any?, p2: Any?, p3: Any?): Any? {
        // Composer.Empty is what rememberedValue returns for a slot that was never written. Each
        // remember step below compares against it by identity to detect the first composition at
        // that position.
        val empty = Composer.Empty
        // Ids 0, 1 and 2 have their own branches. Id 3 and any other value fall into the else
        // branch, so an unexpected id still runs the schema-list body and casts its slots
        // accordingly.
        when (classId) {
            0 -> {
                // Each cast throws a ClassCastException if the slot holds another type. The
                // function-type casts check only that the value is a zero-argument function, not
                // what it does.
                @Suppress("UNCHECKED_CAST")
                val lambda0 = captured0 as () -> Unit
                @Suppress("UNCHECKED_CAST")
                val lambda1 = captured1 as () -> Unit
                @Suppress("UNCHECKED_CAST")
                val lambda2 = captured2 as () -> Unit
                @Suppress("UNCHECKED_CAST")
                val lambda3 = captured3 as () -> Unit
                val handler = captured4 as AndroidUriHandler
                @Suppress("UNCHECKED_CAST")
                val lambda4 = captured5 as () -> Unit
                @Suppress("UNCHECKED_CAST")
                val lambda5 = captured6 as () -> Unit
                val context = captured7 as Context
                val state1 = captured8 as MutableState<*>
                // p1 is not read in this body; the rows depend only on the captured values, the
                // composer and the flags.
                val composer = p2 as GapComposer
                val changed = p3 as Int
                
                // When shouldExecute returns false, the whole list is skipped and the composer
                // jumps to the end of the group in the else branch. When it returns true, the rows
                // below are composed top to bottom, each followed by an inset divider.
                if (composer.shouldExecute(changed and 1, (changed and 0x11) != 16)) {
                    // The first row has no divider above it. Every row up to the storage row is
                    // followed by a divider. The toggle row's divider sits inside the replace
                    // group further down, so removing that group also removes the divider.
                    SettingsItem(_Collections.getNewReleases(), "更新内容", lambda0, composer, 48)
                    
                    val companion = Modifier
                    // Dividers start 56dp from the start edge. This modifier is used once, and
                    // each later divider builds the same padding again inline.
                    val modifier = OffsetKt.`padding_qDBjuR0$default`(companion, 56.0F, 0.0F, 0.0F, 0.0F, 14)
                    val local = ColorSchemeKt.LocalColorScheme
                    // The divider color is the theme's outlineVariant at half alpha, read with
                    // consume on LocalColorScheme at every divider. A theme change therefore
                    // recolors all of them on the next pass.
                    CardKt.HorizontalDivider_9IZ8Weo(
                        modifier, 0.5F,
                        Color.`copy_wmQWz5c$default`((composer.consume(local) as ColorScheme).outlineVariant, 0.5F),
                        composer, 54, 0,
                    )
                    
                    // Icons are built once and cached in a static field.
                    var favoriteIcon = InputRequest._favorite
                    // This null check runs on every composition, but the builder runs only while
                    // the static field is still null. After the first build, every instance of
                    // this class reuses the same ImageVector.
                    if (favoriteIcon == null) {
                        // The default size and the viewport are both 24 by 24, so the path
                        // coordinates below map one to one onto dp.
                        val iconBuilder = ImageVector.Builder(
                            "TwoTone.Favorite", 24.0F, 24.0F, 24.0F, 24.0F, 0L, 0, false, 96,
                        )
                        val black = Color.Black
                        val lightFill = SolidColor(black)
                        // The first path is the faint layer: it is added below with 0.3 for its
                        // alpha values, so it shows as a tint under the full-alpha path added
                        // after it.
                        val lightPath = `Key$$ExternalSyntheticOutline0`.m(16.5F, 5.0F)
                        lightPath.curveToRelative(-1.54F, 0.0F, -3.04F, 0.99F, -3.56F, 2.36F)
                        lightPath.horizontalLineToRelative(-1.87F)
                        lightPath.curveTo(10.54F, 5.99F, 9.04F, 5.0F, 7.5F, 5.0F)
                        lightPath.curveTo(5.5F, 5.0F, 4.0F, 6.5F, 4.0F, 8.5F)
                        lightPath.curveToRelative(0.0F, 2.89F, 3.14F, 5.74F, 7.9F, 10.05F)
                        lightPath.lineToRelative(0.1F, 0.1F)
                        lightPath.lineToRelative(0.1F, -0.1F)
                        lightPath.curveTo(16.86F, 14.24F, 20.0F, 11.39F, 20.0F, 8.5F)
                        lightPath.curveToRelative(0.0F, -2.0F, -1.5F, -3.5F, -3.5F, -3.5F)
                        lightPath.close()
                        ImageVector.Builder.`addPath_oIyEayM$default`(
                            iconBuilder, lightPath._nodes, 0, lightFill, 0.3F, null,
                            0.3F, 1.0F, 0, 2, 1.0F, 14336,
                        )
                        // The second path is added at full alpha after the tinted one, so it
                        // paints over it.
                        val solidFill = SolidColor(black)
                        val outlinePath = `Key$$ExternalSyntheticOutline0`.m(16.5F, 3.0F)
                        outlinePath.curveToRelative(-1.74F, 0.0F, -3.41F, 0.81F, -4.5F, 2.09F)
                        outlinePath.curveTo(10.91F, 3.81F, 9.24F, 3.0F, 7.5F, 3.0F)
                        outlinePath.curveTo(4.42F, 3.0F, 2.0F, 5.42F, 2.0F, 8.5F)
                        outlinePath.curveToRelative(0.0F, 3.78F, 3.4F, 6.86F, 8.55F, 11.54F)
                        outlinePath.lineTo(12.0F, 21.35F)
                        outlinePath.lineToRelative(1.45F, -1.32F)
                        outlinePath.curveTo(18.6F, 15.36F, 22.0F, 12.28F, 22.0F, 8.5F)
                        outlinePath.curveTo(22.0F, 5.42F, 19.58F, 3.0F, 16.5F, 3.0F)
                        `Key$$ExternalSyntheticOutline0`.`m$4`(outlinePath, 12.1F, 18.55F, -0.1F, 0.1F)
                        outlinePath.lineToRelative(-0.1F, -0.1F)
                        outlinePath.curveTo(7.14F, 14.24F, 4.0F, 11.39F, 4.0F, 8.5F)
                        outlinePath.curveTo(4.0F, 6.5F, 5.5F, 5.0F, 7.5F, 5.0F)
                        outlinePath.curveToRelative(1.54F, 0.0F, 3.04F, 0.99F, 3.57F, 2.36F)
                        outlinePath.horizontalLineToRelative(1.87F)
                        outlinePath.curveTo(13.46F, 5.99F, 14.96F, 5.0F, 16.5F, 5.0F)
                        outlinePath.curveToRelative(2.0F, 0.0F, 3.5F, 1.5F, 3.5F, 3.5F)
                        outlinePath.curveToRelative(0.0F, 2.89F, -3.14F, 5.74F, -7.9F, 10.05F)
                        outlinePath.close()
                        ImageVector.Builder.`addPath_oIyEayM$default`(
                            iconBuilder, outlinePath._nodes, 0, solidFill, 1.0F, null,
                            1.0F, 1.0F, 0, 2, 1.0F, 14336,
                        )
                        // Storing the built vector in the static field is what lets later passes
                        // skip all of the path commands above.
                        favoriteIcon = iconBuilder.build()
                        InputRequest._favorite = favoriteIcon
                    }
                    SettingsItem(favoriteIcon, "鸣谢", lambda1, composer, 48)
                    CardKt.HorizontalDivider_9IZ8Weo(
                        OffsetKt.`padding_qDBjuR0$default`(companion, 56.0F, 0.0F, 0.0F, 0.0F, 14), 0.5F,
                        Color.`copy_wmQWz5c$default`((composer.consume(local) as ColorScheme).outlineVariant, 0.5F),
                        composer, 54, 0,
                    )
                    
                    // The privacy icon follows the same build-once pattern in its own static
                    // field: a tinted path first, then a full-alpha path.
                    var privacyTipIcon = BundleKt._privacyTip
                    if (privacyTipIcon == null) {
                        val iconBuilder = ImageVector.Builder(
                            "TwoTone.PrivacyTip", 24.0F, 24.0F, 24.0F, 24.0F, 0L, 0, false, 96,
                        )
                        val black = Color.Black
                        val lightFill = SolidColor(black)
                        // A PathBuilder collects its commands into _nodes, and that list is what
                        // addPath receives. All commands for a path must be issued before its
                        // addPath call, or they are left out of the icon.
                        val lightPath = PathBuilder()
                        lightPath.moveTo(12.0F, 3.19F)
                        lightPath.lineTo(5.0F, 6.3F)
                        lightPath.verticalLineTo(11.0F)
                        lightPath.curveToRelative(0.0F, 4.52F, 2.98F, 8.69F, 7.0F, 9.93F)
                        lightPath.curveToRelative(4.02F, -1.23F, 7.0F, -5.41F, 7.0F, -9.93F)
                        lightPath.verticalLineTo(6.3F)
                        lightPath.lineTo(12.0F, 3.19F)
                        lightPath.close()
                        `Key$$ExternalSyntheticOutline0`.`m$8`(lightPath, 13.0F, 17.0F, -2.0F, -6.0F)
                        lightPath.horizontalLineToRelative(2.0F)
                        lightPath.verticalLineTo(17.0F)
                        lightPath.close()
                        lightPath.moveTo(13.0F, 9.0F)
                        lightPath.horizontalLineToRelative(-2.0F)
                        lightPath.verticalLineTo(7.0F)
                        lightPath.horizontalLineToRelative(2.0F)
                        lightPath.verticalLineTo(9.0F)
                        lightPath.close()
                        ImageVector.Builder.`addPath_oIyEayM$default`(
                            iconBuilder, lightPath._nodes, 0, lightFill, 0.3F, null,
                            0.3F, 1.0F, 0, 2, 1.0F, 14336,
                        )
                        val solidFill = SolidColor(black)
                        val outlinePath = PathBuilder()
                        outlinePath.moveTo(12.0F, 3.19F)
                        outlinePath.lineToRelative(7.0F, 3.11F)
                        outlinePath.verticalLineTo(11.0F)
                        outlinePath.curveToRelative(0.0F, 4.52F, -2.98F, 8.69F, -7.0F, 9.93F)
                        outlinePath.curveTo(7.98F, 19.69F, 5.0F, 15.52F, 5.0F, 11.0F)
                        outlinePath.verticalLineTo(6.3F)
                        outlinePath.lineTo(12.0F, 3.19F)
                        // moveTo starts a new subpath, so the inner and outer shield contours are
                        // carried in one path as separate contours.
                        outlinePath.moveTo(12.0F, 1.0F)
                        outlinePath.lineTo(3.0F, 5.0F)
                        outlinePath.verticalLineToRelative(6.0F)
                        outlinePath.curveToRelative(0.0F, 5.55F, 3.84F, 10.74F, 9.0F, 12.0F)
                        outlinePath.curveToRelative(5.16F, -1.26F, 9.0F, -6.45F, 9.0F, -12.0F)
                        outlinePath.verticalLineTo(5.0F)
                        `Key$$ExternalSyntheticOutline0`.`m$1`(outlinePath, 12.0F, 1.0F, 12.0F, 1.0F)
                        `Key$$ExternalSyntheticOutline0`.`m$8`(outlinePath, 11.0F, 7.0F, 2.0F, 2.0F)
                        outlinePath.horizontalLineToRelative(-2.0F)
                        outlinePath.verticalLineTo(7.0F)
                        outlinePath.close()
                        outlinePath.moveTo(11.0F, 11.0F)
                        outlinePath.horizontalLineToRelative(2.0F)
                        outlinePath.verticalLineToRelative(6.0F)
                        outlinePath.horizontalLineToRelative(-2.0F)
                        outlinePath.verticalLineTo(11.0F)
                        outlinePath.close()
                        ImageVector.Builder.`addPath_oIyEayM$default`(
                            iconBuilder, outlinePath._nodes, 0, solidFill, 1.0F, null,
                            1.0F, 1.0F, 0, 2, 1.0F, 14336,
                        )
                        privacyTipIcon = iconBuilder.build()
                        BundleKt._privacyTip = privacyTipIcon
                    }
                    SettingsItem(privacyTipIcon, "隐私策略", lambda2, composer, 48)
                    CardKt.HorizontalDivider_9IZ8Weo(
                        OffsetKt.`padding_qDBjuR0$default`(companion, 56.0F, 0.0F, 0.0F, 0.0F, 14), 0.5F,
                        Color.`copy_wmQWz5c$default`((composer.consume(local) as ColorScheme).outlineVariant, 0.5F),
                        composer, 54, 0,
                    )
                    // The license row takes its icon from ArrayReader.getDescription, the same
                    // getter the documentation row calls below, so both rows show whatever that
                    // call returns.
                    SettingsItem(ArrayReader.getDescription(), "开源许可证", lambda3, composer, 48)
                    CardKt.HorizontalDivider_9IZ8Weo(
                        OffsetKt.`padding_qDBjuR0$default`(companion, 56.0F, 0.0F, 0.0F, 0.0F, 14), 0.5F,
                        Color.`copy_wmQWz5c$default`((composer.consume(local) as ColorScheme).outlineVariant, 0.5F),
                        composer, 54, 0,
                    )
                    
                    // The documentation row is the only row whose click action is built in this
                    // body instead of being passed in through a constructor.
                    val description = ArrayReader.getDescription()
                    // Each changed or changedInstance call and each rememberedValue call consumes
                    // composer slots in sequence. Reordering or removing one of them shifts what
                    // every later read in this group sees.
                    val handlerChanged = composer.changedInstance(handler)
                    var openDocs = composer.rememberedValue()
                    // The action is rebuilt on the first pass or when a different handler instance
                    // arrives. Otherwise the previous lambda is reused, so the row receives the
                    // same click object from pass to pass.
                    if (handlerChanged || openDocs === empty) {
                        openDocs = AboutScreenActionLambda(handler, 2)
                        composer.updateRememberedValue(openDocs)
                    }
                    @Suppress("UNCHECKED_CAST")
                    SettingsItem(description, "使用文档", openDocs as () -> Unit, composer, 48)
                    CardKt.HorizontalDivider_9IZ8Weo(
                        OffsetKt.`padding_qDBjuR0$default`(companion, 56.0F, 0.0F, 0.0F, 0.0F, 14), 0.5F,
                        Color.`copy_wmQWz5c$default`((composer.consume(local) as ColorScheme).outlineVariant, 0.5F),
                        composer, 54, 0,
                    )
                    
                    // The bug-report icon is built once into its own static field like the others:
                    // a tinted path with separate subpaths, then a full-alpha path.
                    var bugReportIcon = TaskExecutor._bugReport
                    if (bugReportIcon == null) {
                        val iconBuilder = ImageVector.Builder(
                            "TwoTone.BugReport", 24.0F, 24.0F, 24.0F, 24.0F, 0L, 0, false, 96,
                        )
                        val black = Color.Black
                        val lightFill = SolidColor(black)
                        val lightPath = `Key$$ExternalSyntheticOutline0`.m(15.83F, 9.65F, 15.46F, 9.0F)
                        lightPath.curveToRelative(-0.3F, -0.53F, -0.71F, -0.96F, -1.21F, -1.31F)
                        lightPath.lineToRelative(-0.61F, -0.42F)
                        lightPath.lineToRelative(-0.68F, -0.16F)
                        lightPath.curveTo(12.63F, 7.04F, 12.32F, 7.0F, 12.0F, 7.0F)
                        lightPath.curveToRelative(-0.31F, 0.0F, -0.63F, 0.04F, -0.94F, 0.11F)
                        lightPath.lineToRelative(-0.74F, 0.18F)
                        lightPath.lineToRelative(-0.57F, 0.4F)
                        lightPath.curveToRelative(-0.49F, 0.34F, -0.91F, 0.79F, -1.21F, 1.31F)
                        lightPath.lineToRelative(-0.37F, 0.65F)
                        lightPath.lineToRelative(-0.1F, 0.65F)
                        lightPath.curveToRelative(-0.04F, 0.23F, -0.07F, 0.48F, -0.07F, 0.7F)
                        lightPath.verticalLineToRelative(4.0F)
                        lightPath.curveToRelative(0.0F, 0.22F, 0.03F, 0.47F, 0.07F, 0.7F)
                        lightPath.lineToRelative(0.1F, 0.65F)
                        lightPath.lineToRelative(0.37F, 0.65F)
                        lightPath.curveToRelative(0.72F, 1.24F, 2.04F, 2.0F, 3.46F, 2.0F)
                        lightPath.reflectiveCurveToRelative(2.74F, -0.77F, 3.46F, -2.0F)
                        lightPath.lineToRelative(0.37F, -0.64F)
                        lightPath.lineToRelative(0.1F, -0.65F)
                        lightPath.curveToRelative(0.04F, -0.24F, 0.07F, -0.49F, 0.07F, -0.71F)
                        lightPath.verticalLineToRelative(-4.0F)
                        lightPath.curveToRelative(0.0F, -0.22F, -0.03F, -0.47F, -0.07F, -0.7F)
                        lightPath.lineToRelative(-0.1F, -0.65F)
                        lightPath.close()
                        lightPath.moveTo(14.0F, 16.0F)
                        lightPath.horizontalLineToRelative(-4.0F)
                        lightPath.verticalLineToRelative(-2.0F)
                        lightPath.horizontalLineToRelative(4.0F)
                        lightPath.verticalLineToRelative(2.0F)
                        lightPath.close()
                        `Key$$ExternalSyntheticOutline0`.`m$8`(lightPath, 14.0F, 12.0F, -4.0F, -2.0F)
                        lightPath.horizontalLineToRelative(4.0F)
                        lightPath.verticalLineToRelative(2.0F)
                        lightPath.close()
                        ImageVector.Builder.`addPath_oIyEayM$default`(
                            iconBuilder, lightPath._nodes, 0, lightFill, 0.3F, null,
                            0.3F, 1.0F, 0, 2, 1.0F, 14336,
                        )
                        val solidFill = SolidColor(black)
                        val outlinePath = PathBuilder()
                        outlinePath.moveTo(20.0F, 8.0F)
                        outlinePath.horizontalLineToRelative(-2.81F)
                        outlinePath.curveToRelative(-0.45F, -0.78F, -1.07F, -1.45F, -1.82F, -1.96F)
                        outlinePath.lineTo(17.0F, 4.41F)
                        outlinePath.lineTo(15.59F, 3.0F)
                        outlinePath.lineToRelative(-2.17F, 2.17F)
                        outlinePath.curveTo(12.96F, 5.06F, 12.49F, 5.0F, 12.0F, 5.0F)
                        outlinePath.reflectiveCurveToRelative(-0.96F, 0.06F, -1.41F, 0.17F)
                        outlinePath.lineTo(8.41F, 3.0F)
                        outlinePath.lineTo(7.0F, 4.41F)
                        outlinePath.lineToRelative(1.62F, 1.63F)
                        outlinePath.curveTo(7.88F, 6.55F, 7.26F, 7.22F, 6.81F, 8.0F)
                        `Key$$ExternalSyntheticOutline0`.`m$2`(outlinePath, 4.0F, 8.0F, 2.0F, 2.09F)
                        outlinePath.curveToRelative(-0.05F, 0.33F, -0.09F, 0.66F, -0.09F, 1.0F)
                        outlinePath.verticalLineToRelative(1.0F)
                        outlinePath.lineTo(4.0F, 12.0F)
                        outlinePath.verticalLineToRelative(2.0F)
                        outlinePath.horizontalLineToRelative(2.0F)
                        outlinePath.verticalLineToRelative(1.0F)
                        outlinePath.curveToRelative(0.0F, 0.34F, 0.04F, 0.67F, 0.09F, 1.0F)
                        `Key$$ExternalSyntheticOutline0`.`m$2`(outlinePath, 4.0F, 16.0F, 2.0F, 2.81F)
                        outlinePath.curveToRelative(1.04F, 1.79F, 2.97F, 3.0F, 5.19F, 3.0F)
                        outlinePath.reflectiveCurveToRelative(4.15F, -1.21F, 5.19F, -3.0F)
                        `Key$$ExternalSyntheticOutline0`.`m$2`(outlinePath, 20.0F, 18.0F, -2.0F, -2.09F)
                        outlinePath.curveToRelative(0.05F, -0.33F, 0.09F, -0.66F, 0.09F, -1.0F)
                        outlinePath.verticalLineToRelative(-1.0F)
                        outlinePath.horizontalLineToRelative(2.0F)
                        outlinePath.verticalLineToRelative(-2.0F)
                        outlinePath.horizontalLineToRelative(-2.0F)
                        outlinePath.verticalLineToRelative(-1.0F)
                        outlinePath.curveToRelative(0.0F, -0.34F, -0.04F, -0.67F, -0.09F, -1.0F)
                        `Key$$ExternalSyntheticOutline0`.`m$1`(outlinePath, 20.0F, 10.0F, 20.0F, 8.0F)
                        outlinePath.moveTo(16.0F, 12.0F)
                        outlinePath.verticalLineToRelative(3.0F)
                        outlinePath.curveToRelative(0.0F, 0.22F, -0.03F, 0.47F, -0.07F, 0.7F)
                        outlinePath.lineToRelative(-0.1F, 0.65F)
                        outlinePath.lineToRelative(-0.37F, 0.65F)
                        outlinePath.curveToRelative(-0.72F, 1.24F, -2.04F, 2.0F, -3.46F, 2.0F)
                        outlinePath.reflectiveCurveToRelative(-2.74F, -0.77F, -3.46F, -2.0F)
                        outlinePath.lineToRelative(-0.37F, -0.64F)
                        outlinePath.lineToRelative(-0.1F, -0.65F)
                        outlinePath.curveTo(8.03F, 15.47F, 8.0F, 15.22F, 8.0F, 15.0F)
                        outlinePath.verticalLineToRelative(-4.0F)
                        outlinePath.curveToRelative(0.0F, -0.22F, 0.03F, -0.47F, 0.07F, -0.7F)
                        outlinePath.lineToRelative(0.1F, -0.65F)
                        outlinePath.lineToRelative(0.37F, -0.65F)
                        outlinePath.curveToRelative(0.3F, -0.52F, 0.72F, -0.97F, 1.21F, -1.31F)
                        outlinePath.lineToRelative(0.57F, -0.39F)
                        outlinePath.lineToRelative(0.74F, -0.18F)
                        outlinePath.curveToRelative(0.31F, -0.08F, 0.63F, -0.12F, 0.94F, -0.12F)
                        outlinePath.curveToRelative(0.32F, 0.0F, 0.63F, 0.04F, 0.95F, 0.12F)
                        outlinePath.lineToRelative(0.68F, 0.16F)
                        outlinePath.lineToRelative(0.61F, 0.42F)
                        outlinePath.curveToRelative(0.5F, 0.34F, 0.91F, 0.78F, 1.21F, 1.31F)
                        outlinePath.lineToRelative(0.38F, 0.65F)
                        outlinePath.lineToRelative(0.1F, 0.65F)
                        outlinePath.curveToRelative(0.04F, 0.22F, 0.07F, 0.47F, 0.07F, 0.69F)
                        outlinePath.verticalLineToRelative(1.0F)
                        outlinePath.close()
                        outlinePath.moveTo(10.0F, 14.0F)
                        outlinePath.horizontalLineToRelative(4.0F)
                        outlinePath.verticalLineToRelative(2.0F)
                        outlinePath.horizontalLineToRelative(-4.0F)
                        outlinePath.close()
                        outlinePath.moveTo(10.0F, 10.0F)
                        outlinePath.horizontalLineToRelative(4.0F)
                        outlinePath.verticalLineToRelative(2.0F)
                        outlinePath.horizontalLineToRelative(-4.0F)
                        outlinePath.close()
                        ImageVector.Builder.`addPath_oIyEayM$default`(
                            iconBuilder, outlinePath._nodes, 0, solidFill, 1.0F, null,
                            1.0F, 1.0F, 0, 2, 1.0F, 14336,
                        )
                        bugReportIcon = iconBuilder.build()
                        TaskExecutor._bugReport = bugReportIcon
                    }
                    SettingsItem(bugReportIcon, "日志查看器", lambda4, composer, 48)
                    CardKt.HorizontalDivider_9IZ8Weo(
                        OffsetKt.`padding_qDBjuR0$default`(companion, 56.0F, 0.0F, 0.0F, 0.0F, 14), 0.5F,
                        Color.`copy_wmQWz5c$default`((composer.consume(local) as ColorScheme).outlineVariant, 0.5F),
                        composer, 54, 0,
                    )
                    
                    // The storage icon is built from a single full-alpha path, so unlike the other
                    // cached icons it has no tinted layer.
                    var storageIcon = _FileSystems._storage
                    if (storageIcon == null) {
                        val iconBuilder = ImageVector.Builder(
                            "TwoTone.Storage", 24.0F, 24.0F, 24.0F, 24.0F, 0L, 0, false, 96,
                        )
                        val solidFill = SolidColor(Color.Black)
                        val path = PathBuilder()
                        path.moveTo(2.0F, 20.0F)
                        path.horizontalLineToRelative(20.0F)
                        path.verticalLineToRelative(-4.0F)
                        `Key$$ExternalSyntheticOutline0`.m(path, 2.0F, 16.0F, 4.0F)
                        `Key$$ExternalSyntheticOutline0`.`m$8`(path, 4.0F, 17.0F, 2.0F, 2.0F)
                        `Key$$ExternalSyntheticOutline0`.m(path, 4.0F, 19.0F, -2.0F)
                        path.moveTo(2.0F, 4.0F)
                        path.verticalLineToRelative(4.0F)
                        path.horizontalLineToRelative(20.0F)
                        `Key$$ExternalSyntheticOutline0`.`m$1`(path, 22.0F, 4.0F, 2.0F, 4.0F)
                        path.moveTo(6.0F, 7.0F)
                        path.lineTo(4.0F, 7.0F)
                        `Key$$ExternalSyntheticOutline0`.`m$5`(path, 4.0F, 5.0F, 2.0F, 2.0F)
                        `Key$$ExternalSyntheticOutline0`.`m$8`(path, 2.0F, 14.0F, 20.0F, -4.0F)
                        `Key$$ExternalSyntheticOutline0`.m(path, 2.0F, 10.0F, 4.0F)
                        `Key$$ExternalSyntheticOutline0`.`m$8`(path, 4.0F, 11.0F, 2.0F, 2.0F)
                        `Key$$ExternalSyntheticOutline0`.m(path, 4.0F, 13.0F, -2.0F)
                        ImageVector.Builder.`addPath_oIyEayM$default`(
                            iconBuilder, path._nodes, 0, solidFill, 1.0F, null,
                            1.0F, 1.0F, 0, 2, 1.0F, 14336,
                        )
                        storageIcon = iconBuilder.build()
                        _FileSystems._storage = storageIcon
                    }
                    SettingsItem(storageIcon, "存储空间", lambda5, composer, 48)
                    
                    // The replace group wraps the last divider and the toggle row. It must be
                    // matched by the end(false) below, and nothing between the two may return
                    // early, or the group stack is left unbalanced.
                    composer.startReplaceGroup(1754516571)
                    CardKt.HorizontalDivider_9IZ8Weo(
                        OffsetKt.`padding_qDBjuR0$default`(companion, 56.0F, 0.0F, 0.0F, 0.0F, 14), 0.5F,
                        Color.`copy_wmQWz5c$default`((composer.consume(local) as ColorScheme).outlineVariant, 0.5F),
                        composer, 54, 0,
                    )
                    val emojiEmotions = TaskExecutor.getEmojiEmotions()
                    // state1 must hold a Boolean, or this cast throws during composition. Reading
                    // value here also subscribes this body to state1, so a change to it recomposes
                    // the list.
                    val enabled = state1.value as Boolean
                    // The toggle action is built on the first pass and rebuilt only when a
                    // different context instance arrives. It is given context and state1.
                    val contextChanged = composer.changedInstance(context)
                    var onToggle = composer.rememberedValue()
                    if (contextChanged || onToggle === empty) {
                        onToggle = CustomLayoutActivityLambda(context, state1, 2)
                        composer.updateRememberedValue(onToggle)
                    }
                    @Suppress("UNCHECKED_CAST")
                    PluginEntries.SettingsToggleItem(
                        emojiEmotions, "启用开屏广告", "", enabled, onToggle as (Any?) -> Any?,
                        null, false, null, null, null, null, null, composer, 432, 0, 4064,
                    )
                    // end(false) closes the replace group opened above. The next pair then opens
                    // and immediately closes an empty group under a second key.
                    composer.end(false)
                    composer.startReplaceGroup(1756650611)
                    composer.end(false)
                } else {
                    // This branch runs when the flags allow skipping. The composer keeps the rows,
                    // dividers and toggle emitted on the last pass.
                    composer.skipToGroupEnd()
                }
            }
            // Flow-grid body. p1 is the BoxWithConstraints scope, and its max width sets the cell
            // size on every pass.
            1 -> {
                @Suppress("UNCHECKED_CAST")
                val items = captured5 as List<*>
                @Suppress("UNCHECKED_CAST")
                val lambda0 = captured0 as () -> Unit
                val text = captured6 as String
                @Suppress("UNCHECKED_CAST")
                val lambda1 = captured1 as () -> Unit
                @Suppress("UNCHECKED_CAST")
                val lambda2 = captured2 as () -> Unit
                @Suppress("UNCHECKED_CAST")
                val lambda3 = captured3 as () -> Unit
                @Suppress("UNCHECKED_CAST")
                val lambda4 = captured4 as (Any?) -> Unit
                @Suppress("UNCHECKED_CAST")
                val lambda5 = captured7 as (Any?) -> Unit
                @Suppress("UNCHECKED_CAST")
                val lambda6 = captured8 as (Any?) -> Unit
                val boxScope = p1 as BoxWithConstraintsScopeImpl
                val composer = p2 as GapComposer
                var changed = p3 as Int
                // When changed has none of the bits in 6 set, the scope is compared with the one
                // from the last pass. Then 4 (changed) or 2 (same) is ORed into changed before the
                // skip check below reads it.
                if ((changed and 6) == 0) {
                    changed = changed or (if (composer.changed(boxScope)) 4 else 2)
                }
                
                if (composer.shouldExecute(changed and 1, (changed and 0x13) != 18)) {
                    // Four cells per row with three 8dp gaps between them.
                    val cellWidth = (boxScope.getMaxWidth_D9Ej5fM() - 24.0F) / 4.0F
                    // For example, a 360dp max width gives (360 - 24) / 4 = 84 per cell, and the
                    // value passed after it is 2 × 84 / 3 = 56. Both spacings below are 8dp,
                    // matching the 24 subtracted above, so changing the gap means changing that
                    // constant too. The items, both sizes, text and all seven click lambdas are
                    // captured into the row content.
                    OffsetKt.FlowRow(
                        null,
                        Arrangement.SpacedAligned(8.0F, true, `Arrangement$$ExternalSyntheticLambda1`(2)),
                        Arrangement.SpacedAligned(8.0F, true, `Arrangement$$ExternalSyntheticLambda1`(2)),
                        null, 4, 0,
                        Thread_jvmKt.rememberComposableLambda(
                            1549937185,
                            BackgroundMotionSettingsContentLambda(
                                items, cellWidth, 2.0F * cellWidth / 3.0F,
                                lambda0, text, lambda1, lambda2, lambda3, lambda4, lambda5, lambda6,
                            ),
                            composer,
                        ),
                        composer, 1597872, 41,
                    )
                } else {
                    // Skipping keeps the grid from the last pass, including its cell sizes, until
                    // the flags report a change.
                    composer.skipToGroupEnd()
                }
            }
            // Plugin-config section body. p1 is ignored, and all nine captured values go to the
            // section composable, with text and list moved to the end of its arguments.
            2 -> {
                val text = captured0 as String
                @Suppress("UNCHECKED_CAST")
                val list = captured1 as List<*>
                val store = captured2 as PluginConfigStoreImpl
                val configurable = captured3 as IPluginConfigurable
                @Suppress("UNCHECKED_CAST")
                val otherList = captured5 as List<*>
                val state = captured8 as MutableState<*>
                val otherText = captured6 as String
                val context = captured7 as Context
                @Suppress("UNCHECKED_CAST")
                val valueMap = captured4 as SnapshotStateMap<*, *>
                val composer = p2 as GapComposer
                val changed = p3 as Int
                
                if (composer.shouldExecute(changed and 1, (changed and 0x11) != 16)) {
                    // The form section receives the composer directly, so its groups nest inside
                    // this lambda's group; skipping here also skips the whole section.
                    PluginEntries.`PluginConfigFormScreen$sectionContent`(
                        store, configurable, otherList, state, otherText,
                        context, valueMap, text, list, composer,
                    )
                } else {
                    composer.skipToGroupEnd()
                }
            }
            else -> {
                // Schema-list body, run for id 3 and for any id not matched above. p1 is the
                // PaddingValues applied to the column.
                val context = captured7 as Context
                @Suppress("UNCHECKED_CAST")
                val uiState = captured8 as MutableState<SchemaUiState>
                @Suppress("UNCHECKED_CAST")
                val lambda0 = captured0 as () -> Unit
                val viewModel = captured1 as SchemaSettingsViewModel
                val contentState = captured2 as MutableState<*>
                val localViewModel = captured3 as SchemaLocalViewModel
                val orderRevision = captured5 as MutableIntState
                val englishEnabled = captured6 as State<*>
                val itemsState = captured4 as MutableState<*>
                val paddingValues = p1 as PaddingValues
                val composer = p2 as GapComposer
                var changed = p3 as Int
                // As in the grid body, when changed has none of the bits in 6 set, the padding is
                // compared with the last pass and 4 or 2 is ORed in before the skip check.
                if ((changed and 6) == 0) {
                    changed = changed or (if (composer.changed(paddingValues)) 4 else 2)
                }
                
                if (composer.shouldExecute(changed and 1, (changed and 0x13) != 18)) {
                    val companion = Modifier
                    // The column fills the available size first and is then inset by the padding,
                    // so the padding falls inside the filled area.
                    val modifier = OffsetKt.padding(SizeKt.fillMaxSize(companion, 1.0F), paddingValues)
                    // From here to the Updater calls, a column node is emitted by hand. The code
                    // computes the measure policy, key hash, locals and modifier, creates the node
                    // on first insertion or reuses the existing one, and then writes those values
                    // into it. The end(true) at the bottom of this branch closes the node, so
                    // every child composed before it is placed inside the column.
                    val columnPolicy = ColumnKt.columnMeasurePolicy(OffsetKt.Top, Alignment.Start, composer, 0)
                    val keyHash = composer.compositeKeyHashCode.hashCode()
                    val localMap = composer.currentCompositionLocalScope()
                    val materialized = ZIndexModifierKt.materializeModifier(composer, modifier)
                    val nodeConstructor = ComposeUiNode.Constructor
                    composer.startReusableNode()
                    // inserting is true the first time this position is composed, when there is no
                    // node yet to reuse.
                    if (composer.inserting) {
                        composer.createNode(nodeConstructor)
                    } else {
                        composer.useNode()
                    }
                    Updater.set_impl(composer, columnPolicy, ComposeUiNode.SetMeasurePolicy)
                    Updater.set_impl(composer, localMap, ComposeUiNode.SetResolvedCompositionLocals)
                    Updater.set_impl(composer, keyHash, ComposeUiNode.SetCompositeKeyHash)
                    Updater.reconcile_impl(composer, ComposeUiNode.ApplyOnDeactivatedNodeAssertion)
                    Updater.set_impl(composer, materialized, ComposeUiNode.SetModifier)
                    
                    // Ids of every schema in the UI state. They are used by the host filter and
                    // passed on to the list content.
                    val installedIds = uiState.value.allSchemas.map { it.schemaId }.toSet()
                    
                    // Keep only host schemas: no companion requirement, not a dependency,
                    // and canonical to themselves.
                    val hostSchemas = uiState.value.allSchemas.filter { meta ->
                        val schemaId = meta.schemaId
                        // A schema is dropped if it has a companion requirement, counts as a
                        // dependency, or does not resolve to exactly itself. For example, if
                        // canonicalIds returns two ids or none, singleOrNull yields null, which
                        // differs from the id, so the schema is dropped. A single id other than
                        // its own drops it as well.
                        !(CyimeInputDefaults.companionNeeds(schemaId) != null
                            || CyimeInputDefaults.isDependency(schemaId)
                            || CyimeInputDefaults.canonicalIds(listOf(schemaId), installedIds).singleOrNull() != schemaId)
                    }
                    // associateBy keeps the last schema for a repeated id, so duplicate ids leave
                    // one entry in the map.
                    val hostSchemaMap = hostSchemas.associateBy { it.schemaId }
                    
                    val allSchemas = uiState.value.allSchemas
                    val revision = orderRevision.intValue
                    // The ordered ids are recomputed only when the schema list or the order
                    // revision changes. Bumping orderRevision forces a fresh order even when the
                    // list is unchanged. Using or instead of || makes both changed calls run on
                    // every pass, which keeps the slot positions fixed.
                    val idsChanged = composer.changed(allSchemas) or composer.changed(revision)
                    var orderedIds = composer.rememberedValue()
                    if (idsChanged || orderedIds === empty) {
                        orderedIds = PluginEntries.orderedInstalledModeIds(context, uiState.value.allSchemas)
                        composer.updateRememberedValue(orderedIds)
                    }
                    val modeIds = orderedIds as List<*>
                    // A new set is built from enabledSchemas on every pass. It is used for
                    // filtering, for the reorder action and for the list content.
                    val enabledIds = uiState.value.enabledSchemas.toSet()
                    
                    // The language rank is keyed only on orderRevision. A change to the stored
                    // preference alone is not picked up until the revision changes.
                    val rankChanged = composer.changed(orderRevision.intValue)
                    var languageRank = composer.rememberedValue()
                    if (rankChanged || languageRank === empty) {
                        val stored = SettingsPreferences.getPrefsPublic(context)
                            .getString("input_language_order", "")
                        // getString defaults to an empty string, and a null result is also turned
                        // into one. "".lines() is a list holding one empty string, so
                        // languageOrder receives that list rather than an empty one.
                        val languageOrder = InputModes.languageOrder((stored ?: "").lines())
                        // The rank function is built from the parsed language order. The
                        // comparator and the list content both use it.
                        languageRank = InputModesRankLambda(0, languageOrder)
                        composer.updateRememberedValue(languageRank)
                    }
                    @Suppress("UNCHECKED_CAST")
                    val rankOf = languageRank as (Any?) -> Any?
                    
                    val enabledModeIds = modeIds.filter { id ->
                        id as String
                        // && binds tighter than ||. The English mode id passes when englishEnabled
                        // is true, and any id, English included, passes when it is both enabled
                        // and a host schema. For example, with englishEnabled false,
                        // "__xime_english" survives only if it is also in enabledIds and
                        // hostSchemaMap. englishEnabled must hold a Boolean and every id must be a
                        // String, or the casts throw.
                        id == "__xime_english" && englishEnabled.value as Boolean
                            || enabledIds.contains(id) && hostSchemaMap.containsKey(id)
                    }
                    // sortedWith is stable, so ids that compare equal keep the order that
                    // orderedInstalledModeIds produced.
                    val sortedIds = enabledModeIds.sortedWith(
                        SchemaSettingsSortComparator(rankOf, hostSchemaMap, 0),
                    )
                    
                    // The reorder action is rebuilt when the context instance, the uiState holder
                    // or the enabled set changes. It receives context, enabledIds, uiState,
                    // englishEnabled and orderRevision.
                    val reorderChanged = composer.changedInstance(context) or composer.changed(uiState) or
                        composer.changedInstance(enabledIds)
                    var onReorder = composer.rememberedValue()
                    if (reorderChanged || onReorder === empty) {
                        onReorder = `NavControllerImpl$$ExternalSyntheticLambda1`(
                            context, enabledIds, uiState, englishEnabled, orderRevision, 14,
                        )
                        composer.updateRememberedValue(onReorder)
                    }
                    @Suppress("UNCHECKED_CAST")
                    val dragState: DragOrderState =
                        Tags.rememberDragOrder(sortedIds, onReorder as (Any?) -> Any?, composer, 0)
                    val order = dragState.order
                    val listState = dragState.list
                    // The list modifier applies weight 1 around the gutter scroll modifier, which
                    // is tied to the same list state, and then adds 16dp of padding.
                    val listModifier = OffsetKt.`padding_VpY3zN4$default`(
                        InputPlanOutline.weight(
                            1.0F,
                            SettingsWidthLimitKt.`settingsGutterScroll$default`(companion, listState),
                            true,
                        ),
                        16.0F, 0.0F, 2,
                    )
                    
                    // The content lambda is rebuilt when any of these thirteen keys changes. or
                    // evaluates every call, so the slot count stays fixed. itemsState is captured
                    // but not keyed; it is a state holder, so the lambda reads its current value
                    // through the same holder.
                    val contentChanged = composer.changed(uiState) or composer.changedInstance(viewModel) or
                        composer.changedInstance(enabledIds) or composer.changedInstance(installedIds) or
                        composer.changedInstance(order) or composer.changedInstance(hostSchemaMap) or
                        composer.changedInstance(context) or composer.changed(dragState) or
                        composer.changedInstance(hostSchemas) or composer.changed(rankOf) or
                        composer.changed(contentState) or composer.changedInstance(localViewModel) or
                        composer.changed(lambda0)
                    var listContent = composer.rememberedValue()
                    if (contentChanged || listContent === empty) {
                        listContent = SchemaSettingsScreenListLambda(
                            order, hostSchemas, uiState, viewModel, enabledIds, installedIds, hostSchemaMap,
                            context, dragState, itemsState, rankOf, contentState, localViewModel, lambda0,
                        )
                        composer.updateRememberedValue(listContent)
                    }
                    @Suppress("UNCHECKED_CAST")
                    ViewPorts.LazyColumn(
                        listModifier, listState, null, null, null, null, false, null,
                        listContent as (Any?) -> Any?, composer, 0, 508,
                    )
                    
                    // Progress row shown while changes are applied or redeployed.
                    if (!uiState.value.isApplying && !uiState.value.isDeploying) {
                        // The two replace groups use different keys, so switching between the
                        // empty branch and the progress row replaces the row instead of updating
                        // it in place.
                        composer.startReplaceGroup(1172715098)
                        composer.end(false)
                    } else {
                        // The progress row is shown while either flag is set. Like the column, it
                        // is emitted by hand, and its end(true) closes the row node before
                        // end(false) closes this group.
                        composer.startReplaceGroup(1172181743)
                        val rowModifier = TestTagKt.testTag(
                            OffsetKt.padding_VpY3zN4(SizeKt.fillMaxWidth(companion, 1.0F), 16.0F, 12.0F),
                            "schema-applying",
                        )
                        // Children of the row are centered vertically: an 18dp spinner, an 8dp
                        // spacer, then the message.
                        val rowPolicy = RowKt.rowMeasurePolicy(
                            OffsetKt.Start_2, Alignment.CenterVertically, composer, 48,
                        )
                        val rowKeyHash = composer.compositeKeyHashCode.hashCode()
                        val rowLocalMap = composer.currentCompositionLocalScope()
                        val rowMaterialized = ZIndexModifierKt.materializeModifier(composer, rowModifier)
                        val rowConstructor = ComposeUiNode.Constructor
                        composer.startReusableNode()
                        if (composer.inserting) {
                            composer.createNode(rowConstructor)
                        } else {
                            composer.useNode()
                        }
                        Updater.set_impl(composer, rowPolicy, ComposeUiNode.SetMeasurePolicy)
                        Updater.set_impl(composer, rowLocalMap, ComposeUiNode.SetResolvedCompositionLocals)
                        Updater.set_impl(composer, rowKeyHash, ComposeUiNode.SetCompositeKeyHash)
                        Updater.reconcile_impl(composer, ComposeUiNode.ApplyOnDeactivatedNodeAssertion)
                        Updater.set_impl(composer, rowMaterialized, ComposeUiNode.SetModifier)
                        ProgressIndicatorKt.CircularProgressIndicator_4lLiAd8(
                            SizeKt.size_3ABfNKs(companion, 18.0F),
                            0L, 2.0F, 0L, 0, 0.0F, composer, 390, 58,
                        )
                        OffsetKt.Spacer(composer, SizeKt.width_3ABfNKs(companion, 8.0F))
                        // isDeploying wins when both flags are set. For example, with isApplying
                        // and isDeploying both true, the deploying message is shown.
                        UiTextKt.Text__4IGK_g(
                            if (uiState.value.isDeploying) "正在重新部署…" else "正在应用方案更改…",
                            null, 0L, 0L, null, null, 0L, null, null, 0L, 0, false, 0, 0, null,
                            (composer.consume(TypographyKt.LocalTypography) as Typography).bodyMedium,
                            composer, 0, 0, 65534,
                        )
                        composer.end(true)
                        composer.end(false)
                    }
                    // Closes the column node opened by startReusableNode above. It must come after
                    // the progress row so that the row stays a child of the column.
                    composer.end(true)
                } else {
                    // Skipping keeps the column, list and any progress row from the last pass, so
                    // changes reach the screen only through recomposition.
                    composer.skipToGroupEnd()
                }
            }
        }
        // Every body returns Unit; the Function3 result carries no value.
        return Unit
    }
}
