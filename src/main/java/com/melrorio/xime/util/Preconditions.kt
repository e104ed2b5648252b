/*
 * Holds standalone helpers for the input method: letter and glide commits, full- and half-width
 * conversion, sentence-start and Unicode-code checks, index and null checks, a comparator builder,
 * a Json factory, keyboard backdrop drawing, TextMate folding ranges, model-file migration and
 * path-root parsing. Most functions depend only on their arguments; the exceptions read or write
 * files under the app's files directory, or query an InputConnection. Some functions call each
 * other: keyboardLiteralWidth consults digitSeparatorStaysHalfWidth, chineseGlideSupported wraps
 * chineseGlideEncoding, File.toComponents uses getRootLength, migrateLegacyForModel resolves
 * targets through getModelDir, and restoreDictationPositionSnapshot falls back to
 * readSurroundingWindow and checks results with restoreDictationPositionSnapshotValid.
 */
@file:JvmName("Preconditions")

package com.melrorio.xime.util

import android.content.Context
import android.util.SparseIntArray
import android.view.inputmethod.ExtractedText
import android.view.inputmethod.ExtractedTextRequest
import android.view.inputmethod.InputConnection
import android.os.Build
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.ClipOp
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.FilterQuality
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.clipRect
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import com.melrorio.xime.association.AssociationCandidate
import com.melrorio.xime.clipboard.ClipboardItem
import com.melrorio.xime.glide.ChineseGlideEncoding
import com.melrorio.xime.keyboard.LetterKeyRect
import com.melrorio.xime.service.CandidateState
import com.melrorio.xime.service.EmailSuffixes
import com.melrorio.xime.settings.CustomKeyboardLayouts
import com.melrorio.xime.settings.DoublePinyinSchemes
import com.melrorio.xime.settings.InputLanguage
import com.melrorio.xime.settings.InputProfile
import com.melrorio.xime.settings.InputScheme
import com.melrorio.xime.settings.LayoutKind
import com.melrorio.xime.settings.PerformanceCosts
import com.melrorio.xime.settings.SpellingPatches
import com.melrorio.xime.ui.menubar.ConnectedClipboardBoard
import com.melrorio.xime.ui.theme.BackdropLayer
import com.melrorio.xime.util.FileLogger
import com.melrorio.xime.viewmodel.KeyboardViewModel
import io.github.rosemoe.sora.lang.analysis.AsyncIncrementalAnalyzeManager
import io.github.rosemoe.sora.langs.textmate.TextMateAnalyzer
import io.github.rosemoe.sora.langs.textmate.folding.FoldingRegions
import io.github.rosemoe.sora.langs.textmate.folding.PreviousRegion
import io.github.rosemoe.sora.text.Content
import java.io.DataInputStream
import java.io.File
import java.text.BreakIterator
import java.util.Locale
import kotlin.io.FilePathComponents
import kotlin.math.hypot
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt
import kotlinx.coroutines.delay
import kotlinx.serialization.PolymorphicSerializer
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.throwSubtypeNotRegistered
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonBuilder
import org.eclipse.tm4e.core.internal.oniguruma.OnigRegExp


/**
 * Renders ConnectedClipboardBoard and forwards only some of its own parameters to it.
 */
@Suppress("LongParameterList")
@Composable
fun ClipboardView(
    clipboardHistory: List<ClipboardItem>,
    clipboardSearchResults: List<ClipboardItem>,
    clipboardSearchMode: Int,
    containerColor: Color,
    contentColor: Color,
    accentColor: Color,
    viewModel: KeyboardViewModel,
    onCommit: (ClipboardItem) -> Unit,
    onPinRequest: (ClipboardItem, Boolean) -> Unit,
    onRemoveClipboardRequest: () -> Unit,
    onDeleteRequest: (ClipboardItem) -> Unit,
    bottomPadding: Int,
    modifier: Modifier,
    onClose: () -> Unit,
    onSelectionChange: (Int, Int, String?) -> Unit,
    onSearchRequest: () -> Unit,
    searchEnabled: Boolean,
    onCopy: (String) -> Unit,
    onSearchUpdate: (String, Boolean) -> Unit,
    onPasteFallback: () -> Unit,
    boardBackdropAttached: Boolean,
    onLexiconRequest: () -> Unit,
    onLexiconCancel: () -> Unit,
    onDictionaryRequest: () -> Unit,
    onReorderComplete: () -> Unit,
    onRemoveByItem: (ClipboardItem) -> Unit,
) {
    // The arguments are positional. A search mode of 2 becomes a Boolean flag. Two slots receive
    // empty lambdas. The search callback is passed only when searchEnabled is true and is null
    // otherwise. bottomPadding is applied in dp on top of the caller's modifier.
    ConnectedClipboardBoard(
        clipboardHistory,
        clipboardSearchMode == 2,
        boardBackdropAttached,
        { onRemoveClipboardRequest() },
        {},
        onCommit,
        onDeleteRequest,
        {},
        onPinRequest,
        { onCopy(it) },
        { query, active -> onSearchUpdate(query, active) },
        { onPasteFallback() },
        if (searchEnabled) onSearchRequest else null,
        modifier.padding(bottom = bottomPadding.dp),
        onClose,
    )
}

