/*
 * Keeps the whole contribution state in remembered values and derives the visible lists from it on
 * every recomposition. The load runs once in a LaunchedEffect and is handed loaded, error and
 * busy. The list content gets the same states to edit, and the top bar's share and upload actions
 * get the ticked words. A non-null pending action raises the consent dialog, which records consent
 * and then runs that action.
 */
package com.melrorio.xime.ui.settings

import android.content.Context
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import com.melrorio.xime.settings.DictContribution.Loaded
import com.melrorio.xime.settings.DictContributionRules.Word
import com.melrorio.xime.ui.i18n.Text

/**
 * Contributing words: the words the user often types that the dictionary lacks (picked by
 * DictContributionRules from the learned words), each to keep or leave out, then shared as a file
 * or uploaded; either asks for consent once before anything leaves the phone.
 */
@Composable
fun DictContributeScreen(onBack: () -> Unit) {
    val context = LocalContext.current
    val app = context.applicationContext
    val scope = rememberCoroutineScope()
    val snackbar = remember { SnackbarHostState() }
    // Starts true, so the share and upload buttons are not shown before the load has had a chance
    // to run.
    val busy = remember { mutableStateOf(true) }
    val loaded = remember { mutableStateOf<Loaded?>(null) }
    val error = remember { mutableStateOf<String?>(null) }
    // Words dismissed from the list, and words in the list left unticked.
    val dismissed = remember { mutableStateOf<Set<Word>>(emptySet()) }
    val unchecked = remember { mutableStateOf<Set<Word>>(emptySet()) }
    val pending = remember { mutableStateOf<(() -> Unit)?>(null) }
    LaunchedEffect(Unit) { loadDictContributionInto(app, loaded, error, busy) }
    val all = loaded.value?.selection?.words.orEmpty()
    // Example: five loaded words, one dismissed and two of the rest unticked, give four rows, one
    // excluded word and two picked. An unticked word that is later dismissed never counts as
    // picked.
    val words = ArrayList(all.filter { it !in dismissed.value })
    val excluded = ArrayList(all.filter { it in dismissed.value })
    val picked = ArrayList(words.filter { it !in unchecked.value })
    Box(Modifier.fillMaxSize()) {
        KeyboardSettingsScaffold("贡献词条", onBack, actions = {
            if (picked.isNotEmpty() && !busy.value) {
                // The two actions differ only in the last flag: true for share, false for upload.
                TextButton(DictContributeStartAction(scope, busy, app, context, snackbar, picked, loaded, pending, true)) { Text("分享") }
                TextButton(DictContributeStartAction(scope, busy, app, context, snackbar, picked, loaded, pending, false)) { Text("上传") }
            }
        }) { padding ->
            DictContributeListContent(words, all.size, excluded, app, busy, loaded, error, dismissed, unchecked)(padding)
        }
        SnackbarHost(snackbar, Modifier.align(Alignment.BottomCenter))
    }
    // The action is captured as run, so clearing pending to close the dialog does not lose it.
    // Consent is stored before the action runs.
    pending.value?.let { run ->
        AlertDialog(
            onDismissRequest = { pending.value = null },
            title = { Text("贡献词条") },
            text = { Text("所选的词（不含其他输入内容）会发送出去，用于补充词库。") },
            confirmButton = {
                TextButton({
                    app.getSharedPreferences("dict_contribute", Context.MODE_PRIVATE).edit().putBoolean("consent", true).apply()
                    pending.value = null
                    run()
                }) { Text("同意") }
            },
            dismissButton = { TextButton({ pending.value = null }) { Text("取消") } },
        )
    }
}
