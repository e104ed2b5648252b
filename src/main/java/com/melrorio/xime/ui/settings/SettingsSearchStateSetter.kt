package com.melrorio.xime.ui.settings

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import com.melrorio.xime.ui.i18n.LocalUiTranslations
import com.melrorio.xime.ui.i18n.Text
import com.melrorio.xime.ui.i18n.UiTranslations

/**
 * The query a search field's text gives, trimmed. With the Chinese UI ([t] is EMPTY) the IME's
 * unfinished composition (pinyin letters) is left out; English UI text is typed as letters, so it
 * counts as it is.
 */
internal fun searchTextFor(text: String, composition: TextRange?, t: UiTranslations): String =
    (if (composition != null && t === UiTranslations.EMPTY) text.removeRange(composition.min, composition.max) else text).trim()

/** The settings home's search field; [onQueryChanged] hears each new query, not every edit. */
@Composable
internal fun SettingsSearchField(query: String, onQueryChanged: (String) -> Unit) {
    val t = LocalUiTranslations.current ?: UiTranslations.EMPTY
    val field = rememberSaveable(stateSaver = TextFieldValue.Saver) { mutableStateOf(TextFieldValue(query)) }
    OutlinedTextField(
        value = field.value,
        onValueChange = { value ->
            // The field shows what was typed even when the query stays the same.
            field.value = value
            val next = searchTextFor(value.annotatedString.text, value.composition, t)
            if (next != query) onQueryChanged(next)
        },
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 4.dp).testTag("settings-search"),
        placeholder = { Text("搜索设置") },
        leadingIcon = { Icon(Icons.Default.Search, null) },
        trailingIcon = if (field.value.text.isEmpty()) null else {
            { IconButton({ field.value = TextFieldValue(); onQueryChanged("") }) { ComposableSingletonsSettingsSearchLambda0(0)() } }
        },
        singleLine = true,
        shape = RoundedCornerShape(28.dp),
    )
}
