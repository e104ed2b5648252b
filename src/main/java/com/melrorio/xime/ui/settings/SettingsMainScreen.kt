/*
 * Builds the settings home screen. SettingsMainScreen turns each entry into a route string or a
 * caller's callback and passes them to SettingsMainContent. SettingsMainContent gathers live state
 * and hands it to SettingsMainBody inside a Scaffold: the entry status, the updater state, whether
 * the offline model is ready, bytes waiting for Wi-Fi and the soft-keyboard inset. The
 * typing-stats row and the title entry read TypingStats again on every resume. The shared counter
 * typingStatsSwitched, bumped by the toggle, makes the title entry reload as soon as stats are
 * switched.
 */
package com.melrorio.xime.ui.settings

import android.content.Context
import android.hardware.input.InputManager
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.ime
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.QueryStats
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.rememberTopAppBarState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import com.melrorio.xime.R
import com.melrorio.xime.model.DefaultModelInstaller
import com.melrorio.xime.settings.FrostedGlassPreferences
import com.melrorio.xime.settings.PerformanceCosts
import com.melrorio.xime.settings.SettingsPreferences
import com.melrorio.xime.stats.TypingStats
import com.melrorio.xime.stats.TypingStatsData
import com.melrorio.xime.stats.TypingStatsText
import com.melrorio.xime.ui.i18n.Text
import com.melrorio.xime.ui.theme.KeyboardThemes
import com.melrorio.xime.update.AppUpdater

/**
 * The sub-page shown inside the home screen. SettingsMainContent keeps it with rememberSaveable,
 * starting at Home, so the chosen page survives configuration changes.
 */
private enum class SettingsMainPage { Home, BasicSettings, OutputSettings, PandaSettings }

// ── 打字统计 ──

val typingStatsSwitched = mutableIntStateOf(0)

/**
 * Collects the screen's state and wires the top bar and body together. The top bar's scroll
 * behavior is shared with the body, so scrolling the body collapses the bar.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SettingsMainContent(
    onBrand: () -> Unit,
    onSetup: () -> Unit,
    onApkg: () -> Unit,
    onSettings: () -> Unit,
    onKeyFeedback: () -> Unit,
    onSchemas: () -> Unit,
    onColors: () -> Unit,
    onDictionary: () -> Unit,
    onPlugins: () -> Unit,
    onStt: () -> Unit,
    onTtsVoices: () -> Unit,
    onClipboard: () -> Unit,
    onOcr: () -> Unit,
    onToolbar: () -> Unit,
    onUpdates: () -> Unit,
    onBack: () -> Unit,
    onOpenParty: (com.melrorio.xime.plugin.BuiltinPlugin) -> Unit,
    onNavigate: (String) -> Unit = {},
    onOpenSearchEntry: (SettingsSearchEntry) -> Unit = { SettingsSearchFocus.open(it); onNavigate(it.target) },
) {
    val context = LocalContext.current
    // Unlike the remember-ed values below, this page choice is saved and restored with the
    // instance state.
    val pageState = rememberSaveable { mutableStateOf(SettingsMainPage.Home) }
    // Read during composition so the first frame already has a status. The resume loop below reads
    // it again, including on the first resume.
    var mainEntryStatus by remember { mutableStateOf(readMainEntryStatus(context)) }
    val lifecycle = LocalLifecycleOwner.current.lifecycle
    LaunchedEffect(lifecycle) {
        // Re-read the entry status each time the screen comes back to the foreground.
        lifecycle.repeatOnLifecycle(Lifecycle.State.RESUMED) {
            mainEntryStatus = readMainEntryStatus(context)
        }
    }
    // collectAsState recomposes the screen whenever the installer or updater flow emits.
    val waitingForWifiBytes by DefaultModelInstaller.waitingForWifiBytes.collectAsState()
    val updateState by AppUpdater.state.collectAsState()
    // Keyed on Unit, so this runs once each time the screen enters composition, not on every
    // resume.
    LaunchedEffect(Unit) {
        AppUpdater.checkIfDue(context)
    }
    // Starts as false and is set by the effect below. The first frame always shows the model as
    // not ready until isInstalled returns.
    var offlineModelReady by remember { mutableStateOf(false) }
    LaunchedEffect(Unit) {
        offlineModelReady = DefaultModelInstaller.isInstalled(context)
    }
    // The bottom IME inset in pixels, converted to dp. It is 0 while the soft keyboard is hidden.
    val imeHeight = with(LocalDensity.current) {
        WindowInsets.ime.getBottom(this).toDp()
    }
    val scrollBehavior = TopAppBarDefaults.exitUntilCollapsedScrollBehavior(
        rememberTopAppBarState(),
    )
    Scaffold(
        modifier = Modifier.fillMaxSize(),
        topBar = { SettingsMainTopBar(scrollBehavior) { onNavigate("typing_stats") } },
        containerColor = MaterialTheme.colorScheme.surface,
    ) { innerPadding ->
        SettingsMainBody(
            scrollBehavior = scrollBehavior,
            imeHeight = imeHeight,
            onOpenParty = onOpenParty,
            onBack = onBack,
            onOpenUpdates = onUpdates,
            onOpenOcr = onOcr,
            onOpenSetup = onSetup,
            pageState = pageState,
            waitingForWifiBytes = waitingForWifiBytes,
            context = context,
            updateState = updateState,
            onOpenClipboard = onClipboard,
            onOpenKeyFeedback = onKeyFeedback,
            onOpenApkg = onApkg,
            onOpenSettings = onSettings,
            onOpenSchemas = onSchemas,
            onOpenStt = onStt,
            onOpenTtsVoices = onTtsVoices,
            offlineModelReady = offlineModelReady,
            mainEntryStatus = mainEntryStatus,
            innerPadding = innerPadding,
            onNavigate = onNavigate,
            onOpenSearchEntry = onOpenSearchEntry,
        )
    }
}

/**
 * A toggle for typing stats that also opens the stats page. The switch reflects the stored
 * setting, which is re-read on each resume in case another screen changed it.
 */
