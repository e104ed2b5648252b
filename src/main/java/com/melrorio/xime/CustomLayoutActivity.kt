package com.melrorio.xime

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Surface
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.core.view.WindowInsetsControllerCompat
import com.melrorio.xime.settings.InputLanguage
import com.melrorio.xime.settings.SettingsPreferences
import com.melrorio.xime.ui.i18n.ProvideUiTranslations
import com.melrorio.xime.ui.settings.SettingsWidthLimit

class CustomLayoutActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContent {
            ProvideUiTranslations {
                val activity = this@CustomLayoutActivity

                // Read from preferences only on first composition, not on every recomposition.
                val darkModeState = remember {
                    mutableIntStateOf(SettingsPreferences.getDarkMode(activity))
                }
                val keyboardThemeState = remember { mutableStateOf(SettingsPreferences.getKeyboardTheme(activity)) }
                // Built once per activity, so the effect passed to DisposableEffect keeps the same
                // two states. Keyed on Unit, it starts on first composition and is disposed only
                // when this content leaves composition.
                val observerEffect = remember(activity) {
                    mainActivityEffect(activity, darkModeState, keyboardThemeState)
                }
                DisposableEffect(Unit, observerEffect)

                // 0 = light, 1 = dark, anything else follows the system setting
                val isDarkTheme = when (darkModeState.intValue) {
                    0 -> false
                    1 -> true
                    else -> isSystemInDarkTheme()
                }

                // Keyed on isDarkTheme so a theme change yields a new lambda, and SideEffect
                // reapplies it after every committed composition. Dark theme means light bar
                // icons.
                val statusBarEffect = remember(activity, isDarkTheme) {
                    {
                        val window = activity.window
                        WindowInsetsControllerCompat(window, window.decorView).apply {
                            isAppearanceLightStatusBars = !isDarkTheme
                            isAppearanceLightNavigationBars = !isDarkTheme
                        }
                        // The explicit Unit makes the lambda a () -> Unit, which SideEffect
                        // requires; otherwise it would return the controller from apply.
                        Unit
                    }
                }
                SideEffect(statusBarEffect)

                XimeTheme(isDarkTheme, keyboardThemeState.value) {
                    Surface(modifier = Modifier.fillMaxSize()) {
                        SettingsWidthLimit {
                            val theme = keyboardThemeState.value
                            // A missing extra leaves menuLanguage and symbolTarget null and
                            // editSymbols false.
                            val menuLanguage = activity.intent
                                .getStringExtra("layout_menu_language")
                                ?.let(InputLanguage::fromId)
                            val editSymbols = activity.intent.getBooleanExtra("edit_symbols", false)
                            val symbolTarget = activity.intent.getStringExtra("symbol_target")
                            // Only create a new layout on a fresh start, not after recreation
                            val createLayout = savedInstanceState == null &&
                                activity.intent.getBooleanExtra("create_layout", false)
                            // Remembered so onBack receives the same function reference on each
                            // recomposition.
                            val closeActivity = remember(activity) {
                                activity::finish
                            }
                            CustomLayoutManager(
                                theme = theme,
                                isDarkTheme = isDarkTheme,
                                createLayout = createLayout,
                                editSymbols = editSymbols,
                                symbolTarget = symbolTarget,
                                menuLanguage = menuLanguage,
                                onBack = closeActivity
                            )
                        }
                    }
                }
            }
        }
    }
}
