/*
 * Five stored slots carry different values for each case: owner, firstExtra, secondExtra,
 * thirdExtra and flag. Each secondary constructor fixes which value goes into which slot, and
 * invoke later casts the slots back in the same order. Case 0 turns a glide key trace into a
 * GlideEnglishPreview and returns it. Every other case emits Compose content with first as the
 * composer and returns Unit. Cases 2, 4, 5 and the default branch read second as change flags and
 * either emit their content or skip to the end of their group.
 */
package com.melrorio.xime.service

import android.content.Context
import androidx.compose.foundation.`GestureNodeKt$$ExternalSyntheticLambda0`
import androidx.compose.foundation.interaction.MutableInteractionSourceImpl
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.`Arrangement$$ExternalSyntheticLambda1`
import androidx.compose.foundation.layout.BoxKt
import androidx.compose.foundation.layout.ColumnKt
import androidx.compose.foundation.layout.LayoutWeightElement
import androidx.compose.foundation.layout.OffsetKt
import androidx.compose.foundation.layout.RowKt
import androidx.compose.foundation.layout.SizeKt
import androidx.compose.material3.AndroidMenu_androidKt
import androidx.compose.material3.CardKt
import androidx.compose.material3.`SheetDefaultsKt$$ExternalSyntheticLambda2`
import androidx.compose.material3.`SliderDefaults$$ExternalSyntheticLambda3`
import androidx.compose.material3.TabRowDefaults
import androidx.compose.material3.TextFieldColors
import androidx.compose.runtime.Composer
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.Updater
import androidx.compose.runtime.internal.Thread_jvmKt
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.ZIndexModifierKt
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.node.ComposeUiNode
import androidx.sqlite.SQLite
import coil.network.RealNetworkObserver
import com.melrorio.xime.CustomLayoutActivityKt
import com.melrorio.xime.`CustomLayoutActivityKt$$ExternalSyntheticLambda18`
import com.melrorio.xime.CustomLayoutRow
import com.melrorio.xime.`MainActivity$$ExternalSyntheticLambda10`
import com.melrorio.xime.glide.GlideCommitPlan
import com.melrorio.xime.glide.GlideLexicon
import com.melrorio.xime.settings.CustomKeyboardLayout
import com.melrorio.xime.ui.caption.`CaptionScreenKt$$ExternalSyntheticLambda27`
import com.melrorio.xime.ui.i18n.UiTextKt
import com.melrorio.xime.ui.keyboard.GlideEnglishPreview
import com.melrorio.xime.ui.keyboard.KeyboardCardColors
import com.melrorio.xime.ui.settings.`ComposableSingletons$SettingsSearchKt`
import com.melrorio.xime.ui.settings.GuideText
import com.melrorio.xime.ui.settings.PluginEntries
import com.melrorio.xime.util.glideCommitText
import java.io.File

/**
 * Shared two-argument callback: a glide preview builder or one of several composable bodies,
 * selected by [classId].
 */
