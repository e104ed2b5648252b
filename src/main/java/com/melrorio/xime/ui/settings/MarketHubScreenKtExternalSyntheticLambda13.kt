/*
 * Composes one of two layouts, chosen by which constructor built the instance: a market screen
 * body that takes padding values as receiver, or a double pinyin key grid that takes a constraints
 * scope. Both constructors fill the same seven fields with different values, so invoke casts each
 * field back to the type its variant stored. The pager branch shares one pager state between the
 * tab row content and the pager, and hands the page callbacks to the page content. The grid branch
 * sizes keys from the available width and gives each character a bordered, optionally clickable
 * Surface.
 */
package com.melrorio.xime.ui.settings

import androidx.compose.foundation.ImageKt
import androidx.compose.foundation.layout.`Arrangement$$ExternalSyntheticLambda1`
import androidx.compose.foundation.layout.`Arrangement$SpacedAligned`
import androidx.compose.foundation.layout.BoxWithConstraintsScopeImpl
import androidx.compose.foundation.layout.ColumnKt
import androidx.compose.foundation.layout.OffsetKt
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.RowKt
import androidx.compose.foundation.layout.SizeKt
import androidx.compose.foundation.pager.DefaultPagerState
import androidx.compose.foundation.shape.RoundedCornerShapeKt
import androidx.compose.material3.CardKt
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.ColorSchemeKt
import androidx.compose.material3.SurfaceKt
import androidx.compose.material3.`TextKt$$ExternalSyntheticLambda5`
import androidx.compose.runtime.Composer
import androidx.compose.runtime.`Composer$Companion`
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Updater
import androidx.compose.runtime.internal.Thread_jvmKt
import androidx.compose.ui.`Alignment$Companion`
import androidx.compose.ui.Modifier
import androidx.compose.ui.`Modifier$Companion`
import androidx.compose.ui.ZIndexModifierKt
import androidx.compose.ui.node.`ComposeUiNode$Companion`
import androidx.compose.ui.platform.TestTagKt
import androidx.compose.ui.semantics.SemanticsModifierKt

import com.melrorio.xime.model.`InputPlan$$ExternalSyntheticOutline0`
import com.melrorio.xime.settings.DoublePinyinScheme
import com.melrorio.xime.ui.caption.`CaptionScreenKt$$ExternalSyntheticLambda50`

import kotlinx.coroutines.CoroutineScope

import org.jcodings.util.ArrayReader

class `MarketHubScreenKt$$ExternalSyntheticLambda13` : Function3<Any?, Composer, Int, Unit> {
    /**
     * 0 selects the pager layout and 1 the key grid; each constructor sets its own value.
     */
    @JvmField val `$r8$classId`: Int
    /**
     * Selected tab index in the pager layout, column count in the key grid.
     */
    @JvmField val `f$0`: Int
    /**
     * f$1 to f$6 hold different types in each variant; the constructors show which value lands in
     * which field.
     */
    @JvmField val `f$1`: Any?
    @JvmField val `f$2`: Any?
    @JvmField val `f$3`: Function1<*, *>?
    @JvmField val `f$4`: Any?
    @JvmField val `f$5`: Any?
    @JvmField val `f$6`: Any?

    constructor(
        selectedTab: Int,
        pagerState: DefaultPagerState,
        scope: CoroutineScope,
        pageCallback: Function1<*, *>,
        pageAction: Function0<*>,
        secondPageCallback: Function1<*, *>,
        thirdPageCallback: Function1<*, *>,
    ) {
        // Pager variant: the tab index, pager state and scope feed the tab row, and the three
        // callbacks and the action feed the page content.
        `$r8$classId` = 0
        `f$0` = selectedTab
        `f$1` = pagerState
        `f$2` = scope
        `f$3` = pageCallback
        `f$4` = pageAction
        `f$5` = secondPageCallback
        `f$6` = thirdPageCallback
    }

