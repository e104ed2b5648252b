/*
 * Applies one performance item. The schema switch for the item runs on the IO dispatcher, the item
 * id is added to ready when own is false, and then page state is refreshed through
 * PerformanceSettingsContent_refresh with index, deck and mode.
 */
package com.melrorio.xime.ui.settings

import android.content.Context
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.melrorio.xime.service.ImeSchemaController
import com.melrorio.xime.settings.PerformanceCosts
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 在 IO 线程切换性能项；关闭时把该项记入 `ready`，随后刷新页面状态。
 */
internal class GlideContributePerformanceApplier(
    private val context: Context,
    private val ready: MutableState<Set<String>>,
    private val deck: MutableState<String?>,
    private val mode: MutableState<GlideContributeMode?>,
    private val index: MutableIntState,
    private val item: PerformanceCosts.Item,
    private val own: Boolean,
) {
    suspend operator fun invoke() {
        withContext(Dispatchers.IO) {
            // Nothing catches here, so an exception from switchSchema reaches the caller and skips
            // both the ready update and the refresh.
            ImeSchemaController.switchSchema(context, item, own)
        }
        // Set addition keeps ids unique, so applying the same item twice leaves ready unchanged.
        if (!own) ready.value = ready.value + item.id

        PerformanceSettingsContent_refresh(context, index, deck, mode)
    }
}
