/*
 * Compose building blocks for the caption screens: palette-driven theming, panels and buttons, a
 * pull-to-trigger wrapper, character-by-character caption text, the floating call caption bar, and
 * a level ribbon. CaptionThemed rebuilds the Material colour scheme from the keyboard palette, so
 * CaptionPanel, CaptionButton and captionDialogColor placed inside it take keyboard-like colours.
 * For calls, CaptionController's segments and speakers flow from CallCaptionBar through CallLines
 * and CallLine into ProgressiveText. ProgressiveText reads each segment's reveal state: the
 * revealed count, plus the per-character changedAt and born timestamps. RevealTicker advances the
 * controller's reveal every 45 ms while it stays composed.
 */
package com.melrorio.xime.ui.caption

import android.content.Context
import android.provider.Settings
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.withFrameMillis
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.compositeOver
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.NestedScrollSource
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.Velocity
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.round
import androidx.compose.ui.unit.sp
import com.melrorio.xime.settings.SettingsPreferences
import com.melrorio.xime.ui.keyboard.frostedKeyColor
import com.melrorio.xime.ui.theme.keyboardBackground
import com.melrorio.xime.ui.keyboard.rememberKeyboardInputPreferences
import com.melrorio.xime.ui.theme.KeyboardThemes
import com.melrorio.xime.ui.theme.LocalKeyboardPalette
import kotlinx.coroutines.delay
import kotlin.math.max
import kotlin.math.min

/**
 * Only an opaque colour is lowered to keep. A colour that already has alpha below 1 comes back
 * unchanged, so a tint chosen elsewhere is never overridden. For example, an opaque container with
 * keep 0.82 gets alpha 0.82, while one at 0.5 stays at 0.5.
 */
fun Color.translucent(keep: Float): Color {
    if (alpha < 1f) return this
    return copy(alpha = keep)
}

// Colour scheme of a CaptionButton.
enum class CaptionButtonTone {
    Neutral,
    Primary,
    Danger,
    DangerOutline,
}

/**
 * Draws a rounded, bordered surface using the current scheme's container colour at 0.82 alpha. The
 * padding is applied inside the border, and the content runs in a Column, so callers lay out in
 * ColumnScope.
 */
@Composable
fun CaptionPanel(
    modifier: Modifier,
    padding: Dp = 12.dp,
    content: @Composable ColumnScope.() -> Unit,
) {
    val colors = MaterialTheme.colorScheme
    Surface(
        modifier = modifier,
        shape = RoundedCornerShape(24.dp),
        color = colors.surfaceContainer.translucent(0.82f),
        contentColor = colors.onSurface,
        border = BorderStroke(1.dp, colors.outlineVariant.copy(alpha = 0.35f)),
    ) {
        Column(modifier = Modifier.padding(padding), content = content)
    }
}

/**
 * Renders a clickable rounded surface whose fill, text colour and border come from tone. An
 * optional 22 dp icon and the label are centred together with 8 dp between them.
 */
@Composable
fun CaptionButton(
    text: String,
    modifier: Modifier = Modifier,
    icon: ImageVector? = null,
    tone: CaptionButtonTone = CaptionButtonTone.Neutral,
    height: Dp = 56.dp,
    fontSize: TextUnit = 20.sp,
    maxLines: Int = 1,
    emphasized: Boolean = false,
    onClick: () -> Unit,
) {
    val colors = MaterialTheme.colorScheme
    val (container, content) = when (tone) {
        // Neutral and DangerOutline share the same translucent key-like fill. They differ only in
        // text colour and border.
        CaptionButtonTone.Neutral -> colors.surfaceContainerHighest.translucent(0.78f) to colors.onSurface
        CaptionButtonTone.Primary -> colors.primaryContainer to colors.onPrimaryContainer
        CaptionButtonTone.Danger -> colors.error to colors.onError
        CaptionButtonTone.DangerOutline -> colors.surfaceContainerHighest.translucent(0.78f) to colors.error
    }
    // Danger falls to the else branch and has no border, because its fill is already the error
    // colour.
    val border = when (tone) {
        CaptionButtonTone.Neutral -> BorderStroke(1.dp, colors.outlineVariant.copy(alpha = 0.55f))
        CaptionButtonTone.Primary -> BorderStroke(2.dp, colors.primary.copy(alpha = 0.85f))
        CaptionButtonTone.DangerOutline -> BorderStroke(1.dp, colors.error.copy(alpha = 0.7f))
        else -> null
    }
    Surface(
        onClick = onClick,
        modifier = modifier.heightIn(min = height),
        shape = RoundedCornerShape(16.dp),
        color = container,
        contentColor = content,
        border = border,
    ) {
        Row(
            modifier = Modifier.padding(horizontal = 16.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.CenterHorizontally),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            if (icon != null) {
                Icon(
                    imageVector = icon,
                    contentDescription = null,
                    modifier = Modifier.size(22.dp),
                )
            }
            Text(
                text = text,
                fontSize = fontSize,
                fontWeight = if (emphasized) FontWeight.SemiBold else FontWeight.Medium,
                textAlign = TextAlign.Center,
                maxLines = maxLines,
            )
        }
    }
}

