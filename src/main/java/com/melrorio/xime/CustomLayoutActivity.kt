/*
 * Shows the custom keyboard layout settings in an activity, with the composables for that screen.
 * onCreate reads dark mode and keyboard theme from SettingsPreferences into Compose state, picks
 * light or dark, sets the system bar icons to match, and passes the intent extras to
 * CustomLayoutManager. CustomLayoutManager shows one of three screens: the side-symbol editor, the
 * swipe-symbol editor, or the layout list and editor. The list and the editor share MutableState
 * holders created in CustomLayoutManager; edit and customLayoutManagerUpdate write them,
 * draftLayout reads them back into a CustomKeyboardLayout, and a non-null id switches the screen
 * from the list to the editor.
 */
package com.melrorio.xime

import android.content.Context
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.BackHandler
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.foundation.clickable
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import androidx.core.view.WindowInsetsControllerCompat
import com.melrorio.xime.settings.CustomKeyboardLayout
import com.melrorio.xime.settings.CustomKeyboardLayouts
import com.melrorio.xime.settings.InputLanguage
import com.melrorio.xime.settings.SettingsPreferences
import com.melrorio.xime.ui.i18n.ProvideUiTranslations
import com.melrorio.xime.ui.i18n.Text
import com.melrorio.xime.ui.settings.GuideText
import com.melrorio.xime.ui.settings.KeyboardSettingsScaffold
import com.melrorio.xime.ui.settings.SettingsListRow
import com.melrorio.xime.ui.keyboard.SideSymbolTarget
import com.melrorio.xime.ui.settings.PluginEntries
import com.melrorio.xime.ui.settings.QwertySymbolEditor
import com.melrorio.xime.ui.settings.SettingsNote
import com.melrorio.xime.ui.settings.SideSymbolEditor
import com.melrorio.xime.ui.settings.SettingsRowDivider
import com.melrorio.xime.ui.settings.SettingsSection
import com.melrorio.xime.ui.settings.SettingsWidthLimit
import com.melrorio.xime.ui.settings.settingsVerticalScroll
import com.melrorio.xime.ui.theme.XimeTheme
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Keeps no fields of its own: every piece of screen state lives in remember blocks inside the
 * composition set up in onCreate.
 */
class CustomLayoutActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Content draws behind the system bars, so the bar icon colours have to follow the app's
        // light or dark choice; statusBarEffect below sets them.
        enableEdgeToEdge()
        setContent {
            ProvideUiTranslations {
                val activity = this@CustomLayoutActivity

                // Both values are read from SettingsPreferences once, when these remember blocks
                // first run, and are then handed to mainActivityEffect together with the activity.
                val darkModeState = remember {
                    mutableIntStateOf(SettingsPreferences.getDarkMode(activity))
                }
                val keyboardThemeState = remember { mutableStateOf(SettingsPreferences.getKeyboardTheme(activity)) }
                val observerEffect = remember(activity) {
                    mainActivityEffect(activity, darkModeState, keyboardThemeState)
                }
                // Keyed on Unit, so the effect starts once when the content enters composition and
                // its dispose runs once when it leaves.
                DisposableEffect(Unit, observerEffect)

                // 0 = light, 1 = dark, anything else follows the system setting
                val isDarkTheme = when (darkModeState.intValue) {
                    0 -> false
                    1 -> true
                    else -> isSystemInDarkTheme()
                }

                // Keyed on isDarkTheme, so a new lambda is built when the theme flips. SideEffect
                // runs it after every successful recomposition: a light theme turns on light bar
                // appearance (dark icons), and a dark theme turns it off.
                val statusBarEffect = remember(activity, isDarkTheme) {
                    {
                        val window = activity.window
                        WindowInsetsControllerCompat(window, window.decorView).apply {
                            isAppearanceLightStatusBars = !isDarkTheme
                            isAppearanceLightNavigationBars = !isDarkTheme
                        }
                        // Ends the block with Unit so the lambda's type is () -> Unit, the type
                        // SideEffect takes.
                        Unit
                    }
                }
                SideEffect(statusBarEffect)

                XimeTheme(isDarkTheme, keyboardThemeState.value) {
                    Surface(modifier = Modifier.fillMaxSize()) {
                        SettingsWidthLimit {
                            val theme = keyboardThemeState.value
                            // Null when the extra is missing; otherwise it is whatever
                            // InputLanguage.fromId returns for the string.
                            val menuLanguage = activity.intent
                                .getStringExtra("layout_menu_language")
                                ?.let(InputLanguage::fromId)
                            val editSymbols = activity.intent.getBooleanExtra("edit_symbols", false)
                            // Matched against the key of each SideSymbolTarget entry in
                            // CustomLayoutManager, and only when edit_symbols is true.
                            val symbolTarget = activity.intent.getStringExtra("symbol_target")
                            // Only create a new layout on a fresh start, not after recreation
                            val createLayout = savedInstanceState == null &&
                                activity.intent.getBooleanExtra("create_layout", false)
                            // Remembered on the activity so the same function reference is passed
                            // as onBack across recompositions.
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

/**
 * The letter layout editor: the user's layouts (edit, duplicate, delete) and, while one is open,
 * its name, key rows, key widths and red letters with a preview whose keys are tapped to merge or
 * split and dragged onto each other to swap. Saving stores the layout in [CustomKeyboardLayouts],
 * which asks the keyboard to reload its layouts. [createLayout] opens a new layout once the list
 * has loaded.
 */
@Composable
fun CustomLayoutManager(
    theme: String,
    isDarkTheme: Boolean,
    createLayout: Boolean,
    editSymbols: Boolean,
    symbolTarget: String?,
    menuLanguage: InputLanguage?,
    onBack: () -> Unit,
) {
    // The side-symbol editor a keyboard's rail opens (openSideSymbolEditor) takes the whole screen.
    val sideTarget = SideSymbolTarget.entries.firstOrNull { editSymbols && it.key == symbolTarget }
    // sideTarget is non-null only when editSymbols is true and symbolTarget equals an entry's key.
    // The early return below keeps the rest of the manager out of composition. With edit_symbols
    // true and no matching symbol_target, control falls through to the swipe-symbol editor
    // instead.
    if (sideTarget != null) {
        // Holds the text the side editor reports through its callback. An empty string hides the
        // note.
        val message = remember { mutableStateOf("") }
        BackHandler(onBack = onBack)
        KeyboardSettingsScaffold("编辑符号", onBack) { padding ->
            Column(Modifier.fillMaxSize().padding(padding).settingsVerticalScroll().padding(16.dp)) {
                PluginEntries.SideSymbolEditor(sideTarget) { message.value = it }
                if (message.value.isNotEmpty()) SettingsNote(message.value)
            }
        }
        return
    }
    // Without a side row, edit_symbols opens the letter keys' swipe symbols; the list opens them too.
    val symbols = remember { mutableStateOf(editSymbols) }
    // Back from this editor closes the activity when the editor was opened by the edit_symbols
    // extra. When it was opened from the list, back only clears the flag and returns to the list.
    if (symbols.value) {
        QwertySymbolEditor(onBack = { if (editSymbols) onBack() else symbols.value = false })
        return
    }
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // The editor holders are typed Any? so they fit the MutableState<Any?> parameters of the
    // helpers below; readers cast them back, e.g. name.value as String. A null id means the list
    // shows; a non-null id means a layout is open.
    val layouts = remember { mutableStateOf<List<CustomKeyboardLayout>>(emptyList()) }
    val id = remember { mutableStateOf<Any?>(null) }
    val name = remember { mutableStateOf<Any?>("") }
    val rowText = remember { mutableStateOf<Any?>("") }
    val widthText = remember { mutableStateOf<Any?>("") }
    val red = remember { mutableStateOf<Any?>("") }
    val redMoved = remember { mutableStateOf<Any?>(false) }
    val selected = remember { mutableStateOf<Any?>(null) }
    val message = remember { mutableStateOf("") }
    // busy disables the list's buttons, and saving disables the editor's fields and save button;
    // the two flags are separate.
    val busy = remember { mutableStateOf(false) }
    val saving = remember { mutableStateOf(false) }
    val deleteTarget = remember { mutableStateOf<Any?>(null) }
    // Seeded from the stored status string; a null result becomes "" so status.value is never
    // null.
    val status = remember {
        mutableStateOf(SettingsPreferences.getPrefsPublic(context).getString("custom_keyboard_layout_status", "") ?: "")
    }
    // The listener is registered while this screen is composed and unregistered on dispose. The
    // onDispose lambda captures it, which keeps a strong reference; SharedPreferences holds change
    // listeners only weakly.
    DisposableEffect(context) {
        val prefs = SettingsPreferences.getPrefsPublic(context)
        val listener = CustomLayoutActivityKtLambda50(prefs, status, 1)
        prefs.registerOnSharedPreferenceChangeListener(listener)
        onDispose { prefs.unregisterOnSharedPreferenceChangeListener(listener) }
    }
    // Keyed on Unit, so the load runs once per entry into composition, not on every recomposition.
    // It receives createLayout and the same holders the list and editor read.
    LaunchedEffect(Unit) {
        loadCustomLayouts(context, createLayout, layouts, id, name, rowText, widthText, red, redMoved, selected, message)
    }
    // Derived on every recomposition, so any write to id switches the screen with no further flag.
    val editing = id.value != null
    // Back from an open layout returns to the list; from the list it leaves.
    val back = { if (editing) id.value = null else onBack() }
    // Intercepts the system back gesture and routes it through the same back lambda as the
    // scaffold's back button.
    BackHandler(onBack = back)
    KeyboardSettingsScaffold(if (editing) "编辑布局" else "按键布局", back) { padding ->
        Column(
            Modifier.fillMaxSize().padding(padding).settingsVerticalScroll().testTag("custom-layout-manager"),
        ) {
            if (!editing) {
                SettingsSection("我的布局") {
                    // With an empty list, only this hint and the buttons below appear; the loop
                    // after it draws nothing.
                    if (layouts.value.isEmpty()) GuideText.DictionaryEmptyLine("还没有自定义布局，点 + 新建")
                    // A divider goes before every row except the first.
                    layouts.value.forEachIndexed { i, layout ->
                        if (i > 0) SettingsRowDivider()
                        // Edit and duplicate get the same helper with classId 0 and 1; delete only
                        // records the layout's id in deleteTarget, which opens the confirmation
                        // dialog below.
                        CustomLayoutRow(
                            layout,
                            !busy.value,
                            layoutAction(layout, id, name, rowText, widthText, red, redMoved, selected, message, 0),
                            layoutAction(layout, id, name, rowText, widthText, red, redMoved, selected, message, 1),
                            layoutSelect(layout, deleteTarget),
                        )
                    }
                    // A fresh layout goes through edit like an existing one. Setting its id makes
                    // editing true and opens the editor.
                    TextButton(
                        onClick = { edit(id, name, rowText, widthText, red, redMoved, selected, message, CustomKeyboardLayout.fresh()) },
                        enabled = !busy.value,
                        modifier = Modifier.testTag("custom-layout-new"),
                    ) { Text("+ 新建布局") }
                    // Only flips the local flag. The early return above then shows the
                    // swipe-symbol editor, and its back comes here.
                    TextButton(
                        onClick = { symbols.value = true },
                        enabled = !busy.value,
                        modifier = Modifier.testTag("custom-layout-symbols"),
                    ) { Text("滑动符号") }
                }
                SettingsNote("按键布局：调整字母排列，保留词库和功能键；中文启用的字母布局，英文和日文罗马字也能选。")
                // The stored status appears only when it has non-whitespace text, and it updates
                // live through the preference listener.
                if (status.value.isNotBlank()) SettingsNote(status.value)
            } else {
                // The editor gets the list state too, so a successful save can replace the list
                // and close itself.
                CustomLayoutEditor(context, scope, layouts, id, name, rowText, widthText, red, redMoved, selected, message, saving)
            }
            // Sits outside the if/else, so a message set while editing stays visible after the
            // screen returns to the list, e.g. the save confirmation.
            if (message.value.isNotEmpty()) SettingsNote(message.value, Modifier.testTag("custom-layout-message"))
        }
    }
    // The dialog shows while deleteTarget holds an id. If no loaded layout has that id, the
    // question names the raw id instead.
    val target = deleteTarget.value as String?
    if (target != null) {
        // The confirm slot composes what CustomLayoutActivityKtLambda38 returns; the states are
        // cast to MutableState<Any?> to match its parameters.
        AlertDialog(
            onDismissRequest = { deleteTarget.value = null },
            title = { Text("删除布局") },
            text = { Text("删除「${layouts.value.firstOrNull { it.id == target }?.name ?: target}」？") },
            confirmButton = {
                CustomLayoutActivityKtLambda38(0, context, deleteTarget, busy as MutableState<Any?>, layouts as MutableState<Any?>,
                    message as MutableState<Any?>, target, scope)()
            },
            dismissButton = { TextButton(onClick = { deleteTarget.value = null }) { Text("取消") } },
        )
    }
}

/** The open layout: its fields, the preview and the key actions, and the save button. */
@Composable
private fun CustomLayoutEditor(
    context: Context,
    scope: CoroutineScope,
    layouts: MutableState<List<CustomKeyboardLayout>>,
    id: MutableState<Any?>,
    name: MutableState<Any?>,
    rowText: MutableState<Any?>,
    widthText: MutableState<Any?>,
    red: MutableState<Any?>,
    redMoved: MutableState<Any?>,
    selected: MutableState<Any?>,
    message: MutableState<String>,
    saving: MutableState<Boolean>,
) {
    // Rebuilt from the fields on each recomposition, so the preview, the save button's enabled
    // check and the save itself all see the current text. It requires id to be non-null, which
    // holds because the editor is composed only while editing.
    val layout = draftLayout(id, name, rowText, widthText, red, redMoved)
    val resetDialog = remember { mutableStateOf<Any?>(null) }
    Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        // Every text field is disabled while a save is running, so the draft cannot change between
        // the click and the write.
        OutlinedTextField(
            value = name.value as String,
            onValueChange = { name.value = it },
            label = { Text("名称") },
            singleLine = true,
            enabled = !saving.value,
            modifier = Modifier.fillMaxWidth().testTag("custom-layout-name"),
        )
        // rowText and widthText are passed so a drag swap in the preview writes straight back into
        // the fields.
        CustomLayoutPreview(layout, selected, rowText, widthText)
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Merge needs any selected key. Split needs a key of two or more characters: a
            // selected "io" enables split, a selected "i" does not.
            val key = selected.value as String?
            OutlinedButton(
                onClick = CustomLayoutActivityLambda68(selected, layout, rowText, widthText, 0),
                enabled = key != null,
                modifier = Modifier.testTag("custom-layout-merge"),
            ) { Text("合并") }
            OutlinedButton(
                onClick = CustomLayoutActivityLambda68(selected, layout, rowText, widthText, 1),
                enabled = key != null && key.length > 1,
            ) { Text("拆开") }
            // Any non-null value shows the reset dialog; dismiss and cancel set it back to null.
            OutlinedButton(onClick = { resetDialog.value = true }) { Text("恢复") }
        }
        // draftLayout splits this text into one row per line and one key per whitespace-separated
        // token.
        OutlinedTextField(
            value = rowText.value as String,
            onValueChange = { rowText.value = it },
            label = { Text("按键（每行一排，空格分开）") },
            enabled = !saving.value,
            modifier = Modifier.fillMaxWidth().testTag("custom-layout-rows"),
        )
        // Entries look like q=1.5, separated by spaces or commas. Entries that don't parse are
        // dropped by draftLayout, not reported.
        OutlinedTextField(
            value = widthText.value as String,
            onValueChange = { widthText.value = it },
            label = { Text("键宽（键=列数）") },
            singleLine = true,
            enabled = !saving.value,
            modifier = Modifier.fillMaxWidth(),
        )
        // Stored lowercased through draftLayout, whatever case is typed here.
        OutlinedTextField(
            value = red.value as String,
            onValueChange = { red.value = it },
            label = { Text("标红的字母") },
            singleLine = true,
            enabled = !saving.value,
            modifier = Modifier.fillMaxWidth(),
        )
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("标红换了位置的字母", Modifier.weight(1f))
            Switch(checked = redMoved.value as Boolean, onCheckedChange = { redMoved.value = it })
        }
        // saving is set before launch, so the button is disabled at once. The write runs on
        // Dispatchers.IO, and runCatching turns any thrown error into a failure message. On
        // success the returned list replaces the shown one and clearing id returns to the list.
        // saving is reset after either outcome. The button stays disabled while the name is blank
        // or no row has a key, e.g. a rows field of only spaces.
        Button(
            onClick = {
                saving.value = true
                scope.launch {
                    runCatching { withContext(Dispatchers.IO) { CustomKeyboardLayouts.save(context, layout) } }
                        .onSuccess {
                            layouts.value = it
                            id.value = null
                            message.value = "布局已保存"
                        }.onFailure { message.value = "保存失败：${it.message}" }
                    saving.value = false
                }
            },
            enabled = !saving.value && (name.value as String).isNotBlank() && layout.rows.isNotEmpty(),
            modifier = Modifier.fillMaxWidth().testTag("custom-layout-save"),
        ) { Text(if (!saving.value) "保存布局" else "保存中…") }
    }
    // The confirm action comes from CustomLayoutActivityLambda68, built with the draft layout,
    // both text holders and the dialog state.
    if (resetDialog.value != null) {
        AlertDialog(
            onDismissRequest = { resetDialog.value = null },
            title = { Text("恢复布局") },
            text = { Text("按键回到 QWERTY 排列，键宽清空。") },
            confirmButton = {
                TextButton(onClick = CustomLayoutActivityLambda68(layout, rowText, widthText, resetDialog)) { Text("确定") }
            },
            dismissButton = { TextButton(onClick = { resetDialog.value = null }) { Text("取消") } },
        )
    }
}

/** The preview of [layout]: a tap selects a key, a key dragged onto another trades places with it. */
@Composable
private fun CustomLayoutPreview(
    layout: CustomKeyboardLayout,
    selected: MutableState<Any?>,
    rowText: MutableState<Any?>,
    widthText: MutableState<Any?>,
) {
    // These holders survive recomposition. keyPositions is a plain map, not snapshot state, so
    // writing key bounds into it never triggers recomposition.
    val origin = remember { mutableStateOf(Offset.Zero) }
    val glow = remember { mutableStateOf<String?>(null) }
    val dragged = remember { mutableStateOf<String?>(null) }
    val dragStart = remember { mutableStateOf(Offset.Zero) }
    val dragDelta = remember { mutableStateOf(Offset.Zero) }
    val focused = remember { mutableStateOf<String?>(null) }
    val lastDragged = remember { mutableStateOf<String?>(null) }
    val keyPositions = remember { mutableMapOf<String, Rect>() }
    // Copies only non-null values, so lastDragged still names the last dragged key after dragged
    // goes back to null.
    LaunchedEffect(dragged.value) { dragged.value?.let { lastDragged.value = it } }
    // A drop sets glow to the key under the finger: the dragged key and that one trade places.
    LaunchedEffect(glow.value) {
        val to = glow.value ?: return@LaunchedEffect
        val from = lastDragged.value
        if (from != null && from != to) {
            val rows = layout.rows.map { row -> row.map { if (it == from) to else if (it == to) from else it } }
            customLayoutManagerUpdate(rowText, widthText, layout.copy(rows = rows))
        }
        glow.value = null
    }
    val scheme = MaterialTheme.colorScheme
    // The tap callback toggles the selection: tapping the selected key clears it, and tapping any
    // other key selects that key.
    CustomLayoutActivityKtLambda5(
        scheme.primary, scheme.surfaceContainerHigh, scheme.onSurface,
        origin, glow, dragged, dragStart, dragDelta, focused,
        LocalDensity.current, layout, selected.value as String?, keyPositions,
        { key -> selected.value = if (selected.value == key) null else key }, true,
    )()
}

/** The layout the editor fields describe. */
private fun draftLayout(
    id: MutableState<Any?>,
    name: MutableState<Any?>,
    rowText: MutableState<Any?>,
    widthText: MutableState<Any?>,
    red: MutableState<Any?>,
    redMoved: MutableState<Any?>,
): CustomKeyboardLayout {
    // Lines are trimmed, split on runs of whitespace and lowercased, and blank lines are dropped.
    // "Q W  e", an empty line, then " a s" gives [[q,w,e],[a,s]].
    val rows = (rowText.value as String).lines()
        .map { line -> line.trim().split(Regex("\\s+")).filter { it.isNotEmpty() }.map { it.lowercase() } }
        .filter { it.isNotEmpty() }
    // Items are split on whitespace, ASCII commas or full-width commas. An item with no '=' gets
    // an empty key and is skipped, as is a width that is not a number or is not above zero.
    // "q=1.5, w=0 e=x a=2" gives {q=1.5, a=2.0}. For a repeated key, toMap keeps the last value.
    val widths = (widthText.value as String).split(Regex("[\\s,，]+")).mapNotNull { item ->
        val key = item.substringBefore('=', "").trim().lowercase()
        val width = item.substringAfter('=', "").trim().toFloatOrNull()
        if (key.isEmpty() || width == null || width <= 0f) null else key to width
    }.toMap()
    // The cast of id.value to String throws if no layout is open. The name is trimmed, so a name
    // of only spaces saves as empty.
    return CustomKeyboardLayout(
        id.value as String, (name.value as String).trim(), rows, widths,
        (red.value as String).lowercase(), redMoved.value as Boolean,
    )
}

/** Opens [layout] in the editor: its fields, no key selected and no message. */
fun edit(
    id: MutableState<Any?>,
    name: MutableState<Any?>,
    rowText: MutableState<Any?>,
    widthText: MutableState<Any?>,
    red: MutableState<Any?>,
    redMoved: MutableState<Any?>,
    selected: MutableState<Any?>,
    message: MutableState<String>,
    layout: CustomKeyboardLayout,
) {
    // Setting a non-null id switches the manager to the editor. The selection and the message are
    // cleared so nothing carries over from the previously open layout.
    id.value = layout.id
    name.value = layout.name
    customLayoutManagerUpdate(rowText, widthText, layout)
    red.value = layout.red
    redMoved.value = layout.redMoved
    selected.value = null
    message.value = ""
}

/** Writes the keys and widths of [layout] into the editor's rows and widths fields. */
fun customLayoutManagerUpdate(rowText: MutableState<Any?>, widthText: MutableState<Any?>, layout: CustomKeyboardLayout) {
    // Writes the rows in the format draftLayout parses: keys joined by spaces, rows by newlines.
    rowText.value = layout.rows.joinToString("\n") { it.joinToString(" ") }
    // Whole widths drop the decimal part, so 2.0 becomes "2" and 1.5 stays "1.5"; draftLayout
    // reads both back to the same float.
    widthText.value = layout.widths.entries.joinToString(" ") { (key, width) ->
        key + "=" + if (width % 1f == 0f) width.toInt().toString() else width.toString()
    }
}

/** Edits [layout] (classId 0) or a copy of it under a new id (any other classId). */
fun layoutAction(
    layout: CustomKeyboardLayout,
    id: Any?,
    name: Any?,
    rowText: Any?,
    widthText: Any?,
    red: Any?,
    redMoved: Any?,
    selected: Any?,
    message: Any?,
    classId: Int,
): () -> Unit {
    // The casts check only that each argument is a MutableState, not its type argument. Passing
    // anything else fails with a ClassCastException when layoutAction is called, not when the
    // action runs.
    @Suppress("UNCHECKED_CAST")
    return CustomLayoutLambda8(
        layout, id as MutableState<Any?>, name as MutableState<Any?>, rowText as MutableState<Any?>,
        widthText as MutableState<Any?>, red as MutableState<Any?>, redMoved as MutableState<Any?>,
        selected as MutableState<Any?>, message as MutableState<String>, classId,
    )
}

/** Asks to delete [layout]: [target] holds its id while the confirmation shows. */
fun layoutSelect(layout: CustomKeyboardLayout, target: Any?): () -> Unit = {
    @Suppress("UNCHECKED_CAST")
    (target as MutableState<Any?>).value = layout.id
}

/** One layout in the list: its name and rows, with edit, duplicate and delete. */
@Composable
fun CustomLayoutRow(
    layout: CustomKeyboardLayout,
    enabled: Boolean,
    onEdit: () -> Unit,
    onDuplicate: () -> Unit,
    onDelete: () -> Unit,
) {
    // The summary concatenates each row's keys and separates rows with " / ": [[q,w],[a,ab]] shows
    // as "qw / aab". The whole row opens the editor, and its test tag carries the layout id.
    SettingsListRow(
        layout.name,
        layout.rows.joinToString(" / ") { it.joinToString("") },
        Modifier.clickable(enabled = enabled, onClick = onEdit).testTag("custom-layout:" + layout.id),
    ) {
        Row {
            // Both buttons share the row's enabled flag, so edit, duplicate and delete are all off
            // while busy.
            TextButton(onClick = onDuplicate, enabled = enabled) { Text("复制") }
            TextButton(onClick = onDelete, enabled = enabled) { Text("删除") }
        }
    }
}

/** The user's layouts as stored. */
fun loadCustomLayouts(context: Context): List<CustomKeyboardLayout> = CustomKeyboardLayouts.load(context)

/** Deletes the layout [id] and returns the layouts left. */
fun deleteCustomLayout(context: Context, id: String): List<CustomKeyboardLayout> = CustomKeyboardLayouts.delete(context, id)

/** The delete of [target]: classId 0 reports "布局已删除", any other "已删除". */
@Suppress("UNCHECKED_CAST")
fun CustomLayoutManagerTask(
    context: Context,
    target: String,
    layouts: MutableState<Any?>,
    message: MutableState<Any?>,
    busy: MutableState<Any?>,
    classId: Int,
): suspend CoroutineScope.() -> Unit = {
    val shown = layouts as MutableState<List<CustomKeyboardLayout>>
    val note = message as MutableState<String>
    val running = busy as MutableState<Boolean>
    if (classId == 0) {
        // Both branches receive typed views of the same three states and the same target; classId
        // alone decides which helper runs.
        deleteLayoutWithBusyReset(context, target, shown, note, running)
    } else {
        deleteLayoutWithLambdaReset(context, target, shown, note, running)
    }
}
