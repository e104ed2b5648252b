package com.melrorio.xime.ui.settings

import android.content.Intent
import android.provider.Settings
import androidx.activity.compose.BackHandler
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import com.melrorio.xime.settings.SettingsPreferences

/**
 * The settings pages: a navigation graph over every settings route (see [SettingsSearchCallback]).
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
    val context = LocalContext.current
    val navController = rememberNavController()
    val root = if (fromKeyboard || onClose != null) initialPage else "main"
    val graph = remember(navController) {
        SettingsSearchCallback(
            navController,
            { navController.navigate("rime_file_browser") },
            SettingsPreferences.getCurrentSchema(context),
            {
                context.startActivity(Intent(Settings.ACTION_INPUT_METHOD_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            },
        )
    }
    CompositionLocalProvider(LocalSettingsSearchAnchors provides true) {
        NavHost(navController, startDestination = root) { graph(this) }
    }
    LaunchedEffect(navController) {
        if (root != initialPage) navController.navigate(initialPage)
        if (initialDetail != null) navController.navigate(initialDetail)
    }
    LaunchedEffect(navigationRequest) {
        navigationRequest?.let { navController.navigate(it.route) }
    }
    // Back on the root page leaves the settings (or closes the panel); elsewhere the graph pops.
    val entry by navController.currentBackStackEntryAsState()
    BackHandler(enabled = entry != null && navController.previousBackStackEntry == null) {
        (onClose ?: onBack)()
    }
}
