/*
 * Wraps Android API 33 platform calls for an input method's caret tracking, liquid-glass drawing,
 * per-app language, camera encoder and dynamic-range data, photo-picker limits and popup back
 * handling; each method marked RequiresApi(33) must only run on API 33 or higher. Caret lookup
 * starts at resolveHardwareCursorAnchor, which tries the insertion marker first and then character
 * bounds through resolveHardwareCursorAnchorCharacterCaret. Both paths end in
 * resolveHardwareCursorAnchorToScreen, which applies the CursorAnchorInfo matrix and rejects
 * non-finite results. The two liquid-glass methods build paint and shader objects once per
 * CacheDrawScope pass and hand them to draw lambdas that reuse them on every frame until the cache
 * is rebuilt. The back-callback pair registers and unregisters the same callback instance on a
 * popup's dispatcher.
 */
package androidx.compose.ui.window

import android.app.LocaleManager
import android.content.Context
import android.content.pm.ShortcutInfo
import android.graphics.BitmapShader
import android.graphics.RectF
import android.graphics.RuntimeShader
import android.graphics.Shader
import android.hardware.camera2.CameraCharacteristics
import android.media.EncoderProfiles
import android.os.Build
import android.os.Bundle
import android.os.LocaleList
import android.os.ext.SdkExtensions
import android.provider.MediaStore
import android.view.accessibility.AccessibilityNodeInfo
import android.view.inputmethod.CursorAnchorInfo
import android.view.inputmethod.EditorBoundsInfo
import android.window.OnBackInvokedDispatcher

import androidx.activity.result.ActivityResult
import androidx.camera.camera2.compat.DynamicRangeProfilesCompat
import androidx.camera.camera2.compat.DynamicRangeProfilesCompatApi33Impl
import androidx.camera.camera2.compat.DynamicRangeProfilesCompatBaseImpl
import androidx.camera.camera2.internal.DynamicRangeConversions
import androidx.camera.camera2.pipe.CameraMetadata
import androidx.camera.core.DynamicRange
import androidx.camera.core.impl.AutoValue_EncoderProfilesProxy_AudioProfileProxy
import androidx.camera.core.impl.AutoValue_EncoderProfilesProxy_ImmutableEncoderProfilesProxy
import androidx.camera.core.impl.AutoValue_EncoderProfilesProxy_VideoProfileProxy
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.draw.CacheDrawScope
import androidx.compose.ui.draw.DrawResult
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.graphics.toAndroidRectF

import com.melrorio.xime.platform.AndroidPlatform
import com.melrorio.xime.service.HardwareCursorAnchor
import com.melrorio.xime.settings.AppLanguage
import com.melrorio.xime.ui.theme.LiquidGlassStrength
import com.melrorio.xime.ui.theme.LiquidLens
import com.melrorio.xime.ui.theme.SharedKeyboardBackdrop
import com.melrorio.xime.ui.theme.drawLiquidGlassBackdropLayer
import com.melrorio.xime.ui.theme.drawLiquidGlassLensLayer
import com.melrorio.xime.ui.theme.liquidGlassEdgeModifier

import java.util.Locale

import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

object Api33Impl {

    @JvmStatic
    @androidx.annotation.RequiresApi(33)
    fun setExcludedFromSurfaces(builder: ShortcutInfo.Builder) {
        builder.setExcludedFromSurfaces(0)
    }
    /**
     * One-line wrappers like this keep each API 33 member access inside a method annotated
     * RequiresApi(33).
     */
    @JvmStatic
    @androidx.annotation.RequiresApi(33)
    fun getUniqueId(node: AccessibilityNodeInfo) = node.uniqueId
    @JvmStatic
    @androidx.annotation.RequiresApi(33)
    fun isTextSelectable(node: AccessibilityNodeInfo) = node.isTextSelectable

