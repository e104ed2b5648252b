package com.melrorio.xime.ui.theme

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Paint
import android.graphics.RuntimeShader
import android.graphics.Shader
import androidx.annotation.RequiresApi
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.draw.CacheDrawScope
import androidx.compose.ui.draw.DrawResult
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.drawIntoCanvas
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.platform.LocalContext
import com.melrorio.xime.settings.SettingsPreferences
import com.melrorio.xime.ui.keyboard.LocalKeyboardInputPreferences

/**
 * Liquid Glass（液态玻璃）效果开关，全局单例。
 *
 * 开关存于首选项（默认关）；仅当"磨砂玻璃"自身开启时，磨砂面板才会叠加液态光效。
 * 首选项变化经 [listener] 写回 [on] 与 [level]，无需重启。
 */
object LiquidGlass {
    /** 已注册的首选项监听器；非空即表示已绑定。 */
    @Volatile
    var listener: PreferenceChangeDispatcher? = null

    val on = mutableStateOf(false)
    val level = mutableStateOf(LiquidGlassStrength.STANDARD)

    @Synchronized
    fun bind(context: Context) {
        if (listener != null) return
        val prefsPublic = SettingsPreferences.getPrefsPublic(context)
        on.value = context.getSharedPreferences("kime_settings", Context.MODE_PRIVATE)
            .getBoolean("glass_liquid", false)
        val id = SettingsPreferences.glassLiquidStrength(context)
        // An unknown strength id falls back to STANDARD.
        level.value = LiquidGlassStrength.entries.firstOrNull { it.id == id }
            ?: LiquidGlassStrength.STANDARD
        val dispatcher = PreferenceChangeDispatcher(0, context)
        // Kept in a field because SharedPreferences holds its listeners only weakly. A non-null
        // value also marks the object as bound.
        listener = dispatcher
        prefsPublic.registerOnSharedPreferenceChangeListener(dispatcher)
    }

    /** 当前是否开启液态光效（读 state，供 Compose 重组）。  */
    @Composable
    fun surfacesOn(): Boolean =
        LocalKeyboardInputPreferences.current.frostedGlass.enabled && enabled(LocalContext.current)

    fun enabled(context: Context): Boolean {
        // Binds lazily on first read, preferring the application context so the singleton does not
        // keep a shorter-lived one.
        if (listener == null) bind(context.applicationContext ?: context)
        return on.value
    }
}

/**
 * The liquid glass over the keyboard's shared backdrop, drawn behind the keyboard (the first
 * commit's Api33Impl.drawLiquidGlassBackdrop, whose file stays out as it would stand in for the
 * library's Api33Impl).
 */
@RequiresApi(33)
internal fun drawLiquidGlassBackdrop(
    backdropImage: ImageBitmap,
    backdrop: SharedKeyboardBackdrop,
    lensShader: RuntimeShader,
    maxWarpPx: Float,
    liquidGlassStrength: LiquidGlassStrength,
    backdropTransformState: MutableState<Long>,
    scope: CacheDrawScope,
): DrawResult {
    // The paint and shader are built once per cache pass and reused by every draw until the
    // cache is invalidated.
    val androidBitmap = backdropImage.asAndroidBitmap()
    val backdropPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    // With DECAL, samples outside the bitmap are transparent instead of repeating its edge
    // pixels.
    val backdropShader = BitmapShader(
        androidBitmap,
        Shader.TileMode.DECAL,
        Shader.TileMode.DECAL,
    ).also { it.setFilterMode(BitmapShader.FILTER_MODE_LINEAR) }
    // Drawn behind the content, which is left to draw normally.
    return scope.onDrawBehind {
        drawLiquidGlassBackdropLayer(
            backdrop,
            androidBitmap,
            lensShader,
            backdropShader,
            maxWarpPx,
            liquidGlassStrength,
            backdropPaint,
            backdropTransformState,
        )
    }
}

/**
 * The backdrop image, placed where its frame lies, bent inward along the rim of this area by the
 * refraction shader: [maxWarpPx] is the rim's corner and band, the [strength]'s refraction scales
 * the bend.
 */
@RequiresApi(33)
internal fun DrawScope.drawLiquidGlassBackdropLayer(
    backdrop: SharedKeyboardBackdrop,
    bitmap: Bitmap,
    lensShader: RuntimeShader,
    backdropShader: BitmapShader,
    maxWarpPx: Float,
    strength: LiquidGlassStrength,
    paint: Paint,
    backdropTransformState: MutableState<Long>,
) {
    // Read so that a moved backdrop draws again.
    backdropTransformState.value
    val frame = backdrop.frame
    if (frame.size.width <= 0 || frame.size.height <= 0) return
    // The frame is in root pixels; this area starts at the window offset the backdrop carries.
    val origin = frame.origin - backdrop.windowToRoot
    LiquidRefractionShader.bind(
        lensShader, backdropShader, size.width, size.height, maxWarpPx, maxWarpPx,
        maxWarpPx * strength.refraction, 0f, origin.x, origin.y,
        bitmap.width / frame.size.width.toFloat(), bitmap.height / frame.size.height.toFloat(),
    )
    paint.shader = lensShader
    drawIntoCanvas { it.nativeCanvas.drawRect(0f, 0f, size.width, size.height, paint) }
}
