/*
 * Builds the scrollable body of a glide-practice screen as a composable lambda that receives the
 * scaffold's content padding. All screen state arrives through constructor fields as Compose state
 * holders, so the body reads their current values on each recomposition and passes the holders
 * themselves to the click, toggle and menu handlers it creates. The column runs top to bottom: a
 * header row, a glide toggle shown only while glide typing is off for the selected mode, an
 * auto-contribute toggle, a word-source row, then either a free-word input or the current prompt
 * with its swipe field, and finally error, upload-count and status lines. Every layout node opened
 * here must be closed with a matching end call in the same order, so adding or removing a child
 * means keeping those pairs balanced.
 */
package com.melrorio.xime.ui.settings

import android.content.Context
import androidx.compose.foundation.ImageKt
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.`Arrangement$$ExternalSyntheticLambda1`
import androidx.compose.foundation.layout.BoxKt
import androidx.compose.foundation.layout.ColumnKt
import androidx.compose.foundation.layout.OffsetKt
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.RowKt
import androidx.compose.foundation.layout.RowScopeInstance
import androidx.compose.foundation.layout.SizeKt
import androidx.compose.material3.CardKt
import androidx.compose.material3.ColorSchemeKt
import androidx.compose.material3.TypographyKt
import androidx.compose.runtime.Composer
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.Updater
import androidx.compose.runtime.internal.Thread_jvmKt
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.ZIndexModifierKt
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.focus.FocusTraversalKt
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.platform.CompositionLocalsKt
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.compose.ui.platform.TestTagKt
import coil.util._Bitmaps
import coil.util._Collections
import com.melrorio.xime.CustomLayoutActivityLambda59
import com.melrorio.xime.CustomLayoutActivityLambda67
import com.melrorio.xime.handwriting.training.ContributePromptDeck
import com.melrorio.xime.ocr.OcrCameraPanelLambda11
import com.melrorio.xime.ui.i18n.UiTextKt
import com.melrorio.xime.ui.keyboard.InputGestureLock
import com.melrorio.xime.ui.keyboard.lockFor
import com.melrorio.xime.ui.keyboard.KeyButtonLambda22
import com.melrorio.xime.ui.keyboard.KeyboardInputPreferences
import com.melrorio.xime.ui.keyboard.KeyboardViewLambda190
import com.melrorio.xime.ui.keyboard.OptionMenuLambda6
import com.melrorio.xime.ui.keyboard.SwipeHintsLambda1
import com.melrorio.xime.ui.theme.ExceptionsKt
import kotlinx.coroutines.CoroutineScope

