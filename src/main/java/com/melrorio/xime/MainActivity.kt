package com.melrorio.xime

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.foundation.background
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.unit.dp
import androidx.core.view.WindowInsetsControllerCompat
import com.melrorio.xime.security.InstallIntegrityWarning
import com.melrorio.xime.settings.SettingsPreferences
import com.melrorio.xime.ui.i18n.ProvideUiTranslations
import com.melrorio.xime.ui.settings.LaunchAdEasterEgg
import com.melrorio.xime.ui.settings.PluginEntries
import com.melrorio.xime.ui.settings.SettingsNavigationRequest
import com.melrorio.xime.ui.settings.SettingsScreen
import com.melrorio.xime.ui.settings.SettingsWidthLimit
import com.melrorio.xime.ui.settings.SetupGuideScreen
import com.melrorio.xime.ui.settings.SetupWizardScreen
import com.melrorio.xime.ui.theme.XimeTheme

/**
 * The settings app: the setup wizard until setup is complete, then the setup guide, then the
 * settings pages. The keyboard and others open a page through the intent extras below.
 */
class MainActivity : ComponentActivity() {
    /** A settings page to open; each request carries a new id, so the same route can be asked twice. */
    var settingsNavigationRequest by mutableStateOf<SettingsNavigationRequest?>(null)
    private var navigationRequestIds = 0

    /** Opens [route] in the settings graph. */
    fun openSettingsPage(route: String) {
        settingsNavigationRequest = SettingsNavigationRequest(route, ++navigationRequestIds)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        val activity = this
        val prefs = SettingsPreferences.getPrefsPublic(this)
        val initialPage = intent.getStringExtra(EXTRA_PAGE) ?: "main"
        val initialDetail = intent.getStringExtra(EXTRA_DETAIL)
        val fromKeyboard = intent.getBooleanExtra(EXTRA_FROM_KEYBOARD, false)
        setContent {
            ProvideUiTranslations {
                val darkModeState = remember { mutableIntStateOf(SettingsPreferences.getDarkMode(activity)) }
                val themeState = remember { mutableStateOf(SettingsPreferences.getKeyboardTheme(activity)) }
                // Dark mode and theme follow the preferences while the activity shows.
                DisposableEffect(prefs) {
                    val listener = MainActivityExternalSyntheticLambda9(0, themeState, activity, darkModeState)
                    prefs.registerOnSharedPreferenceChangeListener(listener)
                    onDispose { prefs.unregisterOnSharedPreferenceChangeListener(listener) }
                }
                // 0 = light, 1 = dark, anything else follows the system setting
                val dark = when (darkModeState.intValue) {
                    0 -> false
                    1 -> true
                    else -> isSystemInDarkTheme()
                }
                val setupWizard = rememberSaveable { mutableStateOf(!prefs.getBoolean("setup_completed", false)) }
                val setupGuide = rememberSaveable { mutableStateOf(false) }
                val schemaSettings = rememberSaveable { mutableStateOf(false) }
                val easterEgg = remember { prefs.getBoolean("launch_ad_easter_egg", false) }
                XimeTheme(dark, themeState.value) {
                    MainContent(dark, easterEgg, setupWizard, setupGuide, schemaSettings, initialPage, initialDetail, fromKeyboard)
                }
            }
        }
    }

    @Composable
    private fun MainContent(
        dark: Boolean,
        easterEgg: Boolean,
        setupWizard: MutableState<Boolean>,
        setupGuide: MutableState<Boolean>,
        schemaSettings: MutableState<Boolean>,
        initialPage: String,
        initialDetail: String?,
        fromKeyboard: Boolean,
    ) {
        val view = LocalView.current
        if (!view.isInEditMode) {
            // Dark theme means light bar icons; re-applied when the theme flips.
            DisposableEffect(view, dark) {
                WindowInsetsControllerCompat(window, view).apply {
                    isAppearanceLightStatusBars = !dark
                    isAppearanceLightNavigationBars = !dark
                }
                onDispose {}
            }
        }
        // Without a navigation bar inset the strip below is 32 dp tall.
        val navBar = with(LocalDensity.current) { WindowInsets.navigationBars.getBottom(this).toDp() }
            .let { if (it <= 0.dp) 32.dp else it }
        Box(Modifier.fillMaxSize()) {
            SettingsWidthLimit {
                when {
                    setupWizard.value -> Box(Modifier.fillMaxSize()) {
                        // The wizard stays interactive only while the schema panel is closed.
                        SetupWizardScreen(
                            !schemaSettings.value,
                            `MainActivity$$ExternalSyntheticLambda10`(schemaSettings, 0),
                        ) {
                            setupWizard.value = false
                            setupGuide.value = true
                        }
                        if (schemaSettings.value) {
                            PluginEntries.SettingsScreen(
                                "schema", null, false, ::finish, `MainActivity$$ExternalSyntheticLambda10`(schemaSettings, 20),
                            )
                        }
                    }
                    setupGuide.value -> PluginEntries.SetupGuideScreen(
                        true,
                        `MainActivity$$ExternalSyntheticLambda10`(setupGuide, 21),
                        null,
                    ) { route ->
                        setupGuide.value = false
                        openSettingsPage(route)
                    }
                    else -> PluginEntries.SettingsScreen(
                        initialPage, initialDetail, fromKeyboard, ::finish, null, settingsNavigationRequest,
                    )
                }
            }
            InstallIntegrityWarning()
            // A strip as tall as the navigation bar fades the page into it: 10% white on dark,
            // 10% black on light.
            Box(
                Modifier
                    .align(Alignment.BottomCenter)
                    .fillMaxWidth()
                    .height(navBar)
                    .background(
                        Brush.verticalGradient(
                            listOf(Color.Transparent, (if (dark) Color.White else Color.Black).copy(alpha = 0.1f)),
                        ),
                    ),
            )
            LaunchAdEasterEgg(easterEgg, setupGuide.value || setupWizard.value)
        }
    }

    companion object {
        /** Route of the settings page to open first ("main" when absent). */
        const val EXTRA_PAGE = "settings_page"

        /** An id the first page opens in detail (a plugin, scheme or model). */
        const val EXTRA_DETAIL = "settings_detail"

        /** Set when the keyboard opened the page: back then leaves the app instead of going home. */
        const val EXTRA_FROM_KEYBOARD = "from_keyboard"
    }
}

/** Keeps [darkMode] and [theme] in step with the settings while [activity] shows. */
fun mainActivityEffect(
    activity: ComponentActivity,
    darkMode: MutableIntState,
    theme: MutableState<String>,
): DisposableEffectScope.() -> DisposableEffectResult = {
    val prefs = SettingsPreferences.getPrefsPublic(activity)
    val listener = MainActivityExternalSyntheticLambda9(1, theme, activity, darkMode)
    prefs.registerOnSharedPreferenceChangeListener(listener)
    onDispose { prefs.unregisterOnSharedPreferenceChangeListener(listener) }
}
