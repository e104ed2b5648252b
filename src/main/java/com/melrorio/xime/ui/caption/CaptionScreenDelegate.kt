/*
 * Holds two function objects for caption and T9 screens. `CaptionScreenDelegate` lays out a
 * quick-reply page: a title row, a list panel that fills the spare height, and an input panel
 * under it. Each panel gets the shared controller and text states. `T9SwipeGlideHandler` turns a
 * finished swipe's coordinate arrays into a T9 glide job. It converts the layout rectangles,
 * captures the input context and the current glide composition, and then launches `runT9Glide` in
 * the given coroutine scope.
 */
package com.melrorio.xime.ui.caption

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.melrorio.xime.keyboard.LetterKeyRect
import com.melrorio.xime.rime.T9InputController
import com.melrorio.xime.settings.DoublePinyinScheme
import com.melrorio.xime.ui.i18n.Text
import com.melrorio.xime.ui.keyboard.KeyboardCallbacks
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * `textState` is mutable here but `selectionState` is read-only. The list receives both, and the
 * input receives only `textState`.
 */
class CaptionScreenDelegate(
    private val controller: CaptionController,
    private val enabled: Boolean,
    private val textState: MutableState<String?>,
    private val selectionState: State<String?>,
    private val context: Context,
    private val code: MutableState<String>,
    private val onBack: () -> Unit,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // The surface colour is applied first and then wrapped by `captionPageBackground`.
        // Safe-drawing insets are applied before the 16/10 dp inner padding, so content clears
        // system bars and cutouts.
        Column(
            verticalArrangement = Arrangement.spacedBy(10.dp),
            modifier =
                CaptionFloat
                    .captionPageBackground(
                        Modifier
                            .fillMaxSize()
                            .background(MaterialTheme.colorScheme.surface),
                    )
                    .windowInsetsPadding(WindowInsets.safeDrawing)
                    .padding(horizontal = 16.dp, vertical = 10.dp),
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    "快捷回复",
                    fontSize = 24.sp,
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier.weight(1f),
                )
            }

            // `weight(1f)` gives the list all the height left after the title row and the input
            // panel, which keeps its natural height.
            CaptionFloat.CaptionPanel(
                modifier = Modifier.weight(1f).fillMaxWidth(),
            ) {
                QuickReplyList(controller, enabled, textState, selectionState)
            }

            CaptionFloat.CaptionPanel(Modifier.fillMaxWidth(), 10.dp) {
                // The input gets the mutable `code` state and `onBack`, so it can change the code
                // and leave the page.
                QuickReplyInput(textState, controller, context, code, onBack)
            }
        }
    }
}

/**
 * Converts the key rectangles on each swipe rather than caching them, so a new `t9Layout` is only
 * picked up when a new handler is built.
 */
internal class T9SwipeGlideHandler(
    private val t9Layout: Map<Int, Rect>?,
    private val enabled: Boolean,
    private val scheme: DoublePinyinScheme,
    private val scope: CoroutineScope,
    private val callbacks: KeyboardCallbacks,
    private val context: Context,
    private val inputController: T9InputController,
) : (FloatArray, FloatArray) -> Unit {
    override fun invoke(xs: FloatArray, ys: FloatArray) {
        // A null or empty layout ends the gesture with no effect.
        if (t9Layout != null) {
            val layoutBounds =
                t9Layout.mapValues { (_, rect) ->
                    LetterKeyRect(rect.left, rect.top, rect.width, rect.height)
                }
            if (layoutBounds.isNotEmpty()) {
                // Any Throwable from the capture is swallowed and becomes null, and a null context
                // drops the gesture.
                val inputContext =
                    try {
                        callbacks.captureInputContext()
                    } catch (_: Throwable) {
                        null
                    }
                if (inputContext != null) {
                    // A failure here is also swallowed. A failed or null composition falls back to
                    // an empty trigger string, so the glide still runs.
                    val lastOut =
                        try {
                            callbacks.t9GlideComposition()
                        } catch (_: Throwable) {
                            null
                        }
                    val capturedTrigger = lastOut ?: ""
                    // The context and trigger are read on the gesture's thread before launch, so
                    // the coroutine works from the state at swipe time.
                    scope.launch {
                        runT9Glide(
                            inputContext,
                            context,
                            layoutBounds,
                            xs,
                            ys,
                            enabled,
                            scheme,
                            capturedTrigger,
                            callbacks,
                            inputController,
                        )
                    }
                }
            }
        }
    }
}
