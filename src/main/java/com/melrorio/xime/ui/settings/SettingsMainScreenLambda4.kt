/*
 * Fills the settings main list, and items appear in the order they are added here. Each call reads
 * the state values once to decide which optional items to show: model download, app update, a
 * Wi-Fi item and a query item. All other items are always added.
 */
package com.melrorio.xime.ui.settings

import android.content.Context
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.melrorio.xime.ocr.OcrCameraPanelLambda11
import com.melrorio.xime.update.AppRelease
import com.melrorio.xime.update.AppUpdateState

class SettingsMainScreenLambda4(
    private val query: MutableState<String>,
    private val modelSize: State<Long>,
    private val context: Context,
    private val updateState: State<AppUpdateState>,
    private val onUpdate: () -> Unit,
    private val wifiOnly: MutableState<Boolean>,
    private val onAction: (Any?) -> Unit,
    private val pending: MutableState<Any?>,
    private val action1: () -> Unit,
    private val action2: () -> Unit,
    private val action3: () -> Unit,
    private val action4: () -> Unit,
    private val action5: () -> Unit,
    private val action6: () -> Unit,
    private val action7: () -> Unit,
    private val action8: () -> Unit,
    private val action9: () -> Unit,
    private val action10: () -> Unit,
) : Function1<LazyListScope, Unit> {

    override fun invoke(content: LazyListScope) {
        val scope = content

        scope.item(
            content = OcrCameraPanelLambda11(query, 21)
        )

        val longValue = modelSize.value

        // Only a positive size shows the model item; a size of 0 or less hides it.
        if (longValue > 0L) {
            scope.item(
                content = SettingsMainScreenLambda8(context, modelSize, 0)
            )
        }

        val value = updateState.value
        var release: AppRelease? = null

        // Only the Available, Downloading and ReadyToInstall states carry a release. Any other
        // state leaves release null, so no update item is added.
        release = when (value) {
            is AppUpdateState.Available -> value.release
            is AppUpdateState.Downloading -> value.release
            is AppUpdateState.ReadyToInstall -> value.release
            else -> release
        }

        if (release != null) {
            scope.item(
                content = AppUpdateSettingsLambda12(release, onUpdate, 1)
            )
        }

        val booleanValue = wifiOnly.value

        // Added only while wifiOnly is true, and the item receives that same state.
        if (booleanValue) {
            scope.item(
                content = SettingsMainScreenLambda10(onAction, context, wifiOnly, 0)
            )
        }

        // isBlank treats empty and whitespace-only text alike, so a query of "  " adds nothing
        // here.
        if (!query.value.isBlank()) {
            scope.item(
                content = SettingsMainScreenLambda10(onAction, context, query, 1)
            )
        }

        // Always added. Unlike the two calls above, this constructor takes context before onAction
        // and receives pending instead of a condition state.
        scope.item(
            content = SettingsMainScreenLambda10(context, onAction, pending, 2)
        )

        // The last four items are always added and split the ten actions among them: 1–3, 4–5, 6–8
        // and 9–10. Each also receives onAction, and all but the last receive pending.
        scope.item(
            content = SettingsMainScreenLambda13(
                action1,
                action2,
                onAction,
                action3,
                pending,
                0,
            )
        )

        scope.item(
            content = SettingsMainScreenLambda14(
                action4, onAction, action5, pending, 0
            )
        )

        scope.item(
            content = SettingsMainScreenLambda15(
                action6,
                action7,
                context,
                action8,
                onAction,
                pending,
                0,
            )
        )

        // The last item also gets onUpdate, the same callback the update item uses.
        scope.item(
            content = SettingsMainScreenLambda16(
                action9, action10, onAction, onUpdate, 0
            )
        )
    }
}
