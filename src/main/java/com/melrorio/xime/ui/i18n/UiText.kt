/*
 * Routes on-screen text through an optional table of translations held in a composition local.
 * ProvideUiTranslations loads the table for the current configuration, and UntranslatedContent
 * clears it for a subtree. tr and the Text overloads look each string up at display time and keep
 * the source text when there is no table or translate gives null. The TextWithComposer overload
 * and the UiTextKt functions let callers that already hold a Composer reach the same String and
 * AnnotatedString Text through invokeComposable, rebuilding the default arguments themselves.
 */
@file:JvmName("UiTextComposables")

package com.melrorio.xime.ui.i18n

import androidx.compose.foundation.text.InlineTextContent
import androidx.compose.material3.LocalTextStyle
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.TextUnit

/** The translations for the current configuration; null shows the Chinese source text. */
internal val LocalUiTranslations = staticCompositionLocalOf<UiTranslations?> { null }

/** Makes [Text] and [tr] inside [content] follow the app language of the current configuration. */
@Composable
fun ProvideUiTranslations(content: @Composable () -> Unit) {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    // Remembered per configuration, so a new configuration reloads the table. Because the local is
    // static, a new value recomposes everything under it.
    val translations = remember(configuration) { UiTexts.forConfiguration(context, configuration) }
    CompositionLocalProvider(LocalUiTranslations provides translations, content = content)
}

/** Shows [content] untranslated (user text such as names and words). */
@Composable
fun UntranslatedContent(content: @Composable () -> Unit) {
    // Providing null makes tr return its argument, so user text passed through Text stays as
    // written.
    CompositionLocalProvider(LocalUiTranslations provides null, content = content)
}

/** [text] in the app language. */
@Composable
fun tr(text: String): String = LocalUiTranslations.current?.translate(text) ?: text

/** material3 Text that shows [text] in the app language. */
@Composable
fun Text(
    text: String,
    modifier: Modifier = Modifier,
    color: Color = Color.Unspecified,
    fontSize: TextUnit = TextUnit.Unspecified,
    fontWeight: FontWeight? = null,
    fontFamily: FontFamily? = null,
    letterSpacing: TextUnit = TextUnit.Unspecified,
    textDecoration: TextDecoration? = null,
    textAlign: TextAlign? = null,
    lineHeight: TextUnit = TextUnit.Unspecified,
    overflow: TextOverflow = TextOverflow.Clip,
    softWrap: Boolean = true,
    maxLines: Int = Int.MAX_VALUE,
    minLines: Int = 1,
    onTextLayout: ((TextLayoutResult) -> Unit)? = null,
    style: TextStyle = LocalTextStyle.current,
) {
    // Only the string is translated; all other arguments pass through unchanged.
    androidx.compose.material3.Text(
        tr(text), modifier = modifier, color = color, fontSize = fontSize, fontWeight = fontWeight,
        fontFamily = fontFamily, letterSpacing = letterSpacing, textDecoration = textDecoration,
        textAlign = textAlign, lineHeight = lineHeight, overflow = overflow, softWrap = softWrap,
        maxLines = maxLines, minLines = minLines, onTextLayout = onTextLayout, style = style,
    )
}

/** material3 Text for styled text; text without spans is shown in the app language. */
@Composable
fun Text(
    text: AnnotatedString,
    modifier: Modifier = Modifier,
    color: Color = Color.Unspecified,
    fontSize: TextUnit = TextUnit.Unspecified,
    fontWeight: FontWeight? = null,
    fontFamily: FontFamily? = null,
    letterSpacing: TextUnit = TextUnit.Unspecified,
    textDecoration: TextDecoration? = null,
    textAlign: TextAlign? = null,
    lineHeight: TextUnit = TextUnit.Unspecified,
    overflow: TextOverflow = TextOverflow.Clip,
    softWrap: Boolean = true,
    maxLines: Int = Int.MAX_VALUE,
    minLines: Int = 1,
    inlineContent: Map<String, InlineTextContent> = mapOf(),
    onTextLayout: (TextLayoutResult) -> Unit = {},
    style: TextStyle = LocalTextStyle.current,
) {
    // Only text with no span or paragraph styles is translated, since their ranges index the
    // original characters and a translation of another length would break them. The new
    // AnnotatedString does not carry over other annotations.
    val shown = if (text.spanStyles.isEmpty() && text.paragraphStyles.isEmpty()) AnnotatedString(tr(text.text)) else text
    androidx.compose.material3.Text(
        shown, modifier = modifier, color = color, fontSize = fontSize, fontWeight = fontWeight,
        fontFamily = fontFamily, letterSpacing = letterSpacing, textDecoration = textDecoration,
        textAlign = textAlign, lineHeight = lineHeight, overflow = overflow, softWrap = softWrap,
        maxLines = maxLines, minLines = minLines, inlineContent = inlineContent, onTextLayout = onTextLayout,
        style = style,
    )
}

