/*
 * Tests the input service's features other than plain pinyin by calling its keyboard callbacks
 * directly, or by tapping tagged semantics nodes once the input view is shown. Each test then
 * polls with until for the service's uiState or candidateState, or for the host's edit field.
 * setUp builds a fresh ImeTestHost, starts input and makes sure the shared engine is not in ASCII
 * mode. tearDown puts the engine back on luna_pinyin. Plugins, stored settings, engine options,
 * the quick-send form and the shared panel field that a test changes are undone in finally blocks,
 * so later tests start from the same state.
 */
package com.melrorio.xime.service

import android.app.LocaleManager
import android.os.Binder
import android.view.View
import android.view.inputmethod.ImeTracker
import android.view.inputmethod.InputMethod
import com.melrorio.xime.keyboard.KeyboardPage
import com.melrorio.xime.keyboard.MainType
import com.melrorio.xime.keyboard.OverlayRoute
import com.melrorio.xime.keyboard.PanelType
import com.melrorio.xime.keyboard.QuickActionLayout
import com.melrorio.xime.keyboard.ToolbarButton
import com.melrorio.xime.keyboard.ToolbarButtonItem
import com.melrorio.xime.plugin.core.runtime.PluginManager
import com.melrorio.xime.rime.ImeTestHost
import com.melrorio.xime.rime.RimeEngine
import com.melrorio.xime.rime.dragTag
import com.melrorio.xime.rime.holdTag
import com.melrorio.xime.rime.semanticsNodes
import com.melrorio.xime.rime.tag
import com.melrorio.xime.rime.text
import com.melrorio.xime.rime.tapTag
import com.melrorio.xime.rime.until
import com.melrorio.xime.settings.AppLanguage
import com.melrorio.xime.settings.InputModes
import com.melrorio.xime.settings.SettingsPreferences
import com.melrorio.xime.stats.TypingStats
import com.melrorio.xime.stats.TypingStatsData
import com.melrorio.xime.ui.keyboard.KeyboardLayoutState
import com.melrorio.xime.ui.settings.GuideText
import com.melrorio.xime.ui.settings.LanguageSettingsContent
import com.melrorio.xime.ui.settings.SettingsPageDriver
import androidx.activity.compose.setContent
import android.widget.EditText
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowChoreographer
import androidx.compose.ui.semantics.SemanticsNode
import com.melrorio.xime.speech.OnlineSpeechApi
import com.melrorio.xime.speech.RecognitionState
import mockwebserver3.MockResponse
import mockwebserver3.MockWebServer
import org.robolectric.shadows.ShadowAudioRecord
import org.robolectric.shadows.ShadowToast

/** The service's jobs beyond plain pinyin, each through the keyboard callbacks as the keyboard calls them. */
@RunWith(RobolectricTestRunner::class)
class ServiceJobsTest {
    private lateinit var host: ImeTestHost
    /**
     * Resolves through host on every access, so it always names the service of the host built by
     * the latest setUp.
     */
    private val service get() = host.service

    @Before
    fun setUp() {
        host = ImeTestHost()
        host.startInput()
        // The engine is shared by the process: leave ASCII mode if an earlier test left it on.
        if (service.uiState.value.isAsciiMode) type("ime_switch")
        // The wait lets the ASCII toggle take effect, or confirms that native mode was already on.
        until("native mode") { !service.uiState.value.isAsciiMode }
    }

    @After
    fun tearDown() {
        // The next test starts on luna_pinyin, as its settings say.
        RimeEngine.instance.switchSchema("luna_pinyin")
    }

    private fun type(vararg keys: String) {
        // Each key name goes through onKeyPress in order, just as the keyboard sends it.
        for (key in keys) service.keyboardCallbacks.onKeyPress(key, false)
    }

    private fun pick(word: String) {
        // Picks by position in the current bar list. The assertion fails with the whole list in
        // its message when the word is absent.
        val index = service.candidateState.value.candidates.indexOf(word)
        assertTrue(service.candidateState.value.candidates.toString(), index >= 0)
        service.keyboardCallbacks.onCandidateSelect(index)
        // endsWith, not equality, because the field may already hold text committed earlier in the
        // test.
        until("the commit of $word") { host.edit.text.toString().endsWith(word) }
    }

