/*
 * Hosts the keyboard content over a shared frosted backdrop. It measures where the keyboard sits
 * and how big it is, then works out a canvas strip that rises from the keyboard's bottom edge
 * toward the highest control top. It asks rememberFrostedBackgroundImage for an image of that size
 * and passes the result, with motion, feather and clipboard-motion values, to descendants through
 * composition locals. Measurements go back through onGloballyPositioned into remembered state, so
 * the first pass works with zero sizes and a later recomposition uses the real ones. On Android 13
 * and later, when liquid glass is enabled, a layer under the overlay draws the backdrop through a
 * refraction shader.
 */
package com.melrorio.xime.ui.theme

import android.os.Build
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.State
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithCache
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInRoot
import androidx.compose.ui.layout.positionInWindow
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import com.melrorio.xime.settings.BackgroundConfig
import com.melrorio.xime.settings.FrostedGlassConfig
import com.melrorio.xime.settings.isCustomImage
import kotlin.math.ceil
import kotlin.math.roundToInt

/**
 * Defaults to null for readers outside any host; the host itself provides null when the frosted
 * backdrop is off.
 */
internal val LocalSharedKeyboardBackdrop = staticCompositionLocalOf<SharedKeyboardBackdrop?> { null }

@Composable
fun KeyboardBackdropHost(
    useFrostedBackdrop: Boolean,
    backgroundConfig: BackgroundConfig?,
    isNight: Boolean,
    backgroundColor: Color,
    frostedGlassConfig: FrostedGlassConfig,
    keyCornerRadius: Dp,
    contentModifier: Modifier,
    blurTickAlive: Boolean,
    glassFocus: State<Float?>?,
    glassAreas: State<Rect?>?,
    motion: KeyboardBackgroundMotion?,
    overlay: @Composable () -> Unit,
) {
    val density = LocalDensity.current
    val overlayView = LocalView.current.rootView
    val effectiveConfig = withCurrentSlide(backgroundConfig, motion)
    val isCanvasBackdromImage = effectiveConfig.isCustomImage
    val keyboardGlassConfig = if (isCanvasBackdromImage) {
        // 自定义图片背景：不做模糊，背景完全不透明。
        frostedGlassConfig.copy(
            blurRadiusDp = 0f,
            backgroundOpacity = 1f,
        )
    } else {
        frostedGlassConfig
    }
    // Holds the host's position in root coordinates from the last layout pass; only the
    // frosted-mode position modifier writes it.
    val keyboardBounds = remember { mutableStateOf(Offset.Zero) }
    val windowOffset = remember { mutableStateOf(Offset.Zero) }
    val sourceSize = remember { mutableStateOf(IntSize.Zero) }
    // Keyed by a caller-chosen id, so a control that reports again replaces its earlier top
    // instead of adding a second entry.
    val keyedControlTops = remember { mutableStateMapOf<Any, Float>() }
    // Remembered so the same lambda instance goes into every SharedKeyboardBackdrop built across
    // recompositions.
    val reportControlTop = remember {
        { id: Any, top: Float ->
            keyedControlTops[id] = top
        }
    }

    // 玻璃区域顶边与各控件上报的顶边中，取最靠上的一个。
    val controlTopMinusPad = glassAreas?.let { areas ->
        listOfNotNull(areas.value?.top, keyedControlTops.values.minOrNull()).minOrNull()
    }
    // Control tops only count when glassAreas is given; otherwise the strip falls back to
    // canvasTopPx.
    val keyboardOffset = keyboardBounds.value
    val collapsedSize = sourceSize.value
    // Minimum strip height, equal to the key corner radius in pixels.
    val canvasTopPx = with(density) { keyCornerRadius.roundToPx() }

    // 画布从键盘底部向上延伸：至少 canvasTopPx，够到最靠上的控件顶边，且不超出键盘高度。
    val rawOverdrawPx = controlTopMinusPad?.let {
        ceil(keyboardOffset.y + collapsedSize.height - it).toInt()
    } ?: 0
    val overdrawPx = maxOf(canvasTopPx, rawOverdrawPx)
    val maxCanvasHeightPx = collapsedSize.height.coerceAtLeast(0)
    // Example: keyboard at y=1500 with height 800 and highest top at 1400 gives raw
    // ceil(1500+800-1400)=900, which is clamped to 800, so the canvas starts at y=1500. With the
    // top at 2000, raw is 300; at density 3 with a 12dp radius the minimum is 36, so the height is
    // 300 and the canvas starts at y=2000.
    val canvasHeightPx = overdrawPx.coerceIn(0, maxCanvasHeightPx)
    val canvasOffset = keyboardOffset + Offset(0f, (collapsedSize.height - canvasHeightPx).toFloat())
    val canvasSize = IntSize(collapsedSize.width.coerceAtLeast(0), canvasHeightPx)
    // A var because a returned layer replaces it with the layer's own frame, offset from the
    // canvas origin.
    var canvasFrame = KeyboardBackdropFrame(canvasOffset, canvasSize)

    val frostedBackdrop = if (useFrostedBackdrop) {
        rememberFrostedBackgroundImage(
            effectiveConfig,
            isNight,
            backgroundColor,
            keyboardGlassConfig,
            canvasSize,
            blurTickAlive,
        )
    } else null

    // Null when frosted mode is off or when no layer is returned for this size.
    val canvasLayer = frostedBackdrop?.layer(canvasSize)
    val backdrop = if (useFrostedBackdrop) {
        // 有图层时，帧位置与尺寸改用图层自身的区域。
        if (canvasLayer != null) {
            val layerFrame = canvasLayer.frame
            canvasFrame = KeyboardBackdropFrame(
                canvasOffset + layerFrame.topLeft,
                IntSize(layerFrame.width.roundToInt(), layerFrame.height.roundToInt()),
            )
        }
        // Without a layer, the whole frosted image is used.
        val image = canvasLayer?.image
            ?: frostedBackdrop?.image
        // A custom image forces backgroundOpacity to 1, so only other backgrounds pass the
        // configured opacity on.
        SharedKeyboardBackdrop(
            canvasFrame,
            image,
            canvasLayer?.uncovered ?: backgroundColor,
            keyboardGlassConfig.normalized().backgroundOpacity,
            overlayView,
            reportControlTop,
            motion,
            windowOffset.value,
        )
    } else null

    // Positions are recorded only in frosted mode, so with the backdrop off the canvas size stays
    // zero.
    val positionModifier = if (useFrostedBackdrop) {
        Modifier.testTag("keyboard-frosted-backdrop").onGloballyPositioned { coordinates ->
            keyboardBounds.value = coordinates.positionInRoot()
            windowOffset.value = coordinates.positionInWindow()
            sourceSize.value = coordinates.size
        }
    } else {
        Modifier
    }

    // For example, 16dp is 48px at density 3.
    val featherPx = with(density) { 16.dp.roundToPx() }.toFloat()
    // Rebuilt only when the view, the focus state holder or the feather width changes, and null
    // without glassFocus.
    val glassTopFeather = remember(overlayView, glassFocus, featherPx) {
        glassFocus?.let { GlassTopFeatherSource(overlayView, it, featherPx) }
    }

    // Liquid glass, when the settings turn it on over the frosted glass, bends the backdrop at the
    // keyboard's rim (on Android 13 and later, where runtime shaders are).
    val liquidShader = if (useFrostedBackdrop && Build.VERSION.SDK_INT >= 33 && LiquidGlass.enabled(LocalContext.current)) {
        LiquidRefractionShader.getShared()
    } else null
    // Long state handed to drawLiquidGlassBackdrop on each draw; remembering it keeps the value
    // across recompositions.
    val backdropTransform = remember { mutableStateOf(0L) }

    Box(
        modifier = contentModifier.then(positionModifier),
        contentAlignment = Alignment.TopStart,
    ) {
        val liquidImage = backdrop?.image
        // The SDK check is repeated inside the branch that calls the shader code.
        if (liquidShader != null && liquidImage != null && Build.VERSION.SDK_INT >= 33) {
            val strength = LiquidGlass.level.value
            // matchParentSize fills the Box without changing its measured size, and drawing it
            // before the overlay keeps the glass beneath the keys.
            Box(Modifier.matchParentSize().testTag("keyboard-liquid-glass").drawWithCache {
                drawLiquidGlassBackdrop(liquidImage, backdrop, liquidShader, canvasTopPx.toFloat(), strength, backdropTransform, this)
            })
        }
        // Providing a null backdrop in plain mode overrides any value from an outer provider.
        CompositionLocalProvider(
            LocalSharedKeyboardBackdrop provides backdrop,
            LocalClipboardBackdropMotion provides blurTickAlive,
            LocalGlassTopFeather provides glassTopFeather,
            LocalKeyboardBackgroundMotion provides motion,
        ) {
            overlay()
        }
    }
}

// 有背景动效时单独套一层 graphicsLayer，隔离动效引起的重绘。
fun motionRedrawIsolation(motion: KeyboardBackgroundMotion?): Modifier {
    // Without motion no extra layer is added.
    if (motion == null) return Modifier
    return Modifier.graphicsLayer()
}

/**
 * Defaults to false outside a host; the host provides its blurTickAlive.
 */
val LocalClipboardBackdropMotion = compositionLocalOf { false }
