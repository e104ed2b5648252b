/*
 * Function0 that SPenSounds builds with a kind code to choose an action. Kind 0 returns the
 * capturable preference, read through SettingsPreferences from the owner's context. Any other kind
 * stops playback and returns Unit.
 */
package com.melrorio.xime.handwriting;

import com.melrorio.xime.settings.SettingsPreferences;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/** kind 0：读取「书写声可被录制」设置；其它：停止播放。 */
public final class SPenSounds$$ExternalSyntheticLambda0 implements Function0 {
    public final int kind;
    public final SPenSounds sounds;

    public SPenSounds$$ExternalSyntheticLambda0(SPenSounds sounds, int kind) {
        this.kind = kind;
        this.sounds = sounds;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 0:
                // A missing key reads as false.
                return SettingsPreferences.getPrefsPublic(sounds.context).getBoolean("key_sound_capturable", false);
            default:
                sounds.stop();
                return Unit.INSTANCE;
        }
    }
}