/** Builds a [Json] instance from the default configuration, adjusted by [builderAction]. */
@OptIn(kotlinx.serialization.ExperimentalSerializationApi::class)
public fun Json(builderAction: JsonBuilder.() -> Unit): Json {
    val default = Json.Default
    // Every configuration field is first copied from Json.Default, so builderAction only changes
    // the fields it sets; the checks below then see the merged values.
    val builder = JsonBuilder(default).apply {
        val configuration = default.configuration
        explicitNulls = configuration.explicitNulls
        ignoreUnknownKeys = configuration.ignoreUnknownKeys
        prettyPrint = configuration.prettyPrint
        prettyPrintIndent = configuration.prettyPrintIndent
        classDiscriminator = configuration.classDiscriminator
        classDiscriminatorMode = configuration.classDiscriminatorMode
        useAlternativeNames = configuration.useAlternativeNames
        serializersModule = default.serializersModule
        builderAction()
    }
    // The four-space string is treated as the default indent. With pretty printing off, any other
    // indent fails require with IllegalArgumentException.
    if (!builder.prettyPrint) {
        require(builder.prettyPrintIndent == "    ") {
            "Indent should not be specified when default printing mode is used"
        }
    } else if (builder.prettyPrintIndent != "    ") {
        val indent = builder.prettyPrintIndent
        // Each indent character must be a space, tab, carriage return or newline. For example,
        // "\t" passes and "--" throws.
        for (i in indent.indices) {
            val c = indent[i]
            require(c == ' ' || c == '\t' || c == '\r' || c == '\n') {
                "Only whitespace, tab, newline and carriage return are allowed as pretty print symbols. Had $indent"
            }
        }
    }
    // The returned instance comes from the library overload that takes Json.Default and runs
    // builderAction itself. The local builder only feeds the checks above.
    return Json(default, builderAction)
}

/** Appends [element] to this builder, through [transform] when one is given. */
internal fun <T> StringBuilder.appendElement(element: T, transform: ((T) -> CharSequence)?) {
	// Branch order matters: a non-null transform always wins. A null element goes through the
	// CharSequence? overload, which appends the text "null". A Char is appended as the character,
	// not as its code.
	when {
		transform != null -> append(transform(element))
		element == null || element is CharSequence -> this.append(element as CharSequence?)
		element is Char -> this.append(element)
		else -> this.append(element.toString())
	}
}

/**
 * Picks one of three draw modes for the backdrop while the keyboard is resized. For example, with
 * drawSize 1080x0 the result is 1. If the backdrop is detached and the preview is on, the result
 * is 2. If it is attached, the preview is on and frame 1080x800 differs from draw 1080x900, the
 * result is 3.
 */
internal fun backdropResizeDraw(
	keyboardResizePreview: Boolean,
	boardBackdropDetached: Boolean,
	hasLiveBackdrop: Boolean,
	frameSize: IntSize,
	drawSize: IntSize,
): Int = when {
	// An empty draw area or a missing live backdrop always gives 1, whatever the other flags are.
	drawSize.width <= 0 || drawSize.height <= 0 || !hasLiveBackdrop -> 1
	// The detached case is checked before the preview case, so a detached backdrop never yields 3.
	boardBackdropDetached && (keyboardResizePreview || frameSize != drawSize) -> 2
	// Mode 3 also requires a frame with positive width and height; a zero-sized frame falls
	// through to 1.
	keyboardResizePreview && frameSize.width > 0 && frameSize.height > 0 && frameSize != drawSize -> 3
	else -> 1
}

/** Resolve a performance item by its stable id, or `null` when none matches. */
fun byId(id: String): PerformanceCosts.Item? =
    PerformanceCosts.Item.entries.firstOrNull { it.id == id }

/** Validates a start/end index pair against [size]. */
internal fun checkBoundsIndexes(startIndex: Int, endIndex: Int, size: Int) {
    // endIndex may equal size because the end is exclusive, and startIndex == endIndex describes
    // an empty range. The bounds check runs first, so (-1, -2, 5) throws IndexOutOfBoundsException
    // rather than IllegalArgumentException.
    if (startIndex < 0 || endIndex > size) {
        throw IndexOutOfBoundsException("startIndex: $startIndex, endIndex: $endIndex, size: $size")
    }
    if (startIndex > endIndex) {
        throw IllegalArgumentException("startIndex: $startIndex > endIndex: $endIndex")
    }
}

/** Fails when a non-@Nullable provider returns null. */
fun checkNotNullFromProvides(value: Any?) {
    if (value == null) {
        throw NullPointerException("Cannot return null from a non-@Nullable @Provides method")
    }
}

/** Validates a sublist range against [size]. */
internal fun checkRangeIndexes(fromIndex: Int, toIndex: Int, size: Int) {
    // Uses the same rules as checkBoundsIndexes: (2, 5, 5) passes, (0, 6, 5) is out of bounds, and
    // (3, 2, 5) is an inverted range.
    if (fromIndex < 0 || toIndex > size) {
        throw IndexOutOfBoundsException("fromIndex: $fromIndex, toIndex: $toIndex, size: $size")
    }
    if (fromIndex > toIndex) {
        throw IllegalArgumentException("fromIndex: $fromIndex > toIndex: $toIndex")
    }
}

/**
 * Returns an encoding only for alphabetic layouts. A null scheme inside ChineseGlideEncoding
 * stands for full pinyin; otherwise it carries a double-pinyin scheme. Every unmatched case
 * reaches the final return null.
 */
