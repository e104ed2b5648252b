/*
 * Builds parts of a Compose settings screen from one function object whose classId picks the
 * content: 0 draws a titled section whose body is a classId 2 instance, 1 draws the scrolling
 * screen body inside the padding it receives, and any other value lists three settings items. The
 * same three callbacks are carried into every case, and case 1 also passes them into its own
 * sections. Cases 0 and 2 read only the composer and flags, while case 1 also needs a
 * PaddingValues in p1.
 */
package com.melrorio.xime.ui.settings

import androidx.camera.camera2.pipe.InputRequest
import androidx.compose.foundation.`ClickableKt$$ExternalSyntheticLambda1`
import androidx.compose.foundation.ImageKt
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.`Arrangement$$ExternalSyntheticLambda1`
import androidx.compose.foundation.layout.ColumnKt
import androidx.compose.foundation.layout.ColumnMeasurePolicy
import androidx.compose.foundation.layout.OffsetKt
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.SizeKt
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Updater
import androidx.compose.runtime.internal.PersistentCompositionLocalHashMap
import androidx.compose.runtime.internal.Thread_jvmKt
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.ZIndexModifierKt
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.PathBuilder
import androidx.compose.ui.node.ComposeUiNode
import androidx.sqlite.SQLite

import coil.decode.DecodeUtils

