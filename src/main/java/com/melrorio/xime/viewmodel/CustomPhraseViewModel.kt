package com.melrorio.xime.viewmodel

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.melrorio.xime.settings.DictEntry
import com.melrorio.xime.settings.PersonalDictManager
import com.melrorio.xime.settings.SettingsPreferences
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The custom phrases page: [entries] as custom_phrase.txt holds them (with [searchResults] for
 * [searchQuery]), the words pinned to a place in the engine ([pins]), and the add/edit dialog's
 * fields.
 */
internal data class CustomPhraseUiState(
    val entries: List<DictEntry> = emptyList(),
    val searchResults: List<DictEntry> = emptyList(),
    val pins: List<PinnedWord> = emptyList(),
    val isLoading: Boolean = true,
    val showAddDialog: Boolean = false,
    val showEditDialog: Boolean = false,
    @JvmField val editIndex: Int = -1,
    @JvmField val editWord: String = "",
    @JvmField val editCode: String = "",
    @JvmField val editWeight: String = "",
    @JvmField val editPlace: String = "",
    val searchQuery: String = "",
    val message: String? = null,
) {
    /** The entries shown: all of them, or those matching the search. */
    val filteredEntries: List<DictEntry> get() = if (searchQuery.isBlank()) entries else searchResults
}

/**
 * The user's custom phrases (custom_phrase.txt in the Rime folder, shared by every schema): lists,
 * adds, edits and deletes them; a phrase given a place (1..27) is pinned there in the engine.
 * Each change bumps `custom_phrase_revision` so the keyboard reloads them.
 */
internal class CustomPhraseViewModel(application: Application) : AndroidViewModel(application) {
    val context: Context get() = getApplication()

    @JvmField
    val _uiState = MutableStateFlow(CustomPhraseUiState())
    val uiState: StateFlow<CustomPhraseUiState> = _uiState

    init {
        launchAddEntryTask(this)
    }

    /** Reads the phrases and pins again. */
    fun loadEntries() = launchAddEntryTask(this)

    fun search(query: String) = _uiState.update { it.copy(searchQuery = query, searchResults = filterEntries(query, it.entries)) }

    fun showAddDialog() = _uiState.update {
        it.copy(showAddDialog = true, editIndex = -1, editWord = "", editCode = "", editWeight = "", editPlace = "")
    }

    fun hideAddDialog() = _uiState.update { it.copy(showAddDialog = false) }

    fun hideEditDialog() = _uiState.update { it.copy(showEditDialog = false) }

    fun setEditWord(value: String) = _uiState.update { it.copy(editWord = value) }
    fun setEditCode(value: String) = _uiState.update { it.copy(editCode = value) }
    fun setEditWeight(value: String) = _uiState.update { it.copy(editWeight = value) }
    fun setEditPlace(value: String) = _uiState.update { it.copy(editPlace = value) }

    /** The place [entry] is pinned at, or null. */
    fun placeOf(entry: DictEntry): Int? {
        val codes = entry.code.lowercase().split(' ', '\'').joinToString("")
        return _uiState.value.pins.firstOrNull { it.word == entry.word && it.code == codes }?.place
    }

    /** Adds a phrase (line breaks kept as U+2028) and pins it at [place] when given. */
    fun addEntry(word: String, code: String, weight: Int?, place: Int?) = viewModelScope.launch {
        val entry = DictEntry(word.replace("\r\n", "\n").replace('\r', '\n').replace('\n', '\u2028').replace('\t', ' '), code, weight)
        val list = _uiState.value.entries + entry
        withContext(Dispatchers.IO) { addEntryTask(list) }
        // Applied to the current entries, so a change that completed while the file was written is kept.
        _uiState.update {
            val merged = it.entries + entry
            it.copy(entries = merged, searchResults = filterEntries(it.searchQuery, merged))
        }
        applyPlace(null, entry, place)
        withContext(Dispatchers.IO, addEntryTask(4, this@CustomPhraseViewModel))
    }

    fun updateEntry(index: Int, word: String, code: String, weight: Int?, place: Int?) = viewModelScope.launch {
        updateEntryWork(this@CustomPhraseViewModel, index, word, code, weight, place)
    }

    /** Deletes the phrase at [index] of [CustomPhraseUiState.entries] and its pin. */
    fun deleteEntry(index: Int) = viewModelScope.launch {
        val list = _uiState.value.entries.toMutableList()
        if (index !in list.indices) return@launch
        val item = list.removeAt(index)
        withContext(Dispatchers.IO) { addEntryTask(list) }
        _uiState.update {
            val merged = it.entries - item
            it.copy(entries = merged, searchResults = filterEntries(it.searchQuery, merged))
        }
        applyPlace(item, null, null)
        withContext(Dispatchers.IO, addEntryTask(4, this@CustomPhraseViewModel))
    }

    fun unpin(pin: PinnedWord) = viewModelScope.launch {
        unpinWord(this@CustomPhraseViewModel, pin)
        _uiState.update { it.copy(pins = it.pins - pin) }
    }

    /** Moves the pin of [old] (when it had one) to [new] at [place]. */
    suspend fun applyPlace(old: DictEntry?, new: DictEntry?, place: Int?) {
        applyPlaceWork(context, old, old != null && placeOf(old) != null, new, place)
        val pins = loadPinnedWords(context)
        if (pins != null) _uiState.update { it.copy(pins = pins) }
    }

    /** Writes [list] to custom_phrase.txt (`word<TAB>code[<TAB>weight]`). */
    fun addEntryTask(list: List<DictEntry>) {
        val file = PersonalDictManager.customPhraseFile(context, null)
        file.parentFile?.mkdirs()
        file.writeText(
            buildString {
                append("# 自定义短语：词<TAB>编码<TAB>权重\n")
                for (e in list) {
                    append(e.word).append('\t').append(e.code)
                    if (e.weight != null) append('\t').append(e.weight)
                    append('\n')
                }
            },
        )
    }

    companion object {
        /** The entries whose word or code contains [query] (ignoring case); all of them for a blank query. */
        @JvmStatic
        fun filterEntries(query: String, entries: List<DictEntry>): List<DictEntry> {
            val q = query.trim()
            if (q.isEmpty()) return entries
            return entries.filter { it.word.contains(q, ignoreCase = true) || it.code.contains(q, ignoreCase = true) }
        }
    }
}

/**
 * The view model's background steps: 3 reads the phrases and pins into the state; 4 tells the
 * keyboard the phrases changed.
 */
internal fun addEntryTask(kind: Int, vm: CustomPhraseViewModel): suspend CoroutineScope.() -> Unit = {
    when (kind) {
        3 -> {
            val entries = withContext(Dispatchers.IO) { loadCustomPhrasesFor(vm) }
            vm._uiState.update {
                it.copy(entries = entries, searchResults = CustomPhraseViewModel.filterEntries(it.searchQuery, entries), isLoading = false)
            }
            val pins = loadPinnedWords(vm.context)
            if (pins != null) vm._uiState.update { it.copy(pins = pins) }
        }
        else -> SettingsPreferences.getPrefsPublic(vm.context).edit()
            .putLong("custom_phrase_revision", System.currentTimeMillis()).apply()
    }
}
