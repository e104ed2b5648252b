/*
 * Collects top-level helpers for an input method: compact Compose menu rows, moving and gradient
 * background drawing, hardware-key mapping and literal checks, clearing and restoring the editor
 * document through an InputConnection, and splitting long speech recordings before joining their
 * decoded text. clearDocument and restoreDocument work as a pair. The first deletes text around
 * the cursor and records what it removed plus what still surrounds the cursor. The second
 * reinserts that text only when the surroundings still match. decode recurses into itself and ends
 * in spaced. The other functions are small standalone utilities for headers, byte ranges, hex
 * strings, atomics and coroutine context elements, and they share no state.
 */
@file:JvmName("ExceptionsKt")

package com.melrorio.xime.ui.theme

import android.app.NotificationManager
import android.content.Context
import android.content.SharedPreferences
import android.media.AudioManager
import android.view.KeyEvent
import android.view.inputmethod.InputConnection
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.selection.selectable
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.Paint
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.drawscope.ContentDrawScope
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.clipRect
import androidx.compose.ui.graphics.drawscope.withTransform
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.layout.positionInWindow
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.melrorio.xime.service.ClearedDocument
import com.melrorio.xime.service.DetachedComposition
import com.melrorio.xime.settings.BackgroundConfig
import com.melrorio.xime.settings.CustomKeyboardLayout
import com.melrorio.xime.settings.FrostedGlassConfig
import com.melrorio.xime.settings.isCustomImage
import com.melrorio.xime.settings.HardwareKeyboardOptions
import com.melrorio.xime.settings.InputLayout
import com.melrorio.xime.settings.LayoutKind
import com.melrorio.xime.settings.SchemaInfo
import com.melrorio.xime.speech.JapaneseZipformerDecoding
import com.melrorio.xime.ui.common.CompactMenuStyle
import com.melrorio.xime.ui.i18n.Text
import com.melrorio.xime.ui.keyboard.rememberKeyboardInputPreferences
import com.melrorio.xime.ui.theme.BackgroundImageSlot
import com.melrorio.xime.ui.theme.BackgroundMotionTransform
import com.melrorio.xime.ui.theme.LocalGlassTopFeather
import com.melrorio.xime.ui.theme.ThemeImageFrame
import com.melrorio.xime.ui.theme.drawFrostedBackground
import com.melrorio.xime.ui.theme.loadThemeImage
import com.melrorio.xime.ui.theme.withCurrentSlide
import com.melrorio.xime.util.isLiteralPunctuation
import kotlinx.atomicfu.AtomicBoolean
import kotlinx.atomicfu.AtomicInt
import kotlinx.atomicfu.AtomicRef
import kotlinx.atomicfu.TraceBase
import kotlinx.coroutines.yield
import kotlinx.serialization.descriptors.capturedKClass as libraryCapturedKClass
import kotlinx.serialization.descriptors.SerialDescriptor
import okhttp3.Headers
import okhttp3.internal.Tags
import okhttp3.internal.isSensitiveHeader
import okio.internal.HEX_DIGIT_CHARS
import java.io.PrintWriter
import java.lang.Double as JavaDouble
import java.lang.Byte as JavaByte
import java.lang.Long as JavaLong
import java.lang.Boolean as JavaBoolean
import java.lang.Float as JavaFloat
import java.lang.Short as JavaShort
import java.io.StringWriter
import java.util.Locale
import java.util.UUID
import java.util.function.Supplier
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.jvm.internal.ClassBasedDeclarationContainer
import kotlin.jvm.internal.Ref
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt
import kotlin.math.sin
import kotlin.reflect.KClass

/**
 * Wraps the Material 3 DropdownMenu with the shape from CompactMenuStyle, the high
 * surface-container color and matching tonal and shadow elevation. The expanded flag, dismissal,
 * offset and content pass straight through, and the default offset places the menu 4 dp below its
 * anchor.
 */
@Composable
fun CompactDropdownMenu(
    expanded: Boolean,
    onDismissRequest: () -> Unit,
    modifier: Modifier = Modifier,
    offset: DpOffset = DpOffset(0.dp, 4.dp),
    content: @Composable ColumnScope.() -> Unit,
) {
    DropdownMenu(
        expanded = expanded,
        onDismissRequest = onDismissRequest,
        modifier = modifier,
        offset = offset,
        shape = CompactMenuStyle.Shape,
        containerColor = MaterialTheme.colorScheme.surfaceContainerHigh,
        tonalElevation = CompactMenuStyle.Elevation,
        shadowElevation = CompactMenuStyle.Elevation,
        content = content,
    )
}

/**
 * Draws one full-width menu row. A null selected makes it a plain button. A non-null selected
 * makes it a radio-style selectable that shows a check when true and an equal-size spacer when
 * false, so the labels in a group of such rows stay aligned.
 */