class LanguageSettingsSectionsLambda(
    val classId: Int,
    val onImport: () -> Unit,
    val onInstalled: () -> Unit,
    val onDoublePinyin: () -> Unit,
) : Function3<Any?, Any?, Any?, Unit> {

    /**
     * p2 is always the composer and p3 the changed flags as an Int; a value of the wrong type in
     * any cast throws ClassCastException.
     */
    override fun invoke(p1: Any?, p2: Any?, p3: Any?) {
        when (classId) {
            0 -> {
                val gapComposer = p2 as GapComposer
                val changedFlags = p3 as Int
                // No parameter is compared here, so the body runs unless the bits under 0x11 are
                // exactly 0x10; for example flags 0x10 allow a skip and 0x11 force a run.
                val shouldRun = (changedFlags and 0x11) != 0x10
                if (gapComposer.shouldExecute(changedFlags and 0x1, shouldRun)) {
                    // The section body is another instance of this class with classId 2 and the
                    // same callbacks, wrapped by rememberComposableLambda so one lambda object is
                    // kept across recompositions.
                    PluginEntries.SettingsSection("\u65b9\u6848", null,
                        Thread_jvmKt.rememberComposableLambda(-601441249,
                            LanguageSettingsSectionsLambda(2, onImport, onInstalled, onDoublePinyin), gapComposer),
                        gapComposer, 390, 2)
                } else {
                    gapComposer.skipToGroupEnd()
                }
            }
            1 -> {
                // p1 must be PaddingValues here, supplied by the caller as the space to keep
                // around the content.
                val values = p1 as PaddingValues
                val gapComposer = p2 as GapComposer
                var changedFlags = p3 as Int
                // If the caller left bits 0x6 clear, the composer compares the padding values with
                // the last ones and records 0x4 for changed or 0x2 for unchanged; only a result of
                // 0x12 under mask 0x13 then permits a skip.
                if ((changedFlags and 0x6) == 0) {
                    changedFlags = changedFlags or (if (gapComposer.changed(values)) 0x4 else 0x2)
                }
                val shouldRun = (changedFlags and 0x13) != 0x12
                if (gapComposer.shouldExecute(changedFlags and 0x1, shouldRun)) {
                    // Modifier order matters: fill the size, step inside the given padding, make
                    // the area scroll vertically with a remembered scroll state, then inset the
                    // scrolled content by 16 on every side so that margin scrolls with it.
                    val modifier = OffsetKt.padding_3ABfNKs(ImageKt.`verticalScroll$default`(OffsetKt.padding(SizeKt.fillMaxSize(Modifier.Companion,
                        1.0f), values), ImageKt.rememberScrollState(gapComposer), 14), 16.0f)
                    // Children stack top to bottom, start-aligned, with 16 between them.
                    val policy: ColumnMeasurePolicy = ColumnKt.columnMeasurePolicy(Arrangement.SpacedAligned(16.0f,
                        true, `Arrangement$$ExternalSyntheticLambda1`(2)), Alignment.Companion.Start, gapComposer, 6)
                    // The key hash, composition locals and materialized modifier are gathered
                    // before the node is started because the updaters below write them into it.
                    val keyHash = gapComposer.compositeKeyHashCode.hashCode()
                    val localMap: PersistentCompositionLocalHashMap = gapComposer.currentCompositionLocalScope()
                    val materialized = ZIndexModifierKt.materializeModifier(gapComposer, modifier)
                    val constructor = ComposeUiNode.Companion.Constructor
                    // Emits the column layout node inline.
                    gapComposer.startReusableNode()
                    // A new layout node is created only while inserting; on recomposition the
                    // existing node is reused and each Updater.set_impl writes only values that
                    // differ.
                    if (gapComposer.inserting) {
                        gapComposer.createNode(constructor)
                    } else {
                        gapComposer.useNode()
                    }
                    Updater.set_impl(gapComposer, policy, ComposeUiNode.Companion.SetMeasurePolicy)
                    Updater.set_impl(gapComposer, localMap, ComposeUiNode.Companion.SetResolvedCompositionLocals)
                    Updater.set_impl(gapComposer, keyHash, ComposeUiNode.Companion.SetCompositeKeyHash)
                    Updater.reconcile_impl(gapComposer, ComposeUiNode.Companion.ApplyOnDeactivatedNodeAssertion)
                    Updater.set_impl(gapComposer, materialized, ComposeUiNode.Companion.SetModifier)
                    // Everything emitted from here until end(true) becomes a child of the column,
                    // in this order: HandwritingSettings, then two sections.
                    LayoutDisplaySettingsScreenKt.HandwritingSettings(gapComposer, 0)
                    PluginEntries.SettingsSection("\u624b\u5199\u6a21\u578b", null,
                        Thread_jvmKt.rememberComposableLambda(1340653525,
                            `ClickableKt$$ExternalSyntheticLambda1`(5, onImport), gapComposer), gapComposer, 390, 2)
                    // This section's body captures both onInstalled and onDoublePinyin, while the
                    // previous one captures only onImport.
                    PluginEntries.SettingsSection("\u6539\u8fdb\u624b\u5199", null,
                        Thread_jvmKt.rememberComposableLambda(-1725530932,
                            `ClickableKt$$ExternalSyntheticLambda1`(onInstalled, onDoublePinyin), gapComposer), gapComposer,
                        390, 2)
                    // end(true) closes the node opened by startReusableNode; leaving it out would
                    // unbalance the composer's group stack.
                    gapComposer.end(true)
                } else {
                    gapComposer.skipToGroupEnd()
                }
            }
            else -> {
                // Reached for classId 2 and for any other value that is not 0 or 1.
                val gapComposer = p2 as GapComposer
                val changedFlags = p3 as Int
                val shouldRun = (changedFlags and 0x11) != 0x10
                if (gapComposer.shouldExecute(changedFlags and 0x1, shouldRun)) {
                    // Each item gets an icon, two strings and one callback; this first item takes
                    // onImport and the next takes onInstalled.
                    PluginEntries.SettingsItem(InputRequest.getDownload(), "\u5bfc\u5165\u65b9\u6848",
                        "\u9009 Rime \u65b9\u6848\u6587\u4ef6\u6216\u538b\u7f29\u5305\u5bfc\u5165", onImport, true,
                        null, null, null, gapComposer, 25008, 224)
                    PluginEntries.SettingsItem(SQLite.getInventory(), "\u5df2\u5b89\u88c5\u7684\u65b9\u6848",
                        "\u542f\u7528\u3001\u505c\u7528\u548c\u6392\u5e8f\u8f93\u5165\u65b9\u6848", onInstalled, true,
                        null, null, null, gapComposer, 25008, 224)
                    // The two-tone icon is built once and cached.
                    var vector: ImageVector? = DecodeUtils._viewModule
                    // DecodeUtils._viewModule is a static slot, so only the first composition that
                    // finds it null pays for building the vector.
                    if (vector == null) {
                        // The viewport is 24 by 24 units, so every coordinate below lies between 0
                        // and 24.
                        val builder = ImageVector.Builder("TwoTone.ViewModule", 24.0f, 24.0f,
                            24.0f, 24.0f, 0L, 0, false, 96)
                        val black = Color.Black
                        val color = SolidColor(black)
                        // This path holds six 3.33-wide cells in a 3 by 2 grid: columns span 5 to
                        // 8.33, 10.33 to 13.67 and 15.67 to 19, rows span 7 to 11 and 13 to 17,
                        // leaving gaps of 2.
                        val builder1 = PathBuilder()
                        builder1.moveTo(19.0f, 11.0f)
                        builder1.horizontalLineToRelative(-3.33f)
                        builder1.verticalLineTo(7.0f)
                        builder1.horizontalLineTo(19.0f)
                        builder1.verticalLineTo(11.0f)
                        builder1.close()
                        builder1.moveTo(13.67f, 11.0f)
                        builder1.horizontalLineToRelative(-3.33f)
                        builder1.verticalLineTo(7.0f)
                        builder1.horizontalLineToRelative(3.33f)
                        builder1.verticalLineTo(11.0f)
                        builder1.close()
                        builder1.moveTo(8.33f, 7.0f)
                        builder1.verticalLineToRelative(4.0f)
                        builder1.horizontalLineTo(5.0f)
                        builder1.verticalLineTo(7.0f)
                        builder1.horizontalLineTo(8.33f)
                        builder1.close()
                        builder1.moveTo(5.0f, 17.0f)
                        builder1.verticalLineToRelative(-4.0f)
                        builder1.horizontalLineToRelative(3.33f)
                        builder1.verticalLineToRelative(4.0f)
                        builder1.horizontalLineTo(5.0f)
                        builder1.close()
                        builder1.moveTo(10.33f, 17.0f)
                        builder1.verticalLineToRelative(-4.0f)
                        builder1.horizontalLineToRelative(3.33f)
                        builder1.verticalLineToRelative(4.0f)
                        builder1.horizontalLineTo(10.33f)
                        builder1.close()
                        builder1.moveTo(15.67f, 17.0f)
                        builder1.verticalLineToRelative(-4.0f)
                        builder1.horizontalLineTo(19.0f)
                        builder1.verticalLineToRelative(4.0f)
                        builder1.horizontalLineTo(15.67f)
                        builder1.close()
                        // This path is filled black at 0.3 alpha, making it the pale tone of the
                        // two.
                        ImageVector.Builder.`addPath_oIyEayM$default`(builder, builder1._nodes, 0, color, 0.3f, null,
                            0.3f, 1.0f, 0, 2, 1.0f, 14336)
                        val color1 = SolidColor(black)
                        val builder2 = PathBuilder()
                        // The second path starts with a frame from 3 to 21 across and 5 to 19
                        // down, a margin of 2 around the grid, then repeats the same six cells.
                        builder2.moveTo(3.0f, 5.0f)
                        builder2.verticalLineToRelative(14.0f)
                        builder2.horizontalLineToRelative(18.0f)
                        builder2.verticalLineTo(5.0f)
                        builder2.horizontalLineTo(3.0f)
                        builder2.close()
                        builder2.moveTo(19.0f, 11.0f)
                        builder2.horizontalLineToRelative(-3.33f)
                        builder2.verticalLineTo(7.0f)
                        builder2.horizontalLineTo(19.0f)
                        builder2.verticalLineTo(11.0f)
                        builder2.close()
                        builder2.moveTo(13.67f, 11.0f)
                        builder2.horizontalLineToRelative(-3.33f)
                        builder2.verticalLineTo(7.0f)
                        builder2.horizontalLineToRelative(3.33f)
                        builder2.verticalLineTo(11.0f)
                        builder2.close()
                        builder2.moveTo(8.33f, 7.0f)
                        builder2.verticalLineToRelative(4.0f)
                        builder2.horizontalLineTo(5.0f)
                        builder2.verticalLineTo(7.0f)
                        builder2.horizontalLineTo(8.33f)
                        builder2.close()
                        builder2.moveTo(5.0f, 17.0f)
                        builder2.verticalLineToRelative(-4.0f)
                        builder2.horizontalLineToRelative(3.33f)
                        builder2.verticalLineToRelative(4.0f)
                        builder2.horizontalLineTo(5.0f)
                        builder2.close()
                        builder2.moveTo(10.33f, 17.0f)
                        builder2.verticalLineToRelative(-4.0f)
                        builder2.horizontalLineToRelative(3.33f)
                        builder2.verticalLineToRelative(4.0f)
                        builder2.horizontalLineTo(10.33f)
                        builder2.close()
                        builder2.moveTo(15.67f, 17.0f)
                        builder2.verticalLineToRelative(-4.0f)
                        builder2.horizontalLineTo(19.0f)
                        builder2.verticalLineToRelative(4.0f)
                        builder2.horizontalLineTo(15.67f)
                        builder2.close()
                        // Added after the pale path at full alpha, this gives the second, darker
                        // tone.
                        ImageVector.Builder.`addPath_oIyEayM$default`(builder, builder2._nodes, 0, color1, 1.0f, null,
                            1.0f, 1.0f, 0, 2, 1.0f, 14336)
                        // Storing the result makes the null check above skip the build on later
                        // compositions.
                        vector = builder.build()
                        DecodeUtils._viewModule = vector
                    }
                    // The double pinyin item takes the cached vector and onDoublePinyin.
                    PluginEntries.SettingsItem(vector, "\u53cc\u62fc\u65b9\u6848",
                        "\u9009\u62e9\u53cc\u62fc\u65b9\u6848\uff0c\u6216\u81ea\u5efa\u65b9\u6848", onDoublePinyin, true,
                        null, null, null, gapComposer, 25008, 224)
                } else {
                    // The earlier output of the item list is kept as is.
                    gapComposer.skipToGroupEnd()
                }
            }
        }
    }
}