// Scaffold content of the glide contribution screen: header rows, toggles, prompt or own-word input, status lines.
class GlidePracticeLambda3(
    val prefsState: MutableState<KeyboardInputPreferences>,
    val context: Context,
    val ownMode: Boolean,
    val prompt: ContributePromptDeck.GlidePrompt?,
    val word: String,
    val recordings: SnapshotStateList<*>,
    val onBackClick: () -> Unit,
    val modeMenuExpanded: MutableState<Boolean>,
    val modeState: MutableState<GlideContributeMode>,
    val choiceState: MutableIntState,
    val errorState: MutableState<String>,
    val ownEntriesState: State<List<*>>,
    val ownIndexState: MutableIntState,
    val ownPositionState: MutableIntState,
    val autoContributeState: MutableState<Boolean>,
    val uploadTarget: MutableState<*>,
    val statusState: MutableState<String>,
    val choiceMenuExpanded: MutableState<Boolean>,
    val choiceLabelState: MutableState<*>,
    val ownInputState: MutableState<String>,
    val ownSlotState: MutableIntState,
    val ownEnabledState: MutableState<Boolean>,
    val scope: CoroutineScope,
    val touchIndexState: MutableIntState,
    val uploadedCountState: MutableIntState,
) : Function3<PaddingValues, Composer, Int, Unit> {

    /**
     * Called by the scaffold with its padding, the composer and change flags. It either emits the
     * whole column or, when nothing relevant changed and the composer allows it, skips to the end
     * of its group and keeps the previous output.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(
        values: PaddingValues,
        composer: Composer,
        intValue: Int,
    ) {
        // intValue carries change bits for each argument. When the bits for values (mask 6) are
        // still unknown, the composer compares the padding with the last one and merges in 4 for
        // changed or 2 for same.
        var intValue = intValue
        if ((intValue and 6) == 0) {
            intValue = intValue or if ((composer as GapComposer).changed(values)) 4 else 2
        }
        // Worked example: incoming flags of 16 with unchanged padding become 18, and 18 and 0x13
        // is 18, so hasChanges is false. With changed padding they become 20, and 20 and 0x13 is
        // 16, so hasChanges is true.
        val hasChanges = (intValue and 0x13) != 18
        val forceFlag = intValue and 1
        val composer1 = composer as GapComposer
        // shouldExecute combines the force bit with hasChanges. A false result sends control
        // straight to skipToGroupEnd at the bottom.
        val shouldExecute = composer1.shouldExecute(forceFlag, hasChanges)
        if (shouldExecute) {
            val companion = Modifier.Companion
            // Fills the screen, applies the scaffold padding, keeps clear of the soft keyboard
            // with imePadding, and adds 12 dp of horizontal padding; the mask 2 leaves vertical
            // padding at its default. Scrolling is applied last with a remembered scroll state, so
            // the whole column can be scrolled when the keyboard is open.
            val modifier = ImageKt.`verticalScroll$default`(
                OffsetKt.`padding_VpY3zN4$default`(
                    OffsetKt.imePadding(OffsetKt.padding(SizeKt.fillMaxSize(companion, 1.0f), values)),
                    12.0f, 0.0f, 2,
                ),
                ImageKt.rememberScrollState(composer1), 14,
            )
            // Stacks the children with 8 dp between them and aligns them to the start edge.
            val policy = ColumnKt.columnMeasurePolicy(
                Arrangement.SpacedAligned(8.0f, true, `Arrangement$$ExternalSyntheticLambda1`(2)),
                Alignment.Start, composer1, 6,
            )
            // Every layout node here follows the same sequence. It captures the key hash, the
            // current composition locals and the materialized modifier, starts a reusable node,
            // creates it or reuses the existing one, then writes the policy, locals, hash and
            // modifier into it. Leaving out a setter would leave stale data on a reused node.
            val hashCode = composer1.compositeKeyHashCode.hashCode()
            val map = composer1.currentCompositionLocalScope()
            val modifier1 = ZIndexModifierKt.materializeModifier(composer1, modifier)
            val nodeFactory = ComposeUiNode.Companion.Constructor
            // Opens the outer column node. It stays open until the end(true) just before the
            // return.
            composer1.startReusableNode()
            // inserting is true when this slot is being composed for the first time, so a new node
            // is built. On later passes the existing node is reused and only updated.
            if (composer1.inserting) {
                composer1.createNode(nodeFactory)
            } else {
                composer1.useNode()
            }
            val setMeasurePolicy = ComposeUiNode.Companion.SetMeasurePolicy
            Updater.set_impl(composer1, policy, setMeasurePolicy)
            val setCompositionLocals = ComposeUiNode.Companion.SetResolvedCompositionLocals
            Updater.set_impl(composer1, map, setCompositionLocals)
            val setCompositeKeyHash = ComposeUiNode.Companion.SetCompositeKeyHash
            Updater.set_impl(composer1, hashCode, setCompositeKeyHash)
            val applyOnDeactivated = ComposeUiNode.Companion.ApplyOnDeactivatedNodeAssertion
            Updater.reconcile_impl(composer1, applyOnDeactivated)
            val setModifier = ComposeUiNode.Companion.SetModifier
            Updater.set_impl(composer1, modifier1, setModifier)

            // Header row: back button, mode picker, progress text
            val vertical = Alignment.CenterVertically
            // The header row fills the width and centers its children vertically.
            val modifier2 = SizeKt.fillMaxWidth(companion, 1.0f)
            val startArrangement = OffsetKt.Start_2
            val policy1 = RowKt.rowMeasurePolicy(startArrangement, vertical, composer1, 48)
            val hashCode1 = composer1.compositeKeyHashCode.hashCode()
            val map1 = composer1.currentCompositionLocalScope()
            val modifier3 = ZIndexModifierKt.materializeModifier(composer1, modifier2)
            composer1.startReusableNode()
            if (composer1.inserting) {
                composer1.createNode(nodeFactory)
            } else {
                composer1.useNode()
            }
            Updater.set_impl(composer1, policy1, setMeasurePolicy)
            Updater.set_impl(composer1, map1, setCompositionLocals)
            Updater.set_impl(composer1, hashCode1, setCompositeKeyHash)
            Updater.reconcile_impl(composer1, applyOnDeactivated)
            Updater.set_impl(composer1, modifier3, setModifier)
            // The back button only forwards onBackClick; its icon content is a shared composable
            // lambda.
            CardKt.IconButton(onBackClick, null, false, null, null, DoublePinyinSettingsScreenKt.`lambda$1724420127`, composer1, 1572864, 62)
            val alignment = Alignment.TopStart
            // This Box wraps the mode button and its dropdown, so the two are emitted as one child
            // of the row.
            val policy2 = BoxKt.maybeCachedBoxMeasurePolicy(alignment, false)
            val hashCode2 = composer1.compositeKeyHashCode.hashCode()
            val map2 = composer1.currentCompositionLocalScope()
            val modifier4 = ZIndexModifierKt.materializeModifier(composer1, companion)
            composer1.startReusableNode()
            if (composer1.inserting) {
                composer1.createNode(nodeFactory)
            } else {
                composer1.useNode()
            }
            Updater.set_impl(composer1, policy2, setMeasurePolicy)
            Updater.set_impl(composer1, map2, setCompositionLocals)
            Updater.set_impl(composer1, hashCode2, setCompositeKeyHash)
            Updater.reconcile_impl(composer1, applyOnDeactivated)
            Updater.set_impl(composer1, modifier4, setModifier)
            // rememberedValue returns Composer.Empty until something is stored in this slot. The
            // handler is therefore built once on first composition and reused on later
            // recompositions instead of being rebuilt each pass.
            var openModeMenu = composer1.rememberedValue()
            val empty = Composer.Empty
            if (openModeMenu === empty) {
                openModeMenu = GlidePracticeLambda4(modeMenuExpanded, 6)
                composer1.updateRememberedValue(openModeMenu)
            }
            // The button label is a remembered composable lambda that receives modeState. The test
            // tag lets UI tests find the button.
            CardKt.TextButton(
                openModeMenu as () -> Unit, TestTagKt.testTag(companion, "glide-contribute-mode"), false, null, null, null,
                Thread_jvmKt.rememberComposableLambda(462749252, OcrCameraPanelLambda11(modeState, 9), composer1),
                composer1, 805306422, 508,
            )
            // The menu's visibility is read from modeMenuExpanded on each recomposition, so any
            // write to that state shows or hides the menu.
            val modeMenuOpen = modeMenuExpanded.value
            var closeModeMenu = composer1.rememberedValue()
            if (closeModeMenu === empty) {
                closeModeMenu = GlidePracticeLambda4(modeMenuExpanded, 3)
                composer1.updateRememberedValue(closeModeMenu)
            }
            // The menu content receives the holders for mode, prefs, menu visibility, word choice
            // and error. The flags value is passed through unchanged.
            ExceptionsKt.CompactDropdownMenu_IBZr_mw(
                modeMenuOpen, closeModeMenu as () -> Unit, null, 0L,
                Thread_jvmKt.rememberComposableLambda(
                    447225243,
                    KeyButtonLambda22(modeState, prefsState, modeMenuExpanded, choiceState, errorState, 8),
                    composer1,
                ),
                composer1, 24624,
            )
            // Closes the Box. The end(true) after the progress text closes the header row.
            composer1.end(true)
            val instance = RowScopeInstance.INSTANCE
            // The spacer with weight 1 takes the remaining width and pushes the progress text
            // toward the end of the row.
            OffsetKt.Spacer(composer1, instance.weight(1.0f, companion, true))
            // With no own entries and an ownIndexState of 3, this shows "已滑 3 条". With 5 entries,
            // an ownPositionState of 7 and the same count, 7 % 5 + 1 gives "第 3 题 · 已滑 3 条". The
            // modulo keeps the question number between 1 and the number of entries.
            val progress = if (ownEntriesState.value.isEmpty()) {
                "已滑 " + ownIndexState.intValue + " 条"
            } else {
                "第 " + (ownPositionState.intValue % ownEntriesState.value.size + 1) + " 题 · 已滑 " + ownIndexState.intValue + " 条"
            }
            // The progress text is 13 sp in the onSurfaceVariant color of the current color
            // scheme.
            val sp = _Bitmaps.getSp(13)
            val local = ColorSchemeKt.LocalColorScheme
            UiTextKt.Text__4IGK_g(
                progress, null, composer1.consume(local).onSurfaceVariant, sp, null, null,
                0L, null, null, 0L, 0, false, 0, 0, null, null, composer1, 3072, 0, 131058,
            )
            OffsetKt.Spacer(composer1, SizeKt.width_3ABfNKs(companion, 12.0f))
            composer1.end(true)

            // Glide typing must be enabled for the current mode before practising
            val mode = modeState.value
            val prefs = prefsState.value
            // Mode ordinals 0, 1 and 2 select the English, Chinese and T9 glide flags in order.
            // Any other ordinal throws, so a new mode needs a branch here and in the hint below.
            val glideEnabled = when (mode.ordinal) {
                0 -> prefs.glideTyping
                1 -> prefs.chineseGlideTyping
                2 -> prefs.t9GlideTyping
                else -> throw NoWhenBranchMatchedException()
            }
            // Both branches open replace groups with distinct keys, so Compose can tell them apart
            // and does not reuse the toggle's slots for the empty branch. The else branch emits an
            // empty group for that reason.
            if (!glideEnabled) {
                composer1.startReplaceGroup(1287184357)
                val gesture = _Collections.getGesture()
                val switchTitle = modeState.value.switchTitle
                // The toggle handler is rebuilt when prefsState changes or context is a different
                // instance. The non-short-circuit or makes both checks run, so each one records
                // its slot value every pass.
                val toggleChanged = composer1.changed(prefsState) or composer1.changedInstance(context)
                var toggleGlide = composer1.rememberedValue()
                if (toggleChanged || toggleGlide === empty) {
                    toggleGlide = SwipeHintsLambda1(context, modeState, prefsState, 3)
                    composer1.updateRememberedValue(toggleGlide)
                }
                // The lock returned for the current prefs supplies the toggle's lock message; it
                // is null when lockFor returns no lock.
                val lock: InputGestureLock? = lockFor(prefsState.value, 3, true)
                val lockMessage = lock?.message
                PluginEntries.SettingsToggleItem(
                    gesture, switchTitle, "要先打开才能滑。", false, toggleGlide as (Boolean) -> Unit, null, false,
                    lockMessage, null, null, null, null, composer1, 3456, 0, 3936,
                )
                composer1.end(false)
            } else {
                composer1.startReplaceGroup(1248386117)
                composer1.end(false)
            }
            val upload = _Collections.getUpload()
            // The toggle shows the current auto-contribute flag. Its handler is built once and
            // receives recordings, uploadTarget, autoContributeState and statusState.
            val autoContribute = autoContributeState.value
            var toggleAutoContribute = composer1.rememberedValue()
            if (toggleAutoContribute === empty) {
                toggleAutoContribute = CustomLayoutActivityLambda67(recordings, uploadTarget, autoContributeState, statusState, 25)
                composer1.updateRememberedValue(toggleAutoContribute)
            }
            PluginEntries.SettingsToggleItem(
                upload, "自动贡献",
                "把题目、键盘布局、轨迹和随机贡献编号上传到魔搭，用于改进滑行识别。关闭或退出会丢弃待传轨迹。",
                autoContribute, toggleAutoContribute as (Boolean) -> Unit, null, false, null, null, null, null, null,
                composer1, 25008, 0, 4064,
            )

            // Second row: word source picker and own-word clearing
            val modifier5 = SizeKt.fillMaxWidth(companion, 1.0f)
            // The second row uses the same start arrangement and vertical centering as the header
            // row.
            val policy4 = RowKt.rowMeasurePolicy(startArrangement, vertical, composer1, 48)
            val hashCode3 = composer1.compositeKeyHashCode.hashCode()
            val map3 = composer1.currentCompositionLocalScope()
            val modifier6 = ZIndexModifierKt.materializeModifier(composer1, modifier5)
            composer1.startReusableNode()
            if (composer1.inserting) {
                composer1.createNode(nodeFactory)
            } else {
                composer1.useNode()
            }
            Updater.set_impl(composer1, policy4, setMeasurePolicy)
            Updater.set_impl(composer1, map3, setCompositionLocals)
            Updater.set_impl(composer1, hashCode3, setCompositeKeyHash)
            Updater.reconcile_impl(composer1, applyOnDeactivated)
            Updater.set_impl(composer1, modifier6, setModifier)
            val sp1 = _Bitmaps.getSp(13)
            UiTextKt.Text__4IGK_g(
                "滑什么", null, composer1.consume(local).onSurfaceVariant,
                sp1, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer1, 3078, 0, 131058,
            )
            // As in the header, a Box groups the word-source button with its dropdown.
            val policy5 = BoxKt.maybeCachedBoxMeasurePolicy(alignment, false)
            val hashCode4 = composer1.compositeKeyHashCode.hashCode()
            val map4 = composer1.currentCompositionLocalScope()
            val modifier7 = ZIndexModifierKt.materializeModifier(composer1, companion)
            composer1.startReusableNode()
            if (composer1.inserting) {
                composer1.createNode(nodeFactory)
            } else {
                composer1.useNode()
            }
            Updater.set_impl(composer1, policy5, setMeasurePolicy)
            Updater.set_impl(composer1, map4, setCompositionLocals)
            Updater.set_impl(composer1, hashCode4, setCompositeKeyHash)
            Updater.reconcile_impl(composer1, applyOnDeactivated)
            Updater.set_impl(composer1, modifier7, setModifier)
            // The open and close handlers for the choice menu are cached on first composition, in
            // the same way as the mode menu's handlers.
            var openChoiceMenu = composer1.rememberedValue()
            if (openChoiceMenu === empty) {
                openChoiceMenu = GlidePracticeLambda4(choiceMenuExpanded, 4)
                composer1.updateRememberedValue(openChoiceMenu)
            }
            CardKt.TextButton(
                openChoiceMenu as () -> Unit, TestTagKt.testTag(companion, "glide-contribute-choice"), false, null,
                null, null,
                Thread_jvmKt.rememberComposableLambda(-1796349125, OcrCameraPanelLambda11(choiceLabelState, 10), composer1),
                composer1, 805306422, 508,
            )
            // The choice menu's visibility follows choiceMenuExpanded on each recomposition.
            val choiceMenuOpen = choiceMenuExpanded.value
            var closeChoiceMenu = composer1.rememberedValue()
            if (closeChoiceMenu === empty) {
                closeChoiceMenu = GlidePracticeLambda4(choiceMenuExpanded, 5)
                composer1.updateRememberedValue(closeChoiceMenu)
            }
            // The menu content receives context, the label holder, menu visibility, choiceState
            // and errorState.
            ExceptionsKt.CompactDropdownMenu_IBZr_mw(
                choiceMenuOpen, closeChoiceMenu as () -> Unit, null, 0L,
                Thread_jvmKt.rememberComposableLambda(
                    464947410,
                    KeyButtonLambda22(context, choiceLabelState, choiceMenuExpanded, choiceState, errorState, 9),
                    composer1,
                ),
                composer1, 24624,
            )
            composer1.end(true)
            OffsetKt.Spacer(composer1, instance.weight(1.0f, companion, true))
            // The clear button appears only in own mode with at least one own entry. Otherwise an
            // empty replace group takes its place.
            if (ownMode && !ownEntriesState.value.isEmpty()) {
                composer1.startReplaceGroup(188376046)
                val contextChanged = composer1.changedInstance(context)
                var clearOwn = composer1.rememberedValue()
                // The clear handler is rebuilt only when context is a different instance. It
                // captures the mode, input, slot, choice and error holders.
                if (contextChanged || clearOwn === empty) {
                    clearOwn = KeyboardViewLambda190(context, modeState, ownInputState, ownSlotState, choiceState, errorState)
                    composer1.updateRememberedValue(clearOwn)
                }
                CardKt.TextButton(
                    clearOwn as () -> Unit, TestTagKt.testTag(companion, "glide-contribute-own-clear"), false,
                    null, null, null, DoublePinyinSettingsScreenKt.`lambda$2110115728`, composer1, 805306416, 508,
                )
                composer1.end(false)
            } else {
                composer1.startReplaceGroup(1544895786)
                composer1.end(false)
            }
            composer1.end(true)

            // The input branch runs only when own mode is on, ownEnabledState is true and there
            // are no own entries. Every other case, including own mode that already has entries,
            // falls through to the prompt branch.
            if (ownMode && ownEnabledState.value && ownEntriesState.value.isEmpty()) {
                // Own-word input
                composer1.startReplaceGroup(1250195370)
                // The instruction depends only on whether the mode is English; both Chinese and T9
                // get the second text.
                UiTextKt.Text__4IGK_g(
                    if (modeState.value == GlideContributeMode.English) "输入想滑的英文词，空格隔开" else "输入想滑的词（汉字或拼音），空格隔开",
                    null, 0L, 0L, null, null, 0L, null, null, 0L, 0, false, 0, 0, null,
                    composer1.consume(TypographyKt.LocalTypography).bodyMedium, composer1, 0, 0,
                    65534,
                )
                val modifier8 = SizeKt.fillMaxWidth(companion, 1.0f)
                val policy6 = RowKt.rowMeasurePolicy(startArrangement, vertical, composer1, 48)
                val hashCode5 = composer1.compositeKeyHashCode.hashCode()
                val map5 = composer1.currentCompositionLocalScope()
                val modifier9 = ZIndexModifierKt.materializeModifier(composer1, modifier8)
                composer1.startReusableNode()
                if (composer1.inserting) {
                    composer1.createNode(nodeFactory)
                } else {
                    composer1.useNode()
                }
                Updater.set_impl(composer1, policy6, setMeasurePolicy)
                Updater.set_impl(composer1, map5, setCompositionLocals)
                Updater.set_impl(composer1, hashCode5, setCompositeKeyHash)
                Updater.reconcile_impl(composer1, applyOnDeactivated)
                Updater.set_impl(composer1, modifier9, setModifier)
                // The text field is controlled: it shows ownInputState and writes each edit back
                // through a handler cached on first composition.
                val ownInput = ownInputState.value
                var onOwnInputChange = composer1.rememberedValue()
                if (onOwnInputChange === empty) {
                    onOwnInputChange = GlidePracticeLambda2(ownInputState, 2)
                    composer1.updateRememberedValue(onOwnInputChange)
                }
                // The weight of 1 gives the field all the row width left after the spacer and the
                // button.
                CardKt.OutlinedTextField(
                    ownInput, onOwnInputChange as (String) -> Unit,
                    TestTagKt.testTag(instance.weight(1.0f, companion, true), "glide-contribute-own-input"), false,
                    false, null, null, null, null, null, false, null, null, null, true, 0, 0, null, null, composer1,
                    48, 12582912, 8257528,
                )
                OffsetKt.Spacer(composer1, SizeKt.width_3ABfNKs(companion, 8.0f))
                // Input of "  " leaves the button disabled, while "ni hao" enables it.
                val submitEnabled = ownInputState.value.isNotBlank()
                // The submit handler is rebuilt when scope or context is a different instance. It
                // receives the coroutine scope together with the input, mode, error, slot and
                // choice holders.
                val submitChanged = composer1.changedInstance(scope) or composer1.changedInstance(context)
                var submitOwn = composer1.rememberedValue()
                if (submitChanged || submitOwn === empty) {
                    submitOwn = CustomLayoutActivityLambda59(scope, ownInputState, modeState, context, errorState, ownSlotState, choiceState)
                    composer1.updateRememberedValue(submitOwn)
                }
                CardKt.Button(
                    submitOwn as () -> Unit, null, submitEnabled, null, null, null, null, null,
                    DoublePinyinSettingsScreenKt.`_lambda$_1351479485`, composer1, 805306368, 506,
                )
                // The first end closes the row node and the second closes the input branch's
                // replace group.
                composer1.end(true)
                composer1.end(false)
            } else {
                // Current prompt and its swipe field
                composer1.startReplaceGroup(1251712820)
                // The field is copied into a local so the null check below can smart-cast it while
                // the title is built.
                val prompt = prompt
                // The title text comes from the word field, not from the prompt. For example, word
                // "apple" with an empty label gives "请滑出 apple", and label "n." gives "请滑出
                // apple（n.）".
                val title = if (prompt == null) {
                    "正在出题…"
                } else {
                    val label = prompt.label
                    if (label.isEmpty()) "请滑出 " + word else "请滑出 " + word + "（" + label + "）"
                }
                val typography = TypographyKt.LocalTypography
                val headlineMedium = composer1.consume(typography).headlineMedium
                // 8 dp of top padding is added; the mask 13 leaves the other sides at their
                // defaults.
                UiTextKt.Text__4IGK_g(
                    title, OffsetKt.`padding_qDBjuR0$default`(companion, 0.0f, 8.0f, 0.0f, 0.0f, 13), 0L,
                    0L, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, headlineMedium, composer1, 48, 0,
                    65532,
                )
                // Uses the same ordinal order as the glide-enabled check: English, Chinese full
                // pinyin, then T9.
                val hint = when (modeState.value.ordinal) {
                    0 -> "把键盘换成英文 26 键，从题目第一个字母滑到最后一个字母。"
                    1 -> "把键盘换成中文全拼 26 键，按全拼滑，从第一个字母滑到最后一个字母。"
                    2 -> "把键盘换成九键，从题目第一个字母的键滑到最后一个字母的键。"
                    else -> throw NoWhenBranchMatchedException()
                }
                val bodySmall = composer1.consume(typography).bodySmall
                UiTextKt.Text__4IGK_g(
                    hint, null, composer1.consume(local).onSurfaceVariant, 0L, null,
                    null, 0L, null, null, 0L, 0, false, 0, 0, null, bodySmall, composer1, 0, 0, 65530,
                )
                // A movable group keyed by choiceState starts over when the choice changes. Moving
                // from round 3 to round 4 uses fresh slots, so the field text resets to "", a new
                // FocusRequester is made and the effect below launches again.
                composer1.startMovableGroup(1287318037, choiceState.intValue)
                val round = choiceState.intValue
                // The swipe field's text lives only in this group's slots, so it is not reachable
                // through any constructor field.
                var fieldTextState = composer1.rememberedValue()
                if (fieldTextState === empty) {
                    fieldTextState = Updater.`mutableStateOf$default`("")
                    composer1.updateRememberedValue(fieldTextState)
                }
                val fieldText = fieldTextState as MutableState<String>
                var requesterValue = composer1.rememberedValue()
                if (requesterValue === empty) {
                    requesterValue = FocusRequester()
                    composer1.updateRememberedValue(requesterValue)
                }
                val requester = requesterValue as FocusRequester
                // The keyboard controller can be null when the composition does not provide one.
                val controller: SoftwareKeyboardController? = composer1.consume(CompositionLocalsKt.LocalSoftwareKeyboardController)
                val fieldValue = fieldText.value
                var onFieldChange = composer1.rememberedValue()
                if (onFieldChange === empty) {
                    onFieldChange = GlidePracticeLambda2(fieldText, 3)
                    composer1.updateRememberedValue(onFieldChange)
                }
                val fieldModifier = FocusTraversalKt.focusRequester(SizeKt.fillMaxWidth(companion, 1.0f), requester)
                // The focus handler is rebuilt when the round changes and captures the current
                // round and touchIndexState.
                val roundChanged = composer1.changed(round)
                var onFocusChanged = composer1.rememberedValue()
                if (roundChanged || onFocusChanged === empty) {
                    onFocusChanged = OptionMenuLambda6(round, touchIndexState, 6)
                    composer1.updateRememberedValue(onFocusChanged)
                }
                // The field is chained from width, then focus requester, then focus callback, then
                // test tag, and carries a shared composable lambda as extra content.
                CardKt.OutlinedTextField(
                    fieldValue, onFieldChange as (String) -> Unit,
                    TestTagKt.testTag(
                        FocusTraversalKt.onFocusChanged(fieldModifier, onFocusChanged as (FocusState) -> Unit),
                        "glide-contribute-field",
                    ), false, false, null, null,
                    DoublePinyinSettingsScreenKt.`_lambda$_1867156462`, null, null, false, null, null, null, true, 0,
                    0, null, null, composer1, 12582960, 12582912, 8257400,
                )
                // The effect block is rebuilt when the controller changes, and it receives both
                // the controller and the requester.
                val controllerChanged = composer1.changed(controller)
                var focusEffect = composer1.rememberedValue()
                if (controllerChanged || focusEffect === empty) {
                    focusEffect = SettingsScreenEffect(controller, requester, null, 3)
                    composer1.updateRememberedValue(focusEffect)
                }
                // Keyed on Unit, the effect starts once each time this movable group enters
                // composition and is cancelled when the group leaves.
                Updater.LaunchedEffect(composer1, Unit, focusEffect as suspend CoroutineScope.() -> Unit)
                // Closes the movable group, then the prompt branch's replace group.
                composer1.end(false)
                composer1.end(false)
            }

            // Status lines
            if (errorState.value.isNotEmpty()) {
                // Errors use isNotEmpty, so whitespace-only error text is still shown, while the
                // status line below uses isNotBlank and hides it.
                composer1.startReplaceGroup(1287345232)
                UiTextKt.Text__4IGK_g(
                    errorState.value, null, composer1.consume(local).error,
                    0L, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer1, 0, 0, 131066,
                )
            } else {
                composer1.startReplaceGroup(1253045541)
            }
            // A single end closes whichever replace group was opened above.
            composer1.end(false)
            if (autoContributeState.value) {
                composer1.startReplaceGroup(1287347689)
                // The upload line appears only while auto-contribute is on. For example, 4
                // uploaded and 2 items in recordings shows "已上传 4 条，待传 2 条".
                UiTextKt.Text__4IGK_g(
                    "已上传 " + uploadedCountState.intValue + " 条，待传 " + recordings.size + " 条",
                    null, 0L, 0L, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer1, 0, 0,
                    131070,
                )
            } else {
                composer1.startReplaceGroup(1253114981)
            }
            composer1.end(false)
            if (statusState.value.isNotBlank()) {
                composer1.startReplaceGroup(1253155188)
                UiTextKt.Text__4IGK_g(
                    statusState.value, null, 0L, 0L, null, null, 0L, null, null, 0L, 0,
                    false, 0, 0, null, null, composer1, 0, 0, 131070,
                )
                // The dismiss handler is built once and receives statusState.
                var dismissStatus = composer1.rememberedValue()
                if (dismissStatus === empty) {
                    dismissStatus = GlidePracticeLambda4(statusState, 2)
                    composer1.updateRememberedValue(dismissStatus)
                }
                // The dismiss button appears only together with a non-blank status line.
                CardKt.TextButton(
                    dismissStatus as () -> Unit, null, false, null, null, null,
                    DoublePinyinSettingsScreenKt.`_lambda$_1770752401`, composer1, 805306374, 510,
                )
                composer1.end(false)
            } else {
                composer1.startReplaceGroup(1253263781)
                composer1.end(false)
            }
            // Closes the outer column node opened at the top.
            composer1.end(true)
            return
        }
        // This is the skip path: the composer moves past this group and keeps the output from the
        // last pass.
        composer1.skipToGroupEnd()
    }
}
