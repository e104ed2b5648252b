/*
 * Hosts the settings pages in one NavHost. SettingsScreen picks the start route, pushes any
 * initial pages once, follows outside navigation requests and handles back on the root page.
 * settingsGraph registers each route with callbacks that call navigate or navigateUp on the shared
 * controller. Routes are plain strings, some with a path argument such as {schemeId} or an
 * optional query argument such as {tab} or {page}, which the destination reads back from its
 * entry's arguments. openSettingsTarget lets a page send either a route or the custom layout
 * activity target, and marketTab turns the market route's tab argument into a tab index.
 */
package com.melrorio.xime.ui.settings

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.activity.compose.BackHandler
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import com.melrorio.xime.CustomLayoutActivity

/**
 * The settings pages: a navigation graph over every settings route ([settingsGraph]).
 * It starts at [initialPage] ("main" is the home page) and opens [initialDetail] above it when
 * given; a new [navigationRequest] opens its route. With [fromKeyboard] the first page is the
 * root, so back from it leaves through [onBack]. As a panel over another screen ([onClose] set),
 * back from the root closes the panel instead.
 */
@Composable
fun PluginEntries.SettingsScreen(
    initialPage: String = "main",
    initialDetail: String? = null,
    fromKeyboard: Boolean = false,
    onBack: () -> Unit,
    onClose: (() -> Unit)? = null,
    navigationRequest: SettingsNavigationRequest? = null,
) {
    // Read outside the graph because the theme-forward lambda below needs a context to start an
    // activity.
    val context = LocalContext.current
    // One controller is shared by the NavHost, both effects and the back handler below, so all of
    // them act on the same back stack.
    val navController = rememberNavController()
    // When opened from the keyboard or as a panel, the requested page is itself the start route;
    // otherwise the start is always "main", so back from a deeper page passes the home page. For
    // example, initialPage "theme" opened from the app gives root "main", and opened from the
    // keyboard gives root "theme".
    val root = if (fromKeyboard || onClose != null) initialPage else "main"
    CompositionLocalProvider(LocalSettingsSearchAnchors provides true) {
        // startDestination must name a registered route, so when initialPage becomes the root it
        // has to match one of the graph's route strings exactly.
        NavHost(navController, startDestination = root) {
            // This lambda becomes settingsThemeForward, which the theme route passes as its
            // create-custom-theme action.
            settingsGraph(navController) {
                // LocalContext need not be an Activity, and starting an activity from a
                // non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
                context.startActivity(Intent(Settings.ACTION_INPUT_METHOD_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            }
        }
    }
    // Saved across recreation, so the pushes below run once per screen. The back stack that
    // rememberNavController saves already holds those pages, and pushing them again would stack
    // duplicates.
    var initialPagesOpened by rememberSaveable { mutableStateOf(false) }
    LaunchedEffect(navController) {
        if (initialPagesOpened) return@LaunchedEffect
        // Runs only when the root is "main" but another page was asked for. For example,
        // initialPage "dictionary" from the app gives main → dictionary, so back returns home.
        if (root != initialPage) navController.navigate(initialPage)
        // The detail goes above whatever is on top, so back from it leads to that page. For
        // example, adding initialDetail "cell_dictionaries" gives main → dictionary →
        // cell_dictionaries.
        if (initialDetail != null) navController.navigate(initialDetail)
        initialPagesOpened = true
    }
    // Restarts only when the request key changes by equals, so each new request navigates once and
    // recomposing with the same request does not. A null request navigates nowhere.
    LaunchedEffect(navigationRequest) {
        navigationRequest?.let { navController.navigate(it.route) }
    }
    // Back on the root page leaves the settings (or closes the panel); elsewhere the graph pops.
    val entry by navController.currentBackStackEntryAsState()
    // Enabled only when the current page has nothing beneath it. On deeper pages it is off, so
    // back falls through to the NavHost's own popping, and it also stays off before the graph has
    // any entry.
    BackHandler(enabled = entry != null && navController.previousBackStackEntry == null) {
        (onClose ?: onBack)()
    }
}

/**
 * The settings navigation graph, one destination per route. Route strings here must match the
 * navigate calls exactly, including query and path templates: a mismatch fails only when that
 * navigate call runs.
 */
internal fun NavGraphBuilder.settingsGraph(
    settingsNavController: NavHostController,
    settingsThemeForward: () -> Unit,
) {
    // Home rows pass their route straight to navigate, so each must be a graph route. Search hits
    // go through openSettingsSearchEntry instead, which also gets the context.
    composable(
        "main",
    ) {
        val context = LocalContext.current
        SettingsMainScreen(
            onToTheme = { settingsNavController.navigate("theme") },
            onToTypingStats = { settingsNavController.navigate("typing_stats") },
            onNavigate = { route -> settingsNavController.navigate(route) },
            onOpenSearchEntry = { entry -> openSettingsSearchEntry(entry, settingsNavController, context) },
        )
    }
    // Each page's back button calls navigateUp, popping to the page beneath it. System back on the
    // root page is handled by SettingsScreen's BackHandler.
    composable(
        "typing_stats",
    ) {
        TypingStatsScreen(onBack = { settingsNavController.navigateUp() })
    }
    composable(
        "hardware_keyboard",
    ) {
        HardwareKeyboardScreen(
            onBack = { settingsNavController.navigateUp() },
            onToLayoutDisplay = { settingsNavController.navigate("layout_display") },
        )
    }
    composable(
        "languages",
    ) {
        // The market button here opens the model tab, while the schema pages' market buttons open
        // the scheme tab.
        LanguagesScreen(
            onBack = { settingsNavController.navigateUp() },
            onToLangChinese = { settingsNavController.navigate("chinese_input") },
            onToLangEnglish = { settingsNavController.navigate("english_input") },
            onToLangDoublePinyin = { settingsNavController.navigate("double_pinyin") },
            onToSchema = { settingsNavController.navigate("schema") },
            onToSchemaImport = { settingsNavController.navigate("schema_import") },
            onToMarket = { settingsNavController.navigate("market?tab=model") },
            onToModelLocal = { settingsNavController.navigate("model_local") },
            onToSmartPrediction = { settingsNavController.navigate("smart_prediction") },
            onToSpeechToText = { settingsNavController.navigate("speech_to_text") },
        )
    }
    composable(
        "chinese_input",
    ) {
        // The title is what LanguageInputSettingsScreen switches on, so it must match there
        // character for character; this one takes that function's else branch.
        LanguageInputSettingsScreen(
            onBack = { settingsNavController.navigateUp() },
            title = "中文输入设置",
            translationSettingsVisible = false,
        )
    }
    composable(
        "english_input",
    ) {
        LanguageInputSettingsScreen(
            onBack = { settingsNavController.navigateUp() },
            title = "英文输入设置",
            translationSettingsVisible = false,
        )
    }
    composable(
        "double_pinyin",
    ) {
        LanguageInputSettingsScreen(
            onBack = { settingsNavController.navigateUp() },
            title = "双拼设置",
        )
    }
    composable(
        "schema",
    ) {
        PluginEntries.SchemaSettingsContent(
            onBack = { settingsNavController.navigateUp() },
            onMarket = { settingsNavController.navigate("market?tab=scheme") },
        )
    }
    composable(
        "schema_import",
    ) {
        // Same content as "schema" with openImport set, so two routes reach one page in two
        // starting states.
        PluginEntries.SchemaSettingsContent(
            onBack = { settingsNavController.navigateUp() },
            onMarket = { settingsNavController.navigate("market?tab=scheme") },
            openImport = true,
        )
    }
    // The tab argument is optional and nullable, so both "market" and
    // "market?tab=model" resolve to this route.
    composable(
        route = "market?tab={tab}",
        arguments =
            listOf(
                navArgument("tab") {
                    // Read through marketTab. "market?tab=scheme" gives tab "scheme", which is 0;
                    // a bare "market" gives null, which is 0; and "market?tab=7" parses to 7,
                    // which is coerced to 2.
                    type = NavType.StringType
                    nullable = true
                    defaultValue = null
                },
            ),
    ) { entry ->
        GuideText.MarketHubContent(
            onBack = { settingsNavController.navigateUp() },
            onToSchemeDetail = { schemeId -> settingsNavController.navigate("schema_market_detail/${Uri.encode(schemeId)}") },
            onToModelDetail = { modelId -> settingsNavController.navigate("model_market_detail/${Uri.encode(modelId)}") },
            onToPlugin = { pluginId -> settingsNavController.navigate(PluginEntries.pluginPageRoute(pluginId)) },
            tab = marketTab(entry.arguments?.getString("tab")),
        )
    }
    composable(
        "model_local",
    ) {
        GuideText.ModelLocalContent(onBack = { settingsNavController.navigateUp() })
    }
    // The scheme id travels as one path segment. Callers Uri.encode it so an id holding "/" or "?"
    // stays in that segment, and navigation decodes it before getString. If the argument is
    // missing, the page draws nothing rather than throwing.
    composable(
        route = "schema_market_detail/{schemeId}",
        arguments = listOf(navArgument("schemeId") { type = NavType.StringType }),
    ) { entry ->
        val schemeId = entry.arguments?.getString("schemeId") ?: return@composable
        GuideText.MarketSchemeDetailContent(schemeId, onBack = { settingsNavController.navigateUp() })
    }
    composable(
        route = "model_market_detail/{modelId}",
        arguments = listOf(navArgument("modelId") { type = NavType.StringType }),
    ) { entry ->
        val modelId = entry.arguments?.getString("modelId") ?: return@composable
        GuideText.MarketModelDetailContent(modelId, onBack = { settingsNavController.navigateUp() })
    }
    composable(
        route = "plugin_detail/{pluginId}",
        arguments = listOf(navArgument("pluginId") { type = NavType.StringType }),
    ) { entry ->
        val pluginId = entry.arguments?.getString("pluginId") ?: return@composable
        PluginDetailScreen(
            pluginId = pluginId,
            onBack = { settingsNavController.navigateUp() },
            onOpenSettings = { id -> settingsNavController.navigate("plugin_settings/$id") },
        )
    }

    // onCreateCustomTheme is the caller's settingsThemeForward lambda, not a graph route.
    composable(
        route = "theme",
    ) {
        ThemeScreen(
            onBack = { settingsNavController.navigateUp() },
            onCreateCustomTheme = settingsThemeForward,
        )
    }
    composable(
        // 插件页
        route = "plugins",
    ) {
        PluginsScreen(
            onBack = { settingsNavController.navigateUp() },
            onPluginClick = { pluginId -> settingsNavController.navigate("plugin_detail/$pluginId") },
            onPluginSettings = { pluginId -> settingsNavController.navigate("plugin_settings/$pluginId") },
        )
    }
    composable(
        route = "plugin_settings/{pluginId}",
        arguments = listOf(navArgument("pluginId") { type = NavType.StringType }),
    ) { entry ->
        val pluginId = entry.arguments?.getString("pluginId") ?: return@composable
        PluginSettingsScreen(
            pluginId = pluginId,
            onBack = { settingsNavController.navigateUp() },
            onToScheme = { scheme ->
                settingsNavController.navigate("schema_market_detail/${Uri.encode(scheme)}")
            },
            onToCellDictionaries = { settingsNavController.navigate("cell_dictionaries") },
        )
    }
    composable("performance") {
        PerformancePage(
            onBack = { settingsNavController.navigateUp() },
            onToKeyEffect = { settingsNavController.navigate("key_effect") },
        )
    }
    composable("key_effect") {
        KeyEffectPage(onBack = { settingsNavController.navigateUp() })
    }
    // page is an optional query argument, so "layout_display" (page null) and the
    // "?page=key_tips", "?page=gestures" and "?page=candidates" routes named in the search index
    // all land on this one destination.
    composable(
        route = "layout_display?page={page}",
        arguments =
            listOf(
                navArgument("page") {
                    type = NavType.StringType
                    nullable = true
                    defaultValue = null
                },
            ),
    ) { entry ->
        val context = LocalContext.current
        // Its links go through openSettingsTarget, so a layout page can open the custom layout
        // activity as well as any graph route.
        LayoutDisplaySettingsContent(
            page = entry.arguments?.getString("page"),
            onBack = { settingsNavController.navigateUp() },
            onNavigate = { route -> openSettingsTarget(context, settingsNavController, route) },
        )
    }
    // One route per layout input category.
    LayoutInputCategory.entries
        .forEach { cat ->
            composable(cat.route) {
                // Registered in a loop, one destination per LayoutInputCategory entry under that
                // entry's route. onCategory moves between sibling categories by pushing, so each
                // jump adds one back step.
                GuideText.LayoutInputSettingsContent(
                    category = cat,
                    onBack = { settingsNavController.navigateUp() },
                    onCategory = { other -> settingsNavController.navigate(other.route) },
                )
            }
        }
    composable(
        route = "glide_contribute",
    ) {
        GlideContribute(onBack = { settingsNavController.navigateUp() })
    }
    composable(
        route = "smart_prediction",
    ) {
        SmartPredictionScreen(
            onBack = { settingsNavController.navigateUp() },
        )
    }
    // The models button opens the market's model tab, the same route the languages page uses.
    composable("speech_to_text") {
        SpeechToTextScreen(
            onBack = { settingsNavController.navigateUp() },
            onToModels = { settingsNavController.navigate("market?tab=model") },
        )
    }
    composable(
        // 词典设置
        route = "dictionary",
    ) {
        DictionariesScreen(
            onBack = { settingsNavController.navigateUp() },
            onContribute = { settingsNavController.navigate("dict_contribute") },
            onCellDictionaries = { settingsNavController.navigate("cell_dictionaries") },
        )
    }
    composable(
        route = "dict_contribute",
    ) {
        DictContributeScreen(onBack = { settingsNavController.navigateUp() })
    }
    composable(
        route = "cell_dictionaries",
    ) {
        CellDictionariesScreen(onBack = { settingsNavController.navigateUp() })
    }
    composable(
        route = "rime_file_browser",
    ) {
        RimeFileBrowserScreen(onBack = { settingsNavController.navigateUp() })
    }
    composable(
        route = "clipboard_sync",
    ) {
        ClipboardSyncScreen(
            onBack = { settingsNavController.navigateUp() },
            onToPanel = { settingsNavController.navigate("clipboard_panel") },
            onToGroups = { settingsNavController.navigate("clipboard_groups") },
        )
    }
    composable(
        route = "clipboard_panel",
    ) {
        ClipboardPanelScreen(
            onBack = { settingsNavController.navigateUp() },
        )
    }
    composable(
        route = "clipboard_groups",
    ) {
        ClipboardGroupsScreen(
            onBack = { settingsNavController.navigateUp() },
        )
    }
    composable(
        route = "keyboard_resize",
    ) {
        KeyboardResizeScreen(
            onBack = { settingsNavController.navigateUp() },
        )
    }
    composable(
        route = "toolbar_arrange",
    ) {
        ToolbarArrangeScreen(
            onBack = { settingsNavController.navigateUp() },
        )
    }
    // Unlike the layout page, these links go straight to navigate, so each must be a graph route.
    composable("other_settings") {
        GuideText.OtherSettingsContent(
            onBack = { settingsNavController.navigateUp() },
            onNavigate = { route -> settingsNavController.navigate(route) },
        )
    }
    composable("backup") {
        BackupSettingsScreen(onBack = { settingsNavController.navigateUp() })
    }
    composable("about") {
        AboutScreen(
            onBack = { settingsNavController.navigateUp() },
            onLicenses = { settingsNavController.navigate("licenses") },
            onAcknowledgements = { settingsNavController.navigate("credits") },
            onReleaseNotes = { settingsNavController.navigate("release_notes") },
            onPrivacy = { settingsNavController.navigate("privacy") },
            onLogViewer = { settingsNavController.navigate("log_viewer") },
            onStorage = { settingsNavController.navigate("storage_space") },
        )
    }
    // Key effect and vibration both open "key_effect". onOpenRoute accepts any route the guide
    // names, such as "performance" from its body.
    composable(
        route = "setup_guide",
    ) {
        SetupGuideScreen(
            onBack = { settingsNavController.navigateUp() },
            onToKeyEffect = { settingsNavController.navigate("key_effect") },
            onToVibration = { settingsNavController.navigate("key_effect") },
            onOpenRoute = { route -> settingsNavController.navigate(route) },
        )
    }
    // The storage page links to three pages that also have their own entries: dictionary,
    // model_local and log_viewer.
    composable(
        route = "storage_space",
    ) {
        PluginEntries.StorageSpaceScreen(
            onBack = { settingsNavController.navigateUp() },
            onToDictionaries = { settingsNavController.navigate("dictionary") },
            onToModels = { settingsNavController.navigate("model_local") },
            onToLogs = { settingsNavController.navigate("log_viewer") },
        )
    }
    composable("log_viewer") {
        GuideText.LogViewerScreen(onBack = { settingsNavController.navigateUp() })
    }
    composable("handwriting_settings") {
        HandwritingSettingsScreen(
            onBack = { settingsNavController.navigateUp() },
            onToContribute = { settingsNavController.navigate("handwriting_contribute") },
            onToTraining = { settingsNavController.navigate("handwriting_training") },
        )
    }
    composable("handwriting_contribute") {
        HandwritingContributeScreen(
            onBack = { settingsNavController.navigateUp() },
        )
    }
    composable("handwriting_training") {
        GuideText.HandwritingTrainingScreen(onBack = { settingsNavController.navigateUp() }, contribute = false)
    }
    composable("privacy") {
        PrivacyPolicyContent(onBack = { settingsNavController.navigateUp() })
    }
    composable("licenses") {
        LicenseListScreen(onBack = { settingsNavController.navigateUp() })
    }
    composable("credits") {
        AcknowledgementsScreen(onBack = { settingsNavController.navigateUp() })
    }
    composable("release_notes") {
        ReleaseNotesScreen(
            onBack = { settingsNavController.navigateUp() },
            onViewLicenses = { settingsNavController.navigate("licenses") },
        )
    }
}

/**
 * Opens a settings target: "activity:custom_layout" is the letter layout editor, an activity of its
 * own rather than a route; any other target is navigated to.
 */
internal fun openSettingsTarget(context: Context, navController: NavHostController, target: String) {
    // Only an exact match opens the activity. Any other string, a misspelled activity target
    // included, goes to navigate and must be a graph route.
    if (target == "activity:custom_layout") {
        context.startActivity(Intent(context, CustomLayoutActivity::class.java))
    } else {
        navController.navigate(target)
    }
}

/** The market tab a route names ("scheme", "model" or "plugin", or its index), 0 when absent. */
internal fun marketTab(tab: String?): Int = when (tab) {
    "scheme" -> 0
    "model" -> 1
    "plugin" -> 2
    else -> tab?.toIntOrNull()?.coerceIn(0, 2) ?: 0
}
