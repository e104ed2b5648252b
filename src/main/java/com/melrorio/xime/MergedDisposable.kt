/*
 * Undoes one of many registrations made when a Compose effect started. dispose switches on
 * classId, casts preferences and listener to the pair of types that case expects, and reverses the
 * registration, mostly by removing the listener from the object it was added to. Both properties
 * are untyped, so whoever builds an instance must pair each classId with matching objects; a
 * mismatch throws ClassCastException at dispose time, not at construction. Most cases remove
 * unconditionally, but several first check a count or an identity, so a value another party has
 * since installed is left alone.
 */
package com.melrorio.xime

import android.content.SharedPreferences
import android.view.View
import androidx.activity.compose.ComposeBackHandler
import androidx.activity.compose.ComposePredictiveBackHandler
import androidx.activity.compose.internal.BackHandlerDispatcherCompat
import androidx.compose.animation.core.InfiniteTransition
import androidx.compose.animation.core.Transition
import androidx.compose.foundation.interaction.MutableInteractionSourceImpl
import androidx.compose.foundation.interaction.PressInteraction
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

// Cleanup for several effects; classId selects which one this instance undoes.
class MergedDisposable(
    val preferences: Any,
    val listener: Any?,
    val classId: Int,
) : DisposableEffectResult {
    /**
     * Runs exactly one branch per call and keeps no record of having run.
     */
    override fun dispose() {
        // classId values outside 0 to 28, including negatives, fall to the else branch.
        when (this.classId) {
            // Unregisters listener from these SharedPreferences; cases 14 to 17 and 19 to 25 do
            // exactly the same.
            0 -> (preferences as SharedPreferences).unregisterOnSharedPreferenceChangeListener(
                listener as SharedPreferences.OnSharedPreferenceChangeListener
            )
            // Cases 1 and 2 remove a plain or a predictive back handler from the same dispatcher
            // type; only the listener cast differs.
            1 -> (preferences as BackHandlerDispatcherCompat).removeHandler(listener as ComposeBackHandler)
            2 -> (preferences as BackHandlerDispatcherCompat).removeHandler(listener as ComposePredictiveBackHandler)
            // Drops this child animation state from the infinite transition's animation list.
            3 -> (preferences as InfiniteTransition)._animations.remove(listener as InfiniteTransition.TransitionAnimationState<*, *>)
            // Detaches a child transition from its parent's _transitions.
            4 -> (preferences as Transition<*>)._transitions.remove(listener as Transition<*>)
            // If the deferred animation has no data, nothing is removed; otherwise its animation
            // is taken out of this transition's _animations.
            5 -> (preferences as Transition<*>).apply {
                val deferredAnimation = (listener as Transition.DeferredAnimation<*, *>)
                val data = deferredAnimation.data
                data?.let {
                    val animation = data.animation
                    _animations.remove(animation)
                }
            }
            6 -> (preferences as Transition<*>)._animations.remove(
                listener as Transition.TransitionAnimationState<*, *>,
            )
            // Reference count: the view's callbacks are detached only when the decrement reaches
            // zero. For example, with accessCount 2 the first dispose leaves 1 and changes
            // nothing, and the second reaches 0 and clears both insets callbacks and the
            // attach-state listener.
            7 -> (preferences as WindowInsetsHolder).let {
                val view = listener as View
                if (--it.accessCount == 0) {
                    ViewCompat.setOnApplyWindowInsetsListener(view, null)
                    ViewCompat.setWindowInsetsAnimationCallback(view, null)
                    view.removeOnAttachStateChangeListener(it.insetsListener)
                }
            }
            // Unlike most cases this one adds: the key is recorded in previouslyComposedKeys
            // rather than removed.
            8 -> (preferences as LazySaveableStateHolder).previouslyComposedKeys.plusAssign(listener as Any)
            9 -> {
                // If a press is still held, a Cancel for that press is emitted and the state
                // cleared. The state is cleared even when listener is null, and nothing happens
                // when no press is held.
                val state = preferences as MutableState<PressInteraction.Press?>
                state.value?.let {
                    val cancel = PressInteraction.Cancel(it)
                    (listener as MutableInteractionSourceImpl?)?.tryEmit(cancel)
                    state.value = null
                }
            }
            // Removes the annotator function from the scope's annotators.
            10 -> (preferences as TextLinkScope).annotators.remove(listener as Function1<Any?, *>)
            11 -> (preferences as LifecycleOwner).lifecycle.removeObserver(
                listener as LifecycleObserver
            )
            // Requires the entry's lifecycle to be a LifecycleRegistry, otherwise the cast throws.
            12 -> ((preferences as NavBackStackEntry).lifecycle as LifecycleRegistry).removeObserver(
                listener as LifecycleObserver,
            )
            // Marks the transition complete for every entry in the state's current list; an empty
            // list does nothing.
            13 -> {
                (preferences as State<*>).value.let { it as List<NavBackStackEntry> }.forEach(action = {
                    (listener as ComposeNavigator).state.markTransitionComplete(it)
                })
            }
            14 -> (preferences as SharedPreferences).unregisterOnSharedPreferenceChangeListener(
                listener as SharedPreferences.OnSharedPreferenceChangeListener
            )
            15 -> (preferences as SharedPreferences).unregisterOnSharedPreferenceChangeListener(
                listener as SharedPreferences.OnSharedPreferenceChangeListener
            )
            16 -> (preferences as SharedPreferences).unregisterOnSharedPreferenceChangeListener(
                listener as SharedPreferences.OnSharedPreferenceChangeListener
            )
            17 -> (preferences as SharedPreferences).unregisterOnSharedPreferenceChangeListener(
                listener as SharedPreferences.OnSharedPreferenceChangeListener
            )
            // Calls the backdrop's reportSurfaceTop with listener as the first argument and null
            // as the second.
            18 -> (preferences as SharedKeyboardBackdrop).reportSurfaceTop.invoke(listener, null)
            19 -> (preferences as SharedPreferences).unregisterOnSharedPreferenceChangeListener(
                listener as SharedPreferences.OnSharedPreferenceChangeListener
            )
            20 -> (preferences as SharedPreferences).unregisterOnSharedPreferenceChangeListener(
                listener as SharedPreferences.OnSharedPreferenceChangeListener
            )
            21 -> (preferences as SharedPreferences).unregisterOnSharedPreferenceChangeListener(
                listener as SharedPreferences.OnSharedPreferenceChangeListener
            )
            22 -> (preferences as SharedPreferences).unregisterOnSharedPreferenceChangeListener(
                listener as SharedPreferences.OnSharedPreferenceChangeListener
            )
            23 -> (preferences as SharedPreferences).unregisterOnSharedPreferenceChangeListener(
                listener as SharedPreferences.OnSharedPreferenceChangeListener
            )
            24 -> (preferences as SharedPreferences).unregisterOnSharedPreferenceChangeListener(
                listener as SharedPreferences.OnSharedPreferenceChangeListener
            )
            25 -> (preferences as SharedPreferences).unregisterOnSharedPreferenceChangeListener(
                listener as SharedPreferences.OnSharedPreferenceChangeListener
            )
            26 -> {
                preferences as KeyboardUndockFollow
                // Identity check: onFinish is cleared only while it is still this exact listener,
                // so a callback installed afterwards survives.
                if (preferences.onFinish === listener) {
                    preferences.onFinish = null
                }
            }
            27 -> {
                // Both states must hold one-argument functions; the first is called with null, the
                // second with false.
                preferences as MutableState<*>
                listener as MutableState<*>
                preferences.value.let { it as (Any?) -> Unit }.let { it(null) }
                listener.value.let { it as (Any?) -> Unit }.let { it(false) }
            }
            28 -> {
                preferences as KeyGapLightTrigger
                // Field and token are reset together, and only while the trigger still holds this
                // same field instance.
                if (preferences.field === listener as KeyGapLightField) {
                    preferences.field = null
                    preferences.token = null
                }
            }
            else -> {
                // For any other classId, listener is removed from spots, and net is cleared only
                // when remove returns a non-null value, so a missing entry leaves net as it is.
                preferences as KeyGapLightField
                if (preferences.spots.remove(listener) != null) {
                    preferences.net = null
                }
            }
        }
    }
}
