/*
 * Filters a settings schema down to the fields that should show for the values saved in the config
 * store. A field without visibleWhen always stays. A conditional field stays only when its
 * controlling SELECT field's effective value equals the expected string. Each controlling key's
 * effective value is worked out once and reused for the rest of the pass.
 */
@file:JvmName("IPluginConfigurableKt")

package com.melrorio.xime.plugin.core.config

internal fun List<UiNode>.visibleSettingsFields(store: PluginConfigStore): List<UiNode> {
    val fields = this
    // With no conditions at all, the same list is returned without reading the store.
    if (fields.all { it.visibleWhen == null }) return fields

    val selectNodes = fields.filter { it.type == UiNodeType.SELECT }
    val selectValues = mutableMapOf<String, String>()

    return fields.filter { field ->
        val condition = field.visibleWhen ?: return@filter true
        val moduleKey = condition.first
        val expected = condition.second

        // Saved value of the controlling SELECT field, falling back to its default when unset or not an option
        val currentValue = selectValues.getOrPut(moduleKey) {
            val selectNode = selectNodes.find { it.key == moduleKey }
            val savedValue = store.get(moduleKey)
            val isValid = savedValue != null && savedValue.isNotBlank() &&
                    (selectNode?.options.isNullOrEmpty() || savedValue in selectNode!!.options)
            // Example: a saved value "b" against options [a, c] is rejected, so the SELECT's
            // default is used, or "" when there is no default or no such node.
            if (isValid) savedValue!! else selectNode?.defaultValue ?: ""
        }

        // With no matching SELECT node, any non-blank saved value counts as valid, because null
        // options are treated as empty.
        currentValue == expected
    }
}
