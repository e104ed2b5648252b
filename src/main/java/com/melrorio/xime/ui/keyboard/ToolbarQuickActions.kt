/*
 * Turns one toolbar button id into the ToolbarAction the toolbar draws, or null when that button
 * should not show now. The id is looked up first as a builtin ToolbarButton, then among the plugin
 * buttons in the keyboard state. A builtin's click comes from its enum position, and a plugin's
 * goes to onPluginButton. Long-press help, a quick-select press menu for panel plugins, and the
 * lit state are worked out on the side. Every click, help run and menu pick calls onRun first.
 */
package com.melrorio.xime.ui.keyboard

import android.content.Context
import androidx.compose.runtime.MutableState
import com.melrorio.xime.keyboard.KeyboardPage
import com.melrorio.xime.keyboard.OverlayRoute
import com.melrorio.xime.keyboard.PressMenuOptions
import com.melrorio.xime.keyboard.ToolbarAction
import com.melrorio.xime.keyboard.ToolbarButton
import com.melrorio.xime.keyboard.ToolbarButtonItem
import com.melrorio.xime.keyboard.ToolbarPressMenu
import com.melrorio.xime.settings.LayoutKind
import com.melrorio.xime.settings.SettingsPreferences
import com.melrorio.xime.ui.settings.PluginEntries
import com.melrorio.xime.ui.settings.SettingsSearchEntry
import com.melrorio.xime.ui.settings.SettingsSearchIndex
import com.melrorio.xime.viewmodel.KeyboardUiState
import com.melrorio.xime.viewmodel.KeyboardViewModel