internal fun chineseGlideEncoding(
    profile: InputProfile,
    doublePinyinScheme: String,
    externalSchemeMapping: Map<String, String>,
): ChineseGlideEncoding? {
    if (profile.layout.kind != LayoutKind.ALPHABETIC) return null
	when (profile.scheme) {
        InputScheme.PINYIN,
        -> if (profile.language == InputLanguage.CHINESE) return ChineseGlideEncoding(null)

        // If DoublePinyinSchemes.find returns null, or the language is not Chinese, the when block
        // finishes without returning, and the function returns null.
        InputScheme.DOUBLE_PINYIN ->
			if (profile.language == InputLanguage.CHINESE) {
				DoublePinyinSchemes.find(doublePinyinScheme)?.let {
					return ChineseGlideEncoding(it)
                }
            }

        // The EXTERNAL branch does not check the language. It looks up doublePinyinScheme as a key
        // in the mapping. "pinyin" selects the full-pinyin encoding; any other value must name a
        // known double-pinyin scheme.
        InputScheme.EXTERNAL -> {
            val schemeId =
                externalSchemeMapping[doublePinyinScheme]
					?: return null
            return when (schemeId) {
                "pinyin" -> ChineseGlideEncoding(null)
                else -> DoublePinyinSchemes.find(schemeId)?.let(::ChineseGlideEncoding)
            }
        }

        else -> Unit
    }
    return null
}

/**
 * True exactly when chineseGlideEncoding produces an encoding for the same arguments.
 */
internal fun chineseGlideSupported(
    profile: InputProfile,
    doublePinyinScheme: String,
    externalSchemeMapping: Map<String, String>,
): Boolean = chineseGlideEncoding(profile, doublePinyinScheme, externalSchemeMapping) != null

/** Replaces every character other than ASCII letters, digits, `_`, `.` and `-` with `_`. */
internal fun clean(id: String): String {
    return buildString {
        id.forEach { character ->
            val allowed =
                (character.isLetterOrDigit() && character < '\u0080') ||
                    character == '_' ||
                    character == '.' ||
                    character == '-'
            append(if (allowed) character else '_')
        }
    }.ifEmpty { "_" }
}

/**
 * Commits one typed letter and returns the next candidate state. It returns null when commitText
 * reports failure, and the caller keeps its current state in that case.
 */
internal fun commitEnglishLetter(
    state: CandidateState,
    text: String,
    capitalized: Boolean,
    commitSucceeded: () -> Boolean,
    startsNewWord: Boolean,
    incognito: Boolean,
    commitText: (String) -> Boolean,
): CandidateState? {
    val oldAssociations = state.associationCandidates
    val oldPrefix = state.pendingEnglishText
    // The text must be exactly one letter, apostrophe or hyphen; anything else throws
    // IllegalArgumentException before anything is committed.
    require(text.length == 1 && (text[0].isLetter() || text == "'" || text == "-"))
    val letter =
        if (capitalized) text.uppercase(Locale.ROOT).singleOrNull()?.toString() ?: text else text.lowercase(Locale.ROOT)
    val committedText = if (startsNewWord) " $letter" else letter
    // commitSucceeded is read only after commitText returns true; its answer decides whether the
    // old associations survive.
    if (!commitText(committedText)) return null
    val commitConfirmed = commitSucceeded()
    // A new word restarts the prefix. For example, old prefix "th" plus "e" gives "the", and a
    // letter that starts a new word gives just that letter.
    val prefix = (if (startsNewWord) "" else oldPrefix) + letter
    // Old associations are kept only when the word continues, a prefix existed, the commit was
    // confirmed and the list is not the email-suffix list. They are then narrowed
    // case-insensitively: for prefix "the", "There" stays and "that" goes.
    val associations =
        if (!startsNewWord && oldPrefix.isNotEmpty() && commitConfirmed &&
            !EmailSuffixes.isSuggestionList(oldAssociations)) {
            oldAssociations.filter { it.startsWith(prefix, ignoreCase = true) }
        } else {
            emptyList()
        }
    // Positional copy: fields 10 and 13 keep their current values.
    return state.copy(
        emptyList(),
        emptyList(),
        "",
        "",
        false,
        false,
        false,
        associations,
        prefix,
        state.component10(),
        "",
        false,
        state.component13(),
        commitConfirmed,
        !incognito,
        emptyList(),
    )
}

/**
 * Creates a [Comparator] that compares by each selector in turn until one differs.
 */
public fun <T> compareBy(
    vararg selectors: (T) -> Comparable<*>?,
): Comparator<T> {
    // A call with zero selectors throws IllegalArgumentException.
    require(selectors.isNotEmpty())
    return Comparator { a, b -> compareByImpl(selectors, a, b) }
}

private fun <T> compareByImpl(
    selectors: Array<out (T) -> Comparable<*>?>,
    a: T,
    b: T,
): Int {
    // Selectors run in order and the first non-zero result decides. For example, with selectors
    // (length, itself), "ab" and "b" compare by length, 2 against 1, and the result is positive.
    for (fn in selectors) {
        val v1 = fn(a)
        val v2 = fn(b)
        val diff = compareValues(v1, v2)
        if (diff != 0) return diff
    }
    return 0
}

/** Compares two nullable values; `null` sorts before any value. */
public fun <T : Comparable<*>> compareValues(a: T?, b: T?): Int {
    if (a == null) return if (b == null) 0 else -1
    if (b == null) return 1
    // The cast is unchecked, so the selector values for a and b must be comparable with each
    // other; otherwise compareTo throws ClassCastException.
    @Suppress("UNCHECKED_CAST")
    return (a as Comparable<Any>).compareTo(b)
}

