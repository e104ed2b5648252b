package com.melrorio.xime.ui.keyboard

import android.content.Context
import android.content.Intent
import com.melrorio.xime.CustomLayoutActivity

/** The symbols a side rail or symbol row of this target shows when the user kept the default. */
val SideSymbolTarget.defaultSymbols: List<String>
    get() = when (this) {
        SideSymbolTarget.NUMBER -> listOf("+", "-", "*", "/", "%", "=")
        SideSymbolTarget.NUMBER_ROW, SideSymbolTarget.NUMBER_ROW_DEFAULT ->
            listOf("1", "2", "3", "4", "5", "6", "7", "8", "9", "0")
        SideSymbolTarget.COMMON, SideSymbolTarget.T9, SideSymbolTarget.STROKE ->
            listOf("，", "。", "？", "！", "、", "：", "…")
        SideSymbolTarget.HANDWRITING, SideSymbolTarget.HANDWRITING_ROW -> listOf("，", "。", "？", "！", "、")
    }

/** The [custom] list when there is one, else this target's [defaultSymbols]. */
fun SideSymbolTarget.resolve(custom: List<String>?): List<String> = custom ?: defaultSymbols

/** Opens the side-symbol editor for [target] (CustomLayoutActivity's symbol page) over the keyboard. */
fun openSideSymbolEditor(context: Context, target: SideSymbolTarget) {
    context.startActivity(
        Intent(context, CustomLayoutActivity::class.java)
            .putExtra("edit_symbols", true)
            .putExtra("symbol_target", target.key)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
    )
}