/** [Text] called with an explicit composer (named arguments; the change and default flags are not needed). */
@Suppress("UNUSED_PARAMETER")
@JvmName("TextWithComposer")
fun Text(
    text: String,
    modifier: Modifier = Modifier,
    color: Color = Color.Unspecified,
    fontSize: TextUnit = TextUnit.Unspecified,
    fontWeight: FontWeight? = null,
    fontFamily: FontFamily? = null,
    letterSpacing: TextUnit = TextUnit.Unspecified,
    textDecoration: TextDecoration? = null,
    textAlign: TextAlign? = null,
    lineHeight: TextUnit = TextUnit.Unspecified,
    overflow: TextOverflow = TextOverflow.Clip,
    softWrap: Boolean = true,
    maxLines: Int = Int.MAX_VALUE,
    minLines: Int = 1,
    onTextLayout: ((TextLayoutResult) -> Unit)? = null,
    style: TextStyle? = null,
    composer: Composer,
    changed: Int = 0,
    changed1: Int = 0,
    mask: Int = 0,
) {
    // A null style stands for the default and becomes LocalTextStyle.current inside the
    // composition. changed, changed1 and mask are ignored.
    invokeComposable(composer) {
        // Inside the composable lambda this resolves to the String Text above, which takes no
        // composer argument.
        Text(
            text, modifier, color, fontSize, fontWeight, fontFamily, letterSpacing, textDecoration, textAlign,
            lineHeight, overflow, softWrap, maxLines, minLines, onTextLayout, style ?: LocalTextStyle.current
        )
    }
}

/**
 * Calls content in composer by treating it as a function of (Composer, Int) and passing 0 as its
 * flags. The unchecked cast holds only for a composable lambda.
 */
@Suppress("UNCHECKED_CAST")
internal fun invokeComposable(composer: Composer, content: @Composable () -> Unit) {
    (content as (Composer, Int) -> Unit).invoke(composer, 0)
}

/**
 * [Text] in the form compiled callers use: raw values for colours and units, and a bit set in
 * [default] for every argument left at its default.
 */
object UiTextKt {
    /**
     * A set bit i in default means argument i was left out: index 0 is text, 1 modifier, 2 color,
     * and so on through 15 style. The change flags are ignored.
     */
    @JvmStatic
    @Suppress("UNUSED_PARAMETER")
    fun Text__4IGK_g(
        text: String, modifier: Modifier?, color: Long, fontSize: Long, fontWeight: FontWeight?,
        fontFamily: FontFamily?, letterSpacing: Long, textDecoration: TextDecoration?, textAlign: TextAlign?,
        lineHeight: Long, overflow: Int, softWrap: Boolean, maxLines: Int, minLines: Int,
        onTextLayout: ((TextLayoutResult) -> Unit)?, style: TextStyle?,
        composer: Composer, changed: Int, changed1: Int, default: Int,
    ) {
        // True when bit index of default is clear. With default = 6 (bits 1 and 2), given(1) and
        // given(2) are false, so the modifier and colour fall back to Modifier and
        // Color.Unspecified.
        fun given(index: Int) = default and (1 shl index) == 0
        invokeComposable(composer) {
            // Colour and unit arguments arrive as raw Longs and are wrapped back into Color and
            // TextUnit. A given but null modifier or style still falls back to its default.
            Text(
                text,
                if (given(1)) modifier ?: Modifier else Modifier,
                if (given(2)) Color(color.toULong()) else Color.Unspecified,
                if (given(3)) TextUnit(fontSize) else TextUnit.Unspecified,
                if (given(4)) fontWeight else null,
                if (given(5)) fontFamily else null,
                if (given(6)) TextUnit(letterSpacing) else TextUnit.Unspecified,
                if (given(7)) textDecoration else null,
                if (given(8)) textAlign else null,
                if (given(9)) TextUnit(lineHeight) else TextUnit.Unspecified,
                if (given(10)) TextOverflow(overflow) else TextOverflow.Clip,
                if (given(11)) softWrap else true,
                if (given(12)) maxLines else Int.MAX_VALUE,
                if (given(13)) minLines else 1,
                if (given(14)) onTextLayout else null,
                if (given(15) && style != null) style else LocalTextStyle.current,
            )
        }
    }

    /**
     * This form has no fontFamily, textDecoration or textAlign, so its bits follow its own
     * parameter order: 4 fontWeight, 5 letterSpacing, 6 lineHeight, up to 13 style.
     */
    @JvmStatic
    @Suppress("UNUSED_PARAMETER")
    fun Text_IbK3jfQ(
        text: AnnotatedString, modifier: Modifier?, color: Long, fontSize: Long, fontWeight: FontWeight?,
        letterSpacing: Long, lineHeight: Long, overflow: Int, softWrap: Boolean, maxLines: Int, minLines: Int,
        inlineContent: Map<String, InlineTextContent>?, onTextLayout: ((TextLayoutResult) -> Unit)?, style: TextStyle?,
        composer: Composer, changed: Int, changed1: Int, default: Int,
    ) {
        fun given(index: Int) = default and (1 shl index) == 0
        invokeComposable(composer) {
            // Given but null inlineContent, onTextLayout and style fall back to an empty map, a
            // no-op and LocalTextStyle.current, since the AnnotatedString Text takes them as
            // non-null. That Text then translates only unstyled text.
            Text(
                text,
                modifier = if (given(1)) modifier ?: Modifier else Modifier,
                color = if (given(2)) Color(color.toULong()) else Color.Unspecified,
                fontSize = if (given(3)) TextUnit(fontSize) else TextUnit.Unspecified,
                fontWeight = if (given(4)) fontWeight else null,
                letterSpacing = if (given(5)) TextUnit(letterSpacing) else TextUnit.Unspecified,
                lineHeight = if (given(6)) TextUnit(lineHeight) else TextUnit.Unspecified,
                overflow = if (given(7)) TextOverflow(overflow) else TextOverflow.Clip,
                softWrap = if (given(8)) softWrap else true,
                maxLines = if (given(9)) maxLines else Int.MAX_VALUE,
                minLines = if (given(10)) minLines else 1,
                inlineContent = if (given(11) && inlineContent != null) inlineContent else mapOf(),
                onTextLayout = if (given(12) && onTextLayout != null) onTextLayout else ({}),
                style = if (given(13) && style != null) style else LocalTextStyle.current,
            )
        }
    }
}
