/*
 * Builds the composable bodies that settings uses as navigation destinations and as pager pages.
 * The two destination builders capture a NavHostController and create their back callbacks through
 * settingsNavigationAction, remembered per controller so that recomposition keeps the same
 * callback. The pager builder looks up a preview page by index and derives a frosted glass config
 * from that page's appearance and the scheme id. It then hands that config to the keyboard preview
 * through a composition local.
 */
package com.melrorio.xime.ui.settings

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.pager.PagerScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.melrorio.xime.settings.FrostedGlassProfiles
import com.melrorio.xime.ui.keyboard.KeyboardInputPreferences
import com.melrorio.xime.ui.keyboard.LocalKeyboardInputPreferences
import com.melrorio.xime.ui.keyboard.legibleForTheme
import com.melrorio.xime.ui.theme.KeyboardColorScheme

/**
 * Back uses id 23 of settingsNavigationAction, which pops the back stack. onReopenInputSettings is
 * passed through unchanged.
 */
internal fun themeSettingsDestination(
    controller: NavHostController,
    onReopenInputSettings: () -> Unit,
): @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
    val onBack = remember(controller) { settingsNavigationAction(controller, 23) }
    ThemeSettingsContent(onBack, onReopenInputSettings)
}

/**
 * Back uses id 7, which pops. The third argument navigates to a chosen category's route. Its
 * lambda parameter shadows the outer category, so it opens the tapped category, not the one this
 * destination shows.
 */
internal fun layoutInputDestination(
    category: LayoutInputCategory,
    controller: NavHostController,
): @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
    val onBack = remember(controller) { settingsNavigationAction(controller, 7) }
    LayoutInputSettingsContent(
        category,
        onBack,
        remember(controller) { { category -> controller.navigate(category.route) } },
    )
}

// Renders one theme preview page, using the frosted glass profile that matches its appearance.
internal fun themePreviewPageContent(
    profiles: FrostedGlassProfiles,
    scheme: KeyboardColorScheme,
): @Composable PagerScope.(Int) -> Unit = { index ->
    val page = PREVIEW_PAGES[index]
    val isDark = page.isDark
    val config = legibleForTheme(profiles.forAppearance(isDark), scheme.id, isDark)
    Box(
        modifier = Modifier
            .fillMaxSize()
            .then(
                if (config.enabled) {
                    // Index must be a valid position in PREVIEW_PAGES, or the lookup throws. Only
                    // when the legible config enables frosted glass does the page get a 12dp
                    // rounded clip and a solid backdrop, picked dark or light by the page's isDark
                    // flag.
                    Modifier
                        .clip(RoundedCornerShape(12.dp))
                        .background(Color(if (isDark) 0xFF121214 else 0xFFF4F4F6))
                } else {
                    // A disabled config adds nothing, leaving only fillMaxSize.
                    Modifier
                },
            ),
        contentAlignment = Alignment.Center,
    ) {
        // Overrides the keyboard preferences for this subtree only, with an instance built from
        // just the glass config.
        CompositionLocalProvider(
            LocalKeyboardInputPreferences provides KeyboardInputPreferences(frostedGlass = config),
        ) {
            ThemePreviewKeyboard(scheme, page)
        }
    }
}