/**
 * With no keyboard palette provided, content keeps the surrounding theme untouched. Otherwise the
 * palette and the frosted glass settings are mapped onto a copy of the outer scheme. That scheme
 * is remembered by palette, glass settings and base scheme, so it is rebuilt only when one of them
 * changes.
 */
@Composable
fun CaptionThemed(
    dark: Boolean,
    content: @Composable () -> Unit,
) {
    val palette = LocalKeyboardPalette.current
    if (palette == null) {
        content()
        return
    }
    val accent = palette.accent
    val text = palette.text
    val frostedGlass = rememberKeyboardInputPreferences(dark).frostedGlass
    val base = MaterialTheme.colorScheme
    val scheme = remember(palette, frostedGlass, base) {
        val keyColor = frostedKeyColor(palette.key, palette.text, frostedGlass)
        val functionKey = frostedKeyColor(palette.function, palette.functionText, frostedGlass, opacity = 0.6f)
        // Without frosted glass, the function key colour is forced to 0.92 alpha. With glass on,
        // frostedKeyColor's own result is kept.
        val functionColor = if (!frostedGlass.enabled) functionKey.copy(alpha = 0.92f) else functionKey
        val enter = palette.enter.copy(alpha = 1f)
        // With glass on, the palette background at the glass opacity is composited over a fixed
        // dark or light base chosen by dark. Without glass, the background is made fully opaque.
        // Either way the surface colour ends up opaque.
        val background = if (frostedGlass.enabled) {
            palette.background.copy(alpha = frostedGlass.backgroundOpacity)
                .compositeOver(Color(if (dark) 0xFF0E1012 else 0xFFF2F3F5))
        } else {
            palette.background.copy(alpha = 1f)
        }
        val onBackground = text.copy(alpha = 1f)
        val muted = text.copy(alpha = 0.72f)
        base.copy(
            primary = accent.copy(alpha = 1f),
            onPrimary = if (accent.luminance() > 0.5f) Color(0xFF111111) else Color.White,
            primaryContainer = enter,
            onPrimaryContainer = if (enter.luminance() > 0.5f) Color(0xFF111111) else Color.White,
            surface = background,
            onSurface = onBackground,
            onSurfaceVariant = muted,
            outline = text.copy(alpha = 0.38f),
            outlineVariant = text.copy(alpha = 0.16f),
            surfaceContainerHigh = functionColor,
            surfaceContainerHighest = keyColor,
            surfaceContainerLow = keyColor,
            surfaceContainerLowest = functionColor,
        )
    }
    // Only colours are replaced; shapes and typography pass through from the enclosing theme.
    MaterialTheme(
        colorScheme = scheme,
        shapes = MaterialTheme.shapes,
        typography = MaterialTheme.typography,
        content = content,
    )
}

/** A dialog's full-width button: the primary one stands out, the others are neutral. */
@Composable
fun BigButton(text: String, modifier: Modifier = Modifier, primary: Boolean = false, onClick: () -> Unit) {
    CaptionButton(text, modifier, tone = if (primary) CaptionButtonTone.Primary else CaptionButtonTone.Neutral, onClick = onClick)
}

/**
 * Composites surfaceContainerHigh over surface, so a translucent function-key colour still gives a
 * solid dialog fill when surface is opaque, as it is under CaptionThemed.
 */
@Composable
fun captionDialogColor(): Color =
    MaterialTheme.colorScheme.surfaceContainerHigh.compositeOver(MaterialTheme.colorScheme.surface)

