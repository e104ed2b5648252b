/*
 * Runs one of two click actions, chosen by which secondary constructor built it. Both secondary
 * constructors feed the private one, which stores owner, target and extraState untyped. invoke
 * casts them back according to kind. The ten shared MutableState slots are passed unchanged to
 * closeSentenceEdit or saveOnlineSpeechApiSection.
 */
package com.melrorio.xime.ui.keyboard

import android.content.Context
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.melrorio.xime.speech.OnlineSpeechApi
import com.melrorio.xime.ui.settings.PluginEntries
import com.melrorio.xime.viewmodel.KeyboardViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Kind 0 closes sentence editing; kind 1 saves the online speech settings and starts a test run.
class KeyboardViewLambda79 private constructor(
    private val kind: Int,
    private val owner: Any,
    private val target: Any,
    private val state1: MutableState<*>,
    private val state2: MutableState<*>,
    private val state3: MutableState<*>,
    private val state4: MutableState<*>,
    private val state5: MutableState<*>,
    private val state6: MutableState<*>,
    private val state7: MutableState<*>,
    private val state8: MutableState<*>,
    private val state9: MutableState<*>,
    private val extraState: MutableState<*>,
    private val state10: MutableState<*>,
) : () -> Unit {

  /**
   * This builds kind 1. testingState goes into the extraState slot, ahead of state10, so invoke
   * can cast it to a Boolean flag.
   */
  constructor(
      scope: CoroutineScope,
      context: Context,
      state1: MutableState<*>,
      state2: MutableState<*>,
      state3: MutableState<*>,
      state4: MutableState<*>,
      state5: MutableState<*>,
      state6: MutableState<*>,
      state7: MutableState<*>,
      state8: MutableState<*>,
      state9: MutableState<*>,
      state10: MutableState<*>,
      testingState: MutableState<*>,
  ) : this(1, scope, context, state1, state2, state3, state4, state5, state6, state7, state8, state9,
      testingState, state10)

  /**
   * This builds kind 0. MutableIntState is itself a MutableState, so indexState fits the
   * extraState slot and is cast back to MutableIntState in invoke.
   */
  constructor(
      model: KeyboardViewModel,
      callbacks: KeyboardCallbacks,
      state1: MutableState<*>,
      state2: MutableState<*>,
      state3: MutableState<*>,
      state4: MutableState<*>,
      state5: MutableState<*>,
      state6: MutableState<*>,
      state7: MutableState<*>,
      state8: MutableState<*>,
      state9: MutableState<*>,
      indexState: MutableIntState,
      state10: MutableState<*>,
  ) : this(0, model, callbacks, state1, state2, state3, state4, state5, state6, state7, state8, state9,
      indexState, state10)

  @Suppress("UNCHECKED_CAST")
  override fun invoke() {
    when (kind) {
      0 -> {
        val model = owner as KeyboardViewModel
        val callbacks = target as KeyboardCallbacks
        closeSentenceEdit(extraState as MutableIntState, state1, state2, state3, state4, state5, state6,
            state7, state8, state9, state10, callbacks)
        // The candidate page is collapsed only after closeSentenceEdit has returned.
        model.setCandidatePageExpanded(false)
      }

      else -> {
        val scope = owner as CoroutineScope
        val context = target as Context
        // The settings are saved before the flag is raised, the status text is set and the
        // coroutine starts.
        PluginEntries.saveOnlineSpeechApiSection(OnlineSpeechApi, context, state1, state2, state3, state4,
            state5, state6, state7, state8, state9, state10)
        (extraState as MutableState<Boolean>).value = true
        (state7 as MutableState<String>).value = "测试中…"
        // launch returns at once, so invoke does not wait for setupGuideTest. The test receives
        // the same status state7 and flag extraState that were just set.
        scope.launch { setupGuideTest(context, state7, extraState) }
      }
    }
  }
}
