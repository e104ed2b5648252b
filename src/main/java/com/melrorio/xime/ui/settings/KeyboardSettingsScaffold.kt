/*
 * Provides the shared frame for the keyboard settings pages and an overlay for trying the keyboard
 * out. keyboardPreviewContentPadding turns the LocalKeyboardPreviewInset value into bottom
 * padding. KeyboardSettingsScaffold tracks whether the input method is enabled and selected, and
 * checks again each time the screen resumes. Its top bar button takes the next step that applies:
 * open the system input method settings, show the picker, or open the trial overlay.
 * TypingTrialOverlay focuses its field after its first composition so the keyboard comes up.
 */
package com.melrorio.xime.ui.settings

import android.content.Context
import android.content.Intent
import android.provider.Settings
import android.view.inputmethod.InputMethodManager
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import com.melrorio.xime.ui.i18n.Text

/** Content padding that keeps the last rows above the keyboard preview. */
@Composable
fun keyboardPreviewContentPadding(extra: Dp = 0.dp): PaddingValues =
    PaddingValues(bottom = LocalKeyboardPreviewInset.current + extra)

/**
 * A settings page with a top bar and a "try it" button that opens a text field over the page, so
 * a change can be tried on the real keyboard at once.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun KeyboardSettingsScaffold(
    title: String,
    onBack: () -> Unit,
    actions: @Composable RowScope.() -> Unit = {},
    content: @Composable (PaddingValues) -> Unit,
) {
    val context = LocalContext.current
    // ready needs both checks. Both values are computed here once and then refreshed by the effect
    // below.
    val ready = remember { mutableStateOf(isCyimeEnabled(context) && isCyimeSelected(context)) }
    val enabled = remember { mutableStateOf(isCyimeEnabled(context)) }
    val lifecycle = LocalLifecycleOwner.current.lifecycle
    // repeatOnLifecycle runs the block each time the lifecycle reaches RESUMED, and the effect
    // keeps it running for as long as this composable stays on screen.
    LaunchedEffect(lifecycle) {
        // The user may enable or pick the input method in system settings and come back.
        lifecycle.repeatOnLifecycle(Lifecycle.State.RESUMED) {
            // enabled is updated first because ready is derived from it.
            enabled.value = isCyimeEnabled(context)
            ready.value = enabled.value && isCyimeSelected(context)
        }
    }
    // A plain remember, so the overlay closes if the activity is recreated.
    var trial by remember { mutableStateOf(false) }
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(title) },
                navigationIcon = {
                    IconButton(onClick = onBack, modifier = Modifier.testTag("settings-back")) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, "返回")
                    }
                },
                actions = {
                    actions()
                    TextButton(onClick = {
                        when {
                            // The branches are tried in order. For example, when the method is
                            // enabled but not selected, the tap opens the system picker.
                            ready.value -> trial = true
                            // The as? cast gives null if the service is not an InputMethodManager,
                            // and then nothing happens.
                            enabled.value -> (context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)
                                ?.showInputMethodPicker()
                            else -> context.startActivity(
                                Intent(Settings.ACTION_INPUT_METHOD_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
                            )
                        }
                    }) {
                        // The label follows the same order of checks as the click handler, so it
                        // always names the action a tap will take.
                        Text(if (ready.value) "显示键盘" else if (enabled.value) "选择输入法" else "启用输入法")
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = MaterialTheme.colorScheme.surface,
                    titleContentColor = MaterialTheme.colorScheme.onSurface,
                ),
            )
        },
        containerColor = MaterialTheme.colorScheme.surface,
    ) { padding ->
        Box(Modifier.fillMaxSize()) {
            // The page is drawn first and the overlay after it, so the overlay sits on top within
            // the Box.
            content(padding)
            // Closing only resets trial. Passing an empty onClear means Clear here just empties
            // the field.
            if (trial) TypingTrialOverlay(onDismiss = { trial = false }, onClear = {})
        }
    }
}

/** A text field pinned above the keyboard; focusing it brings the keyboard up to try. */
@Composable
fun TypingTrialOverlay(onDismiss: () -> Unit, onClear: () -> Unit) {
    // The text lives inside the overlay, so it starts empty each time the overlay opens.
    var text by remember { mutableStateOf("") }
    val focus = remember { FocusRequester() }
    // A 32% black scrim covers the page, and the field is anchored to the bottom.
    Box(Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.32f)), contentAlignment = Alignment.BottomCenter) {
        // imePadding lifts the column above the on-screen keyboard once it appears.
        Column(
            Modifier.fillMaxWidth().background(MaterialTheme.colorScheme.surface).imePadding().padding(12.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            OutlinedTextField(
                value = text,
                onValueChange = { text = it },
                modifier = Modifier.fillMaxWidth().focusRequester(focus).testTag("typing-trial-field"),
                placeholder = { Text("在这里试打") },
            )
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Clears the local text first, then tells the caller.
                TextButton(onClick = { text = ""; onClear() }) { Text("清空") }
                Button(onClick = onDismiss) { Text("完成") }
            }
        }
    }
    // The request runs in an effect after the first composition, when the focusRequester modifier
    // is already attached. Focusing the field is what brings the keyboard up.
    LaunchedEffect(Unit) { focus.requestFocus() }
}
