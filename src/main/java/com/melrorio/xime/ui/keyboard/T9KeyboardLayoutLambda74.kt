/*
 * Builds the side rail of a T9 keyboard as a scrolling column inside BoxWithConstraints. It
 * chooses the rail's entries, sizes their text from the box dimensions, and hands both to a
 * LazyColumn whose items come from T9KeyboardLayoutLambda104. Entries come from custom symbols in
 * LocalKeyboardInputPreferences, else from the configured or default T9 side symbols. While the
 * controller's left panel is not IDLE, they are replaced by syllable pinyin. Intermediate results
 * sit in remembered composer slots, each keyed on the inputs it reads, and the list returns to the
 * top whenever the panel state or the entries change.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composer
import androidx.compose.runtime.InternalComposeApi
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.melrorio.xime.rime.T9InputController
import com.melrorio.xime.settings.InputProfile
import com.melrorio.xime.settings.KeysConfigHelper
import com.melrorio.xime.viewmodel.KeyboardUiState

import kotlinx.coroutines.CoroutineScope

import kotlin.math.min

@OptIn(InternalComposeApi::class)
internal class T9KeyboardLayoutLambda74(
  private val controller: T9InputController,
  private val pinyinState: State<String?>,
  private val uiState: KeyboardUiState,
  private val color: Color,
  private val callbacks: KeyboardCallbacks,
  private val onPrimary: (Function0<Unit>) -> Unit,
  private val onSecondary: (() -> Unit) -> Unit,
  private val onTertiary: (() -> Unit?) -> Unit,
  private val colorA: Long,
  private val colorB: Long,
) : Function3<BoxWithConstraintsScope, Composer, Int, Unit> {
  override fun invoke(scope: BoxWithConstraintsScope, composer: Composer, changed: Int) {
    var dirty = changed
    // When the bits masked by 6 are zero, the caller did not report whether scope changed. The
    // composer is asked instead, and the answer is recorded as 4 (changed) or 2 (unchanged).
    if ((dirty and 6) == 0) {
      dirty = dirty or if (composer.changed(scope)) 4 else 2
    }
    // The body is skipped through skipToGroupEnd only when the flags mark the scope unchanged and
    // the composer allows skipping. Otherwise everything below is recomputed.
    if (composer.shouldExecute((dirty and 0x13) != 18, dirty and 1)) {
      val leftPanelActive = controller.leftPanelState != T9InputController.LeftPanelState.IDLE
      val inputProfile: InputProfile = uiState.inputProfile
      val pinyinChanged = composer.changed(pinyinState)
      val derivedKeyChanged = composer.changed(inputProfile) or pinyinChanged
      // The derived state is rebuilt only when the input profile or the pinyin State instance
      // changes, so readers observe one object across recompositions.
      var derivedValue = composer.rememberedValue()
      if (derivedKeyChanged || derivedValue === Composer.Empty) {
        derivedValue = derivedStateOf(T9KeyboardLayoutLambda58(pinyinState, uiState, 1))
        composer.updateRememberedValue(derivedValue)
      }
      val derivedState = derivedValue as State<*>
      val firstOptions: List<T9InputController.SyllableOption> = controller.firstOptions
      val configVersion = collectAsState(KeysConfigHelper.configVersion, composer)
      val customSymbols = composer.consume(LocalKeyboardInputPreferences).symbolsFor(SideSymbolTarget.T9)
      var symbols: List<*>
      if (customSymbols == null) {
        // The two branches open replace groups with different keys, so switching between custom
        // and configured symbols keeps each branch's remembered slots apart.
        composer.startReplaceGroup(643572424)
        val versionChanged = composer.changed(configVersion.value)
        var sideSymbols = composer.rememberedValue()
        // Configured side symbols are re-read only when configVersion emits a new value. A null
        // config falls back to DEFAULT_T9_SIDE_SYMBOLS.
        if (versionChanged || sideSymbols === Composer.Empty) {
          sideSymbols = KeysConfigHelper.keyboardT9Config.sideSymbols ?: KeysConfigHelper.DEFAULT_T9_SIDE_SYMBOLS
          composer.updateRememberedValue(sideSymbols)
        }
        symbols = sideSymbols as List<*>
        composer.endReplaceGroup()
      } else {
        composer.startReplaceGroup(1406232575)
        composer.endReplaceGroup()
        symbols = customSymbols
      }
      // While the left panel is active, the rail lists the pinyin of the first syllable options.
      if (leftPanelActive) {
        symbols = firstOptions.map { it.pinyin }
      }
      // The key content scale is computed against a quarter of the available height.
      val metrics = t9CandidateMetrics(
        scope.maxWidth,
        scope.maxHeight,
        composer.consume(LocalDensity).fontScale,
        rememberCandidateTextSize(composer),
        keyContentScale(scope.maxWidth, scope.maxHeight / 4.0f, composer),
      )
      val fontSizeSp = metrics.fontSizeSp
      val measured = rememberTextMeasurer(0, 1, composer).measure(
        "shuang",
        TextStyle(fontSize = fontSizeSp.sp, fontFamily = AppFonts.candidateFontFamily),
      )
      // Shrink the font so the sample syllable fits into the rail width.
      val availablePx = with(composer.consume(LocalDensity)) { (scope.maxWidth - 8.dp).toPx() }
      // Both the available width and the measured text width are clamped to at least 1, so the
      // ratio never divides by zero or goes negative. With 92 px of room and a 115 px sample at 16
      // sp, the factor 0.8 gives 12.8 sp. A sample that already fits stays at 16 sp because min
      // caps the factor at 1.
      val widthPx = if (availablePx < 1.0f) 1.0f else availablePx
      val textWidth = measured.size.width
      val fittedFontSize = min(1.0f, widthPx / (if (textWidth < 1) 1 else textWidth)) * fontSizeSp
      val listState = rememberLazyListState(0, 3, composer)
      val listStateChanged = composer.changed(listState)
      var scrollEffect = composer.rememberedValue()
      // The scroll block is remembered per list state, so the effect receives the same instance
      // while the list state is unchanged.
      if (listStateChanged || scrollEffect === Composer.Empty) {
        val block: suspend CoroutineScope.() -> Unit = { listState.scrollToItem(0) }
        scrollEffect = block
        composer.updateRememberedValue(scrollEffect)
      }
      // Keying the effect on leftPanelActive and symbols restarts it on every panel toggle or
      // entry change, which scrolls the rail back to its first item.
      @Suppress("UNCHECKED_CAST")
      LaunchedEffect(leftPanelActive, symbols, scrollEffect as suspend CoroutineScope.() -> Unit, composer)
      val baseModifier = Modifier.fillMaxSize(1.0f).testTag("t9-pinyin-options")
      val railColor = color.copy(alpha = 0.35f)
      // The rail modifier is composed with SideRailLambda0, which receives the list state and
      // color at 35% alpha.
      val listModifier = baseModifier.composed(factory = SideRailLambda0(listState, railColor, 0))
      val arrangement = Arrangement.spacedBy(0.dp, Alignment.CenterHorizontally)
      // The item builder captures every value below, so a change to any of them must rebuild it.
      // Leaving a key out here would keep the LazyColumn rendering stale symbols, sizes or
      // callbacks.
      val contentChanged = composer.changedInstance(symbols) or composer.changedInstance(firstOptions) or
        composer.changed(leftPanelActive) or composer.changedInstance(controller) or
        composer.changed(derivedState) or composer.changedInstance(customSymbols) or
        composer.changedInstance(metrics) or composer.changed(fittedFontSize) or
        composer.changedInstance(callbacks) or composer.changed(onPrimary) or composer.changed(onSecondary) or
        composer.changed(onTertiary) or composer.changed(color) or composer.changed(colorA) or
        composer.changed(colorB)
      var listContent = composer.rememberedValue()
      if (contentChanged || listContent === Composer.Empty) {
        listContent = T9KeyboardLayoutLambda104(
          symbols, leftPanelActive, firstOptions, controller, customSymbols, metrics, fittedFontSize, callbacks,
          onPrimary, onSecondary, onTertiary, color, colorA, colorB, derivedState
        )
        composer.updateRememberedValue(listContent)
      }
      @Suppress("UNCHECKED_CAST")
      LazyColumn(
        listModifier, listState, null, arrangement, null, null, false, null,
        listContent as (LazyListScope) -> Unit, composer, 24576, 492
      )
    } else {
      composer.skipToGroupEnd()
    }
  }
}
