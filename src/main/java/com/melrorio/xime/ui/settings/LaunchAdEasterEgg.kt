package com.melrorio.xime.ui.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag

/** Taps on the poster after which it turns into the "prize" look. */
private const val PRIZE_TAPS = 5

/** Seconds the poster stays before it closes by itself. */
private const val POSTER_SECONDS = 5

/**
 * The launch-ad easter egg: a drawn fake ad poster shown once when the app opens with the egg
 * switched on (never over the setup wizard or guide, [suppressed]), and again on each preview
 * request from its switch.
 */
@Composable
fun LaunchAdEasterEgg(enabled: Boolean, suppressed: Boolean) {
    var shownOnLaunch by rememberSaveable { mutableStateOf(false) }
    var visible by remember { mutableStateOf(false) }
    val preview = LaunchAdEgg.`previewRequest$delegate`.intValue
    LaunchedEffect(enabled, suppressed) {
        if (enabled && !suppressed && !shownOnLaunch) {
            shownOnLaunch = true
            visible = true
        }
    }
    LaunchedEffect(preview) { if (preview > 0) visible = true }
    if (!visible) return
    val secondsLeft = remember(preview) { mutableIntStateOf(POSTER_SECONDS) }
    var taps by remember(preview) { mutableIntStateOf(0) }
    val countdown = remember(preview) { LaunchAdCountdown({ visible = false }, secondsLeft) }
    LaunchedEffect(countdown) { countdown.countdown() }
    LaunchAdPoster(
        skipCount = secondsLeft.intValue,
        isPrize = taps >= PRIZE_TAPS,
        remainingCount = taps,
        onSkip = { visible = false },
        onPoster = { taps++ },
    )
}

/** The poster itself, scaled to the space it gets; [onSkip] is the only way out besides time. */
@Composable
fun LaunchAdPoster(
    skipCount: Int,
    isPrize: Boolean,
    remainingCount: Int,
    onSkip: () -> Unit,
    onPoster: () -> Unit,
    modifier: Modifier = Modifier,
) {
    BoxWithConstraints(
        modifier
            .fillMaxSize()
            .background(if (isPrize) Color(0xFF1B1B1B) else Color(0xFFFFF8E1))
            .clickable(onClick = onPoster)
            .testTag("launch-ad-egg"),
    ) {
        LaunchAdPosterLambda1(
            skipCount = skipCount,
            onSkip = onSkip,
            accent = Color(0xFFD32F2F),
            isPrize = isPrize,
            buttonColor = Color(0xFFFFD600),
            textColorA = Color(0xFFC62828),
            borderColor = Color(0xFF1565C0),
            highlightColor = Color(0xFFFFEB3B),
            remainingCount = remainingCount,
            goldColor = Color(0xFFFFC107),
        )(this)
    }
}
