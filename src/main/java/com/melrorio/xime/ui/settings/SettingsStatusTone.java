/*
 * Three tones a settings status can take: OK, WARNING or NEUTRAL.
 */
package com.melrorio.xime.ui.settings;

public enum SettingsStatusTone {
    OK,
    WARNING,
    NEUTRAL
}
