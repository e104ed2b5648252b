/*
 * Packs five separate actions into one zero-argument function object. Each public constructor
 * fixes the branch number and stores its captured values in generic slots, and invoke casts those
 * slots back and runs the matching branch. The third slot is the only one typed as MutableState,
 * so every branch reads or writes it without a cast. The download and save branches start
 * coroutine work in the given scope and return at once, so their results reach the caller only
 * through the state holders passed in. The other branches finish synchronously inside invoke.
 */
package com.melrorio.xime.ui.settings

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.unit.Density
import com.melrorio.xime.clipboard.ClipboardCard
import com.melrorio.xime.clipboard.ClipboardGroupState
import com.melrorio.xime.model.SetupPlan
import com.melrorio.xime.settings.DoublePinyinScheme
import com.melrorio.xime.ui.keyboard.KeyboardPositionHighlight
import com.melrorio.xime.ui.keyboard.KeyboardUndockFollow
import com.melrorio.xime.ui.keyboard.ResizeRect
import com.melrorio.xime.ui.keyboard.followShiftPx
import com.melrorio.xime.ui.menubar.ClipboardMenuAnchor
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Merged lambda bodies used by the setup guide, the double pinyin settings, the floating
 * keyboard, the clipboard menu and the key symbol dialog; [classId] selects the body.
 */
