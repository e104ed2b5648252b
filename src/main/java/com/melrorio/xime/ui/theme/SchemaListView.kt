/*
 * Builds the schema panel's data from the passed schema lists and hands it to `SchemaListPanel`.
 * Enabled mode-1 profiles are merged and ordered. Once `SchemaPicking.loadOffer` finishes in the
 * background, its installed schemas join the list and the panel recomposes.
 */
package com.melrorio.xime.ui.theme

import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import com.melrorio.xime.settings.InputModes
import com.melrorio.xime.settings.SchemaInfo
import com.melrorio.xime.settings.SchemaPicking
import com.melrorio.xime.ui.keyboard.keyboardPanelBackground
import com.melrorio.xime.ui.menubar.SchemaListPanel

/**
 * The schema list over the keys (moved here from ExceptionsKt.kt, which stays out of the build):
 * the modes of [schemas] and [extraSchemas] that the user enabled, in the user's order; a pick
 * goes to [onSelectSchema], a layout to [onSelectLayout].
 */
@Composable
fun SchemaListView(
    schemas: ArrayList<SchemaInfo>,
    currentSchemaId: String,
    backgroundColor: Color,
    contentColor: Color,
    accentColor: Color,
    secondaryColor: Color,
    onSelectSchema: (String) -> Unit,
    modifier: Modifier,
    extraSchemas: List<SchemaInfo>,
    onSelectLayout: (String) -> Unit,
    includeInstalled: Boolean,
    onDismiss: () -> Unit,
) {
    val context = LocalContext.current
    // `distinctBy` keeps the first schema for each id, so an entry in `schemas` wins over one in
    // `extraSchemas`.
    val merged = (schemas + extraSchemas).distinctBy { it.schemaId }
    // This is a `var` because it is replaced once the offer loads; only profiles with mode 1 stay.
    var modeSchemas = InputModes.available(merged, emptyList()).filter { it.profile.mode == 1 }
    // Null when the current schema is not among them; then `schemeRow` and `sameLanguage` are
    // empty.
    val current = modeSchemas.firstOrNull { it.schemaId == currentSchemaId }
    // Keyed on the schema and its profile, so a layout pick survives recomposition but resets when
    // the schema changes.
    val selectedLayout = remember(currentSchemaId, current?.profile) {
        mutableStateOf(current?.profile?.layout?.id)
    }
    // Taken from the unfiltered lists, so it includes schemas dropped by the mode filter above.
    val knownIds = (schemas + extraSchemas).map { it.schemaId }.toSet()
    // Starts as null and reloads when `includeInstalled` changes; until it loads, the panel shows
    // only the known schemas.
    val offer = produceState<Pair<List<SchemaInfo>, List<String>>?>(null, includeInstalled) {
        value = SchemaPicking.loadOffer(context, includeInstalled)
    }
    val offered = offer.value
    if (offered != null) {
        val (installed, hidden) = offered
        // Known schemas come first, so they win over installed duplicates; the hidden ids and
        // every known id go in as the second argument.
        modeSchemas = SchemaPicking.offered((modeSchemas + installed).distinctBy { it.schemaId }, hidden + knownIds)
    }
    // `ordered` yields ids; `mapNotNull` drops any id with no matching schema.
    val ordered = InputModes.ordered(context, modeSchemas).mapNotNull { id -> modeSchemas.firstOrNull { it.schemaId == id } }
    val schemeRow = (if (current != null) SchemaPicking.schemeRow(ordered, current) else null) ?: emptyList()
    val sameLanguage = ordered.filter {
        current != null && (it.profile.mode == 1 && it.profile.language == current.profile.language)
    }
    // Remembered, so the callback keeps its identity until `context` or `onDismiss` changes.
    // Settings open first, then the panel is dismissed.
    val openSettings: (String) -> Unit = remember(context, onDismiss) {
        { schemaId: String ->
            InputModes.openSettings(context, schemaId)
            onDismiss()
        }
    }
    BoxWithConstraints(
        modifier = modifier
            .fillMaxWidth()
            .keyboardPanelBackground(backgroundColor)
            .testTag("input-profile-panel"),
    ) {
        SchemaListPanel(
            context,
            current,
            accentColor,
            sameLanguage,
            ordered,
            secondaryColor,
            contentColor,
            onSelectLayout,
            selectedLayout,
            knownIds,
            openSettings,
            schemeRow,
            currentSchemaId,
            onSelectSchema,
        )
    }
}
