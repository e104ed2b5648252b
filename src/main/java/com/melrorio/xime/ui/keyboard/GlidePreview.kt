/*
 * Decodes a glide stroke, given as parallel x and y coordinate arrays, against a keyboard layout
 * built from the key rectangles. A cached decoder is chosen by language, and on the Chinese path
 * by whether text precedes the cursor and whether a double pinyin scheme is set.
 */
package com.melrorio.xime.ui.keyboard

import android.content.Context
import com.melrorio.xime.glide.GlideCandidate
import com.melrorio.xime.glide.GlideLexicon
import com.melrorio.xime.keyboard.LetterKeyRect
import com.melrorio.xime.settings.DoublePinyinScheme

// 按当前键位解码滑行轨迹：中文返回首选词，英文返回候选预览；无结果或出错时返回 null。
internal suspend fun glidePreview(
    keys: Map<Char, LetterKeyRect>,
    chinese: Boolean,
    left: String?,
    glideContext: Context,
    doublePinyin: DoublePinyinScheme?,
    xs: FloatArray,
    ys: FloatArray,
    english: ((List<GlideCandidate>, (String) -> String) -> GlideEnglishPreview?)?,
    case: (String) -> String,
): Pair<String?, GlideEnglishPreview?>? =
    runCatching {
        val layout = GlideLexicon.keyboard(keys)
        if (!chinese) {
            // English decoding passes 6 as the count, while the Chinese decoder further down
            // passes 1 and keeps only the first word.
            val auto = GlideLexicon.cachedDecoder("en", null, layout, keyChars = GlideLexicon.englishKeyChars(glideContext)).decode(xs, ys, 6)
            // When the english callback is null or returns null, a default preview is built from
            // the cased first candidate and the cased list of all candidates; the pair's first
            // slot is always null here.
            if (!auto.isEmpty()) null to (english?.invoke(auto, case) ?: GlideEnglishPreview(case(auto.first().word), auto.map { case(it.word) }, null))
            else null
        } else {
            val top =
                if (!left.isNullOrEmpty()) {
                    // With non-empty left text the stroke goes through decodeStroke together with
                    // that text, and its first result becomes the word.
                    GlideLexicon.decodeStroke(glideContext, layout, doublePinyin, left, true, xs, ys).firstOrNull()
                } else {
                    // Schema "sp" is chosen when a double pinyin scheme is present, otherwise
                    // "py".
                    GlideLexicon.cachedDecoder(
                        schema = doublePinyin?.let { "sp" } ?: "py",
                        variant = doublePinyin,
                        keyboard = layout,
                        segmentFallback = GlideLexicon.pinyinSegmentFallback(glideContext, doublePinyin),
                        keyChars = GlideLexicon.glideKeyChars(glideContext, doublePinyin),
                    ).decode(xs, ys, 1).firstOrNull()?.word
                }
            // A found word gives (word, null); no word makes the whole result null rather than a
            // pair of nulls.
            top.let { w -> if (w != null) w to null else null }
        }
    }.getOrNull()