@Composable
@JvmName("CompactMenuRow_88mDfTA")
fun CompactMenuRow(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    icon: ImageVector? = null,
    enabled: Boolean = true,
    selected: Boolean? = null,
    description: String? = null,
    color: Color = Color.Unspecified,
) {
    // Color.Unspecified means the caller gave no color, so the theme's onSurface color is used.
    val baseColor = if (color == Color.Unspecified) MaterialTheme.colorScheme.onSurface else color
    // Disabled rows keep their hue but multiply alpha by 0.38. For example, an opaque color ends
    // at alpha 0.38, and the description below scales that again by 0.72 to about 0.27.
    val contentColor = baseColor.copy(alpha = baseColor.alpha * (if (enabled) 1f else 0.38f))
    val interaction = if (selected == null) {
        Modifier.clickable(enabled = enabled, role = Role.Button, onClick = onClick)
    } else {
        Modifier.selectable(selected = selected, enabled = enabled, role = Role.RadioButton, onClick = onClick)
    }
    // The interaction modifier comes before padding, so the whole row, padded edges included,
    // responds to touch.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .heightIn(min = CompactMenuStyle.MinRowHeight)
            .then(interaction)
            .padding(horizontal = CompactMenuStyle.HorizontalPadding, vertical = CompactMenuStyle.VerticalPadding),
        horizontalArrangement = Arrangement.spacedBy(CompactMenuStyle.ItemGap),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        if (icon != null) {
            Icon(icon, null, Modifier.size(CompactMenuStyle.IconSize), tint = contentColor)
        }
        // The weighted column takes the remaining width, pushing the trailing check or spacer to
        // the row's end.
        Column(Modifier.weight(1f)) {
            Text(
                text = text,
                color = contentColor,
                fontSize = CompactMenuStyle.FontSize,
                lineHeight = CompactMenuStyle.LineHeight,
            )
            if (description != null) {
                Text(
                    text = description,
                    color = contentColor.copy(alpha = contentColor.alpha * 0.72f),
                    fontSize = 12.sp,
                    lineHeight = 16.sp,
                )
            }
        }
        if (selected != null) {
            if (selected) {
                Icon(Icons.Filled.Check, null, Modifier.size(CompactMenuStyle.IconSize), tint = contentColor)
            } else {
                Spacer(Modifier.size(CompactMenuStyle.IconSize))
            }
        }
    }
}

/**
 * Forwards to the JVM addSuppressed except when the exception is the receiver itself, which the
 * JVM method rejects with IllegalArgumentException.
 */
fun Throwable.addSuppressed(exception: Throwable) {
    if (this !== exception) {
        (this as java.lang.Throwable).addSuppressed(exception)
    }
}

/**
 * Compares byteCount bytes of a starting at aOffset with b starting at bOffset, stopping at the
 * first difference. There is no range check of its own, so indexes past either array raise
 * ArrayIndexOutOfBoundsException. A byteCount of zero or less returns true.
 */
fun arrayRangeEquals(
  a: ByteArray,
  aOffset: Int,
  b: ByteArray,
  bOffset: Int,
  byteCount: Int,
): Boolean {
  for (i in 0 until byteCount) {
    if (a[i + aOffset] != b[i + bOffset]) {
      return false
    }
  }
  return true
}

/**
 * Null becomes the empty string. A String is returned as it is, and any other CharSequence is
 * converted with toString.
 */
fun asString(sequence: CharSequence?): String {
    if (sequence == null) return ""
    return (sequence as? String) ?: sequence.toString()
}

/**
 * Creates an atomicfu reference with TraceBase.None, so its operations are not traced. The Int and
 * Boolean overloads at the end of the file do the same for their types.
 */
fun <T> atomic(initial: T): AtomicRef<T> {
    val ref = AtomicRef(initial, TraceBase.None)
    return ref
}

/**
 * True only for a single-character key that is an ASCII digit or a period: "7" or "." give true,
 * while "10" or "a" give false.
 */
fun capitalsKeepLiteralKey(key: String): Boolean =
    key.length == 1 && (key[0] in '0'..'9' || key[0] == '.')

/**
 * Throws when offset..offset+byteCount does not fit in size. OR-ing offset and byteCount sets the
 * sign bit if either is negative, so one comparison catches both. Writing the last test as size -
 * offset < byteCount avoids the overflow that offset + byteCount could hit. Example: size 10,
 * offset 8 and byteCount 3 give 2 < 3, so it throws.
 */
fun checkOffsetAndCount(size: Long, offset: Long, byteCount: Long) {
  if (offset or byteCount < 0 || offset > size || size - offset < byteCount) {
    throw ArrayIndexOutOfBoundsException("size=$size offset=$offset byteCount=$byteCount")
  }
}

/**
 * Deletes the document around the cursor in chunks of [chunkSize] characters, yielding between rounds.
 * Returns the cleared text while it fits in [maxCharacters], otherwise null.
 */
