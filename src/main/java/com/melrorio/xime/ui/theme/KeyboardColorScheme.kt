package com.melrorio.xime.ui.theme

import androidx.compose.ui.graphics.Color
import com.melrorio.xime.settings.BackgroundConfig

/**
 * 键盘配色方案定义
 */
data class KeyboardColorScheme(
    val id: String,
    val name: String,
    // 特殊键颜色（浅色）
    val specialKeyLight: Color,
    // 特殊键颜色（深色）
    val specialKeyDark: Color,
    // 强调色（浅色模式）
    val accentLight: Color,
    // 强调色（深色模式）
    val accentDark: Color,
    // 主色调（浅色模式）
    val primaryLight: Color = accentLight,
    // 主色调（深色模式）
    val primaryDark: Color = accentDark,
    // 主色调容器（浅色模式）
    val primaryContainerLight: Color = specialKeyLight,
    // 主色调容器（深色模式）
    val primaryContainerDark: Color = specialKeyDark,
    // 表面颜色（浅色）
    val surfaceLight: Color,
    // 表面颜色（深色）
    val surfaceDark: Color,
    // 键盘背景（浅色）
    val keyboardBgLight: Color = surfaceLight,
    // 键盘背景（深色）
    val keyboardBgDark: Color = surfaceDark,
    // 普通键盘按钮背景（浅色）
    val keyBgLight: Color,
    // 普通键盘按钮背景（深色）
    val keyBgDark: Color,
    // 候选栏背景（浅色）
    val candidateBarBgLight: Color = surfaceLight,
    // 候选栏背景（深色）
    val candidateBarBgDark: Color = surfaceDark,
    // 键位键文字颜色（浅色）
    val keyTextColorLight: Color,
    // 键位键文字颜色（深色）
    val keyTextColorDark: Color,
    // 候选词文字颜色（浅色）
    val candidateTextColorLight: Color,
    // 候选词文字颜色（深色）
    val candidateTextColorDark: Color,
    // 候选词选中文字颜色（浅色）
    val candidateSelectedTextColorLight: Color,
    // 候选词选中文字颜色（深色）
    val candidateSelectedTextColorDark: Color,
    // 分割线颜色（浅色）
    val dividerColorLight: Color = Color(0xFFDADCE0),
    // 分割线颜色（深色）
    val dividerColorDark: Color = Color(0xFF3C4043),
    // 键盘背景配置
    val keyboardBackground: BackgroundConfig? = null,
    // 普通键盘按钮背景配置
    val keyBackground: BackgroundConfig? = null,
    // 候选栏背景配置
    val candidateBarBackground: BackgroundConfig? = null,
    // 是否为动态取色方案
    val isDynamic: Boolean = false,
    // 是否使用跟随系统主题的颜色
    val useThemeColors: Boolean = false,
    // 回车键背景颜色（可为 null）
    val enterKeyLight: Color? = null,
    val enterKeyDark: Color? = null,
    // 特殊键文字颜色（可为 null）
    val specialKeyTextColorLight: Color? = null,
    val specialKeyTextColorDark: Color? = null,
)
