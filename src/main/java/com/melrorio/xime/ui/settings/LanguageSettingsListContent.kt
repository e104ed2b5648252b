/*
 * Lays out the language settings list as a composable body: it hooks search auto-scroll to
 * dragState.list, builds a padded, tagged, gutter-scrolling modifier and feeds a LazyColumn with
 * remembered item content from KeyboardViewLambda57. One LazyListState serves the auto-scroll, the
 * gutter scroll and the column, so all three share a scroll position.
 */
package com.melrorio.xime.ui.settings

import android.content.Context

import androidx.camera.core.internal.ViewPorts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.`Arrangement$$ExternalSyntheticLambda1`
import androidx.compose.foundation.layout.OffsetKt
import androidx.compose.foundation.layout.PaddingValuesImpl
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composer
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.TestTagKt

import com.melrorio.xime.ui.keyboard.KeyboardViewLambda57
import com.melrorio.xime.ui.menubar.DragOrderState
import com.melrorio.xime.viewmodel.SchemaSettingsViewModel

import kotlinx.coroutines.CoroutineScope

class LanguageSettingsListContent(
    val context: Context,
    val firstKeyState: MutableState<*>,
    val secondKeyState: MutableState<*>,
    val firstItemState: MutableState<*>,
    val secondItemState: MutableState<*>,
    val thirdItemState: MutableState<*>,
    val fourthItemState: MutableState<*>,
    val fifthItemState: MutableState<*>,
    val sixthItemState: MutableState<*>,
    val dragState: DragOrderState,
    val profilesModel: SchemaSettingsViewModel,
    val firstList: ArrayList<*>,
    val secondList: ArrayList<*>,
    val onAction1: () -> Unit,
    val onAction2: () -> Unit,
    val onAction3: () -> Unit,
    val onAction4: () -> Unit,
    val onAction5: () -> Unit,
    val scope: CoroutineScope,
) : Function3<Modifier, Composer, Int, Unit> {

    /**
     * p1 is the caller's modifier, p2 the composer and p3 the changed-flag bits that decide
     * whether the body may be skipped.
     */
    override fun invoke(p1: Modifier, p2: Composer, p3: Int) {
        val modifier = p1
        val composer = p2
        val lazyListState: LazyListState = dragState.list
        var changedFlags = p3
        // When bits 0x6 are clear the caller did not say whether the modifier changed, so the
        // composer compares it with the last value and records 0x4 if it differs or 0x2 if it is
        // equal.
        if ((changedFlags and 0x6) == 0) {
            changedFlags = changedFlags or (if ((composer as GapComposer).changed(modifier)) 0x4 else 0x2)
        }
        // The body must run unless the bits under 0x13 are exactly 0x12; for example 0x12 allows a
        // skip, while 0x14 (modifier changed) masks to 0x10 and forces a run.
        val shouldRun = (changedFlags and 0x13) != 0x12
        val gapComposer = composer as GapComposer
        // Bit 0x1 goes to the composer, which may still force execution; when the body does not
        // run, skipToGroupEnd keeps the earlier output.
        if (gapComposer.shouldExecute(changedFlags and 0x1, shouldRun)) {
            SettingsSearchKt.SettingsSearchAutoScroll(lazyListState, gapComposer, 0)
            // The chain is gutter scroll, then test tag, then padding of 16 horizontally and 8
            // vertically; the tag lets UI tests find the list.
            val listModifier = OffsetKt.padding_VpY3zN4(TestTagKt.testTag(SettingsWidthLimitKt.`settingsGutterScroll$default`(modifier, lazyListState), "language-settings-list"), 16.0f, 8.0f)
            val listState: LazyListState = dragState.list
            val arrangement = Arrangement.SpacedAligned(16.0f, true, `Arrangement$$ExternalSyntheticLambda1`(2))
            val contentPadding: PaddingValuesImpl = KeyboardSettingsScaffoldKt.keyboardPreviewContentPadding_ixp7dh8(0.0f, gapComposer, 3)
            // The item content lambda is remembered until one of its captured values changes.
            val invalid = gapComposer.changed(dragState) or
                gapComposer.changed(firstKeyState) or
                gapComposer.changedInstance(firstList) or
                gapComposer.changed(secondKeyState) or
                gapComposer.changedInstance(scope) or
                gapComposer.changedInstance(context) or
                gapComposer.changedInstance(profilesModel) or
                gapComposer.changedInstance(secondList) or
                gapComposer.changed(onAction1) or
                gapComposer.changed(onAction2) or
                gapComposer.changed(onAction3) or
                gapComposer.changed(onAction4) or
                gapComposer.changed(onAction5)
            // rememberedValue returns Composer.Empty on first composition, so the lambda is also
            // built then; otherwise the stored instance is reused and the LazyColumn receives the
            // same item content object.
            var itemContent = gapComposer.rememberedValue()
            if (invalid || itemContent === Composer.Companion.Empty) {
                val content = KeyboardViewLambda57(context, firstItemState, secondItemState, firstKeyState, thirdItemState, fourthItemState, secondKeyState, fifthItemState, sixthItemState, dragState, profilesModel, firstList, secondList, onAction1, onAction2, onAction3, onAction4, onAction5, scope)
                gapComposer.updateRememberedValue(content)
                itemContent = content
            }
            @Suppress("UNCHECKED_CAST")
            ViewPorts.LazyColumn(listModifier, listState, contentPadding, arrangement, null, null, false, null, itemContent as Function1<Any?, Any?>, gapComposer, 0x6000, 0x1e8)
        } else {
            gapComposer.skipToGroupEnd()
        }
    }
}
