/*
 * Builds the scrolling body of the main settings screen as a composable lambda that receives the
 * scaffold's PaddingValues. When its input is reported unchanged, it skips. Otherwise it remembers
 * a list state and turns the insets plus extraBottomPadding into content padding. It caches a
 * SettingsMainItemClick in the composer's slots and rebuilds it only when a checked capture
 * changes. Finally it passes everything to LazyColumn, wired to the collapsing top bar's nested
 * scroll connection.
 */
package com.melrorio.xime.ui.settings

import android.content.Context
import androidx.camera.core.internal.ViewPorts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.consumeWindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.ExitUntilCollapsedScrollBehavior
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.unit.dp

class SettingsMainLazyColumnContent(
    private val scrollBehavior: ExitUntilCollapsedScrollBehavior,
    private val extraBottomPadding: Float,
    private val onSelect: (String) -> Unit,
    private val onAction1: () -> Unit,
    private val onAction2: () -> Unit,
    private val onAction3: () -> Unit,
    private val onAction4: () -> Unit,
    private val itemState: MutableState<String?>,
    private val pendingState: MutableState<String?>,
    private val context: Context,
    private val stateB: MutableState<String?>,
    private val onAction5: () -> Unit,
    private val onAction6: () -> Unit,
    private val onAction7: () -> Unit,
    private val onAction8: () -> Unit,
    private val onAction9: () -> Unit,
    private val onAction10: () -> Unit,
    private val onAction11: () -> Unit,
    private val stateC: MutableState<Boolean>,
    private val stateD: MutableState<Boolean>,
) : Function3<PaddingValues, Composer, Int, Unit> {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(
        it: PaddingValues,
        composer: Composer,
        `$changed`: Int
    ) {
        var `$changed` = `$changed`
        // Bits in mask 6 describe `it`; when the caller gave no information (0), the composer
        // compares it, giving 4 for changed and 2 for unchanged.
        if ((`$changed` and 6) == 0) {
            `$changed` =
                `$changed` or (if (composer.changed(it)) 4 else 2)
        }
        // The body is skipped only when the masked flags equal exactly 18, meaning `it` reads
        // unchanged (2) and the low bit is clear; any other value runs the body.
        if (composer.shouldExecute((`$changed` and 19) != 18, `$changed` and 1)) {
            // Because it is remembered, the scroll position survives recomposition for as long as
            // this group stays in composition.
            val listState = rememberLazyListState(0, 3, composer)
            // Only top and bottom are taken from the insets; with a 24 dp bottom inset and
            // extraBottomPadding 80, the bottom padding is 104 dp, while horizontal spacing comes
            // from the modifier.
            val contentPadding = PaddingValues(
                top = it.calculateTopPadding(),
                bottom = it.calculateBottomPadding() + extraBottomPadding.dp
            )
            val verticalArrangement = Arrangement.spacedBy(16.dp)
            // The item click handler is rebuilt whenever any captured state or callback changes
            val invalid = composer.changed(itemState) or
                composer.changed(pendingState) or
                composer.changedInstance(context) or
                composer.changed(stateB) or
                composer.changed(onAction5) or
                composer.changed(onSelect) or
                composer.changed(onAction1) or
                composer.changed(onAction6) or
                composer.changed(onAction2) or
                composer.changed(onAction7) or
                composer.changed(onAction8) or
                composer.changed(onAction9) or
                composer.changed(onAction10) or
                composer.changed(onAction11) or
                composer.changed(onAction3) or
                composer.changed(onAction4)
            // The slot is read on every run, so slot positions stay aligned whether or not the
            // value is replaced.
            var content = composer.rememberedValue()
            // Composer.Empty means nothing is stored yet, as on first composition, so a builder is
            // created then too.
            if (invalid || content === Composer.Empty) {
                val value = SettingsMainItemClick(
                    itemState,
                    pendingState,
                    context,
                    stateB,
                    onAction5,
                    stateC,
                    onSelect,
                    stateD,
                    onAction1,
                    onAction6,
                    onAction2,
                    onAction7,
                    onAction8,
                    onAction9,
                    onAction10,
                    onAction11,
                    onAction3,
                    onAction4
                )
                // Storing the new builder means later runs reuse it until one of the checked
                // values changes.
                composer.updateRememberedValue(value)
                content = value
            }
            // The same nestedScrollConnection is used by the composed factory and by nestedScroll,
            // so list scrolling drives the top bar's collapse; consumeWindowInsets(it) comes
            // before the horizontal padding.
            ViewPorts.LazyColumn(
                Modifier.composed(
                        factory = ListNestedScrollFactory(
                            listState,
                            scrollBehavior.nestedScrollConnection
                        )
                    )
                    .fillMaxSize().nestedScroll(scrollBehavior.nestedScrollConnection)
                    .consumeWindowInsets(it)
                    .padding(horizontal = 16.dp),
                listState,
                contentPadding,
                verticalArrangement,
                null,
                null,
                false,
                null,
                content as (LazyListScope) -> Unit,
                composer,
                24576,
                488
            )
        } else {
            // When skipped, the previous output is kept and nothing in the group is read or
            // rebuilt.
            composer.skipToGroupEnd()
        }
    }
}