suspend fun clearDocument(
    connection: InputConnection,
    document: ClearedDocument,
    chunkSize: Int,
    maxCharacters: Int,
    shouldContinue: () -> Boolean,
    beforeOnly: Boolean,
): ClearedDocument? {
    var current = document
    // With beforeOnly, the text after the cursor is dropped from the snapshot, so nothing after
    // the cursor is deleted or recorded.
    if (beforeOnly) {
        current = ClearedDocument(document.before, document.selected, "", document.remainingBefore, document.remainingAfter)
    }
    val after = current.after
    val before = current.before
    // An empty text in the snapshot returns null before the connection is touched.
    if (current.text.isEmpty()) return null
    // Removing the selection and the first surrounding deletion run in one batch edit, so the
    // editor sees them as a single change. endBatchEdit sits in finally so it also runs on the
    // early returns.
    connection.beginBatchEdit()
    try {
        // Committing an empty string replaces the selection. A false result from either call
        // returns null.
        if (current.selected.isNotEmpty() && !connection.commitText("", 1)) return null
        if ((before.isNotEmpty() || after.isNotEmpty()) &&
            !connection.deleteSurroundingText(before.length, after.length)
        ) return null
    } finally {
        connection.endBatchEdit()
    }
    // beforeChunks collects before-cursor text in deletion order, nearest first, and is reversed
    // at the end. trailing appends after-cursor text in reading order, because each later probe
    // lies further to the right.
    val beforeChunks = mutableListOf(before)
    val trailing = StringBuilder(after)
    var characters = current.text.length
    // keeping says whether the running count still fits in maxCharacters. Once the count exceeds
    // it, the collected text is discarded and deletion goes on without recording.
    var keeping = characters <= maxCharacters
    var rounds = 1
    // At most 63 deletion rounds follow the first, each taking up to chunkSize characters on each
    // side. yield lets other coroutines run between rounds, and shouldContinue can stop the loop
    // early.
    while (rounds < 64) {
        yield()
        if (!shouldContinue()) break
        val beforeProbe = connection.getTextBeforeCursor(chunkSize, 0)?.toString() ?: ""
        val afterProbe = if (!beforeOnly) connection.getTextAfterCursor(chunkSize, 0)?.toString() ?: "" else ""
        // The loop ends when both probes are empty, meaning nothing is left near the cursor, or
        // when the connection refuses the deletion.
        if ((beforeProbe.isEmpty() && afterProbe.isEmpty()) ||
            !connection.deleteSurroundingText(beforeProbe.length, afterProbe.length)
        ) break
        rounds++
        characters += afterProbe.length + beforeProbe.length
        // Example: with maxCharacters 100 and an 80-character first snapshot, a round removing 30
        // brings the count to 110. Everything collected is dropped and the call returns null.
        if (keeping && characters > maxCharacters) {
            beforeChunks.clear()
            trailing.setLength(0)
            keeping = false
        }
        if (keeping) {
            beforeChunks.add(beforeProbe)
            trailing.append(afterProbe)
        }
    }
    // When everything fit, the result holds the removed before-text, the selection and the removed
    // after-text. It also holds up to chunkSize characters still around the cursor, which
    // restoreDocument compares before reinserting.
    if (keeping) {
        return ClearedDocument(
            beforeChunks.asReversed().joinToString(""),
            current.selected,
            trailing.toString(),
            connection.getTextBeforeCursor(chunkSize, 0)?.toString() ?: "",
            connection.getTextAfterCursor(chunkSize, 0)?.toString() ?: "",
        )
    }
    return null
}

/**
 * Appends the name and the trimmed value to the flat namesAndValues list, without the character
 * checks that headersCheckName and headersCheckValue apply.
 */
fun Headers.Builder.commonAddLenient(name: String, value: String) {
    namesAndValues.add(name)
    namesAndValues.add(value.trim())
}

/** Decodes [samples], splitting long voiced segments at their quietest point up to three levels deep. */
internal fun decode(
    samples: FloatArray,
    recognize: (FloatArray) -> JapaneseZipformerDecoding.Output,
    speechSegments: (FloatArray) -> List<Pair<Double, Double>>,
    depth: Int,
): String {
    // Pads 14400 zero samples on each side before recognition. At the 16000 samples per second
    // that duration assumes below, that is 0.9 s, matching the 0.9 subtracted from each timestamp
    // to map it back onto the unpadded samples.
    val padded = FloatArray(samples.size + 28800)
    samples.copyInto(padded, 14400)
    val output = recognize(padded)
    // Segment bounds are compared directly with boundary times in seconds below.
    val segments = speechSegments(samples)
    // Only clips of 64000 samples or more (4 s) are considered. Recursion stops at depth 3, so one
    // top-level call yields at most eight pieces.
    if (depth < 3 && samples.size >= 64000) {
        val duration = samples.size / 16000.0
        // Boundaries are the clip start and end plus each shifted timestamp clamped into the clip,
        // and the sorted distinct values are paired into consecutive intervals. Example: duration
        // 6 with timestamps 1.4 and 4.9 gives 0, 0.5, 4.0 and 6, so the intervals are 0–0.5,
        // 0.5–4.0 and 4.0–6.
        val boundaries = (listOf(0.0, duration) + output.timestamps.map { (it - 0.9).coerceIn(0.0, duration) })
            .distinct()
            .sorted()
            .zipWithNext()
        for ((start, end) in boundaries) {
            var speech = 0.0
            // Speech time in an interval is the summed overlap with every segment. Segments that
            // do not reach the interval give negative overlaps, which count as zero.
            for ((segmentStart, segmentEnd) in segments) {
                speech += (min(end, segmentEnd) - max(start, segmentStart)).coerceAtLeast(0.0)
            }
            val length = end - start
            // One interval of at least 2.8 s holding at least 1.3 s of speech, with speech at half
            // or more of it, splits the whole clip, not only that interval. Example: 0.5–4.0 with
            // 2.0 s of speech has a ratio of about 0.57, so it qualifies.
            if (length >= 2.8 && speech >= 1.3 && speech / length >= 0.5) {
                // Takes the mean energy per 320-sample frame. The frame count rounds up, so the
                // last frame may be shorter, which is why each sum is divided by to - from rather
                // than 320.
                val frames = (samples.size + 319) / 320
                val energy = DoubleArray(frames)
                for (frame in 0 until frames) {
                    val to = min(samples.size, (frame + 1) * 320)
                    val from = frame * 320
                    var sum = 0.0
                    for (index in from until to) {
                        val sample = samples[index].toDouble()
                        sum += sample * sample
                    }
                    energy[frame] = sum / (to - from)
                }
                val smoothed = DoubleArray(frames)
                // Takes an eight-frame moving average over frame-4 to frame+3. Out-of-range frames
                // count as zero, so frames near the edges look quieter.
                for (frame in 0 until frames) {
                    var sum = 0.0
                    for (index in frame - 4..frame + 3) {
                        sum += if (index >= 0 && index < frames) energy[index] else 0.0
                    }
                    smoothed[frame] = sum / 8.0
                }
                // The split frame is searched only between 35% and 65% of the clip, and first is
                // at least 1, so neither part is empty. Example: 64000 samples give frames 70 to
                // 130.
                val first = max(1, (samples.size * 0.35).toInt() / 320)
                val last = min(frames - 1, (samples.size * 0.65).toInt() / 320)
                val quietest = (first..last).minBy { smoothed[it] }
                val split = quietest * 320
                val parts = listOf(
                    decode(samples.copyOfRange(0, split), recognize, speechSegments, depth + 1),
                    decode(samples.copyOfRange(split, samples.size), recognize, speechSegments, depth + 1),
                )
                // Blank parts are dropped and the rest joined with one space. spaced is not
                // applied at this level, because each part already went through it in its own
                // call.
                return parts.filter { !it.isBlank() }.joinToString(" ")
            }
        }
    }
    // When no interval qualifies, the single recognition output goes through spaced and is
    // returned.
    return spaced(output)
}