internal fun computeRanges(
    content: Content,
    existAnyRegion: Boolean,
    analyzer: TextMateAnalyzer,
    brackets: OnigRegExp?,
    cancelChecker: AsyncIncrementalAnalyzeManager<*, *>.CodeBlockAnalyzeDelegate,
): FoldingRegions {
    val startArr = SparseIntArray()
    val endArr = SparseIntArray()
    // Despite its name, this counter is the next free index; each recorded range puts its start
    // and end at the same index in both arrays.
    var hasLeastedOneValidRegion = 0
    var previousRegion: PreviousRegion
    val regions = ArrayList<PreviousRegion>()
    // The bottom entry has indent -1 and sits past the last line. No real indent is below -1, so
    // the pop loop never removes it.
    regions.add(PreviousRegion(-1, (content.lineCount + 1), (content.lineCount + 1)))
    for (line in content.lineCount - 1 downTo 0) {
        // Stop when the analysis is cancelled
        if (!cancelChecker.isNotCancelled) {
            break
        }
        val state = analyzer.getState(line).state
        val indent = state.indent
        previousRegion = regions[regions.size - 1]
        // Lines whose state reports indent -1 never open or close a region. When existAnyRegion is
        // true, they extend the top region upward.
        if (indent == -1) {
            if (existAnyRegion) {
                previousRegion.endAbove = line
            }
            continue
        }
        if (brackets != null) {
            val foldingCache = analyzer.getState(line).state.foldingCache
            if (foldingCache != null) {
                // A folding cache with fewer than two entries pushes a marker with indent -2.
                // Because -2 is below any real indent, popping stops at it until a matching line
                // claims it.
                if (foldingCache.count() < 2) {
                    regions.add(PreviousRegion(-2, line, line))
                    continue
                }
                // Find the nearest open bracket region
                var bracketStartIdx = regions.size - 1
                while (bracketStartIdx > 0) {
                    if (regions[bracketStartIdx].indent == -2) {
                        break
                    }
                    bracketStartIdx--
                }
                if (bracketStartIdx > 0) {
                    val bracketRegion: PreviousRegion = regions[bracketStartIdx]
                    val startLine = bracketRegion.line
                    // Ranges whose start or end line exceeds 0xFFFFFF are not recorded, but the
                    // marker is still converted below.
                    if (line <= 0xFFFFFF && startLine <= 0xFFFFFF) {
                        val index = hasLeastedOneValidRegion++
                        startArr.put(index, line)
                        endArr.put(index, startLine)
                    }
                    // The claimed marker becomes an ordinary region at this line's indent, so
                    // later lines nest against it like any indentation region.
                    bracketRegion.line = line
                    bracketRegion.indent = indent
                    bracketRegion.endAbove = line
                    continue
                }
            }
        }
        // A shallower line closes every deeper region above it. The range runs from this line to
        // one line before the surviving top's endAbove, and it is kept only if it spans at least
        // two lines.
        if (previousRegion.indent > indent) {
            do {
                regions.removeAt(regions.size - 1)
                previousRegion = regions[regions.size - 1]
            } while (previousRegion.indent > indent)
            val last = regions[regions.size - 1].endAbove - 1
            if ((last - line) >= 1) {
                if (line <= 0xFFFFFF && last <= 0xFFFFFF) {
                    val index = hasLeastedOneValidRegion++
                    startArr.put(index, line)
                    endArr.put(index, last)
                }
            }
        }
        // An equal indent extends the current region upward, and a deeper indent opens a new one.
        // The pop loop has already left the top at an indent no greater than this line's.
        if (previousRegion.indent == indent) {
            previousRegion.endAbove = line
        } else if (previousRegion.indent < indent) {
            regions.add(PreviousRegion(indent, line, line))
        }
    }
    return FoldingRegions(startArr, endArr)
}

/**
 * Rect that scales a photo of [photoSizePx] to cover [boundsPx] without distortion, centred in the bounds.
 */
public fun coverRect(photoSizePx: IntSize, boundsPx: IntSize): Rect {
	val boundsWidth = boundsPx.width.toFloat()
	val boundsHeight = boundsPx.height.toFloat()
	val photoWidth = photoSizePx.width.toFloat()
	val photoHeight = photoSizePx.height.toFloat()
	// Taking the larger ratio fills both dimensions. For example, a 400x300 photo in 200x200
	// bounds scales by 0.667 to about 266.7x200, with offsetX near -33.3, so each side overflows
	// equally.
	val coverScale = max(boundsWidth / photoWidth, boundsHeight / photoHeight)
	val drawWidth = photoWidth * coverScale
	val drawHeight = photoHeight * coverScale
	val offsetX = (boundsWidth - drawWidth) / 2f
	val offsetY = (boundsHeight - drawHeight) / 2f
	return Rect(left = offsetX, top = offsetY, right = offsetX + drawWidth, bottom = offsetY + drawHeight)
}

/** True when a `.`, `,` or `:` follows a digit and so stays half width. */
internal fun digitSeparatorStaysHalfWidth(committedText: CharSequence?, literal: String): Boolean {
    // The literal must be a single '.', ',' or ':' and the committed text must end in an ASCII
    // digit. For example, "3" then "." gives true, "a" then "." gives false, and ".." gives false.
    if (literal.length != 1 ||
        literal[0] !in ".,:" ||
        committedText?.lastOrNull() !in '0'..'9'
    ) {
        return false
    }
    return true
}

