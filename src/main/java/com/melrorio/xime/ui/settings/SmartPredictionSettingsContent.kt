/*
 * Builds the smart prediction page from the uiState collected from
 * SmartPredictionSettingsViewModel: first the switch section, then learning-data controls fed by
 * cache size, observations, profile size and saving state. Export opens a create-document picker
 * for a JSON file and passes its result to SmartPredictionSettingsScreenLambda0. Import opens a
 * picker for any file type and only stores the chosen Uri. A stored Uri shows a dialog whose two
 * buttons pass model, Uri and replaceRequest to SmartPredictionSettingsScreenLambda7, with mode 0
 * for replace and 1 for add.
 */
package com.melrorio.xime.ui.settings

import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.lifecycle.viewmodel.compose.viewModel
import com.melrorio.xime.ui.i18n.Text
import com.melrorio.xime.viewmodel.SmartPredictionSettingsViewModel

/**
 * The smart prediction page (route smart_prediction): the enable switch, then the learning data
 * with export and import; an imported file first asks whether it replaces or adds to what was learned.
 */
@Composable
fun PluginEntries.SmartPredictionSettingsContent(onBack: () -> Unit) {
    val model: SmartPredictionSettingsViewModel = viewModel()
    val uiState = model.uiState.collectAsState()
    // Holds the file picked for import until the user answers the dialog; null means no dialog,
    // which covers a cancelled picker too, since OpenDocument then returns null.
    val replaceRequest = remember { mutableStateOf<Uri?>(null) }
    val exportLauncher = rememberLauncherForActivityResult(ActivityResultContracts.CreateDocument("application/json")) {
        SmartPredictionSettingsScreenLambda0(model, 0)(it)
    }
    val importLauncher = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { replaceRequest.value = it }
    KeyboardSettingsScaffold("智能联想", onBack) { padding ->
        Column(Modifier.padding(padding).verticalScroll(rememberScrollState()).testTag("smart-prediction-page")) {
            SmartPredictionSwitchSection(model, uiState)
            PluginEntries.SettingsSection("学习数据") {
                // A pending toast message takes the status line's place; otherwise the learning
                // status shows.
                val ui = uiState.value
                PluginEntries.LearningDataControls(
                    localEntryCount = ui.cacheSize,
                    observationCount = ui.observations,
                    profileCandidateCount = ui.profileSize,
                    isBusy = ui.isSaving,
                    statusMessage = ui.toastMessage ?: ui.learningStatus,
                    onExportLearning = { exportLauncher.launch("xime-learning.json") },
                    onImportReplaceRequest = { importLauncher.launch(arrayOf("*/*")) },
                )
            }
        }
    }
    // The dialog sits outside the scaffold and appears once a Uri is set; dismissing it clears the
    // request without importing.
    val uri = replaceRequest.value
    if (uri != null) {
        AlertDialog(
            onDismissRequest = { replaceRequest.value = null },
            title = { Text("导入学习数据") },
            text = { Text("替换本机已学的内容，还是在它之上新增？") },
            confirmButton = { TextButton(onClick = SmartPredictionSettingsScreenLambda7(model, uri, replaceRequest, 0)) { Text("替换") } },
            dismissButton = { TextButton(onClick = SmartPredictionSettingsScreenLambda7(model, uri, replaceRequest, 1)) { Text("新增") } },
        )
    }
}