/**
 * Treats the page as dark when onSurface is light (luminance above 0.5). It then paints the
 * selected keyboard theme's background with the palette background, or else the scheme surface.
 * The theme id is read inside remember with no key, so it is loaded once, when this first
 * composes.
 */
@Composable
fun Modifier.captionPageBackground(): Modifier {
    val context = LocalContext.current
    val dark = MaterialTheme.colorScheme.onSurface.luminance() > 0.5f
    val themeId = remember { SettingsPreferences.getKeyboardTheme(context) }
    val palette = LocalKeyboardPalette.current
    val surface = palette?.background?.copy(alpha = 1f) ?: MaterialTheme.colorScheme.surface
    val frostedGlass = rememberKeyboardInputPreferences(dark).frostedGlass
    val glass = if (frostedGlass.enabled) {
        // The page keeps the glass look but never lets the background opacity fall below 0.75. A
        // setting of 0.4 becomes 0.75, while 0.9 stays 0.9.
        frostedGlass.copy(backgroundOpacity = max(frostedGlass.backgroundOpacity, 0.75f))
    } else {
        frostedGlass
    }
    // Without glass, a fixed opaque dark or light colour is painted first, underneath the keyboard
    // background. With glass, nothing is painted beneath it.
    val base = if (glass.enabled) this else background(Color(if (dark) 0xFF0E1012 else 0xFFF2F3F5))
    return base.keyboardBackground(
        KeyboardThemes.getThemeById(themeId).keyboardBackground,
        dark,
        surface,
        glass,
    )
}

/**
 * Wraps scrollable content and collects leftover downward scroll, which the child could not use,
 * into pull. Upward scroll first pays that pull back before the child scrolls. On release, a pull
 * of at least 240 dp gives haptic feedback and calls onPull, and the pull always resets to zero.
 * At density 2 the threshold is 480 px, so a 500 px pull triggers and a 300 px pull does not.
 */
@Composable
fun NewSegmentPull(
    modifier: Modifier,
    onPull: () -> Unit,
    content: @Composable BoxScope.() -> Unit,
) {
    val threshold = with(LocalDensity.current) { 240.dp.toPx() }
    val haptics = LocalHapticFeedback.current
    val pull = remember { mutableFloatStateOf(0f) }
    val connection = remember(threshold) {
        object : NestedScrollConnection {
            override fun onPreScroll(available: Offset, source: NestedScrollSource): Offset {
                val current = pull.floatValue
                if (available.y < 0f && current > 0f) {
                    // used is negative and clamped to the current pull, so pull never goes below
                    // zero. With pull 50 and an upward 80, only 50 is consumed, and the child
                    // receives the remaining 30.
                    val used = max(available.y, -current)
                    pull.floatValue = current + used
                    return Offset(0f, used)
                }
                return Offset.Zero
            }

            override fun onPostScroll(consumed: Offset, available: Offset, source: NestedScrollSource): Offset {
                if (available.y > 0f) {
                    pull.floatValue += available.y
                    return Offset(0f, available.y)
                }
                return Offset.Zero
            }

            override suspend fun onPreFling(available: Velocity): Velocity {
                if (pull.floatValue >= threshold) {
                    haptics.performHapticFeedback(HapticFeedbackType.LongPress)
                    onPull()
                }
                pull.floatValue = 0f
                return Velocity.Zero
            }
        }
    }
    Box(modifier = modifier.nestedScroll(connection)) {
        content()
        // The indicator appears once progress passes 0.15. With a 480 px threshold that happens
        // after 72 px of pull, and progress reaches 1 at 480 px.
        val progress = (pull.floatValue / threshold).coerceIn(0f, 1f)
        AnimatedVisibility(
            visible = progress > 0.15f,
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .padding(12.dp),
            enter = fadeIn() + slideInVertically { it },
            exit = fadeOut() + slideOutVertically { it },
        ) {
            CircularProgressIndicator(progress = { progress })
        }
    }
}

/**
 * Renders white text on a translucent white pill. The clip comes before background and clickable
 * so the fill and the ripple follow the rounded shape. The padding comes after clickable, so the
 * padded area counts as part of the touch target.
 */
@Composable
fun BarButton(
    text: String,
    onClick: () -> Unit,
) {
    Text(
        text = text,
        color = Color.White,
        fontSize = 18.sp,
        modifier = Modifier
            .clip(RoundedCornerShape(10.dp))
            .background(Color.White.copy(alpha = 0.22f))
            .clickable(onClick = onClick)
            .padding(horizontal = 14.dp, vertical = 8.dp),
    )
}

