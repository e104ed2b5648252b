package com.melrorio.xime.settings

import android.content.Context
import android.content.SharedPreferences
import android.content.res.Configuration
import com.melrorio.xime.keyboard.QuickActionLayout
import com.melrorio.xime.keyboard.ToolbarButton
import com.melrorio.xime.ui.theme.KeyShape
import com.melrorio.xime.ui.theme.VisualStyle

/**
 * Typed access to the app settings in the "kime_settings" preferences. Every screen and the
 * keyboard read the same file, so each value lives under one key here; callers that read a key
 * directly use the same name and default.
 */
object SettingsPreferences {
    const val PREFS_NAME = "kime_settings"

    /** Theme used while none is stored; set at start from the merged keyboard config. */
    @JvmStatic
    var defaultKeyboardTheme: String = "pure_black"

    /** Dark mode used while none is stored (0 light, 1 dark, 2 follow the system). */
    @JvmStatic
    var defaultDarkMode: Int = 1

    /** The accepted values of "preedit_align". */
    @JvmField
    val PREEDIT_ALIGNS: Set<String> = setOf("left", "center", "right")

    const val DEFAULT_SCHEMA = "rime_ice"

    private const val SECURE_CLIPBOARD_PLUGIN = "builtin.windows.secure"

    @JvmStatic
    fun getPrefsPublic(context: Context): SharedPreferences =
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    private fun prefs(context: Context) = getPrefsPublic(context)

    private fun put(context: Context, block: SharedPreferences.Editor.() -> Unit) =
        prefs(context).edit().apply(block).apply()

    @JvmStatic
    fun setBoolean(context: Context, key: String, value: Boolean) = put(context) { putBoolean(key, value) }

    // ── Appearance ──────────────────────────────────────────────────────────

    @JvmStatic
    fun getKeyboardTheme(context: Context): String =
        prefs(context).getString("keyboard_theme", null)?.takeIf { it.isNotBlank() } ?: defaultKeyboardTheme

    @JvmStatic
    fun setKeyboardTheme(context: Context, theme: String) = put(context) { putString("keyboard_theme", theme) }

    @JvmStatic
    fun getDarkMode(context: Context): Int = prefs(context).getInt("dark_mode", defaultDarkMode)

    @JvmStatic
    fun setDarkMode(context: Context, mode: Int) = put(context) { putInt("dark_mode", mode) }

    /** The visual style stored by id in "cyime_visual_style"; an unknown id is the original style. */
    @JvmStatic
    fun getVisualStyle(context: Context): VisualStyle =
        prefs(context).getString("cyime_visual_style", null)
            ?.let { id -> VisualStyle.entries.firstOrNull { it.id == id } } ?: VisualStyle.ORIGINAL

    /** The key shape stored by id in "cyime_key_shape"; an unknown id is the rounded shape. */
    @JvmStatic
    fun getKeyShape(context: Context): KeyShape =
        prefs(context).getString("cyime_key_shape", null)
            ?.let { id -> KeyShape.entries.firstOrNull { it.id == id } } ?: KeyShape.ROUNDED

    @JvmStatic
    fun setFrostedGlass(context: Context, enabled: Boolean) = put(context) { putBoolean("frosted_glass_enabled", enabled) }

    @JvmStatic
    fun setGlassLiquid(context: Context, enabled: Boolean) = put(context) { putBoolean("glass_liquid", enabled) }

    /** Id of the liquid glass strength; callers map an unknown id to the standard one. */
    @JvmStatic
    fun glassLiquidStrength(context: Context): String =
        prefs(context).getString("glass_liquid_strength", null) ?: "standard"

    // ── Key feedback ────────────────────────────────────────────────────────

    @JvmStatic
    fun isSoundEnabled(context: Context): Boolean = prefs(context).getBoolean("sound_enabled", false)

    @JvmStatic
    fun setSoundEnabled(context: Context, enabled: Boolean) = put(context) { putBoolean("sound_enabled", enabled) }

    /** "enabled", "disabled" or "system" (follow the system setting). */
    @JvmStatic
    fun getHapticMode(context: Context): String = prefs(context).getString("haptic_mode", null) ?: "system"

    // ── Candidates and composition ─────────────────────────────────────────

    @JvmStatic
    fun getCandidateTextSize(context: Context): Int = prefs(context).getInt("candidate_text_size", 19)

    @JvmStatic
    fun setCandidateTextSize(context: Context, size: Int) = put(context) { putInt("candidate_text_size", size) }

