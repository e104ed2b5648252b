/*
 * Undoes a registration when a Compose disposable effect leaves composition. The constructor only
 * stores two untyped objects and an integer. Nothing happens until dispose runs. At that point the
 * integer picks a branch, and the branch casts both objects to the types it expects before
 * unregistering, removing or resetting. A classId that does not match its objects fails with a
 * ClassCastException inside dispose, not at construction. Most branches leave the captured
 * objects' registrations alone when there is nothing left to undo.
 */
package com.melrorio.xime

import android.content.SharedPreferences
import android.view.View

import androidx.compose.animation.core.InfiniteTransition
import androidx.compose.animation.core.Transition
import androidx.compose.foundation.interaction.MutableInteractionSourceImpl
import androidx.compose.foundation.interaction.PressInteraction.Cancel
import androidx.compose.foundation.interaction.PressInteraction.Press
import androidx.compose.foundation.layout.WindowInsetsHolder
import androidx.compose.foundation.lazy.layout.LazySaveableStateHolder
import androidx.compose.foundation.text.TextLinkScope
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.core.view.ViewCompat
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.navigation.NavBackStackEntry
import androidx.navigation.compose.ComposeNavigator

import com.melrorio.xime.ui.keyboard.KeyGapLightField
import com.melrorio.xime.ui.keyboard.KeyGapLightTrigger
import com.melrorio.xime.ui.keyboard.KeyboardUndockFollow
import com.melrorio.xime.ui.theme.SharedKeyboardBackdrop

/** The same dispose result under the names its other callers use. */
typealias MainActivityOnDispose = MainActivityDisposable
typealias MainActivityDisposeEffect = MainActivityDisposable

/**
 * Shared dispose result; [classId] selects which registration of [listener]
 * on [preferences] is undone.
 */
