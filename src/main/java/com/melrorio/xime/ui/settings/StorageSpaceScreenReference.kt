/*
 * Runs no-argument function references bound to a view-model receiver, with classId choosing the
 * action. 0 starts a voice release on the storage view model and 1 clears the schema import
 * report. 2 and any other value call learningOperation with a status message and a save or refresh
 * block. Each branch casts the receiver to the view model it expects, so a mismatched receiver and
 * classId throws ClassCastException.
 */
package com.melrorio.xime.ui.settings

import androidx.lifecycle.viewModelScope
import com.melrorio.xime.viewmodel.SchemaSettingsViewModel
import com.melrorio.xime.viewmodel.SmartPredictionSettingsViewModel
import com.melrorio.xime.viewmodel.SmartPredictionSettingsViewModelRefreshCacheSize1
import com.melrorio.xime.viewmodel.SmartPredictionSettingsViewModelSaveUserData1
import com.melrorio.xime.viewmodel.StorageSpaceViewModel
import com.melrorio.xime.viewmodel.StorageSpaceViewModelReleaseVoice1
import kotlinx.coroutines.launch
import kotlin.jvm.internal.FunctionReferenceImpl
import java.lang.Class

// ── Bound references to view-model actions ──────────────────────────────────

class StorageSpaceScreenReference(
    arity: Int,
    receiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int,
    val classId: Int
) : FunctionReferenceImpl(arity, receiver, owner, name, signature, flags), () -> Unit {
    override fun invoke() {
        when (classId) {
            0 -> {
                val receiver = receiver as StorageSpaceViewModel
                // Skip when a release is already running
                if (!receiver._releasingVoice.value) {
                    // The release runs as a coroutine in viewModelScope, so invoke returns at once
                    // and the work is tied to the view model's lifetime.
                    receiver.viewModelScope.launch(
                        block = StorageSpaceViewModelReleaseVoice1(receiver)
                    )
                }
            }
            1 -> (receiver as SchemaSettingsViewModel).clearImportReport()
            2 -> {
                val receiver = receiver as SmartPredictionSettingsViewModel
                // The quoted text is the message handed to learningOperation together with the
                // save block.
                receiver.learningOperation(
                    "已保存到本机；导出请使用“导出文件”",
                    SmartPredictionSettingsViewModelSaveUserData1
                )
            }
            else -> {
                val receiver = receiver as SmartPredictionSettingsViewModel
                // This is the same pattern as the save branch, but with a refresh block and its
                // own message.
                receiver.learningOperation("已刷新统计", SmartPredictionSettingsViewModelRefreshCacheSize1)
            }
        }
    }
}
