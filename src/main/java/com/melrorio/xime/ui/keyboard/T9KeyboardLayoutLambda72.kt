/*
 * Maps classId to a fixed action string and passes it to onAction when invoked. Ids 1 and 2 both
 * send "enter", id 4 sends null, and any id above 20 sends the same value as id 20.
 */
package com.melrorio.xime.ui.keyboard

internal class T9KeyboardLayoutLambda72(private val classId: Int, private val onAction: ((String?) -> Unit)?) :
  Function0<Unit> {
  override fun invoke() {
    when (classId) {
      // Only ids 1 to 3 tolerate a null onAction, and then they do nothing. Every other id throws
      // NullPointerException when onAction is null.
      0 -> onAction!!.invoke("0")
      1 -> onAction?.invoke("enter")
      2 -> onAction?.invoke("enter")
      3 -> onAction?.invoke("1")
      4 -> onAction!!.invoke(null)
      5 -> onAction!!.invoke("https://pinyin.sogou.com/dict/")
      6 -> onAction!!.invoke("keyboard_resize")
      7 -> onAction!!.invoke("bottom_gap")
      8 -> onAction!!.invoke("toolbar_arrange")
      9 -> onAction!!.invoke("layout_display?page=key_tips")
      10 -> onAction!!.invoke("glide_contribute")
      11 -> onAction!!.invoke("sensevoice-multilingual-int8")
      12 -> onAction!!.invoke("xasr-zh-en-punct-int8")
      13 -> onAction!!.invoke("backup")
      14 -> onAction!!.invoke("performance")
      15 -> onAction!!.invoke("other_settings")
      16 -> onAction!!.invoke("layout_display?page=candidates")
      17 -> onAction!!.invoke("layout_display?page=gestures")
      18 -> onAction!!.invoke("setup_guide")
      19 -> onAction!!.invoke("handwriting_settings")
      20 -> onAction!!.invoke("typing_stats")
      else -> onAction!!.invoke("typing_stats")
    }
  }
}
