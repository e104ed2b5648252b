/*
 * Lays out a scrolling column for choosing an input schema. When there is more than one layout, a
 * horizontal chip row of layouts comes first, followed by one row per schema with an optional
 * settings gear. Selection is shown by colour and by the selected semantics flag. The layout
 * selection is state the caller owns, which this panel also writes.
 */
package com.melrorio.xime.ui.menubar

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Icon
import com.melrorio.xime.ui.i18n.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.melrorio.xime.settings.InputProfileSelection
import com.melrorio.xime.settings.SchemaInfo

/**
 * The schema list's rows: the layouts [current]'s language is typed on (when there is a choice),
 * then the schemas of [sameLanguage] in the user's order, [currentSchemaId] marked in
 * [accentColor]. A schema tapped goes to [onSelectSchema], a layout to [onSelectLayout]; the gear
 * of a schema the engine knows ([knownIds]) opens its settings.
 */
@Composable
fun SchemaListPanel(
    context: Context,
    current: SchemaInfo?,
    accentColor: Color,
    sameLanguage: List<SchemaInfo>,
    ordered: List<SchemaInfo>,
    secondaryColor: Color,
    contentColor: Color,
    onSelectLayout: (String) -> Unit,
    selectedLayout: MutableState<String?>,
    knownIds: Set<String>,
    openSettings: (String) -> Unit,
    schemeRow: List<SchemaInfo>,
    currentSchemaId: String,
    onSelectSchema: (String) -> Unit,
) {
    // With no same-language schemas, every schema in ordered is listed.
    val schemas = sameLanguage.ifEmpty { ordered }
    Column(Modifier.fillMaxWidth().verticalScroll(rememberScrollState()).padding(8.dp)) {
        // An empty schemeRow falls back to the listed schemas as the source for layouts.
        val layouts = InputProfileSelection.layoutRow(schemeRow.ifEmpty { schemas }, ordered)
        // A single layout offers no choice, so the chip row is omitted for zero or one layout.
        if (layouts.size > 1) {
            Row(Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()).padding(bottom = 8.dp)) {
                layouts.forEach { layout ->
                    val selected = layout.id == selectedLayout.value
                    // A selected chip has white text on the accent colour; the others use a faint
                    // secondary background.
                    Text(
                        layout.displayName,
                        color = if (selected) Color.White else contentColor,
                        fontSize = 14.sp,
                        modifier = Modifier.padding(end = 8.dp).clip(RoundedCornerShape(14.dp))
                            .background(if (selected) accentColor else secondaryColor.copy(alpha = 0.15f))
                            .clickable {
                                // Written before the callback so the chip shows as selected on the
                                // next recomposition, whatever the caller does.
                                selectedLayout.value = layout.id
                                onSelectLayout(layout.id)
                            }
                            .padding(horizontal = 12.dp, vertical = 6.dp)
                            .testTag("layout:" + layout.id),
                    )
                }
            }
        }
        schemas.forEach { schema ->
            val selected = schema.schemaId == currentSchemaId
            // The selected semantics flag lets accessibility services and tests find the current
            // schema.
            Row(
                Modifier.fillMaxWidth().clip(RoundedCornerShape(8.dp))
                    .background(if (selected) accentColor.copy(alpha = 0.15f) else Color.Transparent)
                    .clickable { onSelectSchema(schema.schemaId) }
                    .semantics { this.selected = selected }
                    .padding(horizontal = 12.dp, vertical = 10.dp)
                    .testTag("schema:" + schema.schemaId),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Takes the width left after the gear, which keeps the gear at the row's end.
                Column(Modifier.weight(1f)) {
                    androidx.compose.material3.Text(schema.schemeLabel, color = if (selected) accentColor else contentColor, fontSize = 16.sp)
                    // A blank description adds no second line, and a long one is cut to a single
                    // line.
                    if (schema.description.isNotBlank()) {
                        androidx.compose.material3.Text(schema.description, color = secondaryColor, fontSize = 12.sp, maxLines = 1)
                    }
                }
                // The gear has its own clickable, which takes the tap, so it opens settings
                // without also selecting the schema.
                if (schema.schemaId in knownIds) {
                    Icon(
                        Icons.Default.Settings, "设置", tint = secondaryColor,
                        modifier = Modifier.size(20.dp).clickable { openSettings(schema.schemaId) },
                    )
                }
            }
        }
    }
}