    @JvmStatic
    fun candidateRightKey(context: Context): CandidateRightKey =
        prefs(context).getString("candidate_right_key", null)
            ?.let { name -> CandidateRightKey.entries.firstOrNull { it.name == name } }
            ?: CandidateRightKey.EXPAND

    @JvmStatic
    fun setCandidateRightKey(context: Context, key: CandidateRightKey) =
        put(context) { putString("candidate_right_key", key.name) }

    @JvmStatic
    fun isCandidateSwipeExpand(context: Context): Boolean = prefs(context).getBoolean("candidate_swipe_expand", false)

    @JvmStatic
    fun shouldShowCandidateCancelButton(context: Context): Boolean =
        prefs(context).getBoolean("show_candidate_cancel_button", false)

    /**
     * The comment mode. Before "candidate_comment_mode" existed, a boolean
     * "show_candidate_comments" turned comments on or off; it still counts while no mode is stored.
     */
    @JvmStatic
    fun candidateCommentMode(context: Context): CandidateCommentMode {
        val p = prefs(context)
        p.getString("candidate_comment_mode", null)?.let { CandidateCommentMode.fromId(it)?.let { mode -> return mode } }
        if (p.contains("show_candidate_comments")) {
            return if (p.getBoolean("show_candidate_comments", true)) CandidateCommentMode.SHOW else CandidateCommentMode.HIDE
        }
        return CandidateCommentMode.AUTO
    }

    /** "candidate_bar" or "input_box": where the text being composed is shown. */
    @JvmStatic
    fun getInputTextLocation(context: Context): String =
        prefs(context).getString("input_text_location", null) ?: "candidate_bar"

    @JvmStatic
    fun preeditStyle(context: Context): String = prefs(context).getString("preedit_style", null) ?: "plain"

    /** Opacity of the preedit bubble: non-finite values give the default 0.8, others are held to 0.2..1. */
    @JvmStatic
    fun normalizePreeditBubbleOpacity(opacity: Float): Float =
        if (!opacity.isFinite()) 0.8f else opacity.coerceIn(0.2f, 1f)

    @JvmStatic
    fun isDeleteSkipsAssociation(context: Context): Boolean = prefs(context).getBoolean("delete_skips_association", false)

    @JvmStatic
    fun setDeleteSkipsAssociation(context: Context, enabled: Boolean) =
        put(context) { putBoolean("delete_skips_association", enabled) }

    @JvmStatic
    fun isSmartPredictionEnabled(context: Context): Boolean = prefs(context).getBoolean("smart_prediction_enabled", true)

    @JvmStatic
    fun isSwipeUpHintsEnabled(context: Context): Boolean = prefs(context).getBoolean("swipe_up_hints", true)

    @JvmStatic
    fun isSwipeDownHintsEnabled(context: Context): Boolean = prefs(context).getBoolean("swipe_down_hints", false)

    // ── Schema ──────────────────────────────────────────────────────────────

    /** The schema in use; the bundled full pinyin schema until one is chosen. */
    @JvmStatic
    fun getCurrentSchema(context: Context): String = prefs(context).getString("current_schema", null) ?: DEFAULT_SCHEMA

    /** Stores the schema in use and, when known, remembers it as the one last used for [language]. */
    @JvmStatic
    @JvmOverloads
    fun setCurrentSchema(context: Context, schemaId: String, language: InputLanguage? = null) = put(context) {
        putString("current_schema", schemaId)
        if (language != null && language != InputLanguage.UNSPECIFIED) putString("last_schema_${language.id}", schemaId)
    }

    @JvmStatic
    fun setDeploymentDone(context: Context, done: Boolean) = put(context) { putBoolean("deployment_done", done) }

    // ── Privacy ─────────────────────────────────────────────────────────────

    @JvmStatic
    fun isIncognito(context: Context): Boolean = prefs(context).getBoolean("incognito_mode", false)

    @JvmStatic
    fun setIncognito(context: Context, enabled: Boolean) = put(context) { putBoolean("incognito_mode", enabled) }

    // ── Keyboard geometry ───────────────────────────────────────────────────

    private fun suffix(landscape: Boolean) = if (landscape) "_landscape" else ""

    private fun isLandscape(context: Context) =
        context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    /** The keyboard height a device starts with: 260 dp upright, 200 dp on its side. */
    @JvmStatic
    fun getDefaultKeyboardHeightDp(context: Context, landscape: Boolean): Int =
        prefs(context).getInt("keyboard_height_dp" + suffix(landscape), if (landscape) 200 else 260)

