package com.melrorio.xime.settings

/**
 * Helpers for enabling schemas and for choosing which schemas the picking screen offers.
 */
internal object SchemaPicking {

    /**
     * SupervisorJob keeps one failed child from cancelling the others on this shared scope.
     */
    val scope: kotlinx.coroutines.CoroutineScope = kotlinx.coroutines.CoroutineScope(kotlinx.coroutines.SupervisorJob() + kotlinx.coroutines.Dispatchers.IO)

    /**
     * Enables [schemaId] together with the companion schemas it needs, placing the newly enabled
     * ones last in the input order.
     */
    fun enable(context: android.content.Context, schemaId: String) {
        // Without a companion list the schema is enabled alone.
        val toEnable = CyimeInputDefaults.companionNeeds(schemaId) ?: listOf(schemaId)
        // Read before anything is written, so placement can tell the newly enabled ids apart from
        // the previous ones.
        val previousEnabled = SchemaManager.getEnabledSchemas(context)
        // Place the newly enabled schemas at the end of the user's input order; this runs
        // before the enable is persisted.
        InputModes.placeNewlyEnabledLast(
            context,
            SchemaManager.discoverSchemas(context).map { it.toSchemaInfo() },
            previousEnabled,
            toEnable,
        )
        // distinct keeps first occurrences, so the existing order stays and ids already enabled
        // are not repeated: [a, b] plus [b, c] gives [a, b, c].
        SchemaManager.setEnabledSchemas(context, (previousEnabled + toEnable).distinct())
        // Enable the schema's language along with it.
        LanguagePreferences.enableForSchema(context, schemaId)
    }

    /**
     * The schemas installed in the user folder ([includeInstalled]) and the ids enabled, for
     * [offered]. Reads files: called off the main thread.
     */
    suspend fun loadOffer(context: android.content.Context, includeInstalled: Boolean): Pair<List<SchemaInfo>, List<String>> =
        kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.IO) {
            val installed = if (includeInstalled) SchemaManager.discoverSchemas(context).map { it.toSchemaInfo() } else emptyList()
            installed to SchemaManager.getEnabledSchemas(context)
        }

    /**
     * The schemas to offer on the picking screen: the discovered schemas that are enabled or are
     * companions of the enabled ones, each listed once.
     */
    fun offered(discovered: List<SchemaInfo>, enabled: List<String>): List<SchemaInfo> {
        val discoveredIds = discovered.map { it.schemaId }.toSet()
        // Enabled schemas that were discovered; these plus their companions and the enabled
        // set are the ids to surface.
        val pageIds = enabled.filter { it in discoveredIds }.distinct()
        val surfaceIds = CyimeInputDefaults.withCompanions(pageIds, discoveredIds).toSet() +
            enabled
        // Order follows discovered, not enabled; for a repeated id the first discovered entry is
        // kept.
        return discovered.filter { it.schemaId in surfaceIds }.distinctBy { it.schemaId }
    }

    /**
     * The schemas shown in the scheme row for [current]: schemas of mode 1 in the same language
     * that are either [current] itself or offered by [InputProfileSelection.offers] for its
     * layout, each listed once.
     */
    fun schemeRow(
        discovered: List<SchemaInfo>,
        current: SchemaInfo,
    ): List<SchemaInfo> {
        val scheme = current.profile.layout.id
        return discovered
            .filter {
                it.profile.mode == 1 &&
                    it.profile.language == current.profile.language &&
                    (
                        it.schemaId == current.schemaId ||
                            com.melrorio.xime.settings.InputProfileSelection
                                .offers(it, scheme, discovered)
                        )
            }.distinctBy { it.schemaId }
    }
}
