/*
 * Packs three different composable call sites into one two-argument function object, with the call
 * chosen by an integer class id fixed at construction. Each public constructor stores its
 * arguments into the same six generic slots in its own order and fixes the id. invoke casts the
 * slots back to the types that constructor took. Ids 0 and 2 forward straight to a caption bar and
 * to a custom image theme section. Id 1 builds a top app bar itself and can skip its group.
 */
package com.melrorio.xime.ui.caption

import androidx.compose.material3.AppBarKt
import androidx.compose.material3.CardKt
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.ColorSchemeKt
import androidx.compose.runtime.Composer
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.Updater
import androidx.compose.runtime.internal.Thread_jvmKt
import com.melrorio.xime.settings.SpellingPatchesLambda0
import com.melrorio.xime.ui.settings.GlidePracticeLambda28
import com.melrorio.xime.ui.settings.PluginEntries

@Suppress("UNCHECKED_CAST")
class CallCaptionBarLambda4 private constructor(
    val `$classId`: Int,
    val `$subject`: Any,
    val `$source`: Any,
    val `$holder`: Any,
    val `$action`: Function0<Unit>,
    val `$flag`: Boolean,
    val `$extra`: Any,
) : Function2<Any?, Any?, Any?> {

    /**
     * Id 0 stores controller, route and accent in subject, source and holder. onOpenCaption
     * becomes the action, captionLan the flag and onClose the extra. changed is not stored.
     */
    constructor(
        controller: CaptionController,
        route: CallRoute,
        accent: SpellingPatchesLambda0,
        onOpenCaption: Function0<Unit>,
        captionLan: Boolean,
        onClose: Function0<Unit>,
        changed: Int,
    ) : this(0, controller, route, accent, onOpenCaption, captionLan, onClose)

    /**
     * Id 1 stores its arguments in a different order from its parameters: actionContent goes to
     * source and onBack to the action, while the two states go to holder and extra.
     */
    constructor(
        title: String,
        onBack: Function0<Unit>,
        actionContent: Function3<*, *, *, *>,
        captionLan: Boolean,
        swipeOffsetState: MutableState<*>,
        captionLinesState: MutableState<*>,
    ) : this(1, title, actionContent, swipeOffsetState, onBack, captionLan, captionLinesState)

    /**
     * Id 2 stores onChange and onUpdate in source and holder, onSelect as the action, enabled as
     * the flag and onDismiss as the extra.
     */
    constructor(
        name: String,
        enabled: Boolean,
        onChange: Function1<*, *>,
        onSelect: Function0<Unit>,
        onUpdate: Function1<*, *>,
        onDismiss: Function0<Unit>,
        changed: Int,
    ) : this(2, name, onChange, onUpdate, onSelect, enabled, onDismiss)

    /**
     * Every branch casts p1 to Composer, and only id 1 reads p2 as the changed bits. A caller that
     * passes other types gets a ClassCastException, and every path returns Unit.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? {
        val unit = Unit
        // The class id selects which captured composable call this lambda runs.
        when (`$classId`) {
            0 -> {
                val controller = `$subject` as CaptionController
                val route = `$source` as CallRoute
                val accent = `$holder` as SpellingPatchesLambda0
                val onClose = `$extra` as Function0<Unit>
                val composer = p1 as Composer
                // The forwarded flags come from a fixed 9 rather than from p2, so nothing from the
                // caller's changed bits reaches CallCaptionBar.
                val updateChangedFlags = Updater.updateChangedFlags(9)
                CaptionFloat.CallCaptionBar(controller, route, accent, `$action`, `$flag`, onClose, composer,
                    updateChangedFlags)
                return unit
            }
            1 -> {
                val title = `$subject` as String
                val actionContent = `$source` as Function3<*, *, *, *>
                val swipeOffsetState = `$holder` as MutableState<*>
                val captionLinesState = `$extra` as MutableState<*>
                val composer = p1 as Composer
                val intValue = p2 as Int
                // changed is false only when the low two bits of p2 are exactly 2. For example, p2
                // = 2 gives changed false and skipMask 0, while p2 = 3 gives changed true and
                // skipMask 1.
                val changed = (intValue and 3) != 2
                val skipMask = 1 and intValue
                val gapComposer = composer as GapComposer
                if (gapComposer.shouldExecute(skipMask, changed)) {
                    // The title, navigation and actions slots each get a remembered composable
                    // lambda under its own fixed key, and the container color is the current
                    // scheme's surface.
                    AppBarKt.TopAppBar_GHTll3U(
                        Thread_jvmKt.rememberComposableLambda(-1058636452,
                            CaptionScreenLambda15(title, 11), gapComposer),
                        null,
                        Thread_jvmKt.rememberComposableLambda(1047437082,
                            GlidePracticeLambda28(10, `$action`), gapComposer),
                        Thread_jvmKt.rememberComposableLambda(-308205743,
                            CaptionScreenLambda154(actionContent, `$flag`, swipeOffsetState, captionLinesState, 1),
                            gapComposer),
                        0.0f,
                        null,
                        CardKt.topAppBarColors_5tl4gsc(
                            (gapComposer.consume(ColorSchemeKt.LocalColorScheme) as ColorScheme).surface,
                            0L, 0L, 0L, 0L, gapComposer, 62),
                        gapComposer,
                        3462,
                        178
                    )
                } else {
                    // When shouldExecute declines, the whole app bar group is skipped and its
                    // earlier output is kept.
                    gapComposer.skipToGroupEnd()
                }
                return unit
            }
            else -> {
                // Any id other than 0 and 1 reaches this branch. With constructor 2 the flag
                // carries enabled and the action carries onSelect.
                val name = `$subject` as String
                val onChange = `$source` as Function1<*, *>
                val onUpdate = `$holder` as Function1<*, *>
                val onDismiss = `$extra` as Function0<Unit>
                val composer = p1 as Composer
                val updateChangedFlags = Updater.updateChangedFlags(1)
                PluginEntries.CustomImageThemeSection(name, `$flag`, onChange, `$action`, onUpdate, onDismiss,
                    composer, updateChangedFlags)
                return unit
            }
        }
    }
}
