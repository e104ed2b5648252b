package com.melrorio.xime.ui.keyboard

/** One kana key: its choices in [KanaFlickDirection] order (tap, up, down, left, right). */
private fun kanaKey(vararg pairs: Pair<String, String>) =
    KanaFlickKey(ArrayList(pairs.map { (label, romaji) -> KanaChoice(label, romaji) }))

/**
 * 假名键盘的键：the nine rows of the kana table on the pad (あ..ら), then わ and the punctuation key
 * last. A tap gives the row's first kana; a flick left, up, right and down the i, u, e and o kana.
 */
val japaneseKanaKeys: List<KanaFlickKey> = listOf(
    kanaKey("あ" to "a", "う" to "u", "お" to "o", "い" to "i", "え" to "e"),
    kanaKey("か" to "ka", "く" to "ku", "こ" to "ko", "き" to "ki", "け" to "ke"),
    kanaKey("さ" to "sa", "す" to "su", "そ" to "so", "し" to "shi", "せ" to "se"),
    kanaKey("た" to "ta", "つ" to "tsu", "と" to "to", "ち" to "chi", "て" to "te"),
    kanaKey("な" to "na", "ぬ" to "nu", "の" to "no", "に" to "ni", "ね" to "ne"),
    kanaKey("は" to "ha", "ふ" to "fu", "ほ" to "ho", "ひ" to "hi", "へ" to "he"),
    kanaKey("ま" to "ma", "む" to "mu", "も" to "mo", "み" to "mi", "め" to "me"),
    kanaKey("や" to "ya", "ゆ" to "yu", "よ" to "yo", "「" to "「", "」" to "」"),
    kanaKey("ら" to "ra", "る" to "ru", "ろ" to "ro", "り" to "ri", "れ" to "re"),
    kanaKey("わ" to "wa", "ん" to "nn", "～" to "～", "を" to "wo", "ー" to "ー"),
    kanaKey("、" to "、", "？" to "？", "…" to "…", "。" to "。", "！" to "！"),
)

/**
 * What the 小゛゜ key makes of a kana, in turn: voiced (か→が), semi-voiced (は→ば→ぱ) and small
 * (や→ゃ, つ→っ→づ); the last entry goes back to the first.
 */
val kanaModifierCycles: List<List<String>> = listOf(
    listOf("あ", "ぁ"), listOf("い", "ぃ"), listOf("う", "ぅ"), listOf("え", "ぇ"), listOf("お", "ぉ"),
    listOf("か", "が"), listOf("き", "ぎ"), listOf("く", "ぐ"), listOf("け", "げ"), listOf("こ", "ご"),
    listOf("さ", "ざ"), listOf("し", "じ"), listOf("す", "ず"), listOf("せ", "ぜ"), listOf("そ", "ぞ"),
    listOf("た", "だ"), listOf("ち", "ぢ"), listOf("つ", "っ", "づ"), listOf("て", "で"), listOf("と", "ど"),
    listOf("は", "ば", "ぱ"), listOf("ひ", "び", "ぴ"), listOf("ふ", "ぶ", "ぷ"), listOf("へ", "べ", "ぺ"), listOf("ほ", "ぼ", "ぽ"),
    listOf("や", "ゃ"), listOf("ゆ", "ゅ"), listOf("よ", "ょ"),
)
