/*
 * Emits one of several settings-screen pieces chosen by an integer selector. Each piece is a top
 * app bar, an icon or text button, or a full content composable, and each one is handed the same
 * callback. The class implements (Composer, Int) -> Unit, so an instance can go directly wherever
 * a composable lambda is expected. runComposable casts a @Composable block to that shape and runs
 * it with the composer it is given. InvokeComposable does the reverse: it calls such a function
 * object from inside a running composition. A top-bar case builds its navigation icon from a
 * second instance that has another selector but the same action, so one callback reaches both
 * levels.
 */
package com.melrorio.xime.ui.settings

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.currentComposer
import com.melrorio.xime.ui.caption.PausedOverlay
import kotlin.ClipboardIncognitoNotice

/**
 * Composable content shared by the settings screens; [classId] selects which piece is emitted,
 * [action] is the callback handed to it (back navigation or button click).
 */
@OptIn(ExperimentalMaterial3Api::class)
class AboutScreenKtExternalSyntheticLambda0(
    val classId: Int,
    val action: () -> Unit,
) : (Composer, Int) -> Unit {

    /**
     * The first argument is discarded, so (7, 3, back) builds the same object as (3, back).
     */
    constructor(ignored: Int, classId: Int, action: () -> Unit) : this(classId, action)

    /**
     * The composer and change flags from the caller are passed through unchanged to whichever
     * block is selected. Any selector outside 0..28, including a negative one, reaches the else
     * branch and shows DictContributeScreen.
     */
    override fun invoke(composer: Composer, changed: Int) {
        when (classId) {
            0 -> runComposable(composer, changed) {
                // The navigation icon is a nested instance with selector 3, an icon button bound
                // to this same action. Tapping it therefore runs the callback this bar was built
                // with. The container and title colors come from the theme's surface and onSurface
                // roles.
                TopAppBar(
                    title = { InvokeComposable(`_lambda$_1547281501`) },
                    navigationIcon = { InvokeComposable(AboutScreenKtExternalSyntheticLambda0(3, action)) },
                    colors = TopAppBarDefaults.topAppBarColors(
                        containerColor = MaterialTheme.colorScheme.surface,
                        titleContentColor = MaterialTheme.colorScheme.onSurface,
                    ),
                )
            }
            // Here the callback is not bound to a button. It is passed whole to PausedOverlay,
            // which decides when to call it.
            1 -> runComposable(composer, changed) { PausedOverlay(action) }
            2 -> runComposable(composer, changed) { ClipboardIncognitoNotice(action) }
            3 -> runComposable(composer, changed) {
                // This is the icon button that selector 0 nests as its navigation icon. Changing
                // it alters that top bar's back control.
                IconButton(onClick = action) { InvokeComposable(`_lambda$_2123330493`) }
            }
            4 -> runComposable(composer, changed) {
                IconButton(onClick = action) { InvokeComposable(`lambda$1000214786`) }
            }
            5 -> runComposable(composer, changed) {
                IconButton(onClick = action) { InvokeComposable(`lambda$778304558`) }
            }
            6 -> runComposable(composer, changed) {
                // Same layout as selector 0, but the navigation icon comes from selector 5 and the
                // title comes from a different lambda.
                TopAppBar(
                    title = { InvokeComposable(`_lambda$_1958450994`) },
                    navigationIcon = { InvokeComposable(AboutScreenKtExternalSyntheticLambda0(5, action)) },
                    colors = TopAppBarDefaults.topAppBarColors(
                        containerColor = MaterialTheme.colorScheme.surface,
                        titleContentColor = MaterialTheme.colorScheme.onSurface,
                    ),
                )
            }
            // The action is handed to LicensesContent as-is, and that composable decides what
            // triggers it.
            7 -> runComposable(composer, changed) { LicensesContent(action) }
            8 -> runComposable(composer, changed) {
                // The navigation icon is taken from selector 4, which is the icon button at
                // selector 4 below.
                TopAppBar(
                    title = { InvokeComposable(`lambda$1193838690`) },
                    navigationIcon = { InvokeComposable(AboutScreenKtExternalSyntheticLambda0(4, action)) },
                    colors = TopAppBarDefaults.topAppBarColors(
                        containerColor = MaterialTheme.colorScheme.surface,
                        titleContentColor = MaterialTheme.colorScheme.onSurface,
                    ),
                )
            }
            9 -> runComposable(composer, changed) { PrivacyPolicyContent(action) }
            10 -> runComposable(composer, changed) {
                // The icon comes from selector 12, not from the next number. The pairing between
                // bar and button cases is not sequential, so look up the nested selector before
                // editing a button case.
                TopAppBar(
                    title = { InvokeComposable(`_lambda$_91438551`) },
                    navigationIcon = { InvokeComposable(AboutScreenKtExternalSyntheticLambda0(12, action)) },
                    colors = TopAppBarDefaults.topAppBarColors(
                        containerColor = MaterialTheme.colorScheme.surface,
                        titleContentColor = MaterialTheme.colorScheme.onSurface,
                    ),
                )
            }
            // BackupSettingsContent receives the callback directly, with no button wrapper from
            // this class.
            11 -> runComposable(composer, changed) { BackupSettingsContent(action) }
            12 -> runComposable(composer, changed) {
                IconButton(onClick = action) { InvokeComposable(`lambda$782762697`) }
            }
            13 -> runComposable(composer, changed) {
                IconButton(onClick = action) { InvokeComposable(`lambda$712235273`) }
            }
            14 -> runComposable(composer, changed) {
                // This is a text button, not an icon button. The label lambda is emitted as its
                // content, and a click runs the action.
                TextButton(onClick = action) { InvokeComposable(`lambda$1429201621`) }
            }
            15 -> runComposable(composer, changed) {
                IconButton(onClick = action) { InvokeComposable(`lambda$665353641`) }
            }
            16 -> runComposable(composer, changed) { ClipboardGroupSettingsContent(action) }
            17 -> runComposable(composer, changed) {
                // The back control is the icon button at selector 15.
                TopAppBar(
                    title = { InvokeComposable(`_lambda$_1478329079`) },
                    navigationIcon = { InvokeComposable(AboutScreenKtExternalSyntheticLambda0(15, action)) },
                    colors = TopAppBarDefaults.topAppBarColors(
                        containerColor = MaterialTheme.colorScheme.surface,
                        titleContentColor = MaterialTheme.colorScheme.onSurface,
                    ),
                )
            }
            18 -> runComposable(composer, changed) {
                // The navigation icon is selector 19.
                TopAppBar(
                    title = { InvokeComposable(`_lambda$_1646499183`) },
                    navigationIcon = { InvokeComposable(AboutScreenKtExternalSyntheticLambda0(19, action)) },
                    colors = TopAppBarDefaults.topAppBarColors(
                        containerColor = MaterialTheme.colorScheme.surface,
                        titleContentColor = MaterialTheme.colorScheme.onSurface,
                    ),
                )
            }
            19 -> runComposable(composer, changed) {
                IconButton(onClick = action) { InvokeComposable(`lambda$1580981041`) }
            }
            20 -> runComposable(composer, changed) { ClipboardPanelDisplaySettings(action) }
            21 -> runComposable(composer, changed) {
                // This bar nests selector 22 as its icon. The top-bar colors are identical to
                // those in every other bar case here.
                TopAppBar(
                    title = { InvokeComposable(`lambda$1337294861`) },
                    navigationIcon = { InvokeComposable(AboutScreenKtExternalSyntheticLambda0(22, action)) },
                    colors = TopAppBarDefaults.topAppBarColors(
                        containerColor = MaterialTheme.colorScheme.surface,
                        titleContentColor = MaterialTheme.colorScheme.onSurface,
                    ),
                )
            }
            22 -> runComposable(composer, changed) {
                IconButton(onClick = action) { InvokeComposable(`lambda$1413537965`) }
            }
            23 -> runComposable(composer, changed) {
                // The navigation icon is selector 25. If the bar colors change, they must be
                // edited in each top-bar case separately.
                TopAppBar(
                    title = { InvokeComposable(`_lambda$_1718459979`) },
                    navigationIcon = { InvokeComposable(AboutScreenKtExternalSyntheticLambda0(25, action)) },
                    colors = TopAppBarDefaults.topAppBarColors(
                        containerColor = MaterialTheme.colorScheme.surface,
                        titleContentColor = MaterialTheme.colorScheme.onSurface,
                    ),
                )
            }
            24 -> runComposable(composer, changed) { CreditsContent(action) }
            25 -> runComposable(composer, changed) {
                IconButton(onClick = action) { InvokeComposable(`lambda$1516583509`) }
            }
            26 -> runComposable(composer, changed) {
                // This is a second text-button case. Only the label lambda differs from selector
                // 14.
                TextButton(onClick = action) { InvokeComposable(`lambda$1663271624`) }
            }
            27 -> runComposable(composer, changed) {
                // The navigation icon comes from selector 28, the last numbered case.
                TopAppBar(
                    title = { InvokeComposable(`lambda$1665444116`) },
                    navigationIcon = { InvokeComposable(AboutScreenKtExternalSyntheticLambda0(28, action)) },
                    colors = TopAppBarDefaults.topAppBarColors(
                        containerColor = MaterialTheme.colorScheme.surface,
                        titleContentColor = MaterialTheme.colorScheme.onSurface,
                    ),
                )
            }
            28 -> runComposable(composer, changed) {
                // This is the icon button nested by selector 27. Every selector above 28 skips
                // this case and goes to the fallback screen.
                IconButton(onClick = action) { InvokeComposable(`lambda$1416549492`) }
            }
            else -> runComposable(composer, changed) { DictContributeScreen(action) }
        }
    }
}

/** Runs [content] against an explicitly given composer. */
@Suppress("UNCHECKED_CAST")
private fun runComposable(composer: Composer, changed: Int, content: @Composable () -> Unit) {
    (content as (Composer, Int) -> Any?).invoke(composer, changed)
}

/** Emits an already compiled composable lambda in the current composition. */
@Composable
private fun InvokeComposable(lambda: (Composer, Int) -> Any?) {
    // 0 is passed as the changed flags, so the called lambda gets no hint from this caller about
    // which inputs changed.
    lambda(currentComposer, 0)
}