class MainActivityDisposable(
    val preferences: Any?,
    val listener: Any?,
    val classId: Int,
) : DisposableEffectResult {

    /**
     * The branch depends only on classId. Any value other than 0 and 3 through 28 falls to the
     * else branch, so ids 1, 2, negative ids and ids above 28 all treat the pair as a key-gap
     * light field and a key.
     */
    override fun dispose() {
        when (classId) {
            0 -> {
                // Ids 0, 14 through 17 and 19 through 25 run this same unregister. Their code is
                // identical, so they differ only in which caller built the disposable.
                val listener: SharedPreferences.OnSharedPreferenceChangeListener = listener as SharedPreferences.OnSharedPreferenceChangeListener
                val preferences: SharedPreferences = preferences as SharedPreferences
                preferences.unregisterOnSharedPreferenceChangeListener(listener)
            }

            3 -> {
                // Here listener holds the child animation and preferences holds the owning
                // transition. The roles in the other branches are read the same way, whatever the
                // parameter names say.
                val animation: InfiniteTransition.TransitionAnimationState<*, *> = listener as InfiniteTransition.TransitionAnimationState<*, *>
                val transition: InfiniteTransition = preferences as InfiniteTransition
                transition._animations.remove(animation)
            }

            4 -> {
                val transition: Transition<*> = listener as Transition<*>
                val parentTransition: Transition<*> = preferences as Transition<*>
                // Detaches a child transition from its parent's list of child transitions.
                parentTransition._transitions.remove(transition)
            }

            5 -> {
                val animation: Transition<*>.DeferredAnimation<*, *> = listener as Transition<*>.DeferredAnimation<*, *>
                val parentTransition: Transition<*> = preferences as Transition<*>
                // When data is null there is no underlying animation to take out of the parent, so
                // the branch does nothing.
                val data = animation.data
                if (data != null) {
                    parentTransition._animations.remove(data.animation)
                }
            }

            6 -> {
                val animation: Transition<*>.TransitionAnimationState<*, *> = listener as Transition<*>.TransitionAnimationState<*, *>
                val transition: Transition<*> = preferences as Transition<*>
                transition._animations.remove(animation)
            }

            7 -> {
                val view: View = listener as View
                val holder: WindowInsetsHolder = preferences as WindowInsetsHolder
                // The pre-decrement counts one user leaving. The insets listener, the animation
                // callback and the attach-state listener are cleared only when the last user
                // leaves. For example, an accessCount of 2 becomes 1 and nothing is cleared; a
                // later dispose takes it from 1 to 0 and clears all three.
                if (--holder.accessCount == 0) {
                    ViewCompat.setOnApplyWindowInsetsListener(view, null)
                    ViewCompat.setWindowInsetsAnimationCallback(view, null)
                    view.removeOnAttachStateChangeListener(holder.insetsListener)
                }
            }

            8 -> {
                val key: Any = listener as Any
                val holder: LazySaveableStateHolder = preferences as LazySaveableStateHolder
                // Unlike the other branches, this one adds the key to the holder's set of
                // previously composed keys instead of removing anything.
                holder.previouslyComposedKeys.plusAssign(key)
            }

            9 -> {
                // A press still pending when the effect leaves gets a Cancel, so the press does
                // not stay open. With a null interaction source the emit is skipped, but the state
                // is still cleared. With no pending press nothing happens.
                val state: MutableState<Press?> = preferences as MutableState<Press?>
                val value: Press? = state.value
                if (value != null) {
                    val cancel = Cancel(value)
                    val interactionSource: MutableInteractionSourceImpl? = listener as MutableInteractionSourceImpl?
                    interactionSource?.tryEmit(cancel)
                    state.value = null
                }
            }

            10 -> {
                val annotator: Function1<*, *> = listener as Function1<*, *>
                val scope: TextLinkScope = preferences as TextLinkScope
                // The annotator is removed from the scope's list, so the function object passed in
                // must equal the one that was added.
                scope.annotators.remove(annotator)
            }

            11 -> {
                val observer: LifecycleObserver = listener as LifecycleObserver
                val owner: LifecycleOwner = preferences as LifecycleOwner
                // The observer is removed from whatever lifecycle the owner reports at dispose
                // time.
                owner.lifecycle.removeObserver(observer)
            }

            12 -> {
                val observer: LifecycleObserver = listener as LifecycleObserver
                val entry: NavBackStackEntry = preferences as NavBackStackEntry
                // The cast requires the entry's lifecycle to be a LifecycleRegistry. The observer
                // is then removed from that registry directly.
                val registry: LifecycleRegistry = entry.impl.lifecycle as LifecycleRegistry
                registry.removeObserver(observer)
            }

            13 -> {
                // The state is read once at dispose time. Each entry in that list is marked as
                // having finished its transition on the navigator's state. An empty list does
                // nothing.
                val entries: List<NavBackStackEntry> = (preferences as State<List<NavBackStackEntry>>).value
                val navigator: ComposeNavigator = listener as ComposeNavigator
                for (entry in entries) {
                    navigator.state.markTransitionComplete(entry)
                }
            }

            14 -> {
                val listener: SharedPreferences.OnSharedPreferenceChangeListener = listener as SharedPreferences.OnSharedPreferenceChangeListener
                val preferences: SharedPreferences = preferences as SharedPreferences
                preferences.unregisterOnSharedPreferenceChangeListener(listener)
            }

            15 -> {
                val listener: SharedPreferences.OnSharedPreferenceChangeListener = listener as SharedPreferences.OnSharedPreferenceChangeListener
                val preferences: SharedPreferences = preferences as SharedPreferences
                preferences.unregisterOnSharedPreferenceChangeListener(listener)
            }

            16 -> {
                val listener: SharedPreferences.OnSharedPreferenceChangeListener = listener as SharedPreferences.OnSharedPreferenceChangeListener
                val preferences: SharedPreferences = preferences as SharedPreferences
                preferences.unregisterOnSharedPreferenceChangeListener(listener)
            }

            17 -> {
                val listener: SharedPreferences.OnSharedPreferenceChangeListener = listener as SharedPreferences.OnSharedPreferenceChangeListener
                val preferences: SharedPreferences = preferences as SharedPreferences
                preferences.unregisterOnSharedPreferenceChangeListener(listener)
            }

            18 -> {
                val backdrop: SharedKeyboardBackdrop = preferences as SharedKeyboardBackdrop
                // Reports null as the surface top, passing the object held in listener as the
                // first argument.
                backdrop.reportSurfaceTop.invoke(listener, null)
            }

            19 -> {
                val listener: SharedPreferences.OnSharedPreferenceChangeListener = listener as SharedPreferences.OnSharedPreferenceChangeListener
                val preferences: SharedPreferences = preferences as SharedPreferences
                preferences.unregisterOnSharedPreferenceChangeListener(listener)
            }

            20 -> {
                val listener: SharedPreferences.OnSharedPreferenceChangeListener = listener as SharedPreferences.OnSharedPreferenceChangeListener
                val preferences: SharedPreferences = preferences as SharedPreferences
                preferences.unregisterOnSharedPreferenceChangeListener(listener)
            }

            21 -> {
                val listener: SharedPreferences.OnSharedPreferenceChangeListener = listener as SharedPreferences.OnSharedPreferenceChangeListener
                val preferences: SharedPreferences = preferences as SharedPreferences
                preferences.unregisterOnSharedPreferenceChangeListener(listener)
            }

            22 -> {
                val listener: SharedPreferences.OnSharedPreferenceChangeListener = listener as SharedPreferences.OnSharedPreferenceChangeListener
                val preferences: SharedPreferences = preferences as SharedPreferences
                preferences.unregisterOnSharedPreferenceChangeListener(listener)
            }

            23 -> {
                val listener: SharedPreferences.OnSharedPreferenceChangeListener = listener as SharedPreferences.OnSharedPreferenceChangeListener
                val preferences: SharedPreferences = preferences as SharedPreferences
                preferences.unregisterOnSharedPreferenceChangeListener(listener)
            }

            24 -> {
                val listener: SharedPreferences.OnSharedPreferenceChangeListener = listener as SharedPreferences.OnSharedPreferenceChangeListener
                val preferences: SharedPreferences = preferences as SharedPreferences
                preferences.unregisterOnSharedPreferenceChangeListener(listener)
            }

            25 -> {
                val listener: SharedPreferences.OnSharedPreferenceChangeListener = listener as SharedPreferences.OnSharedPreferenceChangeListener
                val preferences: SharedPreferences = preferences as SharedPreferences
                preferences.unregisterOnSharedPreferenceChangeListener(listener)
            }

            26 -> {
                val handler: Any? = listener
                val keyboardUndockFollow: KeyboardUndockFollow = preferences as KeyboardUndockFollow
                // This is an identity check. onFinish is cleared only if it still holds the
                // handler this effect captured, so a different handler set in the meantime is
                // kept.
                if (keyboardUndockFollow.onFinish === handler) {
                    keyboardUndockFollow.onFinish = null
                }
            }

            27 -> {
                // Both states are read at dispose time, so the functions they hold then are the
                // ones called. The top listener gets null first, then the alphabet top listener
                // gets false.
                val topStateOrNull: MutableState<Function1<Any?, Unit>> = preferences as MutableState<Function1<Any?, Unit>>
                val topListener: Function1<Any?, Unit> = topStateOrNull.value
                topListener.invoke(null)
                val alphabetTopStateOrNull: MutableState<Function1<Any?, Unit>> = listener as MutableState<Function1<Any?, Unit>>
                val listener2: Function1<Any?, Unit> = alphabetTopStateOrNull.value
                listener2.invoke(false)
            }

            28 -> {
                val field: KeyGapLightField = listener as KeyGapLightField
                val keyGapLightTrigger: KeyGapLightTrigger = preferences as KeyGapLightTrigger
                // The field and the token are cleared together, and only when the trigger still
                // points at this exact field. A trigger already moved to another field is left as
                // it is.
                if (keyGapLightTrigger.field === field) {
                    keyGapLightTrigger.field = null
                    keyGapLightTrigger.token = null
                }
            }

            else -> {
                val key: Any = listener as Any
                val gapLightField: KeyGapLightField = preferences as KeyGapLightField
                // The key's spot is removed. net is reset to null only when the removal returns a
                // non-null value. A key that was never present, or that was mapped to null, leaves
                // net unchanged.
                val value: Any? = gapLightField.spots.remove(key)
                if (value != null) {
                    gapLightField.net = null
                }
            }
        }
    }
}