/**
 * Reads key through the supplied reader and trims the value. A missing value gives an empty
 * string.
 */
fun `detect$read`(read: (String) -> String?, key: String): String = read(key)?.trim() ?: ""

/**
 * Draws the image background under an optional motion transform. shiftX and shiftY are fractions
 * of width and height, and scale works about the center, so shiftX 0.1 at width 400 moves the
 * image 40 px. When fadeTo is set, a second copy with its own transform is blended on top at
 * fadeAlpha. A null or identity transform draws the plain background without clipping.
 */
fun ContentDrawScope.drawMovingImageBackground(
    image: ImageBitmap,
    config: BackgroundConfig,
    fallback: Color,
    width: Float,
    height: Float,
    transform: BackgroundMotionTransform?,
) {
    if (transform == null || transform.isIdentity) {
        drawImageBackground(image, config, fallback, width, height)
        return
    }
    val fadeAlpha = transform.fadeAlpha
    val shiftY = transform.shiftY
    val shiftX = transform.shiftX
    val scale = transform.scale
    // Clipping keeps a shifted or enlarged image from drawing outside the background bounds.
    clipRect(0f, 0f, width, height) {
        if (transform.isIdentity) {
            drawImageBackground(image, config, fallback, width, height)
            return@clipRect
        }
        // A zero shift at scale 1 skips withTransform and draws directly.
        if (scale == 1f && shiftX == 0f && shiftY == 0f) {
            drawImageBackground(image, config, fallback, width, height)
        } else {
            withTransform({
                translate(shiftX * width, shiftY * height)
                scale(scale, scale, Offset(width / 2f, height / 2f))
            }) {
                drawImageBackground(image, config, fallback, width, height)
            }
        }
        // Without fadeTo, or with a fade alpha of zero or below, only the base image is drawn.
        val fadeTo = transform.fadeTo ?: return@clipRect
        val fadeShiftY = fadeTo.shiftY
        val fadeShiftX = fadeTo.shiftX
        val fadeScale = fadeTo.scale
        if (fadeAlpha <= 0f) return@clipRect
        // saveLayer with a paint whose alpha is clamped to 0..1 composites the whole second draw
        // at that opacity at once. restore in finally balances the layer even when drawing throws.
        val paint = Paint()
        paint.alpha = fadeAlpha.coerceIn(0f, 1f)
        drawContext.canvas.saveLayer(Rect(Offset.Zero, size), paint)
        try {
            if (fadeScale == 1f && fadeShiftX == 0f && fadeShiftY == 0f) {
                drawImageBackground(image, config, fallback, width, height)
            } else {
                withTransform({
                    translate(fadeShiftX * width, fadeShiftY * height)
                    scale(fadeScale, fadeScale, Offset(width / 2f, height / 2f))
                }) {
                    drawImageBackground(image, config, fallback, width, height)
                }
            }
        } finally {
            drawContext.canvas.restore()
        }
    }
}

/**
 * Counts elements per key in first-seen key order. Each key first gets a mutable IntRef box, so
 * later hits bump it without boxing a new Int. A second pass then replaces every box with its
 * final Int, which is why the map is typed Any? and cast at the end. Example: keys a, b, a give
 * {a=2, b=1}.
 */
fun <T, K> Grouping<T, K>.eachCount(): Map<K, Int> {
    val counts = LinkedHashMap<K, Any?>()
    val iterator = sourceIterator()
    while (iterator.hasNext()) {
        val key = keyOf(iterator.next())
        var count = counts[key]
        if (count == null && !counts.containsKey(key)) {
            count = Ref.IntRef()
        }
        count as Ref.IntRef
        count.element++
        counts[key] = count
    }
    for (entry in counts.entries) {
        entry.setValue((entry.value as Ref.IntRef).element)
    }
    @Suppress("UNCHECKED_CAST")
    return counts as MutableMap<K, Int>
}

fun fresh(): CustomKeyboardLayout = CustomKeyboardLayout.fresh()

/**
 * Context-element lookup: the element answers for its own key and returns null for any other.
 */
fun get(element: CoroutineContext.Element, key: CoroutineContext.Key<*>): CoroutineContext.Element? {
  return if (element.key == key) element else null
}

/**
 * Exposes the serialization library's capturedKClass as an extension under the same name.
 */
