/*
 * Four composable bodies share one Function3, and classId picks the one that runs. Id 0 is the
 * device-host settings card, id 1 is a pinned-clipboard divider inside a staggered-grid item, id 2
 * is a three-row menu for handwriting samples, and any other id is a padded box hosting an Android
 * view. Each branch casts the five captured values and the flag to its own types, so an instance
 * works only when its id matches what it was built with. Invoke receives a receiver, the composer
 * and the changed bits. Each branch either emits its layout nodes or skips to the group end.
 */
package com.melrorio.xime.ui.settings

import android.content.Context
import androidx.arch.core.executor.TaskExecutor
import androidx.camera.camera2.pipe.RequestsKt
import androidx.camera.core.`CameraState$Type$EnumUnboxingLocalUtility`
import androidx.compose.foundation.ImageKt
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.`Arrangement$$ExternalSyntheticLambda1`
import androidx.compose.foundation.layout.BoxKt
import androidx.compose.foundation.layout.ColumnKt
import androidx.compose.foundation.layout.LayoutWeightElement
import androidx.compose.foundation.layout.OffsetKt
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.RowKt
import androidx.compose.foundation.layout.SizeKt
import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridItemScopeImpl
import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridState
import androidx.compose.foundation.text.`CoreTextFieldKt$$ExternalSyntheticLambda7`
import androidx.compose.material3.CardKt
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.ColorSchemeKt
import androidx.compose.material3.`SheetDefaultsKt$$ExternalSyntheticLambda2`
import androidx.compose.material3.Typography
import androidx.compose.material3.TypographyKt
import androidx.compose.runtime.Composer
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.Updater
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.ZIndexModifierKt
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorKt
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.platform.TestTagKt
import androidx.compose.ui.viewinterop.AndroidView_androidKt
import coil.request.`CachePolicy$EnumUnboxingLocalUtility`
import com.melrorio.xime.clipboard.ClipboardBoardContent
import com.melrorio.xime.clipboard.sync.HostedDevice
import com.melrorio.xime.ocr.`OcrCameraPanelKt$$ExternalSyntheticLambda23`
import com.melrorio.xime.ui.i18n.UiTextKt
import com.melrorio.xime.ui.menubar.ClipboardBoardViewKt
import com.melrorio.xime.ui.menubar.`ClipboardBoardViewKt$$ExternalSyntheticLambda61`
import com.melrorio.xime.ui.theme.CyMotion
import com.melrorio.xime.ui.theme.ExceptionsKt
import kotlinx.coroutines.CoroutineScope
import org.jcodings.util.ArrayReader

