/*
 * Holds the arguments for one of four composable bodies in a single Function2 object, which runs
 * that body when invoked with a composer and a changed-bits int. Each public constructor fixes a
 * classId and stores its parameters in the nine generic slots in its own order. invoke casts those
 * slots back, so a constructor's slot order and its matching invoke branch must agree, or the
 * casts fail only when the lambda runs. Branch 0 switches between the setup wizard, the setup
 * guide and the settings screen. Branch 1 forwards to a lazy vertical grid, branch 2 to a drag
 * bar, and any other id draws a row of symbol-target tabs.
 */
package com.melrorio.xime

import androidx.arch.core.executor.TaskExecutor
import androidx.compose.foundation.AndroidEdgeEffectOverscrollEffect
import androidx.compose.foundation.gestures.FlingBehavior
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxKt
import androidx.compose.foundation.layout.PaddingValuesImpl
import androidx.compose.foundation.layout.SizeKt
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.material3.TabKt
import androidx.compose.runtime.Composer
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.Updater
import androidx.compose.runtime.internal.Thread_jvmKt
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.ZIndexModifierKt
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.platform.TestTagKt
import androidx.navigation.`NavController$$ExternalSyntheticLambda0`
import com.melrorio.xime.settings.CustomKeyboardLayout
import com.melrorio.xime.speech.LocalSpeechSessionExternalSyntheticLambda5
import com.melrorio.xime.ui.keyboard.FloatingKeyboardContainerKt
import com.melrorio.xime.ui.keyboard.KeyboardViewKtExternalSyntheticLambda190
import com.melrorio.xime.ui.keyboard.LanguageKeyButtonKtExternalSyntheticLambda7
import com.melrorio.xime.ui.keyboard.SideSymbolTarget
import com.melrorio.xime.ui.settings.`ComposableSingletons$SettingsSearchKt`
import com.melrorio.xime.ui.settings.PluginEntries
import com.melrorio.xime.ui.settings.SetupWizardScreenKt