val SerialDescriptor.capturedKClass: KClass<*>?
  get() = libraryCapturedKClass

/**
 * Reads the UTF-16 unit at char index from two bytes in big-endian order, with byte 2*index as the
 * high byte. Masking with 0xff stops negative bytes from sign-extending. Example: bytes 0x00 and
 * 0x41 at index 0 give 'A'.
 */
fun getChar(bytes: ByteArray, index: Int): Char {
    val offset = index shl 1
    return (((bytes[offset].toInt() and 0xff) shl 8) or (bytes[offset + 1].toInt() and 0xff)).toChar()
}

/**
 * Maps a primitive Java class such as int to its boxed wrapper such as Integer by matching the
 * primitive's name. Non-primitive classes are returned unchanged. The receiver must implement
 * ClassBasedDeclarationContainer, or the cast throws.
 */
@Suppress("UNCHECKED_CAST", "PLATFORM_CLASS_MAPPED_TO_KOTLIN")
val <T : Any> KClass<T>.javaObjectType: Class<T>
    get() {
        val jClass = (this as ClassBasedDeclarationContainer).jClass as Class<T>
        if (!jClass.isPrimitive) return jClass
        return when (jClass.name) {
            "double" -> JavaDouble::class.java
            "int" -> Integer::class.java
            "byte" -> JavaByte::class.java
            "char" -> Character::class.java
            "long" -> JavaLong::class.java
            "void" -> Void::class.java
            "boolean" -> JavaBoolean::class.java
            "float" -> JavaFloat::class.java
            "short" -> JavaShort::class.java
            else -> jClass
        } as Class<T>
    }

/**
 * Reads a system property and falls back to the supplier in three cases: an empty property name, a
 * missing or empty value, or a SecurityException from the lookup.
 */
fun getProperty(property: String, defaultIfAbsent: Supplier<String>): String? {
    return try {
        if (property.isEmpty()) {
            defaultIfAbsent.get()
        } else {
            val value = System.getProperty(property)
            if (value == null || value.isEmpty()) defaultIfAbsent.get() else value
        }
    } catch (e: SecurityException) {
        defaultIfAbsent.get()
    }
}

/**
 * In dark mode, colorsDark is used when present, otherwise colors. Fewer than two colors gives
 * null. Each value is OR-ed with 0xff000000 to make it fully opaque, so 0x336699 becomes
 * 0xff336699.
 */
fun gradientColors(config: BackgroundConfig, dark: Boolean): List<Color>? {
    val colors = if (dark) config.colorsDark ?: config.colors else config.colors
    return colors?.takeIf { it.size >= 2 }?.map { Color(it or 0xff000000L) }
}

/**
 * Turns the configured angle, 0 when unset, into fractional start and end points and scales them
 * into bounds. For example, fractions (0, 0.5) and (1, 0.5) in bounds at left 10 and width 200 map
 * to x 10 and x 210.
 */
internal fun gradientLine(config: BackgroundConfig, bounds: Rect): Pair<Offset, Offset> {
    val (normalizedStart, normalizedEnd) = angleToFractionalPoints(config.angle ?: 0)
    val width = bounds.width
    val height = bounds.height
    return Offset(
        bounds.left + normalizedStart.x * width,
        bounds.top + normalizedStart.y * height,
    ) to Offset(
        bounds.left + normalizedEnd.x * width,
        bounds.top + normalizedEnd.y * height,
    )
}


/**
 * Only single-character symbols can be literal. forceLiteral returns true outright. In ASCII mode,
 * a non-letter is literal unless keepPunctuation is set and isLiteralPunctuation accepts it.
 * Letters, and anything outside ASCII mode without forceLiteral, give false.
 */
fun hardwareSymbolIsLiteral(symbol: String, asciiMode: Boolean, forceLiteral: Boolean, keepPunctuation: Boolean): Boolean {
    if (symbol.length != 1) return false
    if (forceLiteral) return true
    if (asciiMode && !Character.isLetter(symbol[0])) {
        return !keepPunctuation || !isLiteralPunctuation(symbol)
    }
    return false
}

/**
 * Header names must be non-empty and use only printable ASCII from '!' to '~', which rules out
 * space, tab and control characters. The message pads the character code to at least two hex
 * digits, so a tab shows as 0x09.
 */
fun headersCheckName(name: String) {
    require(name.isNotEmpty()) { "name is empty" }
    for (index in name.indices) {
        val char = name[index]
        require(char in '!'..'~') {
            val hex = char.code.toString(16)
            "Unexpected char 0x${if (hex.length < 2) "0$hex" else hex} at $index in header name: $name"
        }
    }
}

/**
 * Values allow tab plus printable ASCII from space to '~', and an empty value passes. The message
 * leaves out the value when isSensitiveHeader reports the name as sensitive.
 */
fun headersCheckValue(value: String, name: String) {
    for (index in value.indices) {
        val char = value[index]
        require(char == '\t' || char in ' '..'~') {
            val hex = char.code.toString(16)
            "Unexpected char 0x${if (hex.length < 2) "0$hex" else hex} at $index in $name value" +
                if (isSensitiveHeader(name)) "" else ": $value"
        }
    }
}

/**
 * Only the four D-pad direction codes count; D-pad center does not.
 */
fun isHardwareArrow(keyCode: Int): Boolean =
    keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT ||
        keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN

/**
 * True only in zhuyin mode with no Ctrl, Alt or Meta held, for a single printable ASCII character
 * that is neither a letter nor a digit, and only when the key code lies outside 144..161.
 */