    /**
     * Resolves the caret rectangle in screen coordinates, from the insertion marker when it is
     * usable, otherwise from the bounds of the character at (or before) the selection.
     */
    @JvmStatic
    @androidx.annotation.RequiresApi(33)
    fun resolveHardwareCursorAnchor(
        anchorInfo: CursorAnchorInfo,
    ): HardwareCursorAnchor? {
        // A marker that lies only in an invisible region yields null for the whole lookup; the
        // character-bounds fallback below is not tried in that case.
        val flags = anchorInfo.insertionMarkerFlags
        if ((flags and CursorAnchorInfo.FLAG_HAS_INVISIBLE_REGION) != 0 &&
            (flags and CursorAnchorInfo.FLAG_HAS_VISIBLE_REGION) == 0
        ) return null

        val left = anchorInfo.insertionMarkerHorizontal
        val top = anchorInfo.insertionMarkerTop
        val bottom = anchorInfo.insertionMarkerBottom

        if (left.isInfinite() || top.isInfinite() || bottom.isInfinite()) return null
        // The checks above only reject infinities. abs(NaN) <= Float.MAX_VALUE is false, so a NaN
        // coordinate, or a zero-height marker where bottom equals top, skips this branch and falls
        // through to the character-bounds fallback.
        if (abs(left) <= Float.MAX_VALUE && abs(top) <= Float.MAX_VALUE && abs(
                bottom
            ) <= Float.MAX_VALUE && bottom != top
        ) {
            return resolveHardwareCursorAnchorToScreen(anchorInfo, left, top, bottom)
        }

        // Uses selectionEnd when it is non-negative, otherwise selectionStart. For example,
        // selectionEnd = -1 and selectionStart = 5 gives 5. If both are negative, there is no
        // caret position and the result is null.
        val insertionPoint = anchorInfo.selectionEnd.takeIf { it >= 0 }
            ?: anchorInfo.selectionStart.takeIf { it >= 0 }
            ?: return null
        // First tries the character at the insertion point, whose leading edge is the caret. A
        // non-null result from that path returns immediately, even if the helper itself returns
        // null.
        anchorInfo.getCharacterBounds(insertionPoint)?.let {
            return resolveHardwareCursorAnchorCharacterCaret(
                anchorInfo,
                it,
                anchorInfo.getCharacterBoundsFlags(insertionPoint),
                false
            )
        }
        // Offset 0 has no preceding character, so the fallback below cannot run.
        if (insertionPoint == 0) return null
        // Falls back to the character just before the caret, whose trailing edge is the caret
        // position.
        return anchorInfo.getCharacterBounds(insertionPoint - 1)?.let {
            resolveHardwareCursorAnchorCharacterCaret(
                anchorInfo,
                it,
                anchorInfo.getCharacterBoundsFlags(insertionPoint - 1),
                true
            )
        }

    }

    /**
     * Turns one character's bounds into a vertical caret line on the correct edge, then maps it to
     * the screen. It returns null for a character that lies only in an invisible region, or whose
     * horizontal bounds are non-finite or inverted.
     */
    @JvmStatic
    @androidx.annotation.RequiresApi(33)
    fun resolveHardwareCursorAnchorCharacterCaret(
        anchorInfo: CursorAnchorInfo,
        characterBounds: RectF,
        characterBoundsFlags: Int,
        characterBeforeCursor: Boolean,
    ): HardwareCursorAnchor? {
        if ((characterBoundsFlags and CursorAnchorInfo.FLAG_HAS_INVISIBLE_REGION) != 0 &&
            (characterBoundsFlags and CursorAnchorInfo.FLAG_HAS_VISIBLE_REGION) == 0
        ) return null
        if (!(abs(characterBounds.left) <= Float.MAX_VALUE) ||
            !(abs(characterBounds.right) <= Float.MAX_VALUE) ||
            characterBounds.right < characterBounds.left
        ) return null

        // The caret sits on the leading or trailing edge depending on text direction.
        val isRtl = (characterBoundsFlags and CursorAnchorInfo.FLAG_IS_RTL) != 0
        // Traced cases: LTR with the character after the caret (false == false) gives left. LTR
        // with the character before the caret (true vs false) gives right. RTL with the character
        // after the caret gives right. RTL with the character before the caret (true == true)
        // gives left.
        val horizontal = if (characterBeforeCursor == isRtl) {
            characterBounds.left
        } else {
            characterBounds.right
        }
        return resolveHardwareCursorAnchorToScreen(
            anchorInfo,
            horizontal,
            characterBounds.top,
            characterBounds.bottom
        )
    }