// One class shared by several composable lambdas; classId selects which body runs.
class MainActivityExternalSyntheticLambda8 private constructor(
    val classId: Int,
    val first: Any?,
    val second: Any?,
    val third: Any?,
    val fourth: Any?,
    val flag: Boolean,
    val fifth: Any?,
    val sixth: Any?,
    val seventh: Any?,
    val eighth: Any?,
    val ninth: Any?,
) : Function2<Any?, Any?, Any?> {

    /**
     * Builds the grid variant (classId 1). The slots do not follow parameter order:
     * verticalArrangement goes to second, modifier to sixth and paddingValues to ninth, and branch
     * 1 of invoke reads each one back from that same slot. userScrollEnabled is kept in the
     * Boolean flag slot.
     */
    constructor(
        adaptive: GridCells.Adaptive,
        modifier: Modifier,
        state: LazyGridState,
        paddingValues: PaddingValuesImpl,
        verticalArrangement: Arrangement.Vertical,
        horizontalArrangement: Arrangement.Horizontal,
        flingBehavior: FlingBehavior,
        userScrollEnabled: Boolean,
        overscrollEffect: AndroidEdgeEffectOverscrollEffect,
        content: Function1<*, *>,
        changed: Int,
    ) : this(
        1, adaptive, verticalArrangement, flingBehavior, overscrollEffect, userScrollEnabled,
        horizontalArrangement, modifier, state, content, paddingValues,
    )

    /**
     * Builds the tab-row variant with classId 3. invoke has no case for 3 and handles it in its
     * else branch, so any id other than 0, 1 and 2 lands there too. k14Selected is stored in the
     * flag slot, and invoke combines it with keyState to decide whether the k14 tab is selected.
     */
    constructor(
        flagState: MutableState<*>,
        keyState: MutableState<*>,
        layoutIdState: MutableState<*>,
        targetState: MutableState<*>,
        k14Selected: Boolean,
        sideTargets: ArrayList<SideSymbolTarget>,
        linkedState: MutableState<*>,
        disabledState: MutableState<*>,
        layoutsState: MutableState<*>,
        selectedTarget: SideSymbolTarget?,
    ) : this(
        3, flagState, sideTargets, disabledState, layoutsState, k14Selected,
        linkedState, keyState, layoutIdState, selectedTarget, targetState,
    )

    /**
     * Builds the screen-switching variant (classId 0). activity and owner sit in separate slots
     * (second and fifth). The guide navigation callback and the settings navigation request use
     * activity, while the finish and back callbacks capture owner.
     */
    constructor(
        setupGuideState: MutableState<*>,
        activity: MainActivity,
        initialPage: String,
        initialDetail: String?,
        flag: Boolean,
        owner: MainActivity,
        setupWizardState: MutableState<*>,
        schemaSettingsState: MutableState<*>,
        indexState: MutableIntState,
        pendingState: MutableState<*>,
    ) : this(
        0, setupGuideState, activity, initialPage, initialDetail, flag,
        owner, setupWizardState, schemaSettingsState, indexState, pendingState,
    )

    /**
     * Builds the drag-bar variant (classId 2). The Function0 actions are spread over the slots out
     * of order: firstAction goes to seventh, secondAction to ninth and thirdAction to second.
     * Branch 2 reads each action from the slot it was stored in.
     */
    constructor(
        modifier: Modifier,
        flag: Boolean,
        callback: Function1<*, *>,
        firstAction: Function0<*>,
        secondAction: Function0<*>,
        thirdAction: Function0<*>,
        pairCallback: Function2<*, *, *>,
        fourthAction: Function0<*>,
        fifthAction: Function0<*>,
        sixthAction: Function0<*>,
        changed: Int,
    ) : this(
        2, modifier, thirdAction, fourthAction, fifthAction, flag,
        pairCallback, callback, firstAction, sixthAction, secondAction,
    )

    /**
     * p1 must be the composer and p2 the changed bits. Branch 0 and the default branch cast p1 to
     * GapComposer and read p2, so they need that concrete composer and an Int. Branches 1 and 2
     * need only a Composer and ignore p2. Every branch returns Unit.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(p1: Any?, p2: Any?): Any? {
        // rememberedValue returns this sentinel when a slot has never been written. Each remember
        // site below compares against it to detect the first composition of its slot.
        val empty = Composer.Companion.Empty
        return when (classId) {
            0 -> {
                val setupGuideState = first as MutableState<Boolean>
                val activity = second as MainActivity
                val initialPage = third as String
                val initialDetail = fourth as String?
                val owner = fifth as MainActivity
                val setupWizardState = sixth as MutableState<Boolean>
                val schemaSettingsState = seventh as MutableState<Boolean>
                val indexState = eighth as MutableIntState
                val pendingState = ninth as MutableState<*>
                val composer = p1 as GapComposer
                val changed = p2 as Int
                // The second argument is false only when the low two bits of changed are exactly
                // 2. For example, changed = 2 gives false, while 0 or 3 give true. When
                // shouldExecute returns false, skipToGroupEnd at the bottom keeps the previous
                // output unchanged.
                if (composer.shouldExecute(changed and 1, (changed and 3) != 2)) {
                    // The wizard takes priority. While setupWizardState is true, the guide flag is
                    // not consulted, and the plain settings screen shows only when both flags are
                    // false.
                    if (setupWizardState.value) {
                        // Each of the three branches opens a replace group with its own key, so
                        // switching branches replaces the old content rather than reusing its
                        // slots. Every startReplaceGroup here is matched by an end(false).
                        composer.startReplaceGroup(-197368553)
                        val modifier = SizeKt.fillMaxSize(Modifier, 1.0f)
                        // The steps down to SetModifier build a full-size layout node by hand with
                        // a top-start box measure policy. The wizard and the optional schema
                        // overlay are composed as its children, and end(true) further down closes
                        // the node.
                        val measurePolicy = BoxKt.maybeCachedBoxMeasurePolicy(Alignment.TopStart, false)
                        val hashCode = composer.compositeKeyHashCode.hashCode()
                        val localMap = composer.currentCompositionLocalScope()
                        val materialized = ZIndexModifierKt.materializeModifier(composer, modifier)
                        val constructor = ComposeUiNode.Companion.Constructor
                        composer.startReusableNode()
                        // A new node is created only while inserting, on the first composition of
                        // this group. On later passes the existing node is reused, and the Updater
                        // calls below apply only the values that differ.
                        if (composer.inserting) {
                            composer.createNode(constructor)
                        } else {
                            composer.useNode()
                        }
                        Updater.set_impl(composer, measurePolicy, ComposeUiNode.Companion.SetMeasurePolicy)
                        Updater.set_impl(composer, localMap, ComposeUiNode.Companion.SetResolvedCompositionLocals)
                        Updater.set_impl(composer, hashCode, ComposeUiNode.Companion.SetCompositeKeyHash)
                        Updater.reconcile_impl(composer, ComposeUiNode.Companion.ApplyOnDeactivatedNodeAssertion)
                        Updater.set_impl(composer, materialized, ComposeUiNode.Companion.SetModifier)
                        // The wizard is disabled while the schema settings overlay is open.
                        val wizardEnabled = !schemaSettingsState.value
                        // rememberedValue reads slots in call order. The sequence of remember
                        // calls in this branch must therefore be the same on every pass, or a
                        // callback would read another callback's slot.
                        var showSchema = composer.rememberedValue()
                        if (showSchema === empty) {
                            // No changed() check guards this slot, so this callback is built only
                            // on the first composition and reused afterwards.
                            showSchema = MainActivityExternalSyntheticLambda10(schemaSettingsState, 0)
                            composer.updateRememberedValue(showSchema)
                        }
                        val onShowSchema = showSchema as Function0<*>
                        // The Boolean or does not short-circuit, so both changed calls run on
                        // every pass and the slot sequence stays stable. The finish callback is
                        // rebuilt when either the guide state or the owner instance differs.
                        val finishChanged = composer.changed(setupGuideState) or composer.changedInstance(owner)
                        var onFinish = composer.rememberedValue()
                        if (finishChanged || onFinish === empty) {
                            onFinish = MainActivityExternalSyntheticLambda11(owner, setupWizardState, setupGuideState, 0)
                            composer.updateRememberedValue(onFinish)
                        }
                        SetupWizardScreenKt.SetupWizardScreen(wizardEnabled, onShowSchema, onFinish as Function0<*>, composer, 48)
                        // Draws the schema settings screen over the wizard inside the same node.
                        // The empty group in the else arm gives the closed case its own group key.
                        if (schemaSettingsState.value) {
                            composer.startReplaceGroup(822915207)
                            val ownerChanged = composer.changedInstance(owner)
                            var onBack = composer.rememberedValue()
                            if (ownerChanged || onBack === empty) {
                                onBack = MainActivityExternalSyntheticLambda12(owner, indexState, pendingState, 0)
                                composer.updateRememberedValue(onBack)
                            }
                            val onBackAction = onBack as Function0<*>
                            var onClose = composer.rememberedValue()
                            if (onClose === empty) {
                                onClose = MainActivityExternalSyntheticLambda10(schemaSettingsState, 20)
                                composer.updateRememberedValue(onClose)
                            }
                            // Opens the fixed "schema" page with no detail and no navigation
                            // request. onBack is rebuilt when owner changes, while onClose is
                            // built only once.
                            PluginEntries.SettingsScreen(
                                "schema", null, false, onBackAction, onClose as Function0<*>, null,
                                composer, 24582, 38,
                            )
                            composer.end(false)
                        } else {
                            composer.startReplaceGroup(823444718)
                            composer.end(false)
                        }
                        // end(true) closes the reusable node started above, then end(false) closes
                        // the wizard's replace group. This order must mirror the order in which
                        // they were opened.
                        composer.end(true)
                        composer.end(false)
                    } else if (setupGuideState.value) {
                        composer.startReplaceGroup(-196110356)
                        val guideChanged = composer.changed(setupGuideState)
                        var onDismiss = composer.rememberedValue()
                        if (guideChanged || onDismiss === empty) {
                            onDismiss = MainActivityExternalSyntheticLambda10(setupGuideState, 21)
                            composer.updateRememberedValue(onDismiss)
                        }
                        val dismiss = onDismiss as Function0<*>
                        val navigateChanged = composer.changed(setupGuideState) or composer.changedInstance(activity)
                        var onNavigate = composer.rememberedValue()
                        if (navigateChanged || onNavigate === empty) {
                            onNavigate = `NavController$$ExternalSyntheticLambda0`(activity, setupGuideState, 7)
                            composer.updateRememberedValue(onNavigate)
                        }
                        PluginEntries.SetupGuideScreen(true, dismiss, null, onNavigate as Function1<*, *>, composer, 6, 4)
                        composer.end(false)
                    } else {
                        composer.startReplaceGroup(-195596810)
                        // The navigation request is read from the activity on every pass through
                        // this branch. It is passed on with the page, detail and flag captured at
                        // construction.
                        val request = activity.settingsNavigationRequest
                        val ownerChanged = composer.changedInstance(owner)
                        var onBack = composer.rememberedValue()
                        if (ownerChanged || onBack === empty) {
                            // This is the same back-callback class as in the schema overlay, built
                            // with variant 1 instead of 0.
                            onBack = MainActivityExternalSyntheticLambda12(owner, indexState, pendingState, 1)
                            composer.updateRememberedValue(onBack)
                        }
                        val onBackAction = onBack as Function0<*>
                        PluginEntries.SettingsScreen(
                            initialPage, initialDetail, flag, onBackAction, null, request, composer, 0, 16,
                        )
                        composer.end(false)
                    }
                } else {
                    composer.skipToGroupEnd()
                }
                Unit
            }
            // Unpacks the stored grid arguments and calls LazyVerticalGrid, taking
            // userScrollEnabled from the flag slot.
            1 -> {
                val adaptive = first as GridCells.Adaptive
                val modifier = sixth as Modifier
                val state = seventh as LazyGridState
                val paddingValues = ninth as PaddingValuesImpl
                val verticalArrangement = second as Arrangement.Vertical
                val horizontalArrangement = fifth as Arrangement.Horizontal
                val flingBehavior = third as FlingBehavior
                val overscrollEffect = fourth as AndroidEdgeEffectOverscrollEffect
                val content = eighth as Function1<*, *>
                val composer = p1 as Composer
                // p2 is ignored here; the grid receives changed flags computed from a fixed
                // constant.
                val changedFlags = Updater.updateChangedFlags(1772593)
                TaskExecutor.LazyVerticalGrid(
                    adaptive, modifier, state, paddingValues, verticalArrangement, horizontalArrangement,
                    flingBehavior, flag, overscrollEffect, content, composer, changedFlags,
                )
                Unit
            }
            // Same pattern for the drag bar: the stored flag becomes its Boolean argument and p2
            // is ignored.
            2 -> {
                val modifier = first as Modifier
                val callback = sixth as Function1<*, *>
                val firstAction = seventh as Function0<*>
                val secondAction = ninth as Function0<*>
                val thirdAction = second as Function0<*>
                val pairCallback = fifth as Function2<*, *, *>
                val fourthAction = third as Function0<*>
                val fifthAction = fourth as Function0<*>
                val sixthAction = eighth as Function0<*>
                val composer = p1 as Composer
                val changedFlags = Updater.updateChangedFlags(1)
                FloatingKeyboardContainerKt.DragBar(
                    modifier, flag, callback, firstAction, secondAction, thirdAction,
                    pairCallback, fourthAction, fifthAction, sixthAction, composer, changedFlags,
                )
                Unit
            }
            else -> {
                // Draws tabs in a fixed order: default, flag, k14, one per custom layout, then one
                // per side target. Every tab is disabled while disabledState is true. Every select
                // handler is rebuilt when any of flagState, keyState, layoutIdState or targetState
                // reports a change.
                val flagState = first as MutableState<Boolean>
                val keyState = sixth as MutableState<String?>
                val layoutIdState = seventh as MutableState<String?>
                val targetState = ninth as MutableState<*>
                val sideTargets = second as ArrayList<SideSymbolTarget>
                val linkedState = fifth as MutableState<*>
                val disabledState = third as MutableState<Boolean>
                val layoutsState = fourth as MutableState<List<CustomKeyboardLayout>>
                val selectedTarget = eighth as SideSymbolTarget?
                val composer = p1 as GapComposer
                val changed = p2 as Int
                if (composer.shouldExecute(changed and 1, (changed and 3) != 2)) {
                    // The default tab is selected only when no key is chosen, flagState is false
                    // and no layout id is set. For example, key null, flag false and layout id
                    // "a1" leave it unselected.
                    val defaultSelected = keyState.value == null && !flagState.value && layoutIdState.value == null
                    val defaultChanged = composer.changed(flagState) or composer.changed(keyState) or
                        composer.changed(layoutIdState) or composer.changed(targetState)
                    var onSelectDefault = composer.rememberedValue()
                    if (defaultChanged || onSelectDefault === empty) {
                        onSelectDefault = LanguageKeyButtonKtExternalSyntheticLambda7(
                            flagState, keyState, layoutIdState, linkedState, targetState, 3,
                        )
                        composer.updateRememberedValue(onSelectDefault)
                    }
                    TabKt.Tab_wqdebIU(
                        defaultSelected, onSelectDefault as Function0<*>, null,
                        !disabledState.value,
                        `ComposableSingletons$SettingsSearchKt`.`lambda$1191800458`, 0L, 0L, composer, 24576, 484,
                    )
                    // The flag tab is selected when no key is chosen and flagState is true,
                    // whatever the layout id is.
                    val flagSelected = keyState.value == null && flagState.value
                    val flagChanged = composer.changed(flagState) or composer.changed(keyState) or
                        composer.changed(layoutIdState) or composer.changed(targetState)
                    var onSelectFlag = composer.rememberedValue()
                    if (flagChanged || onSelectFlag === empty) {
                        onSelectFlag = LanguageKeyButtonKtExternalSyntheticLambda7(
                            flagState, keyState, layoutIdState, linkedState, targetState, 4,
                        )
                        composer.updateRememberedValue(onSelectFlag)
                    }
                    TabKt.Tab_wqdebIU(
                        flagSelected, onSelectFlag as Function0<*>, null, !disabledState.value,
                        `ComposableSingletons$SettingsSearchKt`.`lambda$1290478593`, 0L, 0L, composer, 24576, 484,
                    )
                    // Uses the Boolean fixed at construction rather than a state. Between
                    // recompositions, only keyState can change whether this tab is selected.
                    val k14Selected = keyState.value == null && flag
                    val k14Enabled = !disabledState.value
                    val k14Modifier = TestTagKt.testTag(Modifier, "symbol-target:k14")
                    val k14Changed = composer.changed(flagState) or composer.changed(keyState) or
                        composer.changed(layoutIdState) or composer.changed(targetState)
                    var onSelectK14 = composer.rememberedValue()
                    if (k14Changed || onSelectK14 === empty) {
                        onSelectK14 = LanguageKeyButtonKtExternalSyntheticLambda7(
                            flagState, keyState, layoutIdState, linkedState, targetState, 5,
                        )
                        composer.updateRememberedValue(onSelectK14)
                    }
                    TabKt.Tab_wqdebIU(
                        k14Selected, onSelectK14 as Function0<*>, k14Modifier, k14Enabled,
                        `ComposableSingletons$SettingsSearchKt`.`_lambda$_651630462`, 0L, 0L, composer, 24960, 480,
                    )
                    // The layout tabs sit in their own replace group because the number of
                    // remembered slots grows and shrinks with the layout list. The end(false)
                    // after the loop closes that group.
                    composer.startReplaceGroup(1564255474)
                    for (layout in layoutsState.value) {
                        // For example, layoutIdState "a1" with keyState null selects only the
                        // layout whose id equals "a1".
                        val selected = keyState.value == null && layoutIdState.value == layout.id
                        val enabled = !disabledState.value
                        // The test tag is the shared prefix plus the layout id, so a layout with
                        // id "a1" is tagged "symbol-target:a1".
                        val tagModifier = TestTagKt.testTag(Modifier, "symbol-target:" + layout.id)
                        val layoutChanged = composer.changed(flagState) or composer.changed(keyState) or
                            composer.changed(layoutIdState) or composer.changed(targetState) or
                            // changedInstance(layout) rebuilds the handler when a different layout
                            // object appears at this position, even if none of the states changed.
                            composer.changedInstance(layout)
                        var onSelect = composer.rememberedValue()
                        if (layoutChanged || onSelect === empty) {
                            onSelect = KeyboardViewKtExternalSyntheticLambda190(
                                layout, flagState, keyState, layoutIdState, linkedState, targetState, 14,
                            )
                            composer.updateRememberedValue(onSelect)
                        }
                        TabKt.Tab_wqdebIU(
                            selected, onSelect as Function0<*>, tagModifier, enabled,
                            Thread_jvmKt.rememberComposableLambda(
                                1025507007, LocalSpeechSessionExternalSyntheticLambda5(25, layout), composer,
                            ),
                            0L, 0L, composer, 24576, 480,
                        )
                    }
                    composer.end(false)
                    // Side-target tabs compare only against selectedTarget, which is fixed at
                    // construction. keyState and layoutIdState do not affect which of these tabs
                    // appears selected.
                    for (sideTarget in sideTargets) {
                        val selected = selectedTarget == sideTarget
                        val enabled = !disabledState.value
                        val tagModifier = TestTagKt.testTag(Modifier, "symbol-target:" + sideTarget.key)
                        val targetChanged = composer.changed(flagState) or composer.changed(keyState) or
                            composer.changed(layoutIdState) or composer.changed(targetState) or
                            // The ordinal is compared, so a different target arriving at the same
                            // loop position causes the handler to be rebuilt.
                            composer.changed(sideTarget.ordinal)
                        var onSelect = composer.rememberedValue()
                        if (targetChanged || onSelect === empty) {
                            // Unlike the layout loop, this call passes layoutIdState before
                            // keyState.
                            onSelect = KeyboardViewKtExternalSyntheticLambda190(
                                sideTarget, flagState, layoutIdState, keyState, linkedState, targetState, 15,
                            )
                            composer.updateRememberedValue(onSelect)
                        }
                        TabKt.Tab_wqdebIU(
                            selected, onSelect as Function0<*>, tagModifier, enabled,
                            Thread_jvmKt.rememberComposableLambda(
                                2020981620, LocalSpeechSessionExternalSyntheticLambda5(24, sideTarget), composer,
                            ),
                            0L, 0L, composer, 24576, 480,
                        )
                    }
                } else {
                    // On a skipped pass the previously drawn tabs stay as they were.
                    composer.skipToGroupEnd()
                }
                Unit
            }
        }
    }
}