    /** Installs and starts a tool plugin [id] with the [capabilities] JSON and the Lua [script], as a local package. */
    @Test
    fun zhuyinKeysWithTheirToneDigitsComposeAndAPickPutsTheWordIntoTheField() {
        // The callback is nullable, and the !! fails the test if the service has not set it.
        service.keyboardCallbacks.onSwitchSchema!!("bopomofo")
        until("the zhuyin schema") { service.uiState.value.currentSchemaId == "bopomofo" && !service.uiState.value.isAsciiMode }
        // ㄋㄧˇ ㄏㄠˇ on the standard zhuyin keys: the tone digits spell, they are not typed into the field.
        type("s", "u", "3", "c", "l", "3")
        // The composition holds the raw keys, tone digits included.
        until({ service.candidateState.value }) { service.candidateState.value.inputText == "su3cl3" }
        // The field stays empty while the composition is open.
        assertEquals("", host.edit.text.toString())
        val index = service.candidateState.value.candidates.indexOf("\u4f60\u597d")
        assertTrue(service.candidateState.value.candidates.toString(), index >= 0)
        // A pick confirms the words; enter puts them in.
        service.keyboardCallbacks.onCandidateSelect(index)
        // In this flow the pick alone does not reach the field; the word arrives after enter.
        type("enter")
        until({ host.edit.text }) { host.edit.text.toString() == "\u4f60\u597d" }
        until("the composition to end") { service.candidateState.value.inputText.isEmpty() }
    }

    @Test
    fun theNumberKeyLeavesWhatWasTypedInTheFieldAsTypedBeforeItsPanelOpens() {
        host.showInputView()
        type("n", "i", "h", "a", "o")
        until({ service.candidateState.value }) { service.candidateState.value.inputText == "nihao" }
        // The tap needs the input view shown, since it goes through the drawn key's tag.
        tapTag("key:number")
        // The wait needs both conditions: the raw letters committed as typed and the number panel
        // open.
        until({ "${host.edit.text} ${service.keyboardViewModel.page.value}" }) {
            host.edit.text.toString() == "nihao" && service.keyboardViewModel.page.value == KeyboardPage.Panel(PanelType.NUMBER)
        }
        // The composition must also be cleared, so the letters are not committed a second time.
        until({ service.candidateState.value }) { service.candidateState.value.inputText.isEmpty() }
    }

    @Test
    fun enterInTheQuickSendFormPutsANewLineIntoTheFormNotTheEditorsAction() {
        // Opens the quick-send form with text already in it. The finally block closes it, so later
        // tests get the normal key routing.
        service.openQuickSend("see you")
        try {
            type("enter")
            // Enter appends a line break to the form's text, turning "see you" into "see you\n".
            until({ service.uiState.value.quickSendEditingItemText }) { service.uiState.value.quickSendEditingItemText == "see you\n" }
            assertEquals("", host.edit.text.toString())
        } finally {
            service.closeQuickSend()
        }
    }

    @Test
    fun aSchemaSwitchIsKeptForTheNextInputAndBringsBackTheLetterKeyboard() {
        // The test starts on the number panel, so it can check that a schema switch brings back
        // the full letter keyboard.
        service.keyboardViewModel.enterPanel(PanelType.NUMBER)
        service.keyboardCallbacks.onSwitchSchema!!("terra_pinyin")
        until({ service.uiState.value }) { service.uiState.value.currentSchemaId == "terra_pinyin" }
        assertEquals("terra_pinyin", RimeEngine.instance.getCurrentSchema())
        // The switch is also stored in the settings, which is where the next input reads its
        // schema.
        assertEquals("terra_pinyin", SettingsPreferences.getCurrentSchema(service))
        assertEquals(KeyboardPage.Main(MainType.FULL), service.keyboardViewModel.page.value)
        // Besides the page, the layout state must have left Number.
        assertTrue(service.keyboardViewModel.keyboardState.value != KeyboardLayoutState.Number)
    }

    @Test
    fun aSchemaSwitchAskedForWhileTheDictionariesArePreparedHappensOnceTheEngineIsReady() {
        // The preparation reports its progress as the engine's start does; a switch then waits.
        service.deploymentProgressCallback.onProgress(2, 60)
        // After a progress report the switch is not applied. It is recorded as the pending schema
        // instead.
        service.keyboardCallbacks.onSwitchSchema!!("terra_pinyin")
        assertEquals("terra_pinyin", service.schemaController.pendingSchema)
        // The start of the next input view applies the pending switch to the engine.
        service.onStartInputViewLocked()
        until({ service.uiState.value }) { service.uiState.value.currentSchemaId == "terra_pinyin" }
        assertEquals("terra_pinyin", RimeEngine.instance.getCurrentSchema())
    }