    /** Keeps [heightDp] as the docked keyboard's height for the [landscape] or upright orientation. */
    @JvmStatic
    fun setKeyboardHeightDp(context: Context, landscape: Boolean, heightDp: Int) =
        put(context) { putInt("keyboard_height_dp" + suffix(landscape), heightDp) }

    /** The stored keyboard height; [landscape] false reads the current orientation's value. */
    @JvmStatic
    fun getKeyboardHeightDp(context: Context, landscape: Boolean): Int =
        getDefaultKeyboardHeightDp(context, landscape || isLandscape(context))

    /** Keys whose change moves the keyboard bottom (its padding, per orientation). */
    @JvmStatic
    fun isBottomCalibrationKey(key: String?): Boolean =
        key != null && key.startsWith("keyboard_bottom_padding_dp")

    @JvmStatic
    fun getFloatingWidthDp(context: Context, landscape: Boolean): Int =
        prefs(context).getInt("floating_width_dp" + suffix(landscape), 0)

    @JvmStatic
    fun getFloatingOffsetX(context: Context, landscape: Boolean): Float =
        prefs(context).getFloat("floating_offset_x" + suffix(landscape), 0f)

    /** The floating keyboard's distance from the bottom; [suggestedBottomDp] until one is stored. */
    @JvmStatic
    fun getFloatingOffsetY(suggestedBottomDp: Float, context: Context, landscape: Boolean): Float =
        prefs(context).getFloat("floating_offset_y" + suffix(landscape), suggestedBottomDp)

    /** Whether the keyboard floats in the [landscape] or upright orientation. */
    @JvmStatic
    fun isFloatingMode(context: Context, landscape: Boolean): Boolean =
        prefs(context).getBoolean("floating_mode" + suffix(landscape), false)

    @JvmStatic
    fun setFloatingMode(context: Context, landscape: Boolean, floating: Boolean) =
        put(context) { putBoolean("floating_mode" + suffix(landscape), floating) }

    /** Where the floating keyboard was left: across from the centre and up from the bottom, in dp. */
    @JvmStatic
    fun setFloatingOffset(context: Context, landscape: Boolean, x: Float, y: Float) =
        put(context) { putFloat("floating_offset_x" + suffix(landscape), x).putFloat("floating_offset_y" + suffix(landscape), y) }

    /** The floating keyboard's key-area height, or 0 when none is stored (the docked height). */
    @JvmStatic
    fun getFloatingHeightDp(context: Context, landscape: Boolean): Int =
        prefs(context).getInt("floating_height_dp" + suffix(landscape), 0)

    @JvmStatic
    fun setFloatingSize(context: Context, landscape: Boolean, widthDp: Int, heightDp: Int) =
        put(context) { putInt("floating_width_dp" + suffix(landscape), widthDp).putInt("floating_height_dp" + suffix(landscape), heightDp) }

    /** A fixed size [key] for the orientation, or 0 when none is set. */
    @JvmStatic
    fun fixedGeometry(context: Context, key: String, landscape: Boolean): Int =
        prefs(context).getInt(key + suffix(landscape), 0)

    @JvmStatic
    fun setFloatingGeometryLocked(context: Context, locked: Boolean) =
        put(context) { putBoolean("floating_geometry_locked", locked) }

    @JvmStatic
    fun isSplitKeyboardShown(context: Context): Boolean = prefs(context).getBoolean("split_keyboard_shown", true)

    @JvmStatic
    fun setSplitKeyboardEnabled(context: Context, enabled: Boolean) =
        put(context) { putBoolean("split_keyboard_enabled", enabled) }

    /** The stored split gap for landscape or portrait; 0 when none is stored (the layout's own gap). */
    @JvmStatic
    fun getSplitGapFraction(context: Context, landscape: Boolean): Float =
        prefs(context).getFloat(if (landscape) "split_gap_fraction_landscape" else "split_gap_fraction_portrait", 0f)
            .takeIf { it.isFinite() && it > 0f } ?: 0f

    // ── Toolbar and menu ────────────────────────────────────────────────────

    private fun list(context: Context, key: String, default: List<String>): List<String> =
        prefs(context).getString(key, null)?.split(',')?.filter { it.isNotBlank() } ?: default

    /** The toolbar's button ids; until one is stored, the settings button pinned there. */
    @JvmStatic
    fun getToolbarButtons(context: Context): List<String> =
        list(context, "toolbar_buttons", listOf(QuickActionLayout.PINNED))

    /** The menu's button ids; until one is stored, every builtin button the toolbar does not hold. */
    @JvmStatic
    fun getMenuButtons(context: Context): List<String> =
        list(context, "menu_buttons", ToolbarButton.entries.map { it.id } - getToolbarButtons(context).toSet())

