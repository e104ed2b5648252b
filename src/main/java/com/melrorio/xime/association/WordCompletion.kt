package com.melrorio.xime.association

import android.content.Context
import com.melrorio.xime.model.ModelManager
import com.melrorio.xime.service.XimeInputMethodService
import com.melrorio.xime.settings.LetterLanguage
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/** Word completions from a lexicon installed as a normal model. */
internal object WordCompletion {
    private val lexicons = ConcurrentHashMap<LetterLanguage, Pair<String, WordLexicon>>()
    private val loading = Mutex()
    /**
     * Only the first miss per language in this process requests a download; later misses just
     * return nothing.
     */
    private val downloadRequested = ConcurrentHashMap.newKeySet<LetterLanguage>()

    /**
     * True when the language has no words model, so nothing needs installing; an empty file counts
     * as missing.
     */
    fun isInstalled(context: Context, language: LetterLanguage) =
        file(context, language)?.let { it.isFile && it.length() > 0L } ?: true

    fun download(context: Context, language: LetterLanguage) {
        if (isInstalled(context, language)) return
        val id = language.wordsModel ?: return
        val model = ModelManager.getModel(id) ?: return
        ModelManager.downloadModelInBackground(context.applicationContext, model)
    }

    suspend fun complete(
        service: XimeInputMethodService,
        language: LetterLanguage,
        input: String,
        limit: Int,
    ): List<String> {
        val file = file(service, language) ?: return emptyList()
        if (!file.isFile) {
            if (downloadRequested.add(language)) download(service, language)
            return emptyList()
        }
        // The cache entry is only reused while the file's size and modification time are unchanged.
        val stamp = "${file.length()}:${file.lastModified()}"
        // Rechecked under the lock so concurrent callers load a file once; a null load is not
        // cached.
        val lexicon = cachedLexicon(language, stamp) ?: loading.withLock {
            cachedLexicon(language, stamp) ?: withContext(Dispatchers.IO) { loadLexicon(file, language) }
                ?.also { lexicons[language] = stamp to it }
        } ?: return emptyList()
        return withContext(Dispatchers.Default) { lookup(lexicon, input, limit) }
    }

    private fun cachedLexicon(language: LetterLanguage, stamp: String): WordLexicon? =
        lexicons[language]?.takeIf { it.first == stamp }?.second

    /**
     * Null when the language has no words model; otherwise models/<id>/cyime-<id>-v1.txt under
     * filesDir.
     */
    fun file(context: Context, language: LetterLanguage) =
        language.wordsModel?.let { id -> File(File(File(context.filesDir, "models"), id), "cyime-$id-v1.txt") }

    /** The lexicon in [file] (one word a line, most frequent first); null when it cannot be read. */
    private fun loadLexicon(file: File, language: LetterLanguage): WordLexicon? = try {
        WordLexicon(file.readLines().map { it.trim() }.filter { it.isNotEmpty() && !it.startsWith("#") }.distinct())
    } catch (e: java.io.IOException) {
        android.util.Log.w("WordCompletion", "word list of $language unreadable", e)
        null
    }

    /**
     * Up to [limit] words whose folded key starts with [input]'s, most frequent first (the file's
     * order), in the case [input] was typed in; the word typed itself is left out.
     */
    internal fun lookup(lexicon: WordLexicon, input: String, limit: Int): List<String> {
        val key = WordLexicon.fold(input)
        if (key.isEmpty() || limit <= 0) return emptyList()
        var at = java.util.Arrays.binarySearch(lexicon.keys, key).let { if (it < 0) -it - 1 else it }
        val found = ArrayList<Int>()
        while (at < lexicon.keys.size && lexicon.keys[at].startsWith(key)) found += lexicon.byKey[at++]
        return found.sorted().map { lexicon.words[it] }
            .filter { !it.equals(input, ignoreCase = true) }
            .map { if (it.any(Char::isUpperCase)) it else EnglishContractionCompletion.cased(it, input) }
            .take(limit)
    }
}