    @Test
    fun aToolPluginsButtonOpensItsPanelAndWhatItMakesFromThePanelsTextGoesIntoTheField() {
        val id = "com.example.upper"
        // The plugin displays directly, and its script returns a single result: the panel's text
        // in upper case.
        host.installToolPlugin(id, "Upper", """{"tool":{"display":"direct"}}""",
            """function on_panel_action(action, text) return { {id = "r1", text = string.upper(text)} } end""")
        // The panel's own field, as the panel shows it.
        com.melrorio.xime.util.editText = EditText(host.activity).apply { setText("hello") }
        try {
            // The button's action is "generate". Its panel is already visible when the call
            // returns.
            service.keyboardCallbacks.onPluginButton!!(ToolbarButtonItem.Plugin("upper", "Upper", null, id, "generate"),
                service.keyboardViewModel.page.value)
            assertTrue(service.uiState.value.toolPanelVisible)
            // The result reaches the field, and the panel closes after it.
            until({ service.uiState.value }) { host.edit.text.toString() == "HELLO" }
            assertTrue(!service.uiState.value.toolPanelVisible)
        } finally {
            // Clears the shared panel field so no later test sees it.
            com.melrorio.xime.util.editText = null
            PluginManager.uninstallPlugin(id)
        }
    }

    @Test
    fun aFreshInstallsToolbarHoldsTheSettingsButtonAndItsMenuTheBuiltinButtonsWhichOpenTheirPanels() {
        // The menu holds every builtin button id in enum order, except settings, which sits on the
        // toolbar.
        assertEquals(ToolbarButton.entries.map { it.id } - "settings", service.uiState.value.menuButtons)
        host.showInputView()
        until("the settings button") { semanticsNodes().any { it.tag == "toolbar:settings" } }
        // Opens the menu and waits for its clipboard item.
        tapTag("bar:menu")
        until("the clipboard button in the menu") { semanticsNodes().any { it.tag == "menu-item:clipboard" } }
        tapTag("menu-item:clipboard")
        // The item opens an overlay page whose route is the clipboard.
        until({ service.keyboardViewModel.page.value }) {
            (service.keyboardViewModel.page.value as? KeyboardPage.Overlay)?.route is OverlayRoute.Clipboard
        }
    }

    @Test
    fun anInstalledPluginsToolbarButtonIsPlacedInTheMenuOpensItsPanelAndCanBeArrangedOntoTheToolbar() {
        val id = "com.example.shout"
        // A menu emptied of the builtin buttons, so the plugin's shows on its first page.
        service.keyboardCallbacks.onUpdateQuickActions!!(QuickActionLayout(listOf("settings"), emptyList()))
        // The last argument declares the plugin's toolbar button "shout", whose action opens the
        // plugin's panel.
        host.installToolPlugin(id, "Shout", """{"tool":{"display":"direct"}}""",
            """function on_panel_action(action, text) return {} end""",
            """[{"id":"shout","label":"Shout","action":"open_panel"}]""")
        try {
            host.showInputView()
            // A newly installed plugin's button goes to the end of the menu.
            tapTag("bar:menu")
            until("the plugin's button in the menu") { semanticsNodes().any { it.tag == "menu-item:shout" } }
            tapTag("menu-item:shout")
            // Tapping the menu item opens the tool panel for this plugin's id.
            until({ service.uiState.value.toolPanelPluginId }) { service.uiState.value.toolPanelPluginId == id }
            // The first list of a QuickActionLayout is the toolbar. Adding "shout" there must make
            // the keyboard draw it as a toolbar button.
            service.keyboardCallbacks.onUpdateQuickActions!!(QuickActionLayout(listOf("settings", "shout"), emptyList()))
            until("the plugin's button on the toolbar") { semanticsNodes().any { it.tag == "toolbar:shout" } }
        } finally {
            PluginManager.uninstallPlugin(id)
        }
    }

