/*
 * Runs one startup task chosen by classId, on the caller's coroutine context except for the
 * fallback branch.
 */
package com.melrorio.xime.model

import android.content.Context
import com.melrorio.xime.clipboard.ClipboardManager
import com.melrorio.xime.rime.RimeConfigHelper
import com.melrorio.xime.settings.DictContribution
import com.melrorio.xime.settings.JapanesePack
import com.melrorio.xime.settings.JapanesePlugin
import com.melrorio.xime.settings.SettingsPreferences
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ModelAutoUpdaterStart(private val app: Context, private val classId: Int) {

    suspend fun run() {
        when (classId) {
            1 -> ClipboardManager.getInstance(app).exportItems()
            // Moves the Japanese plugin forward one step per call: install it, then enable it,
            // then request its pack.
            2 -> when {
                !JapanesePlugin.installed() -> JapanesePlugin.install(app)
                !SettingsPreferences.isPluginEnabled(app, "com.example.xime.plugin.japanese") ->
                    SettingsPreferences.setPluginEnabled(app, "com.example.xime.plugin.japanese", true)
                else -> JapanesePack.request(app)
            }
            3 -> {
                RimeConfigHelper.prepareAutomatically(app.applicationContext)
                // The ready stamp is written only after preparation returns.
                SettingsPreferences.getPrefsPublic(app).edit()
                    .putLong("language_schemas_ready_at", System.currentTimeMillis())
                    .apply()
            }
            4 -> DictContribution.load(app)
            // Any other classId reruns as 5 on the IO dispatcher, so unknown ids also refresh the
            // remote model list.
            5 -> ModelManager.loadFromRemote(app)
            else -> withContext(Dispatchers.IO) { ModelAutoUpdaterStart(app, 5).run() }
        }
    }
}
