/*
 * Maps toolbar buttons to the title of the settings subpage each one opens, as a read-only map
 * built once when the class loads.
 */
package com.melrorio.xime.ui.settings;

import com.melrorio.xime.keyboard.ToolbarButton;

import java.util.Map;

import kotlin.Pair;
import kotlin.collections.MapsKt;

/**
 * FLOAT and FLOATING share the same size-and-position title, so two keys lead to one title; a
 * button with no entry makes get return null.
 */
public abstract class MenuSettingsLinksKt {
    /** 菜单项各自的设置子页标题。 */
    public static final Map MenuSettingsTitles = MapsKt.mapOf(new Pair[] {
            new Pair(ToolbarButton.SCHEMA, "语言与方案"),
            new Pair(ToolbarButton.CLIPBOARD, "剪贴板"),
            new Pair(ToolbarButton.OCR, "已安装的模型"),
            new Pair(ToolbarButton.FLOAT, "键盘尺寸与位置"),
            new Pair(ToolbarButton.FLOATING, "键盘尺寸与位置"),
            new Pair(ToolbarButton.ARRANGE, "工具栏与菜单排列"),
            new Pair(ToolbarButton.HANDWRITING_LOOKUP, "手写"),
            new Pair(ToolbarButton.VOICE, "语音转文本"),
            new Pair(ToolbarButton.CAPTION, "字幕"),
            new Pair(ToolbarButton.SOUND, "按键效果"),
            new Pair(ToolbarButton.GLASS, "玻璃效果"),
            new Pair(ToolbarButton.INCOGNITO, "无痕模式"),
            new Pair(ToolbarButton.TRADITIONAL, "繁体输出"),
            new Pair(ToolbarButton.GLIDE, "滑行输入"),
            new Pair(ToolbarButton.T9_FLICK, "拂动选字母"),
            new Pair(ToolbarButton.FOURTEEN_SWIPE, "左右滑动选字母"),
            new Pair(ToolbarButton.KANA_HINTS, "假名方向提示"),
            new Pair(ToolbarButton.FLICK_DISC, "拂动时显示方向圆盘"),
    });
}
