/*
 * Composable lambda body that draws an available app release either as a settings row or as a home
 * notice, and passes the same click handler to both. Compose calls invoke with a receiver, the
 * composer and the changed flags. The receiver is ignored here, and both branches return Unit.
 */
package com.melrorio.xime.ui.settings;

import ai.onnxruntime.MapInfo$$ExternalSyntheticOutline0;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.GapComposer;

import coil.util._FileSystems;

import com.melrorio.xime.update.AppRelease;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function3;

// Variant 0 draws the update row in the settings list; any other variant draws the home notice.
public final class AppUpdateSettingsContent implements Function3 {
    public final int variant;
    public final AppRelease release;
    public final Function0 onClick;

    /**
     * The arguments come in the order release, click handler, variant. The variant is stored and
     * read only by the switch in invoke.
     */
    public AppUpdateSettingsContent(AppRelease appRelease, Function0 function0, int i) {
        this.variant = i;
        this.release = appRelease;
        this.onClick = function0;
    }

    @Override // kotlin.jvm.functions.Function3
    public final Object invoke(Object receiver, Object composerValue, Object flagsValue) {
        switch (this.variant) {
            case 0:
                Composer composer = (Composer) composerValue;
                int intValue = ((Integer) flagsValue).intValue();
                GapComposer gapComposer = (GapComposer) composer;
                // This passes bit 0 of the flags and whether flags & 0x11 differs from 16. For
                // example, flags 16 give (0, false) and flags 17 give (1, true). When
                // shouldExecute refuses, the group is skipped and the earlier output stays.
                if (gapComposer.shouldExecute(intValue & 1, (intValue & 0x11) != 16)) {
                    // The title is built from the release's version, and the row uses the OK
                    // status tone.
                    PluginEntries.SettingsItem(_FileSystems.getSystemUpdate(), MapInfo$$ExternalSyntheticOutline0.m("CyIME ", this.release.version, " 可以更新"), "现在是 1.15.108，点这里到「关于」下载安装", this.onClick, true, "新版本", SettingsStatusTone.OK, null, gapComposer, 1794048, 128);
                } else {
                    gapComposer.skipToGroupEnd();
                }
                return Unit.INSTANCE;
            default:
                Composer composer2 = (Composer) composerValue;
                int intValue2 = ((Integer) flagsValue).intValue();
                GapComposer gapComposer2 = (GapComposer) composer2;
                if (gapComposer2.shouldExecute(intValue2 & 1, (intValue2 & 0x11) != 16)) {
                    AboutScreenKt.AppUpdateHomeNotice(this.release, this.onClick, gapComposer2, 8);
                } else {
                    gapComposer2.skipToGroupEnd();
                }
                return Unit.INSTANCE;
        }
    }
}