/**
 * Calls tick on the controller roughly every 45 ms for as long as this stays composed. The effect
 * is keyed on the controller, so a different controller restarts the loop, and leaving composition
 * cancels it.
 */
@Composable
fun CaptionController.RevealTicker() {
    LaunchedEffect(this) {
        while (true) {
            tick()
            delay(45)
        }
    }
}

/**
 * Builds the caption text one character at a time from each segment's reveal state. Only the first
 * revealed characters are shown. A character changed within the last second is tinted toward the
 * primary colour and dimmed, and a newly born character fades in over 320 ms.
 */
@Composable
fun ProgressiveText(
    segments: List<SegmentUi>,
    fontSize: TextUnit,
    lineHeight: TextUnit,
    defaultColor: Color,
    modifier: Modifier = Modifier,
    maxLines: Int = Int.MAX_VALUE,
    overflowInside: Boolean = true,
    suffix: String,
) {
    val highlight = MaterialTheme.colorScheme.primary
    val tick = remember { mutableLongStateOf(0L) }
    val readyCount = segments.sumOf { it.reveal.revealed.intValue }
    val segmentToken = segments.joinToString("") { it.text }
    // The refresh loop restarts when the total revealed count or the text changes. Its 16 ms
    // writes to tick keep the fades animating between reveal steps.
    LaunchedEffect(readyCount, segmentToken) {
        while (true) {
            tick.longValue = System.currentTimeMillis()
            delay(16)
        }
    }
    // Reading tick here subscribes this composable to it, so each write recomposes and recomputes
    // now and the per-character styles.
    tick.longValue
    val now = System.currentTimeMillis()
    val text = buildAnnotatedString {
        // The suffix only follows when every segment is fully revealed.
        var complete = true
        for (segment in segments) {
            val state = segment.reveal
            // Clamps the revealed count to the text length, so a count that runs ahead of the text
            // never indexes past it.
            val shown = min(state.revealed.intValue, segment.text.length)
            for (index in 0 until shown) {
                val changedAt = state.changedAt
                // Freshness is 1 at the moment of change and falls linearly to 0 after 1000 ms. It
                // is 0 when no timestamp exists or the stored one is 0. A character changed 250 ms
                // ago has freshness 0.75: it moves 0.225 of the way to the highlight colour, and
                // its alpha factor is 1 − 0.375 = 0.625.
                val freshness = if (index < changedAt.size && changedAt[index] != 0L) {
                    1f - ((now - changedAt[index]) / 1000f).coerceIn(0f, 1f)
                } else {
                    0f
                }
                val colour = lerp(defaultColor, highlight, 0.3f * freshness)
                val alpha = defaultColor.alpha
                val born = state.born
                // Characters beyond the born array count as fully shown. Otherwise alpha ramps
                // over 320 ms, so 160 ms after birth a character is at half of defaultColor's
                // alpha.
                val fadeIn = if (index >= born.size) {
                    1f
                } else {
                    ((now - born[index]) / 320f).coerceIn(0f, 1f)
                }
                withStyle(
                    SpanStyle(
                        color = colour.copy(alpha = (1f - 0.5f * freshness) * (fadeIn * alpha)),
                    )
                ) {
                    append(segment.text[index])
                }
            }
            // A segment that is not yet fully revealed ends the loop. Later segments are not shown
            // at all and the suffix is withheld. With segments "ab" (1 revealed) and "cd" (2
            // revealed), only "a" appears.
            if (shown < segment.text.length) {
                complete = false
                break
            }
        }
        if (complete) {
            append(suffix)
        }
    }
    Text(
        text = text,
        modifier = modifier,
        fontSize = fontSize,
        lineHeight = lineHeight,
        softWrap = overflowInside,
        maxLines = maxLines,
    )
}

/**
 * Renders one segment at 24 sp with a 1.3 line height. When a speaker colour is given, a 12 dp dot
 * is drawn first, inside a 28-wide box whose height reuses the 24 × 1.3 line height, but in dp.
 * Tapping that box calls onLongPress.
 */