    /**
     * Maps a vertical caret line through [CursorAnchorInfo.getMatrix] into screen coordinates.
     */
    @JvmStatic
    @androidx.annotation.RequiresApi(33)
    fun resolveHardwareCursorAnchorToScreen(
        anchorInfo: CursorAnchorInfo,
        left: Float,
        top: Float,
        bottom: Float,
    ): HardwareCursorAnchor? {
        // The negated comparisons reject NaN as well as infinities, because any comparison with
        // NaN is false.
        if (!(abs(left) <= Float.MAX_VALUE) ||
            !(abs(top) <= Float.MAX_VALUE) ||
            !(abs(bottom) <= Float.MAX_VALUE)
        ) return null
        // A caret line needs positive height; zero or inverted heights are rejected before any
        // mapping happens.
        if (bottom <= top) return null

        // Both ends of the caret line are packed as x,y pairs so a single mapPoints call
        // transforms them in place.
        val points = floatArrayOf(
            left,
            top,
            left,
            bottom
        )
        anchorInfo.matrix.mapPoints(points)
        // The matrix can push finite inputs to infinity or NaN, so the mapped values are checked
        // again.
        if (points.any { !(abs(it) <= Float.MAX_VALUE) }) return null

        // Passes the minimum x, minimum y, maximum x and maximum y of the two mapped ends, so a
        // flipping matrix still gives ordered edges. Example: left 10, top 20, bottom 40 under a
        // translate of (100, 200) maps to (110, 220) and (110, 240), giving 110, 220, 110, 240.
        return HardwareCursorAnchor(
            min(points[0], points[2]),
            min(points[1], points[3]),
            max(points[0], points[2]),
            max(points[1], points[3])
        )
    }

    /**
     * Reads [EditorBoundsInfo.getEditorBounds] and maps it into the screen coordinate space.
     */
    @JvmStatic
    @androidx.annotation.RequiresApi(33)
    fun resolveHardwareEditorBounds(
        anchorInfo: CursorAnchorInfo
    ): HardwareCursorAnchor? {
        // When the AndroidPlatform.cursorAnchorFilter flag is false, no editor bounds are reported
        // at all.
        if (!AndroidPlatform.cursorAnchorFilter) return null
        val editorBoundsInfo = anchorInfo.editorBoundsInfo ?: return null
        val bounds = editorBoundsInfo.editorBounds ?: return null
        // Works on a copy of the bounds, because mapRect overwrites its argument.
        val rect = RectF(bounds)
        // mapRect stores the axis-aligned box around the transformed rectangle, so a rotating
        // matrix gives the enclosing box, not a rotated one.
        anchorInfo.matrix.mapRect(rect)
        if (!(abs(rect.left) <= Float.MAX_VALUE) ||
            !(abs(rect.top) <= Float.MAX_VALUE) ||
            !(abs(rect.right) <= Float.MAX_VALUE) ||
            !(abs(rect.bottom) <= Float.MAX_VALUE)
        ) return null
        // Rejects empty or inverted rectangles, such as a zero-width editor.
        if (rect.right <= rect.left || rect.bottom <= rect.top) return null
        return HardwareCursorAnchor(
            rect.left,
            rect.top,
            rect.right,
            rect.bottom,
        )
    }