    @Test
    fun theLanguageKeyGoesFromTheFirstLanguageChosenOnTheLanguagesPageToTheSecond() {
        val page = SettingsPageDriver.pageHost()
        // The language page gets six no-op callbacks. Only the toggle and the slot chips are used
        // here.
        page.setContent { GuideText.LanguageSettingsContent({}, {}, {}, {}, {}, {}) }
        // Turns on the page's rotation toggle, then sets fr as the first slot and de as the
        // second.
        SettingsPageDriver.click(SettingsPageDriver.node { it.tag == "settings-toggle:轮换已开的语言" })
        SettingsPageDriver.click(SettingsPageDriver.node { it.tag == "language-key-slot0:fr" })
        SettingsPageDriver.click(SettingsPageDriver.node { it.tag == "language-key-slot1:de" })
        // From Chinese the language key goes to the first language, from there to the second.
        type("ime_switch")
        // Each language press moves one step through the slots: first to the French letters
        // schema, then to the German one.
        until({ service.uiState.value.currentSchemaId }) { service.uiState.value.currentSchemaId == "letters_fr" }
        type("ime_switch")
        until({ service.uiState.value.currentSchemaId }) { service.uiState.value.currentSchemaId == "letters_de" }
    }

    @Test
    fun aCandidateTransformPluginRewritesTheCandidatesAndAPickPutsItsTextIntoTheField() {
        val id = "com.example.bang"
        // The plugin declares candidate_transform, and its script appends "!" to every candidate.
        host.installToolPlugin(id, "Bang", """{"candidate_transform":true}""", """
            function transform_candidates(input, candidates)
              local out = {}
              for i, c in ipairs(candidates) do out[i] = c .. "!" end
              return out
            end
        """.trimIndent())
        try {
            type("n", "i", "h", "a", "o")
            // The rewritten candidate must show on the bar before it can be picked.
            until({ service.candidateState.value }) { "\u4f60\u597d!" in service.candidateState.value.candidates }
            pick("\u4f60\u597d!")
            // Equality holds because setUp leaves the field empty, so the field holds the
            // rewritten text alone.
            assertEquals("\u4f60\u597d!", host.edit.text.toString())
        } finally {
            PluginManager.uninstallPlugin(id)
        }
    }

    @Test
    fun spaceCommitsTheFirstCandidateAsTheTransformPluginRewroteIt() {
        val id = "com.example.star"
        // The script appends a star to every candidate. The wait below matches that same star by
        // its escape code.
        host.installToolPlugin(id, "Star", """{"candidate_transform":true}""", """
            function transform_candidates(input, candidates)
              local out = {}
              for i, c in ipairs(candidates) do out[i] = c .. "★" end
              return out
            end
        """.trimIndent())
        try {
            type("n", "i", "h", "a", "o")
            until({ service.candidateState.value }) {
                service.candidateState.value.inputText == "nihao" && service.candidateState.value.candidates.firstOrNull()?.endsWith("\u2605") == true
            }
            val first = service.candidateState.value.candidates.first()
            // Space commits the first candidate on the bar, so the field must hold the rewritten
            // text, not the engine's own word.
            type("space")
            until({ host.edit.text }) { host.edit.text.isNotEmpty() }
            assertEquals(first, host.edit.text.toString())
        } finally {
            PluginManager.uninstallPlugin(id)
        }
    }

    @Test
    fun thePageSizeTheSetupWizardKeepsIsTheNumberOfCandidatesOnTheBarAfterASchemaSwitch() {
        // As the wizard's candidate page step saves it.
        SettingsPreferences.getPrefsPublic(service).edit().putInt("page_size", 3).commit()
        try {
            service.keyboardCallbacks.onSwitchSchema!!("terra_pinyin")
            until({ service.uiState.value }) { service.uiState.value.currentSchemaId == "terra_pinyin" }
            type("s", "h", "i")
            until({ service.candidateState.value }) { service.candidateState.value.inputText == "shi" }
            // The bar for "shi" shows exactly three candidates.
            assertEquals(3, service.candidateState.value.candidates.size)
        } finally {
            SettingsPreferences.getPrefsPublic(service).edit().remove("page_size").commit()
            // Removing the key and setting terra_pinyin back to 5 keeps the changed page size out
            // of later tests.
            RimeEngine.instance.setPageSize("terra_pinyin", 5)
        }
    }

