/*
 * Renders one of two composable bodies, chosen by classId, with p1 as the composer and p2 as the
 * change mask; p0 is ignored. For classId 0 it composes the reveal ticker. It then composes either
 * the chat view or the timeline view of a CaptionController, depending on flag. Each view gets two
 * remembered callbacks built over the first and second MutableState. Finally it stacks a paused,
 * loading or error overlay according to the controller's status. Any other classId builds a padded
 * Column whose first child is a Row holding an index label, the original text and the translated
 * text, and then runs the passed content lambda inside that Column. Each group and node opened is
 * closed in the matching order, which the composer needs to keep its slot table aligned.
 */
package com.melrorio.xime.ui.caption

import androidx.camera.core.`CameraState$Type$EnumUnboxingLocalUtility`
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.`Arrangement$$ExternalSyntheticLambda1`
import androidx.compose.foundation.layout.`Arrangement$SpacedAligned`
import androidx.compose.foundation.layout.ColumnKt
import androidx.compose.foundation.layout.ColumnScopeInstance
import androidx.compose.foundation.layout.LayoutWeightElement
import androidx.compose.foundation.layout.RowKt
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.`BasicTextKt$$ExternalSyntheticLambda1`
import androidx.compose.material3.Typography
import androidx.compose.material3.TypographyKt
import androidx.compose.runtime.Composer
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.Updater
import androidx.compose.runtime.internal.ComposableLambdaImpl
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.ZIndexModifierKt
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.melrorio.xime.ui.i18n.UiTextKt
import kotlin.jvm.functions.Function3

/**
 * The meaning of target, first and second depends on classId: for 0 they are a controller and two
 * states, otherwise a content lambda and two strings. flag and index feed both bodies.
 */
