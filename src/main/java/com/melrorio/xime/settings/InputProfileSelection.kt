package com.melrorio.xime.settings

/**
 * Decisions on which layouts a schema offers and which scheme a layout pick
 * lands on.
 */
object InputProfileSelection {

    /**
     * Each schema's first layout, then all of their layouts, deduplicated by id.
     */
    fun layoutRow(schemas: List<SchemaInfo>, others: List<SchemaInfo>): List<InputLayout> {
        val layouts = schemas.map { layoutsOf(it, others) }
        // Each schema's first layout comes before the flattened rest, and distinctBy keeps the
        // first copy, so every schema's default leads the row. first() cannot throw, because
        // layoutsOf always returns at least one layout.
        return (layouts.map { it.first() } + layouts.flatten())
            .distinctBy { it.id }
    }

    fun layoutsOf(info: SchemaInfo, schemas: List<SchemaInfo>): List<InputLayout> {
        val schemaId = info.schemaId
        val profile = info.baseProfile
        val base = profile.layout
        val sectionChoices = LetterLayouts.sectionChoices(profile.language)
        return if (sectionChoices.isNotEmpty() && base.kind == LayoutKind.ALPHABETIC) {
            // One entry per keyboard set (键盘数据集); the schema's bound set first.
            val bound = KeysConfigHelper._schemaSectionBindings[schemaId]
                ?: LetterLanguage.ofSchema(schemaId)?.keyboard
            (listOfNotNull(bound) + sectionChoices).distinct().map { InputProfiles.resolveLayout(it, null) }
        } else if (base.kind != LayoutKind.ALPHABETIC || !LetterLayouts.appliesTo(profile.language, profile.scheme)) {
            // This is the live profile's layout, not the base profile's.
            listOf(info.profile.layout)
        } else {
            // The built-in layout first, then the custom layouts of Chinese
            // schemas and the chosen letter layout.
            listOf(base) + schemas
                .filter { it.language == InputLanguage.CHINESE }
                .mapNotNull { CustomKeyboardLayouts.find(it.schemaId) }
                .plus(listOfNotNull(LetterLayouts.chosen(profile.language)))
                // Merged keyboards are left out.
                .filter { it.mergedGroups.isEmpty() }
                .distinctBy { it.id }
                .map { InputProfiles.customLayout(it) }
        }
    }

    /** Whether [info] offers the layout [layoutId]. */
    fun offers(info: SchemaInfo, layoutId: String?, schemas: List<SchemaInfo>): Boolean =
        layoutsOf(info, schemas).any { it.id == layoutId }

    /** Which scheme of [language] to use: [activeId], else [settingsPick], else the first. */
    fun preferred(
        schemas: List<SchemaInfo>,
        language: InputLanguage,
        activeId: String,
        settingsPick: String?,
    ): SchemaInfo? {
        val full = schemas.filter { it.profile.language == language && it.profile.mode == 1 }
        return full.firstOrNull { it.schemaId == activeId }
            ?: full.firstOrNull { it.schemaId == settingsPick }
            ?: full.firstOrNull()
    }

    /** Text telling that [layout] lacks [current]'s scheme and [landed] was taken instead. */
    fun switchHint(layout: InputLayout, current: SchemaInfo, landed: SchemaInfo): String {
        // The hint gets the merged-layout line only when this layout id is a custom layout with
        // merged groups.
        val merged = CustomKeyboardLayouts.find(layout.id)?.mergedGroups?.isNotEmpty() == true
        return "${layout.displayName}没有${current.schemeLabel}，" +
            "已换成${landed.schemeLabel}" +
            (if (merged) "\n合并键布局只能用中文26键和双拼方案" else "")
    }

    /**
     * The scheme that should carry the layout [letterLayoutId]: the current one,
     * a same-scheme variant or a Japanese kana sibling keep the scheme; otherwise
     * any scheme offering the layout is taken.
     */
    fun switchLayout(
        full: List<SchemaInfo>,
        current: SchemaInfo,
        letterLayoutId: String?,
        order: List<SchemaInfo>,
    ): LayoutSwitch? {
        // [order] is passed through so custom layouts come from the same schema list the row was
        // built from.
        val candidates = full.filter {
            it.profile.mode == 1 &&
                it.profile.language == current.profile.language &&
                offers(it, letterLayoutId, order)
        }
        // Picks are tried in order: the same schema, then a same-scheme variant, then a Japanese
        // kana sibling. All three keep the scheme.
        val target = candidates.firstOrNull { it.schemaId == current.schemaId }
            ?: candidates.firstOrNull {
                it.profile.scheme == current.profile.scheme &&
                    (it.schemeLabel == current.schemeLabel || it.variantId() == current.variantId())
            }
            // Romaji and kana count as one Japanese scheme.
            ?: candidates.firstOrNull {
                // Both sides must be Japanese. For example, a ROMAJI current may land on a KANA
                // candidate and still keep the scheme.
                it.profile.language == InputLanguage.JAPANESE &&
                    current.profile.language == InputLanguage.JAPANESE &&
                    it.profile.scheme in JAPANESE_KANA_SCHEMES &&
                    current.profile.scheme in JAPANESE_KANA_SCHEMES
            }
            ?: return (candidates.firstOrNull { it.profile.scheme == current.profile.scheme }
                ?: candidates.firstOrNull())
                ?.let { LayoutSwitch(it, keepsScheme = false) }
        return LayoutSwitch(target, keepsScheme = true)
    }

    /** Notes, keyed by layout id, for picks that would move off [current]'s scheme. */
    fun unavailableNotes(current: SchemaInfo, layoutChoices: LinkedHashMap<String, LayoutSwitch?>): Map<String, String> =
        layoutChoices.mapNotNull { (layoutId, choice) ->
            choice?.takeIf { !it.keepsScheme }?.let {
                // Null choices and scheme-keeping choices get no note. toMap keeps the insertion
                // order of [layoutChoices].
                layoutId to "不能用${current.schemeLabel}\n点击切换${it.entry.schemeLabel}"
            }
        }.toMap()

    /**
     * The companion schema with the same scheme, or the schema's own id when
     * there is none.
     */
    fun SchemaInfo.variantId(): String =
        CyimeInputDefaults.companionNeeds(schemaId)
            ?.firstOrNull { InputProfiles.describe(it, null, null).scheme == profile.scheme }
            ?: schemaId

    val JAPANESE_KANA_SCHEMES = setOf(InputScheme.ROMAJI, InputScheme.KANA)

    data class LayoutSwitch(val entry: SchemaInfo, val keepsScheme: Boolean)
}