/* Shared composable body; classId selects which one runs. */
class DeviceHostPanelKtExternalSyntheticLambda3(
    @JvmField val classId: Int,
    @JvmField val first: Any?,
    @JvmField val second: Any?,
    @JvmField val third: Any?,
    @JvmField val fourth: Any?,
    @JvmField val fifth: Any?,
    @JvmField val flag: Boolean,
) : Function3<Any?, Any?, Any?, Any?> {

    /**
     * Builds the fallback branch. classId is fixed to 3, which matches none of 0, 1 or 2, and
     * text, state, intState, otherState and lastState land in first to fifth in the order the else
     * branch casts them back.
     */
    constructor(
        text: String?,
        flag: Boolean,
        state: MutableState<*>?,
        intState: MutableIntState?,
        otherState: MutableState<*>?,
        lastState: MutableState<*>?,
    ) : this(3, text, state, intState, otherState, lastState, flag)

    /**
     * Returns Unit after emitting UI. Every branch starts by casting its captured values, so an id
     * paired with values of the wrong types fails on a cast before anything is emitted.
     */
    override fun invoke(receiverArg: Any?, composerArg: Any?, changedArg: Any?): Any? {
        val companion = Modifier.Companion
        val empty = Composer.Companion.Empty
        when (classId) {
            // Device-host card: a padded column whose header row holds a text column and a switch.
            // When the switch is on, the message, a show-code button, a hint and one row per
            // hosted device follow.
            0 -> {
                val message = first as String
                val onShowCode = second as Function0<*>
                val devices = third as List<*>
                val onCheckedChange = fourth as Function1<*, *>
                val onDeviceAction = fifth as Function1<*, *>
                val composer = composerArg as GapComposer
                val changed = changedArg as Int
                val centerVertically = Alignment.Companion.CenterVertically
                // When shouldExecute declines, the else branch calls skipToGroupEnd, so the card's
                // earlier output stays as it was.
                if (composer.shouldExecute(changed and 1, (changed and 0x11) != 16)) {
                    val columnModifier = OffsetKt.padding_3ABfNKs(SizeKt.fillMaxWidth(companion, 1.0f), 16.0f)
                    // Children of the outer column are spaced 10 dp apart; the header row below
                    // uses 12 dp.
                    val columnArrangement = Arrangement.SpacedAligned(10.0f, true,
                        `Arrangement$$ExternalSyntheticLambda1`(2))
                    val start = Alignment.Companion.Start
                    val columnPolicy = ColumnKt.columnMeasurePolicy(columnArrangement, start, composer, 6)
                    val columnKeyHash = composer.compositeKeyHashCode.hashCode()
                    val columnLocals = composer.currentCompositionLocalScope()
                    val columnMaterialized = ZIndexModifierKt.materializeModifier(composer, columnModifier)
                    val constructor = ComposeUiNode.Companion.Constructor
                    composer.startReusableNode()
                    // On first composition the composer is inserting, so a new layout node is
                    // created; on later passes the node already at this slot is reused. The same
                    // pattern opens every node in this file.
                    if (composer.inserting) {
                        composer.createNode(constructor)
                    } else {
                        composer.useNode()
                    }
                    val setMeasurePolicy = ComposeUiNode.Companion.SetMeasurePolicy
                    // Measure policy, composition locals, key hash and materialized modifier are
                    // written onto the node just opened. They have to follow startReusableNode and
                    // come before the node's children are emitted.
                    Updater.set_impl(composer, columnPolicy, setMeasurePolicy)
                    val setLocals = ComposeUiNode.Companion.SetResolvedCompositionLocals
                    Updater.set_impl(composer, columnLocals, setLocals)
                    val setKeyHash = ComposeUiNode.Companion.SetCompositeKeyHash
                    Updater.set_impl(composer, columnKeyHash, setKeyHash)
                    val applyOnDeactivated = ComposeUiNode.Companion.ApplyOnDeactivatedNodeAssertion
                    Updater.reconcile_impl(composer, applyOnDeactivated)
                    val setModifier = ComposeUiNode.Companion.SetModifier
                    Updater.set_impl(composer, columnMaterialized, setModifier)
                    val rowModifier = SizeKt.fillMaxWidth(companion, 1.0f)
                    val rowPolicy = RowKt.rowMeasurePolicy(Arrangement.SpacedAligned(12.0f, true,
                        `Arrangement$$ExternalSyntheticLambda1`(2)), centerVertically, composer, 54)
                    val rowKeyHash = composer.compositeKeyHashCode.hashCode()
                    val rowLocals = composer.currentCompositionLocalScope()
                    val rowMaterialized = ZIndexModifierKt.materializeModifier(composer, rowModifier)
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode(constructor)
                    } else {
                        composer.useNode()
                    }
                    Updater.set_impl(composer, rowPolicy, setMeasurePolicy)
                    Updater.set_impl(composer, rowLocals, setLocals)
                    `CameraState$Type$EnumUnboxingLocalUtility`.m(rowKeyHash, composer, setKeyHash, composer,
                        applyOnDeactivated)
                    val weight = `CachePolicy$EnumUnboxingLocalUtility`.m(composer, rowMaterialized, setModifier,
                        1.0f, true)
                    val textColumnPolicy = ColumnKt.columnMeasurePolicy(OffsetKt.Top, start, composer, 0)
                    val textColumnKeyHash = composer.compositeKeyHashCode.hashCode()
                    val textColumnLocals = composer.currentCompositionLocalScope()
                    val textColumnMaterialized = ZIndexModifierKt.materializeModifier(composer, weight)
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode(constructor)
                    } else {
                        composer.useNode()
                    }
                    Updater.set_impl(composer, textColumnPolicy, setMeasurePolicy)
                    Updater.set_impl(composer, textColumnLocals, setLocals)
                    `CameraState$Type$EnumUnboxingLocalUtility`.m(textColumnKeyHash, composer, setKeyHash, composer,
                        applyOnDeactivated)
                    Updater.set_impl(composer, textColumnMaterialized, setModifier)
                    UiTextKt.Text__4IGK_g("\u5141\u8bb8\u5176\u4ed6\u8bbe\u5907\u8fde\u63a5", null, 0L, 0L, null,
                        null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 131070)
                    val typography = TypographyKt.LocalTypography
                    UiTextKt.Text__4IGK_g("\u540c\u4e00 Wi-Fi \u4e0b\u7684\u624b\u673a\u3001\u5e73\u677f\u76f4\u63a5\u540c\u6b65\u590d\u5236\u7684\u6587\u5b57",
                        null, 0L, 0L, null, null, 0L, null, null, 0L, 0, false, 0, 0, null,
                        (composer.consume(typography) as Typography).bodySmall, composer, 6, 0, 65534)
                    // Closes the text column. The switch that follows is its sibling inside the
                    // header row, and the next end(true) closes that row.
                    composer.end(true)
                    val switchModifier = TestTagKt.testTag(companion, "device-host-switch")
                    val enabled = flag
                    // The switch shows flag and reports toggles through onCheckedChange. It cannot
                    // change flag itself, so the section below appears only after the caller
                    // supplies a new instance with the new value.
                    CardKt.Switch(enabled, onCheckedChange, switchModifier, false, null, composer, 384, 120)
                    composer.end(true)
                    // Each side of this if opens a replace group with its own key, so turning the
                    // host on or off swaps the whole section rather than matching it against the
                    // other branch's slots.
                    if (enabled) {
                        composer.startReplaceGroup(2100378988)
                        // An empty message shows nothing. Otherwise it is drawn in bodyMedium
                        // above the show-code button.
                        if (message.length > 0) {
                            composer.startReplaceGroup(1314680808)
                            UiTextKt.Text__4IGK_g(message, null, 0L, 0L, null, null, 0L, null, null, 0L, 0, false, 0,
                                0, null, (composer.consume(typography) as Typography).bodyMedium, composer, 0, 0,
                                65534)
                        } else {
                            composer.startReplaceGroup(2100454163)
                        }
                        composer.end(false)
                        CardKt.Button(onShowCode,
                            TestTagKt.testTag(SizeKt.fillMaxWidth(companion, 1.0f), "device-host-show-code"),
                            false, null, null, null, null, null,
                            DoublePinyinSettingsScreenKt.`_lambda$_541094054`, composer, 805306416, 508)
                        UiTextKt.Text__4IGK_g("\u5728\u53e6\u4e00\u53f0\u8bbe\u5907\u4e0a\u70b9\u201c\u626b\u7801\u6dfb\u52a0\u53e6\u4e00\u53f0\u8bbe\u5907\u201d\uff0c\u626b\u8fd9\u4e2a\u4e8c\u7ef4\u7801\u3002",
                            null, 0L, 0L, null, null, 0L, null, null, 0L, 0, false, 0, 0, null,
                            (composer.consume(typography) as Typography).bodyMedium, composer, 6, 0, 65534)
                        // The device list is cast to HostedDevice, and an empty list emits no
                        // rows. Each row is a full-width node: the device name takes the remaining
                        // width and an action button sits at the end.
                        for (device in devices as Iterable<HostedDevice>) {
                            val deviceRowModifier = SizeKt.fillMaxWidth(companion, 1.0f)
                            val deviceRowPolicy = RowKt.rowMeasurePolicy(OffsetKt.Start_2, centerVertically,
                                composer, 48)
                            val deviceRowKeyHash = composer.compositeKeyHashCode.hashCode()
                            val deviceRowLocals = composer.currentCompositionLocalScope()
                            val deviceRowMaterialized = ZIndexModifierKt.materializeModifier(composer,
                                deviceRowModifier)
                            val deviceConstructor = ComposeUiNode.Companion.Constructor
                            composer.startReusableNode()
                            if (composer.inserting) {
                                composer.createNode(deviceConstructor)
                            } else {
                                composer.useNode()
                            }
                            Updater.set_impl(composer, deviceRowPolicy, ComposeUiNode.Companion.SetMeasurePolicy)
                            Updater.set_impl(composer, deviceRowLocals,
                                ComposeUiNode.Companion.SetResolvedCompositionLocals)
                            Updater.set_impl(composer, deviceRowKeyHash, ComposeUiNode.Companion.SetCompositeKeyHash)
                            Updater.reconcile_impl(composer, ComposeUiNode.Companion.ApplyOnDeactivatedNodeAssertion)
                            Updater.set_impl(composer, deviceRowMaterialized, ComposeUiNode.Companion.SetModifier)
                            UiTextKt.Text__4IGK_g(device.name, LayoutWeightElement(1.0f, true), 0L, 0L, null,
                                null, 0L, null, null, 0L, 0, false, 0, 0, null,
                                (composer.consume(TypographyKt.LocalTypography) as Typography).titleMedium,
                                composer, 0, 0, 65532)
                            // The per-device callback is remembered in its own slot. It is rebuilt
                            // only when onDeviceAction or the device instance changes, so
                            // otherwise the button keeps getting the same function object across
                            // recompositions.
                            val deviceChanged = composer.changed(onDeviceAction) or composer.changedInstance(device)
                            var deviceAction = composer.rememberedValue()
                            if (deviceChanged || deviceAction === empty) {
                                deviceAction = `AboutScreenKt$$ExternalSyntheticLambda18`(onDeviceAction, device, 20)
                                composer.updateRememberedValue(deviceAction)
                            }
                            CardKt.TextButton(deviceAction as Function0<*>, null, false, null, null, null,
                                DoublePinyinSettingsScreenKt.`_lambda$_391735003`, composer, 805306368, 510)
                            composer.end(true)
                        }
                        // Closes the replace group opened for the enabled section.
                        composer.end(false)
                    } else {
                        composer.startReplaceGroup(2101123763)
                        composer.end(false)
                    }
                    // Closes the outer column opened at the start of this branch.
                    composer.end(true)
                } else {
                    composer.skipToGroupEnd()
                }
            }
            // Grid item for the pinned part of the clipboard board. It draws a plain divider when
            // pins cannot be collapsed, and otherwise a fold divider that reports how many pins
            // are hidden.
            1 -> {
                val content = first as ClipboardBoardContent
                val scheme = second as ColorScheme
                val scope = third as CoroutineScope
                val gridState = fourth as LazyStaggeredGridState
                val foldState = fifth as MutableState<*>
                val itemScope = receiverArg as LazyStaggeredGridItemScopeImpl
                val composer = composerArg as GapComposer
                var changed = changedArg as Int
                // If the caller left the receiver's change bits unset, the composer compares
                // itemScope itself and records 4 for changed or 2 for unchanged. This lets the
                // skip check below cover the item scope too.
                if ((changed and 6) == 0) {
                    changed = changed or (if (composer.changed(itemScope)) 4 else 2)
                }
                if (composer.shouldExecute(changed and 1, (changed and 0x13) != 18)) {
                    val easing = CyMotion.Standard
                    // The item animates with CyMotion.panel(flag). The same flag is passed again
                    // as the fold divider's first argument.
                    val itemModifier = LazyStaggeredGridItemScopeImpl.`animateItem$default`(itemScope,
                        CyMotion.panel(flag))
                    // A non-collapsible pin section gets only a thin divider, tinted onSurface at
                    // 18 percent alpha.
                    if (!content.pinsCollapsible) {
                        composer.startReplaceGroup(-293263108)
                        CardKt.HorizontalDivider_9IZ8Weo(TestTagKt.testTag(itemModifier, "clipboard-pins-divider"),
                            0.5f, Color.`copy_wmQWz5c$default`(scheme.onSurface, 0.18f), composer, 48, 0)
                        composer.end(false)
                    } else {
                        composer.startReplaceGroup(-293257038)
                        // hiddenCount is the total pinned count minus the pins currently in the
                        // list. For example, pinnedCount 7 with 3 entries in pinned gives 4.
                        val hiddenCount = content.pinnedCount - content.pinned.size
                        val onSurface = scheme.onSurface
                        // The toggle callback captures scope, gridState and foldState and is
                        // rebuilt when any of the three changes.
                        val toggleChanged = composer.changedInstance(scope) or composer.changed(gridState) or
                            composer.changed(foldState)
                        var onToggle = composer.rememberedValue()
                        if (toggleChanged || onToggle === empty) {
                            onToggle = `ClipboardBoardViewKt$$ExternalSyntheticLambda61`(foldState, scope, gridState, 1)
                            composer.updateRememberedValue(onToggle)
                        }
                        ClipboardBoardViewKt.PinsFoldDivider_cf5BqRc(flag, hiddenCount, onSurface, itemModifier,
                            onToggle as Function0<*>, composer, 0)
                        composer.end(false)
                    }
                } else {
                    composer.skipToGroupEnd()
                }
            }
            // Menu of three compact rows for handwriting samples. Each row has its own icon and a
            // callback remembered in its own slot.
            2 -> {
                val context = first as Context
                val model = second as HandwritingTrainingViewModel
                val menuState = third as MutableState<*>
                val shareState = fourth as MutableState<*>
                val clearState = fifth as MutableState<*>
                val composer = composerArg as GapComposer
                val changed = changedArg as Int
                if (composer.shouldExecute(changed and 1, (changed and 0x11) != 16)) {
                    val iosShare = RequestsKt.getIosShare()
                    // The share callback depends on flag, context and model, so a change in any of
                    // them replaces it. shareState and menuState are captured but are not part of
                    // that check.
                    val shareChanged = composer.changed(flag) or composer.changedInstance(context) or
                        composer.changedInstance(model)
                    var onShare = composer.rememberedValue()
                    if (shareChanged || onShare === empty) {
                        onShare = `SheetDefaultsKt$$ExternalSyntheticLambda2`(6, shareState, menuState, model, context,
                            flag)
                        composer.updateRememberedValue(onShare)
                    }
                    ExceptionsKt.CompactMenuRow_88mDfTA("\u5206\u4eab\u6837\u672c\u6587\u4ef6", onShare as Function0<*>,
                        null, iosShare, false, null, null, 0L, composer, 6, 244)
                    val saveAlt = ArrayReader.getSaveAlt()
                    val modelChanged = composer.changedInstance(model)
                    var onExport = composer.rememberedValue()
                    // The export callback captures model and menuState and is rebuilt only when
                    // the model instance changes.
                    if (modelChanged || onExport === empty) {
                        onExport = `HandwritingTrainingScreenKt$$ExternalSyntheticLambda19`(model, menuState, 3)
                        composer.updateRememberedValue(onExport)
                    }
                    ExceptionsKt.CompactMenuRow_88mDfTA("\u5bfc\u51fa\u5230\u4e0b\u8f7d\u76ee\u5f55",
                        onExport as Function0<*>, null, saveAlt, false, null, null, 0L, composer, 6, 244)
                    val delete = TaskExecutor.getDelete()
                    val error = (composer.consume(ColorSchemeKt.LocalColorScheme) as ColorScheme).error
                    var onClear = composer.rememberedValue()
                    // The clear callback has no change check. It is built on first composition and
                    // the same instance is reused after that.
                    if (onClear === empty) {
                        onClear = `OcrCameraPanelKt$$ExternalSyntheticLambda23`(menuState, clearState, 15)
                        composer.updateRememberedValue(onClear)
                    }
                    // Only this row passes the theme's error color; the other two rows pass 0L in
                    // that position.
                    ExceptionsKt.CompactMenuRow_88mDfTA("\u6e05\u7a7a\u5168\u90e8\u6837\u672c", onClear as Function0<*>,
                        null, delete, false, null, null, error, composer, 54, 116)
                } else {
                    composer.skipToGroupEnd()
                }
            }
            else -> {
                // Fallback branch, built by the secondary constructor. It is a box that fills the
                // available size inside the padding given as receiver, paints
                // surfaceContainerLowest behind itself and hosts an Android view.
                val text = first as String
                val state = second as MutableState<*>
                val intState = third as MutableIntState
                val otherState = fourth as MutableState<*>
                val lastState = fifth as MutableState<*>
                val padding = receiverArg as PaddingValues
                val composer = composerArg as GapComposer
                var changed = changedArg as Int
                // As in branch 1, the padding receiver is compared here when the caller did not
                // supply its change bits.
                if ((changed and 6) == 0) {
                    changed = changed or (if (composer.changed(padding)) 4 else 2)
                }
                if (composer.shouldExecute(changed and 1, (changed and 0x13) != 18)) {
                    val boxModifier = ImageKt.background_bw27NRU(OffsetKt.padding(SizeKt.fillMaxSize(companion,
                        1.0f), padding),
                        (composer.consume(ColorSchemeKt.LocalColorScheme) as ColorScheme).surfaceContainerLowest,
                        ColorKt.RectangleShape)
                    val boxPolicy = BoxKt.maybeCachedBoxMeasurePolicy(Alignment.Companion.TopStart, false)
                    val keyHash = composer.compositeKeyHashCode.hashCode()
                    val locals = composer.currentCompositionLocalScope()
                    val materialized = ZIndexModifierKt.materializeModifier(composer, boxModifier)
                    val constructor = ComposeUiNode.Companion.Constructor
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode(constructor)
                    } else {
                        composer.useNode()
                    }
                    Updater.set_impl(composer, boxPolicy, ComposeUiNode.Companion.SetMeasurePolicy)
                    Updater.set_impl(composer, locals, ComposeUiNode.Companion.SetResolvedCompositionLocals)
                    Updater.set_impl(composer, keyHash, ComposeUiNode.Companion.SetCompositeKeyHash)
                    Updater.reconcile_impl(composer, ComposeUiNode.Companion.ApplyOnDeactivatedNodeAssertion)
                    Updater.set_impl(composer, materialized, ComposeUiNode.Companion.SetModifier)
                    // The view factory is remembered and rebuilt only when text changes. flag and
                    // the four states are captured at that moment, so new instances of them alone
                    // do not produce a new factory.
                    val textChanged = composer.changed(text)
                    var factory = composer.rememberedValue()
                    if (textChanged || factory === empty) {
                        factory = `CoreTextFieldKt$$ExternalSyntheticLambda7`(2, text, state, intState, otherState,
                            lastState, flag)
                        composer.updateRememberedValue(factory)
                    }
                    // AndroidView builds its view from the remembered factory and fills the box.
                    AndroidView_androidKt.AndroidView(factory as Function1<*, *>, SizeKt.fillMaxSize(companion, 1.0f),
                        null, composer, 48, 4)
                    // Closes the box node.
                    composer.end(true)
                } else {
                    composer.skipToGroupEnd()
                }
            }
        }
        // Every branch ends here, returning Unit because Function3 requires a return value.
        return Unit
    }
}