/**
 * Draws one backdrop layer in two passes with the same alpha: first the uncovered colour outside
 * the frame, then the image scaled into the frame rounded to whole pixels.
 */
internal fun DrawScope.drawBackdropLayer(layer: BackdropLayer, alpha: Float) {
    val frame = layer.frame
    val uncovered = layer.uncovered
	if (uncovered != null) {
		// Fill everything outside the frame.
		clipRect(frame.left, frame.top, frame.right, frame.bottom, ClipOp.Difference) {
			drawRect(color = uncovered, alpha = alpha)
		}
	}
	// clipRect with default bounds clips to the whole draw area, so parts of an image larger than
	// the area, such as a cover rect with negative offsets, are cut off.
	clipRect {
		drawImage(
			image = layer.image,
			dstOffset = IntOffset(frame.left.roundToInt(), frame.top.roundToInt()),
			dstSize = IntSize(frame.width.roundToInt(), frame.height.roundToInt()),
			alpha = alpha,
			filterQuality = FilterQuality.Medium,
		)
	}
}

/**
 * 用 BreakIterator 删除最后一个字素（emoji 等组合字符一次整体删除）。
 * 空串保持空串。
 */
internal fun dropLastCharacter(input: String): String {
    if (input.isEmpty()) return input
    val iter = BreakIterator.getCharacterInstance()
    iter.setText(input)
    // preceding(length) gives the start boundary of the last character cluster, and everything
    // before it is kept. For example, "ab" becomes "a".
    val end = iter.preceding(input.length)
    return if (end == BreakIterator.DONE) "" else input.substring(0, end)
}

/** No subtype serializer is registered, so this always reports the unregistered subtype. */
internal fun <T : Any> findPolymorphicSerializer(serializer: PolymorphicSerializer<T>, encoder: Encoder, value: T): Nothing {
    val actualClass = value::class
    // Anonymous classes have no simpleName, so their toString form is reported instead.
    throwSubtypeNotRegistered(actualClass.simpleName ?: actualClass.toString(), serializer.baseClass)
}

/**
 * Reads exactly four bytes, least significant first. Because shl binds looser than *, each byte is
 * shifted by 8 * i. For example, bytes 01 02 00 00 give 513. The result is never negative, and a
 * short stream makes readUnsignedByte throw EOFException.
 */
internal fun DataInputStream.fromLittleEndian(): Long {
    var result = 0L
    for (i in 0..3) {
        result = result or (readUnsignedByte().toLong() shl 8 * i)
    }
    return result
}

internal fun getModelDir(context: Context, modelId: String): File {
    // Only builds the path <filesDir>/models/<modelId>; the directory is not created here.
    return File(File(context.filesDir, "models"), modelId)
}

/**
 * 返回路径的根前缀长度。
 *
 * 返回 0 表示相对路径；否则返回含尾部分隔符的前缀长度。
 */
internal fun getRootLength(path: String): Int {
    val separator = File.separatorChar
    val slash = path.indexOf(separator, 0)

    // With '/' as the separator: "/usr" gives 1; "//server/share/x" gives 15, covering
    // "//server/share/"; "//server" gives 1. With a drive prefix, "C:/x" gives 3 and "C:" alone
    // gives 2. "a/b" gives 0.
    if (slash == 0) {
        // 根 或 UNC 路径的起始段
        if (path.length > 1 && path[1] == separator) {
            // 可能 UNC：找下一个分隔符
            val nextSlash = path.indexOf(separator, 2)
            if (nextSlash < 0) return 1
            val afterShare = path.indexOf(separator, nextSlash + 1)
            return if (afterShare < 0) path.length else afterShare + 1
        }
        return 1
    } else if (slash > 0 && path[slash - 1] == ':') {
        // 盘符 "C:\..."
        return slash + 1
    } else if (slash == -1 && path.endsWith(':')) {
        // 仅盘符 "C:"
        return path.length
    } else {
        // 相对路径
        return 0
    }
}

/** Upper-cases the whole word under Caps Lock, or only its first letter when shifted. */
internal fun glideCased(word: String, shifted: Boolean, capsLocked: Boolean): String = when {
    // Caps Lock is checked first, so it overrides shift. For example, "hello" becomes "HELLO" with
    // Caps Lock, and "Hello" with shift alone.
    capsLocked -> word.uppercase(Locale.ROOT)
    shifted -> word.replaceFirstChar { it.uppercaseChar() }
    else -> word
}

/** Prefixes a space unless the previous character is whitespace or an opening mark. */
internal fun glideCommitText(committedText: String, lastCommittedCharacter: Char?): String = when {
	// A null last character means nothing has been committed yet, so no space is added.
	lastCommittedCharacter == null ||
		lastCommittedCharacter.isWhitespace() ||
		lastCommittedCharacter in "([{<\"'“‘（【《「『" -> committedText

	else -> " $committedText"
}

/** True for a single ASCII letter or a single character listed in [margins]. */
internal fun isDirectLetter(key: String, margins: String): Boolean {
    // Only a key of exactly one character can qualify; margins may list any further characters
    // that also count.
    if (key.length == 1 && (key[0] in 'a'..'z' || key[0] in 'A'..'Z' || key[0] in margins)) {
        return true
    }
    return false
}

