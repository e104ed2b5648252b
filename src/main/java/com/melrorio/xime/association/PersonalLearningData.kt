package com.melrorio.xime.association

import org.json.JSONArray
import org.json.JSONObject

/** One learned word sequence (two or three tokens) and how often it was typed. */
data class LearnedSequence(val words: List<String>, val count: Int)

/**
 * The user's personal prediction data as it is exported and imported: learned word pairs and
 * triples, the keystroke profile (a typed context and what followed it), the time of export and
 * the words the user removed from learning.
 */
data class PersonalLearningData(
    val bigrams: List<LearnedSequence>,
    val trigrams: List<LearnedSequence>,
    val profile: List<LearnedSequence>,
    val exportedAt: String,
    val removed: List<String>,
) {
    /** The same data cut to what storage keeps: the most frequent sequences of each kind. */
    fun boundedForStorage(): PersonalLearningData = copy(
        bigrams = bigrams.sortedByDescending { it.count }.take(MAX_SEQUENCES),
        trigrams = trigrams.sortedByDescending { it.count }.take(MAX_SEQUENCES),
        profile = profile.sortedByDescending { it.count }.take(MAX_SEQUENCES),
    )

    /** The data as indented JSON a person can read and edit. */
    fun encodeForEditing(): String = JSONObject()
        .put(KEY_FORMAT, FORMAT)
        .put(KEY_VERSION, VERSION)
        .put("exportedAt", exportedAt)
        .put("bigrams", rows(bigrams))
        .put("trigrams", rows(trigrams))
        .put("profile", rows(profile))
        .put("removed", JSONArray(removed))
        .toString(2)

    companion object {
        private const val FORMAT = "xime-learning"
        private const val VERSION = 1
        private const val KEY_FORMAT = "format"
        private const val KEY_VERSION = "version"
        private const val MAX_SEQUENCES = 50_000

        /** Web links, which text imports leave out. */
        val LINK = Regex("""(https?://|www\.)\S+""", RegexOption.IGNORE_CASE)

        /** A subtitle (SRT) time line, such as 00:01:02,500 --> 00:01:04,000. */
        val SRT_TIME = Regex("""\d{1,2}:\d{2}:\d{2}[,.]\d{1,3}\s*-->""")

        private fun rows(sequences: List<LearnedSequence>) = JSONArray().apply {
            for (s in sequences) put(JSONObject().put("words", JSONArray(s.words)).put("count", s.count))
        }

        private fun sequences(array: JSONArray?, size: IntRange?): List<LearnedSequence> {
            if (array == null) return emptyList()
            return (0 until array.length()).mapNotNull { i ->
                val row = array.getJSONObject(i)
                val words = row.getJSONArray("words").let { w -> (0 until w.length()).map(w::getString) }
                val count = row.optInt("count", 1)
                if (count <= 0 || words.any { it.isEmpty() } || size != null && words.size !in size) null
                else LearnedSequence(words, count)
            }
        }

        /**
         * Reads learning data from [text]. Throws JSONException when it is no JSON and
         * [NotLearningFileException] when it is JSON of something else; with [lenient], rows of
         * the wrong length are kept as they are instead of left out.
         */
        fun decodeChecked(text: String, lenient: Boolean): PersonalLearningData {
            val root = JSONObject(text.removePrefix("\uFEFF"))
            if (root.optString(KEY_FORMAT) != FORMAT) throw NotLearningFileException()
            return PersonalLearningData(
                sequences(root.optJSONArray("bigrams"), if (lenient) null else 2..2),
                sequences(root.optJSONArray("trigrams"), if (lenient) null else 3..3),
                sequences(root.optJSONArray("profile"), if (lenient) null else 2..2),
                root.optString("exportedAt"),
                root.optJSONArray("removed")?.let { r -> (0 until r.length()).map(r::getString) }.orEmpty(),
            )
        }
    }
}
