/*
 * Runs one suspending task picked by kind and writes its results into Compose state holders, so
 * the screen recomposes when they change. Blocking reads run on Dispatchers.IO, and the state
 * writes happen back on the caller's context once withContext returns. The task for kind 2 never
 * ends by itself: it keeps collecting schema changes until its coroutine is cancelled. Kinds 1 and
 * 2 share loadLayouts.
 */
package com.melrorio.xime.ui.settings

import android.content.Context
import androidx.compose.runtime.MutableState
import com.melrorio.xime.model.SetupMoreFacts
import com.melrorio.xime.settings.SchemaManager
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.onStart

/**
 * Background work of the setup guide, chosen by [kind]:
 * 0 refreshes the extra facts while they are shown, 1 loads the available layouts,
 * 2 reloads the layouts whenever the enabled schemas change, any other kind loads a text
 * into [moreFacts] and then sets [moreAnswers] to false.
 */
class SetupGuideScreenCoroutine(
    private val kind: Int,
    private val context: Context,
    private val showMore: MutableState<Any?>?,
    private val moreFacts: MutableState<Any?>,
    private val moreAnswers: MutableState<Any?>,
) {

    suspend fun invokeSuspend() {
        when (kind) {
            0 -> {
                // Kind 0 needs a non-null showMore holding a Boolean, and it skips the refresh
                // entirely while that flag is false.
                if (!(showMore!!.value as Boolean)) return
                val fresh = withContext(Dispatchers.IO) {
                    collectSetupStatus(context)
                }
                val current = moreFacts.value as SetupMoreFacts?
                moreFacts.value = if (current == null) fresh else fresh.copy(current = current.current)
                moreAnswers.value = fresh.current
            }
            1 -> loadLayouts()
            2 -> {
                SchemaManager.enabledSchemasChanged
                    .onStart { emit(Unit) }
                    .collectLatest {
                        loadLayouts()
                    }
            }
            else -> {
                moreFacts.value = withContext(Dispatchers.IO) { collectPunctuationStyle(context) }
                moreAnswers.value = false
            }
        }
    }

    private suspend fun loadLayouts() {
        try {
            val snapshot = withContext(Dispatchers.IO) {
                SkbLayout.availableLanguages(context) to SkbLayout.current(context)
            }
            // Kinds 1 and 2 need a non-null showMore, and a layout is filled in only when none is
            // set yet, so an existing choice survives reloads.
            val language = showMore!!
            if (language.value == null) language.value = snapshot.second
            moreFacts.value = snapshot.first
            // Null clears any error message left by an earlier failed load.
            moreAnswers.value = null
        } catch (err: CancellationException) {
            throw err
        } catch (err: Exception) {
            moreAnswers.value = "无法读取可用布局：${err.localizedMessage.orEmpty()}"
        }
    }
}