class CaptionScreenLambda118(
    private val target: Any?,
    private val flag: Boolean,
    private val index: Int,
    private val first: Any?,
    private val second: Any?,
    private val classId: Int,
) : Function3<Any?, Any?, Any?, Unit> {
    override fun invoke(p0: Any?, p1: Any?, p2: Any?) {
        when (classId) {
            0 -> {
                val controller = target as CaptionController
                val tl = first as MutableState<*>
                val td = second as MutableState<*>
                val composer = p1 as GapComposer
                val changed = p2 as Int
                // Runs the body unless the change mask shows no parameter changed and the composer
                // allows skipping; in that case the else branch jumps past the whole group.
                if (((changed and 0x11) != 16).let { composer.shouldExecute(changed and 0x1, it) }) {
                    // The ticker is composed ahead of either view, so it is present whatever flag
                    // says.
                    CaptionFloat.RevealTicker(controller, composer, 8)
                    // Each view sits in its own replace group, so switching flag drops the other
                    // branch's remembered callbacks instead of reusing slots built for a different
                    // call tree.
                    if (flag) {
                        composer.startReplaceGroup(-804838843)
                        // Created only while the slot is still empty and then kept for the life of
                        // the group; nothing here compares tl, so a new tl instance does not
                        // rebuild it.
                        var onFirstChange = composer.rememberedValue()
                        if (onFirstChange === Composer.Empty) {
                            onFirstChange = `BasicTextKt$$ExternalSyntheticLambda1`(tl, 18)
                            composer.updateRememberedValue(onFirstChange)
                        }
                        var onSecondChange = composer.rememberedValue()
                        if (onSecondChange === Composer.Empty) {
                            onSecondChange = `BasicTextKt$$ExternalSyntheticLambda1`(td, 19)
                            composer.updateRememberedValue(onSecondChange)
                        }
                        CaptionChatKt.CaptionChat(
                            controller,
                            index,
                            onFirstChange as Function1<*, *>,
                            onSecondChange as Function1<*, *>,
                            composer,
                            3464,
                        )
                        composer.end(false)
                    } else {
                        composer.startReplaceGroup(-804834681)
                        // Same pattern as the chat branch, but with its own remembered callbacks,
                        // so the timeline never receives the chat's instances.
                        var onFirstChange = composer.rememberedValue()
                        if (onFirstChange === Composer.Empty) {
                            onFirstChange = `BasicTextKt$$ExternalSyntheticLambda1`(tl, 20)
                            composer.updateRememberedValue(onFirstChange)
                        }
                        var onSecondChange = composer.rememberedValue()
                        if (onSecondChange === Composer.Empty) {
                            onSecondChange = `BasicTextKt$$ExternalSyntheticLambda1`(td, 21)
                            composer.updateRememberedValue(onSecondChange)
                        }
                        CaptionTimelineKt.CaptionTimeline(
                            controller,
                            index,
                            onFirstChange as Function1<*, *>,
                            onSecondChange as Function1<*, *>,
                            composer,
                            3464,
                        )
                        composer.end(false)
                    }
                    // Each status check opens a group on both sides of the if, and the shared end
                    // after it closes whichever was opened, so the group count stays the same
                    // whether or not the overlay shows.
                    if (controller.status == CaptionController.Status.Paused) {
                        composer.startReplaceGroup(-804828838)
                        // The callback is rebuilt when a different controller instance arrives, so
                        // it follows the current controller rather than the one seen at first
                        // composition.
                        val invalid = composer.changedInstance(controller)
                        var value = composer.rememberedValue()
                        if (invalid || value === Composer.Empty) {
                            value = CaptionScreenLambda7(controller, 7)
                            composer.updateRememberedValue(value)
                        }
                        CaptionScreenKt.PausedOverlay(value as Function0<*>, composer, 0)
                    } else {
                        composer.startReplaceGroup(820145357)
                    }
                    composer.end(false)
                    if (controller.status == CaptionController.Status.Starting) {
                        composer.startReplaceGroup(-804825321)
                        // The loading overlay shows the controller's message text and takes no
                        // callback.
                        CaptionScreenKt.LoadingOverlay(controller.message, composer, 0)
                    } else {
                        composer.startReplaceGroup(820251501)
                    }
                    composer.end(false)
                    if (controller.status == CaptionController.Status.Error) {
                        composer.startReplaceGroup(-804821972)
                        val message = controller.message
                        // Same remember-keyed-on-controller pattern as the paused overlay, with a
                        // separate callback built from the same controller.
                        val invalid = composer.changedInstance(controller)
                        var value = composer.rememberedValue()
                        if (invalid || value === Composer.Empty) {
                            value = CaptionScreenLambda7(controller, 8)
                            composer.updateRememberedValue(value)
                        }
                        CaptionScreenKt.ErrorOverlay(0, composer, message, value as Function0<*>)
                    } else {
                        composer.startReplaceGroup(820375501)
                    }
                    composer.end(false)
                } else {
                    composer.skipToGroupEnd()
                }
            }

            else -> {
                // contents is the caller's column content, composed after the header row so it
                // appears below it.
                val contents = target as ComposableLambdaImpl
                val original = first as String
                val translated = second as String
                val composer = p1 as GapComposer
                val changed = p2 as Int
                if (((changed and 0x11) != 16).let { composer.shouldExecute(changed and 0x1, it) }) {
                    // The outer Column spans the full width with 16 dp padding on every side.
                    val modifier = Modifier
                        .fillMaxWidth(1f)
                        .padding(16.dp)
                    // Children of the Column are spaced 8 apart and aligned to the start edge.
                    val measurePolicy = ColumnKt.columnMeasurePolicy(
                        `Arrangement$SpacedAligned`(8.0f, true, `Arrangement$$ExternalSyntheticLambda1`(2)),
                        Alignment.Start,
                        composer,
                        6,
                    )
                    // Node setup follows a fixed sequence: capture the composite key hash,
                    // composition locals and materialized modifier; create a node when inserting
                    // or reuse the existing one; then write each value through Updater, which
                    // writes when inserting or when the value differs.
                    val hash = composer.compositeKeyHashCode.hashCode()
                    val localMap = composer.currentCompositionLocalScope()
                    val modifier1 = ZIndexModifierKt.materializeModifier(composer, modifier)
                    val factoryName = ComposeUiNode.Constructor
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode(factoryName)
                    } else {
                        composer.useNode()
                    }
                    Updater.set_impl(composer, measurePolicy, ComposeUiNode.SetMeasurePolicy)
                    Updater.set_impl(composer, localMap, ComposeUiNode.SetResolvedCompositionLocals)
                    val setCompositeKeyHash = ComposeUiNode.SetCompositeKeyHash
                    Updater.set_impl(composer, hash, setCompositeKeyHash)
                    val applyOnDeactivated = ComposeUiNode.ApplyOnDeactivatedNodeAssertion
                    Updater.reconcile_impl(composer, applyOnDeactivated)
                    Updater.set_impl(composer, modifier1, ComposeUiNode.SetModifier)
                    // The header Row fills the width so the weighted original text can take the
                    // space left by the label and the translation.
                    val modifier2 = Modifier.run {
                        fillMaxWidth(1f)
                    }
                    // Row children are laid out left to right and centred vertically, so texts of
                    // different styles line up on their middles.
                    val measurePolicy2 = RowKt.rowMeasurePolicy(
                        Arrangement.Start,
                        Alignment.CenterVertically,
                        composer,
                        0x30,
                    )
                    val hash2 = composer.compositeKeyHashCode.hashCode()
                    val localMap2 = composer.currentCompositionLocalScope()
                    val modifier3 = ZIndexModifierKt.materializeModifier(composer, modifier2)
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode(factoryName)
                    } else {
                        composer.useNode()
                    }
                    Updater.set_impl(composer, measurePolicy2, ComposeUiNode.SetMeasurePolicy)
                    Updater.set_impl(composer, localMap2, ComposeUiNode.SetResolvedCompositionLocals)
                    // Receives the same hash setter and deactivation assertion that the Column
                    // passed to Updater above, this time for the Row node.
                    `CameraState$Type$EnumUnboxingLocalUtility`.m(hash2, composer, setCompositeKeyHash, composer, applyOnDeactivated)
                    Updater.set_impl(composer, modifier3, ComposeUiNode.SetModifier)
                    // Rows with flag set show a check mark and the others show their index; for
                    // example, index 3 with flag false gives the label 3.
                    val indexLabel = if (flag) {
                        "✓"
                    } else {
                        index.toString()
                    }
                    // Bold label with 12 dp end padding, separating it from the original text.
                    UiTextKt.Text__4IGK_g(
                        indexLabel,
                        Modifier.padding(end = 12.dp),
                        0L,
                        0L,
                        FontWeight.Bold,
                        null,
                        0L,
                        null,
                        null,
                        0L,
                        0,
                        false,
                        0,
                        0,
                        null,
                        null,
                        composer,
                        196656,
                        0,
                        131036,
                    )
                    // Weight 1 with fill true makes the original text take all the width left
                    // after the label and the translated text are measured, which pushes the
                    // translation to the row's end.
                    val originalModifier = LayoutWeightElement(1.0f, true)
                    val originalStyle = (composer.consume(TypographyKt.LocalTypography) as Typography).titleMedium
                    UiTextKt.Text__4IGK_g(
                        original,
                        originalModifier,
                        0L,
                        0L,
                        null,
                        null,
                        0L,
                        null,
                        null,
                        0L,
                        0,
                        false,
                        0,
                        0,
                        null,
                        originalStyle,
                        composer,
                        0,
                        0,
                        65532,
                    )
                    // The translation uses the smaller labelLarge style and no modifier, so it
                    // keeps its natural width.
                    val translatedStyle = (composer.consume(TypographyKt.LocalTypography) as Typography).labelLarge
                    UiTextKt.Text__4IGK_g(
                        translated,
                        null,
                        0L,
                        0L,
                        null,
                        null,
                        0L,
                        null,
                        null,
                        0L,
                        0,
                        false,
                        0,
                        0,
                        null,
                        translatedStyle,
                        composer,
                        0,
                        0,
                        65534,
                    )
                    // Closes the Row node; the Column stays open for the content lambda.
                    composer.end(true)
                    // Content is composed as further Column children, 8 apart from the header row.
                    contents.invoke(ColumnScopeInstance.INSTANCE, composer, 0x6)
                    // Closes the Column node opened above.
                    composer.end(true)
                } else {
                    composer.skipToGroupEnd()
                }
            }
        }
    }
}