@Composable
fun TypingStatsSmartRow(onOpen: () -> Unit) {
    val context = LocalContext.current
    val lifecycle = LocalLifecycleOwner.current.lifecycle
    var enabled by remember { mutableStateOf(TypingStats.isEnabled(context)) }
    LaunchedEffect(lifecycle) {
        lifecycle.repeatOnLifecycle(Lifecycle.State.RESUMED) {
            enabled = TypingStats.isEnabled(context)
        }
    }
    SettingsToggleItem(
        Icons.Outlined.QueryStats,
        "打字统计",
        "只在本机记字数、速度和码长，不记内容",
        enabled,
        { checked ->
            TypingStats.setEnabled(context, checked)
            // Updates the local state at once instead of waiting for the next resume to re-read
            // it.
            enabled = checked
            // Bumping the shared counter changes a key of TypingStatsTitleEntry's effect, which
            // restarts it and loads a fresh snapshot.
            typingStatsSwitched.intValue++
        },
        onOpen,
        true,
        searchKey = "打字统计",
        performanceCost = PerformanceCosts.Item.TYPING_STATS,
    )
}

/** Shows nothing until typing stats have been loaded. */
@Composable
fun TypingStatsTitleEntry(onOpen: () -> Unit) {
    val context = LocalContext.current
    val lifecycle = LocalLifecycleOwner.current.lifecycle
    var data by remember { mutableStateOf<TypingStatsData?>(null) }
    // When either key changes, the running loop is cancelled and relaunched. While resumed, this
    // reads a new snapshot immediately, and also after each later resume.
    LaunchedEffect(lifecycle, typingStatsSwitched.intValue) {
        lifecycle.repeatOnLifecycle(Lifecycle.State.RESUMED) {
            data = TypingStats.snapshot(context)
        }
    }
    // While no snapshot has loaded, the function returns early and composes nothing, not even the
    // button.
    val stats = data ?: return
    val today = TypingStats.today()
    TextButton(onClick = onOpen) {
        TypingStatsTitleLabel(stats, today)
    }
}