    @Test
    fun aLayoutChipPickedInTheSchemaListSwitchesToTheSchemaOfThatLayout() {
        // The chip hands on its layout's id: the nine-key pad's.
        until({ service.uiState.value.schemas }) { InputModes.available(service.uiState.value.schemas).any { it.schemaId == "t9_pinyin" } }
        val t9 = InputModes.available(service.uiState.value.schemas).first { it.schemaId == "t9_pinyin" }
        // The switch is asked for by the layout's id, not the schema's. The service must find the
        // schema that has that layout.
        service.keyboardCallbacks.onSwitchSchemaForLayout!!(t9.profile.layout.id)
        until({ service.uiState.value }) { service.uiState.value.currentSchemaId == "t9_pinyin" }
        assertEquals("t9_pinyin", RimeEngine.instance.getCurrentSchema())
    }

    @Test
    fun theExpandedPageListsCandidatesPastTheBarsPageAndAPickThereGoesIntoTheField() {
        type("s", "h", "i")
        // Asks for the expanded page while the composition is still being typed.
        service.keyboardCallbacks.onRequestExpandedCandidates!!()
        until({ service.candidateState.value }) { service.candidateState.value.inputText == "shi" }
        val bar = service.candidateState.value.candidates
        until({ service.candidateState.value }) { service.candidateState.value.expandedCandidatesLoaded }
        val all = service.candidateState.value.expandedCandidates.map { it.text }
        // The expanded list starts with the bar's candidates in the same order.
        assertEquals(bar, all.take(bar.size))
        // This picks the fourth candidate past the bar. With a bar of 5, for example, it takes
        // index 8 of the full list.
        val index = bar.size + 3
        service.keyboardCallbacks.onGlobalCandidateSelect!!(index)
        until({ host.edit.text }) { host.edit.text.toString() == all[index] }
        until("the composition to end") { service.candidateState.value.inputText.isEmpty() }
    }

    @Test
    fun aWordLearnedFromTwoPicksIsOfferedAgainUntilALongPressForgetsIt() {
        fun typeShishi() {
            type("s", "h", "i", "s", "h", "i")
            until({ service.candidateState.value }) { service.candidateState.value.inputText == "shishi" }
        }
        // Opens the expanded page and selects the nth single-character candidate by its global
        // index. It returns that character's text, and an index error fails the test if fewer
        // exist.
        fun pickChar(nth: Int): String {
            service.keyboardCallbacks.onRequestExpandedCandidates!!()
            until({ service.candidateState.value }) { service.candidateState.value.expandedCandidatesLoaded }
            val all = service.candidateState.value.expandedCandidates.map { it.text }
            val index = all.indices.filter { all[it].length == 1 }[nth]
            service.keyboardCallbacks.onGlobalCandidateSelect!!(index)
            return all[index]
        }
        typeShishi()
        // The first pick takes the seventh single character, which confirms the first "shi". The
        // page must empty before the second pick, made on the remaining "shi".
        val first = pickChar(6)
        until({ service.candidateState.value }) { service.candidateState.value.expandedCandidates.isEmpty() }
        val word = first + pickChar(7)
        // Both picks together commit the two characters as one word.
        until({ host.edit.text }) { host.edit.text.toString() == word }
        typeShishi()
        // Typed again, the code must now offer the joined word on the bar, which shows it was
        // learned.
        val index = service.candidateState.value.candidates.indexOf(word)
        assertTrue(service.candidateState.value.candidates.toString(), index >= 0)
        // A long press on the word forgets it, and the word leaves the bar.
        service.keyboardCallbacks.onCandidateLongPress(index)
        until({ service.candidateState.value }) { word !in service.candidateState.value.candidates }
        // Clears the open composition, so typing the code again starts from empty.
        service.keyRouter.clearInputStateForKeys()
        until("the composition to end") { service.candidateState.value.inputText.isEmpty() }
        typeShishi()
        // Even after fresh typing, the forgotten word is not offered.
        assertTrue(service.candidateState.value.candidates.toString(), word !in service.candidateState.value.candidates)
    }

    @Test
    fun theEditPadsSelectAllAndDeleteEmptyTheFieldAfterTextTypedAsItIs() {
        // Commits the text as it is, without going through the engine.
        service.keyboardCallbacks.onCommitText!!("abc")
        until({ host.edit.text }) { host.edit.text.toString() == "abc" }
        // The order matters here: select all first, then delete, which empties the whole field.
        service.keyboardCallbacks.onToolbarEditingAction!!("select_all")
        service.keyboardCallbacks.onToolbarEditingAction!!("delete")
        until({ host.edit.text }) { host.edit.text.isEmpty() }
    }