internal fun quickAction(
    kb: KeyboardUiState,
    context: Context,
    hasTextSelection: Boolean,
    canUndoTextOperation: Boolean,
    cursorGestureSettings: KeyboardInputPreferences,
    frostedGlassEnabled: Boolean,
    page: KeyboardPage,
    viewModel: KeyboardViewModel,
    toggles: QuickToggleStates,
    callbacks: KeyboardCallbacks,
    pendingHandwritingSettings: MutableState<KeyboardPage.Overlay?>,
    onRun: () -> Unit,
    id: String,
): ToolbarAction? {
    // Builtin ids take precedence over plugin ids. An id matching neither gives null, so an
    // unknown saved id simply drops from the toolbar.
    val item: ToolbarButtonItem = ToolbarButton.fromId(id)?.let { ToolbarButtonItem.Builtin(it) }
        ?: kb.toolbarPluginButtons.firstOrNull { it.id == id }
        ?: return null
    // The full_shape switch is sought only outside ASCII mode. In ASCII mode it stays null, so the
    // FULL_SHAPE branch returns null and that button is never lit.
    val fullshapeSchemaState = if (!kb.isAsciiMode) {
        kb.schemaSwitches.firstOrNull { it.name == "full_shape" }
    } else {
        null
    }
    // The item is exactly one of these two kinds, so exactly one of these casts is non-null.
    val builtin = item as? ToolbarButtonItem.Builtin
    val plugin = item as? ToolbarButtonItem.Plugin
    // Builtin buttons are matched by their position in ToolbarButton.
    val action: () -> Unit = when (item) {
        is ToolbarButtonItem.Builtin -> when (item.button.ordinal) {
            // In each branch the outer braces are the branch's block and the inner braces are the
            // lambda it yields. Nothing runs while the action is built, only when the button is
            // clicked.
            0 -> {
                { viewModel.openFullSettings(1) }
            }
            1 -> {
                { viewModel.openFullSettings(3) }
            }
            2 -> {
                { viewModel.openFullSettings(4) }
            }
            3 -> {
                { viewModel.openFullSettings(5) }
            }
            4 -> {
                { viewModel.openFullSettings(6) }
            }
            5 -> {{ callbacks.onShowAbout() }}
            6 -> {
                { viewModel.openFullSettings(21) }
            }
            7 -> {{ viewModel.openFullSettings(7) }}
            8 -> {
                // With speech-to-text off, the whole function returns null and the button is left
                // off the toolbar, rather than showing one that does nothing.
                if (kb.isSttEnabled) {
                    {
                        callbacks.onToolbarAction?.invoke("speech_input")
                    }
                } else {
                    return null
                }
            }
            9 -> {{ viewModel.openFullSettings(2) }}
            10 -> {
                // The flag is read when the action is built, not at click time, so the button
                // appears or goes only when the toolbar is rebuilt.
                if (SettingsPreferences.getPrefsPublic(context).getBoolean("caption_plugin_active", false)) {
                    { callbacks.onToolbarAction?.invoke(ToolbarButton.CAPTION.id) }
                } else {
                    return null
                }
            }
            11 -> {{ KeyboardFeedback.toggleSound(context, toggles) }}
            12 -> {
                {
                    // Flips the 繁体输出 setting it is lit by; the keyboard carries it into the schema's
                    // traditionalization switch (applyRimeOptions).
                    SettingsPreferences.getPrefsPublic(context).edit()
                        .putBoolean("traditional_output", !cursorGestureSettings.traditionalOutput).apply()
                    // SharedPreferences.apply updates the in-memory value at once, so the
                    // schema-change callback already reads the flipped setting.
                    callbacks.onSchemaChanged?.invoke()
                }
            }
            13 -> {{ KeyboardFeedback.toggleVibration(context) }}
            14 -> {{
                // Any pending handwriting settings overlay is dropped before incognito is flipped.
                pendingHandwritingSettings.value = null
                SettingsPreferences.setIncognito(context, !toggles.incognito)
            }}
            15 -> {
                // The click toggles the switch by the name found above, not a fixed string.
                if (fullshapeSchemaState != null) {
                    { callbacks.onSchemaSwitchToggle?.invoke(fullshapeSchemaState.name) }
                } else {
                    return null
                }
            }
            16 -> {
                // Without frosted glass available the button is omitted. When available, it flips
                // whatever the current setting is.
                if (frostedGlassEnabled) {
                    {
                        SettingsPreferences.setFrostedGlass(
                            context,
                            !cursorGestureSettings.frostedGlass.enabled,
                        )
                    }
                } else {
                    return null
                }
            }
            17, 18, 19, 20, 21 -> {
                // Each of these buttons is offered only on certain layouts. On T9, for example,
                // 17, 18 and 21 pass while 19 and 20 give null. On MERGED only 19 and 21 pass.
                val kind = kb.inputProfile.layout.kind
                val available = when (item.button.ordinal) {
                    17 -> kind == LayoutKind.ALPHABETIC || kind == LayoutKind.T9
                    18 -> kind == LayoutKind.T9
                    19 -> kind == LayoutKind.MERGED
                    20 -> kind == LayoutKind.KANA_KEYPAD
                    21 -> kind in setOf(LayoutKind.T9, LayoutKind.MERGED, LayoutKind.KANA_KEYPAD)
                    else -> true
                }
                // GLIDE has a further rule: there must be a selection, ASCII mode or an undoable
                // text operation, and the cursor gesture must not be KEYBOARD. Otherwise the
                // button is left out.
                if (available &&
                    (item.button != ToolbarButton.GLIDE ||
                        ((hasTextSelection || kb.isAsciiMode || canUndoTextOperation) &&
                            cursorGestureSettings.cursorGesture != CursorGestureMode.KEYBOARD))
                ) {
                    { callbacks.onToolbarAction?.invoke(item.button.id) }
                } else {
                    return null
                }
            }
            // 手写查字: the composition cleared, the handwriting pad goes out to the service.
            22 -> {{ viewModel.clearComposition(); callbacks.onToolbarAction?.invoke(item.button.id) }}
            // The floating keyboard goes out to the service. A new ToolbarButton entry with an
            // ordinal above 23 throws here until it gets a branch.
            23 -> {{ callbacks.onToolbarAction?.invoke(item.button.id) }}
            else -> throw NoWhenBranchMatchedException()
        }
        is ToolbarButtonItem.Plugin -> {{ callbacks.onPluginButton?.invoke(item, page) }}
    }
    // Long-press help: a plugin's entry is its own plugin page, a builtin's the settings search entry
    // of its menu title. With no entry, helpAction is null and there is no long-press help.
    val settingLookup = plugin?.let {
        // A plugin's help opens its own plugin page, built here as a search entry with its label
        // and that page's route.
        SettingsSearchEntry(it.label, "", PluginEntries.pluginPageRoute(it.pluginId))
    } ?: builtin?.let { SettingsSearchIndex.entries.firstOrNull { entry -> entry.title == it.button.label } }
    // Help runs onRun, then points settings at the entry's target before opening the full
    // settings.
    val helpAction = settingLookup?.let { { onRun(); callbacks.onShowSettingsEntry(it.target); viewModel.openFullSettings() } }
    // Only plugin buttons whose action is open_panel get a press menu, and only when both
    // quick-option callbacks are set. Any other case leaves pressMenu null.
    val longPressMenu = plugin?.let { button ->
        button.takeIf { it.action == "open_panel" }?.let { openPanel ->
            val quickOptions = callbacks.onToolPanelQuickOptions
            val quickSelect = callbacks.onToolPanelQuickSelect
            if (quickOptions == null || quickSelect == null) {
                null
            } else {
                // The options lambda asks quickOptions each time the menu is built. The pick
                // lambda runs onRun before handing the chosen option to quickSelect.
                ToolbarPressMenu(
                    { PressMenuOptions(openPanel.id, openPanel.label, quickOptions(openPanel), null, emptyMap()) },
                    { _, option ->
                        onRun()
                        quickSelect(openPanel, option)
                    },
                )
            }
        }
    }
    // A panel plugin is lit only while the tool panel is visible and showing that same plugin. A
    // panel plugin of another id, or a hidden panel, gives false.
    val pluginSelected = plugin?.takeIf { it.action == "open_panel" }?.let { button ->
        kb.toolPanelVisible && kb.toolPanelPluginId == button.pluginId
    } == true
    // For a plugin this takes pluginSelected, which is never null. Builtins go through the table
    // below, and buttons missing from it fall to false.
    val selected = plugin?.let { pluginSelected } ?: builtin?.let { action ->
        when (action.button) {
            ToolbarButton.EDIT -> (page as? KeyboardPage.Overlay)?.route == OverlayRoute.Edit
            ToolbarButton.EMOJI -> (page as? KeyboardPage.Overlay)?.route == OverlayRoute.Emoji
            // The clipboard route is matched by type rather than equality, so any clipboard route
            // lights the button.
            ToolbarButton.CLIPBOARD -> (page as? KeyboardPage.Overlay)?.route is OverlayRoute.Clipboard
            ToolbarButton.OCR -> (page as? KeyboardPage.Overlay)?.route == OverlayRoute.Ocr
            ToolbarButton.SYMBOL -> (page as? KeyboardPage.Overlay)?.route == OverlayRoute.Symbol
            ToolbarButton.SCHEMA -> (page as? KeyboardPage.Overlay)?.route == OverlayRoute.SchemaList
            // Handwriting lookup is lit by either the handwriting mode or a temporary pad. It is
            // still unlit while any overlay page covers the keyboard.
            ToolbarButton.HANDWRITING_LOOKUP -> (kb.isHandwritingMode || viewModel.hasTemporaryHandwriting) &&
                page !is KeyboardPage.Overlay
            ToolbarButton.VOICE -> kb.voiceSticky
            ToolbarButton.SOUND -> toggles.sound
            ToolbarButton.VIBRATION -> toggles.vibration
            ToolbarButton.FLOATING -> kb.isFloatingMode
            ToolbarButton.GLASS -> cursorGestureSettings.frostedGlass.enabled
            ToolbarButton.INCOGNITO -> toggles.incognito
            // Lit only when the switch's current state reads 全角. An index outside the states list
            // gives null and so false.
            ToolbarButton.FULL_SHAPE -> fullshapeSchemaState?.let { state ->
                state.states.getOrNull(state.currentIndex) == "全角"
            } == true
            ToolbarButton.TRADITIONAL -> cursorGestureSettings.traditionalOutput
            else -> false
        }
    } ?: false
    // onClick always calls onRun before the chosen action.
    return ToolbarAction(
        item = item,
        active = selected,
        onLongClick = helpAction,
        pressMenu = longPressMenu,
        onClick = {
            onRun()
            action()
        },
    )
}