class ImeKeyRouterComposeLambda private constructor(
    private val classId: Int,
    private val owner: Any?,
    private val flag: Boolean,
    private val firstExtra: Any?,
    private val secondExtra: Any?,
    private val thirdExtra: Any?
) : Function2<Any?, Any?, Any?> {
    /**
     * Fixes classId 4 and stores onFirstClick in owner, onSecondClick in firstExtra, label in
     * secondExtra and colors in thirdExtra, which is the slot order case 4 casts back.
     */
    constructor(
        onFirstClick: () -> Unit,
        unusedAction: () -> Unit,
        unusedText: String,
        unusedSecondAction: () -> Unit,
        onSecondClick: () -> Unit,
        colors: KeyboardCardColors,
        label: String,
        flag: Boolean
    ) : this(4, onFirstClick, flag, onSecondClick, label, colors)

    /**
     * Takes the case id as its last argument and stores the remaining values in the slots of the
     * same name, so the caller must match the slot order of that case.
     */
    constructor(
        owner: Any?,
        flag: Boolean,
        firstExtra: Any?,
        secondExtra: Any?,
        thirdExtra: Any?,
        ignored: Int,
        classId: Int
    ) : this(classId, owner, flag, firstExtra, secondExtra, thirdExtra)

    /**
     * Uses the same slot mapping as the constructor above, but with flag placed after the three
     * extras.
     */
    constructor(
        owner: Any?,
        firstExtra: Any?,
        secondExtra: Any?,
        thirdExtra: Any?,
        flag: Boolean,
        classId: Int
    ) : this(classId, owner, flag, firstExtra, secondExtra, thirdExtra)

    /**
     * Fixes classId 2: expanded goes into owner, enabled into flag, and the three item callbacks
     * into firstExtra, secondExtra and thirdExtra in order.
     */
    constructor(
        enabled: Boolean,
        expanded: MutableState<Boolean>,
        onFirstItem: () -> Unit,
        onSecondItem: () -> Unit,
        onThirdItem: () -> Unit
    ) : this(2, expanded, enabled, onFirstItem, onSecondItem, onThirdItem)

    /**
     * Fixes classId 6, which invoke handles in its else branch. trailing goes into owner, selected
     * into flag, contentColor into firstExtra, title into secondExtra and description into
     * thirdExtra.
     */
    constructor(
        selected: Boolean,
        title: String,
        description: String,
        trailing: ((Color, Composer, Int) -> Unit)?,
        contentColor: State<Color>
    ) : this(6, trailing, selected, contentColor, title, description)

    /**
     * Each case casts the slots to the types its constructor stored. A slot filled for a different
     * case throws ClassCastException here.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(first: Any?, second: Any?): Any? {
        when (classId) {
            0 -> {
                val networkObserver = firstExtra as RealNetworkObserver
                val context = secondExtra as String
                val currentText = thirdExtra as String
                val trace = first as List<*>
                val keyMapper = second as Function1<*, *>
                // When flag is set, keyMapper is wrapped with tag 3 before planning; otherwise the
                // mapper from second is used as is.
                val mapper = if (flag) `GestureNodeKt$$ExternalSyntheticLambda0`(3, keyMapper) else keyMapper
                // Receives the trace, the mapper, the network observer, the context string and the
                // lexicon's bigram and contraction tables. Returns the word to commit, its
                // alternatives and an optional previous word to replace.
                val plan: GlideCommitPlan = SQLite.planGlideCommit(
                    trace, mapper, networkObserver, context, GlideLexicon.bigrams, GlideLexicon.contractions
                )
                val replacePrevious = plan.replacePrevious
                val word = plan.word
                val committed = if (replacePrevious != null) {
                    arrayOf(replacePrevious, word).filterNotNull().joinToString(" ")
                } else {
                    // Otherwise glideCommitText builds the text from the word and the last
                    // character already typed. That character is null when currentText is empty.
                    glideCommitText(word, currentText.lastOrNull())
                }
                // The candidate list always starts with the chosen word, followed by the plan's
                // alternatives in their given order.
                val candidates = listOf(plan.word) + plan.alternatives
                return GlideEnglishPreview(committed, candidates, flag)
            }

            1 -> {
                val defaults = owner as TabRowDefaults
                val interactionSource = firstExtra as MutableInteractionSourceImpl
                val colors = secondExtra as TextFieldColors
                val shape = thirdExtra as Shape
                val composer = first as Composer
                // Forwards flag and the three extras, together with the composer, to the
                // container; the changed flags come from a fixed constant rather than from second.
                defaults.Container_4EFweAY_2(
                    flag, interactionSource, colors, shape, composer,
                    Updater.updateChangedFlags(114822145)
                )
            }

            // Emits a box holding an icon button and a dropdown menu that are both bound to the
            // expanded state; flag is passed as the button's third argument.
            2 -> {
                val expanded = owner as MutableState<Boolean>
                val onFirstItem = firstExtra as () -> Unit
                val onSecondItem = secondExtra as () -> Unit
                val onThirdItem = thirdExtra as () -> Unit
                val composer = first as GapComposer
                val changed = second as Int
                // The body runs only when the composer agrees to execute, given bit 0 of changed
                // and whether its low two bits differ from 2. Otherwise skipToGroupEnd keeps the
                // earlier output.
                if (composer.shouldExecute(changed and 1, (changed and 3) != 2)) {
                    val policy = BoxKt.maybeCachedBoxMeasurePolicy(Alignment.TopStart, false)
                    val hashCode = composer.compositeKeyHashCode.hashCode()
                    val locals = composer.currentCompositionLocalScope()
                    val modifier = ZIndexModifierKt.materializeModifier(composer, Modifier)
                    val constructor = ComposeUiNode.Constructor
                    composer.startReusableNode()
                    // A new layout node is created only while the composer is inserting; on
                    // recomposition the existing node is reused.
                    if (composer.inserting) {
                        composer.createNode(constructor)
                    } else {
                        composer.useNode()
                    }
                    // Updater writes the node's measure policy, locals, key hash and modifier
                    // before any child is emitted, so the children attach to a fully configured
                    // node.
                    Updater.set_impl(composer, policy, ComposeUiNode.SetMeasurePolicy)
                    Updater.set_impl(composer, locals, ComposeUiNode.SetResolvedCompositionLocals)
                    Updater.set_impl(composer, hashCode, ComposeUiNode.SetCompositeKeyHash)
                    Updater.reconcile_impl(composer, ComposeUiNode.ApplyOnDeactivatedNodeAssertion)
                    Updater.set_impl(composer, modifier, ComposeUiNode.SetModifier)
                    // The open callback is built once and cached in the composer. Composer.Empty
                    // means nothing is stored yet, and later recompositions get the same instance
                    // back.
                    var onOpen = composer.rememberedValue()
                    val empty = Composer.Empty
                    if (onOpen === empty) {
                        onOpen = `MainActivity$$ExternalSyntheticLambda10`(expanded, 14)
                        composer.updateRememberedValue(onOpen)
                    }
                    CardKt.IconButton(
                        onOpen as () -> Unit, null, flag, null, null,
                        CustomLayoutActivityKt.`lambda$1436379650`, composer, 1572870, 58
                    )
                    // Reading expanded.value during composition means a change to the state
                    // recomposes this block and updates the menu.
                    val isExpanded = expanded.value
                    // The dismiss callback is cached like the open callback. It must stay after
                    // it, because remembered values are matched by their position.
                    var onDismiss = composer.rememberedValue()
                    if (onDismiss === empty) {
                        onDismiss = `MainActivity$$ExternalSyntheticLambda10`(expanded, 15)
                        composer.updateRememberedValue(onDismiss)
                    }
                    // The menu content is a remembered composable lambda that receives all three
                    // item callbacks and the same expanded state.
                    AndroidMenu_androidKt.DropdownMenu_IlH_yew(
                        isExpanded, onDismiss as () -> Unit, null, 0L, null, null, null, 0L, 0.0f,
                        Thread_jvmKt.rememberComposableLambda(
                            1943727131,
                            `CustomLayoutActivityKt$$ExternalSyntheticLambda18`(
                                onFirstItem, onSecondItem, onThirdItem, expanded, 0
                            ),
                            composer
                        ),
                        composer, 48, 48, 2044
                    )
                    // Closes the reusable node that startReusableNode opened above.
                    composer.end(true)
                } else {
                    composer.skipToGroupEnd()
                }
            }

            // Calls CustomLayoutRow with the layout, flag and three callbacks; the changed value
            // passed is derived from 1, not from second.
            3 -> CustomLayoutRow(
                owner as CustomKeyboardLayout,
                flag,
                firstExtra as () -> Unit,
                secondExtra as () -> Unit,
                thirdExtra as () -> Unit,
                first as Composer,
                Updater.updateChangedFlags(1)
            )

            // Emits two text buttons with a 4-wide spacer between them. The first calls
            // onFirstClick and its content is built from colors. The second calls onSecondClick
            // and its content uses label, flag and colors.
            4 -> {
                val onFirstClick = owner as () -> Unit
                val onSecondClick = firstExtra as () -> Unit
                val colors = thirdExtra as KeyboardCardColors
                val label = secondExtra as String
                val composer = first as GapComposer
                val changed = second as Int
                if (composer.shouldExecute(changed and 1, (changed and 3) != 2)) {
                    CardKt.TextButton(
                        onFirstClick, null, false, null, null, null,
                        Thread_jvmKt.rememberComposableLambda(
                            -157955496,
                            `SliderDefaults$$ExternalSyntheticLambda3`(11, colors),
                            composer
                        ),
                        composer, 805306368, 510
                    )
                    // Each of these replace groups is closed immediately, so the slot table
                    // records two empty groups under these keys before the spacer.
                    composer.startReplaceGroup(2113741677)
                    composer.end(false)
                    composer.startReplaceGroup(2114059117)
                    composer.end(false)
                    OffsetKt.Spacer(composer, SizeKt.width_3ABfNKs(Modifier, 4.0f))
                    CardKt.TextButton(
                        onSecondClick, null, false, null, null, null,
                        Thread_jvmKt.rememberComposableLambda(
                            1927133953,
                            `CaptionScreenKt$$ExternalSyntheticLambda27`(label, flag, colors, 3),
                            composer
                        ),
                        composer, 805306368, 510
                    )
                } else {
                    composer.skipToGroupEnd()
                }
            }

            // Emits one text button whose click action is built from the file, context, onDone,
            // the state and flag.
            5 -> {
                val file = owner as File
                val context = firstExtra as Context
                val onDone = secondExtra as () -> Unit
                val state = thirdExtra as MutableState<*>
                val composer = first as GapComposer
                val changed = second as Int
                if (composer.shouldExecute(changed and 1, (changed and 3) != 2)) {
                    // The cached action is rebuilt when file, flag, context or onDone changes. The
                    // state is not compared, so only these four decide whether a new action is
                    // made.
                    val invalid = composer.changedInstance(file) or composer.changed(flag) or
                        composer.changedInstance(context) or composer.changed(onDone)
                    var onClick = composer.rememberedValue()
                    // The action is also built on first composition, when the remembered slot
                    // still holds Composer.Empty.
                    if (invalid || onClick === Composer.Empty) {
                        val action = `SheetDefaultsKt$$ExternalSyntheticLambda2`(file, context, onDone, state, flag)
                        composer.updateRememberedValue(action)
                        onClick = action
                    }
                    CardKt.TextButton(
                        onClick as () -> Unit, null, false, null, null, null,
                        `ComposableSingletons$SettingsSearchKt`.`lambda$75552741`, composer, 805306368, 510
                    )
                } else {
                    composer.skipToGroupEnd()
                }
            }

            else -> {
                // The default branch is reached by classId 6 and by any other id not matched
                // above. It emits a padded row containing a weighted column of texts, a 16-wide
                // spacer and a check badge driven by flag.
                val title = secondExtra as String
                val description = thirdExtra as String
                val trailing = owner as ((Color, Composer, Int) -> Unit)?
                val contentColor = firstExtra as State<Color>
                val composer = first as GapComposer
                val changed = second as Int
                if (composer.shouldExecute(changed and 1, (changed and 3) != 2)) {
                    // Row: padded, vertically centred
                    val rowModifier = OffsetKt.padding_VpY3zN4(Modifier, 20.0f, 16.0f)
                    val rowPolicy = RowKt.rowMeasurePolicy(OffsetKt.Start_2, Alignment.CenterVertically, composer, 48)
                    val rowHash = composer.compositeKeyHashCode.hashCode()
                    val rowLocals = composer.currentCompositionLocalScope()
                    val rowMaterialized = ZIndexModifierKt.materializeModifier(composer, rowModifier)
                    val constructor = ComposeUiNode.Constructor
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode(constructor)
                    } else {
                        composer.useNode()
                    }
                    // The node setters are kept in locals because the nested column below applies
                    // the same ones in the same order.
                    val setMeasurePolicy = ComposeUiNode.SetMeasurePolicy
                    Updater.set_impl(composer, rowPolicy, setMeasurePolicy)
                    val setLocals = ComposeUiNode.SetResolvedCompositionLocals
                    Updater.set_impl(composer, rowLocals, setLocals)
                    val setHash = ComposeUiNode.SetCompositeKeyHash
                    Updater.set_impl(composer, rowHash, setHash)
                    val deactivatedAssertion = ComposeUiNode.ApplyOnDeactivatedNodeAssertion
                    Updater.reconcile_impl(composer, deactivatedAssertion)
                    val setModifier = ComposeUiNode.SetModifier
                    Updater.set_impl(composer, rowMaterialized, setModifier)
                    // Weight 1 with fill lets the column take the width the row has left after the
                    // spacer and the badge.
                    val weight = LayoutWeightElement(1.0f, true)

                    // Column with title, optional description and optional trailing content
                    val spacing = `Arrangement$$ExternalSyntheticLambda1`(2)
                    // Column children are spaced 4 apart and aligned to the start edge.
                    val columnPolicy = ColumnKt.columnMeasurePolicy(
                        Arrangement.SpacedAligned(4.0f, true, spacing), Alignment.Start, composer, 6
                    )
                    val columnHash = composer.compositeKeyHashCode.hashCode()
                    val columnLocals = composer.currentCompositionLocalScope()
                    // Only the column gets the weight modifier; its node is created or reused in
                    // the same way as the row's.
                    val columnMaterialized = ZIndexModifierKt.materializeModifier(composer, weight)
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode(constructor)
                    } else {
                        composer.useNode()
                    }
                    Updater.set_impl(composer, columnPolicy, setMeasurePolicy)
                    Updater.set_impl(composer, columnLocals, setLocals)
                    Updater.set_impl(composer, columnHash, setHash)
                    Updater.reconcile_impl(composer, deactivatedAssertion)
                    Updater.set_impl(composer, columnMaterialized, setModifier)
                    val titleStyle = GuideText.optionTitle(composer)
                    // The title colour is contentColor's current value, read during composition.
                    UiTextKt.Text__4IGK_g(
                        title, null, contentColor.value.value, 0L, null, null, 0L, null, null,
                        0L, 0, false, 0, 0, null, titleStyle, composer, 0, 0, 65530
                    )
                    // The description is emitted only when it is non-empty, using the content
                    // colour at 0.8 alpha; an empty string leaves just an empty group.
                    if (description.length > 0) {
                        // Each branch opens a replace group with its own key, so switching between
                        // an empty and a non-empty description replaces the group instead of
                        // reusing mismatched slots.
                        composer.startReplaceGroup(677524818)
                        val bodyStyle = GuideText.body(composer)
                        UiTextKt.Text__4IGK_g(
                            description, null,
                            Color.`copy_wmQWz5c$default`(contentColor.value.value, 0.8f), 0L, null, null,
                            0L, null, null, 0L, 0, false, 0, 0, null, bodyStyle, composer, 0, 0, 65530
                        )
                    } else {
                        composer.startReplaceGroup(677597854)
                    }
                    composer.end(false)
                    // Trailing content, when given, is called with the current content colour
                    // inside its own group.
                    if (trailing == null) {
                        composer.startReplaceGroup(677622126)
                    } else {
                        composer.startReplaceGroup(853142771)
                        trailing(contentColor.value, composer, 0)
                    }
                    // This end(false) closes the trailing group, the next end(true) closes the
                    // column node, and the final end(true) after the spacer and badge closes the
                    // row node.
                    composer.end(false)
                    composer.end(true)
                    OffsetKt.Spacer(composer, SizeKt.width_3ABfNKs(Modifier, 16.0f))
                    // The badge shows the selected value that the constructor stored in flag.
                    PluginEntries.CheckBadge(flag, composer, 0)
                    composer.end(true)
                } else {
                    composer.skipToGroupEnd()
                }
            }
        }
        return Unit
    }
}