    @JvmStatic
    @androidx.annotation.RequiresApi(33)
    fun setEditorBoundsInfo(builder: CursorAnchorInfo.Builder, bounds: Rect) {
        // Reports the same rectangle as both the editor bounds and the handwriting bounds.
        builder.setEditorBoundsInfo(
            EditorBoundsInfo.Builder()
                .setEditorBounds(bounds.toAndroidRectF())
                .setHandwritingBounds(bounds.toAndroidRectF())
                .build()
        )
    }

    /**
     * Builds the bitmap view, paint and shader once during the cache pass; the onDrawBehind lambda
     * then reuses them each frame. Everything is drawn behind the node's content.
     */
    @JvmStatic
    @androidx.annotation.RequiresApi(33)
    fun drawLiquidGlassBackdrop(
        backdropImage: ImageBitmap,
        backdrop: SharedKeyboardBackdrop,
        lensShader: RuntimeShader,
        maxWarpPx: Float,
        liquidGlassStrength: LiquidGlassStrength,
        backdropTransformState: MutableState<Long>,
        scope: CacheDrawScope,
    ): DrawResult {
        val androidBitmap = backdropImage.asAndroidBitmap()
        val backdropPaint = android.graphics.Paint(android.graphics.Paint.ANTI_ALIAS_FLAG)
        // DECAL tiling samples transparent outside the bitmap instead of repeating its edges, and
        // linear filtering smooths warped lookups.
        val backdropShader = BitmapShader(
            androidBitmap,
            Shader.TileMode.DECAL,
            Shader.TileMode.DECAL,
        ).also { it.setFilterMode(BitmapShader.FILTER_MODE_LINEAR) }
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
     * Like drawLiquidGlassBackdrop but draws with content and tolerates a missing backdrop image.
     * In that case the bitmap and shader passed to drawLiquidGlassLensLayer are both null.
     */
    @JvmStatic
    @androidx.annotation.RequiresApi(33)
    fun drawLiquidGlassLens(
        backdropImage: ImageBitmap?,
        keyPressed: Boolean,
        cornerRadiusDp: Float,
        transitionProgress: State<Float>,
        backdrop: SharedKeyboardBackdrop,
        lensShader: RuntimeShader,
        lens: LiquidLens,
        backdropTransformState: MutableState<Long>,
        scope: CacheDrawScope,
    ): DrawResult {
        val paint = android.graphics.Paint(android.graphics.Paint.ANTI_ALIAS_FLAG)
        val androidBitmap = backdropImage?.asAndroidBitmap()
        val backdropShader = androidBitmap?.let {
            BitmapShader(
                it,
                Shader.TileMode.DECAL,
                Shader.TileMode.DECAL,
            ).also { shader ->
                shader.setFilterMode(BitmapShader.FILTER_MODE_LINEAR)
            }
        }
        // Pressed keys get the lighter white tint, alpha 0.04 instead of 0.08.
        val tintColor =
            Color.White.copy(
                alpha = if (keyPressed) {
                    0.04f
                } else {
                    0.08f
                },
            )
        // Corner radius in pixels, at most half of the shorter side.
        var cornerRadiusPx = scope.density * cornerRadiusDp
        // Example: density 3 and 20 dp give 60 px; on a 100 by 80 px node the limit is 80 / 2 = 40
        // px, so the radius becomes 40.
        val maxCornerRadiusPx = scope.size.minDimension / 2f
        if (cornerRadiusPx > maxCornerRadiusPx) {
            cornerRadiusPx = maxCornerRadiusPx
        }
        val cornerRadius = CornerRadius(cornerRadiusPx)
        return scope.onDrawWithContent {
            // Receives both the clamped pixel radius and the raw dp value, so the dp value may
            // still exceed the clamp.
            drawLiquidGlassLensLayer(
                transitionProgress,
                tintColor,
                cornerRadius,
                backdrop,
                androidBitmap,
                backdropShader,
                lensShader,
                lens,
                cornerRadiusDp,
                keyPressed,
                paint,
                backdropTransformState,
            )
        }
    }

    /**
     * Returns the per-app language; a locale counts as traditional Chinese when its script is
     * Hant, or when it has no script and its region is a traditional one.
     */
    @JvmStatic
    @androidx.annotation.RequiresApi(33)
    fun current(context: Context): AppLanguage {
        // Falls back to SYSTEM when per-app language is disabled, when the service or locale list
        // is missing or empty, or when the tag is blank.
        if (!AndroidPlatform.perAppLanguage) return AppLanguage.SYSTEM
        val localeManager = context.getSystemService(LocaleManager::class.java) ?: return AppLanguage.SYSTEM
        val locales = localeManager.applicationLocales ?: return AppLanguage.SYSTEM
        if (locales.isEmpty) return AppLanguage.SYSTEM
        // Only the first application locale is considered.
        val tag: String? = locales.get(0).toLanguageTag()
        if (tag.isNullOrBlank()) return AppLanguage.SYSTEM
        val locale = Locale.forLanguageTag(tag)
        // More examples: zh-Hans-TW has a non-empty script other than Hant, so it maps to
        // simplified Chinese whatever the region. en-GB maps to ENGLISH, and fr maps to SYSTEM.
        return when (locale.language) {
            "zh" -> if (locale.script == "Hant" ||
                (locale.script.isEmpty() && AppLanguage.TRADITIONAL_REGIONS.contains(locale.country))
            ) {
                AppLanguage.TRADITIONAL_CHINESE
            } else {
                AppLanguage.SIMPLIFIED_CHINESE
            }
            "ja" -> AppLanguage.JAPANESE
            "en" -> AppLanguage.ENGLISH
            else -> AppLanguage.SYSTEM
        }
    }

    @JvmStatic
    @androidx.annotation.RequiresApi(33)
    fun set(context: Context, language: AppLanguage) {
        if (!AndroidPlatform.perAppLanguage) return
        val localeManager = context.getSystemService(LocaleManager::class.java) ?: return
        // SYSTEM is stored as an empty locale list, which clears the per-app override; every other
        // value is stored from its tag.
        localeManager.setApplicationLocales(
            if (language == AppLanguage.SYSTEM) {
                LocaleList.getEmptyLocaleList()
            } else {
                LocaleList.forLanguageTags(language.tag)
            }
        )
    }

    /**
     * Copies each platform audio and video profile field by field into immutable proxies, keeping
     * the original list order. Empty profile lists produce empty proxy lists.
     */
    @JvmStatic
    @androidx.annotation.RequiresApi(33)
    fun from(profiles: EncoderProfiles): AutoValue_EncoderProfilesProxy_ImmutableEncoderProfilesProxy {
        val defaultDurationSeconds = profiles.defaultDurationSeconds
        val recommendedFileFormat = profiles.recommendedFileFormat
        val audioProfiles = ArrayList<AutoValue_EncoderProfilesProxy_AudioProfileProxy>()
        for (profile in profiles.audioProfiles) {
            audioProfiles.add(
                AutoValue_EncoderProfilesProxy_AudioProfileProxy(
                    profile.codec,
                    profile.mediaType,
                    profile.bitrate,
                    profile.sampleRate,
                    profile.channels,
                    profile.profile,
                )
            )
        }
        val videoProfiles = ArrayList<AutoValue_EncoderProfilesProxy_VideoProfileProxy>()
        for (profile in profiles.videoProfiles) {
            videoProfiles.add(
                AutoValue_EncoderProfilesProxy_VideoProfileProxy(
                    profile.codec,
                    profile.mediaType,
                    profile.bitrate,
                    profile.frameRate,
                    profile.width,
                    profile.height,
                    profile.profile,
                    profile.bitDepth,
                    profile.chromaSubsampling,
                    profile.hdrFormat,
                )
            )
        }
        return AutoValue_EncoderProfilesProxy_ImmutableEncoderProfilesProxy.create(
            defaultDurationSeconds,
            recommendedFileFormat,
            audioProfiles,
            videoProfiles,
        )
    }

    /**
     * Callable on any API level; the version check is done inside.
     */
    @JvmStatic
    fun fromCameraMetaData(metadata: CameraMetadata): DynamicRangeProfilesCompat {
        val sdkInt = Build.VERSION.SDK_INT
        var result: DynamicRangeProfilesCompat? = null
        if (sdkInt >= 33) {
            val profiles = metadata[CameraCharacteristics.REQUEST_AVAILABLE_DYNAMIC_RANGE_PROFILES]
            if (profiles != null) {
                check(sdkInt >= 33) {
                    "DynamicRangeProfiles can only be converted to DynamicRangesCompat on API 33 or higher. is not supported on API " +
                        sdkInt + " (requires API 33)"
                }
                result = DynamicRangeProfilesCompat(DynamicRangeProfilesCompatApi33Impl(profiles))
            }
        }
        // Below API 33, or when the camera does not report the dynamic range profiles key, the
        // shared base instance is returned.
        return result ?: DynamicRangeProfilesCompatBaseImpl.COMPAT_INSTANCE
    }

    /**
     * Uses the platform picker limit on API 33, or on API 30 and later when the extension version
     * for 30 is at least 2. Otherwise it reports Int.MAX_VALUE.
     */
    @JvmStatic
    internal fun getMaxItems(): Int {
        val sdkInt = Build.VERSION.SDK_INT
        return if (sdkInt >= 33 || (sdkInt >= 30 && SdkExtensions.getExtensionVersion(30) >= 2)) {
            MediaStore.getPickImagesMaxLimit()
        } else {
            Int.MAX_VALUE
        }
    }

    @JvmStatic
    @androidx.annotation.RequiresApi(33)
    fun getParcelable(key: String, bundle: Bundle): Any? =
        bundle.getParcelable(key, ActivityResult::class.java)

    @JvmStatic
    @androidx.annotation.RequiresApi(33)
    fun <T> getParcelableArrayList(bundle: Bundle, key: String?, clazz: Class<out T>): ArrayList<T>? =
        bundle.getParcelableArrayList(key, clazz)

    @JvmStatic
    @androidx.annotation.RequiresApi(33)
    fun getRecommended10BitDynamicRange(metadata: CameraMetadata): DynamicRange? {
        // Returns null when the key is absent, and also when the reported profile has no entry in
        // PROFILE_TO_DR_MAP.
        val profile = metadata[CameraCharacteristics.REQUEST_RECOMMENDED_TEN_BIT_DYNAMIC_RANGE_PROFILE]
        if (profile != null) {
            return DynamicRangeConversions.PROFILE_TO_DR_MAP[profile] as DynamicRange?
        }
        return null
    }

    @JvmStatic
    fun liquidGlassEdge(cornerRadius: Float): Modifier {
        val edgeCallback: () -> Unit = {}
        // composed defers creating the edge modifier until each element using it is composed, so
        // liquidGlassEdgeModifier runs in a composition context.
        return Modifier.composed { liquidGlassEdgeModifier(cornerRadius, edgeCallback) }
    }

    @JvmStatic
    @androidx.annotation.RequiresApi(33)
    fun maybeRegisterBackCallback(layout: PopupLayout, callback: OnBackInvokedCallbackImpl?) {
        // A null callback or a layout without a dispatcher makes this a no-op. PRIORITY_OVERLAY
        // places the popup's callback ahead of default-priority callbacks.
        if (callback != null) {
            layout.findOnBackInvokedDispatcher()
                ?.registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_OVERLAY, callback)
        }
    }

    @JvmStatic
    @androidx.annotation.RequiresApi(33)
    fun maybeUnregisterBackCallback(layout: PopupLayout, callback: OnBackInvokedCallbackImpl?) {
        // Unregistering only works with the same instance that was passed to
        // maybeRegisterBackCallback.
        if (callback != null) {
            layout.findOnBackInvokedDispatcher()?.unregisterOnBackInvokedCallback(callback)
        }
    }

}