    @Test
    fun theNumberPanelsClearEmptiesTheFieldAndUndoPutsItBack() {
        service.keyboardViewModel.enterPanel(PanelType.NUMBER)
        assertEquals(KeyboardLayoutState.Number, service.keyboardViewModel.keyboardState.value)
        // On the number panel the digits go straight into the field.
        type("1", "2")
        until({ host.edit.text }) { host.edit.text.toString() == "12" }
        type("clear")
        until({ host.edit.text }) { host.edit.text.isEmpty() }
        // Undo brings back the text that clear removed.
        type("undo")
        until({ host.edit.text }) { host.edit.text.toString() == "12" }
    }

    @Test
    fun aToolbarArrangedOnTheKeyboardIsSavedAndTheNextServiceShowsIt() {
        // The first list is the toolbar and the second the menu, as the assertions on the next
        // service confirm.
        service.keyboardCallbacks.onUpdateQuickActions!!(QuickActionLayout(listOf("emoji", "clipboard"), listOf("sound")))
        assertEquals(listOf("emoji", "clipboard"), service.uiState.value.toolbarButtons)
        // A newly created service reads the saved arrangement, not this service's state.
        val next = Robolectric.buildService(XimeInputMethodService::class.java).create().get()
        assertEquals(listOf("emoji", "clipboard"), next.uiState.value.toolbarButtons)
        assertEquals(listOf("sound"), next.uiState.value.menuButtons)
    }

    @Test
    fun aButtonDraggedUpInTheArrangementMovesAheadOnTheToolbarTheKeyboardShows() {
        service.keyboardCallbacks.onUpdateQuickActions!!(QuickActionLayout(listOf("arrange", "settings"), emptyList()))
        // frames come as the clock moves, so the list's edge scroll can't hold the looper
        ShadowChoreographer.setPaused(true)
        host.showInputView()
        tapTag("toolbar:arrange")
        until("the arrangement") { semanticsNodes().any { it.tag == "quick-action:settings" } }
        // Held, the settings row follows the finger up over the arrange row.
        fun row(id: String) = semanticsNodes().last { it.tag == "quick-action:$id" }.boundsInRoot
        // The settings row is held and then moved up by the distance from its centre to the top of
        // the arrange row, so the finger ends over the arrange row.
        holdTag("quick-action:settings", 800, 0f, row("arrange").top - row("settings").center.y)
        until({ service.uiState.value.toolbarButtons }) {
            service.uiState.value.toolbarButtons == listOf("settings", "arrange")
        }
        until("the toolbar in the new order") {
            // The toolbar nodes are sorted by their left edges so that the drawn order is
            // compared, not the tree order.
            semanticsNodes().filter { it.tag.orEmpty().startsWith("toolbar:") }.sortedBy { it.boundsInRoot.left }
                .map { it.tag } == listOf("toolbar:settings", "toolbar:arrange")
        }
    }

    @Test
    fun aToolbarSchemaSwitchFlipsTheEnginesOption() {
        service.keyboardCallbacks.onUpdateQuickActions!!(QuickActionLayout(listOf("full_shape"), emptyList()))
        host.showInputView()
        // The option's value is kept so the finally block can restore it for later tests.
        val before = RimeEngine.instance.getOption("full_shape")
        try {
            // The schema's full-width switch, on the toolbar the keyboard draws; its state follows the engine.
            until("the full-width button") { semanticsNodes().any { it.tag == "toolbar:full_shape" } }
            tapTag("toolbar:full_shape")
            until("full_shape flipped") { RimeEngine.instance.getOption("full_shape") != before }
            until({ service.uiState.value.schemaSwitches }) {
                // The switch's index follows the engine: 1 when the option is now on, 0 when it is
                // now off.
                service.uiState.value.schemaSwitches.single { it.name == "full_shape" }.currentIndex == (if (before) 0 else 1)
            }
        } finally {
            RimeEngine.instance.setOption("full_shape", before)
        }
    }

    @Test
    fun aClipboardEntryPickedOnTheBoardGoesIntoTheField() {
        // The picked entry's text goes into the field as it is.
        service.keyboardCallbacks.onClipboardCommit(com.melrorio.xime.clipboard.ClipboardItem(text = "\u526a\u8d34", timestamp = 0L))
        until({ host.edit.text }) { host.edit.text.toString() == "\u526a\u8d34" }
    }

