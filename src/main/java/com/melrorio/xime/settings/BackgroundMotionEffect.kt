package com.melrorio.xime.settings

import com.melrorio.xime.ui.theme.BackgroundMotionTransform
import kotlin.math.PI
import kotlin.math.sin

/**
 * How the keyboard's background image moves; [id] is what the settings store. [at] gives the pose
 * at a point of the loop: shifts are fractions of the width/height, and during a cross-fade
 * [BackgroundMotionTransform.fadeTo] is the pose drawn over it at the fade's alpha.
 */
enum class BackgroundMotionEffect(val id: String) {
    /** A slow zoom in over one shot, then an 800 ms cross-fade back to the full picture. */
    Zoom("zoom"),

    /** The picture holds for one shot, then a slightly enlarged copy glows over it and fades (800 ms). */
    Blur("blur"),

    /** Pans right over one shot and back over the next. */
    Slide("slide"),

    /** Three framings (left, centre, right), one shot each, each cross-fading into the next. */
    Carousel("carousel");

    internal fun at(elapsedMs: Long, shotMs: Long): BackgroundMotionTransform {
        val shot = shotMs.coerceAtLeast(1L).toFloat()
        return when (this) {
            Zoom -> {
                val t = (elapsedMs.coerceAtLeast(0L) % (shotMs.coerceAtLeast(1L) + FADE_MS)).toFloat()
                if (t < shot) {
                    BackgroundMotionTransform(1f + ZOOM * t / shot, 0f)
                } else {
                    BackgroundMotionTransform(1f + ZOOM, 0f, fadeTo = BackgroundMotionTransform.Identity, fadeAlpha = (t - shot) / FADE_MS)
                }
            }
            Blur -> {
                val t = (elapsedMs.coerceAtLeast(0L) % (shotMs.coerceAtLeast(1L) + FADE_MS)).toFloat()
                if (t < shot) {
                    BackgroundMotionTransform.Identity
                } else {
                    val glow = sin(PI * (t - shot) / FADE_MS).toFloat() * GLOW_ALPHA
                    BackgroundMotionTransform(1f, 0f, fadeTo = BackgroundMotionTransform(1f + GLOW_SCALE, 0f), fadeAlpha = glow)
                }
            }
            Slide -> {
                val t = (elapsedMs.coerceAtLeast(0L) % (2L * shotMs.coerceAtLeast(1L))).toFloat()
                val f = if (t < shot) t / shot else 2f - t / shot
                BackgroundMotionTransform(1f + 2f * PAN, PAN * (2f * f - 1f))
            }
            Carousel -> {
                val loop = 3L * shotMs.coerceAtLeast(1L)
                val t = (elapsedMs.coerceAtLeast(0L) % loop).toFloat()
                val index = (t / shot).toInt().coerceAtMost(2)
                val within = t - index * shot
                val pose = framing(index)
                val fade = minOf(FADE_MS, shot / 2f)
                if (within < shot - fade) {
                    pose
                } else {
                    pose.copy(fadeTo = framing((index + 1) % 3), fadeAlpha = (within - (shot - fade)) / fade)
                }
            }
        }
    }

    private companion object {
        const val FADE_MS = 800f
        const val ZOOM = 0.12f
        const val PAN = 0.05f
        const val GLOW_SCALE = 0.03f
        const val GLOW_ALPHA = 0.5f

        fun framing(index: Int) = BackgroundMotionTransform(1f + 2f * PAN, PAN * (index - 1))
    }
}

/** How long each shot of the background motion lasts. */
enum class BackgroundMotionSpeed(val id: String, val shotMs: Long) {
    SLOW("slow", 9_000L),
    NORMAL("normal", 6_000L),
    FAST("fast", 3_500L),
}