fun isZhuyinHardwarePunctuation(
    symbol: String,
    keyCode: Int,
    zhuyin: Boolean,
    ctrl: Boolean,
    alt: Boolean,
    meta: Boolean,
): Boolean {
    if (zhuyin && !ctrl && !alt && !meta && symbol.length == 1) {
        val char = symbol[0]
        // Numpad keys are excluded.
        if (char in '!'..'~' && !Character.isLetterOrDigit(symbol[0]) && keyCode !in 144..161) {
            return true
        }
    }
    return false
}

/**
 * Maps an Android key code to a key name. Letters follow shifted for case, and space, enter and
 * delete become words. Digit and punctuation keys give their shifted symbol when shifted: the
 * shifted digit string is indexed by digit, so shifted KEYCODE_2 gives "@" and shifted KEYCODE_0
 * gives ")". Numpad keys ignore shifted, tab becomes a tab character, and unmapped codes return
 * null.
 */
fun keyCodeToKey(keyCode: Int, shifted: Boolean): String? = when (keyCode) {
    in KeyEvent.KEYCODE_A..KeyEvent.KEYCODE_Z -> {
        val letter = 'a' + (keyCode - KeyEvent.KEYCODE_A)
        (if (shifted) letter.uppercaseChar() else letter).toString()
    }
    KeyEvent.KEYCODE_SPACE -> "space"
    KeyEvent.KEYCODE_ENTER -> "enter"
    KeyEvent.KEYCODE_DEL -> "delete"
    in KeyEvent.KEYCODE_0..KeyEvent.KEYCODE_9 ->
        if (shifted) ")!@#\$%^&*("[keyCode - KeyEvent.KEYCODE_0].toString() else (keyCode - KeyEvent.KEYCODE_0).toString()
    KeyEvent.KEYCODE_COMMA -> if (shifted) "<" else ","
    KeyEvent.KEYCODE_PERIOD -> if (shifted) ">" else "."
    KeyEvent.KEYCODE_MINUS -> if (shifted) "_" else "-"
    KeyEvent.KEYCODE_EQUALS -> if (shifted) "+" else "="
    KeyEvent.KEYCODE_SLASH -> if (shifted) "?" else "/"
    KeyEvent.KEYCODE_BACKSLASH -> if (shifted) "|" else "\\"
    KeyEvent.KEYCODE_SEMICOLON -> if (shifted) ":" else ";"
    KeyEvent.KEYCODE_APOSTROPHE -> if (shifted) "\"" else "'"
    KeyEvent.KEYCODE_LEFT_BRACKET -> if (shifted) "{" else "["
    KeyEvent.KEYCODE_RIGHT_BRACKET -> if (shifted) "}" else "]"
    KeyEvent.KEYCODE_GRAVE -> if (shifted) "~" else "`"
    in KeyEvent.KEYCODE_NUMPAD_0..KeyEvent.KEYCODE_NUMPAD_9 -> (keyCode - KeyEvent.KEYCODE_NUMPAD_0).toString()
    KeyEvent.KEYCODE_NUMPAD_DOT -> "."
    KeyEvent.KEYCODE_NUMPAD_DIVIDE -> "/"
    KeyEvent.KEYCODE_NUMPAD_MULTIPLY -> "*"
    KeyEvent.KEYCODE_NUMPAD_SUBTRACT -> "-"
    KeyEvent.KEYCODE_NUMPAD_ADD -> "+"
    KeyEvent.KEYCODE_NUMPAD_EQUALS -> "="
    KeyEvent.KEYCODE_TAB -> "\t"
    else -> null
}

/**
 * Finds a composition around a collapsed cursor by trying every split point: the part before the
 * split must end before, and the rest must start after. Only a unique split is accepted. Example:
 * "ni" with before ending "xni" and after "hao" at cursor 5 matches only at split 2, giving 3..5.
 * For "aa" with before ending "a" and after starting "aa", splits 0 and 1 both match, so it
 * returns null.
 */
fun locateDetachedComposition(
    composition: String?,
    cursor: Int,
    anchor: Int,
    before: CharSequence?,
    after: CharSequence?,
): DetachedComposition? {
    // A selection (cursor differs from anchor), a negative cursor, an empty composition or missing
    // surrounding text gives null.
    if (composition.isNullOrEmpty() || cursor < 0 || cursor != anchor || before == null || after == null) return null
    val splits = (0..composition.length).filter { split ->
        before.endsWith(composition.substring(0, split)) &&
            after.startsWith(composition.substring(split))
    }
    val split = splits.singleOrNull() ?: return null
    val start = cursor - split
    // A start below zero would place the composition before the start of the text, so null is
    // returned.
    if (start < 0) return null
    return DetachedComposition(start, start + composition.length)
}

/**
 * Checks that composition appears in text starting occurrence characters before cursor, with
 * cursor used as an index into text. For example, cursor 7 and occurrence 3 test text from index
 * 4. The span is returned only for an exact in-bounds match.
 */
fun locateFrozenCompositionAt(
    composition: String?,
    cursor: Int,
    text: CharSequence?,
    occurrence: Int,
): DetachedComposition? {
    if (composition.isNullOrEmpty() || cursor < 0 || text == null || occurrence < 0) return null
    val start = cursor - occurrence
    if (start < 0 || start + composition.length > text.length) return null
    if (text.subSequence(start, start + composition.length).toString() != composition) return null
    return DetachedComposition(start, start + composition.length)
}