    @Test
    fun theToolbarsIncognitoButtonKeepsTheWordsTypedOutOfLearningAndTheTypingHistory() {
        service.keyboardCallbacks.onUpdateQuickActions!!(QuickActionLayout(listOf("incognito"), emptyList()))
        host.showInputView()
        // The number of characters counted in today's typing stats.
        fun typed() = TypingStats.snapshot(host.activity).chars(TypingStats.today())
        try {
            until("the incognito button") { semanticsNodes().any { it.tag == "toolbar:incognito" } }
            tapTag("toolbar:incognito")
            until("learning paused") { RimeEngine.instance.incognito }
            val before = typed()
            type("n", "i", "h", "a", "o")
            until("candidates for nihao") { service.candidateState.value.inputText == "nihao" }
            pick("\u4f60\u597d")
            // The commit made while incognito adds nothing to today's count.
            assertEquals(before, typed())
        } finally {
            // Turning incognito off in the settings must switch the engine back to learning, and
            // the wait confirms it before the next test.
            SettingsPreferences.setIncognito(service, false)
            until("learning again") { !RimeEngine.instance.incognito }
        }
    }

    @Test
    fun aCommitAndItsPickAreCountedInTheTypingStatsUnderTheKeyboardTyped() {
        val today = TypingStats.today()
        // The four counts are today's characters, today's picks, and the typed and pick counts of
        // the "kb/zh/qwerty" combo.
        fun counts(): List<Long> {
            val data = TypingStats.snapshot(host.activity)
            val day = data.days[today]
            val combo = data.combos["kb/zh/qwerty"]?.counts
            return listOf(data.chars(today), day?.get(TypingStatsData.PICKS) ?: 0L,
                combo?.get(TypingStatsData.COMBO_TYPED) ?: 0L, combo?.get(TypingStatsData.COMBO_PICKS) ?: 0L)
        }
        val before = counts()
        type("n", "i", "h", "a", "o")
        until("candidates for nihao") { service.candidateState.value.inputText == "nihao" }
        pick("\u4f60\u597d")
        // The differences from before are taken element by element.
        val after = counts().zip(before) { a, b -> a - b }
        // The combo also takes picks an earlier test left waiting for a commit.
        assertEquals(listOf(2L, 1L, 2L), after.take(3))
        assertTrue(after.toString(), after[3] >= 1L)
    }

    @Test
    fun withEnglishChosenTheMenuAndThePanelsItOpensShowEnglishLabels() {
        // 其他设置 → 应用语言 → English sets the per-app locale; the system then runs the app in it.
        AppLanguage.set(service, AppLanguage.ENGLISH)
        // "+" adds the app's locale tags to the current qualifiers, so the resources resolve in
        // English as the system would run the app.
        RuntimeEnvironment.setQualifiers("+" + service.getSystemService(LocaleManager::class.java)!!.applicationLocales.toLanguageTags())
        host.showInputView()
        // Matches any character in CJK Extension A or in the CJK Unified Ideographs block.
        val han = Regex("[\\u3400-\\u4dbf\\u4e00-\\u9fff]")
        // Names and text that come from data stay as they are: schemas and clips.
        fun data() = service.uiState.value.schemas.flatMap { listOf(it.name, it.description) } +
            service.clipboardItemsState.value.map { it.text }
        // A sorted set drops repeats and keeps the failure message in a stable order.
        val untranslated = sortedSetOf<String>()
        fun collect() {
            // Any shown text with a Han character counts as untranslated, unless it comes from
            // schema names, schema descriptions or clipboard entries.
            untranslated += semanticsNodes().mapNotNull { it.text }.filter { han.containsMatchIn(it) } - data().toSet()
        }
        collect()
        tapTag("key:number")
        until({ service.keyboardViewModel.page.value }) { service.keyboardViewModel.page.value == KeyboardPage.Panel(PanelType.NUMBER) }
        collect()
        // The menu's buttons and what they open; the OCR button is on the menu's second page.
        for (id in listOf("schema", "clipboard", "emoji", "symbol", "arrange", "edit", "ocr")) {
            tapTag("bar:menu")
            until("the menu") { semanticsNodes().any { it.tag == "menu-bar" } }
            collect()
            // When the item is not on the menu's current page, the menu is swiped left by 80% of
            // its width to reach the next page.
            if (semanticsNodes().none { it.tag == "menu-item:$id" }) {
                dragTag("menu-bar", -0.8f * semanticsNodes().last { it.tag == "menu-bar" }.boundsInRoot.width, 0f)
                until("the menu's next page") { semanticsNodes().any { it.tag == "menu-item:$id" } }
                collect()
            }
            tapTag("menu-item:$id")
            // The wait ends once the menu item is gone, meaning the menu has closed on the page it
            // opened.
            until({ service.keyboardViewModel.page.value }) { semanticsNodes().none { it.tag == "menu-item:$id" } }
            collect()
            if (id == "emoji") {
                // The emoji panel's kaomoji tab is opened too, and its text is checked.
                tapTag("expression-kaomoji")
                collect()
            }
        }
        // Any Han text left over is listed in the failure.
        assertEquals(emptyList<String>(), untranslated.toList())
    }

