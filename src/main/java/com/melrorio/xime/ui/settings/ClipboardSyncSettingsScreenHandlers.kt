package com.melrorio.xime.ui.settings

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState
import com.melrorio.xime.settings.SettingsPreferences

// Keeps the listener registered on the public settings while the effect is active.
internal fun DisposableEffectScope.observeClipboardSyncPreferences(
	context: Context,
	listener: SharedPreferences.OnSharedPreferenceChangeListener,
): DisposableEffectResult {
	// Unregisters from the same instance it registered on, so the listener does not outlive the
	// effect.
	val prefsPublic = SettingsPreferences.getPrefsPublic(context)
	prefsPublic.registerOnSharedPreferenceChangeListener(listener)
	return onDispose { prefsPublic.unregisterOnSharedPreferenceChangeListener(listener) }
}

// Sync can only be switched on once a sync service has been configured.
internal fun onClipboardSyncToggle(
	context: Context,
	syncConfig: MutableState<Pair<*, *>?>,
	errorMessage: MutableState<String?>,
	syncEnabled: MutableState<Boolean>,
	checked: Boolean,
) {
	// Switching off always goes through; switching on without a config leaves the switch and
	// stored flag unchanged.
	if (checked && syncConfig.value == null) {
		errorMessage.value = "请先选择同步服务并完成连接配置。"
	} else {
		syncEnabled.value = checked
		SettingsPreferences.setClipboardSyncEnabled(context, checked)
	}
}
