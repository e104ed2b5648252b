/*
 * Builds, once at class initialization, a fixed list of titled credit groups. Each element pairs a
 * Chinese section title with the CreditItem entries under it, and every CreditItem gets five
 * values in the same order. The group order follows array slots 0 to 4.
 */
package com.melrorio.xime.ui.settings;

import java.util.Collections;
import java.util.List;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;

public abstract class Credits {
    /**
     * Holds five pairs in the order assigned below. Their lists come from listOf or singletonList,
     * and nothing here changes them afterwards.
     */
    public static final List groups;

    static {
        // The first group's entries are listed directly here; the next three groups are built as
        // arrays first and wrapped when they are paired.
        List listOf = CollectionsKt.listOf(new com.melrorio.xime.ui.settings.CreditItem[]{new com.melrorio.xime.ui.settings.CreditItem("Rime(librime)", "Jordan Lee 及 Rime 社区", "输入引擎", "BSD-3-Clause", "https://github.com/rime/librime"), new com.melrorio.xime.ui.settings.CreditItem("OpenCC", "coder-anna", "简繁转换", "Apache-2.0", "https://coder-anna.example/OpenCC"), new com.melrorio.xime.ui.settings.CreditItem("sherpa-onnx", "k2-fsa", "本地语音识别", "Apache-2.0", "https://github.com/k2-fsa/sherpa-onnx"), new com.melrorio.xime.ui.settings.CreditItem("ONNX Runtime", "Microsoft", "手写、识字的模型推理", "MIT", "https://github.com/microsoft/onnxruntime"), new com.melrorio.xime.ui.settings.CreditItem("azooKey", "Kai Mori / Ren Ito", "日语假名汉字转换", "MIT", "https://github.com/azooKey/AzooKeyKanaKanjiConverter"), new com.melrorio.xime.ui.settings.CreditItem("slimt", "Sam Carter；Riley Moss", "离线翻译", "GPL-2.0", "https://sam-carter.example/slimt")});
        com.melrorio.xime.ui.settings.CreditItem[] creditItemArr = {new com.melrorio.xime.ui.settings.CreditItem("雾凇拼音", "pixel-fern", "拼音词库和方案", "GPL-3.0", "https://pixel-fern.example/rime-ice"), new com.melrorio.xime.ui.settings.CreditItem("万象语言模型", "quiet-oak", "九键语法增强", "CC BY 4.0", "https://quiet-oak.example/RIME-LMDG"), new com.melrorio.xime.ui.settings.CreditItem("LCCC 中文对话语料", "清华大学 CoAI 小组", "训练九键词组模型和联想", "MIT", "https://github.com/thu-coai/CDial-GPT"), new com.melrorio.xime.ui.settings.CreditItem("azooKey 词典", "Kai Mori / Ren Ito", "日语词库", "Apache-2.0", "https://github.com/azooKey/azooKey_dictionary_storage"), new com.melrorio.xime.ui.settings.CreditItem("Mozc 词典", "Google / IPAdic / 沖縄辞書", "日语人名地名", "BSD-3-Clause", "https://github.com/google/mozc"), new com.melrorio.xime.ui.settings.CreditItem("rime-jaroomaji", "blue heron", "日语方案", "Apache-2.0", "https://blue-heron.example/rime-jaroomaji"), new com.melrorio.xime.ui.settings.CreditItem("倉頡五代", "river-stone", "仓颉码表", "MIT", "https://river-stone.example/Cangjie5"), new com.melrorio.xime.ui.settings.CreditItem("rime-stroke", "Rime", "笔画方案", "LGPL-3.0", "https://github.com/rime/rime-stroke"), new com.melrorio.xime.ui.settings.CreditItem("小麦注音", "OpenVanilla", "台湾词和读音", "MIT", "https://github.com/openvanilla/McBopomofo"), new com.melrorio.xime.ui.settings.CreditItem("ECDICT、CC-CEDICT", "north-gale；MDBG", "候选中英释义", "MIT、CC BY-SA 4.0", "https://north-gale.example/ECDICT")};
        com.melrorio.xime.ui.settings.CreditItem[] creditItemArr2 = {new com.melrorio.xime.ui.settings.CreditItem("SenseVoice", "阿里巴巴 FunAudioLLM", "语音识别", "FunASR 模型许可", "https://github.com/FunAudioLLM/SenseVoice"), new com.melrorio.xime.ui.settings.CreditItem("Paraformer", "阿里巴巴达摩院 FunASR", "边说边出字的语音识别", "Apache-2.0", "https://github.com/modelscope/FunASR"), new com.melrorio.xime.ui.settings.CreditItem("3D-Speaker CAM++", "阿里巴巴 3D-Speaker", "字幕区分说话人", "Apache-2.0", "https://github.com/modelscope/3D-Speaker"), new com.melrorio.xime.ui.settings.CreditItem("PP-OCRv5", "PaddlePaddle；RapidAI", "拍照识字", "Apache-2.0", "https://github.com/PaddlePaddle/PaddleOCR"), new com.melrorio.xime.ui.settings.CreditItem("ochwpro", "maple-dev(ModelScope)", "中文手写识别", "MIT", "https://maple-dev.example/ochwpro"), new com.melrorio.xime.ui.settings.CreditItem("Firefox 翻译模型", "Mozilla", "离线翻译（中英互译）", "MPL-2.0", "https://github.com/mozilla/translations")};
        // These entries pass null as the fourth value, and two of them pass an empty second value,
        // so code that reads CreditItem must handle both.
        com.melrorio.xime.ui.settings.CreditItem[] creditItemArr3 = {new com.melrorio.xime.ui.settings.CreditItem("三星键盘", "Samsung", "键盘交互和外观", null, "https://www.samsung.com/"), new com.melrorio.xime.ui.settings.CreditItem("Gboard", "Google", "键盘交互和外观", null, "https://play.google.com/store/apps/details?id=com.google.android.inputmethod.latin"), new com.melrorio.xime.ui.settings.CreditItem("Typewise", "", "蜂窝六边形布局", null, "https://www.typewise.app/"), new com.melrorio.xime.ui.settings.CreditItem("首道双拼", "", "首道双拼键位", null, "https://sspai.com/post/108949"), new com.melrorio.xime.ui.settings.CreditItem("小鹤双拼", "小鹤音形", "小鹤双拼键位", null, "https://flypy.cc/")};
        // The array is sized to exactly the five slots filled below, so adding a group means
        // enlarging it and assigning the new slot.
        Pair[] pairArr = new Pair[5];
        pairArr[0] = new Pair("输入引擎", listOf);
        pairArr[1] = new Pair("词库与数据", CollectionsKt.listOf((Object[]) creditItemArr));
        pairArr[2] = new Pair("模型", CollectionsKt.listOf((Object[]) creditItemArr2));
        pairArr[3] = new Pair("设计参考", CollectionsKt.listOf((Object[]) creditItemArr3));
        // The last group holds a single entry, wrapped with singletonList.
        pairArr[4] = new Pair("开发基础", Collections.singletonList(new CreditItem("Xime", "", "CyIME 基于它开发", "GPL-3.0", "https://upstream.example/")));
        // Wrapping the array keeps the pair order 0 to 4.
        groups = CollectionsKt.listOf(pairArr);
    }
}
