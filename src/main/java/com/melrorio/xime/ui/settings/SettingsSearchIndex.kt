/*
 * Holds a fixed list of search entries, built when the object is first used, and filters it for a
 * query. Each page call adds the page itself with its keywords, then one entry per listed row. All
 * of them carry the page's route, so a hit opens that page. search matches by case-insensitive
 * substring against the title and then the keywords, each both as written and through
 * UiTranslations. It scores title hits 2 and keyword hits 1, then sorts them with
 * SettingsSearchComparator.
 */
package com.melrorio.xime.ui.settings

import com.melrorio.xime.ui.i18n.UiTranslations

/**
 * What the settings search finds: each page of the settings graph under its title as the page shows
 * it (with the home row's title and keywords as keywords), and each row a page marks with a search
 * anchor, whose key is the row's title.
 */
object SettingsSearchIndex {
    /**
     * Built eagerly at object initialization, in the order of the page calls below.
     */
    val entries: List<SettingsSearchEntry> = buildList {
        // A page, then its anchored rows; a row's path ends with its page's title.
        fun page(route: String, title: String, path: String, keywords: String, vararg rows: String) {
            // Only a page entry carries keywords and an explicit null last field; rows leave those
            // two fields to the constructor's defaults.
            add(SettingsSearchEntry(title, path, route, keywords, null))
            // For example, the "模糊音" row becomes an entry with path "设置 › 输入 › 语言 › 中文输入设置" and
            // route "chinese_input", so picking it opens the Chinese input page.
            rows.forEach { add(SettingsSearchEntry(it, "$path › $title", route)) }
        }
        val input = "设置 › 输入"
        page("languages", "语言", input, "语言与方案", "输入语言", "语言键")
        page("chinese_input", "中文输入设置", "$input › 语言", "中文输入",
            "模糊音", "纠错", "字母换位", "多打字母", "漏打字母", "繁体输出", "按键显示大写字母")
        page("english_input", "英文输入设置", "$input › 语言", "英文输入", "自动空格", "标点后空格", "句首大写", "词组候选")
        page("double_pinyin", "双拼设置", "$input › 语言", "双拼",
            "双拼方案", "相邻键纠错", "简拼", "双拼也用模糊音", "显示按键原文", "键上显示韵母")
        page("schema", "输入方案", "$input › 语言", "", "已装方案")
        // A bare "market" matches the graph's optional-tab route and opens tab 0 through
        // marketTab.
        page("market", "市场", "$input › 语言", "方案与模型市场")
        page("layout_display", "布局与显示", input, "键盘布局")
        // Adds one page per layout category, each with empty keywords, so these pages are found
        // only by title.
        LayoutInputCategory.entries.forEach { page(it.route, it.title, "$input › 布局与显示", "") }
        // Not a graph route: openSettingsTarget turns this exact string into the custom layout
        // activity.
        page("activity:custom_layout", "按键布局", "$input › 布局与显示", "")
        // A query route lands on layout_display with page set. Rows listed under it open that
        // page, not the row itself.
        page("layout_display?page=key_tips", "按键提示", "$input › 布局与显示", "", "显示上滑符号", "显示下滑符号")
        page("layout_display?page=gestures", "手势", input, "按键与手势",
            "上下滑输入符号", "按键角标的符号和数字", "长按弹出字母气泡", "反转上下滑方向", "显示上方角标", "显示下方角标",
            "左右滑动删除", "长按删除速度", "删除键单独反向", "清空滑动距离", "打字中清空整个输入框", "只清空光标前的内容",
            "退格直接删字", "删字后给同音字", "贴边按键不触发返回手势", "长按空格", "键盘面板滑动光标", "底部留白滑动移动光标",
            "移动光标时振动", "移动光标时播放按键音",
            "时长与距离", "长按空格多久开始", "从中间滑到边缘走几行", "光标每移动一字所需距离", "长按语言键切换输入法",
            "长按语言键弹出列表", "上下滑输入符号的距离", "符号键变 Ctrl 的时长")
        page("hardware_keyboard", "实体键盘", input, "物理键盘",
            "- / = 翻页", "[ / ] 翻页", ", / . 翻页", "跟随光标", "避开输入框", "联想在窗口内显示", "贴边停靠", "底部工具栏",
            "锁定位置", "Ctrl + 空格切换")
        val look = "设置 › 外观"
        page("theme", "主题", look, "主题与外观")
        page("layout_display?page=candidates", "候选栏", look, "候选词", "上滑展开候选", "右侧显示收起键", "候选中的表情")
        page("key_effect", "按键音效与振动", look, "按键效果")
        val smart = "设置 › 智能"
        page("dictionary", "词典", smart, "词库")
        page("cell_dictionaries", "细胞词库", "$smart › 词典", "")
        page("dict_contribute", "贡献词条", "$smart › 词典", "")
        page("smart_prediction", "智能联想", smart, "智能预测", "启用智能联想")
        page("speech_to_text", "语音输入", smart, "语音转文本")
        page("handwriting_settings", "手写设置", smart, "手写")
        page("typing_stats", "打字统计", smart, "")
        val other = "设置 › 其他"
        page("other_settings", "其他设置", other, "其他", "深色模式", "无痕模式")
        page("keyboard_resize", "键盘尺寸", "$other › 其他设置", "")
        page("toolbar_arrange", "工具栏排列", "$other › 其他设置", "")
        page("backup", "备份与恢复", "$other › 其他设置", "")
        page("storage_space", "存储空间", "$other › 其他设置", "")
        page("log_viewer", "日志查看器", "$other › 其他设置", "日志")
        page("rime_file_browser", "Rime 文件", "$other › 其他设置", "")
        page("clipboard_sync", "剪贴板同步", other, "剪贴板", "记录密码等敏感内容")
        page("clipboard_panel", "剪贴板面板", "$other › 剪贴板同步", "")
        page("clipboard_groups", "分组与分类", "$other › 剪贴板同步", "")
        page("plugins", "插件", other, "文字识别")
        page("setup_guide", "快速设置", other, "")
        page("about", "关于", other, "")
        page("release_notes", "更新内容", "$other › 关于", "")
        page("licenses", "开源许可证", "$other › 关于", "")
        page("credits", "致谢", "$other › 关于", "")
        page("privacy", "隐私策略", "$other › 关于", "")
    }

    /**
     * The entries [query] finds: a title match (in the app language too) ranks above a keyword
     * match; entries of one rank keep the index order.
     */
    internal fun search(query: String, t: UiTranslations): List<SettingsSearchEntry> {
        // contains("") is true for every string, so without this check an empty query would return
        // every entry.
        if (query.isBlank()) return emptyList()
        fun String.has() = contains(query, ignoreCase = true)
        // mapNotNull drops entries that don't match, through return@mapNotNull null, and pairs
        // each hit with its score for the comparator. The final map then strips the scores.
        return entries.mapNotNull { entry ->
            val score = when {
                // A title hit wins even when the keywords match too. The translated title lets a
                // query typed in the app language find an entry whose title is written in Chinese.
                entry.title.has() || t.translate(entry.title).has() -> 2
                // Keywords are one string per entry, checked whole as written and as translated.
                entry.keywords.has() || t.translate(entry.keywords).has() -> 1
                else -> return@mapNotNull null
            }
            entry to score
        }.sortedWith(SettingsSearchComparator(0)).map { it.first }
    }
}
