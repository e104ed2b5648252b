/*
 * Turns a call with a performance item and an on/off flag into a coroutine launch. Each invoke
 * starts a GlideContributeScreenTask in the captured scope and hands it the flag, the item, the
 * context and the four shared state holders. The FunctionReferenceImpl base gives it arity 2 and
 * the name toggle.
 */
package com.melrorio.xime.ui.settings

import android.content.Context
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.melrorio.xime.settings.PerformanceCosts.Item
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlin.jvm.internal.FunctionReferenceImpl
import kotlin.jvm.internal.Intrinsics

/** Reference to the local `toggle` of PerformanceSettingsContent; launches the toggle in [scope]. */
class PerformanceSettingsContentToggleReference(
    val scope: CoroutineScope,
    val context: Context,
    val shownOffDelegate: MutableState<Set<Item>>,
    val settingsDelegate: MutableState<PerformanceSettings>,
    val autoDelegate: MutableState<*>,
    val versionDelegate: MutableIntState,
) : FunctionReferenceImpl(
    2,
    Intrinsics.Kotlin::class.java,
    "toggle",
    "PerformanceSettingsContent\$toggle(Lkotlinx/coroutines/CoroutineScope;Landroid/content/Context;Landroidx/compose/runtime/MutableState;Landroidx/compose/runtime/MutableState;Landroidx/compose/runtime/MutableState;Landroidx/compose/runtime/MutableIntState;Lcom/melrorio/xime/settings/PerformanceCosts\$Item;Z)V",
    0,
), Function2<Item, Boolean, Unit> {

    /**
     * Returns as soon as the coroutine is launched, so the caller never waits on the task. Rapid
     * toggles each start their own coroutine, and nothing here orders them.
     */
    override fun invoke(item: Item, enabled: Boolean) {
        scope.launch(
            block = GlideContributeScreenTask(
                enabled,
                item,
                context,
                shownOffDelegate,
                settingsDelegate,
                autoDelegate,
                versionDelegate,
                null,
            ),
        )
    }
}