/**
 * Removing the element's own key leaves an empty context, and any other key leaves the element in
 * place.
 */
fun minusKey(element: CoroutineContext.Element, key: CoroutineContext.Key<*>): CoroutineContext {
  return if (element.key == key) EmptyCoroutineContext else element
}

/**
 * Returns false unless notificationsOnly is set. Any ringer mode other than normal counts as
 * muted. In priority interruption mode, the device counts as muted unless the policy lets system
 * sounds through, and a failure reading the policy counts as blocked. The none and alarms-only
 * filters count as muted.
 */
fun mutedForCapture(context: Context, notificationsOnly: Boolean): Boolean {
    if (!notificationsOnly) return false
    val audio = context.getSystemService("audio") as AudioManager
    if (audio.ringerMode != AudioManager.RINGER_MODE_NORMAL) return true
    val notifications = context.getSystemService("notification") as NotificationManager
    return when (notifications.currentInterruptionFilter) {
        NotificationManager.INTERRUPTION_FILTER_PRIORITY ->
            !runCatching {
                notifications.notificationPolicy.priorityCategories and
                    NotificationManager.Policy.PRIORITY_CATEGORY_SYSTEM != 0
            }.getOrDefault(false)
        NotificationManager.INTERRUPTION_FILTER_NONE,
        NotificationManager.INTERRUPTION_FILTER_ALARMS -> true
        else -> false
    }
}

/**
 * When neither keepRaw nor lowercase is set, or raw is empty, the converted text is returned,
 * lowercased with the root locale if lowercase is set. If either flag is set and raw is non-empty,
 * raw is returned instead, with whitespace and apostrophes removed and its case unchanged. For
 * example, raw "ni'hao" gives "nihao".
 */
fun rawCompositionCommitText(text: String, raw: String, keepRaw: Boolean, lowercase: Boolean): String {
    if (!keepRaw && !lowercase || raw.isEmpty()) {
        return if (lowercase) text.lowercase(Locale.ROOT) else text
    }
    val builder = StringBuilder()
    for (char in raw) {
        if (!char.isWhitespace() && char != '\'') {
            builder.append(char)
        }
    }
    return builder.toString()
}

/**
 * Reinserts text removed by clearDocument only when up to 262144 characters on each side of the
 * cursor still equal the recorded remainingBefore and remainingAfter. Otherwise, or when there is
 * no text, it returns false without editing.
 */
fun restoreDocument(connection: InputConnection, document: ClearedDocument): Boolean {
    val remainingBefore = document.remainingBefore
    val before = connection.getTextBeforeCursor(262144, 0)?.toString()
    val after = connection.getTextAfterCursor(262144, 0)?.toString()
    if (document.text.isEmpty() || before != remainingBefore || after != document.remainingAfter) return false
    connection.beginBatchEdit()
    try {
        val text = document.text
        var start = 0
        // Commits the text in pieces of at most 262144 characters inside one batch edit. Each
        // commit leaves the cursor after its piece, so the pieces land in order.
        while (start < text.length) {
            var end = min(text.length, start + 262144)
            // Never split a surrogate pair between two commits.
            if (end < text.length && end - start > 1 && Character.isHighSurrogate(text[end - 1])) {
                // The piece length must exceed one before end moves back, so every piece keeps at
                // least one character and the loop always advances.
                end--
            }
            if (!connection.commitText(text.substring(start, end), 1)) return false
            start = end
        }
        // The original selection is restored only when nothing remained before the cursor, because
        // only then do the recorded lengths give absolute offsets.
        if (remainingBefore.isEmpty()) {
            val selectionStart = document.before.length
            val selectionEnd = document.before.length + document.selected.length
            connection.setSelection(selectionStart, selectionEnd)
        }
        return true
    } finally {
        connection.endBatchEdit()
    }
}

/**
 * Clamps position so an item of size stays inside bounds, or, when the item is larger, still
 * covers bounds. It then snaps to the near edge, far edge or center within threshold. Example:
 * bounds 100, size 40, threshold 5 give room 60; position 57 snaps to 60, 28 snaps to 30 and 45
 * stays. Size 140 clamps position to -40..0.
 */
fun snapAxis(position: Float, size: Float, bounds: Float, threshold: Float): Float {
    val room = bounds - size
    val low = min(0f, room)
    val high = max(0f, room)
    val clamped = position.coerceIn(low, high)
    val center = room / 2f
    if (threshold > 0f) {
        if (abs(clamped - low) <= threshold) return low
        if (abs(clamped - high) <= threshold) return high
        if (abs(clamped - center) <= threshold) return center
    }
    return clamped
}

/**
 * Snaps a frame to fill the area's width or height when its size is within threshold, keeping the
 * aspect ratio. Width wins when both are close and its gap is no larger. Both axes then go through
 * snapAxis. Example: a 395 by 200 frame in a 400 by 300 area with threshold 10 has gaps 5 and 100,
 * so it becomes 400 by about 202.5.
 */