@Composable
fun CallLine(
    segment: SegmentUi,
    speakerColor: Color?,
    modifier: Modifier,
    onLongPress: () -> Unit,
) {
    Row(
        modifier = modifier.fillMaxWidth(),
        verticalAlignment = Alignment.Top,
    ) {
        if (speakerColor != null) {
            Box(
                modifier = Modifier
                    .size(28.dp, (24 * 1.3f).dp)
                    .clickable(onClick = onLongPress),
                contentAlignment = Alignment.Center,
            ) {
                Box(
                    modifier = Modifier
                        .size(12.dp)
                        .clip(CircleShape)
                        .background(speakerColor),
                )
            }
            Spacer(modifier = Modifier.width(4.dp))
        }
        ProgressiveText(
            segments = listOf(segment),
            fontSize = 24.sp,
            lineHeight = (24 * 1.3f).sp,
            defaultColor = Color.White,
            suffix = if (segment.confirmed) "" else "…",
        )
    }
}

/**
 * Keeps the segments that have text, are not from speaker 999 and are not from an ignored speaker,
 * then takes the last eight. With none left, it shows one of two hints chosen by useBluetooth.
 * Otherwise it lists them in a 101.6 dp high column that follows the newest line.
 */
@Composable
fun CallLines(
    controller: CaptionController,
    useBluetooth: Boolean,
    onLongPress: (SpeakerUi) -> Unit,
) {
    controller.RevealTicker()
    // Segments of speaker 999 and of ignored speakers are never listed.
    val visible = controller.segments.filter {
        it.text.isNotEmpty() &&
            it.speakerId != 999 &&
            controller.speakers.none { speaker ->
                speaker.id == it.speakerId && speaker.ignored
            }
    }.takeLast(8)
    val scroll = rememberLazyListState()
    if (visible.isEmpty()) {
        Text(
            text = if (useBluetooth) "字幕在后台继续，说的话会显示在这里" else "通话字幕已开启，对方说的话会显示在这里",
            color = Color.White.copy(alpha = 0.8f),
            fontSize = 20.sp,
        )
        return
    }
    val recent = visible.last()
    // A new segment, a new last id or more revealed characters in the last segment each rescroll
    // the list. The maximal offset pushes the list as far as it goes, so the growing last line
    // stays in view.
    LaunchedEffect(visible.size, recent.id, recent.reveal.revealed.intValue) {
        scroll.scrollToItem((visible.size - 1).coerceAtLeast(0), Int.MAX_VALUE)
    }
    LazyColumn(
        modifier = Modifier
            .fillMaxWidth()
            .height(101.6.dp),
        state = scroll,
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        // Rows are keyed by segment id, so they keep their state when older segments drop out of
        // the eight-item window.
        items(visible, key = { it.id }) { segment ->
            val speaker = controller.speakers.firstOrNull { it.id == segment.speakerId }
            CallLine(
                segment = segment,
                speakerColor = speaker?.color,
                modifier = Modifier,
                onLongPress = { speaker?.let(onLongPress) },
            )
        }
    }
}

/**
 * Draws a draggable translucent black bar. Each drag delta is rounded and passed to onMove, and
 * the whole bar becomes clickable only when onSettlementFeatured is given. The body shows either
 * one status line or the live captions, followed by an optional question about a tapped speaker.
 * The × in the top-right gutter calls onLeft.
 */
