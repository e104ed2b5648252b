/*
 * Gathers unrelated static helpers: a coordinate mask test chosen by pattern code, JSON number
 * reading chosen by strategy code, string casing utilities, lookups from integer codes to flags or
 * names, closing of resources, small Compose state and modifier helpers, and string concatenation
 * shortcuts. The members share no state, and each takes all its input as arguments. Integer-coded
 * members send an unlisted code to their last branch, throw, or return the string "null".
 */
package coil.request

import android.content.res.TypedArray
import android.media.MediaMetadataRetriever
import androidx.compose.foundation.layout.LayoutWeightElement
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.ParcelableSnapshotMutableFloatState
import androidx.compose.runtime.ParcelableSnapshotMutableState
import androidx.compose.runtime.Updater
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.node.ComposeUiNode
import coil.network.HttpException
import com.google.gson.internal.GsonTypes
import com.google.gson.internal.LazilyParsedNumber
import com.google.gson.stream.JsonReader
import com.google.gson.stream.MalformedJsonException
import java.util.concurrent.ExecutorService
import java.util.concurrent.ForkJoinPool
import java.util.concurrent.TimeUnit
import java.util.regex.Pattern

object EnumUnboxingLocalUtility {

    /** Mask condition of the given mask [pattern] at ([x], [y]). */
    @JvmStatic
    fun isMasked(pattern: Int, x: Int, y: Int): Boolean {
        // Pattern codes 1 to 7 each pick one formula, and any other code falls to the last one.
        // Example: pattern 4 at (1, 2) gives (1+2)%3 == 0, so the cell is masked.
        return when (pattern) {
            1 -> ((x + y) and 1) == 0
            2 -> (x and 1) == 0
            3 -> y % 3 == 0
            4 -> (x + y) % 3 == 0
            5 -> {
                // With x = 5 and y = 4, half is 2 and 4/3 is 1. Their sum, 3, is odd, so the cell
                // is not masked.
                val half = x / 2
                ((y / 3 + half) and 1) == 0
            }
            // With x = 2 and y = 4, the product 8 % 6 is 2. Pattern 6 is then false and pattern 7
            // is true.
            6 -> x * y % 6 == 0
            7 -> x * y % 6 < 3
            else -> ((x * y % 3 + (x + y)) and 1) == 0
        }
    }

    /** Reads a number by [strategy]: 1 double, 2 lazily parsed, 3 long or double, anything else BigDecimal. */
    @JvmStatic
    fun readNumber(strategy: Int, reader: JsonReader): Number {
        // Each branch consumes exactly one token from reader. Strategies 2 and 3 and the fallback
        // read that token as a string.
        return when (strategy) {
            1 -> reader.nextDouble()
            2 -> LazilyParsedNumber(reader.nextString())
            3 -> {
                val value = reader.nextString()
                // A decimal point sends the value straight to double parsing. Otherwise a long is
                // tried first, and a value too large for long or in exponent form, such as "1e5",
                // falls back to double.
                if (value.indexOf('.') >= 0) {
                    parseAsDouble(value, reader)
                } else {
                    try {
                        value.toLong()
                    } catch (e: NumberFormatException) {
                        parseAsDouble(value, reader)
                    }
                }
            }
            else -> {
                val value = reader.nextString()
                try {
                    // BigDecimal keeps every digit exactly. A parse failure is rethrown with the
                    // reader's path.
                    GsonTypes.parseBigDecimal(value)
                } catch (e: NumberFormatException) {
                    throw HttpException("Cannot parse " + value + "; at path " + reader.getPath(true), e)
                }
            }
        }
    }

    @JvmStatic
    fun parseAsDouble(value: String, reader: JsonReader): Double {
        try {
            // Double.valueOf accepts forms such as "NaN" and "Infinity", so those results are
            // screened after parsing.
            val d = java.lang.Double.valueOf(value)
            // Only the lenient strictness accepts NaN and infinities
            if ((d.isInfinite() || d.isNaN()) && reader.strictness != 1) {
                // MalformedJsonException is thrown as is, because the handler below catches only
                // NumberFormatException.
                throw MalformedJsonException(
                    "JSON forbids NaN and infinities: " + d + "; at path " + reader.getPath(true)
                )
            }
            return d
        } catch (e: NumberFormatException) {
            throw HttpException("Cannot parse " + value + "; at path " + reader.getPath(true), e)
        }
    }