/**
 * True for "rime_ice" or any id that CustomKeyboardLayouts treats as custom.
 */
internal fun isRimeIceCapitalSchema(schemaId: String): Boolean =
    schemaId == "rime_ice" || CustomKeyboardLayouts.isCustom(schemaId)

/**
 * Accepts every schema that isRimeIceCapitalSchema accepts, plus "cyime_english".
 */
internal fun typesEnglishCapitals(schemaId: String): Boolean =
    isRimeIceCapitalSchema(schemaId) || schemaId == "cyime_english"

/**
 * 以 U 开头、其后只含数字或小写 a–f 的 Unicode 编码输入。
 */
internal fun isUnicodeCodeInput(id: String): Boolean =
	id.firstOrNull() == 'U' && id.drop(1).all { it in '0'..'9' || it in 'a'..'f' }

/** [isUnicodeCodeInput] 且已收至少一个数位。 */
internal fun isUnicodeCodeWithDigit(id: String): Boolean =
	isUnicodeCodeInput(id) && id.any { it in '0'..'9' }

/**
 * Converts Unicode code points to a string, splitting supplementary ones into surrogate pairs.
 */
internal fun List<Int>.joinCodepointsToString(): String = buildString {
    for (codePoint in this@joinCodepointsToString) {
        // A code point that fits in 16 bits is appended directly. For others, the high surrogate
        // is (cp ushr 10) + 0xD7C0 and the low one is cp's bottom 10 bits + 0xDC00. For example,
        // 0x1F600 gives 0xD83D followed by 0xDE00.
        if (codePoint ushr 16 == 0) {
            append(codePoint.toChar())
        } else {
            append(((codePoint ushr 10) + 0xD7C0).toChar())
            append(((codePoint and 0x3FF) + 0xDC00).toChar())
        }
    }
}

/**
 * Converts a typed literal between half and full width: punctuation only, punctuation and
 * digits, or all printable ASCII, depending on the flags.
 */
internal fun keyboardLiteralWidth(
    raw: String,
    fullWidth: Boolean,
    widenDigits: Boolean,
    widenAllAscii: Boolean,
    keepLiteral: Boolean = false,
    englishMode: Boolean,
): String {
    // keepLiteral, a digit separator, or English mode without digit widening all return the
    // literal unchanged.
    if (keepLiteral || digitSeparatorStaysHalfWidth(null, raw) || (!widenDigits && englishMode)) return raw
    // Without digit widening, only punctuationWidth applies. If widenAllAscii is also set, raw is
    // returned untouched.
    if (!widenDigits) {
        return if (!widenAllAscii) punctuationWidth(raw, fullWidth, false) else raw
    }
    // Every printable ASCII character is shifted by 0xFEE0, for example 'A' (0x41) to 0xFF21, and
    // space maps to U+3000. The reverse shift applies when fullWidth is false.
    if (widenAllAscii) {
        return raw.map { ch ->
            when {
                fullWidth && ch == ' ' -> '\u3000'
                fullWidth && ch in '!'..'~' -> ch + 0xFEE0
                !fullWidth && ch == '\u3000' -> ' '
                !fullWidth && ch in '\uff01'..'\uff5e' -> ch - 0xFEE0
                else -> ch
            }
        }.joinToString("")
    }
    // punctuationWidth handles the punctuation first; this pass then shifts digits, for example
    // '5' to U+FF15, and swaps space with U+3000.
    return punctuationWidth(raw, fullWidth, true).map { ch ->
        when {
            fullWidth && ch == ' ' -> '\u3000'
            fullWidth && ch in '0'..'9' -> ch + 0xFEE0
            !fullWidth && ch == '\u3000' -> ' '
            !fullWidth && ch in '\uff10'..'\uff19' -> ch - 0xFEE0
            else -> ch
        }
    }.joinToString("")
}

