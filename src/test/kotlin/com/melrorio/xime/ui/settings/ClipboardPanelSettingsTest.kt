package com.melrorio.xime.ui.settings

import android.content.Context
import android.content.Intent
import androidx.activity.compose.setContent
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.text.AnnotatedString
import androidx.test.core.app.ApplicationProvider
import com.melrorio.xime.MainActivity
import com.melrorio.xime.clipboard.ClipboardGroupStore
import com.melrorio.xime.rime.repostDroppedFrame
import com.melrorio.xime.rime.tag
import com.melrorio.xime.settings.SettingsPreferences
import com.melrorio.xime.ui.settings.SettingsPageDriver.description
import com.melrorio.xime.ui.settings.SettingsPageDriver.freshViewModelFactory
import com.melrorio.xime.ui.settings.SettingsPageDriver.idle
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.melrorio.xime.clipboard.ClipboardHistoryLimits
import com.melrorio.xime.clipboard.ClipboardManager
import com.melrorio.xime.clipboard.resetClipboardSingletons
import com.melrorio.xime.rime.text
import com.melrorio.xime.ui.settings.SettingsPageDriver.click
import com.melrorio.xime.ui.settings.SettingsPageDriver.node
import com.melrorio.xime.ui.settings.SettingsPageDriver.pageHost
import com.melrorio.xime.ui.settings.SettingsPageDriver.waitFor
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The clipboard panel page: the history limits chosen there are the ones the clipboard trims to. */
@RunWith(RobolectricTestRunner::class)
// The pages in the app's Chinese (the app's texts follow the locale; Robolectric's own is English).
@Config(qualifiers = "zh-rCN")
class ClipboardPanelSettingsTest {
    private var activity: ActivityController<MainActivity>? = null

    @After
    fun end() {
        activity?.pause()?.stop()?.destroy()
        resetClipboardSingletons()
    }

    /** On the groups page a group is made, renamed and deleted, and the clipboard's group store follows. */
    @Test
    fun aGroupMadeRenamedAndDeletedOnTheGroupsPageIsWhatTheStoreHolds() {
        resetClipboardSingletons()
        val context = ApplicationProvider.getApplicationContext<Context>()
        SettingsPreferences.getPrefsPublic(context).edit().putBoolean("setup_completed", true).commit()
        repostDroppedFrame()
        freshViewModelFactory()
        activity = Robolectric.buildActivity(
            MainActivity::class.java,
            Intent(context, MainActivity::class.java).putExtra(MainActivity.EXTRA_PAGE, "clipboard_groups"),
        ).setup()
        val store = ClipboardGroupStore.get(context)
        click(node { it.text == "新建分组" })
        name("工作")
        waitFor { store.state.value.groups.map { it.name } == listOf("工作") }
        val key = "group:" + store.state.value.groups.single().id
        assertTrue(key in store.state.value.tabOrder)
        click(node { it.description == "改名" })
        name("项目")
        waitFor { store.state.value.groups.single().name == "项目" }
        click(node { it.description == "删除" })
        click(node { it.text == "删除" })
        waitFor { store.state.value.groups.isEmpty() && key !in store.state.value.tabOrder }
    }

    private fun name(value: String) {
        node { it.tag == "clipboard-group-name" }.config[SemanticsActions.SetText].action!!.invoke(AnnotatedString(value))
        idle()
        click(node { it.text == "确定" })
    }

    @Test
    fun historyLimitsChosenOnThePanelPageReachTheClipboard() {
        resetClipboardSingletons()
        val page = pageHost()
        page.setContent { ClipboardPanelSettingsContent(onBack = {}) }
        val manager = ClipboardManager.getInstance(page)
        click(node { it.text == "7 天" })
        waitFor { manager.historyLimits() == ClipboardHistoryLimits(300, 7) && chosen("7 天") }
        // The count keeps the days just chosen.
        click(node { it.text == "1000 条" })
        waitFor { manager.historyLimits() == ClipboardHistoryLimits(1000, 7) }
    }

    /** Whether the chip labelled [label] shows as chosen. */
    private fun chosen(label: String) =
        generateSequence(node { it.text == label }) { it.parent }.any { it.config.getOrNull(SemanticsProperties.Selected) == true }
}