    @JvmStatic
    fun separateCamelCase(value: String, separator: Char): String {
        val builder = StringBuilder()
        val length = value.length
        for (i in 0 until length) {
            val ch = value[i]
            // The length check keeps a leading capital from getting a separator, e.g. "FooBar"
            // with '_' gives "Foo_Bar". Every later capital gets one, so "URL" gives "U_R_L".
            if (Character.isUpperCase(ch) && builder.length != 0) {
                builder.append(separator)
            }
            builder.append(ch)
        }
        return builder.toString()
    }

    @JvmStatic
    fun upperCaseFirstLetter(value: String): String {
        val length = value.length
        var i = 0
        // Non-letters are skipped up to the first letter. If that letter is already upper case,
        // the loop breaks and the input is returned unchanged. Example: "_foo" gives "_Foo". An
        // empty string, or one with no letters, is returned as is.
        while (i < length) {
            val ch = value[i]
            if (!Character.isLetter(ch)) {
                i++
                continue
            }
            if (!Character.isUpperCase(ch)) {
                val upper = Character.toUpperCase(ch)
                // At index 0 there is no prefix to keep, so only the tail after the first
                // character is appended.
                if (i == 0) {
                    return upper.toString() + value.substring(1)
                }
                return value.substring(0, i) + upper + value.substring(i + 1)
            }
            break
        }
        return value
    }

    @JvmStatic
    fun getReadEnabled(policy: Int): Boolean {
        // Policies 1 and 2 allow reading, and 3 and 4 do not. Any other code throws
        // NullPointerException.
        return when (policy) {
            1, 2 -> true
            3 -> false
            4 -> false
            else -> throw NullPointerException()
        }
    }

    @JvmStatic
    fun getWriteEnabled(policy: Int): Boolean {
        // Together with getReadEnabled, policy 1 means read and write, 2 read only, 3 write only
        // and 4 neither. Unknown codes throw here too.
        return when (policy) {
            1 -> true
            2 -> false
            3 -> true
            4 -> false
            else -> throw NullPointerException()
        }
    }

    /** Closes or releases [closeable], shutting down and awaiting executors other than the common pool. */
    @JvmStatic
    @Throws(Exception::class)
    fun closeCompat(closeable: AutoCloseable?) {
        if (closeable is AutoCloseable) {
            closeable.close()
            return
        }
        if (closeable is ExecutorService) {
            val service: ExecutorService = closeable
            // The common pool is left running. Only other executors are shut down and awaited.
            if (service !== ForkJoinPool.commonPool()) {
                var terminated = service.isTerminated
                if (!terminated) {
                    // shutdown lets queued tasks finish, and the loop then waits in one-day slices
                    // until termination is reported.
                    service.shutdown()
                    var interrupted = false
                    while (!terminated) {
                        try {
                            terminated = service.awaitTermination(1L, TimeUnit.DAYS)
                        } catch (e: InterruptedException) {
                            // The first interrupt escalates to shutdownNow and waiting continues.
                            // Later interrupts are absorbed.
                            if (!interrupted) {
                                service.shutdownNow()
                                interrupted = true
                            }
                        }
                    }
                    if (interrupted) {
                        // Restores the interrupt flag that the catch consumed, so callers still
                        // see the interrupt.
                        Thread.currentThread().interrupt()
                    }
                }
            }
            return
        }
        if (closeable is TypedArray) {
            closeable.recycle()
            return
        }
        if (closeable is MediaMetadataRetriever) {
            closeable.release()
            return
        }
        // A null argument matches no branch and ends here.
        throw IllegalArgumentException()
    }

    @JvmStatic
    fun jsonTokenName(token: Int): String {
        // Codes 1 to 10 map to token names. Any other code, including 0, returns the literal
        // string "null", not a null reference.
        return when (token) {
            1 -> "BEGIN_ARRAY"
            2 -> "END_ARRAY"
            3 -> "BEGIN_OBJECT"
            4 -> "END_OBJECT"
            5 -> "NAME"
            6 -> "STRING"
            7 -> "NUMBER"
            8 -> "BOOLEAN"
            9 -> "NULL"
            10 -> "END_DOCUMENT"
            else -> "null"
        }
    }