@Composable
fun CallCaptionBar(
    controller: CaptionController,
    route: CallRoute,
    onMove: (IntOffset) -> Unit,
    onLeft: () -> Unit,
    peek: Boolean,
    onSettlementFeatured: (() -> Unit)?,
) {
    // asking holds the speaker being asked about. banned holds speakers already answered with the
    // second button, so they are never asked again. Both are local and are lost when the bar
    // leaves composition.
    val asking = remember { mutableStateOf<SpeakerUi?>(null) }
    val banned = remember { mutableStateListOf<SpeakerUi>() }

    Box(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(16.dp))
            .background(Color.Black.copy(alpha = 0.66f))
            .pointerInput(Unit) {
                detectDragGestures { _, pan -> onMove(pan.round()) }
            }
            .then(
                if (onSettlementFeatured != null) {
                    Modifier.clickable(onClick = onSettlementFeatured)
                } else {
                    Modifier
                }
            ),
    ) {
        Column(modifier = Modifier.padding(start = 16.dp, top = 10.dp, end = 44.dp, bottom = 10.dp)) {
            // Ordinal 0 shows, in order of priority: the controller message when in Error or Held;
            // a paused hint when peek is set; a microphone warning. If none applies, it shows the
            // captions. Ordinals 1 and 2 show fixed hints, and any other ordinal throws.
            val line = when (route.ordinal) {
                0 -> when {
                    controller.status == CaptionController.Status.Error ||
                        controller.status == CaptionController.Status.Held ->
                        controller.message

                    peek && controller.status == CaptionController.Status.Paused -> "字幕已暂停，点这里回到字幕页"

                    controller.micTaken ->
                        "麦克风被别的应用占着（比如带声音的录屏），这会儿听不到对方"

                    else -> null
                }

                1 -> "开免提后，这里会显示对方说的话"
                2 -> "戴着耳机时手机听不到对方，请改用免提"
                else -> throw NoWhenBranchMatchedException()
            }
            if (line != null) {
                Text(
                    text = line,
                    color = Color.White,
                    fontSize = 20.sp,
                    lineHeight = 26.sp,
                )
            } else {
                CallLines(
                    controller = controller,
                    useBluetooth = peek,
                    onLongPress = { speaker ->
                        if (speaker !in banned) {
                            asking.value = speaker
                        }
                    },
                )
            }
            val speaker = asking.value
            if (speaker != null) {
                Spacer(
                    modifier = Modifier.height(8.dp)
                )
                Row(
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(
                        text = "这个颜色的话是你自己说的吗？",
                        modifier = Modifier.weight(1f),
                        color = Color.White,
                        fontSize = 18.sp,
                    )
                    BarButton("是我，不显示") {
                        asking.value = null
                        // The first answer clears the question and hands the speaker to
                        // controller.dismiss.
                        controller.dismiss(speaker)
                    }
                    BarButton("不是") {
                        // The second answer adds the speaker to banned, so later taps on that
                        // speaker's dot are ignored.
                        banned.add(speaker)
                        asking.value = null
                    }
                }
            }
        }
        // Drawn after the column, the × sits in the right gutter beside the text.
        Text(
            text = "×",
            modifier = Modifier
                .align(Alignment.TopEnd)
                .padding(start = 8.dp, top = 10.dp)
                .clickable(onClick = onLeft)
                .padding(horizontal = 6.dp),
            color = Color.White,
            fontSize = 24.sp,
        )
    }
}

/**
 * Draws one rounded bar per level. On every frame, each shown value moves 25% of the way toward
 * its target; the targets are all 0 while inactive, so the bars settle to their minimum. Starting
 * from 0 with a goal of 1, a bar reads 0.25, then 0.4375, then 0.578 on successive frames.
 */
@Composable
fun SoundRibbon(
    levels: FloatArray,
    active: Boolean,
    accent: Color,
    modifier: Modifier,
) {
    // rememberUpdatedState lets the long-running frame loop see the latest levels and active flag
    // without restarting.
    val target = rememberUpdatedState(if (active) levels else null)
    // The shown array is sized from levels on the first composition only. Missing indices read as
    // a 0 goal through getOrNull.
    val shown = remember { FloatArray(levels.size) }
    val frameTime = remember { mutableLongStateOf(0L) }
    LaunchedEffect(Unit) {
        while (true) {
            withFrameMillis { time ->
                val source = target.value
                for (index in shown.indices) {
                    val goal = source?.getOrNull(index) ?: 0f
                    shown[index] += (goal - shown[index]) * 0.25f
                }
                // shown is a plain array that Compose does not observe. Writing the frame time
                // here, and reading it in the Canvas block, is what makes each frame redraw.
                frameTime.longValue = time
            }
        }
    }
    Canvas(modifier = modifier) {
        frameTime.longValue
        if (shown.isEmpty()) return@Canvas
        // Each bar takes a step-wide slot, with 60% used and 20% gaps on each side. Its height
        // never falls below 0.3 of a step. With a 300 px width and 30 levels, the step is 10, bars
        // are 6 px wide and at least 3 px tall, and a level of 0.5 in a 40 px canvas gives a 20 px
        // bar.
        val step = size.width / shown.size
        for (index in shown.indices) {
            val barHeight = max(shown[index].coerceIn(0f, 1f) * size.height, step * 0.3f)
            drawRoundRect(
                color = accent,
                topLeft = Offset(index * step + step * 0.2f, (size.height - barHeight) / 2f),
                size = Size(step * 0.6f, barHeight),
                cornerRadius = CornerRadius(step * 0.3f),
            )
        }
    }
}
