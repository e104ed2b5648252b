/*
 * Shared singleton IPluginConfigurable that adds no members of its own.
 */
package com.melrorio.xime.ui.settings;

import com.melrorio.xime.plugin.core.config.IPluginConfigurable;

/** 插件不提供配置界面。 */
public final class NoSettings implements IPluginConfigurable {
    public static final NoSettings INSTANCE = new NoSettings();
}