    @JvmStatic
    fun privacyLevelName(level: Int): String {
        // Codes 1 to 3 map to level names. Any other code returns the string "null".
        return when (level) {
            1 -> "NORMAL"
            2 -> "SECRET"
            3 -> "PRIVATE"
            else -> "null"
        }
    }

    @JvmStatic
    fun setModifierAndWeight(
        composer: GapComposer,
        modifier: Modifier,
        setModifier: (ComposeUiNode, Modifier) -> Unit,
        weight: Float,
        fill: Boolean,
    ): LayoutWeightElement {
        // The modifier and its setter go to Updater.set_impl on composer. The returned
        // LayoutWeightElement is built only from weight and fill and is not attached here.
        Updater.set_impl(composer, modifier, setModifier)
        return LayoutWeightElement(weight, fill)
    }

    @JvmStatic
    fun rememberFloatState(value: Float, composer: GapComposer): ParcelableSnapshotMutableFloatState {
        val state = ParcelableSnapshotMutableFloatState(value)
        // The new state is stored as composer's remembered value, and that same instance is
        // returned, so the caller and the slot share it.
        composer.updateRememberedValue(state)
        return state
    }

    @JvmStatic
    fun rememberBooleanState(value: Boolean, composer: GapComposer): ParcelableSnapshotMutableState {
        // Same pattern as rememberFloatState, with the state built by Updater from value.
        val state = Updater.`mutableStateOf$default`(value)
        composer.updateRememberedValue(state)
        return state
    }

    @JvmStatic
    fun concatWithInt(number: Int, first: String, second: String, third: String, last: String): String {
        // The number goes between third and last, e.g. (7, "a", "b", "c", "d") gives "abc7d".
        return StringBuilder(first).append(second).append(third).append(number).append(last).toString()
    }

    @JvmStatic
    fun concatTwo(first: String, second: String): String {
        return first + second
    }

    @JvmStatic
    fun concatFour(first: String, second: String, third: String, fourth: String): String {
        return first + second + third + fourth
    }

    @JvmStatic
    fun concatFive(first: String, second: String, third: String, fourth: String, fifth: String): String {
        return StringBuilder(first).append(second).append(third).append(fourth).append(fifth).toString()
    }

    @JvmStatic
    fun appendFour(builder: StringBuilder, first: String, second: String, third: String, fourth: String): String {
        // Appends in place to the caller's builder. The returned string includes any text the
        // builder already held.
        builder.append(first)
        builder.append(second)
        builder.append(third)
        builder.append(fourth)
        return builder.toString()
    }

    @JvmStatic
    fun builderWithInt(number: Int, first: String, second: String, third: String, last: String): StringBuilder {
        // Same order as concatWithInt, but the builder is returned so the caller can keep
        // appending.
        return StringBuilder(first).append(second).append(third).append(number).append(last)
    }

    @JvmStatic
    fun builderWithBooleans(first: String, second: String, last: String, flag: Boolean, otherFlag: Boolean): StringBuilder {
        // Each flag follows the string before it, e.g. ("x=", ",y=", ")", true, false) gives
        // "x=true,y=false)".
        return StringBuilder(first).append(flag).append(second).append(otherFlag).append(last)
    }

    @JvmStatic
    fun setOffset(packedValue: Long, state: MutableState<Offset>) {
        // The long is an Offset in its packed form, not a single coordinate.
        state.value = Offset(packedValue)
    }

    @JvmStatic
    fun addCharAt(text: String, index: Int, list: ArrayList<String>, first: Int, second: Int): Int {
        // Adds the one character at index as a string and throws if index is out of range. The
        // returned sum of first and second does not depend on the list.
        list.add(text[index].toString())
        return first + second
    }

    @JvmStatic
    fun appendIntPair(builder: StringBuilder, first: Int, separator: String, second: Int, suffix: String) {
        // Example: (3, "x", 4, "px") appends "3x4px".
        builder.append(first)
        builder.append(separator)
        builder.append(second)
        builder.append(suffix)
    }

    @JvmStatic
    fun matchesPattern(regex: String, input: String): Boolean {
        // The regex is compiled on every call. matches requires the whole input to match, so regex
        // "a" against "ab" is false.
        return Pattern.compile(regex).matcher(input).matches()
    }
}