/** Moves model files from their legacy locations into the model directory. */
internal fun migrateLegacyForModel(context: Context, modelId: String) {
	// For "ochwpro", two named files are looked for directly in filesDir. Migration runs only when
	// the target directory is missing or empty, because listFiles returns null for a missing
	// directory.
	if (modelId == "ochwpro") {
        val oldDirs = listOf(context.filesDir)
		val targetFiles = listOf("ochwpro.onnx", "char_index.json")
		val targetDir = getModelDir(context, modelId)
		val targetExists = targetDir.listFiles()?.isNotEmpty() == true
		if (!targetExists) {
			val toMigrate = mutableListOf<Pair<File, File>>()
			for (oldDir in oldDirs) {
				if (!oldDir.exists() || !oldDir.isDirectory) continue
				for (name in targetFiles) {
					val sourceFile = File(oldDir, name)
					// Missing, non-regular and zero-length files are skipped, so empty leftovers
					// are never moved.
					if (!sourceFile.exists() || !sourceFile.isFile || sourceFile.length() <= 0L) continue
					toMigrate += sourceFile to File(targetDir, sourceFile.name)
				}
			}
			if (toMigrate.isNotEmpty()) {
				targetDir.mkdirs()
				for ((source, dest) in toMigrate) {
					try {
						// renameTo is tried first. If it fails, the file is copied and the source
						// deleted. copyTo with overwrite false throws if the destination exists,
						// and that error is caught and logged, leaving the source in place.
						if (source.renameTo(dest)) {
							FileLogger.i("ModelStorage", "Migrated ${source.name} to ${dest.absolutePath}")
							continue
						}
						source.copyTo(dest, overwrite = false)
						source.delete()
						FileLogger.i("ModelStorage", "Copied ${source.name} to ${dest.absolutePath}")
					} catch (e: Exception) {
						// Each file is handled on its own, so one failure does not stop the
						// others.
						FileLogger.e("ModelStorage", "Failed to migrate ${source.name}: ${e.message}")
					}
				}
			}
		}
	} else {
        val oldDir =
            if (modelId == "ochwpro") {
                context.filesDir
            } else {
                // Other models come from asr_models/<modelId>; the function returns early when
                // that directory does not exist.
                File(context.filesDir, "asr_models/$modelId").takeIf { it.exists() && it.isDirectory }
            }
            ?: return
		val targetDir = getModelDir(context, modelId)
		val targetExists = targetDir.listFiles()?.isNotEmpty() == true
		if (!targetExists) {
			// Only non-empty regular files are moved; if the directory listing fails, the function
			// returns.
			val modelFiles = oldDir.listFiles()?.filter { it.isFile && it.length() > 0L } ?: return
			for (file in modelFiles) {
				val target = File(targetDir, file.name)
				// Existing targets are never replaced. On the copy fallback, Kotlin's copyTo
				// creates the target directory if it is missing.
				if (target.exists()) continue
				try {
					if (file.renameTo(target)) {
						FileLogger.i("ModelStorage", "Migrated ${file.name} to ${target.absolutePath}")
						continue
					}
					file.copyTo(target, overwrite = false)
					file.delete()
				} catch (e: Exception) {
					FileLogger.e("ModelStorage", "Failed to migrate ${file.name}: ${e.message}")
				}
			}
		}
	}
}

/** Convert a string made only of punctuation to full or half width. Any other string is
 *  returned untouched. */
/** Reads a 14-bit value stored as two 7-bit characters. */
internal fun read14BitInt(i: Int, data: String): Int {
	// The character at i is shifted left by 7 and the next character is added. For example, codes
	// 1 and 5 give 133. i + 1 must be a valid index in data.
	return (data[i].code shl 7) + data[i + 1].code
}

@Suppress("ReturnCount")
internal fun restoreDictationPositionSnapshot(connection: InputConnection, committedText: String): ExtractedText? {
    // getExtractedText may throw or return null. Both cases count as no snapshot, and a snapshot
    // that fails validation is discarded too.
    val snapshot = runCatching { connection.getExtractedText(ExtractedTextRequest(), 0) }.getOrNull()
        ?.takeIf(::restoreDictationPositionSnapshotValid)
    if (snapshot != null) return snapshot
    // Fall back to the text surrounding the cursor.
    val surrounding =
        readSurroundingWindow(
            connection,
            2048,
            2048,
            0,
        )
    // The surrounding window is used only when committedText is non-empty. The extracted snapshot
    // above is returned whether or not committedText is empty.
    return surrounding?.takeIf { committedText.isNotEmpty() && restoreDictationPositionSnapshotValid(it) }
}

/**
 * The text around the selection as an [ExtractedText] (offset, text, selection inside it), or null
 * where the platform (before Android 12) or the editor gives none.
 */
internal fun readSurroundingWindow(connection: InputConnection, before: Int, after: Int, flags: Int): ExtractedText? {
    // getSurroundingText exists only from API 31 (Android 12, VERSION_CODES.S), so earlier
    // versions return null.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) return null
    val surrounding = runCatching { connection.getSurroundingText(before, after, flags) }.getOrNull() ?: return null
    // The result is repackaged as ExtractedText so both sources look alike. startOffset is the
    // absolute position of the text, and the selection is relative to that text.
    return ExtractedText().apply {
        text = surrounding.text
        startOffset = surrounding.offset
        selectionStart = surrounding.selectionStart
        selectionEnd = surrounding.selectionEnd
    }
}

/**
 * True when the snapshot has text and its offset and selection lie inside that text.
 */
internal fun restoreDictationPositionSnapshotValid(snapshot: ExtractedText): Boolean =
    snapshot.startOffset >= 0 &&
        snapshot.text != null &&
        snapshot.selectionStart >= 0 &&
        snapshot.selectionStart <= snapshot.text.length &&
        snapshot.selectionEnd >= 0 &&
        snapshot.selectionEnd <= snapshot.text.length

/** Reloads after each delay while the result stays empty and the request is still current. */
internal suspend fun <T> retryWhileEmpty(
    delaysMs: List<Long>,
    isCurrent: () -> Boolean,
    block: () -> List<T>,
): List<T> {
    // The block runs once up front and at most once more per delay. For example, delays [100, 300]
    // allow three calls. With an empty delay list, the block runs only once.
    var result = block()
    for (delayMs in delaysMs) {
        if (result.isNotEmpty() || !isCurrent()) break
        delay(delayMs)
        // isCurrent is checked again after waiting, so a request that went stale during the delay
        // is not reloaded.
        if (!isCurrent()) break
        result = block()
    }
    return result
}

/**
 * Whether the text ends with opening quotes or brackets that begin a new sentence: at the start
 * of a short text, at the start of a line, or after a sentence-ending mark.
 */
