/*
 * Renders one version card in a scheme's detail list for the version at the lazy item's index. The
 * card is marked when its version string equals selectedVersion. It gets a download action that is
 * remembered in the composition and rebuilt only when viewModel, scheme or the version instance
 * changes. It also hosts a remembered content lambda built from item, uiState, the version and
 * viewModel. Compose change flags for scope and index decide whether any of this reruns.
 */
package com.melrorio.xime.ui.settings

import androidx.compose.foundation.lazy.LazyItemScopeImpl
import androidx.compose.runtime.Composer
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.internal.Thread_jvmKt
import com.melrorio.xime.settings.MarketScheme
import com.melrorio.xime.settings.MarketSchemeItem
import com.melrorio.xime.settings.SchemeVersion
import com.melrorio.xime.viewmodel.SchemaMarketUiState
import com.melrorio.xime.viewmodel.SchemaMarketViewModel

/** Lazy list item body for each scheme version in SchemeDetailBody. */
class SchemeDetailItemContent(
    private val items: List<SchemeVersion>,
    private val selectedVersion: String?,
    private val viewModel: SchemaMarketViewModel,
    private val scheme: MarketScheme,
    private val item: MarketSchemeItem,
    private val uiState: SchemaMarketUiState,
) : Function4<LazyItemScopeImpl, Int, Composer, Int, Unit> {
    override fun invoke(
        scope: LazyItemScopeImpl,
        index: Int,
        composer: Composer,
        changed: Int,
    ) {
        val gapComposer = composer as GapComposer
        var changed: Int = changed
        if ((changed and 0x6) == 0) {
            changed = changed or (if (gapComposer.changed(scope)) 0x4 else 0x2)
        }
        if ((changed and 0x30) == 0) {
            changed = changed or (if (gapComposer.changed(index)) 0x20 else 0x10)
        }
        if (gapComposer.shouldExecute(changed and 0x1, (changed and 0x93) != 0x92)) {
            val version = items[index]
            gapComposer.startReplaceGroup(-1304892783)
            // With selectedVersion null, no card is marked unless version.version is itself null.
            val sameVersion = version.version == selectedVersion
            // Recreate the click action only when one of its captured values changed.
            val invalid = gapComposer.changedInstance(viewModel) or
                gapComposer.changedInstance(scheme) or
                gapComposer.changedInstance(version)
            var onDownloadVersion = gapComposer.rememberedValue()
            // Composer.Empty marks the first composition of this slot, so the action is created
            // then even if nothing changed. Later recompositions with the same three instances
            // reuse the stored action, and SchemeVersionCard receives an identical Function0.
            if (invalid || onDownloadVersion === Composer.Empty) {
                onDownloadVersion = SchemeVersionDownloadAction(viewModel, scheme, version)
                gapComposer.updateRememberedValue(onDownloadVersion)
            }
            @Suppress("UNCHECKED_CAST")
            GuideText.SchemeVersionCard(
                version,
                sameVersion,
                onDownloadVersion as Function0<Unit>,
                Thread_jvmKt.rememberComposableLambda(
                    668606818,
                    ModelDetailBodyContent(item, uiState, version, viewModel),
                    gapComposer,
                ),
                gapComposer,
                3080,
            )
            // Closes the replace group opened with the key above; the skip branch opens no group
            // of its own.
            gapComposer.end(false)
        } else {
            gapComposer.skipToGroupEnd()
        }
    }
}
