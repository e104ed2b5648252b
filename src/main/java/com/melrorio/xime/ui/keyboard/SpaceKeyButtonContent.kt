/*
 * Draws the inside of the space key from the bounds of a BoxWithConstraints. It picks one layout
 * by priority: the voice capture row, then a swipe-up flick label, then a cursor-mode hint, then a
 * small label above the space icon, and last the plain space icon with a fading language-name
 * flash. All sizes come from maxWidth and maxHeight, the density's font scale and the keyboard
 * text scale. The animatables and state holders it receives are read while composing or drawing,
 * so it follows their current values. SpaceKeyButtonCall only bundles the arguments of
 * SpaceKeyButton and forwards them in one call.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.SpaceBar
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTagsAsResourceId
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.melrorio.xime.settings.FrostedGlassConfig

/**
 * Holds every input the space key content needs, so invoke takes only the layout scope. invoke
 * must run inside a BoxWithConstraints content lambda because it reads maxWidth and maxHeight and
 * uses BoxScope modifiers (matchParentSize, align). iconAnimatable drives a crossfade: the space
 * icon's alpha is 1 minus its value and the language flash's alpha is its value.
 */
internal class SpaceKeyButtonContent(
    private val smallLabel: String,
    private val density: Density,
    private val preferences: KeyboardInputPreferences,
    private val label: String,
    private val isVoiceActive: Boolean,
    private val colors: KeyboardKeyColors?,
    private val contentColor: Color,
    private val pressAnimatable: Animatable<Float, AnimationVector1D>,
    private val flickLabel: String?,
    private val cornerLabel: String?,
    private val frostedGlass: FrostedGlassConfig,
    private val voiceTint: Color,
    private val onVoiceHold: () -> Unit,
    private val showLock: Boolean,
    private val locked: Boolean,
    private val cancelling: Boolean,
    private val voiceLevel: State<Float>,
    private val lockState: androidx.compose.runtime.MutableState<Boolean>,
    private val cancelState: androidx.compose.runtime.MutableState<Boolean>,
    private val flickProgress: MutableFloatState,
    private val cursorMode: androidx.compose.runtime.MutableState<Boolean>,
    private val iconAnimatable: Animatable<Float, AnimationVector1D>,
    private val flashVisible: State<Boolean>,
) {

    /**
     * Not an operator, so callers write content.invoke(this) from the constraints scope;
     * everything it emits lands in that Box.
     */
    @OptIn(ExperimentalComposeUiApi::class)
    @Composable
    fun invoke(scope: BoxWithConstraintsScope) {
        with(scope) {
            // These locals are read by both the branch choice and the corner-label check.
            // currentFlickProgress is the same state object as flickProgress, so each floatValue
            // read still gets the live value.
            val currentIsVoiceActive = isVoiceActive
            val currentContentColor = contentColor
            val currentFlickProgress = flickProgress

        // verticalPadding is the height left over once the icon is placed, kept at least 1 so the
        // division below never reaches zero or goes negative.
        val iconSize = keyIconSizeDp(maxWidth.value, maxHeight.value)
        val verticalPadding = (maxHeight.value - iconSize).coerceAtLeast(1f)
        // The small label is capped so one line (about 1.4 times its size after font scaling) fits
        // in the leftover height; for example maxHeight 48, iconSize 24 and fontScale 1 give a cap
        // of 24 / 1.4 ≈ 17.1. A result under 8 makes the label branch drop the text.
        val smallLabelSize = keyLabelSizeSp(smallLabel, 10f, maxWidth.value, maxHeight.value, density.fontScale, preferences.keyTextScale)
            .coerceAtMost(verticalPadding / (density.fontScale * 1.4f))
            .coerceAtLeast(1f)
        // The language flash may use the whole key height, so the cap is maxHeight / (fontScale *
        // 1.4); a 48 dp key at fontScale 1 allows about 34.3.
        val languageLabelSize = keyLabelSizeSp(label, 12f, maxWidth.value, maxHeight.value, density.fontScale, preferences.keyTextScale)
            .coerceAtMost(maxHeight.value / (density.fontScale * 1.4f))
            .coerceAtLeast(1f)
        // Branches are tested in order and the first true one wins, so voice input hides a flick
        // in progress and a flick hides cursor mode.
        when {
            currentIsVoiceActive -> {
                // The hint is 32% of the key height, undone for font scale and clamped to 9–16; a
                // 40 dp key gives 12.8, a 60 dp key gives 19.2 and is clamped to 16.
                val hintSize = (maxHeight.value * 0.32f / density.fontScale).coerceIn(9f, 16f)
                val foreground = if (colors != null) colors.foreground else currentContentColor
                // The row fades with pressAnimatable at draw time. testTagsAsResourceId exposes
                // the test tags below as resource ids for UI automation.
                Row(modifier = Modifier.graphicsLayer { alpha = pressAnimatable.value }
                        .semantics { testTagsAsResourceId = true }, verticalAlignment = Alignment.CenterVertically) {
                    // The mic colour blends from voiceTint toward the foreground as voiceLevel
                    // rises: 0 gives pure voiceTint, 1 gives the foreground.
                    VoiceHoldMic(
                        tint = lerp(voiceTint, foreground, voiceLevel.value),
                        size = hintSize * 1.3f,
                        onClick = onVoiceHold
                    )
                    // The lock icon appears only while showLock is set and lockState is still
                    // false.
                    if (showLock && !lockState.value) {
                        Spacer(Modifier.width(2.dp))
                        // With hintSize 12 the lock is 11.4 dp square and is lifted about 0.68 dp
                        // to sit level with the mic.
                        Icon(
                            imageVector = Icons.Default.Lock,
                            contentDescription = null,
                            tint = foreground,
                            modifier = Modifier
                                .size((hintSize * 0.95f).dp)
                                .offset(y = -(hintSize * 0.95f * 0.06f).dp)
                                .testTag("space-voice-lock-icon")
                        )
                    }
                    // Only show the hint text when the key is wide enough for it next to the mic
                    if (maxWidth.value >= density.fontScale * hintSize * 4.6f + hintSize * 1.3f + 8f) {
                        // With hintSize 12 and fontScale 1 the key must be at least 12*4.6 + 15.6
                        // + 8 = 78.8 dp wide to show the text.
                        Spacer(Modifier.width(4.dp))
                        // Precedence matters: a pending lock tap wins over locked, and cancelling
                        // shows a different message depending on cancelState.
                        val hintText = when {
                            showLock && !lockState.value -> "点按结束"
                            locked -> "松手锁定"
                            cancelling && cancelState.value -> "松手取消"
                            cancelling -> "上滑取消"
                            else -> "正在听…"
                        }
                        // The tag changes with cancelling so tests can tell the cancel hint from
                        // the hold hint.
                        Text(
                            text = hintText,
                            color = foreground,
                            fontSize = hintSize.sp,
                            fontFamily = AppFonts.keyFontFamily,
                            lineHeight = (hintSize * 1.2f).sp,
                            softWrap = false,
                            maxLines = 1,
                            modifier = Modifier.testTag(if (cancelling) "space-voice-cancel-hint" else "space-voice-hold-hint")
                        )
                    }
                }
            }
            // A null label or zero progress falls through, so an idle swipe never blanks the key.
            flickLabel != null && currentFlickProgress.floatValue > 0f -> {
                // Same size formula as the corner label, so the flick label matches the resting
                // hint.
                val flickTextSize = 10f * adaptiveHintScale(keyContentScale(maxWidth.value, maxHeight.value))
                // The top inset is half the key height over the font scale, clamped to 10–24; a 40
                // dp key gives 20, a 60 dp key gives 24.
                val flickTopInset = (maxHeight.value * 0.5f / density.fontScale).coerceIn(10f, 24f)
                // matchParentSize lets KeyFlickLabel place the label against the full key bounds
                // instead of a box shrunk to its content.
                Box(
                    modifier = Modifier
                        .matchParentSize()
                        .testTag("space-swipe-up-label")
                        .semantics { testTagsAsResourceId = true }
                ) {
                    // The label grows from the top-end corner, where the corner label rests, and
                    // moves with the current progress.
                    KeyFlickLabel(
                        preview = KeyFlickPreview(
                            label = flickLabel,
                            progress = currentFlickProgress.floatValue,
                            origin = KeyFlickOrigin.TOP_END
                        ),
                        contentColor = currentContentColor,
                        width = maxWidth.value,
                        height = maxHeight.value,
                        fontSize = flickTextSize,
                        topInset = flickTopInset
                    )
                }
            }
            // The last argument is true unless function-key hints are hidden.
            cursorMode.value -> {
                SpaceCursorHint(currentContentColor, maxWidth.value, maxHeight.value, density.fontScale, !preferences.hideFunctionKeyHints)
            }
            // This branch tests label but shows smallLabel. A blank label, or the plain space
            // word, falls to the icon-only layout.
            !preferences.hideFunctionKeyHints && label.isNotBlank() && label != "空格" -> {
                // Under 8 sp the small label is treated as unreadable, and the icon-and-flash
                // layout is used instead.
                if (smallLabelSize >= 8f) {
                    Column(
                        verticalArrangement = Arrangement.Center,
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        Text(
                            text = smallLabel,
                            color = currentContentColor,
                            fontSize = smallLabelSize.sp,
                            fontWeight = null,
                            fontFamily = AppFonts.keyFontFamily,
                            lineHeight = (smallLabelSize * 1.2f).sp,
                            softWrap = false,
                            maxLines = 1
                        )
                        // In the stacked layout the icon ignores iconAnimatable, and no language
                        // flash is drawn.
                        Icon(
                            imageVector = Icons.Default.SpaceBar,
                            contentDescription = "空格",
                            tint = currentContentColor,
                            modifier = Modifier.size(iconSize.dp)
                        )
                    }
                } else {
                    // Same layout as the final else branch, used when the label would be too
                    // small.
                    Box(contentAlignment = Alignment.Center) {
                        Icon(
                            imageVector = Icons.Default.SpaceBar,
                            contentDescription = "空格",
                            tint = currentContentColor,
                            modifier = Modifier.size(iconSize.dp).graphicsLayer { alpha = 1f - iconAnimatable.value }
                        )
                        // The flash is centred over the icon and fades in as the icon fades out,
                        // both driven by iconAnimatable.
                        if (flashVisible.value) {
                            val flashSize = languageLabelSize
                            Text(
                                text = label,
                                color = currentContentColor,
                                fontSize = flashSize.sp,
                                fontWeight = null,
                                fontFamily = AppFonts.keyFontFamily,
                                lineHeight = (flashSize * 1.2f).sp,
                                softWrap = false,
                                maxLines = 1,
                                modifier = Modifier
                                    .testTag("space-language-flash")
                                    .graphicsLayer { alpha = iconAnimatable.value }
                            )
                        }
                    }
                }
            }
            else -> Box(contentAlignment = Alignment.Center) {
                    // The default icon fades out as iconAnimatable rises, making room for the
                    // flash text.
                    Icon(
                        imageVector = Icons.Default.SpaceBar,
                        contentDescription = "空格",
                        tint = currentContentColor,
                        modifier = Modifier.size(iconSize.dp).graphicsLayer { alpha = 1f - iconAnimatable.value }
                    )
                    // The flash shows only while flashVisible is true and uses the language-label
                    // size worked out above.
                    if (flashVisible.value) {
                        val flashSize = languageLabelSize
                        Text(
                            text = label,
                            color = currentContentColor,
                            fontSize = flashSize.sp,
                            fontWeight = null,
                            fontFamily = AppFonts.keyFontFamily,
                            lineHeight = (flashSize * 1.2f).sp,
                            softWrap = false,
                            maxLines = 1,
                            modifier = Modifier
                                .testTag("space-language-flash")
                                .graphicsLayer { alpha = iconAnimatable.value }
                        )
                    }
                }
        }
        // The corner label shows only in a resting state: no voice input, zero flick progress and
        // no cursor mode. Any nonzero progress hides it even when no flick label is drawn.
        if (cornerLabel != null && !currentIsVoiceActive && currentFlickProgress.floatValue == 0f && !cursorMode.value) {
            val cornerTextSize = 10f * adaptiveHintScale(keyContentScale(maxWidth.value, maxHeight.value))
            // keyHintColor dims the content colour using 0.5 and the user's corner-hint opacity.
            // The label is pinned to the top-end corner with a small inset.
            Text(
                text = cornerLabel,
                color = keyHintColor(currentContentColor, frostedGlass, 0.5f, preferences.cornerHintOpacity),
                fontSize = cornerTextSize.sp,
                fontWeight = null,
                fontFamily = AppFonts.keyFontFamily,
                lineHeight = (cornerTextSize * 1.2f).sp,
                softWrap = false,
                maxLines = 1,
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .padding(end = 5.dp, top = 2.dp)
                    .testTag("space-corner-label")
            )
        }
        }
    }
}