internal fun sentenceStartsAfterOpener(text: CharSequence?): Boolean {
    val openers = "\u00bf\u00a1\u00ab\u2039\u201e\u201c\u2018\"'([{"
    val closers = "\"')]}\u00bb\u203a\u201d\u2019"
    // The text must end in an opener, otherwise the result is false.
    if (text == null || text.isEmpty() || text.last() !in openers) return false
    var openerStart = text.length
    while (openerStart > 0 && text[openerStart - 1] in openers) openerStart--
    var i = openerStart
    // After backing over the openers, spaces and tabs are skipped. Reaching the start of the text
    // counts only when the whole text is shorter than 32 characters.
    while (i > 0 && (text[i - 1] == ' ' || text[i - 1] == '\t')) i--
    if (i == 0) {
        if (text.length >= 32) return false
    } else if (text[i - 1] != '\n') {
        // An opener attached directly to a word, with no whitespace before it, is rejected.
        if (openerStart == i) return false
        while (i > 0 && text[i - 1] in closers) i--
        if (i == 0) return false
        val end = text[i - 1]
        if (end != '!' && end != '?') {
            // For example, "He said. (" gives true, since the run "said" is preceded by a space,
            // while "e.g. (" gives false, since the run "g" is preceded by a period.
            if (end != '.') return false
            // A period after a letter run that itself follows a period is an abbreviation.
            i -= 2
            while (i >= 0 && text[i].isLetter()) i--
            if (i >= 0 && text[i] == '.') return false
        }
    }
    return true
}

/** The key under the first point when a glide path is shorter than 1.5 median key sizes. */
internal fun shortGlideTapKey(keys: Map<Char, LetterKeyRect>, xs: FloatArray, ys: FloatArray): Char? {
    if (xs.isEmpty() || xs.size != ys.size) return null
    // Uses the shorter side of each key and takes the element at index size / 2, which is the
    // upper middle for even counts. No keys gives null.
    val keySizes = keys.values.map { min(it.width, it.height) }.sorted()
    val medianKeySize = keySizes.getOrNull(keySizes.size / 2) ?: return null
    if (medianKeySize <= 0f) return null
    var pathLength = 0f
    for (i in 1 until xs.size) {
        pathLength += hypot(xs[i] - xs[i - 1], ys[i] - ys[i - 1])
    }
    // The path length is the sum of its segment lengths. For example, with a median key size of
    // 100, any path under 150 counts as a tap.
    if (pathLength >= medianKeySize * 1.5f) return null
    // The hit test excludes the right and bottom edges. If rects overlap, the first match in the
    // map's iteration order wins.
    return keys.entries.firstOrNull { (_, rect) ->
        xs[0] >= rect.x && xs[0] < rect.x + rect.width && ys[0] >= rect.y && ys[0] < rect.y + rect.height
    }?.key
}

/** Lower-cases a leading capital when no other letter of the spelling is upper case. */
internal fun spellingWithoutAutoCap(spelling: String): String {
    // "Hello" becomes "hello", "McD" stays as it is, and a single letter is never changed.
    if (spelling.length > 1 && spelling[0].isUpperCase()) {
        if (spelling.drop(1).any { it.isUpperCase() }) return spelling
        return spelling.replaceFirstChar { it.lowercaseChar() }
    }
    return spelling
}

/**
 * For example, "/a/b" gives root "/" and segments "a" and "b". A trailing separator, as in "a/",
 * adds an empty segment because split keeps it.
 */
internal fun File.toComponents(): FilePathComponents {
    val path = path
    val rootLength = getRootLength(path)
    val rootName = path.substring(0, rootLength)
    val subPath = path.substring(rootLength)
    val segments = if (subPath.isEmpty()) emptyList() else subPath.split(File.separatorChar).map { File(it) }
    return FilePathComponents(File(rootName), segments)
}

internal fun typesEnglishWords(profile: InputProfile, asciiMode: Boolean): Boolean =
    !asciiMode && profile.language == InputLanguage.ENGLISH && profile.scheme == InputScheme.WORDS

/**
 * The mapping follows the Typo constant's ordinal, not its name, so reordering those constants
 * changes the result; any ordinal above 2 throws.
 */
internal fun typo(typo: SpellingPatches.Typo): PerformanceCosts.Item = when (typo.ordinal) {
    0 -> PerformanceCosts.Item.TRANSPOSITION_CORRECTION
    1 -> PerformanceCosts.Item.EXTRA_LETTER_CORRECTION
    2 -> PerformanceCosts.Item.OMISSION_CORRECTION
    else -> throw NoWhenBranchMatchedException()
}

/** The first candidate caret at which the text (shifted by [offset]) ends with [committedText]. */
internal fun voiceResumeCaret(text: CharSequence, offset: Int, candidates: List<Int>, committedText: String): Int? {
    // Candidates are tried in order and the first match is returned. For example, with text "hello
    // world", offset 100 and "world", caret 111 gives local 11 and matches. Empty committed text
    // matches only a caret at the end of the text.
    for (caret in candidates) {
        val local = caret - offset
        if (caret >= 0 && local >= 0 && local <= text.length) {
            val matches =
                if (committedText.isEmpty()) {
                    local == text.length
                } else {
                    text.subSequence(0, local).endsWith(committedText)
                }
            if (matches) return caret
        }
    }
    return null
}

/**
 * Always throws for the decoding side, passing klassName through even when it is null.
 */
internal fun findPolymorphicSerializer(
    serializer: PolymorphicSerializer<*>,
    decoder: CompositeDecoder,
    klassName: String?,
): Nothing {
    throwSubtypeNotRegistered(klassName, serializer.baseClass)
}