fun snapThemeImage(frame: ThemeImageFrame, width: Float, height: Float, threshold: Float): ThemeImageFrame {
    val frameWidth = frame.width
    val frameHeight = frame.height
    val aspect = frameWidth / frameHeight
    val widthGap = abs(frameWidth - width)
    val heightGap = abs(frameHeight - height)
    val snappedWidth: Float
    val snappedHeight: Float
    if (widthGap <= threshold && (widthGap <= heightGap || heightGap > threshold)) {
        snappedHeight = width / aspect
        snappedWidth = width
    } else if (heightGap <= threshold) {
        snappedWidth = aspect * height
        snappedHeight = height
    } else {
        snappedWidth = frameWidth
        snappedHeight = frameHeight
    }
    // The center is kept while resizing, so the new frame grows or shrinks about the same midpoint
    // before snapAxis adjusts its position.
    val centerX = frameWidth / 2f + frame.left
    val centerY = frameHeight / 2f + frame.top
    return ThemeImageFrame(
        snapAxis(centerX - snappedWidth / 2f, snappedWidth, width, threshold),
        snapAxis(centerY - snappedHeight / 2f, snappedHeight, height, threshold),
        snappedWidth,
        snappedHeight,
    )
}

/** Inserts a space before kanji or katakana tokens that follow a pause of at least 0.65 s. */
internal fun spaced(output: JapaneseZipformerDecoding.Output): String {
    val text = output.text
    val timestamps = output.timestamps
    // Replaces U+2581 with a space so the joined tokens can be compared with text.
    val tokens = output.tokens.map { it.replace('\u2581', ' ') }
    // If the tokens do not rebuild the text, or there is not exactly one timestamp per token, the
    // text is returned unchanged.
    if (tokens.joinToString("").trim() != text.trim() || tokens.size != timestamps.size) {
        return text
    }
    val builder = StringBuilder()
    tokens.forEachIndexed { index, token ->
        val first = token.trimStart().firstOrNull()
        // A word start is a token whose first non-space character lies in U+3400..U+9FFF, or in
        // U+30A1..U+30FA but not among the ten characters listed in the string.
        val startsWord = first != null && (
            first in '\u3400'..'\u9fff' ||
                (first in '\u30a1'..'\u30fa' &&
                    !"\u30a1\u30a3\u30a5\u30a7\u30a9\u30c3\u30e3\u30e5\u30e7\u30ee".contains(first))
            )
        if (index > 0) {
            // Example: timestamps 1.0 and 1.7 differ by 0.7, so a word-start token at the second
            // position gets a space before it; a gap of 0.6 would not.
            if (timestamps[index] - timestamps[index - 1] >= 0.65f && startsWord) {
                builder.append(' ')
            }
        }
        builder.append(token)
    }
    // The final trim removes a leading or trailing space left by a replaced marker.
    return builder.toString().trim()
}

/**
 * Captures printStackTrace output, which includes causes and suppressed exceptions, into a string,
 * flushing the PrintWriter before reading the StringWriter.
 */
fun Throwable.stackTraceToString(): String {
    val writer = StringWriter()
    val printWriter = PrintWriter(writer)
    printStackTrace(printWriter)
    printWriter.flush()
    return writer.toString()
}

/**
 * Trims text and removes at most one pair of delimiters, trying $$…$$, then \[…\], then $…$, and
 * trims the inside again. Trying $ first would leave $$x$$ as $x$. The length check keeps a lone
 * "$" from counting as both opener and closer.
 */
internal fun stripDelimiters(text: String): String {
    var result = text.trim()
    for ((open, close) in listOf("\$\$" to "\$\$", "\\[" to "\\]", "\$" to "\$")) {
        if (result.length >= open.length + close.length && result.startsWith(open) && result.endsWith(close)) {
            result = result.substring(open.length, result.length - close.length).trim()
            break
        }
    }
    return result
}

/**
 * Writes all eight nibbles from most to least significant, then drops leading zeros, so negative
 * values keep all eight digits. Example: 255 gives "ff" and -1 gives "ffffffff". Zero is handled
 * first because dropping zeros would leave nothing.
 */
fun Int.toHexString(): String {
  if (this == 0) return "0"

  val hexDigits = HEX_DIGIT_CHARS
  val hexCharArray = CharArray(8)
  hexCharArray[0] = hexDigits[(this shr 28) and 0xf]
  hexCharArray[1] = hexDigits[(this shr 24) and 0xf]
  hexCharArray[2] = hexDigits[(this shr 20) and 0xf]
  hexCharArray[3] = hexDigits[(this shr 16) and 0xf]
  hexCharArray[4] = hexDigits[(this shr 12) and 0xf]
  hexCharArray[5] = hexDigits[(this shr 8) and 0xf]
  hexCharArray[6] = hexDigits[(this shr 4) and 0xf]
  hexCharArray[7] = hexDigits[this and 0xf]

  var offset = 0
  while (offset < 8 && hexCharArray[offset] == '0') {
    offset++
  }

  return hexCharArray.concatToString(startIndex = offset)
}

/**
 * True for the MERGED and ZHUYIN layout kinds.
 */
internal fun usesMergedLetterKeys(layout: InputLayout): Boolean =
    layout.kind == LayoutKind.MERGED || layout.kind == LayoutKind.ZHUYIN

/**
 * Returns the first run of digits joined by dots, so "v2.10.3-beta" gives "2.10.3" and "build 7"
 * gives "7". Text without digits gives an empty string.
 */
internal fun versionNumber(text: String): String =
    Regex("\\d+(\\.\\d+)*").find(text, 0)?.value ?: ""

/**
 * Untraced atomic Int, matching the reference overload above.
 */
fun atomic(initial: Int): AtomicInt {
    val ref = AtomicInt(initial, TraceBase.None)
    return ref
}

/**
 * Untraced atomic Boolean, matching the reference overload above.
 */
fun atomic(initial: Boolean): AtomicBoolean {
    val ref = AtomicBoolean(initial, TraceBase.None)
    return ref
}