/** The writer's title for all characters typed so far, and today's count. */
@Composable
fun TypingStatsTitleLabel(stats: TypingStatsData, today: Int) {
    val total = stats.total[TypingStatsData.TYPED]
    // Picks the last title in list order whose min is at most total. With mins 0, 1000 and 10000
    // and a total of 2500, that is the second title. last throws if no title matches, for example
    // if every min is above total.
    val title = TypingStatsText.titles.last { it.min <= total }
    Text(
        "${title.badge} ${title.name} · 今日 ${TypingStatsText.count(stats.chars(today))} 字",
        style = MaterialTheme.typography.labelLarge,
    )
}

/**
 * Reads each part of the home-screen status synchronously. It is called during composition and on
 * every resume. The constructor arguments are positional: theme label, enabled flag, selected
 * flag, physical keyboard flag, speech-to-text flag.
 */
fun readMainEntryStatus(context: Context): MainEntryStatus {
    // If the input service is missing, the device list is empty. getInputDevice can return null
    // for an id whose device has gone, and filterNotNull drops it. hasPhysicalTextKeyboard later
    // counts only non-virtual alphabetic keyboards.
    val inputDevices = (context.getSystemService(Context.INPUT_SERVICE) as? InputManager)
        ?.let { manager -> manager.inputDeviceIds.map { deviceId -> manager.getInputDevice(deviceId) }.filterNotNull() }
        .orEmpty()
    val themeName = KeyboardThemes.getThemeById(SettingsPreferences.getKeyboardTheme(context)).name
    val isDark = FrostedGlassPreferences.isDark(context)
    // The glass profile is chosen for the current dark or light appearance, so the label can
    // differ between the two.
    val glassEnabled = FrostedGlassPreferences.readProfiles(context).forAppearance(isDark).enabled
    return MainEntryStatus(
        // theme
        if (glassEnabled) {
            // The theme name is passed as the format argument of the glass-suffix string.
            context.getString(R.string.status_glass_suffix, themeName)
        } else {
            themeName
        },
        isCyimeEnabled(context),
        isCyimeSelected(context),
        // a physical keyboard is connected
        inputDevices.hasPhysicalTextKeyboard(),
        SettingsPreferences.isSttEnabled(context),
    )
}

/**
 * The settings home page (route "main"). Every row opens its page through [onNavigate]; the theme
 * and typing-stats entries go through their own callbacks, a search result through [onOpenSearchEntry].
 */
@Composable
fun SettingsMainScreen(
    onToTheme: () -> Unit,
    onToTypingStats: () -> Unit,
    onNavigate: (String) -> Unit,
    onOpenSearchEntry: (SettingsSearchEntry) -> Unit = { SettingsSearchFocus.open(it); onNavigate(it.target) },
) {
    // Maps every entry to a route. The onNavigate wrapper intercepts "typing_stats" and "theme"
    // and sends them to their own callbacks, so the top bar's stats action and any "theme" route
    // bypass the caller's onNavigate. Every other route passes through unchanged. Plugin entries
    // become "plugin_settings/" followed by the plugin id.
    SettingsMainContent(
        onBrand = { onNavigate("about") },
        onSetup = { onNavigate("setup_guide") },
        onApkg = { onNavigate("layout_display") },
        onSettings = { onNavigate("other_settings") },
        onKeyFeedback = { onNavigate("key_effect") },
        onSchemas = { onNavigate("languages") },
        onColors = onToTheme,
        onDictionary = { onNavigate("dictionary") },
        onPlugins = { onNavigate("plugins") },
        onStt = { onNavigate("speech_to_text") },
        onTtsVoices = { onNavigate("market?tab=model") },
        onClipboard = { onNavigate("clipboard_sync") },
        onOcr = { onNavigate("plugins") },
        onToolbar = { onNavigate("toolbar_arrange") },
        onUpdates = { onNavigate("release_notes") },
        onBack = {},
        onOpenParty = { plugin -> onNavigate("plugin_settings/" + plugin.id) },
        onNavigate = { route -> if (route == "typing_stats") onToTypingStats() else if (route == "theme") onToTheme() else onNavigate(route) },
        onOpenSearchEntry = onOpenSearchEntry,
    )
}

/** True when one of the devices is a physical (not virtual) keyboard with letter keys. */
private fun List<android.view.InputDevice>.hasPhysicalTextKeyboard(): Boolean =
    any { !it.isVirtual && it.keyboardType == android.view.InputDevice.KEYBOARD_TYPE_ALPHABETIC }