@Suppress("ktlint:standard:backing-property-naming", "ktlint:standard:bracket-spacing")
class SetupGuideLambda12 private constructor(
    private val classId: Int,
    private val first: Any?,
    private val second: Any?,
    private val third: MutableState<Any?>,
    private val fourth: Any?,
    private val fifth: Any?,
    private val sixth: Any?,
    private val seventh: Any?,
    private val eighth: Any?,
) : () -> Unit {
    /**
     * Most public constructors store their arguments in an order that differs from their parameter
     * list, and invoke depends on that stored order when it casts first through eighth back. A
     * change to a constructor's mapping must therefore be matched in its branch, or the casts
     * throw or pick up the wrong value.
     */
    @Suppress("ktlint:standard:backing-property-naming", "ktlint:standard:bracket-spacing")

    /** Starts the model download for a setup plan */
    constructor(plan: SetupPlan?, scope: CoroutineScope, downloading: MutableState<Any?>, context: Context, downloadProgress: MutableState<Any?>, downloadStage: MutableState<Any?>, connectFailed: MutableState<Any?>, settingUp: MutableState<Any?>) : this(
        0,
        plan,
        scope,
        downloading,
        context,
        downloadProgress,
        downloadStage,
        connectFailed,
        settingUp,
    )

    /** Saves a double pinyin scheme */
    constructor(editing: DoublePinyinScheme, scope: CoroutineScope, saving: MutableState<Any?>, statusMessage: MutableState<Any?>, context: Context, downloadProgress: MutableState<Any?>, downloadStage: MutableState<Any?>, connectFailed: MutableState<Any?>) : this(
        3,
        editing,
        scope,
        saving,
        context,
        statusMessage,
        downloadProgress,
        downloadStage,
        connectFailed,
    )

    /** Clipboard: opens the menu with the cards that are neither hidden nor grouped */
    constructor(onPin: ((List<ClipboardCard>) -> Unit)?, cards: List<ClipboardCard>, pendingAnchor: MutableState<Any?>, menuAnchor: MutableState<Any?>, canPin: MutableState<Any?>, hiddenKeys: Set<String>, group: ClipboardGroupState, visibleCards: MutableState<Any?>) : this(
        2,
        onPin,
        cards,
        pendingAnchor,
        group,
        menuAnchor,
        canPin,
        visibleCards,
        hiddenKeys,
    )

    /** Keyboard drop */
    constructor(onSetPosition: (Float, Float) -> Unit, layoutPx: Density, overlayBounds: () -> ResizeRect?, highlight: KeyboardPositionHighlight, follow: KeyboardUndockFollow, dock: ResizeRect?, floatingDrag: ResizeRect?, gridHeightPx: MutableState<Any?>) : this(
        1,
        onSetPosition,
        layoutPx,
        gridHeightPx,
        floatingDrag,
        overlayBounds,
        highlight,
        follow,
        dock,
    )

    /** Key symbol dialog: finishes the dialog */
    constructor(onFinish: (Any?, Any?, Any?, Any?, Any?) -> Unit, firstInput: MutableState<Any?>, secondInput: MutableState<Any?>, thirdInput: MutableState<Any?>, fourthInput: MutableState<Any?>, firstFlag: Boolean?, fifthInput: MutableState<Any?>, secondFlag: Boolean?) : this(
        4,
        onFinish,
        firstFlag,
        firstInput,
        secondFlag,
        secondInput,
        thirdInput,
        fourthInput,
        fifthInput,
    )

    /**
     * The else branch covers classId 4, and any other number would land there too.
     */
    override fun invoke(): Unit {
        when (classId) {
            0 -> {
                // Starts the model download for a setup plan
                val planVar = (first as SetupPlan?)
                val scopeVar = (second as CoroutineScope)
                val contextVar = (fourth as Context)
                val downloadProgressVar = (fifth as MutableState<Any?>)
                val downloadStageVar = (sixth as MutableState<Any?>)
                val connectFailedVar = (seventh as MutableState<Any?>)
                val settingUpVar = (eighth as MutableState<Any?>)
                // A null plan makes the action a no-op: the downloading flag in third is left as
                // it was and no coroutine starts.
                if (planVar == null) {
                    return Unit
                }
                // The downloading flag is raised synchronously, before the coroutine is launched.
                // The same state is then handed to downloadModel along with the progress, stage,
                // failure and setting-up holders.
                third.value = true
                // launch returns immediately, so invoke ends before the download does.
                scopeVar.launch { com.melrorio.xime.model.downloadModel(contextVar, planVar, downloadProgressVar, downloadStageVar, connectFailedVar, settingUpVar, third) }
                return Unit
            }

            1 -> {
                // Keyboard drop
                val onSetPositionVar = (first as (Float, Float) -> Unit)
                val layoutPxVar = (second as Density)
                val floatingDragVar = (fourth as ResizeRect?)
                val overlayBoundsVar = (fifth as () -> ResizeRect?)
                val highlightVar = (sixth as KeyboardPositionHighlight)
                val followVar = (seventh as KeyboardUndockFollow)
                val dockVar = (eighth as ResizeRect?)
                // followShiftPx takes the follow setting, dock rectangle, density, floating drag
                // rectangle and the grid height state held in third. Its result is divided by
                // density below, which turns pixels into density-independent units.
                val deltaPx = followShiftPx(followVar, dockVar, layoutPxVar, floatingDragVar, third)
                // A zero offset skips onSetPosition entirely. Example: a delta of (30, 60) at
                // density 3 gives onSetPosition(10, -20).
                if (deltaPx != Offset.Zero) {
                    // Screen y grows downwards, the position's y upwards
                    onSetPositionVar(deltaPx.x / layoutPxVar.density, -deltaPx.y / layoutPxVar.density)
                }
                // The bounds call and the highlight trigger run on every drop, whether or not the
                // position moved.
                overlayBoundsVar()
                highlightVar.trigger()
                return Unit
            }

            2 -> {
                // Clipboard: opens the menu with the cards that are neither hidden nor grouped
                val onPinVar = (first as ((List<ClipboardCard>) -> Unit)?)
                val cardsVar = (second as List<ClipboardCard>)
                val groupVar = (fourth as ClipboardGroupState)
                val menuAnchorVar = (fifth as MutableState<Any?>)
                val canPinVar = (sixth as MutableState<Any?>)
                val visibleCardsVar = (seventh as MutableState<Any?>)
                val hiddenKeysVar = (eighth as Set<String>)
                // The pending anchor held in third is copied into the menu anchor; a null pending
                // value is copied as null.
                menuAnchorVar.value = (third.value as ClipboardMenuAnchor?)
                // Pinning is offered only when an onPin callback was supplied.
                canPinVar.value = (onPinVar != null)
                val visibleVar = ArrayList<ClipboardCard>()
                for (cardVar in cardsVar) {
                    // A card must pass both tests, and survivors keep their input order. Example:
                    // with cards a, b, c, hidden keys {b}, and c a key of group.members, only a is
                    // shown.
                    if (!hiddenKeysVar.contains(cardVar.key) && !groupVar.members.containsKey(cardVar.key)) {
                        visibleVar.add(cardVar)
                    }
                }
                // visibleCards receives a new list, and the cards list itself is never modified.
                visibleCardsVar.value = visibleVar
                return Unit
            }

            3 -> {
                // Saves a double pinyin scheme
                val editingVar = (first as DoublePinyinScheme)
                val scopeVar = (second as CoroutineScope)
                val contextVar = (fourth as Context)
                val statusMessageVar = (fifth as MutableState<Any?>)
                val downloadProgressVar = (sixth as MutableState<Any?>)
                val downloadStageVar = (seventh as MutableState<Any?>)
                val connectFailedVar = (eighth as MutableState<Any?>)
                // The saving flag in third is set before the save launches, and it is passed on to
                // saveDoublePinyinScheme with the status and download states.
                third.value = true
                // The status message is shown at once, before the coroutine gets to run.
                statusMessageVar.value = "正在保存…"
                // Only the name is trimmed; copy keeps every other field as edited. Example: a
                // name of "  Mine " is saved as "Mine".
                val trimmedVar = editingVar.copy(name = editingVar.name.trim())
                scopeVar.launch { saveDoublePinyinScheme(contextVar, trimmedVar, downloadProgressVar, downloadStageVar, connectFailedVar, statusMessageVar, third) }
                return Unit
            }

            else -> {
                // Key symbol dialog: finishes the dialog
                val onFinishVar = (first as (Any?, Any?, Any?, Any?, Any?) -> Unit)
                val firstFlagVar = (second as Boolean?)
                val secondFlagVar = (fourth as Boolean?)
                val secondInputVar = (fifth as MutableState<Any?>)
                val thirdInputVar = (sixth as MutableState<Any?>)
                val fourthInputVar = (seventh as MutableState<Any?>)
                val fifthInputVar = (eighth as MutableState<Any?>)
                // The arguments are passed back in the order the public constructor received them,
                // which undoes the slot shuffle; third is the first input state.
                PluginEntries.keySymbolDialogFinish(onFinishVar, third, secondInputVar, thirdInputVar, fourthInputVar, firstFlagVar, fifthInputVar, secondFlagVar)
                return Unit
            }
        }
    }
}