    /**
     * Key-grid variant. rows holds one string per keyboard row, and keyInfo needs an entry for
     * every character of those rows because invoke looks each one up with getValue. onKeyClick may
     * be null, and then no key is clickable.
     */
    constructor(
        columns: Int,
        rows: List<*>,
        rowList: ArrayList<*>?,
        keyInfo: LinkedHashMap<*, *>,
        scheme: DoublePinyinScheme,
        selectedKey: Char?,
        onKeyClick: Function1<*, *>?,
    ) {
        `$r8$classId` = 1
        `f$0` = columns
        `f$1` = rows
        `f$2` = rowList
        // The order differs from the pager constructor: keyInfo and scheme go into f$5 and f$6,
        // selectedKey into f$4 and onKeyClick into f$3, which is where invoke reads them back.
        `f$5` = keyInfo
        `f$6` = scheme
        `f$4` = selectedKey
        `f$3` = onKeyClick
    }

    @Suppress("UNCHECKED_CAST")
    override fun invoke(receiver: Any?, composer: Composer, changed: Int) {
        // f$3 is the first page callback in the pager variant and the optional key-click callback
        // in the grid variant; both branches read it from here.
        val function = `f$3`
        when (`$r8$classId`) {
            0 -> {
                val pagerState = `f$1` as DefaultPagerState
                val scope = `f$2` as CoroutineScope
                val pageAction = `f$4` as Function0<*>
                val secondPageCallback = `f$5` as Function1<*, *>
                val thirdPageCallback = `f$6` as Function1<*, *>
                val paddingValues = receiver as PaddingValues
                var flags = changed
                // When the caller passed no state for the receiver in the bits masked by 6, it is
                // checked here: 4 marks it changed and 2 unchanged.
                if ((flags and 6) == 0) {
                    flags = flags or if ((composer as GapComposer).changed(paddingValues)) 4 else 2
                }
                // Only a masked value of exactly 18 lets the body skip; for example flags of 2
                // mask to 2, so the body runs.
                val shouldRun = (flags and 0x13) != 18
                val gapComposer = composer as GapComposer
                if (gapComposer.shouldExecute(flags and 1, shouldRun)) {
                    // Tab row above a horizontal pager of market pages.
                    val companion = `Modifier$Companion`.`$$INSTANCE`
                    // The column fills the whole area and is then inset by the padding received as
                    // receiver.
                    val modifierPadding = OffsetKt.padding(SizeKt.fillMaxSize(companion, 1.0f), paddingValues)
                    val columnPolicy = ColumnKt.columnMeasurePolicy(
                        OffsetKt.Top,
                        `Alignment$Companion`.Start, gapComposer, 0
                    )
                    val hashCode = gapComposer.compositeKeyHashCode.hashCode()
                    val localScope = gapComposer.currentCompositionLocalScope()
                    val materializedModifier = ZIndexModifierKt.materializeModifier(gapComposer, modifierPadding)
                    val constructor = `ComposeUiNode$Companion`.Constructor
                    // Opens a layout node, created while the composer is inserting and reused
                    // otherwise. The Updater calls then store the measure policy, locals, key hash
                    // and modifier on it, and end(true) closes it after the children.
                    gapComposer.startReusableNode()
                    if (gapComposer.inserting) {
                        gapComposer.createNode(constructor)
                    } else {
                        gapComposer.useNode()
                    }
                    Updater.set_impl(gapComposer, columnPolicy, `ComposeUiNode$Companion`.SetMeasurePolicy)
                    Updater.set_impl(gapComposer, localScope, `ComposeUiNode$Companion`.SetResolvedCompositionLocals)
                    Updater.set_impl(gapComposer, hashCode, `ComposeUiNode$Companion`.SetCompositeKeyHash)
                    Updater.reconcile_impl(gapComposer, `ComposeUiNode$Companion`.ApplyOnDeactivatedNodeAssertion)
                    Updater.set_impl(gapComposer, materializedModifier, `ComposeUiNode$Companion`.SetModifier)
                    val selectedTab = `f$0`
                    // The tab row gets the selected index and a remembered tab content lambda that
                    // holds the same index together with the pager state and coroutine scope.
                    CardKt.PrimaryTabRow_pAZo6Ak(
                        selectedTab, null, 0L, 0L, null, null,
                        Thread_jvmKt.rememberComposableLambda(
                            -554957586,
                            `TextKt$$ExternalSyntheticLambda5`(selectedTab, pagerState, scope), gapComposer
                        ), gapComposer, 1572864,
                        62
                    )
                    // The test tag lets UI tests find the pager by the name market-pages.
                    val pagerModifier = TestTagKt.testTag(SizeKt.fillMaxSize(companion, 1.0f), "market-pages")
                    // The pager uses the same pager state as the tab content, so both see the same
                    // page. Its page content lambda receives the first page callback, the action
                    // and the other two callbacks.
                    ArrayReader.HorizontalPager__8jOkeI(
                        0.0f, 0, 24624, 16364, null, null, null, null, null, pagerState,
                        gapComposer,
                        Thread_jvmKt.rememberComposableLambda(
                            1916470713,
                            `CaptionScreenKt$$ExternalSyntheticLambda50`(
                                function, pageAction, secondPageCallback,
                                thirdPageCallback
                            ), gapComposer
                        ), null, pagerModifier, null, false
                    )
                    // Closes the column node opened by startReusableNode above; the two calls must
                    // stay paired.
                    gapComposer.end(true)
                } else {
                    // Skipping leaves the column composed earlier in place unchanged.
                    gapComposer.skipToGroupEnd()
                }
            }
            else -> {
                val rows = `f$1` as List<*>
                // Only whether this is null matters: null turns on the per-row stagger below.
                val rowList = `f$2` as List<*>?
                val keyInfo = `f$5` as LinkedHashMap<Char, Pair<*, *>>
                val scheme = `f$6` as DoublePinyinScheme
                // When null, no key is drawn as selected.
                val selectedKey = `f$4` as Char?
                val scopeImpl = receiver as BoxWithConstraintsScopeImpl
                var flags = changed
                if ((flags and 6) == 0) {
                    flags = flags or if ((composer as GapComposer).changed(scopeImpl)) 4 else 2
                }
                val shouldRun = (flags and 0x13) != 18
                val gapComposer = composer as GapComposer
                if (gapComposer.shouldExecute(flags and 1, shouldRun)) {
                    // Double pinyin keyboard: one row per string, one key per character.
                    val maxWidth = scopeImpl.getMaxWidth_D9Ej5fM()
                    val columns = `f$0`
                    // Width of one key after the 3dp gaps between the columns.
                    val keyWidth = (maxWidth - (columns - 1) * 3.0f) / columns
                    val columnSpacing = `Arrangement$$ExternalSyntheticLambda1`(2)
                    // Rows in the column are 3dp apart, the same gap that goes into the key width.
                    val columnPolicy = ColumnKt.columnMeasurePolicy(
                        `Arrangement$SpacedAligned`(3.0f, true, columnSpacing),
                        `Alignment$Companion`.Start, gapComposer, 6
                    )
                    val hashCode = gapComposer.compositeKeyHashCode.hashCode()
                    val localScope = gapComposer.currentCompositionLocalScope()
                    val companion = `Modifier$Companion`.`$$INSTANCE`
                    // The column itself gets no padding; only the rows carry the stagger offset.
                    val materializedModifier = ZIndexModifierKt.materializeModifier(gapComposer, companion)
                    val constructor = `ComposeUiNode$Companion`.Constructor
                    gapComposer.startReusableNode()
                    if (gapComposer.inserting) {
                        gapComposer.createNode(constructor)
                    } else {
                        gapComposer.useNode()
                    }
                    Updater.set_impl(gapComposer, columnPolicy, `ComposeUiNode$Companion`.SetMeasurePolicy)
                    Updater.set_impl(gapComposer, localScope, `ComposeUiNode$Companion`.SetResolvedCompositionLocals)
                    Updater.set_impl(gapComposer, hashCode, `ComposeUiNode$Companion`.SetCompositeKeyHash)
                    Updater.reconcile_impl(gapComposer, `ComposeUiNode$Companion`.ApplyOnDeactivatedNodeAssertion)
                    // Rows are read through the returned iterator, and index counts them from 0
                    // for the stagger.
                    val iterator = `InputPlan$$ExternalSyntheticOutline0`.m(
                        gapComposer, materializedModifier,
                        `ComposeUiNode$Companion`.SetModifier, 1249440268, rows
                    )
                    var index = 0
                    while (iterator.hasNext()) {
                        val next = iterator.next()
                        val nextIndex = index + 1
                        // Each row must be a String, or this cast throws. Stagger example with
                        // 27.3dp keys: a 9-character row at index 2 is indented (27.3 + 3) * 2 *
                        // 0.5 = 30.3dp, while a 10-character row gets no indent.
                        val row = next as String
                        // Without a row list, rows other than full ones are staggered by half a key per row.
                        val rowModifier = OffsetKt.`padding_qDBjuR0$default`(
                            companion,
                            (keyWidth + 3.0f) * (if (rowList == null && row.length != 10) index * 0.5f else 0.0f), 0.0f, 0.0f,
                            0.0f, 14
                        )
                        val rowSpacing = `Arrangement$$ExternalSyntheticLambda1`(2)
                        // Keys in a row sit 3dp apart, aligned to the top.
                        val rowPolicy = RowKt.rowMeasurePolicy(
                            `Arrangement$SpacedAligned`(3.0f, true, rowSpacing),
                            `Alignment$Companion`.Top, gapComposer, 6
                        )
                        val rowHashCode = gapComposer.compositeKeyHashCode.hashCode()
                        val rowLocalScope = gapComposer.currentCompositionLocalScope()
                        val rowMaterializedModifier = ZIndexModifierKt.materializeModifier(gapComposer, rowModifier)
                        val rowConstructor = `ComposeUiNode$Companion`.Constructor
                        // Each row is a layout node of its own, opened and filled in the same
                        // steps as the column.
                        gapComposer.startReusableNode()
                        if (gapComposer.inserting) {
                            gapComposer.createNode(rowConstructor)
                        } else {
                            gapComposer.useNode()
                        }
                        Updater.set_impl(gapComposer, rowPolicy, `ComposeUiNode$Companion`.SetMeasurePolicy)
                        Updater.set_impl(gapComposer, rowLocalScope, `ComposeUiNode$Companion`.SetResolvedCompositionLocals)
                        Updater.set_impl(gapComposer, rowHashCode, `ComposeUiNode$Companion`.SetCompositeKeyHash)
                        Updater.reconcile_impl(gapComposer, `ComposeUiNode$Companion`.ApplyOnDeactivatedNodeAssertion)
                        Updater.set_impl(gapComposer, rowMaterializedModifier, `ComposeUiNode$Companion`.SetModifier)
                        // This group wraps the keys of one row and is closed by end(false) after
                        // the loop.
                        gapComposer.startReplaceGroup(-889456)
                        for (charIndex in 0 until row.length) {
                            val key = row[charIndex]
                            // getValue throws NoSuchElementException when a row character has no
                            // entry in keyInfo.
                            val info = keyInfo.getValue(key)
                            // first is an optional label, and second is a list handed to both the
                            // semantics block and the key content.
                            val first = info.first as String?
                            val second = info.second as List<*>
                            val plainInitials = scheme.plainInitials
                            // Collects the initials the scheme maps to this key; each mapped value
                            // is cast to Char, so any other value type throws.
                            val matchingInitials = plainInitials.filterValues { (it as Char) == key }
                            // Example: if both z and zh map to this key they join sorted as "z
                            // zh"; with no match the result is null.
                            val initials = matchingInitials.keys.sorted().joinToString(" ")
                                .takeIf { it.isNotEmpty() }
                            // The label and the initials are joined with a space after dropping
                            // nulls, and an empty result becomes null.
                            val keyDescription = arrayOf(first, initials).filterNotNull().joinToString(" ")
                                .ifEmpty { null }
                            // A key counts as selected only when selectedKey is set and equals
                            // this character.
                            val isSelected = selectedKey != null && key == selectedKey
                            val shape = RoundedCornerShapeKt.RoundedCornerShape_0680j_4(7.0f)
                            val containerColor: Long
                            if (isSelected) {
                                // Each colour lookup gets its own replace group keyed per branch,
                                // so a change of selection swaps groups instead of reading the
                                // other branch's slots.
                                gapComposer.startReplaceGroup(-595339403)
                                containerColor = (gapComposer.consume(ColorSchemeKt.LocalColorScheme) as ColorScheme).primaryContainer
                            } else {
                                gapComposer.startReplaceGroup(-595337860)
                                containerColor = (gapComposer.consume(ColorSchemeKt.LocalColorScheme) as ColorScheme).surfaceContainerHighest
                            }
                            gapComposer.end(false)
                            // Selected keys get a 2dp border in the primary colour, others a 1dp
                            // border in the outline variant colour.
                            val borderWidth = if (isSelected) 2.0f else 1.0f
                            val borderColor: Long
                            if (isSelected) {
                                gapComposer.startReplaceGroup(-595332340)
                                borderColor = (gapComposer.consume(ColorSchemeKt.LocalColorScheme) as ColorScheme).primary
                                gapComposer.end(false)
                            } else {
                                gapComposer.startReplaceGroup(-595331085)
                                borderColor = (gapComposer.consume(ColorSchemeKt.LocalColorScheme) as ColorScheme).outlineVariant
                                gapComposer.end(false)
                            }
                            val stroke = ImageKt.BorderStroke_cXLIe8U(borderColor, borderWidth)
                            // Every key is keyWidth wide and 60dp tall.
                            val sizeModifier = SizeKt.height_3ABfNKs(SizeKt.width_3ABfNKs(companion, keyWidth), 60.0f)
                            // The semantics block is rebuilt only when the key, its description or
                            // the identity of the second list changes; otherwise the remembered
                            // block is reused.
                            val semanticsChanged = gapComposer.changed(key) or gapComposer.changed(keyDescription) or
                                gapComposer.changedInstance(second)
                            var semanticsBlock = gapComposer.rememberedValue()
                            val empty = `Composer$Companion`.Empty
                            // Empty marks a slot with nothing stored yet, so the first pass builds
                            // a block.
                            if (semanticsChanged || semanticsBlock === empty) {
                                semanticsBlock = `DoublePinyinSettingsScreenKt$$ExternalSyntheticLambda49`(
                                    key, keyDescription,
                                    second
                                )
                                gapComposer.updateRememberedValue(semanticsBlock)
                            }
                            val semanticsModifier = SemanticsModifierKt.semantics(
                                sizeModifier, false,
                                semanticsBlock as Function1<*, *>
                            )
                            val clickModifier: Modifier
                            // Without a callback keys get neither a click handler nor a test tag;
                            // the empty group keeps both branches opening and closing one group.
                            if (function != null) {
                                gapComposer.startReplaceGroup(-595318682)
                                // The click lambda is rebuilt only when the callback or the key
                                // changes.
                                val clickChanged = gapComposer.changed(function) or gapComposer.changed(key)
                                var onClick = gapComposer.rememberedValue()
                                if (clickChanged || onClick === empty) {
                                    onClick = `DoublePinyinSettingsScreenKt$$ExternalSyntheticLambda50`(
                                        function,
                                        key
                                    )
                                    gapComposer.updateRememberedValue(onClick)
                                }
                                // The tag, such as double-pinyin-key:q, lets tests find each key
                                // by its character.
                                clickModifier = TestTagKt.testTag(
                                    ImageKt.`clickable_oSLSa3U$default`(
                                        companion, false,
                                        null, null, onClick as Function0<*>, 15
                                    ), "double-pinyin-key:$key"
                                )
                                gapComposer.end(false)
                            } else {
                                gapComposer.startReplaceGroup(-595317459)
                                gapComposer.end(false)
                                clickModifier = companion
                            }
                            // Semantics come before the click modifier in the chain, and the
                            // Surface draws the shape, colour and border chosen above. Its content
                            // lambda gets the key, description and second list.
                            SurfaceKt.Surface_T9BRK9s(
                                semanticsModifier.then(clickModifier), shape, containerColor, 0L, 0.0f,
                                0.0f, stroke,
                                Thread_jvmKt.rememberComposableLambda(
                                    -106099158,
                                    `DoublePinyinSettingsScreenKt$$ExternalSyntheticLambda51`(key, keyDescription, second),
                                    gapComposer
                                ), gapComposer, 12582912, 56
                            )
                        }
                        // Closes the row's key group and then the row node.
                        gapComposer.end(false)
                        gapComposer.end(true)
                        index = nextIndex
                    }
                    // end(false) closes a group and end(true) the column node opened above.
                    gapComposer.end(false)
                    gapComposer.end(true)
                } else {
                    gapComposer.skipToGroupEnd()
                }
            }
        }
    }
}
