/*
 * Renders one row of a lazy, drag-reorderable language settings list, chosen by the string key at
 * the given index. The "more-languages" key gives a row that opens or closes the folded languages.
 * Any other key is matched to an InputLanguage id and drawn inside a Surface that is highlighted
 * while it is being dragged. The class holds shared Compose state (enabled languages, order,
 * saving flag, expanded language, remembered profile picks). It reads that state here and passes
 * it on to LanguageSettingsContentItem, so every row works from the same values.
 */
package com.melrorio.xime.ui.settings

import android.content.Context
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.melrorio.xime.settings.InputLanguage
import com.melrorio.xime.settings.InputProfileSelection
import com.melrorio.xime.settings.SchemaInfo
import com.melrorio.xime.ui.menubar.DragOrderState
import com.melrorio.xime.ui.menubar.dragOrderItem
import com.melrorio.xime.viewmodel.SchemaSettingsViewModel
import com.melrorio.xime.viewmodel.SchemaUiState
import kotlinx.coroutines.CoroutineScope

/**
 * Bundles the state and collaborators a row needs, so invoke can be called once per index; the
 * MutableState fields are shared, so a write from one row is seen by all rows on their next
 * recomposition.
 */
private class LanguageSettingsItemContent(
    val items: List<String>,
    val rows: MutableList<String>,
    val moreLanguagesOpen: MutableState<Boolean>,
    val availableProfiles: MutableList<SchemaInfo>,
    val dragOrder: DragOrderState,
    val languages: MutableState<Set<InputLanguage>>,
    val saving: MutableState<Boolean>,
    val remembered: MutableState<Map<InputLanguage, String>>,
    val profilesState: MutableState<SchemaUiState>,
    val expandedLanguage: MutableState<InputLanguage?>,
    val orderedLanguages: MutableState<List<InputLanguage>>,
    val pickableProfiles: MutableList<SchemaInfo>,
    val context: Context,
    val scope: CoroutineScope,
    val profilesModel: SchemaSettingsViewModel,
    val message: MutableState<String?>,
) {

        @Composable
        operator fun invoke(itemScope: LazyItemScope, index: Int) {
            // index must lie within items, and each entry is either the sentinel key or a language
            // id.
            val key = items[index]
            // Clicking flips moreLanguagesOpen; the hidden languages passed to the row come from
            // foldedLanguages over rows and the current enabled set.
            if (key == "more-languages") {
                MoreLanguagesRow(
                    hiddenLanguages = foldedLanguages(rows, languages.value),
                    expanded = moreLanguagesOpen.value,
                    onClick = { moreLanguagesOpen.value = !moreLanguagesOpen.value },
                )
            } else {
                // first throws NoSuchElementException when no InputLanguage has this id, so every
                // non-sentinel key in items must be a valid language id.
                val language = InputLanguage.entries.first { it.id == key }
                val languageEnabled = language in languages.value
                // English can never be toggled, and no language can be toggled while a save is
                // running.
                val toggleable = language != InputLanguage.ENGLISH && !saving.value
                // The preferred profile is picked from the available profiles using this
                // language's remembered choice, which is null when none is stored, and the active
                // schema.
                val selected = InputProfileSelection.preferred(
                    profiles = availableProfiles,
                    language = language,
                    remembered = remembered.value[language],
                    active = profilesState.value.currentSchema,
                )
                // Only enabled languages can be dragged, and only when there is something to reorder and no save is running
                val draggable = languageEnabled && orderedLanguages.value.size > 1 && !saving.value
                // Only the row whose key equals dragOrder.dragging gets the 2 dp primary border
                // and primaryContainer fill; every other row has no border and the low surface
                // color.
                val border = if (dragOrder.dragging == key) {
                    BorderStroke(2.dp, MaterialTheme.colorScheme.primary)
                } else {
                    null
                }
                val color = if (dragOrder.dragging == key) {
                    MaterialTheme.colorScheme.primaryContainer
                } else {
                    MaterialTheme.colorScheme.surfaceContainerLow
                }
                // The test tag is built from the language id, and dragOrderItem is chained last
                // with the draggable flag, so disabled or lone rows stay fixed.
                Surface(
                    modifier = Modifier
                        .fillMaxWidth()
                        .testTag("language-drag:" + language.id)
                        .then(itemScope.dragOrderItem(dragOrder, key, draggable)),
                    shape = RoundedCornerShape(12.dp),
                    color = color,
                    border = border,
                ) {
                    // expanded also requires the language to be enabled, so a disabled language
                    // never shows expanded even if expandedLanguage still names it.
                    LanguageSettingsContentItem(
                        language = language,
                        languageEnabled = languageEnabled,
                        expanded = languageEnabled && expandedLanguage.value == language,
                        selected = selected,
                        pickable = pickableProfiles,
                        context = context,
                        availableProfiles = availableProfiles,
                        profilesState = profilesState,
                        scope = scope,
                        profilesViewModel = profilesModel,
                        expandedLanguage = expandedLanguage,
                        languageToggleable = toggleable,
                        saving = saving,
                        languages = languages,
                        orderedLanguages = orderedLanguages,
                        remembered = remembered,
                        message = message,
                    )
                }
            }
        }
    }