/**
 * Captures every SpaceKeyButton argument so the call can be passed around and made later with no
 * parameters.
 */
class SpaceKeyButtonCall(
    private val onClick: () -> Unit,
    private val backgroundColor: Color,
    private val contentColor: Color,
    private val label: String,
    private val modifier: Modifier,
    private val onLongClick: () -> Unit,
    private val onSwipeUp: () -> Unit,
    private val enabled: Boolean,
    private val swipeEnabled: Boolean,
    private val showHint: Boolean,
    private val onSwipe: (Boolean) -> Unit,
    private val isCompact: Boolean,
    private val horizontalPadding: androidx.compose.ui.unit.Dp,
    private val verticalPadding: androidx.compose.ui.unit.Dp,
    private val borderColor: Color,
    private val onRelease: () -> Unit,
    private val hint: String?,
    private val isActive: Boolean,
    private val secondaryLabel: String?
) {
    @Composable
    operator fun invoke() {
        // Arguments are passed by position, so this order must match SpaceKeyButton's parameter
        // order exactly. Several neighbours share a type (Color, Boolean, lambdas, Dp), so a swap
        // would still compile.
        SpaceKeyButton(onClick, backgroundColor, contentColor, label, modifier, onLongClick, onSwipeUp, enabled, swipeEnabled, showHint, onSwipe, isCompact, horizontalPadding, verticalPadding, borderColor, onRelease, hint, isActive, secondaryLabel)
    }
}