    /**
     * With English chosen, the mode key reads CN, an online dictation that fails with no local model says so in
     * English, and with a hardware keyboard plugged in the toolbar's language badge reads CN.
     */
    @Test
    fun withEnglishChosenTheModeKeyAFailedDictationAndTheToolbarsBadgeReadInEnglish() {
        AppLanguage.set(service, AppLanguage.ENGLISH)
        RuntimeEnvironment.setQualifiers("+" + service.getSystemService(LocaleManager::class.java)!!.applicationLocales.toLanguageTags())
        fun SemanticsNode.texts(): List<String> = listOfNotNull(text) + children.flatMap { it.texts() }
        // Places the voice button on the toolbar, so it can be tapped below.
        service.keyboardCallbacks.onUpdateQuickActions!!(QuickActionLayout(listOf("voice"), emptyList()))
        host.showInputView()
        assertEquals(listOf("CN"), semanticsNodes().last { it.tag == "key:mode_switch" }.texts())
        // The online speech API refuses the key; no local model is installed.
        MockWebServer().use { server ->
            server.start()
            // The server answers the first request with a 401 refusal.
            server.enqueue(MockResponse.Builder().code(401).build())
            // Points the online speech config at the local server.
            OnlineSpeechApi.save(service, OnlineSpeechApi.Config(server.url("/v1").toString(), "sk-local", "whisper-1", "", "", ""))
            SettingsPreferences.getPrefsPublic(service).edit().putBoolean("stt_use_local", false).commit()
            var said = 0
            // Each read fills the buffer with ones, up to a total of 6400 bytes. After that every
            // read returns 0.
            ShadowAudioRecord.setSource(object : ShadowAudioRecord.AudioRecordSource {
                override fun readInByteArray(buffer: ByteArray, offset: Int, size: Int, blocking: Boolean) =
                    minOf(size, 6400 - said).also { buffer.fill(1, offset, offset + it); said += it }
            })
            tapTag("toolbar:voice")
            // Recording runs until all 6400 bytes are read, and the second tap then stops it.
            until({ service.uiState.value.voiceRecognitionState }) { said == 6400 }
            tapTag("toolbar:voice")
            // The toast must give the online refusal and the local fallback failure in English.
            until({ ShadowToast.getTextOfLatestToast() }) {
                ShadowToast.getTextOfLatestToast() == "Online speech: Wrong key or no permission (401); the local model could not recognize it either"
            }
            // Removes the audio source so later tests do not read from it.
            ShadowAudioRecord.clearSource()
        }
        // A keyboard plugged in, the system asks for the keyboard again: its toolbar shows.
        RuntimeEnvironment.setQualifiers("+keysexposed-qwerty")
        // The added keysexposed-qwerty qualifier reaches the service as a configuration change, as
        // when a hardware keyboard is plugged in.
        service.onConfigurationChanged(service.resources.configuration)
        (service.onCreateInputMethodInterface() as InputMethod)
            .showSoftInputWithToken(InputMethod.SHOW_EXPLICIT, null, Binder(), ImeTracker.Token.empty())
        // After the system asks for the keyboard again, the hardware toolbar's language badge is
        // drawn.
        until({ service.isInputViewShown }) { semanticsNodes().any { it.tag == "hardware-toolbar-language" } }
        assertEquals(listOf("CN"), semanticsNodes().last { it.tag == "hardware-toolbar-language" }.texts())
    }
}
