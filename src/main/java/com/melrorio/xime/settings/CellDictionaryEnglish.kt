package com.melrorio.xime.settings

/** English words of imported dictionaries, coded for the keys of each layout kind. */
object CellDictionaryEnglish {
    private val word = Regex("[A-Za-z][A-Za-z'-]*[A-Za-z]")

    enum class Kind(val dictionary: String) {
        ALPHABETIC("cyime_cells_english"),
        T9("cyime_cells_english_t9"),
        MERGED("cyime_cells_english_14");

        /** The key sequence that types [text] on this layout, or null when it has no letters to type. */
        fun code(text: String): String? {
            if (!word.matches(text)) return null
            val letters = text.lowercase().filter { it in 'a'..'z' }
            return when (this) {
                ALPHABETIC -> letters
                T9 -> letters.map { T9_KEYS[it - 'a'] }.joinToString("")
                MERGED -> letters.map { MERGED_KEYS[it - 'a'] }.joinToString("")
            }
        }
    }

    /** abc=2 def=3 ghi=4 jkl=5 mno=6 pqrs=7 tuv=8 wxyz=9. */
    private const val T9_KEYS = "22233344455566677778889999"

    /** The 14-key pairs qw er ty ui op as df gh jk l zx cv bn m, each typed as its first letter. */
    private const val MERGED_KEYS = "ABCDEDGGUJJlmBOOQEATUCQZTZ"
}