    /**
     * Adds the buttons of newly active plugins that neither the toolbar nor the menu holds yet at
     * the end of the menu. Each id is placed once: it is remembered in "placed_plugin_buttons",
     * so a button the user removed stays removed. Returns whether the menu changed.
     */
    @JvmStatic
    fun placeNewPluginButtons(context: Context, ids: List<String>): Boolean {
        val p = prefs(context)
        val placed = p.getStringSet("placed_plugin_buttons", emptySet()).orEmpty()
        val toolbar = getToolbarButtons(context)
        val menu = getMenuButtons(context)
        val fresh = ids.filter { it !in placed && it !in toolbar && it !in menu }.distinct()
        val newlyPlaced = ids.filter { it !in placed }
        if (newlyPlaced.isEmpty()) return false
        p.edit()
            .putStringSet("placed_plugin_buttons", placed + newlyPlaced)
            .apply { if (fresh.isNotEmpty()) putString("menu_buttons", (menu + fresh).joinToString(",")) }
            .apply()
        return fresh.isNotEmpty()
    }

    // ── Plugins ─────────────────────────────────────────────────────────────

    @JvmStatic
    fun isPluginEnabled(context: Context, pluginId: String): Boolean =
        prefs(context).getBoolean("plugin_enabled_$pluginId", false)

    @JvmStatic
    fun setPluginEnabled(context: Context, pluginId: String, enabled: Boolean) =
        put(context) { putBoolean("plugin_enabled_$pluginId", enabled) }

    /** Hosts the user let [pluginId] reach, from "plugin_net_auth_<id>" (comma separated). */
    @JvmStatic
    fun getPluginAuthorizedHosts(context: Context, pluginId: String): Set<String> =
        prefs(context).getString("plugin_net_auth_$pluginId", null)
            ?.split(',')?.map { it.trim() }?.filter { it.isNotEmpty() }?.toSet().orEmpty()

    @JvmStatic
    fun authorizePluginHost(context: Context, pluginId: String, host: String) = put(context) {
        putString("plugin_net_auth_$pluginId", (getPluginAuthorizedHosts(context, pluginId) + host).joinToString(","))
    }

    // ── Speech ──────────────────────────────────────────────────────────────

    @JvmStatic
    fun isSttEnabled(context: Context): Boolean = prefs(context).getBoolean("stt_enabled", true)

    @JvmStatic
    fun setSttEnabled(context: Context, enabled: Boolean) = put(context) { putBoolean("stt_enabled", enabled) }

    @JvmStatic
    fun isSttUseLocal(context: Context): Boolean = prefs(context).getBoolean("stt_use_local", true)

    @JvmStatic
    fun getSttOnlinePluginId(context: Context): String? = prefs(context).getString("stt_online_plugin_id", null)

    @JvmStatic
    fun setSttOnlinePluginId(context: Context, id: String?) = put(context) { putString("stt_online_plugin_id", id) }

    /** What happens to other apps' media while the microphone is open. */
    @JvmStatic
    fun getSttOtherAudio(context: Context): com.melrorio.xime.speech.VoiceOtherAudio =
        com.melrorio.xime.speech.VoiceOtherAudio.fromId(prefs(context).getString("stt_other_audio", null))

    /** Minutes the speech engine stays loaded after use; 0 keeps it loaded. */
    @JvmStatic
    fun getSttEngineIdleMinutes(context: Context): Int = prefs(context).getInt("stt_engine_idle_minutes", 5)

    @JvmStatic
    fun setSttMusicMutedByVoice(context: Context, muted: Boolean) =
        put(context) { putBoolean("stt_music_muted_by_voice", muted) }

    @JvmStatic
    fun setSttMusicVolumeBeforeVoice(context: Context, volume: Int) =
        put(context) { putInt("stt_music_volume_before_voice", volume) }

    // ── Clipboard sync ──────────────────────────────────────────────────────

    @JvmStatic
    fun isClipboardSyncEnabled(context: Context): Boolean = prefs(context).getBoolean("clipboard_sync_enabled", false)

    @JvmStatic
    fun setClipboardSyncEnabled(context: Context, enabled: Boolean) =
        put(context) { putBoolean("clipboard_sync_enabled", enabled) }

    @JvmStatic
    fun getClipboardSyncPluginId(context: Context): String =
        prefs(context).getString("clipboard_sync_plugin_id", null) ?: SECURE_CLIPBOARD_PLUGIN
}
